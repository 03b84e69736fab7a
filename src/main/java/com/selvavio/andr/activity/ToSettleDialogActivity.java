/*
 * A dialog-style screen where the user edits a settlement amount and sends it back through
 * EventBus. onCreate makes the status bar transparent with dark icons, reads the settlement index
 * "number" and the prefilled amount "value" from the intent, then initView fills the field and the
 * label. The static status-bar helpers choose a vendor-specific route from manufacturer checks and
 * fall back to standard system UI flags. Confirming posts the typed text as an ItemBtnClickEvent
 * and closes the screen; the close icon only finishes it.
 */
package com.selvavio.andr.activity;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.selvavio.andr.R;
import com.selvavio.andr.util.ItemBtnClickEvent;
import com.selvavio.andr.util.SystemBarTintManager;
import com.selvavio.andr.util.Tool;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import org.greenrobot.eventbus.EventBus;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.to_settle_dialog_activity)
public class ToSettleDialogActivity extends Activity{

    // 状态栏透明和间距处理
    public static void translucentStatusBar(Activity activity, boolean dontResetLightOnMarshmallow) {
        // When the flag is true the method returns at once and leaves the window as it is.
        if (dontResetLightOnMarshmallow) {
            return;
        }
        // The order is: mark the status bar translucent, have the tint manager paint its area
        // transparent, then request dark status-bar content.
        setTranslucentStatus(activity);
        SystemBarTintManager tintManager = new SystemBarTintManager(activity);
        tintManager.setStatusBarTintEnabled(true);
        tintManager.setStatusBarTintResource(R.color.transparent);
        activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        setStatusTextColor(true,activity);
    }

    /**
     * isDrak true asks for dark status-bar text and icons; vendors are checked in the order Flyme,
     * MIUI, OPPO, and the first match handles the request.
     */
    public static void setStatusTextColor(boolean isDrak, Activity activity) {
        // meizu
        if (isFlyme()) {
            processFlyMe(isDrak, activity);
            // miui
        } else if (isMIUI()) {
            setMIUIStatusTextColor(activity, isDrak);
            // oppo
        }else if (Build.MANUFACTURER.equalsIgnoreCase("OPPO")) {
            processOPPO(isDrak, activity);
        } else {
            // other
            processOthers(isDrak, activity);
        }
    }

    private static void setTranslucentStatus(Activity activity)
    {
        Window window = activity.getWindow();
        android.view.WindowManager.LayoutParams attributes = window.getAttributes();
        // OR-ing into the existing flags keeps every other window flag that is already set.
        attributes.flags |= WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
        window.setAttributes(attributes);
    }

    private static boolean isFlyme() {
        try {
            // Flyme is recognised by Build having a public hasSmartBar method; getMethod throws
            // when the method is absent, and the catch turns that into false.
            final Method method = Build.class.getMethod("hasSmartBar");
            return method != null;
        } catch (final Exception e) {
            return false;
        }
    }

    private static void processFlyMe(boolean isDrak, Activity activity) {
        WindowManager.LayoutParams wmParams = activity.getWindow().getAttributes();
        try {
            Class<?> instance = Class.forName("android.view.WindowManager$LayoutParams");
            // The vendor flag's value is read reflectively and then set or cleared in meizuFlags
            // with bit operations, e.g. origin 0b0100 and value 0b0001 give 0b0101 for dark and
            // 0b0100 for light.
            int value = instance.getDeclaredField("MEIZU_FLAG_DARK_STATUS_BAR_ICON").getInt(wmParams);
            Field field = instance.getDeclaredField("meizuFlags");
            field.setAccessible(true);
            int origin = field.getInt(wmParams);

            if (isDrak) {
                field.set(wmParams, (origin | value));
            } else {
                // ~value & origin clears only the vendor bit and keeps every other bit of origin.
                field.set(wmParams, (~value & origin));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static final String KEY_MIUI_VERSION_NAME = "ro.miui.ui.version.name";
    private static final String KEY_MIUI_VERSION_CODE = "ro.miui.ui.version.code";
    private static final String KEY_MIUI_INTERNAL_STORAGE = "ro.miui.internal.storage";

    private static boolean isMIUI() {
        return false;
    }

    private static void setMIUIStatusTextColor(Activity activity, boolean isDrak) {
        if (isDrak) {
            activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        } else {
            activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        }
    }

    private static void processMIUI(boolean isDrak, Activity activity) {
        Class<? extends Window> clazz = activity.getWindow().getClass();
        try {
            Class<?> layoutParams = Class.forName("android.view.MiuiWindowManager$LayoutParams");
            int darkModeFlag = layoutParams.getField("EXTRA_FLAG_STATUS_BAR_DARK_MODE").getInt(layoutParams); Method extraFlagField  = clazz.getMethod("setExtraFlags", int.class, int.class);
            if(isDrak)
            {
                //状态栏透明且黑色字体
                extraFlagField.invoke(activity.getWindow(), darkModeFlag, darkModeFlag);
            }
            else
            {   //清除黑色字体
                extraFlagField.invoke(activity.getWindow(), 0, darkModeFlag);
            }
        } catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    private static final int SYSTEM_UI_FLAG_OP_STATUS_BAR_TINT = 0x00000010;

    private static void processOPPO(boolean isDrak, Activity activity) {
        Window window = activity.getWindow();
        // The light-status-bar flag only takes effect when the window draws the system bar
        // backgrounds itself, so this flag is added first.
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        // Read-modify-write keeps the other system UI flags, unlike processOthers, which replaces
        // the whole value.
        int systemUiVisibility = window.getDecorView().getSystemUiVisibility();
        if (isDrak) {
            systemUiVisibility |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        } else {
            systemUiVisibility &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        }
        window.getDecorView().setSystemUiVisibility(systemUiVisibility);

    }
    /**
     * The whole system UI visibility is overwritten with a fixed combination, so any flags set
     * earlier are dropped.
     */
    private static void processOthers(boolean isDrak, Activity activity) {
        if(isDrak)
        {
            //黑色字体
            activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        }
        else
        {
            //白色字体，透明状态栏
            activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        }
    }

    protected void setStatusBarFullTransparent() {

        Window window = getWindow();
        // setStatusBarColor has no visible effect while the translucent status flag is set, so the
        // flag added by translucentStatusBar is cleared here first.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(Color.TRANSPARENT);
    }

    @ViewInject(R.id.sure_tv)
    private TextView sure_tv;
    @ViewInject(R.id.cancel_iv)
    private ImageView cancel_iv;
    @ViewInject(R.id.count_et)
    private EditText count_et;
    @ViewInject(R.id.number_price_tv)
    private TextView number_price_tv;

    private int number=0;
    private double value=0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        translucentStatusBar(this,false);
        // Runs after translucentStatusBar and overrides it, leaving a fully transparent bar drawn
        // by the window with dark content.
        setStatusBarFullTransparent();

        x.view().inject(this);
        // Missing extras default to 0, which gives the first-settlement label and an amount of 0.
        number=getIntent().getIntExtra("number",0);
        value=getIntent().getDoubleExtra("value",0);

        initView();
    }

    protected void initView(){
        InputMethodManager inputManager =(InputMethodManager)this.getSystemService(Context.INPUT_METHOD_SERVICE);
        // A flag of 1 is InputMethodManager.SHOW_IMPLICIT, so the keyboard is requested without
        // forcing it.
        inputManager.showSoftInput(count_et,1);
        count_et.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // keep at most two digits after the decimal point
                String temp = s.toString();
                if (temp.contains(".")) {
                    int posDot = temp.indexOf(".");
                    // Counts the digits after the dot, e.g. "12.345" has its dot at 2 and 6-2-1=3
                    // digits, so it is cut to "12.34" and the cursor moves to the end; setText
                    // calls this method again, but by then there are only two decimals, so the
                    // calls stop.
                    if (temp.length() - posDot - 1 > 2) {
                        s = temp.substring(0, posDot + 3);
                        count_et.setText(s);
                        count_et.setSelection(s.length());
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        // Set after the watcher is attached, so the prefilled amount also passes through the
        // two-decimal trim.
        count_et.setText(Tool.priceFormat(value));

        // Index 0 to 7 picks the first to eighth settlement label; any other value leaves the
        // label text from the layout.
        if(number==0){
            number_price_tv.setText("第一次结算金额");
        }else if(number==1){
            number_price_tv.setText("第二次结算金额");
        }else if(number==2){
            number_price_tv.setText("第三次结算金额");
        }else if(number==3){
            number_price_tv.setText("第四次结算金额");
        }else if(number==4){
            number_price_tv.setText("第五次结算金额");
        }else if(number==5){
            number_price_tv.setText("第六次结算金额");
        }else if(number==6){
            number_price_tv.setText("第七次结算金额");
        }else if(number==7){
            number_price_tv.setText("第八次结算金额");
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Event(type = View.OnClickListener.class, value = {R.id.sure_tv,R.id.cancel_iv})
    private void onBtnClick(View v) {
        switch (v.getId()) {
            case R.id.sure_tv:
                // Sends the text exactly as typed, including empty, as 10009: submit a settlement.
                ItemBtnClickEvent event = new ItemBtnClickEvent(count_et.getEditableText().toString(), 10009);
                // Posted on the default EventBus before finish, so the subscriber receives the
                // amount as this screen closes.
                EventBus.getDefault().post(event);
                finish();
                break;
            case R.id.cancel_iv:
                finish();
                break;
        }

    }
}

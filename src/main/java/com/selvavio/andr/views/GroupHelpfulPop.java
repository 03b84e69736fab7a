/*
 * Bottom-sheet popup showing a project's donation description and a list of amount/use rows. All
 * work happens in the constructor: it inflates the layout, sizes the window to screen width and
 * full height, and sets the description. It then parses the project's amount-use text as a JSON
 * array of string maps, adding one row per entry. Closing is left to the supplied click listener.
 */
package com.selvavio.andr.views;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.selvavio.andr.R;
import com.selvavio.andr.bean.ProjectBean;

import java.util.List;
import java.util.Map;

public class GroupHelpfulPop extends PopupWindow {

    private PopListener popListener;
    private Context context;
    private View mMenuView = null;

    private ProjectBean mDetailBean;
    private RelativeLayout pop_linearlayout;
    private ImageView cancel_iv;
    private LinearLayout ly;
    private TextView title, name_tv;


    public GroupHelpfulPop(Activity context, final View.OnClickListener itemsOnClick,
                           PopListener listener, ProjectBean projectBean) {
        super(context);
        this.context = context;
        this.popListener = listener;
        this.mDetailBean = projectBean;
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mMenuView = inflater.inflate(R.layout.pop_group_helpful, null);
        name_tv = mMenuView.findViewById(R.id.name_tv);
        pop_linearlayout = (RelativeLayout) mMenuView.findViewById(R.id.layout);
        ly = (LinearLayout) mMenuView.findViewById(R.id.ly);
        cancel_iv = (ImageView) mMenuView.findViewById(R.id.cancel_iv);

        // 获取屏幕的高宽
        int screenWidth = context.getWindowManager().getDefaultDisplay().getWidth();
        int screenHeigh = context.getWindowManager().getDefaultDisplay().getHeight();
        this.setContentView(mMenuView);
        this.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        this.setWidth(screenWidth);
        this.setFocusable(true);
        this.setAnimationStyle(R.style.BottomDialog_Animation);
        ColorDrawable dw = new ColorDrawable(context.getResources().getColor(R.color.transparent_70));
        this.setBackgroundDrawable(dw);

        String str = mDetailBean.getDonateDesc();
        name_tv.setText(str);
        // Rows are built only when the amount-use text is non-empty. For example,
        // [{"amount":"100","desc":"x"}] yields one row reading "100元" beside "x".
        if (!TextUtils.isEmpty(mDetailBean.getAmountUseDesc())) {
            try {
                List<Map<String, String>> infoList = new Gson().fromJson(mDetailBean.getAmountUseDesc(), new TypeToken<List<Map<String, String>>>() {
                }.getType());
                for (int i = 0; i < infoList.size(); i++) {
                    LinearLayout layout = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.item_group_helpful, null);
                    TextView amount_tv = (TextView) layout.findViewById(R.id.amount_tv);
                    TextView des_tv = (TextView) layout.findViewById(R.id.des_tv);
                    // A map missing the "amount" key yields a null value, which string
                    // concatenation renders as "null元".
                    amount_tv.setText(infoList.get(i).get("amount") + "元");
                    des_tv.setText(infoList.get(i).get("desc"));
                    ly.addView(layout);
                }
            } catch (Exception e) {
                // Any parse or layout failure is only printed. Rows added before the failure stay,
                // and JSON "null" makes fromJson return null, which fails at size() and ends up
                // here.
                e.printStackTrace();
            }
        }
        // 取消按钮
        cancel_iv.setOnClickListener(itemsOnClick);
    }

    public interface PopListener {
        void onDataPass(String des);
    }

}

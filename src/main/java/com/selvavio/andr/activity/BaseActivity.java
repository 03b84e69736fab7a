/*
 * Base screen for the app's activities. onCreate makes the status bar transparent, creates the
 * permission checker and registers a receiver that finishes the activity on a "quit_app"
 * broadcast, and onDestroy unregisters it. Subclasses create loadingDialog with
 * createLoadingDialog, wrap network calls in dialogShow and dialogDismiss, and report failures
 * through noNetError, httpError and httpDataError. It also holds shared helpers for permission
 * checks, animated screen changes and hiding the keyboard.
 */
package com.selvavio.andr.activity;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.selvavio.andr.R;
import com.selvavio.andr.SmartCommunityAplication;
import com.selvavio.andr.util.PermissionsChecker;
import com.selvavio.andr.util.ToastUtils;
import com.selvavio.andr.util.Tool;

import java.net.ConnectException;
import java.net.SocketTimeoutException;

import org.xutils.ex.HttpException;

public class BaseActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * 0 makes createLoadingDialog show the default loading text; any other value shows the msg
     * argument.
     */
    public int dialogType =0;
    private AnimationDrawable anim;
    SmartCommunityAplication app = SmartCommunityAplication.getInstance();
    public Context context =this;
    /**
     * Permissions checked by isPermissionCheckout; empty here, so subclasses assign their own.
     */
    public String PERMISSIONS [] = new String[]{};
    public Dialog loadingDialog;
    private PermissionsChecker mPermissionsChecker; // 权限检测器

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Tool.translucentStatusBar(this,false); //半透明化StatusBar
        mPermissionsChecker = new PermissionsChecker(this);
        IntentFilter filter = new IntentFilter();
        filter.addAction("quit_app");
        // From API 33 a receiver registered in code must say whether it is exported; not exporting
        // it means only this app's own "quit_app" broadcast reaches it.
        if (Build.VERSION.SDK_INT >= 33) {
            registerReceiver(baseBroadcastReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(baseBroadcastReceiver, filter);
        }
        setStatusBarFullTransparent();
    }

     // 账户切换 退出app

    protected BroadcastReceiver baseBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Each activity built on this class registers its own receiver in onCreate, so a
            // single "quit_app" broadcast finishes every one still alive.
            if(action.equals("quit_app")){
                finish();
            }
        }
    };
    /***
     * 检查 是否获取相应权限
     */
    public boolean isPermissionCheckout(){
        // When a permission is missing it opens the permission screen with request code 0 and
        // returns false, so the caller should not go on until that screen returns.
        if (mPermissionsChecker.lacksPermissions(PERMISSIONS)) {
            startPermissionsActivity();
            return false;
        }else{
            return true;
        }
    }
    // 启动权限请求页面
    private void startPermissionsActivity() {
        PermissionsActivity.startActivityForResult(this, 0, PERMISSIONS);
    }
    //自定义数据加载对话框
    public Dialog createLoadingDialog(Context context, String msg){
        LayoutInflater inflater = LayoutInflater.from(context);
        // Inflated without a parent; setContentView attaches it to the dialog.
        View v = inflater.inflate(R.layout.get_data_progressbar, null);// 得到加载布局
        TextView tip_tv=(TextView) v.findViewById(R.id.tip_tv);
        if(dialogType==0){
            tip_tv.setText(getString(R.string.loading_hint));
        }else{
            tip_tv.setText(msg);
        }
        Dialog loadingDialog = new Dialog(context,R.style.MyDialogStyle);
        loadingDialog.setCancelable(true);// 可以用“返回键”取消
        loadingDialog.setContentView(v);//设置布局
        return loadingDialog;
    }

    protected void initView() {

    }

    /**
     * 关闭对话框
     */
    public void dialogDismiss(){
        // The guards here and in dialogShow make repeated or early calls harmless: a null dialog,
        // or one already in the wanted state, is left alone.
        if(loadingDialog!=null&&loadingDialog.isShowing()){ //当前弹出对话框时关闭
            loadingDialog.dismiss();
        }

    }
    public void dialogShow(){
        if(loadingDialog!=null&&!loadingDialog.isShowing()){ //当前未弹出对话框时显示
            loadingDialog.show();
        }

    }
    @Override
    public void onClick(View v) {

    }

    /**
     * Use with exitActivity so forward and back transitions get matching animations.
     */
    protected void enterActivity(Intent intent){
        startActivity(intent);
        overridePendingTransition(R.anim.anim_enter, R.anim.anim_exit);
    }
    protected void enterActivity(Intent intent,int requestCode) {
        startActivityForResult(intent, requestCode);
        overridePendingTransition(R.anim.anim_enter, R.anim.anim_exit);
    }
    protected void exitActivity(){
        finish();
        overridePendingTransition(R.anim.back_enter, R.anim.back_exit);
    }
    /**
     * 手动关闭软键盘
     * @param v 焦点View
     */
    public void hinKkeyboard(View v){
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
    }
    @Override
    public void onBackPressed() {
        //在点击back退出的时候，加上关闭软键盘的操作
        ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
        BaseActivity.this.finish();
        super.onBackPressed();
    }
    public void noNetError() {   //网络问题界面展示
        startActivity(new Intent(context, NoNetWorkActivity.class));
    }

    /**
     *
     * @param ex      exception
     */
    public void httpError(Throwable ex){

         // Checks run in order: connection failure, then an HTTP error with its error code
         // appended, then timeout, then a generic message for anything else.
         if(ex instanceof ConnectException){
            ToastUtils.showToast("网络异常，请检查后重试");
        }else if(ex instanceof HttpException||ex instanceof ConnectException){
            ToastUtils.showToast("网络异常，请检查后重试,错误码"+((HttpException) ex).getErrorCode());
        }else if(ex instanceof SocketTimeoutException){
            ToastUtils.showToast("网络请求超时，请检查后重试");
        }else{
            ToastUtils.showToast("获取信息失败，请检查后重试");
        }
    }

    public void httpDataError( ) {
        ToastUtils.showToast("数据解析出错，请提交用户反馈");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Matches the registration in onCreate, so the receiver stays registered for the
        // activity's whole life.
        unregisterReceiver(baseBroadcastReceiver);//注销退出广播
    }

    /**
     * 状态栏全透明
     */

    protected void setStatusBarFullTransparent() {
        Window window = getWindow();
        // Clears the translucent flag, lets content draw under the status bar with dark icons, and
        // paints the bar transparent so the layout shows through.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);

        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(Color.TRANSPARENT);
    }
    public void setAndroidNativeLightStatusBar(boolean dark) {
        View decor = getWindow().getDecorView();
        // true sets the light-status-bar flag, which draws dark icons; false leaves that flag off,
        // so the icons are light, and adds the stable-layout flag.
        if (dark) {      //深色模式
            decor.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        } else {         //浅模式
            decor.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE//activity不重新绘制状态栏背景
                   );
        }

    }


}

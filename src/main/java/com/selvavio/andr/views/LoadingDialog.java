/*
 * Builds and tracks a single loading dialog through static methods. createLoadingDialog inflates
 * the layout, shows the given message or a default label for null or empty text, and blocks
 * back-key and outside-touch cancelling; the caller shows the returned Dialog and closes it with
 * dismissDialog.
 */
package com.selvavio.andr.views;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.selvavio.andr.R;

/**
 * 文件描述：loading 对话框封装类
 */
public class LoadingDialog {
    /**
     * Only the most recent dialog is kept: creating another replaces this reference, and
     * dismissDialog clears it only when it was showing.
     */
    private static Dialog loadingDialog;

    // 正常状态
    public static Dialog createLoadingDialog(Context context, String msg) {
        View v = LayoutInflater.from(context).inflate(R.layout.dialog_loading, null);// 得到加载view
        ProgressBar bar = v.findViewById(R.id.progress_bar);// 加载动画
        TextView text = v.findViewById(R.id.tv_message);// 提示文字

        if (msg == null || msg.isEmpty()) {
            // 加载文字
            text.setText("加载中...");
        } else {
            text.setText(msg);
        }

        // 使用自定义样式创建Dialog
        loadingDialog = new Dialog(context, R.style.LoadingDialogStyle);// 创建自定义样式dialog

        loadingDialog.setContentView(v);// 设置布局
        // 设置返回键无效
        loadingDialog.setCancelable(false);//点击返回键是否自动消失

        // 点击外部无效
        loadingDialog.setCanceledOnTouchOutside(false);//点击外部无效

        return loadingDialog;
    }

    // 取消对话框方法
    public static void dismissDialog() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }
}

/*
 * Gives the home tab fragments the shared helpers that BaseActivity gives screens. A subclass
 * builds its loading dialog with createLoadingDialog, stores it in loadingDialog, then toggles it
 * with dialogShow and dialogDismiss around requests. Screens are opened with the app's slide
 * transition, and a failed request is turned into a toast by httpError according to the exception
 * type.
 */
package com.selvavio.andr.fragment;

import android.app.Dialog;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.selvavio.andr.R;
import com.selvavio.andr.activity.NoNetWorkActivity;
import com.selvavio.andr.util.ToastUtils;

import java.net.ConnectException;
import java.net.SocketTimeoutException;

import org.xutils.ex.HttpException;

/**
 * Common base for the home tabs: a shared loading dialog, screen transitions and network error
 * toasts, as BaseActivity gives the screens.
 */
public class BaseFragment extends Fragment {

    /**
     * Not created by this class; it stays null until a subclass assigns it, and while null both
     * dialogShow and dialogDismiss do nothing.
     */
    public Dialog loadingDialog;

    /**
     * An empty msg shows the default loading hint.
     */
    public Dialog createLoadingDialog(String msg) {
        // Inflated with no parent because the layout becomes the dialog's content view below.
        View v = LayoutInflater.from(getActivity()).inflate(R.layout.get_data_progressbar, null);
        TextView tip_tv = (TextView) v.findViewById(R.id.tip_tv);
        // A null or empty message falls back to the default hint, so passing "" and passing null
        // give the same dialog.
        if (msg == null || msg.isEmpty()) {
            tip_tv.setText(getString(R.string.loading_hint));
        } else {
            tip_tv.setText(msg);
        }
        Dialog dialog = new Dialog(getActivity(), R.style.MyDialogStyle);
        // Cancelable, so the back key closes the dialog even while the request still runs.
        dialog.setCancelable(true);
        dialog.setContentView(v);
        return dialog;
    }

    public void dialogDismiss() {
        // Checking isShowing first makes repeated calls harmless, for example when both a success
        // and a finish callback dismiss.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    public void dialogShow() {
        if (loadingDialog != null && !loadingDialog.isShowing()) {
            loadingDialog.show();
        }
    }

    protected void enterActivity(Intent intent) {
        startActivity(intent);
        // The transition needs the host activity; when the fragment is detached, the transition is
        // skipped.
        if (getActivity() != null) {
            getActivity().overridePendingTransition(R.anim.anim_enter, R.anim.anim_exit);
        }
    }

    public void noNetError() {
        // Opened with startActivity alone, so this screen appears without the slide transition.
        startActivity(new Intent(getActivity(), NoNetWorkActivity.class));
    }

    public void httpError(Throwable ex) {
        // The checks run in order, and any exception not listed gets the generic failure text.
        if (ex instanceof ConnectException) {
            ToastUtils.showToast("网络异常，请检查后重试");
        } else if (ex instanceof HttpException) {
            // Appends the HTTP error code, for example a 404 reply shows the message ending in
            // 错误码404.
            ToastUtils.showToast("网络异常，请检查后重试,错误码" + ((HttpException) ex).getErrorCode());
        } else if (ex instanceof SocketTimeoutException) {
            ToastUtils.showToast("网络请求超时，请检查后重试");
        } else {
            ToastUtils.showToast("获取信息失败，请检查后重试");
        }
    }
}

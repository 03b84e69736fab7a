/*
 * DialogFragment that shows one of two images, chosen by the "from" argument, in a full-screen
 * window with a close icon. Each time its view is created it also builds a separate loading
 * dialog. Callers show and hide that dialog through dialogShow and dialogDismiss, and it is hidden
 * again when the view is destroyed.
 */
package com.selvavio.andr.views;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.selvavio.andr.R;

public class SearchImageDialog extends DialogFragment {

    /**
     * Loading dialog built in initView; each new view creation replaces it with a fresh one.
     */
    public Dialog loadingDialog;

    private ImageView iv;
    private ImageView ivCancel;
    private String type;

    /**
     * Stores the value under "from"; onCreate reads it back into type.
     */
    public static SearchImageDialog newInstance(String str) {
        SearchImageDialog frg = new SearchImageDialog();
        Bundle args = new Bundle();
        args.putString("from", str);
        frg.setArguments(args);
        return frg;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            type = getArguments().getString("from");
        }
        setStyle(STYLE_NORMAL, R.style.CustomDialog);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View convertView = inflater.inflate(R.layout.dialog_search_image, container, false);
        initView(convertView);
        initData();
        return convertView;
    }

    private void initView(View convertView) {
        // The loading dialog is built here but not shown until dialogShow is called. The msg
        // argument is passed as null, and the hint text comes from a string resource.
        loadingDialog = createLoadingDialog(getContext(), null);

        iv = convertView.findViewById(R.id.iv);
        ivCancel = convertView.findViewById(R.id.iv_cancel);
        ivCancel.setOnClickListener(v -> {
            dismiss();
        });
    }

    private void initData() {
        // type must be non-null, so create the fragment through newInstance with a value. "wx"
        // selects the first image; any other value selects the second.
        if (type.equals("wx")) {
            iv.setImageResource(R.mipmap.weixin_ic);
        } else {
            iv.setImageResource(R.mipmap.zhifubao_ic);
        }
    }

    public Dialog createLoadingDialog(Context context, String msg) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View v = inflater.inflate(R.layout.get_data_progressbar, null);
        TextView tvPlease = v.findViewById(R.id.tip_tv);
        tvPlease.setText(getString(R.string.loading_hint));
        Dialog loadingDialog = new Dialog(context, R.style.MyDialogStyle);
        // Cancelable, so Back closes the loading dialog.
        loadingDialog.setCancelable(true);
        loadingDialog.setContentView(v);
        return loadingDialog;
    }

    public void dialogDismiss() {
        // Both helpers check that the dialog exists and what state it is in, so repeated calls do
        // nothing more.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    public void dialogShow() {
        if (loadingDialog != null && !loadingDialog.isShowing()) {
            loadingDialog.show();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Hides the loading dialog so it does not stay on screen after the fragment's view is
        // gone.
        dialogDismiss();
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog d = getDialog();
        if (d != null) {
            Window w = d.getWindow();
            if (w != null) {
                // Runs in onStart, once the dialog window exists, to make the window fill the
                // screen.
                w.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            }
        }
    }
}

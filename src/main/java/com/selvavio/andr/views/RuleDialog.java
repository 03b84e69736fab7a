/*
 * DialogFragment that shows rule text, passed as HTML through newInstance, in a scrollable text
 * view inside a full-screen window. onCreate reads the text from the arguments, and it is rendered
 * when the view is created, with its height capped at two thirds of the screen. The close icon
 * dismisses the fragment.
 */
package com.selvavio.andr.views;

import android.app.Dialog;
import android.os.Bundle;
import android.text.Html;
import android.text.method.ScrollingMovementMethod;
import android.util.DisplayMetrics;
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

public class RuleDialog extends DialogFragment {
    private Dialog loadingDialog;
    private String str;

    private ImageView ivCancel;
    private TextView tv;

    /**
     * Stores the text under the "value" key so it survives re-creation of the fragment; onCreate
     * reads it back.
     */
    public static RuleDialog newInstance(String str) {
        RuleDialog frg = new RuleDialog();
        Bundle args = new Bundle();
        args.putString("value", str);
        frg.setArguments(args);
        return frg;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            str = getArguments().getString("value");
        }
        // The style is set here because it has to be in place before the fragment builds its
        // dialog.
        setStyle(STYLE_NORMAL, R.style.CustomDialog);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View convertView = inflater.inflate(R.layout.dialog_rulel, container, false);
        initView(convertView);
        initData();
        return convertView;
    }

    private void initView(View convertView) {
        tv = convertView.findViewById(R.id.tv);
        // Lets the text view scroll its own content once it reaches the height cap set in
        // initData.
        tv.setMovementMethod(ScrollingMovementMethod.getInstance());
        ivCancel = convertView.findViewById(R.id.iv_cancel);
        ivCancel.setOnClickListener(v -> {
            dismiss();
        });
    }

    private void initData() {
        // Renders the HTML markup as styled text. str is null when the fragment was created
        // without arguments.
        tv.setText(Html.fromHtml(str));
        if (getContext() != null) {
            DisplayMetrics displayMetrics = getContext().getResources().getDisplayMetrics();
            // Two thirds of the screen height; for example, 1920 pixels gives 1280.
            int maxHeight = (int) (displayMetrics.heightPixels * 2.0 / 3.0);
            tv.setMaxHeight(maxHeight);
        }
    }

    /**
     * Closes the loading dialog only when one exists and is showing.
     */
    private void dismissLoading() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        dismissLoading();
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog d = getDialog();
        if (d != null) {
            Window w = d.getWindow();
            if (w != null) {
                // Done in onStart because the dialog window exists by then; it stretches the
                // window to fill the screen.
                w.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            }
        }
    }
}

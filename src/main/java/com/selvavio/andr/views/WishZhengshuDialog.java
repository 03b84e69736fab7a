/*
 * Fetches one wish-donation certificate by the id given to newInstance and shows it in a
 * full-screen dialog. onCreate reads that id from the arguments, and onCreateView binds the views
 * in initView before getData starts the fetch. getData first gets a token from TokenManager, then
 * sends a GET through xUtils. A successful response fills the text views, loads two images with
 * Glide and draws a QR code with the launcher icon in its centre. The viewDestroyed flag and the
 * cardRequest handle let onDestroyView stop a late token callback and cancel a request still in
 * flight.
 */
package com.selvavio.andr.views;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.bumptech.glide.Glide;
import com.google.gson.reflect.TypeToken;
import com.selvavio.andr.R;
import com.selvavio.andr.activity.LoginActivity;
import com.selvavio.andr.bean.BaseResponse;
import com.selvavio.andr.bean.WishCardBean;
import com.selvavio.andr.util.HttpUtil;
import com.selvavio.andr.util.QRcodeUtil;
import com.selvavio.andr.util.TimeFormatter;
import com.selvavio.andr.util.ToastUtils;
import com.selvavio.andr.util.TokenManager;
import com.selvavio.andr.util.Tool;

import org.xutils.common.Callback;
import org.xutils.ex.HttpException;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class WishZhengshuDialog extends DialogFragment {

    private static final String TAG = "WishZhengshuDialog";
    private ImageView ivCertificate;
    private ImageView ivCancel;

    private TextView contentTv;
    private TextView areaTv;
    private TextView goodTv;

    private TextView nameTv;
    private TextView sexTv;
    private TextView schoolTv;
    private TextView gradeTv;

    private TextView donateGoodTv;
    private TextView donateNameTv;
    private TextView donatePhoneTv;
    private TextView donateAmountTv;
    private ImageView erweima_iv;//动态生成二维码

    private TextView timeTv;
    private TextView tenantNameTv;
    private ImageView unitIv;

    /**
     * Assigned only in the success branch, so it stays null after a failed or cancelled fetch.
     */
    private WishCardBean bean;
    /**
     * Read from the "Id" argument in onCreate and sent as the id query parameter; stays null if
     * the dialog was created without arguments.
     */
    private String pairDonateUserId;

    private String tenantId;

    /**
     * Built once per view in initView and shown or hidden only through dialogShow and
     * dialogDismiss.
     */
    public Dialog loadingDialog;

    /**
     * Kept so onDestroyView can cancel the request; stays null until the token arrives and the
     * request is sent.
     */
    private Callback.Cancelable cardRequest;
    /**
     * Set false in onCreateView before the fetch starts and true in onDestroyView; the token
     * callback checks it before building any request.
     */
    private boolean viewDestroyed;

    /**
     * The id travels in the argument bundle under "Id", which onCreate reads back, so the
     * framework restores it when it re-creates the fragment.
     */
    public static WishZhengshuDialog newInstance(String pairDonateUserId) {
        WishZhengshuDialog dialog = new WishZhengshuDialog();
        Bundle args = new Bundle();
        args.putString("Id", pairDonateUserId);
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            pairDonateUserId = getArguments().getString("Id");
        }
        // setStyle only takes effect before the dialog is created, which is why it runs here and
        // not later.
        setStyle(DialogFragment.STYLE_NORMAL, R.style.CustomDialog);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View dialog = inflater.inflate(R.layout.dialog_wish_zhengshu, container, false);
        initView(dialog);
        // Reset before initData so that a view re-created after onDestroyView can fetch again.
        viewDestroyed = false;
        initData();
        return dialog;
    }


    private void initView(View view) {
        // Created before the fetch because getData shows it straight away.
        loadingDialog = createLoadingDialog(getContext(), null);

        ivCertificate = view.findViewById(R.id.iv_certificate);
        contentTv = view.findViewById(R.id.content_tv);
        areaTv = view.findViewById(R.id.area_tv);
        goodTv = view.findViewById(R.id.good_tv);
        nameTv = view.findViewById(R.id.name_tv);
        sexTv = view.findViewById(R.id.sex_tv);
        schoolTv = view.findViewById(R.id.school_tv);
        gradeTv = view.findViewById(R.id.grade_tv);

        donateGoodTv = view.findViewById(R.id.donate_good_tv);
        donateNameTv = view.findViewById(R.id.donate_name_tv);
        donatePhoneTv = view.findViewById(R.id.donate_phone_tv);
        donateAmountTv = view.findViewById(R.id.donate_amount_tv);
        erweima_iv = view.findViewById(R.id.erweima_iv);

        timeTv = view.findViewById(R.id.time_tv);
        unitIv = view.findViewById(R.id.unit_iv);
        tenantNameTv = view.findViewById(R.id.tenant_name_tv);

        ivCancel = view.findViewById(R.id.iv_cancel);
        // Dismissing the fragment also runs onDestroyView, which cancels a pending request.
        ivCancel.setOnClickListener(v -> {
            dismiss();
        });
    }

    private void initData() {
        getData();
    }

    private void getData() {
        // With no connection it shows a toast and returns before the loading dialog is shown, so
        // nothing is left open.
        if (!HttpUtil.isNetworkConnected(getActivity())) {
            ToastUtils.showToast(getActivity(), "网络连接不可用");
            return;
        }
        dialogShow();
        // The token arrives asynchronously, and it goes into the X-token header, so the card
        // request can only be built inside this callback.
        TokenManager.getInstance(getActivity()).getToken(new TokenManager.TokenCallback() {
            @Override
            public void onSuccess(String token) {
                // Without this check a token arriving after the view is gone would start a request
                // that nothing cancels and that writes into detached views.
                if (viewDestroyed) {
                    return;
                }
                String url = "https://app.example/api/donatemethod/wishDonateUsers/front/getWishCard";
                RequestParams params = Tool.getParams("", getActivity(), url);
                params.addHeader("X-token", token);
                params.addQueryStringParameter("id", pairDonateUserId);
                // The handle is stored so onDestroyView can cancel the request if the view goes
                // away first.
                cardRequest = x.http().get(params, new Callback.CommonCallback<String>() {

                    @Override
                    public void onSuccess(String result) {
                        Log.d("result ===>", params + "------" + result);
                        BaseResponse baseResponse = BaseResponse.parse(result, new TypeToken<BaseResponse<WishCardBean>>() {
                        });
                        // Only status code 1 fills the view; any other code, or a body that parse
                        // returns null for, toasts the server message or a generic failure.
                        if (baseResponse != null && baseResponse.getStatusCode() == 1) {
                            dialogDismiss();
                            // The cast matches the TypeToken passed to parse above.
                            bean = (WishCardBean) baseResponse.getDataPoints();
                            Glide.with(WishZhengshuDialog.this).load(bean.getCardImage()).into(ivCertificate);
                            contentTv.setText("        " + bean.getCardContent());
                            // Province, city and area are joined with no separator, so "A", "B"
                            // and "C" show as the label followed by "ABC".
                            areaTv.setText("地区:" + bean.getWishDonateUsersDTO().getProvince() + bean.getWishDonateUsersDTO().getCity() + bean.getWishDonateUsersDTO().getArea());
                            goodTv.setText("心愿物品:一" + bean.getWishDonateUsersDTO().getWishGoodSpec() + bean.getWishDonateUsersDTO().getWishGoodName());

                            nameTv.setText("姓名:" + bean.getWishDonateUsersDTO().getName());
                            // Sex code "1" shows as male; every other value shows as female.
                            sexTv.setText("性别:" + (bean.getWishDonateUsersDTO().getSex().equals("1") ? "男" : "女"));
                            schoolTv.setText("学校:" + bean.getWishDonateUsersDTO().getSchoolName());
                            gradeTv.setText("年级:" + Tool.getLever(bean.getWishDonateUsersDTO().getEduLevel()));

                            donateGoodTv.setText("资助物品:一" + bean.getWishDonateUsersDTO().getWishGoodSpec() + bean.getWishDonateUsersDTO().getWishGoodName());
                            donateNameTv.setText("捐赠人:" + bean.getWishDonateUsersDTO().getDonateUserName());
                            donatePhoneTv.setText("联系方式:" + bean.getWishDonateUsersDTO().getDonateUserTel());
                            donateAmountTv.setText("捐赠金额:" + bean.getWishDonateUsersDTO().getWishGoodAmount() + "元");

                            // QRcodeUtil takes a Bitmap, so the launcher drawable is drawn onto an
                            // ARGB_8888 bitmap of its intrinsic size; setBounds to the full canvas
                            // makes it fill that bitmap.
                            Drawable icon = getActivity().getResources().getDrawable(R.mipmap.ic_launcher);
                            Bitmap icon_bitmap = Bitmap.createBitmap(icon.getIntrinsicWidth(), icon.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
                            Canvas canvas1 = new Canvas(icon_bitmap);
                            icon.setBounds(0, 0, canvas1.getWidth(), canvas1.getHeight());
                            icon.draw(canvas1);
                            // The QR payload is a fixed address and does not depend on the fetched
                            // card.
                            String content = "https://app.example/#/";
                            int width = 256; // 图像宽度
                            int height = 256; // 图像高度
                            float proportion = 0.2f; //二维码中间的图标占整个二维码的比例
                            // A new QR bitmap is generated on every successful fetch; nothing
                            // caches it.
                            Bitmap bitmap = QRcodeUtil.generateQRCodeWithLogo(content, width, height, icon_bitmap, proportion);
                            erweima_iv.setImageBitmap(bitmap);

                            timeTv.setText(TimeFormatter.strToStrCN(bean.getCreateTime()));
                            Glide.with(WishZhengshuDialog.this).load(bean.getLogo()).into(unitIv);
                            tenantNameTv.setText(bean.getWishDonateUsersDTO().getTenantName());
                        } else {
                            ToastUtils.showToast(getActivity(), baseResponse != null ? baseResponse.getStatusMessage() : "获取数据失败");
                            dialogDismiss();
                        }
                    }

                    @Override
                    public void onError(Throwable ex, boolean isOnCallback) {
                        // The loading dialog closes on every error path, including the login
                        // redirect, because it is dismissed before the error is examined.
                        ex.printStackTrace();
                        dialogDismiss();
                        if (ex instanceof HttpException) {
                            HttpException httpException = (HttpException) ex;
                            String errorCode = httpException.getErrorCode(); // 获取错误码
                            String result = httpException.getResult(); // 获取错误返回的内容
                            // 在这里根据错误码和内容进行相应的处理
                            Log.e(TAG, "HttpException - errorCode: " + errorCode + ", result: " + result);
                            // Only a 401 whose body contains the not-logged-in text opens
                            // LoginActivity and skips the toast; any other HTTP error or other
                            // exception ends in the generic failure toast.
                            if (errorCode.equals("401") && result != null && result.contains("未登录")) {
                                Intent intent = new Intent(getActivity(), LoginActivity.class);
                                startActivity(intent);
                                return;
                            }

                        }
                        ToastUtils.showToast(getActivity(), "获取数据失败");
                    }

                    @Override
                    public void onCancelled(CancelledException cex) {
                        // A cancel, as triggered from onDestroyView, only hides the loading dialog
                        // and shows no toast.
                        dialogDismiss();
                    }

                    @Override
                    public void onFinished() {

                    }
                });
            }

            @Override
            public void onFailure(String errorMessage) {
                // The loading dialog shown before getToken is closed here too, so a token failure
                // does not leave it spinning.
                ToastUtils.showToast(getActivity(), "获取token失败");
                dialogDismiss();
            }
        });
    }

    /**
     * Inflates the progress layout, sets its label from loading_hint and wraps it in a
     * MyDialogStyle dialog; because it is cancelable, the back key can close the spinner while the
     * request keeps running.
     */
    public Dialog createLoadingDialog(Context context, String tip) {
        View layout = LayoutInflater.from(context).inflate(R.layout.get_data_progressbar, null);
        TextView tipHint = layout.findViewById(R.id.tip_tv);
        tipHint.setText(getString(R.string.loading_hint));
        Dialog loadingDialog = new Dialog(context, R.style.MyDialogStyle);
        loadingDialog.setCancelable(true);
        loadingDialog.setContentView(layout);
        return loadingDialog;
    }

    /**
     * Both helpers check isShowing first, so dismissing a hidden dialog or showing a visible one
     * does nothing.
     */
    public void dialogDismiss() {
        if (null != loadingDialog && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    public void dialogShow() {
        if (null != loadingDialog && !loadingDialog.isShowing()) {
            loadingDialog.show();
        }
    }

    @Override
    public void onDestroyView() {
        // The flag stops a token callback that has not fired yet, and cancel stops a request
        // already sent, so neither writes into views that no longer belong to a window.
        super.onDestroyView();
        viewDestroyed = true;
        if (cardRequest != null) {
            cardRequest.cancel();
        }
        dialogDismiss();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Sized in onStart because the dialog and its window exist only by then; MATCH_PARENT in
        // both directions makes the certificate fill the screen.
        Dialog dialog = getDialog();
        if (dialog != null) {
            Window window = dialog.getWindow();
            if (window != null) {
                int width = ViewGroup.LayoutParams.MATCH_PARENT;
                int height = ViewGroup.LayoutParams.MATCH_PARENT;
                window.setLayout(width, height);
            }
        }
    }
}

/*
 * Shows a full-screen certificate for one pairing record, loaded from the server when the view is
 * created. newInstance stores the record id and the tenant id as arguments, and onCreate reads
 * them back. onCreateView binds the views, builds a loading dialog and calls getData. getData
 * checks the network, shows the loading dialog, obtains a token from TokenManager, then sends an
 * xUtils GET whose success handler fills the certificate views. The viewDestroyed flag and the
 * cardRequest handle tie the async callbacks to the view's life, and onDestroyView cancels the
 * request and hides the loading dialog.
 */
package com.selvavio.andr.views;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.bumptech.glide.Glide;
import com.google.gson.reflect.TypeToken;
import com.selvavio.andr.R;
import com.selvavio.andr.activity.LoginActivity;
import com.selvavio.andr.bean.BaseResponse;
import com.selvavio.andr.bean.PairCardBean;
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

public class PairZhengShuDialog extends DialogFragment {
     private static final String TAG = PairZhengShuDialog.class.getSimpleName();


    /**
     * The first parameter is stored under "Id", and onCreate reads it into pairDonateUserId, so
     * the keys here must match the ones read there.
     */
    public static PairZhengShuDialog newInstance(String coursePackageId,String tenantId) {
        PairZhengShuDialog fragment = new PairZhengShuDialog();
        Bundle args = new Bundle();
        args.putString("Id", coursePackageId);
        args.putString("tenantId", tenantId);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Holds the last parsed response and is assigned only when the status code is 1.
     */
    private PairCardBean bean;
    private String pairDonateUserId;
    private ImageView ivCertificate;
    private TextView contentTv;
    private TextView areaTv;
    private TextView nameTv;
    private TextView sexTv;
    private TextView schoolTv;
    private TextView gradeTv;
    private TextView donateGoodTv;
    private TextView donateNameTv;
    private TextView donatePhoneTv;
    private TextView donateAmountTv;
    private ImageView erweima_iv;
    private TextView timeTv;
    private ImageView unitIv;
    private TextView tenantNameTv;
    private ImageView ivCancel;
    /**
     * Handle of the in-flight xUtils request, kept so onDestroyView can cancel it.
     */
    private Callback.Cancelable cardRequest;
    /**
     * Set true in onDestroyView and false just before initData, so a token that arrives after the
     * view is gone does not start a request.
     */
    private boolean viewDestroyed;
    /**
     * Progress dialog created in initView; dialogShow and dialogDismiss do nothing while it is
     * null.
     */
    public Dialog loadingDialog;
    private String tenantId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            pairDonateUserId = getArguments().getString("Id");
            tenantId = getArguments().getString("tenantId");
        }
        // setStyle has to run here, before the DialogFragment builds its dialog, for the
        // CustomDialog theme to apply.
        setStyle(DialogFragment.STYLE_NORMAL, R.style.CustomDialog);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_pair_zhengshu, container, false);
        initView(view);
        // Reset before initData so that a view recreated after onDestroyView can load again.
        viewDestroyed = false;
        initData();
        return view;
    }

    private void initView(View view){
        // Built before the views are bound so that getData, which runs right after initView, has a
        // dialog to show.
        loadingDialog = createLoadingDialog(getContext(), null);
        ivCertificate = view.findViewById(R.id.iv_certificate);
        contentTv = view.findViewById(R.id.content_tv);
        areaTv = view.findViewById(R.id.area_tv);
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
        ivCancel.setOnClickListener(v -> dismiss());
    }
    private void initData(){
        getData();
    }

    private void getData(){
        // With no network only a toast is shown; the loading dialog has not been shown yet, so
        // nothing needs dismissing.
        if (!HttpUtil.isNetworkConnected(getActivity())) {
            ToastUtils.showToast(getActivity(), "网络连接不可用");
            return;
        }

        dialogShow();
        // Token retrieval is asynchronous, and the request is built only inside its success
        // callback.
        TokenManager.getInstance(getActivity()).getToken(new TokenManager.TokenCallback() {
            @Override
            public void onSuccess(String token) {
                // Returns early if the view was destroyed while the token was being fetched, so no
                // request is sent for a dead view.
                if (viewDestroyed) {
                    return;
                }
                // 获取到 token 后，进行接口请求
                RequestParams params = Tool.getParams("", getActivity(), "https://portal.donation.example/api/donatemethod/pairDonateUsers/front/getPairCard");
                params.addHeader("X-token",token);
                // The record id and tenant id go as query parameters, with the token in the
                // X-token header.
                params.addQueryStringParameter("id", pairDonateUserId);
                params.addQueryStringParameter("tenantId", tenantId);

                // 使用 xutils 请求数据
                cardRequest = x.http().get(params, new Callback.CommonCallback<String>() {
                    @Override
                    public void onSuccess(String result) {
                        Log.d("result ===>",params+"------"+result);
                        // 在这里处理返回的结果
                        BaseResponse<PairCardBean> baseResponse = BaseResponse.parse(result, new TypeToken<BaseResponse<PairCardBean>>(){});
                        // Status code 1 is the only success case; a null parse result or any other
                        // code shows the server message or a generic failure toast.
                        if (baseResponse!=null && baseResponse.getStatusCode()==1){
                            bean = baseResponse.getDataPoints();
                            Glide.with(PairZhengShuDialog.this).load(bean.getCardImage()).into(ivCertificate);
                            contentTv.setText("        "+bean.getCardContent());
                            areaTv.setText("地区："+bean.getPairDonateUsers().getProvince()+bean.getPairDonateUsers().getCity()+bean.getPairDonateUsers().getArea());
                            nameTv.setText("姓名："+bean.getPairDonateUsers().getName());
                            // Sex code "1" shows 男; any other non-null value shows 女.
                            sexTv.setText("性别："+(bean.getPairDonateUsers().getSex().equals("1")?"男":"女"));
                            schoolTv.setText("学校："+bean.getPairDonateUsers().getSchoolName());
                            // A null education level leaves the grade blank; otherwise getLever
                            // maps it, for example "2-3" to 初三.
                            gradeTv.setText("年级："+(bean.getPairDonateUsers().getEduLevel() != null ? getLever(bean.getPairDonateUsers().getEduLevel()) : ""));
                            // A non-empty education stage selects the unit 元/学年, otherwise 元/年;
                            // the amount shown is pairMoney in both cases.
                            if (!TextUtils.isEmpty(bean.getPairDonateUsers().getEduStage())){
                                donateGoodTv.setText("资助标准："+bean.getPairDonateUsers().getPairMoney()+"元/学年");
                            }else {
                                donateGoodTv.setText("资助标准："+bean.getPairDonateUsers().getPairMoney()+"元/年");
                            }
                            donateNameTv.setText("捐赠人："+bean.getPairDonateUsers().getDonateUserName());
                            donatePhoneTv.setText("联系方式："+(bean.getPairDonateUsers().getDonateUserTel()==null?"":bean.getPairDonateUsers().getDonateUserTel()));
                            donateAmountTv.setText("捐赠金额："+bean.getPairDonateUsers().getPairMoney()+"元");
                            // The launcher icon is drawn into an ARGB_8888 bitmap of its intrinsic
                            // size so it can be handed to the QR generator as a bitmap logo.
                            Drawable drawableLaunch = getResources().getDrawable(R.mipmap.ic_launcher);
                            // drawableToBitmap第一步
                            Bitmap bitmap = Bitmap.createBitmap(drawableLaunch.getIntrinsicWidth(), drawableLaunch.getIntrinsicHeight(),
                                    Bitmap.Config.ARGB_8888);// 建立对应bitmap
                            Canvas canvas = new Canvas(bitmap);// 建立对应bitmap的画布
                            drawableLaunch.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
                            drawableLaunch.draw(canvas);// 把drawable内容画到画布中
                            // The QR content is a fixed literal at 256 by 256, so it does not
                            // change with the loaded record.
                            Bitmap mBitmap = QRcodeUtil.generateQRCodeWithLogo("https://portal.donation.example/#/", 256, 256, bitmap, 0.2f);
                            erweima_iv.setImageBitmap(mBitmap);

                            timeTv.setText(TimeFormatter.strToStrCN(bean.getPairDonateUsers().getCreateTime()));
                            Glide.with(PairZhengShuDialog.this).load(bean.getLogo()).into(unitIv);
                            tenantNameTv.setText(bean.getTenantName());
                            // The loading dialog is hidden only after every field has been set.
                            dialogDismiss();
                        }else {
                            ToastUtils.showToast(getActivity(), baseResponse != null ? baseResponse.getStatusMessage() : "获取数据失败");
                            dialogDismiss();
                        }
                    }

                    @Override
                    public void onError(Throwable ex, boolean isOnCallback) {
                        ex.printStackTrace();
                        dialogDismiss();
                        if (ex instanceof HttpException) {
                            HttpException httpEx = (HttpException) ex;
                            String errorCode = httpEx.getErrorCode(); // 获取错误码
                            String errorMessage = httpEx.getResult(); // 获取错误信息
                            Log.e(TAG, "HttpException - errorCode: " + errorCode + ", result: " + errorMessage);
                            // Both conditions are needed: a 401 whose body lacks 未登录 still falls
                            // through to the generic toast.
                            if (errorCode.equals("401") && errorMessage != null && errorMessage.contains("未登录")){
                                // 如果 Token 无效，跳转登录页面
                                Intent intent = new Intent(getActivity(), LoginActivity.class);
                                startActivity(intent);
                                return;
                            }
                        }
                        ToastUtils.showToast(getActivity(), "获取数据失败");
                    }

                    @Override
                    public void onCancelled(Callback.CancelledException cex) {
                        dialogDismiss();
                    }

                    @Override
                    public void onFinished() {
                        // 请求完成后处理（可选）
                    }
                });
            }

            @Override
            public void onFailure(String errMessage) {
                // 获取 token 失败的回调
                ToastUtils.showToast(getActivity(), "获取token失败");
                dialogDismiss();
            }
        });
    }

    /**
     * The tip text comes from the loading_hint string. Because the dialog is cancelable, the back
     * key hides it, but the request keeps running.
     */
    public Dialog createLoadingDialog(Context context, String msg) {
        //得到视图布局
        View view = LayoutInflater.from(context).inflate(R.layout.get_data_progressbar, null);
        TextView textView = (TextView) view.findViewById(R.id.tip_tv);
        textView.setText(getString(R.string.loading_hint));
        //创建dialog
        Dialog loadingDialog = new Dialog(context, R.style.MyDialogStyle);
        loadingDialog.setCancelable(true);
        loadingDialog.setContentView(view);
        return loadingDialog;
    }

    /**
     * Extra calls do nothing once the dialog is hidden, so every callback path can call this
     * without tracking state.
     */
    public void dialogDismiss() {
        if (loadingDialog != null) {
            if (loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
        }
    }

    /**
     * Shows the dialog only when it is not already showing, so repeated calls do not stack.
     */
    public void dialogShow() {
        if (loadingDialog != null) {
            if (!loadingDialog.isShowing()) {
                loadingDialog.show();
            }
        }
    }
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The flag is set before the cancel so a pending token callback returns early. Cancelling
        // triggers onCancelled, and the dialogDismiss call below also covers the case where no
        // request had started.
        viewDestroyed = true;
        if (cardRequest != null) {
            cardRequest.cancel();
        }
        dialogDismiss();
    }

    @Override
    public void onStart() {
        super.onStart();

        Dialog dialog = getDialog();
        if (dialog != null) {
            Window window = dialog.getWindow();
            if (window != null) {
                // Stretches the dialog window to fill the screen; this runs in onStart because the
                // dialog's window exists by then.
                window.setLayout(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
            }
        }
    }
    /**
     * Maps "1-1" to "1-6" to 一年级 through 六年级, "2-1" to "2-3" to 初一 through 初三, and "3-1" to "3-3"
     * to 高一 through 高三; any other code gives an empty string. A null argument would throw, which
     * is why the caller checks for null first.
     */
    private String getLever(String lever){
        return  lever.equals("1-1")?"一年级":
                lever.equals("1-2")?"二年级":
                        lever.equals("1-3")?"三年级":
                                lever.equals("1-4")?"四年级":
                                        lever.equals("1-5")?"五年级":
                                                lever.equals("1-6")?"六年级":
                                                        lever.equals("2-1")?"初一":
                                                                lever.equals("2-2")?"初二":
                                                                        lever.equals("2-3")?"初三":
                                                                                lever.equals("3-1")?"高一":
                                                                                        lever.equals("3-2")?"高二":
                                                                                                lever.equals("3-3")?"高三":"";

    }
}

/*
 * Shows a full-screen certificate image fetched in two chained GET requests, with a loading dialog
 * over the wait. The view is built first, then the chain starts: a token is fetched, then the
 * project method config is requested by project id and method type, then its method id and the
 * together id are used to request an image path, which is loaded into the ImageView. Each stage
 * gets its own token and checks viewDestroyed before it sends anything. cardRequest keeps the
 * latest request so onDestroyView can cancel it. Each failure path hides the loading dialog, and
 * the success path hides it after the image load starts.
 */
package com.selvavio.andr.views;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.google.gson.reflect.TypeToken;
import com.selvavio.andr.R;
import com.selvavio.andr.activity.LoginActivity;
import com.selvavio.andr.bean.BaseResponse;
import com.selvavio.andr.bean.ProjectMethodConfig;
import com.selvavio.andr.util.HttpUtil;
import com.selvavio.andr.util.ToastUtils;
import com.selvavio.andr.util.TokenManager;
import com.selvavio.andr.util.Tool;

import org.xutils.common.Callback;
import org.xutils.ex.HttpException;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class TogetherZhengshuDialog extends DialogFragment {
    private ImageView ivCertificate;
    private ImageView ivCancel;


     /**
      * Filled from the argument bundle in onCreate; from is sent as the methodType query value.
      */
     private String projectId;
    private String togetherId;
    private int from;
    /**
     * Created in initView, so it must exist before initData calls dialogShow; a null dialog would
     * make show and dismiss silently do nothing.
     */
    private Dialog loadingDialog;
    /**
     * Holds only the most recent request; getImage overwrites the config request's handle, which
     * has already delivered its result by then.
     */
    private Callback.Cancelable cardRequest;
    /**
     * Set false when the view is built and true in onDestroyView; token callbacks read it so a
     * token arriving after the dialog closes starts no request.
     */
    private boolean viewDestroyed;

    private final String TAG="TogetherZhengshuDialog";
    /**
     * The values go through the argument bundle rather than fields so onCreate can read them back
     * when the fragment is recreated.
     */
    public static TogetherZhengshuDialog newInstance(String projectId,String togetherId ,int from) {
        TogetherZhengshuDialog dialog = new TogetherZhengshuDialog();
        Bundle args = new Bundle();
        args.putString("projectId", projectId);
        args.putString("togetherId", togetherId);
        args.putInt("from",from);
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments the ids stay null and from stays 0, so "0" would be sent as
        // methodType.
        if (getArguments() != null) {
            projectId = getArguments().getString("projectId");
            togetherId= getArguments().getString("togetherId");
            from=getArguments().getInt("from");
        }
        // Must run before the dialog is created, which happens after onCreate, or the custom style
        // is not applied.
        setStyle(DialogFragment.STYLE_NORMAL, R.style.CustomDialog);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
            View view = inflater.inflate(R.layout.dialog_together_zhengshu, container, false);
            initView(view);
        // Reset here so a view rebuilt after an earlier onDestroyView can run its requests again.
        viewDestroyed = false;
        // Runs after initView because the request chain shows the loading dialog created there.
        initData();

            return view;



    }

    private void initView(View view) {
        // The message argument is null here, but createLoadingDialog ignores it and sets the
        // loading_hint string.
        loadingDialog = createLoadingDialog(getContext(), null);
        ivCertificate = view.findViewById(R.id.iv_certificate);
        ivCancel = view.findViewById(R.id.iv_cancel);
        // Dismissing the fragment leads to onDestroyView, which cancels any running request.
        ivCancel.setOnClickListener(v -> dismiss());

    }

    private void initData() {
        getDonateMethod();

    }

    private void getDonateMethod() {
        // The loading dialog is not shown yet at this point, so the offline path only toasts.
        if (!HttpUtil.isNetworkConnected(getActivity())) {
            ToastUtils.showToast(getActivity(), "网络连接不可用");
            return;
        }
        // 获取配置数据
        dialogShow();
        TokenManager.getInstance(getActivity()).getToken(new TokenManager.TokenCallback() {
            @Override
            public void onSuccess(String newToken) {
                if (viewDestroyed) {
                    return;
                }
                RequestParams params = Tool.getParams("", getActivity(), "https://web.donation.example/api/project/projectmethod/gyb/get");
                params.addHeader("X-token", newToken);
                // The int is turned into text for the query, e.g. from = 2 gives methodType=2.
                params.addQueryStringParameter("methodType", from + "");
                params.addQueryStringParameter("projectId", projectId);
                cardRequest = org.xutils.x.http().get(params, new Callback.CommonCallback<String>() {
                    @Override
                    public void onSuccess(String result) {
                        Log.d("result ===>", String.valueOf(params) + "------" + result);
                        BaseResponse<ProjectMethodConfig> response = BaseResponse.parse(result, new TypeToken<BaseResponse<ProjectMethodConfig>>() {
                        });
                        // Status code 1 means success; the loading dialog stays up because
                        // getImage continues the chain. A null response from parsing shows the
                        // fallback text instead of a server message.
                        if (response != null && response.getStatusCode() == 1) {
                            ProjectMethodConfig data = response.getDataPoints();
                            getImage(data.getMethodId());
                        } else {
                            ToastUtils.showToast(getActivity(), response != null ? response.getStatusMessage() : "获取数据失败");
                            dialogDismiss();
                        }
                    }

                    @Override
                    public void onError(Throwable ex, boolean isOnCallback) {
                        ex.printStackTrace();
                        dialogDismiss();

                        if (ex instanceof HttpException) {
                            HttpException httpEx = (HttpException) ex;
                            String errorCode = httpEx.getErrorCode(); // 获取错误代码
                            String result = httpEx.getResult(); // 获取错误消息
                            Log.e(TAG, "HttpException - errorCode: " + errorCode + ", result: " + result);
                            // A 401 whose body contains the not-logged-in text opens LoginActivity
                            // and returns before the generic failure toast; every other error
                            // falls through to that toast.
                            if (errorCode.equals("401") && result != null && result.contains("未登录")) {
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
                    }
                });
            }

            @Override
            public void onFailure(String errorMessage) {
                ToastUtils.showToast(getActivity(), "获取token失败");
                dialogDismiss();

            }

        });
    }

    /**
     * Second stage, called only after a successful config response, so the loading dialog is still
     * showing and each exit here has to dismiss it.
     */
    private void getImage(String id){
        if (!HttpUtil.isNetworkConnected(getActivity())) {
            ToastUtils.showToast(getActivity(), "网络连接不可用");
            dialogDismiss();

            return;
        }
        TokenManager.getInstance(getActivity()).getToken(new TokenManager.TokenCallback() {
            @Override
            public void onSuccess(String newToken) {
                if (viewDestroyed) {
                    return;
                }
                RequestParams params = Tool.getParams("", getActivity(), "https://web.donation.example/api/donatemethod/together/gyb/front/jet/getTeamCertImg");
                params.addHeader("X-token", newToken);
                params.addQueryStringParameter("methodId", id);
                params.addQueryStringParameter("donateTogetherId", togetherId);
                // Besides the method id from stage one and the together id, a fixed url value is
                // sent with every image request.
                params.addQueryStringParameter("url", "https://web.donation.example/#/");
                cardRequest = org.xutils.x.http().get(params, new Callback.CommonCallback<String>() {
                    @Override
                    public void onSuccess(String result) {
                        Log.d("result ===>", String.valueOf(params) + "------" + result);
                        BaseResponse<ProjectMethodConfig> response = BaseResponse.parse(result, new TypeToken<BaseResponse<ProjectMethodConfig>>() {
                        });
                        if (response != null && response.getStatusCode() == 1) {
                            ProjectMethodConfig data = response.getDataPoints();
                            // A success status with a null or empty path is still treated as
                            // failure, because there is nothing to load.
                            if (data.getPhysicalPath()==null||data.getPhysicalPath().isEmpty()){
                                ToastUtils.showToast(getActivity(), "获取证书失败");
                                dialogDismiss();
                                return;
                            }
                            loadImage(data.getPhysicalPath());
                        } else {
                            ToastUtils.showToast(getActivity(), response != null ? response.getStatusMessage() : "获取证书失败");
                            dialogDismiss();
                        }
                    }

                    @Override
                    public void onError(Throwable ex, boolean isOnCallback) {
                        ex.printStackTrace();
                        dialogDismiss();

                        if (ex instanceof HttpException) {
                            HttpException httpEx = (HttpException) ex;
                            String errorCode = httpEx.getErrorCode(); // 获取错误代码
                            String result = httpEx.getResult(); // 获取错误消息
                            Log.e(TAG, "HttpException - errorCode: " + errorCode + ", result: " + result);
                            if (errorCode.equals("401") && result != null && result.contains("未登录")) {
                                Intent intent = new Intent(getActivity(), LoginActivity.class);
                                startActivity(intent);
                                return;
                            }
                        }
                        ToastUtils.showToast(getActivity(), "获取证书失败");
                    }

                    @Override
                    public void onCancelled(Callback.CancelledException cex) {
                        dialogDismiss();
                    }

                    @Override
                    public void onFinished() {
                    }
                });
            }

            @Override
            public void onFailure(String errorMessage) {
                ToastUtils.showToast(getActivity(), "获取token失败");
                dialogDismiss();

            }

        });
    }

    private void loadImage(String url) {
            // The loading dialog is hidden right after Tool.getImage returns, not by a
            // load-complete callback.
            Tool.getImage(getContext(), url, 0, ivCertificate);
            dialogDismiss();

    }

    /**
     * The msg parameter is not read; the text comes from loading_hint. The dialog can be cancelled
     * with the back key.
     */
    public Dialog createLoadingDialog(Context context, String msg) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View v = inflater.inflate(R.layout.get_data_progressbar1, null);// 得到加载view
        TextView textView = v.findViewById(R.id.tip_tv);
        textView.setText(getString(R.string.loading_hint));
        Dialog loadingDialog = new Dialog(context, R.style.MyDialogStyle); // 创建自定义样式dialog
        loadingDialog.setCancelable(true); // 是否可以按“返回键”消失
        loadingDialog.setContentView(v); // 设置布局
        return loadingDialog;
    }
    /**
     * Guarded so the many failure paths can call it more than once without harm.
     */
    public void dialogDismiss() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    public void dialogShow(){
        if(loadingDialog != null && !loadingDialog.isShowing()) {
            loadingDialog.show();
        }

    }

    @Override
    public void onDestroyView() {
        // Cancelling the request leads to onCancelled, which also hides the loading dialog; the
        // direct dismiss covers the case where no request was started.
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
        Dialog dialog = getDialog();
        if (dialog != null) {
            Window window = dialog.getWindow();
            if (window != null) {
                // Done in onStart because the dialog window exists only after the dialog is
                // created; it makes the fragment fill the screen.
                window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
            }
        }
    }

}

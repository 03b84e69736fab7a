/*
 * Shows one project-progress article and decides whether a donation button should appear. The
 * launching intent supplies an article id and a project id. Loading runs as a chain: getDetail
 * fetches the article and fills the title, publish line, HTML body and read count. It then calls
 * getSimple, which loads the project summary and, only for a matching fundraising method, calls
 * getIfDonation to set the button's visibility. Each request first gets a token asynchronously
 * from TokenManager and sends it in the X-token header, so every step runs inside nested
 * callbacks. initView must run before getDetail because it fills the id fields the requests read.
 */
package com.selvavio.andr.activity;

import android.content.Intent;
import android.content.res.AssetManager;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;
import com.selvavio.andr.R;
import com.selvavio.andr.bean.BaseResponse;
import com.selvavio.andr.bean.IfDonationBean;
import com.selvavio.andr.bean.ProjectBean;
import com.selvavio.andr.bean.ProjectProgressBean;
import com.selvavio.andr.bean.UserBean;
import com.selvavio.andr.util.HttpUtil;
import com.selvavio.andr.util.ToastUtils;
import com.selvavio.andr.util.TokenManager;
import com.selvavio.andr.util.Tool;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

import org.xutils.common.Callback;
import org.xutils.ex.HttpException;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_donation_progress_detail)
public class DonationProgressDetailActivity extends BaseActivity {

    /**
     * Tag used when logging HttpException details in the three onError handlers.
     */
    private static final String TAG = DonationProgressDetailActivity.class.getName();
    @ViewInject(R.id.title)
    private TextView title;

    @ViewInject(R.id.listview)
    private ListView mListview;
    @ViewInject(R.id.refresh)
    private TwinklingRefreshLayout mRefresh;

    private UserBean userBean = new UserBean();
    /**
     * Set from the "projectId" extra in initView; it is null if the extra is absent. It is the id
     * sent to getSimple and getIfDonation and forwarded to the "more" and donation screens.
     */
    private String mProjectId;
    /**
     * Set from the "Id" extra in initView; it is the article id getDetail sends as the "id" query
     * parameter.
     */
    private String mId;
    @ViewInject(R.id.content_wv)
    private WebView webView;
    @ViewInject(R.id.donation_btn)
    private Button donation_btn;
    @ViewInject(R.id.count_tv)
    private TextView count_tv;
    @ViewInject(R.id.time_tv)
    private TextView time_tv;
    @ViewInject(R.id.name_tv)
    private TextView name_tv;

    /**
     * Holds the last article that parsed with status code 1; it is assigned only in getDetail's
     * success branch.
     */
    private ProjectProgressBean mProjectProgressBean;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Injection must come before initView, because initView writes to the title view, which
        // stays null until injected.
        x.view().inject(this);
        initView();
        // This starts the request chain. Donation-button visibility is decided only after this
        // article request has returned successfully at the HTTP level.
        getDetail();
    }

    @Override
    protected void initView() {
        super.initView();
        title.setText("项目进展详情");
        mProjectId = getIntent().getStringExtra("projectId");
        mId = getIntent().getStringExtra("Id");
    }

    /**
     * One handler serves three view ids; the switch dispatches on the clicked view's id.
     */
    @Event(type = View.OnClickListener.class, value = {R.id.back, R.id.more_tv, R.id.donation_btn})
    private void onBtnClick(View view) {
        switch (view.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.more_tv:
                Intent intent3 = new Intent(DonationProgressDetailActivity.this, DonationProgressMoreActivity.class);
                intent3.putExtra("projectId", mProjectId);
                enterActivity(intent3);
                break;
            case R.id.donation_btn:
                // The login check answers through a callback. The donation screen opens only if it
                // reports logged in; otherwise Tool.goLogin starts the login flow.
                Tool.isLogin(this, new Tool.LoginCheckCallback() {
                    @Override
                    public void onResult(boolean isLogin) {
                        if (isLogin) {//已登录
                            Intent intent = new Intent(DonationProgressDetailActivity.this, DonationOnceActivity.class);
                            intent.putExtra("projectId", mProjectId);
                            enterActivity(intent);
                        } else {
                            Tool.goLogin(DonationProgressDetailActivity.this);
                        }
                    }
                });
                break;
            default:
                break;
        }
    }

    /**
     * 获取项目进展详情
     */
    private void getDetail() {
        // When offline, noNetError runs instead, and no token is requested, so the whole chain
        // stops here.
        if (!HttpUtil.isNetworkConnected(DonationProgressDetailActivity.this)) {
            noNetError();
        } else {
            // The request is built inside onSuccess so that it always carries the token this call
            // just returned.
            TokenManager.getInstance(DonationProgressDetailActivity.this).getToken(new TokenManager.TokenCallback() {
                @Override
                public void onSuccess(String token) {
                    String url = "https://api.charity.example/api/cms/article/jet/getFrontDTO";
                    final RequestParams params = Tool.getParams("", DonationProgressDetailActivity.this, url);
                    params.addHeader("X-token", token);
                    params.addQueryStringParameter("id", mId);

                    x.http().get(params, new Callback.CommonCallback<String>() {
                        @Override
                        public void onSuccess(String result) {
                            Log.d("result ===>", params + result);
                            BaseResponse<ProjectProgressBean> response =
                                    BaseResponse.parse(result, new TypeToken<BaseResponse<ProjectProgressBean>>() {
                                    });
                            // Status code 1 marks success. A null parse or any other code shows
                            // the server's status message, or the fallback text when there is no
                            // response.
                            if (response != null && response.getStatusCode() == 1) {
                                mProjectProgressBean = response.getDataPoints();
                                name_tv.setText(mProjectProgressBean.getTitle());
                                // Only the part of pubTime before its first space is kept, so "d1
                                // t1" becomes "d1". The tenant name is then appended after two
                                // spaces as the publisher.
                                time_tv.setText(mProjectProgressBean.getPubTime().substring(0, mProjectProgressBean.getPubTime().indexOf(" ")) + "  由" + mProjectProgressBean.getTenantName() + "发布");
                                // The article HTML is wrapped in the asset template by getCSS. It
                                // is then loaded with no base URL as UTF-8 text/html.
                                webView.loadDataWithBaseURL(null, getCSS(mProjectProgressBean.getContent()), "text/html", "utf-8", null);
                                count_tv.setText("已阅读" + mProjectProgressBean.getHits());
                            } else {
                                ToastUtils.showToast(DonationProgressDetailActivity.this, response != null ? response.getStatusMessage() : "获取数据失败");
                            }
                            // getSimple is reached from both branches of onSuccess, but not from
                            // onError. After a failed request the button keeps its layout
                            // visibility.
                            getSimple();
                            dialogDismiss();

                        }

                        @Override
                        public void onError(Throwable ex, boolean isOnCallback) {
                            ex.printStackTrace();
                            dialogDismiss();
                            if (ex instanceof HttpException) { // 网络错误
                                HttpException httpEx = (HttpException) ex;
                                String errorCode = httpEx.getErrorCode();
                                String responseMsg = httpEx.getResult();
                                Log.e(TAG, "HttpException - errorCode: " + errorCode + ", result: " + responseMsg);
                                // The error code is compared as a string, so only the exact text
                                // "401" matches.
                                if (errorCode.equals("401") && responseMsg != null && responseMsg.contains("未登录")) {
                                    Intent intent = new Intent(DonationProgressDetailActivity.this, LoginActivity.class);
                                    DonationProgressDetailActivity.this.startActivity(intent);
                                    return;
                                }
                            }
                            ToastUtils.showToast(DonationProgressDetailActivity.this, "获取数据失败");

                        }

                        @Override
                        public void onCancelled(CancelledException cex) {
                            dialogDismiss();
                        }

                        @Override
                        public void onFinished() {
                        }
                    });
                }

                @Override
                public void onFailure(String errorMessage) {
                    dialogDismiss();
                    ToastUtils.showToast(DonationProgressDetailActivity.this, "获取token失败");
                }
            });
        }
    }

    /**
     * Loads the project summary for mProjectId. The button is hidden unless the project's
     * fundraising-method string qualifies, in which case the final receive-donation check runs.
     */
    private void getSimple() {
        if (!HttpUtil.isNetworkConnected(DonationProgressDetailActivity.this)) {
            noNetError();
        } else {
            TokenManager.getInstance(DonationProgressDetailActivity.this).getToken(new TokenManager.TokenCallback() {
                @Override
                public void onSuccess(String token) {
                    String url = "https://api.charity.example/api/project/project/gyb/front/jet/getSimple";
                    final RequestParams params = Tool.getParams("", DonationProgressDetailActivity.this, url);
                    params.addHeader("X-token", token);
                    params.addQueryStringParameter("id", mProjectId);

                    x.http().get(params, new Callback.CommonCallback<String>() {
                        @Override
                        public void onSuccess(String result) {
                            Log.d("result ===>", params + result);
                            BaseResponse<ProjectBean> response =
                                    BaseResponse.parse(result, new TypeToken<BaseResponse<ProjectBean>>() {
                                    });
                            if (response != null && response.getStatusCode() == 1) {
                                ProjectBean bean = response.getDataPoints();
                                // This is a substring test, so values such as "1" or "1,2" both
                                // pass and lead to getIfDonation.
                                if (bean.getWechatFundraisingMethod().contains("1")) {
                                    getIfDonation(bean);
                                } else {
                                    donation_btn.setVisibility(View.GONE);
                                }

                            } else {
                                ToastUtils.showToast(DonationProgressDetailActivity.this, response != null ? response.getStatusMessage() : "获取数据失败");
                            }
                            dialogDismiss();

                        }

                        @Override
                        public void onError(Throwable ex, boolean isOnCallback) {
                            ex.printStackTrace();
                            dialogDismiss();
                            if (ex instanceof HttpException) { // 网络错误
                                HttpException httpEx = (HttpException) ex;
                                String errorCode = httpEx.getErrorCode();
                                String responseMsg = httpEx.getResult();
                                Log.e(TAG, "HttpException - errorCode: " + errorCode + ", result: " + responseMsg);
                                if (errorCode.equals("401") && responseMsg != null && responseMsg.contains("未登录")) {
                                    Intent intent = new Intent(DonationProgressDetailActivity.this, LoginActivity.class);
                                    DonationProgressDetailActivity.this.startActivity(intent);
                                    return;
                                }
                            }
                            ToastUtils.showToast(DonationProgressDetailActivity.this, "获取数据失败");

                        }

                        @Override
                        public void onCancelled(CancelledException cex) {
                            dialogDismiss();
                        }

                        @Override
                        public void onFinished() {
                        }
                    });
                }

                @Override
                public void onFailure(String errorMessage) {
                    dialogDismiss();
                    ToastUtils.showToast(DonationProgressDetailActivity.this, "获取token失败");
                }
            });
        }
    }

    /**
     * 判断项目是否接收捐赠
     */
    private void getIfDonation(final ProjectBean bean) {
        // The bean is final because the token and HTTP callbacks capture it to read the tenant id.
        if (!HttpUtil.isNetworkConnected(DonationProgressDetailActivity.this)) {
            noNetError();
        } else {
            TokenManager.getInstance(DonationProgressDetailActivity.this).getToken(new TokenManager.TokenCallback() {
                @Override
                public void onSuccess(String token) {
                    String url = "https://api.charity.example/api/project/project/gyb/front/jet/isReceiveDonate";
                    final RequestParams params = Tool.getParams("", DonationProgressDetailActivity.this, url);
                    params.addHeader("X-token", token);
                    params.addQueryStringParameter("id", mProjectId);
                    // The tenant id comes from the summary that getSimple loaded, which is why
                    // this request can only follow getSimple.
                    params.addQueryStringParameter("tenantId", bean.getTenantId());

                    x.http().get(params, new Callback.CommonCallback<String>() {
                        @Override
                        public void onSuccess(String result) {
                            Log.d("result ===>", params + result);
                            BaseResponse<IfDonationBean> response =
                                    BaseResponse.parse(result, new TypeToken<BaseResponse<IfDonationBean>>() {
                                    });
                            if (response != null && response.getStatusCode() == 1) {
                                IfDonationBean data = response.getDataPoints();
                                // The server flag is the last word on the button: true shows it,
                                // and false hides it.
                                if (data.isReceiveDonate()) {
                                    donation_btn.setVisibility(View.VISIBLE);
                                } else {
                                    donation_btn.setVisibility(View.GONE);
                                }
                            } else {
                                // Unlike the two earlier requests, this failure branch always
                                // shows the generic text and ignores the server's status message.
                                ToastUtils.showToast(DonationProgressDetailActivity.this, "获取数据失败");
                            }
                            dialogDismiss();
                        }

                        @Override
                        public void onError(Throwable ex, boolean isOnCallback) {
                            ex.printStackTrace();
                            dialogDismiss();
                            if (ex instanceof HttpException) { // 网络错误
                                HttpException httpEx = (HttpException) ex;
                                String errorCode = httpEx.getErrorCode();
                                String responseMsg = httpEx.getResult();
                                Log.e(TAG, "HttpException - errorCode: " + errorCode + ", result: " + responseMsg);
                                if (errorCode.equals("401") && responseMsg != null && responseMsg.contains("未登录")) {
                                    Intent intent = new Intent(DonationProgressDetailActivity.this, LoginActivity.class);
                                    DonationProgressDetailActivity.this.startActivity(intent);
                                    return;
                                }
                            }
                            ToastUtils.showToast(DonationProgressDetailActivity.this, "获取数据失败");

                        }

                        @Override
                        public void onCancelled(CancelledException cex) {
                            dialogDismiss();
                        }

                        @Override
                        public void onFinished() {
                            // xUtils calls onFinished after whichever of success, error or cancel
                            // ran, so the dialog is dismissed here as well.
                            dialogDismiss();
                        }
                    });
                }

                @Override
                public void onFailure(String errorMessage) {
                }
            });
        }
    }

    /**
     * 将内容填入webview_detail.html模板
     */
    private String getCSS(String css) {
        String base64 = "";
        try {
            AssetManager assetManager = getAssets();
            InputStream is = assetManager.open("webview_detail.html");
            byte[] baos = readInputStream(is);
            base64 = new String(baos).replace("@content", css);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return base64;
    }

    /**
     * Copies the stream in 4096-byte chunks until read returns -1, then closes both streams and
     * returns the collected bytes. Read errors propagate to the caller.
     */
    public byte[] readInputStream(InputStream inStream) throws Exception {
        ByteArrayOutputStream outSteam = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int len = 0;
        // A read may fill less than the buffer, so only len bytes are written each pass.
        while ((len = inStream.read(buffer)) != -1) {
            outSteam.write(buffer, 0, len);
        }
        outSteam.close();
        inStream.close();
        return outSteam.toByteArray();
    }
}

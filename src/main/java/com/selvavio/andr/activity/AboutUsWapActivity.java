/*
 * Shows an agreement or an invoice in a WebView, chosen by the integer "from" extra that initView
 * reads. initView sets the title and any IDs from the intent, configures the WebView, then calls
 * one of three fetch methods. Each fetch checks the network, shows the loading dialog, gets a
 * token from TokenManager and sends an xUtils GET with the token in the X-token header. getCSS
 * wraps agreement HTML in an asset template, which is loaded as data, while the invoice path loads
 * a URL the server returns. The loading dialog closes on errors, on a non-success status, or when
 * the WebView finishes a page.
 */
package com.selvavio.andr.activity;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.selvavio.andr.R;
import com.selvavio.andr.bean.AgreementBean;
import com.selvavio.andr.bean.BaseResponse;
import com.selvavio.andr.util.HttpUtil;
import com.selvavio.andr.util.ToastUtils;
import com.selvavio.andr.util.TokenManager;
import com.selvavio.andr.util.Tool;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_aboutus_web)
public class AboutUsWapActivity extends BaseActivity {

    @ViewInject(R.id.title)
    private TextView title_tv;
    @ViewInject(R.id.content_wv)
    private WebView webView;

    private String request;
    private int mFrom; // 0.隐私协议 1.用户协议 2.无内容 3.捐赠协议 4.代扣协议 5.用户协议 6.票据信息
    /**
     * Invoice id, set only when mFrom is 6 and sent as invoiceId by getDetail6.
     */
    private String mId;
    private String mTenantId; // 捐赠协议/代扣协议/用户协议/票据信息需要

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        x.view().inject(this);
        initView();
    }

    @Override
    protected void initView() {
        super.initView();
        // The default 0 means a launch without the extra takes the privacy-agreement path. Values
        // outside 0–6 leave the title untouched and fall through to getDetail.
        mFrom = getIntent().getIntExtra("from", 0);
        if (mFrom == 0) {
            title_tv.setText("隐私协议");
        } else if (mFrom == 1) {
            title_tv.setText("用户协议");
        } else if (mFrom == 2) {
            title_tv.setText("");
        } else if (mFrom == 3) {
            title_tv.setText("捐赠协议");
            // For 3, 4 and 5 the "Id" extra holds the tenant id. Only for 6 is "Id" the invoice
            // id, with the tenant under "tenantId".
            mTenantId = getIntent().getStringExtra("Id");
        } else if (mFrom == 4) {
            title_tv.setText("代扣协议");
            mTenantId = getIntent().getStringExtra("Id");
        } else if (mFrom == 5) {
            title_tv.setText("用户协议");
            mTenantId = getIntent().getStringExtra("Id");
        }else if (mFrom == 6) {
            title_tv.setText("票据信息");
            mId = getIntent().getStringExtra("Id");
            mTenantId = getIntent().getStringExtra("tenantId");
        }
        // Created before any fetch starts, because every fetch method calls dialogShow on this
        // dialog.
        loadingDialog = createLoadingDialog(context, null);

        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        // Overview mode with a wide viewport scales pages to the screen width. The fixed text zoom
        // of 100 keeps the system font-size setting from resizing the content.
        settings.setLoadWithOverviewMode(true);
        settings.setUseWideViewPort(true);
        settings.setBuiltInZoomControls(false);
        settings.setTextZoom(100);
        // On the success path getDetail and getDetail1 leave the loading dialog open, so this
        // callback closes it once the page has rendered.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                dialogDismiss();
            }
        });

        // 3, 4 and 5 go to the tenant agreement endpoint, 6 goes to the invoice lookup, and
        // everything else (0, 1, 2 or an unknown value) goes to getDetail.
        if(mFrom == 3 || mFrom == 4 || mFrom == 5){
            getDetail1();
        }else if(mFrom == 6) {
			getDetail6();
		} else {
            getDetail();
        }
    }

    @Event(type = View.OnClickListener.class, value = {R.id.back})
    private void OnBtnClick(View view) {
        switch (view.getId()) {
            case R.id.back:
                finish();
                break;
        }
    }

    /**
     * Fetches the registration-time agreements for mFrom 0 or 1. With no network it reports the
     * error and returns before the dialog is shown, so nothing needs dismissing.
     */
    private void getDetail() {
        if (!HttpUtil.isNetworkConnected(this)) {
            noNetError();
            return;
        }
        dialogShow();
        // The token arrives asynchronously, so the URL and request are built only inside this
        // callback.
        TokenManager.getInstance(this).getToken(new TokenManager.TokenCallback() {
            @Override
            public void onSuccess(final String token) {
                String url = "";
                // For mFrom 2 the URL stays empty and only the title is cleared; the request is
                // still built and sent with that empty URL.
                if (mFrom == 0 || mFrom == 1) {// 隐私协议/ 用户协议
                    url = "https://wx.charity.example/api/cms/front/jet/geAgreementForReg";
                } else if (mFrom == 2) {
                    title_tv.setText("");
                } else if (mFrom == 3) {// 捐赠协议
                    url = "https://wx.charity.example/api/cms/front/jet/getDonateAgreementAndEntrustAgreementByTenantId";
                }
                final RequestParams params = Tool.getParams("", AboutUsWapActivity.this, url);
                params.addHeader("X-token", token);
                x.http().get(params, new Callback.CommonCallback<String>() {
                    @Override
                    public void onSuccess(String result) {
                        Log.d("result==", params + result);
                        BaseResponse<AgreementBean> response = BaseResponse.parse(result, new TypeToken<BaseResponse<AgreementBean>>() {
                        });

                        // Status code 1 marks success. A null response and any other code both
                        // show a toast and close the dialog, using the server message when a
                        // response exists.
                        if (response != null && response.getStatusCode() == 1) {
                            AgreementBean data = response.getDataPoints();
                            if (mFrom == 0) { // 隐私协议
                                // The agreement text is inserted into the asset template and
                                // loaded as data with a null base URL. The dialog then closes in
                                // onPageFinished.
                                webView.loadDataWithBaseURL(null, getCSS(data.getPrivacyAgreement()), "text/html", "utf-8", null);
                            } else if (mFrom == 1) { // 用户协议
                                webView.loadDataWithBaseURL(null, getCSS(data.getRegAgreement()), "text/html", "utf-8", null);
                            } else if (mFrom == 3) {// 捐赠协议

                            }
                        } else {
                            ToastUtils.showToast(AboutUsWapActivity.this, response == null ? "获取数据失败" : response.getStatusMessage());
                            dialogDismiss();
                        }

                    }

                    @Override
                    public void onError(Throwable ex, boolean isOnCallback) {
                        ex.printStackTrace();
                        dialogDismiss();
                        ToastUtils.showToast(AboutUsWapActivity.this, "获取数据失败");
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
            public void onFailure(String token) {
                dialogDismiss();
                ToastUtils.showToast(AboutUsWapActivity.this, "获取token失败");
            }
        });

    }

    /**
     * Fetches the donation and entrustment agreements for the tenant in mTenantId; used for mFrom
     * 3, 4 and 5.
     */
    private void getDetail1() {
        if (!HttpUtil.isNetworkConnected(this)) {
            noNetError();
            return;
        }
        dialogShow();
        TokenManager.getInstance(this).getToken(new TokenManager.TokenCallback() {
            @Override
            public void onSuccess(final String token) {
                String url = "https://wx.charity.example/api/cms/front/jet/getDonateAgreementAndEntrustAgreementByTenantId";
                RequestParams params = Tool.getParams("", AboutUsWapActivity.this, url);
                params.addHeader("X-token", token);
                // mTenantId holds the "Id" extra that initView read for these three modes.
                params.addQueryStringParameter("tenantId", mTenantId);

                x.http().get(params, new Callback.CommonCallback<String>() {
                    @Override
                    public void onSuccess(String result) {
                        Log.d("result==", params + result);

                        BaseResponse<AgreementBean> response = BaseResponse.parse(result, new TypeToken<BaseResponse<AgreementBean>>() {
                        });
                        if (response != null && response.getStatusCode() == 1) {
                            AgreementBean data = response.getDataPoints();
                            // Only 4 selects the entrustment agreement; 3 and 5 both show the
                            // donation agreement. The local named url holds the agreement body
                            // that getCSS embeds.
                            if (mFrom == 4) { // 代扣协议
                                String url = data.getEntrustAgreement();
                                webView.loadDataWithBaseURL(null, getCSS(url), "text/html", "utf-8", null);
                            } else {
                                String url = data.getDonateAgreement(); // 捐赠协议
                                webView.loadDataWithBaseURL(null, getCSS(url), "text/html", "utf-8", null);
                            }
                        } else {
                            ToastUtils.showToast(AboutUsWapActivity.this, response == null ? "获取数据失败" : response.getStatusMessage());
                            dialogDismiss();
                        }

                    }

                    @Override
                    public void onError(Throwable ex, boolean isOnCallback) {
                        ex.printStackTrace();
                        dialogDismiss();
                        ToastUtils.showToast(AboutUsWapActivity.this, "获取数据失败");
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
            public void onFailure(String token) {
                dialogDismiss();
                ToastUtils.showToast(AboutUsWapActivity.this, "获取token失败");
            }
        });

    }

    /**
     * Looks up an electronic invoice by invoiceId and tenantId. The response data is parsed as a
     * plain string, used as a URL, rather than as an AgreementBean.
     */
    private void getDetail6() {
		if (!HttpUtil.isNetworkConnected(this)) {
            noNetError();
            return;
        }
        dialogShow();
        TokenManager.getInstance(this).getToken(new TokenManager.TokenCallback() {
            @Override
            public void onSuccess(final String token) {
				String url ="https://wx.charity.example/api/trade/invoice/gyb/front/toFindEInvoince";
				RequestParams params = Tool.getParams("", AboutUsWapActivity.this, url);
                params.addHeader("X-token", token);
				params.addQueryStringParameter("invoiceId", mId);
                params.addQueryStringParameter("tenantId", mTenantId);
                x.http().get(params, new Callback.CommonCallback<String>() {
                    @Override
                    public void onSuccess(String result) {
                        Log.d("result==", params + result);
                        BaseResponse<String> response = BaseResponse.parse(result, new TypeToken<BaseResponse<String>>() {
                        });
                        if (response != null && response.getStatusCode() == 1) {
							String url = response.getDataPoints();
							// Loaded directly as a page, without the getCSS template.
							webView.loadUrl(url);
                        } else {
							ToastUtils.showToast(AboutUsWapActivity.this, response == null ? "获取数据失败" : response.getStatusMessage());
                            dialogDismiss();
                        }
                    }

                    @Override
                    public void onError(Throwable ex, boolean isOnCallback) {
                        ex.printStackTrace();
                        dialogDismiss();
                        ToastUtils.showToast(AboutUsWapActivity.this, "获取数据失败");
                    }
					@Override
                    public void onFinished() {
						dialogDismiss();
                    }

                    @Override
                    public void onCancelled(Callback.CancelledException cex) {
                        dialogDismiss();
                    }

                });
            }

            @Override
            public void onFailure(String token) {
                dialogDismiss();
                ToastUtils.showToast(AboutUsWapActivity.this, "获取token失败");
            }
        });

    }

    private String getCSS(String content) {
        String htmlString = "";
        try {
            byte[] data = readInputStream(getAssets().open("webview_detail.html"));
            htmlString = new String(data).replace("@content", content);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return htmlString;
    }

    /**
     * Copies the whole stream into a byte array in 4 KB chunks until read returns -1, then closes
     * both streams. An exception while reading skips the closes and propagates to the caller.
     */
    public byte[] readInputStream(InputStream inStream) throws Exception {
        ByteArrayOutputStream outStream = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024 * 4];
        int len = 0;
        while ((len = inStream.read(buffer)) != -1) {
            outStream.write(buffer, 0, len);
        }
        outStream.close();
        inStream.close();
        return outStream.toByteArray();
    }
}

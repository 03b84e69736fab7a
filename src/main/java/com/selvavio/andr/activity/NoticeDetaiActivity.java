/*
 * Shows one station letter, chosen by the "id" intent extra, and posts a status update for it to
 * the server. initView reads the id and starts two independent token-authenticated requests.
 * getData fetches the letter and fills the name, date, sender and a WebView; modifyState sends the
 * status update. Both share the progress dialog, which modifyState shows and either request's
 * callbacks dismiss. A 401 response whose body contains "未登录" opens LoginActivity instead of
 * showing the failure toast.
 */
package com.selvavio.andr.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.selvavio.andr.R;
import com.selvavio.andr.bean.BaseResponse;
import com.selvavio.andr.bean.NoticeBean;
import com.selvavio.andr.util.HttpUtil;
import com.selvavio.andr.util.ToastUtils;
import com.selvavio.andr.util.TokenManager;
import com.selvavio.andr.util.Tool;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.ex.HttpException;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 消息通知详情
 *
 */
@ContentView(R.layout.activity_notice_detail)
public class NoticeDetaiActivity extends BaseActivity {
    private final String TAG = "NoticeDetaiActivity";
    @ViewInject(R.id.title)
    private TextView title;
    @ViewInject(R.id.name_tv)
    private TextView name_tv;
    @ViewInject(R.id.time_tv)
    private TextView time_tv;
    @ViewInject(R.id.unit_tv)
    private TextView unit_tv;
    @ViewInject(R.id.content_tv)
    private WebView content_tv;
    /**
     * Letter id from the launching intent's "id" extra, read later by both requests' token
     * callbacks.
     */
    private String id;
    /**
     * Set only when the fetch response has status code 1.
     */
    private NoticeBean msgBean;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        x.view().inject(this);
        initView();
    }

    @Override
    protected void initView() {
        super.initView();
        title.setText("消息详情");

        // The id must be stored before the two calls below, because both requests read this field
        // when they run.
        id = getIntent().getStringExtra("id");
        getData();
        modifyState();
    }

    @Event(value = {R.id.back},type = View.OnClickListener.class)
    private void OnBtnClick(View view) {
        switch (view.getId()) {
            case R.id.back:
                finish();
                break;
        }
    }

    /**
     * Sends a GET with the id as a query parameter and the token in the X-token header. Success
     * means BaseResponse.parse returned a response with status code 1. Otherwise the toast shows
     * the server's status message, or a generic failure text when parsing returned null. When
     * there is no connection, noNetError is reported and nothing is sent.
     */
    private void getData() {
        if(!HttpUtil.isNetworkConnected(context)){
            noNetError();
            return;
        }
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("id", id);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        TokenManager.getInstance(this).getToken(new TokenManager.TokenCallback() {
            @Override
            public void onSuccess(final String token) {
                String url = "https://api.service.example/api/user/stationLetter/getStationLetterById";
                final RequestParams params = Tool.getParams("", NoticeDetaiActivity.this, url);
                params.addHeader("X-token", token);
                params.addQueryStringParameter("id",id);
                x.http().get(params, new Callback.CommonCallback<String>() {
                    @Override
                    public void onSuccess(String result) {
                        Log.d("result==",params+result);
                        BaseResponse<NoticeBean> parse = BaseResponse.parse(result, new TypeToken<BaseResponse<NoticeBean>>() {
                        });
                        if (null != parse && parse.getStatusCode() == 1) {
                            msgBean = parse.getDataPoints();
                            name_tv.setText(msgBean.getTitle());
                            // These settings are applied before the content is loaded, so they
                            // take effect on the first render.
                            content_tv.getSettings().setJavaScriptEnabled(true);
                            content_tv.getSettings().setDefaultTextEncodingName("utf-8");
                            content_tv.getSettings().setLoadWithOverviewMode(true);
                            content_tv.getSettings().setUseWideViewPort(true);
                            // Any link the page tries to open is handed to an external ACTION_VIEW
                            // intent; returning true stops the WebView from loading it itself.
                            content_tv.setWebViewClient(new WebViewClient() {
                            @Override
                            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                                startActivity(intent);
                                return  true;
                            }
                        });

                            content_tv.loadDataWithBaseURL(null, getCSS(msgBean.getSendContent()), "text/html", "utf-8", null);
                            // Keeps only the text before the first space of the creation time. For
                            // example, "day time" shows "day", and a value without a space is
                            // shown whole.
                            time_tv.setText(msgBean.getCreateTime().split(" ")[0]);
                            unit_tv.setText("来自" + msgBean.getCharityName());
                        } else {
                            ToastUtils.showToast(NoticeDetaiActivity.this, null != parse ? parse.getStatusMessage() : "获取数据失败");
                        }


                        // onFinished dismisses again, so the dialog is closed on every outcome of
                        // this request.
                        dialogDismiss();

                    }

                    @Override
                    public void onError(Throwable ex, boolean isOnCallback) {
                        ex.printStackTrace();
                        dialogDismiss();
                        // Only an HttpException carries a status code and response body; any other
                        // error goes straight to the generic toast.
                        if (ex instanceof HttpException) { // 网络错误
                            HttpException httpEx = (HttpException) ex;
                            String code = httpEx.getErrorCode();
                            String message = httpEx.getResult();
                            Log.e(TAG, "HttpException - errorCode: " + code + ", result: " + message);

                            // The login redirect needs both a 401 code and a body containing
                            // "未登录". It returns early so no failure toast is shown over the login
                            // screen.
                            if (code.equals("401") && message != null) {
                                if (message.contains("未登录")) {

                                    Intent intent = new Intent(NoticeDetaiActivity.this, LoginActivity.class);
                                    startActivity(intent);
                                    return;
                                }

                            }
                        }
                        ToastUtils.showToast(NoticeDetaiActivity.this, "获取数据失败");

                    }

                    @Override
                    public void onCancelled(Callback.CancelledException cex) {
                        dialogDismiss();
                    }

                    @Override
                    public void onFinished() {
                        dialogDismiss();
                    }


                });
            }

            @Override
            public void onFailure(String error) {
            }
        });
    }
    /**
     * Shows the progress dialog, then posts the id as a body parameter to the status-update
     * endpoint. Only failures are reported to the user; a status code of 1 just closes the dialog.
     * If no token can be obtained, onFailure closes the dialog and shows a token error toast.
     */
    private void modifyState() {
        if(!HttpUtil.isNetworkConnected(this)) {
            noNetError();
            return;
        }
        dialogShow();
        TokenManager.getInstance(this).getToken(new TokenManager.TokenCallback() {
            @Override
            public void onSuccess(final String token) {
                String url = "https://api.service.example/api/user/user/updateStationLetterStatus";
                final RequestParams params = Tool.getParams("", NoticeDetaiActivity.this, url);
                params.addHeader("X-token", token);
                params.addBodyParameter("id",id);
                x.http().post(params, new Callback.CommonCallback<String>() {
                    @Override
                    public void onSuccess(String result) {
                        Log.d("result==",params+result);
                        BaseResponse<String> parse = BaseResponse.parse(result, new TypeToken<BaseResponse<String>>() {
                        });
                        if (null == parse || parse.getStatusCode() != 1) {
                            ToastUtils.showToast(NoticeDetaiActivity.this, null != parse ? parse.getStatusMessage() : "获取数据失败");
                        }


                        dialogDismiss();

                    }

                    @Override
                    public void onError(Throwable ex, boolean isOnCallback) {
                        ex.printStackTrace();
                        dialogDismiss();
                        if (ex instanceof HttpException) { // 网络错误
                            HttpException httpEx = (HttpException) ex;
                            String code = httpEx.getErrorCode();
                            String message = httpEx.getResult();
                            Log.e(TAG, "HttpException - errorCode: " + code + ", result: " + message);

                            // Same 401 login handling as in getData.
                            if (code.equals("401") && message != null) {
                                if (message.contains("未登录")) {

                                    Intent intent = new Intent(NoticeDetaiActivity.this, LoginActivity.class);
                                    startActivity(intent);
                                    return;
                                }

                            }
                        }
                        ToastUtils.showToast(NoticeDetaiActivity.this, "获取数据失败");

                    }

                    @Override
                    public void onCancelled(Callback.CancelledException cex) {
                    }

                    @Override
                    public void onFinished() {
                        dialogDismiss();

                    }


                });
            }

            @Override
            public void onFailure(String error) {
                dialogDismiss();
                ToastUtils.showToast(NoticeDetaiActivity.this, "获取token失败");
            }
        });
    }



    private String getCSS(String cont){
        String html = "";
        try {
            byte[] input = readInputStream(getAssets().open("webview_detail.html"));
            html = new String(input).replace("@content",cont);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return html;
    }
    /**
     * Copies the stream into memory, reading at most 4096 bytes per call until read returns -1. A
     * 10000-byte asset therefore takes at least three reads, for example 4096, 4096 and 1808
     * bytes. Both streams are closed after a normal read, and exceptions propagate to the caller.
     */
    public byte[] readInputStream(InputStream inStream) throws Exception {
        ByteArrayOutputStream outSteam = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int len = -1;
        while ((len = inStream.read(buffer)) != -1) {
            outSteam.write(buffer, 0, len);
        }
        outSteam.close();
        inStream.close();
        return outSteam.toByteArray();
    }
}

/*
 * Shows a guide page in a WebView, picking its source from the launching intent's "type" extra.
 * Type 5 renders the intent's own "content" extra at once. Any other type posts the intent's "id"
 * as typeId to the guide service and, when ret is 1, loads each returned entry's content. Type 1
 * and type 5 wrap the text in the goods_detail.html asset template through getdata, while other
 * types open the returned content as a URL. A loading dialog covers the request and is dismissed
 * on success, error or cancel.
 */
package com.selvavio.andr.activity;

import android.net.http.SslError;
import android.os.Bundle;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.selvavio.andr.R;
import com.selvavio.andr.bean.BaseBean;
import com.selvavio.andr.util.HttpUtil;
import com.selvavio.andr.util.ToastUtils;
import com.selvavio.andr.util.Tool;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_expliant)
public class WorkGuideWapActivity extends BaseActivity {
    @ViewInject(R.id.content_wv)
    private WebView webView;
    @ViewInject(R.id.title)
    private TextView title;
    private String mId;
    /**
     * Defaults to 1 and is overwritten from the intent in initView; the server callback reads it
     * later to choose HTML or URL loading.
     */
    private int type = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //注解框架
        x.view().inject(this);
        initView();

    }

    @Override
    protected void initView() {
        super.initView();
        type = getIntent().getIntExtra("type", 1);
        mId = getIntent().getStringExtra("id");
        String name = getIntent().getStringExtra("name");
        String content = getIntent().getStringExtra("content");
        title.setText(name);
        loadingDialog = createLoadingDialog(context, null);
        WebSettings webSetting = webView.getSettings();
        webSetting.setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // Any certificate error cancels the request, so a page whose certificate fails
                // does not load.
                handler.cancel();


            }
        });
        // Type 5 needs no request because the content came with the intent.
        if (type == 5) {
            webView.loadDataWithBaseURL(null, getdata(content), "text/html", "utf-8", null);
        } else {
            getData();
        }


    }

    @Event(value = {R.id.back}, type = View.OnClickListener.class)
    private void OnBtnClick(View view) {
        switch (view.getId()) {
            case R.id.back:
                finish();
                break;

        }
    }

    private void getData() {
        // With no network the request is skipped before dialogShow, so there is no dialog to
        // dismiss.
        if (!HttpUtil.isNetworkConnected(context)) {
            noNetError();
            return;
        }
        dialogShow();
        JSONObject obj = new JSONObject();

        try {
            // If the intent had no "id", put with a null value leaves typeId out of the body
            // instead of sending null.
            obj.put("typeId", mId);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        RequestParams params = Tool.getParams(obj.toString(), context, "https://service.example/rest/guide/info");

        x.http().post(params, new Callback.CommonCallback<String>() {

            @Override
            public void onSuccess(String result) {
                dialogDismiss();
                BaseBean bean = BaseBean.praseJSONObject(result);
                if (bean != null) {
                    // This service signals success with ret 1; any other value shows the server's
                    // own message.
                    if (bean.getRet() == 1) {
                        try {
                            // The cast assumes "data" is an array; a JSON error while reading it
                            // is only logged, and the view keeps whatever it showed before.
                            JSONArray json = (JSONArray) new JSONObject(result).get("data");
                            // Every entry is loaded into the same WebView in order, so each load
                            // replaces the one before and the last entry is what stays on screen.
                            for (int i = 0; i < json.length(); i++) {
                                String content = json.getJSONObject(i).getString("content");
                                // Type 1 treats content as HTML text for the template; any other
                                // type treats it as an address to open.
                                if (type == 1) {
                                    webView.loadDataWithBaseURL(null, getdata(content), "text/html", "utf-8", null);
                                } else {
                                    webView.loadUrl(content);
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    } else {
                        ToastUtils.showToast(bean.getMsg());
                    }
                } else {
                    ToastUtils.showToast("服务器返回数据解析失败");
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                ex.printStackTrace();
                httpError(ex);
                dialogDismiss();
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


    private String getdata(String content) {
        byte[] data;
        String s = "";
        try {
            InputStream inputStream = getAssets().open("goods_detail.html");
            data = readInputStream(inputStream);
            s = new String(data);
            s = s.replace("@content", content);
        } catch (Exception e) {
            e.printStackTrace();
            s = "";
        }
        return s;
    }

    /*
    * 从输入流中获取字节数组
    * */
    public byte[] readInputStream(InputStream inputStream) throws Exception {
        ByteArrayOutputStream outStream = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024 * 4];
        int len;

        // read returns -1 only at end of stream; writing just len bytes keeps a short final read
        // from copying stale bytes left in the buffer.
        while ((len = inputStream.read(buffer)) != -1) {
            outStream.write(buffer, 0, len);
        }
        outStream.close();
        // The caller's stream is closed here, so it cannot be read again after this returns.
        inputStream.close();
        return outStream.toByteArray();
    }
}

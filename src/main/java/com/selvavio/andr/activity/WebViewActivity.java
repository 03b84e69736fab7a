/*
 * Shows one web page given by the "url" extra under the title from the "title" extra, with
 * JavaScript and DOM storage turned on. A loading dialog is shown when loading starts and closed
 * when a page finishes. Back first steps through the WebView's own history, and the WebView is
 * destroyed with the screen.
 */
package com.selvavio.andr.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.selvavio.andr.R;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * Shows a web page: extras "url" (the page) and "title" (the title bar text), e.g. the logistics
 * page of a wish order (MyWishDonateListActivity, WishDetailActivity, LogisticsInfoDialog).
 */
@ContentView(R.layout.activity_webview)
public class WebViewActivity extends BaseActivity {

    @ViewInject(R.id.title)
    private TextView title_tv;
    @ViewInject(R.id.webview)
    private WebView webView;

    private String mUrl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        x.view().inject(this);
        mUrl = getIntent().getStringExtra("url");
        initView();
    }

    @Override
    protected void initView() {
        super.initView();
        String title = getIntent().getStringExtra("title");
        title_tv.setText(title == null ? "" : title);
        // Created before dialogShow is called further down.
        loadingDialog = createLoadingDialog(context, null);

        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setLoadWithOverviewMode(true);
        settings.setUseWideViewPort(true);
        // Fixes text at 100% so the system font size does not scale the page.
        settings.setTextZoom(100);
        // Links open inside this screen instead of an outside browser.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Runs for every page that finishes loading, including links followed inside the
                // WebView. Each time, it closes the dialog opened for the first load.
                dialogDismiss();
            }
        });

        // A missing or empty url loads nothing and shows no dialog, which leaves the page blank.
        if (!TextUtils.isEmpty(mUrl)) {
            dialogShow();
            webView.loadUrl(mUrl);
        }
    }

    @Event(value = {R.id.back}, type = View.OnClickListener.class)
    private void onBtnClick(View view) {
        switch (view.getId()) {
            case R.id.back:
                finish();
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // Back steps through the pages opened inside the WebView before leaving the screen.
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        if (webView != null) {
            // Destroyed before super.onDestroy so the WebView's resources are released together
            // with the screen.
            webView.destroy();
        }
        super.onDestroy();
    }
}

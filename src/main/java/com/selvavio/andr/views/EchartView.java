package com.selvavio.andr.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;

import org.json.JSONObject;

/**
 * WebView that shows a chart option through the page assets/echarts.html. The page defines
 * loadEcharts(option) and reports a tap on a region to the "jump" interface as
 * onChartClick(type, name).
 */
public class EchartView extends WebView {

    private static final String PAGE = "file:///android_asset/echarts.html";

    /**
     * The option last given, applied again once the page has finished loading.
     */
    private String mOption;

    public EchartView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void init() {
        WebSettings settings = getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setAllowFileAccess(true);
        setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                if (newProgress == 100 && mOption != null) {
                    applyOption();
                }
            }
        });
        loadUrl(PAGE);
    }

    /**
     * Replaces the whole chart with the given option.
     */
    public void refreshEchartsWithOption(JSONObject option) {
        if (option == null) {
            return;
        }
        mOption = option.toString();
        applyOption();
    }

    private void applyOption() {
        evaluateJavascript("loadEcharts(" + mOption + ");", null);
    }
}

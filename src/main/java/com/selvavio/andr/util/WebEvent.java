/*
 * Bridges a JavaScript chart click in a WebView to a native screen. The clicked name is looked up
 * in mList to get a full name and code, then MoreWishListActivity opens with those values and the
 * stored project id.
 */
package com.selvavio.andr.util;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.webkit.JavascriptInterface;

import com.selvavio.andr.activity.MoreWishListActivity;
import com.selvavio.andr.bean.ChinaMapJsonBean;

import java.util.List;

public class WebEvent {
    Context mContext;
    List<ChinaMapJsonBean> mList;
    String code = "";
    String mProjectId;

    public WebEvent(Context mContext, List<ChinaMapJsonBean> mList) {
        this.mContext = mContext;
        this.mList = mList;
    }

    @JavascriptInterface
    public void onChartClick(int type, String args) {
        Log.e("TAG", "adc type=" + type + " args=" + args);
        // The first entry whose name equals args wins. With no match, args stays as sent, and code
        // keeps the value from the last matched click, or stays empty.
        for (int i = 0; i < mList.size(); i++) {
            if (mList.get(i).getName().equals(args)) {
                args = mList.get(i).getFullname();
                code = mList.get(i).getCode();
                break;
            }
        }
        mProjectId = SpUtils.getString(mContext, "wish_project_id");
        Log.e("TAG", "adc mProjectId=" + mProjectId + " code=" + code);
        Intent intent = new Intent(mContext, MoreWishListActivity.class);
        intent.putExtra("projectId", mProjectId);
        intent.putExtra("province", args);
        intent.putExtra("code", code);
        mContext.startActivity(intent);
    }
}

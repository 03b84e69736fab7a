/*
 * Shows a charity organisation's detail screen from the id passed in the "Id" extra. onCreate
 * injects the views, reads the id in initView, then getDetail checks the network, obtains a token
 * and sends a GET request whose parsed OrgBean goes to setData. setData fills the logo, name,
 * phone, certificate thumbnails, six label/value rows, an HTML description in a WebView built from
 * an asset template, and three totals. The description starts collapsed at 250dp, and
 * toggleWebView switches its height using isExpanded. Tapping a certificate opens a full-screen
 * dialog that scales the image to fit the screen.
 */
package com.selvavio.andr.activity;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.google.gson.reflect.TypeToken;
import com.selvavio.andr.R;
import com.selvavio.andr.bean.BaseBean;
import com.selvavio.andr.bean.BaseResponse;
import com.selvavio.andr.bean.OrgBean;
import com.selvavio.andr.util.HttpUtil;
import com.selvavio.andr.util.ToastUtils;
import com.selvavio.andr.util.TokenManager;
import com.selvavio.andr.util.Tool;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.xutils.common.Callback;
import org.xutils.ex.HttpException;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

//机构详情
@ContentView(R.layout.activity_org_detail)
public class OrgDetailActivity extends BaseActivity {
    @ViewInject(R.id.title)
    private TextView title; // 标题
    @ViewInject(R.id.webView)
    private WebView webView; // webview
    @ViewInject(R.id.org_img)
    private ImageView org_img;
    @ViewInject(R.id.img)
    private ImageView img;
    @ViewInject(R.id.img1)
    private ImageView img1;
    @ViewInject(R.id.name_tv)
    private TextView name_tv; // 姓名
    @ViewInject(R.id.tel_tv)
    private TextView tel_tv; // 电话
    @ViewInject(R.id.project_information_ly)
    private LinearLayout project_information_ly; // 项目信息
    @ViewInject(R.id.project_introduction_ly)
    private LinearLayout project_introduction_ly; // 项目介绍
    @ViewInject(R.id.toggleButton)
    private TextView toggleButton;
    /**
     * Shows the total donation amount, filled at the end of setData.
     */
    @ViewInject(R.id.tv1)
    private TextView tv1;
    /**
     * Shows the total donation count.
     */
    @ViewInject(R.id.tv2)
    private TextView tv2;
    /**
     * Shows the total payout count.
     */
    @ViewInject(R.id.tv3)
    private TextView tv3;
    /**
     * False means the WebView is collapsed to 250dp; it must start false to match the "展开" label
     * that setData writes, and toggleWebView flips it only after resizing.
     */
    private boolean isExpanded; // 展开
    /**
     * Charity id sent as the charityId query parameter; getStringExtra gives null when the extra
     * is absent.
     */
    private String mId;
    private static final String TAG = OrgDetailActivity.class.getName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Injection has to run before initView, which writes to title, and before setData touches
        // any other injected view.
        x.view().inject(this);
        initView();
        // Runs after initView because the request reads mId, which initView sets.
        getDetail();
    }

    @Override
    protected void initView() {
        super.initView();
        mId = getIntent().getStringExtra("Id");
        title.setText("机构信息");
    }

    /**
     * Only the back id has a case in the switch, so a click from any other registered view matches
     * nothing and does nothing.
     */
    @Event({R.id.back, 2131363701})
    private void onBtnClick(View v) {
        switch (v.getId()) {
            case R.id.back: // 返回
                finish();
                break;
        }
    }

    /**
     * 获取详情
     */
    private void getDetail() {
        // With no network, noNetError runs and no token or request is made.
        if (!HttpUtil.isNetworkConnected(this)) {
            noNetError();
            return;
        }
        // The token arrives asynchronously, so the request is only built inside onSuccess; on
        // token failure just a toast is shown and no request is sent.
        TokenManager.getInstance(this).getToken(new TokenManager.TokenCallback() {
            @Override
            public void onSuccess(String token) {
                RequestParams params = Tool.getParams("", OrgDetailActivity.this,
                        "https://charity-api.example/api/user/userCharity/jet/getUserCharityAndFansCount");
                params.addHeader("X-token", token);
                params.addQueryStringParameter("charityId", mId);
                x.http().get(params, new Callback.CommonCallback<String>() {
                    @Override
                    public void onSuccess(String result) {
                        Log.d("result==", params + result);
                        BaseResponse<OrgBean> response = BaseResponse.parse(result, new TypeToken<BaseResponse<OrgBean>>() {
                        });
                        // Success needs both a parsed response and status code 1; otherwise the
                        // server's message is shown, or a generic failure text when parsing gave
                        // null.
                        if (response != null && response.getStatusCode() == 1) {
                            OrgBean bean = response.getDataPoints();
                            setData(bean);
                        } else {
                            ToastUtils.showToast(OrgDetailActivity.this,
                                    response != null ? response.getStatusMessage() : "获取数据失败");
                        }
                        dialogDismiss();
                    }

                    @Override
                    public void onError(Throwable ex, boolean isOnCallback) {
                        ex.printStackTrace();
                        dialogDismiss();
                        // 未登录时跳转到登录
                        if (ex instanceof HttpException) {
                            HttpException httpEx = (HttpException) ex;
                            String errorCode = httpEx.getErrorCode();
                            String result = httpEx.getResult();
                            Log.e(TAG, "HttpException - errorCode: " + errorCode + ", result: " + result);
                            // Only an HTTP 401 whose body contains the not-logged-in text opens
                            // LoginActivity, and the return skips the generic failure toast in
                            // that case.
                            if (errorCode.equals("401") && result != null && result.contains("未登录")) {
                                Intent intent = new Intent(OrgDetailActivity.this, LoginActivity.class);
                                startActivity(intent);
                                return; // 不再继续处理
                            }
                        }
                        ToastUtils.showToast(OrgDetailActivity.this, "获取数据失败");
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
            public void onFailure(String errorMessage) {
                ToastUtils.showToast(OrgDetailActivity.this, "获取token失败");
            }
        });

    }

    /**
     * 数据
     * @param bean 机构信息
     */
    private void setData(OrgBean bean) {
        // Loads the logo into org_img with the default head image as placeholder.
        Tool.getImage(this, bean.getCharityLogo(), R.mipmap.default_head, org_img, true); // 图片
        name_tv.setText(bean.getCharityName()); // 姓名
        // TextUtils.isEmpty treats null and "" alike, so a missing phone hides the row instead of
        // showing an empty label.
        if (TextUtils.isEmpty(bean.getTelephone())) {
            tel_tv.setVisibility(View.GONE);
        } else {
            tel_tv.setVisibility(View.VISIBLE);
            tel_tv.setText("联系方式：" + bean.getTelephone()); // 电话
        }
        // Three cases: neither certificate URL present hides both views; exactly one present shows
        // it in img and hides img1; both present fills img and img1 in that order. For example, an
        // empty certificate with a non-empty public certificate takes the middle branch and shows
        // the public one in img.
        if (TextUtils.isEmpty(bean.getCharityCertificate()) && TextUtils.isEmpty(bean.getCharityPublicCertificate())) {
            img.setVisibility(View.GONE);
            img1.setVisibility(View.GONE);
        } else if (TextUtils.isEmpty(bean.getCharityCertificate()) || TextUtils.isEmpty(bean.getCharityPublicCertificate())) {
            img.setVisibility(View.VISIBLE);
            img1.setVisibility(View.GONE);
            String imageUrl = "";
            if (!TextUtils.isEmpty(bean.getCharityCertificate())) {
                imageUrl = bean.getCharityCertificate();
            } else {
                imageUrl = bean.getCharityPublicCertificate();
            }
            Tool.getImageByCorners(this, imageUrl, R.mipmap.default_ic, img, 8);
            // 图片点击事件
            String finalImageUrl = imageUrl;
            img.setOnClickListener(v -> showFullImageDialog(finalImageUrl));
        } else {
            img.setVisibility(View.VISIBLE);
            img1.setVisibility(View.VISIBLE);
            Tool.getImageByCorners(this, bean.getCharityCertificate(), R.mipmap.default_ic, img, 8);
            Tool.getImageByCorners(this, bean.getCharityPublicCertificate(), R.mipmap.default_ic, img1, 8);
            // 图片点击事件
            img.setOnClickListener(v -> showFullImageDialog(bean.getCharityCertificate()));
            img1.setOnClickListener(v -> showFullImageDialog(bean.getCharityPublicCertificate()));
        }
        // Builds six label/value pairs in a fixed display order, each rendered below as one
        // inflated row.
        List<BaseBean> list = new ArrayList<>();
        BaseBean bean1 = new BaseBean();
        bean1.setMsg("统一社会信用代码：");
        bean1.setData(bean.getUnifiedSocialCode());
        list.add(bean1);

        BaseBean bean2 = new BaseBean();
        bean2.setMsg("支付账户：");
        bean2.setData(bean.getPaymentAccount());
        list.add(bean2);

        BaseBean bean3 = new BaseBean();
        bean3.setMsg("捐赠户号：");
        bean3.setData(bean.getDonateName());
        list.add(bean3);

        BaseBean bean4 = new BaseBean();
        bean4.setMsg("开户行：");
        bean4.setData(bean.getBankName());
        list.add(bean4);

        BaseBean bean5 = new BaseBean();
        bean5.setMsg("登记管理机关：");
        bean5.setData(bean.getRegistrationAuthority());
        list.add(bean5);

        BaseBean bean6 = new BaseBean();
        bean6.setMsg("住址：");
        bean6.setData(bean.getCharityAddress());
        list.add(bean6);
        //项目信息
        for (int i = 0; i < list.size(); i++) {
            RelativeLayout inflate = (RelativeLayout) LayoutInflater.from(context).inflate(R.layout.item_public_nobtn, null);
            TextView public_tv = (TextView) inflate.findViewById(R.id.public_tv);
            TextView public_tv1 = (TextView) inflate.findViewById(R.id.public_tv1);
            public_tv.setText(list.get(i).getMsg());
            // An empty or null value shows "--" so every row keeps a visible value.
            public_tv1.setText(TextUtils.isEmpty(list.get(i).getData()) ? "--" : list.get(i).getData());
            project_information_ly.addView(inflate);
        }
        // 启用JavaScript（可选）
        webView.getSettings().setJavaScriptEnabled(true);

        // 加载H5源代码
        String htmlContent = getCSS(bean.getCharityDesc());
        // The HTML comes from the asset template filled by getCSS, with no base URL.
        webView.loadDataWithBaseURL(null, htmlContent, "text/html", "utf-8", null);
        // 默认展示部分内容
        int heightInPixels = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 250, getResources().getDisplayMetrics());
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, heightInPixels);
        webView.setLayoutParams(layoutParams);
        // The initial label matches isExpanded being false at this point.
        toggleButton.setText("展开");
        toggleButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleWebView();
            }

        });
        // 统计
        tv1.setText(bean.getCharityTotalDonationAmount() + "");
        tv2.setText(bean.getCharityTotalDonationCount() + "");
        tv3.setText(bean.getCharityTotalPayOutCount() + "");
    }

    /**
     * 展开和关闭
     */
    private void toggleWebView() {
        ViewGroup.LayoutParams layoutParams;
        // Collapsing rebuilds the same 250dp height used in setData, so both places must change
        // together.
        if (isExpanded) {
            // 当前是展开状态，需要关闭
            int heightInPixels = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 250, getResources().getDisplayMetrics());
            layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, heightInPixels);
            webView.setLayoutParams(layoutParams);
            toggleButton.setText("展开");
        } else {
            // 当前是关闭状态，需要展开
            layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            webView.setLayoutParams(layoutParams);
            toggleButton.setText("收起");
        }
        // Flipped after the layout change so the next tap takes the other branch.
        isExpanded = !isExpanded;
    }

    /**
     * css
     * @param content 简介
     */
    private String getCSS(String content) {
        String body = "";
        try {
            byte[] bx;
            bx = readInputStream(getAssets().open("webview_detail.html"));
            // Reads the whole asset and swaps the "@content" placeholder for the description; if
            // the open, the read or the replace throws, the exception is printed and an empty
            // string is returned.
            body = new String(bx).replace("@content", content);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return body;
    }

    /**
     * Reads the stream to its end in 4096-byte chunks; a 10000-byte asset is read as 4096, 4096
     * and 1808 bytes, then read returns -1 and the loop stops. The stream is closed here, so
     * callers must not reuse it.
     */
    public byte[] readInputStream(InputStream inputStream) throws Exception {
        ByteArrayOutputStream outStream = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];// 4096
        int len = 0;
        while ((len = inputStream.read(buffer)) != -1) { // 将InputStream中的数据写入ByteArrayOutputStream
            outStream.write(buffer, 0, len);
        }
        // Closing a ByteArrayOutputStream has no effect on its contents, so toByteArray still
        // returns all bytes written.
        outStream.close(); // 关闭流，将读取到内存中的数据写入byte数组
        inputStream.close(); // 关闭流，如果下面不能再使用InputStream，则需在在此之前将InputStream保存为byte数组
        return outStream.toByteArray();
    }

    /**
     * 图片预览
     * @param imageUrl 图片URL
     */
    private void showFullImageDialog(String imageUrl) {
        // 创建一个新的Dialog，使用全屏主题
        Dialog dialog = new Dialog(this, android.R.style.Theme_Black_NoTitleBar_Fullscreen);

        // 创建布局容器
        FrameLayout frameLayout = new FrameLayout(this);
        // The black full-screen container holds one centred ImageView.
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        frameLayout.setLayoutParams(layoutParams);
        frameLayout.setBackgroundColor(Color.BLACK);

        // 创建ImageView
        ImageView imageView = new ImageView(this);
        FrameLayout.LayoutParams imageParams = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        // Centres the image inside the container whatever size it is given later.
        imageParams.gravity = android.view.Gravity.CENTER;
        imageView.setLayoutParams(imageParams);
        // Keeps the aspect ratio while the view is resized in onResourceReady.
        imageView.setAdjustViewBounds(true); // 保持宽高比
        imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);

        // 将ImageView添加到FrameLayout
        frameLayout.addView(imageView);

        // 设置布局到对话框
        dialog.setContentView(frameLayout);

        // 加载图片
        Glide.with(this)
                .load(imageUrl)
                .into(new SimpleTarget<Drawable>() {
                    // Runs once Glide has decoded the image, so the view keeps WRAP_CONTENT until
                    // then.
                    @Override
                    public void onResourceReady(Drawable resource, Transition<? super Drawable> transition) {
                        // 计算缩放比例
                        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
                        int screenWidth = displayMetrics.widthPixels;
                        int screenHeight = displayMetrics.heightPixels;
                        int imageWidth = resource.getIntrinsicWidth();
                        int imageHeight = resource.getIntrinsicHeight();

                        // Takes the smaller of the two ratios so the whole image fits the screen,
                        // enlarging small images too. For a 1080x1920 screen and a 540x480 image,
                        // the ratios are 2.0 and 4.0, so the scale is 2.0.
                        float scale = Math.min(
                                (float) screenWidth / imageWidth,
                                (float) screenHeight / imageHeight);

                        // 调整ImageView的LayoutParams
                        ViewGroup.LayoutParams params = imageView.getLayoutParams();
                        // Continuing the example, the view becomes 1080 by 960 pixels; the casts
                        // truncate fractional pixels.
                        params.width = (int) (imageWidth * scale);
                        params.height = (int) (imageHeight * scale);
                        imageView.setLayoutParams(params);

                        // 设置图片
                        imageView.setImageDrawable(resource);
                    }
                });

        // 添加点击事件关闭对话框
        imageView.setOnClickListener(v -> dialog.dismiss());

        // 显示对话框
        dialog.show();
    }

}

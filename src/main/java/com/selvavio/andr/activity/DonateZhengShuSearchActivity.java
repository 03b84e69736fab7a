/*
 * Looks up a donation record by the order number typed in, shows its details and can open its
 * certificate. The search button checks the input, switches from the explanation panel to the
 * result panel and calls search. search first obtains a token from TokenManager and only inside
 * that callback sends the query. A found record is kept in bean, and the certificate button passes
 * its id to DonationCertificateActivity. A rejected reply, a request error and a token failure
 * each clear bean and return to the explanation panel.
 */
package com.selvavio.andr.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.selvavio.andr.R;
import com.selvavio.andr.bean.BaseResponse;
import com.selvavio.andr.bean.DonateDetailItemBean;
import com.selvavio.andr.bean.PageResponse;
import com.selvavio.andr.util.HttpUtil;
import com.selvavio.andr.util.ToastUtils;
import com.selvavio.andr.util.TokenManager;
import com.selvavio.andr.util.Tool;
import com.selvavio.andr.views.SearchImageDialog;

import java.util.List;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_donate_zhengshu_search)
public class DonateZhengShuSearchActivity extends BaseActivity {

    @ViewInject(R.id.title)
    private TextView title;

    @ViewInject(R.id.order_tv)
    private EditText order_tv;

    @ViewInject(R.id.explain_ly)
    private LinearLayout explain_ly;

    @ViewInject(R.id.search_result_ly)
    private LinearLayout search_result_ly;

    @ViewInject(R.id.cert_btn)
    private Button cert_btn;

    @ViewInject(R.id.tv1)
    private TextView tv1;

    @ViewInject(R.id.tv2)
    private TextView tv2;
    @ViewInject(R.id.tv3)
    private TextView tv3;
    @ViewInject(R.id.tv4)
    private TextView tv4;
    @ViewInject(R.id.tv5)
    private TextView tv5;

    @ViewInject(R.id.error_tv1)
    private TextView error_tv1;

    @ViewInject(R.id.error_tv2)
    private TextView error_tv2;

    /**
     * Record from the last successful search. It is null until one is found, and again after a
     * rejected reply, a request error or a token failure; cert_btn acts only while it is non-null.
     */
    private DonateDetailItemBean bean;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        x.view().inject(this);
        initView();
    }

    @Override
    protected void initView() {
        super.initView();

        title.setText("查询捐赠证书");
        loadingDialog = createLoadingDialog(context, null);

        order_tv.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Only an emptied field resets the panels; typing new text keeps the previous
                // result on screen until the next search.
                if (TextUtils.isEmpty(s)){
                    explain_ly.setVisibility(View.VISIBLE);
                    search_result_ly.setVisibility(View.GONE);
                }
            }
        });
    }

    @Event(type = View.OnClickListener.class, value = {R.id.back, R.id.search_btn, R.id.ali_btn, R.id.wx_btn,R.id.cert_btn})
    private void OnBtnClick(View btn) {
        switch (btn.getId()) {
            case R.id.back:
                finish();
                break;

            case R.id.search_btn:
                // The order number must be non-empty; otherwise a toast asks for it and no request
                // is sent.
                if (!TextUtils.isEmpty(order_tv.getEditableText().toString())){
                    //隐藏提示，展示查询结果
                    explain_ly.setVisibility(View.GONE);
                    search_result_ly.setVisibility(View.VISIBLE);
                    search();
                }else{
                    ToastUtils.showToast(this,"请输入商户单号或商家订单号");
                    explain_ly.setVisibility(View.VISIBLE);
                    search_result_ly.setVisibility(View.GONE);
                }
                break;

            case R.id.ali_btn:
                //支付宝
                SearchImageDialog dialog = new SearchImageDialog();
                // The dialog returned by newInstance with the key "ali" is the one shown, and both
                // picture dialogs use the tag searchImageDialog.
                dialog.newInstance("ali").show(getSupportFragmentManager(), "searchImageDialog");
                break;

            case R.id.wx_btn:
                //微信
                SearchImageDialog wxDialog = new SearchImageDialog();
                wxDialog.newInstance("wx").show(getSupportFragmentManager(), "searchImageDialog");
                break;

            case R.id.cert_btn:
                // Only a found record opens the certificate screen, which receives the record's id
                // as the "orderId" extra.
                if (bean != null){
                    Intent intent = new Intent(DonateZhengShuSearchActivity.this, DonationCertificateActivity.class);
                    intent.putExtra("orderId", bean.getId());
                    startActivity(intent);
                }
                break;
        }
    }

    private void search() {

        // Offline, the search stops before dialogShow, and the result panel switched on by the
        // click stays visible with its old contents.
        if (!HttpUtil.isNetworkConnected(DonateZhengShuSearchActivity.this)) {
            noNetError();
            return;
        }
        dialogShow();
        // The token arrives asynchronously, so the request is built only in its onSuccess;
        // onFailure undoes the panel switch instead.
        TokenManager.getInstance(this).getToken(new TokenManager.TokenCallback() {
            @Override
            public void onSuccess(String newToken) {
                RequestParams params = Tool.getParams("", DonateZhengShuSearchActivity.this, "https://app-server.example/api/trade/trade/es/gyb/front/listByGyb");
                // The token goes in the X-token header. The query asks for page 1 with page size
                // 1, payState 1 and direction 0, so a single record is expected for the entered
                // tradeNo.
                params.addHeader("X-token", newToken);
                params.addQueryStringParameter("pageNo", "1");
                params.addQueryStringParameter("pageSize", "1");
                params.addQueryStringParameter("payState", "1");
                // The order number is read when the token arrives, not when search was pressed, so
                // an edit made in between changes the query.
                params.addQueryStringParameter("tradeNo", order_tv.getEditableText().toString());
                params.addQueryStringParameter("direction", "0");

                x.http().get(params, new Callback.CommonCallback<String>() {
                    @Override
                    public void onSuccess(String result) {
                        BaseResponse<PageResponse<DonateDetailItemBean>> response = BaseResponse.parse(result, new TypeToken<BaseResponse<PageResponse<DonateDetailItemBean>>>() {
                        });
                        // Only statusCode 1 counts as success. A null parse result or any other
                        // code clears bean, restores the explanation panel and shows the server
                        // message, or a fixed fallback text when nothing was parsed.
                        if (response != null && response.getStatusCode() == 1) {
                            PageResponse<DonateDetailItemBean> data = response.getDataPoints();
                            // A null data object leaves every view as it was; only the dialog is
                            // dismissed below.
                            if (data != null) {
                                List<DonateDetailItemBean> list = data.getList();
                                if (list != null && !list.isEmpty()) {
                                    // The first entry becomes bean, and its donor name, payment
                                    // time and amount fill tv2 to tv4. tv5 is shown with text not
                                    // set here.
                                    bean = list.get(0);
                                    tv2.setVisibility(View.VISIBLE);
                                    tv3.setVisibility(View.VISIBLE);
                                    tv4.setVisibility(View.VISIBLE);
                                    tv5.setVisibility(View.VISIBLE);
                                    cert_btn.setVisibility(View.VISIBLE);
                                    error_tv1.setVisibility(View.GONE);
                                    error_tv2.setVisibility(View.GONE);
                                    tv1.setText("商户单号：" + order_tv.getEditableText().toString());
                                    tv2.setText("捐赠人：" + bean.getDonationNameExt());
                                    tv3.setText("捐赠时间：" + bean.getPayTime());
                                    tv4.setText("捐赠金额：" + bean.getAmount() + "元");

                                } else {

                                    // An empty list hides the detail rows and cert_btn and shows
                                    // the two error lines. bean keeps any earlier value, but with
                                    // cert_btn hidden it cannot be used from this result.
                                    tv2.setVisibility(View.GONE);
                                    tv3.setVisibility(View.GONE);
                                    tv4.setVisibility(View.GONE);
                                    tv5.setVisibility(View.GONE);
                                    cert_btn.setVisibility(View.GONE);
                                    error_tv1.setVisibility(View.VISIBLE);
                                    error_tv2.setVisibility(View.VISIBLE);
                                    tv1.setText("商户单号：" + order_tv.getEditableText().toString());

                                }
                            }
                        } else {
                            bean = null;
                            explain_ly.setVisibility(View.VISIBLE);
                            search_result_ly.setVisibility(View.GONE);
                            ToastUtils.showToast(DonateZhengShuSearchActivity.this, response != null ? response.getStatusMessage() : "获取数据失败");
                        }
                        // Dismissed here because onFinished below is empty, so each callback
                        // closes the dialog itself.
                        dialogDismiss();
                    }


                    @Override
                    public void onError(Throwable ex, boolean isOnCallback) {

                        ex.printStackTrace();
                        bean = null;
                        explain_ly.setVisibility(View.VISIBLE);
                        search_result_ly.setVisibility(View.GONE);
                        dialogDismiss();
                        ToastUtils.showToast(DonateZhengShuSearchActivity.this, "获取数据失败");
                    }

                    // A cancelled request only closes the dialog and leaves the panels and bean as
                    // they were.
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
            public void onFailure(String error) {
                // A token failure resets the screen like a failed request, with its own toast
                // text.
                bean = null;
                explain_ly.setVisibility(View.VISIBLE);
                search_result_ly.setVisibility(View.GONE);
                dialogDismiss();
                ToastUtils.showToast(DonateZhengShuSearchActivity.this, "获取token失败");
            }
        });


    }
}

/*
 * Shows one invoice's details plus a paged list of its donation entries for the id passed in the
 * launching intent's "Id" extra. onCreate binds the views, sets up the list adapter and
 * pull-to-refresh, then fires two independent GET requests: getData fetches one page of entries,
 * and getInvoiceDetail fetches the invoice header that setDetailData writes into the fixed views.
 * Both requests first check the network, then ask TokenManager for a token sent as the X-token
 * header, and each result path dismisses the shared loading dialog. The fields page, totalPage and
 * mList hold the paging state that refresh, load more and every failure path update.
 */
package com.selvavio.andr.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;
import com.selvavio.andr.R;
import com.selvavio.andr.adapter.AAComAdapter;
import com.selvavio.andr.adapter.AAViewHolder;
import com.selvavio.andr.bean.BaseResponse;
import com.selvavio.andr.bean.InvoiceDetailItemBean;
import com.selvavio.andr.bean.InvoiceRevokeDialogDataBean;
import com.selvavio.andr.bean.PageResponse;
import com.selvavio.andr.util.HttpUtil;
import com.selvavio.andr.util.TextColorUtil;
import com.selvavio.andr.util.TimeFormatter;
import com.selvavio.andr.util.ToastUtils;
import com.selvavio.andr.util.TokenManager;
import com.selvavio.andr.util.Tool;
import com.selvavio.andr.views.MyListView;

import java.util.ArrayList;
import java.util.List;

import org.xutils.common.Callback;
import org.xutils.ex.HttpException;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_invoice_detail)
public class InvoiceDetailActivity extends BaseActivity {

    private static final String TAG = InvoiceDetailActivity.class.getCanonicalName();

    /**
     * The view fields below are filled by x.view().inject in onCreate and stay null before that,
     * so initView and anything touching these views must run after the injection.
     */
    @ViewInject(R.id.title)
    private TextView title;
    @ViewInject(R.id.title_type_tv)
    private TextView title_type_tv;
    @ViewInject(R.id.title_name_tv)
    private TextView title_name_tv;
    @ViewInject(R.id.org_name_tv)
    private TextView org_name_tv;
    @ViewInject(R.id.invoice_type_tv)
    private TextView invoice_type_tv;
    @ViewInject(R.id.number_name_tv)
    private TextView number_name_tv;
    @ViewInject(R.id.number_tv)
    private TextView number_tv;
    @ViewInject(R.id.recipient_tv)
    private TextView recipient_tv;
    @ViewInject(R.id.contact_tv)
    private TextView contact_tv;
    @ViewInject(R.id.email_tv)
    private TextView email_tv;
    @ViewInject(R.id.time_tv)
    private TextView time_tv;
    @ViewInject(R.id.amount_tv)
    private TextView amount_tv;
    @ViewInject(R.id.listview)
    private MyListView mListview;
    @ViewInject(R.id.refresh)
    private TwinklingRefreshLayout mRefresh;
    @ViewInject(R.id.remark_tv)
    private TextView remark_tv;
    @ViewInject(R.id.remark_ll)
    private LinearLayout remark_ll;
    @ViewInject(R.id.state_iv)
    private ImageView state_iv;
    @ViewInject(R.id.address_ll)
    private LinearLayout address_ll;
    @ViewInject(R.id.recipient_ll)
    private LinearLayout recipient_ll;
    @ViewInject(R.id.address_tv)
    private TextView address_tv;
    @ViewInject(R.id.revoke_reason_ll)
    private LinearLayout revoke_reason_ll;
    @ViewInject(R.id.revoke_reason_tv)
    private TextView revoke_reason_tv;
    @ViewInject(R.id.pic_ll)
    private LinearLayout pic_ll;
    @ViewInject(R.id.pic_iv)
    private ImageView pic_iv;

    /**
     * The list adapter is created once in initView; setData later gives it the current mList after
     * each page arrives.
     */
    private AAComAdapter mGoodAdapter;
    /**
     * Holds every entry loaded so far; page 1 replaces the list object and later pages append to
     * it.
     */
    private List<InvoiceDetailItemBean> mList = new ArrayList<>();

    /**
     * 1-based page number sent as pageNo; load more raises it before the request and failure paths
     * lower it again.
     */
    private int page = 1;
    /**
     * Page count last reported by the server. It stays 0 until the first page arrives, so a load
     * more before then reports no more data.
     */
    private int totalPage = 0;
    /**
     * Invoice id read from the launching intent and sent as the Id query parameter by both
     * requests.
     */
    private String mId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before initView, which uses the injected title and list views.
        x.view().inject(this);

        initView();

        mRefresh.setOnRefreshListener(new RefreshListenerAdapter() {
            @Override
            public void onRefresh(TwinklingRefreshLayout refreshLayout) {
                super.onRefresh(refreshLayout);
                // Resetting to page 1 makes the response replace mList instead of appending, and
                // the header is fetched again alongside it.
                page = 1;
                getData();
                getInvoiceDetail();

            }

            @Override
            public void onLoadMore(TwinklingRefreshLayout refreshLayout) {
                super.onLoadMore(refreshLayout);
                // Example: with totalPage 3 and page 2, the page becomes 3 and is fetched; at page
                // 3 the toast shows and the load more animation is stopped by hand, since no
                // request will stop it.
                if (page < totalPage) {
                    page++;
                    getData();
                } else {
                    ToastUtils.showToast(InvoiceDetailActivity.this, "没有更多了");
                    mRefresh.finishLoadmore();
                }
            }
        });

        Intent intent = getIntent();
        mId = intent.getStringExtra("Id");
        // The dialog is created before dialogShow; whichever of the two requests finishes first
        // dismisses it.
        loadingDialog = createLoadingDialog(context, null);
        dialogShow();
        getData();
        getInvoiceDetail();
    }

    @Override
    protected void initView() {
        super.initView();
        title.setText("票据详情");
        // Each row shows the pay time, the amount and the project title of one entry.
        mGoodAdapter = new AAComAdapter<InvoiceDetailItemBean>(this, R.layout.item_invoice_detail, mList) {
            @Override
            public void convert(AAViewHolder holder, InvoiceDetailItemBean mData1) {
                TextView time_tv = holder.getTextView(R.id.time_tv);
                TextView amount_tv = holder.getTextView(R.id.amount_tv);
                TextView name_tv = holder.getTextView(R.id.name_tv);

                time_tv.setText("捐赠时间：" + TimeFormatter.getYMDhm(mData1.getPayTime()));

                // The amount line is built from three separately colored pieces, label, number and
                // unit, joined into one string and rendered with Html.fromHtml.
                String t1 = TextColorUtil.colorText("捐赠金额：", InvoiceDetailActivity.this, R.color.blue_black);
                String t2 = TextColorUtil.colorText(mData1.getAmount() + "", InvoiceDetailActivity.this, R.color.main_tab_select);
                String t3 = TextColorUtil.colorText("元", InvoiceDetailActivity.this, R.color.blue_black);
                amount_tv.setText(Html.fromHtml("" + t1 + t2 + t3));

                name_tv.setText(mData1.getProjectTitle());
            }
        };
        mListview.setAdapter(mGoodAdapter);

    }

    /**
     * Both views are registered, but only the back view is acted on here.
     */
    @Event(value = {R.id.back, R.id.public_msg_ll}, type = View.OnClickListener.class)
    private void onBtnClick(View view) {
        if (view.getId() == R.id.back) {
            finish();
        }
    }

    /**
     * Loads page number page of the entries, 10 per page, and merges them into mList.
     */
    private void getData() {
        if (!HttpUtil.isNetworkConnected(this)) {
            noNetError();
            dialogDismiss();
            // Without a network the request never starts, so any page step from load more is
            // undone here and both refresh animations are stopped at once.
            if (page > 1) {
                page--;
            }
            mRefresh.finishRefreshing();
            mRefresh.finishLoadmore();
            return;
        }
        TokenManager.getInstance(this).getToken(new TokenManager.TokenCallback() {
            @Override
            public void onSuccess(String token) {

                String url = "https://app.invoices.example/api/trade/invoice/front/getDetailByPage";
                final RequestParams params = Tool.getParams("", InvoiceDetailActivity.this, url);
                params.addHeader("X-token", token);
                params.addQueryStringParameter("pageNo", page + "");
                // The page size of 10 is fixed; totalPage from the response is what ends paging.
                params.addQueryStringParameter("pageSize", 10 + "");
                params.addQueryStringParameter("Id", mId);
                x.http().get(params, new Callback.CommonCallback<String>() {
                    @Override
                    public void onSuccess(String result) {
                        Log.d("result ===>", params + result);
                        BaseResponse response = BaseResponse.parse(result, new TypeToken<BaseResponse<PageResponse<InvoiceDetailItemBean>>>() {
                        });
                        if (response != null) {
                            // Status 1 means success; any other code shows the server's message.
                            // An unparsable body shows nothing; it closes the dialog and undoes a
                            // load more's page step.
                            if (response.getStatusCode() == 1) {
                                // The parse uses a paged entry type token, which is what makes
                                // this cast match. A null data block leaves both the list and
                                // totalPage unchanged.
                                PageResponse<InvoiceDetailItemBean> pageData = (PageResponse<InvoiceDetailItemBean>) response.getDataPoints();
                                if (pageData != null) {


                                    totalPage = pageData.getPages();

                                    List<InvoiceDetailItemBean> inici_Detaills = pageData.getList();
                                    // A missing list counts as an empty page: on page 1 this
                                    // clears the rows, on later pages it adds nothing.
                                    if (inici_Detaills == null) {
                                        inici_Detaills = new ArrayList<>();
                                    }
                                    if (page == 1) {
                                        mList = inici_Detaills;
                                    } else {
                                        mList.addAll(inici_Detaills);
                                    }

                                    // setData runs after the list is replaced, so the adapter
                                    // shows the new list object too.
                                    setData();


                                }
                            } else {
                                // Undoing the step means the next load more asks for the same page
                                // again, e.g. a failed page 3 leaves page at 2.
                                if (page > 1) {
                                    page--;
                                }
                                ToastUtils.showToast(InvoiceDetailActivity.this, response.getStatusMessage());
                            }
                        } else if (page > 1) {
                            page--;
                        }
                        dialogDismiss();
                    }

                    @Override
                    public void onError(Throwable ex, boolean isOnCallback) {
                        ex.printStackTrace();
                        dialogDismiss();
                        // Rolled back before the 401 check, so the page is restored even when the
                        // login screen opens.
                        if (page > 1) {
                            page--;
                        }

                        // 检查是否是401未登录错误
                        if (ex instanceof HttpException) {
                            HttpException httpEx = (HttpException) ex;
                            String errorCode = httpEx.getErrorCode();
                            String result = httpEx.getResult();
                            Log.e(TAG, "HttpException - errorCode: " + errorCode + ", result: " + result);

                            // Only a 401 whose body contains 未登录 opens LoginActivity; the early
                            // return skips the toast and the direct animation stops, which
                            // onFinished still handles.
                            if (errorCode.equals("401") && result != null && result.contains("未登录")) {
                                Intent intent = new Intent(InvoiceDetailActivity.this, LoginActivity.class);
                                startActivity(intent);
                                return;
                            }
                        }

                        // Any other error, including a 401 with a different body, shows this
                        // toast.
                        ToastUtils.showToast(InvoiceDetailActivity.this, "获取数据失败");
                        mRefresh.finishRefreshing();
                        mRefresh.finishLoadmore();
                    }

                    @Override
                    public void onFinished() {
                        // Runs at the end of a request as well as from the branches above, so the
                        // dialog and both animations are closed even if an earlier path skipped
                        // them.
                        dialogDismiss();
                        mRefresh.finishRefreshing();
                        mRefresh.finishLoadmore();
                    }

                    @Override
                    public void onCancelled(Callback.CancelledException cex) {
                        dialogDismiss();
                        mRefresh.finishRefreshing();
                        mRefresh.finishLoadmore();
                    }
                });
            }

            @Override
            public void onFailure(String error) {
                // A token failure undoes the page step and stops the loading indicators, the same
                // as a request failure, but shows no message.
                if (page > 1) {
                    page--;
                }
                mRefresh.finishRefreshing();
                mRefresh.finishLoadmore();
                dialogDismiss();
            }
        });

    }

    /**
     * Gives the adapter the current mList and redraws the rows.
     */
    private void setData() {

        mGoodAdapter.resetData(mList);
        mGoodAdapter.notifyDataSetChanged();
    }

    /**
     * Fetches the invoice header for mId and passes it to setDetailData; it does not touch the
     * paging fields.
     */
    private void getInvoiceDetail() {
        if (!HttpUtil.isNetworkConnected(this)) {
            noNetError();
            dialogDismiss();
            return;
        }
        TokenManager.getInstance(this).getToken(new TokenManager.TokenCallback() {
            @Override
            public void onSuccess(String token) {
                // Uses the same token and Id parameter as getData but no paging parameters.
                String url = "https://app.invoices.example/api/trade/invoice/gyb/front/get";
                final RequestParams params = Tool.getParams("", InvoiceDetailActivity.this, url);
                params.addHeader("X-token", token);
                params.addQueryStringParameter("Id", mId);
                x.http().get(params, new Callback.CommonCallback<String>() {
                    @Override
                    public void onSuccess(String result) {
                        Log.d("result==", params + result);
                        BaseResponse response = BaseResponse.parse(result, new TypeToken<BaseResponse<InvoiceRevokeDialogDataBean>>() {
                        });
                        if (response != null) {
                            if (response.getStatusCode() == 1) {
                                // A status of 1 with a null data block would reach setDetailData
                                // with null.
                                InvoiceRevokeDialogDataBean bean = (InvoiceRevokeDialogDataBean) response.getDataPoints();
                                setDetailData(bean);
                            } else {
                                // An unparsable body shows nothing and only closes the dialog
                                // below.
                                ToastUtils.showToast(InvoiceDetailActivity.this, response.getStatusMessage());
                            }
                        }
                        dialogDismiss();
                    }

                    @Override
                    public void onError(Throwable ex, boolean isOnCallback) {
                        ex.printStackTrace();
                        dialogDismiss();

                        // 检查是否是401未登录错误
                        if (ex instanceof HttpException) {
                            HttpException httpEx = (HttpException) ex;
                            String errorCode = httpEx.getErrorCode();
                            String result = httpEx.getResult();
                            Log.e(TAG, "HttpException - errorCode: " + errorCode + ", result: " + result);

                            if (errorCode.equals("401") && result != null && result.contains("未登录")) {
                                Intent intent = new Intent(InvoiceDetailActivity.this, LoginActivity.class);
                                startActivity(intent);
                                return;
                            }
                        }

                        // Header errors show a toast but leave the refresh animations to getData's
                        // callbacks.
                        ToastUtils.showToast(InvoiceDetailActivity.this, "获取数据失败");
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

            // A token failure is ignored here; getData's own token failure path closes the dialog.
            @Override
            public void onFailure(String error) {
            }
        });

    }

    /**
     * Writes one invoice into the fixed views; each optional row is set to visible or gone on
     * every call, so a refresh with different data also hides rows shown earlier.
     */
    private void setDetailData(InvoiceRevokeDialogDataBean dataBean) {
        // invoiceType 0 shows the address row and the label 纸质票据; any other value hides the row
        // and shows 电子票据.
        if (dataBean.getInvoiceType() == 0) {
            address_ll.setVisibility(View.VISIBLE);
            address_tv.setText(dataBean.getAddress());
            // recipient_tv 已经在下面设置

        } else {
            address_ll.setVisibility(View.GONE);


        }

        // A null or empty remark hides the whole remark row instead of showing a blank value.
        if (dataBean.getRemark() == null || dataBean.getRemark().isEmpty()) {
            remark_ll.setVisibility(View.GONE);
        } else {
            remark_ll.setVisibility(View.VISIBLE);
            remark_tv.setText(dataBean.getRemark());
        }

        // The reason row needs both state 6 and a non-empty reason; state 6 with no reason hides
        // it.
        if (dataBean.getState() == 6 && !TextUtils.isEmpty(dataBean.getCancelReason())) {
            revoke_reason_ll.setVisibility(View.VISIBLE);
            revoke_reason_tv.setText(dataBean.getCancelReason());
        } else {
            revoke_reason_ll.setVisibility(View.GONE);
        }

        // userType 1 gives 企业开票 and the label 税号; userType 0 gives 个人开票 and 身份证号.
        String userType = dataBean.getUserType() == 1 ? "企业开票" : "个人开票";
        title_type_tv.setText(userType);
        title_name_tv.setText(dataBean.getTitle());
        org_name_tv.setText(dataBean.getTenantName());
        invoice_type_tv.setText(dataBean.getInvoiceType() == 0 ? "纸质票据" : "电子票据");
        number_name_tv.setText(dataBean.getUserType() == 0 ? "身份证号" : "税号");
        number_tv.setText(dataBean.getTaxpayerNum());
        // 所有发票类型都显示收件人（name字段）
        recipient_tv.setText(dataBean.getName());
        contact_tv.setText(dataBean.getMobile());
        email_tv.setText(dataBean.getEmail());

        // Shows the invoice's billing time, while list rows show each entry's pay time.
        time_tv.setText(TimeFormatter.getYMDhm(dataBean.getBillingTime()));
        amount_tv.setText(dataBean.getAmount() + "元");
        // Several states can share one image, e.g. 0, 1 and 41 all use R.mipmap.uninvoiced. A
        // state not listed here leaves the previous image in place.
        if (dataBean.getState() == 0 || dataBean.getState() == 1 || dataBean.getState() == 41) {
            state_iv.setImageResource(R.mipmap.uninvoiced);
        } else if (dataBean.getState() == 2 || dataBean.getState() == 3 || dataBean.getState() == 4) {
            state_iv.setImageResource(R.mipmap.invoiced);

        } else if (dataBean.getState() == 5) {
            state_iv.setImageResource(R.mipmap.open_invoice_failed);
        } else if (dataBean.getState() == 6) {
            state_iv.setImageResource(R.mipmap.invoice_invalide);
        } else if (dataBean.getState() == 10 || dataBean.getState() == 11 || dataBean.getState() == 61) {
            state_iv.setImageResource(R.mipmap.invoice_be_invalide);
        } else if (dataBean.getState() == 13) {
            state_iv.setImageResource(R.mipmap.invalid_invoice_reject);
        } else if (dataBean.getState() == 19) {
            state_iv.setImageResource(R.mipmap.invalid_invoice_failed);
        } else if (dataBean.getState() == -1) {
            state_iv.setImageResource(R.mipmap.invoice_reject);
        }
    }

}

/*
 * Shows a paged list of the user's invoice records and lets them open a record's details, view an
 * issued invoice, reissue a failed one or apply to void one. onCreate reads the record filter id
 * and builds the adapter. It also wires pull-to-refresh and load-more to getData, which fetches
 * ten records per page with a token header and either replaces or extends mList. The page field is
 * raised before a load-more request and stepped back on the failure paths. Voiding runs in two
 * steps: getInvoiceDialogData fetches the invoice and shows InvoiceRevokeDialog, whose confirm
 * button calls invoiceCancel. A successful cancellation, or result code 1 from the reissue screen,
 * reloads the list from page 1.
 */
package com.selvavio.andr.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;
import com.selvavio.andr.R;
import com.selvavio.andr.adapter.AAComAdapter;
import com.selvavio.andr.adapter.AAViewHolder;
import com.selvavio.andr.bean.BaseResponse;
import com.selvavio.andr.bean.InvoiceRecodeBean;
import com.selvavio.andr.bean.InvoiceRevokeDialogDataBean;
import com.selvavio.andr.bean.PageResponse;
import com.selvavio.andr.util.HttpUtil;
import com.selvavio.andr.util.TextColorUtil;
import com.selvavio.andr.util.TimeFormatter;
import com.selvavio.andr.util.ToastUtils;
import com.selvavio.andr.util.TokenManager;
import com.selvavio.andr.util.Tool;
import com.selvavio.andr.views.InvoiceRevokeDialog;
import com.selvavio.andr.views.MyListView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import org.xutils.common.Callback;
import org.xutils.ex.HttpException;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_invoice_recode)
public class InvoiceRecodeActivity extends BaseActivity {
    /**
     * Tag for the Log.e lines that report HttpException codes; the Log.d lines use their own tags.
     */
    private static final String TAG = "com.selvavio.andr.activity.InvoiceRecodeActivity";

    @ViewInject(R.id.title)
    private TextView title;

    @ViewInject(R.id.listview)
    private MyListView mListview;
    @ViewInject(R.id.refresh)
    private TwinklingRefreshLayout mRefresh;

    /**
     * Created in initView; setData is the only place that hands it new rows.
     */
    private AAComAdapter mGoodAdapter;
    /**
     * Backing list for the adapter. Page 1 results replace this reference with the server's list,
     * and later pages are appended with addAll, so whatever list the field holds at that point
     * must be mutable.
     */
    private List<InvoiceRecodeBean> mList = new ArrayList<>();
    /**
     * One-based page number sent as pageNo. Load-more raises it before requesting, and failure
     * paths lower it again when it is above 1. For example, a failed page 3 returns to 2, so the
     * next load-more asks for 3 again.
     */
    private int page = 1;
    /**
     * Page count from the last successful response. Before any load it is 0, so load-more compares
     * 1 < 0, which is false, and only shows the no-more toast.
     */
    private int totalPage = 0;
    /**
     * Sent as donateTogetherId on every list request. It is taken from the "Id" extra;
     * getStringExtra returns null when that extra is absent, which replaces this empty default.
     */
    private String mId = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        x.view().inject(this);

        Intent intent = getIntent();
        if (intent != null) {
            mId = intent.getStringExtra("Id");
        }

        // initView sets up the title and adapter, and must run before the first getData so that
        // setData has an adapter to feed.
        initView();
        mRefresh.setOnRefreshListener(new RefreshListenerAdapter() {
            @Override
            public void onRefresh(TwinklingRefreshLayout refreshLayout) {
                super.onRefresh(refreshLayout);
                // A pull-down refresh always restarts at page 1, so getData replaces mList instead
                // of appending to it.
                page = 1;
                getData();
            }

            @Override
            public void onLoadMore(TwinklingRefreshLayout refreshLayout) {
                super.onLoadMore(refreshLayout);
                // Another page is requested only while one remains. For example, page 2 of
                // totalPage 3 moves to 3 and loads it, while page 3 of 3 shows a no-more toast and
                // closes the load-more indicator here, because no request callback will do it.
                if (page < totalPage) {
                    page++;
                    getData();
                } else {
                    ToastUtils.showToast(InvoiceRecodeActivity.this, "没有更多了");
                    mRefresh.finishLoadmore();
                }
            }
        });
        // Created before the first getData call, which begins with dialogShow.
        loadingDialog = createLoadingDialog(context, null);
        getData();
    }

    @Override
    protected void initView() {
        super.initView();
        title.setText("开票记录");

        // convert binds one InvoiceRecodeBean to a row. The two refusal messages and the four
        // buttons get their visibility set on both branches of their conditions, so none keeps
        // what an earlier bind set.
        mGoodAdapter = new AAComAdapter<InvoiceRecodeBean>(this, R.layout.item_invoice_recode, mList) {
            @Override
            public void convert(AAViewHolder holder, InvoiceRecodeBean item) {
                TextView timeTv = holder.getTextView(R.id.time_tv);
                TextView amountTv = holder.getTextView(R.id.amount_tv);
                TextView nameTv = holder.getTextView(R.id.name_tv);
                TextView projectTv = holder.getTextView(R.id.project_tv);
                TextView rejectFailTv = holder.getTextView(R.id.reject_fail_tv);
                TextView applyFailTv = holder.getTextView(R.id.apply_fail_tv);
                TextView revokeStateTv = holder.getTextView(R.id.revoke_state_tv);
                ImageView stateIv = holder.getImage(R.id.state_iv);
                Button detailBtn = holder.getBtn(R.id.see_detail_btn);
                Button reopenBtn = holder.getBtn(R.id.again_open_invoice_btn);
                Button revokeBtn = holder.getBtn(R.id.revoke_btn);
                Button seeInvoiceBtn = holder.getBtn(R.id.see_invoice_btn);

                // State 4 labels the time as the invoicing date and every other state as the
                // application date; both labels read invoiceCreateTime.
                if (item.getInvoiceState() == 4) {
                    timeTv.setText("开票日期   " + TimeFormatter.getYMDhm(item.getInvoiceCreateTime()));
                } else {
                    timeTv.setText("申请日期   " + TimeFormatter.getYMDhm(item.getInvoiceCreateTime()));
                }
                amountTv.setText("开票金额   " + item.getInvoiceAmount() + "元");
                nameTv.setText("票据抬头   " + item.getInvoiceTitle());
                // The label and the content are colored separately through HTML from
                // TextColorUtil. The label's spacing is written as &nbsp; because the text goes
                // through Html.fromHtml.
                projectTv.setText(Html.fromHtml(TextColorUtil.colorText("开票项目&nbsp;&nbsp;&nbsp;&nbsp;", InvoiceRecodeActivity.this, R.color.blue_black) + TextColorUtil.colorText(item.getContent(), InvoiceRecodeActivity.this, R.color.text_blackh)));

                // State 13 shows the review opinion under the void-rejected label, and state -1
                // below shows customData as the refusal reason. Any other state hides both
                // messages.
                if (item.getInvoiceState() == 13) {
                    rejectFailTv.setVisibility(View.VISIBLE);
                    rejectFailTv.setText("作废被驳回：" + item.getReviewOpinion());
                } else {
                    rejectFailTv.setVisibility(View.GONE);
                }

                if (item.getInvoiceState() == -1) {
                    applyFailTv.setVisibility(View.VISIBLE);
                    applyFailTv.setText("申请被拒绝：" + item.getCustomData());
                } else {
                    applyFailTv.setVisibility(View.GONE);
                }

                // Maps the state to a status icon; only states 10, 11 and 61 show revokeStateTv. A
                // state that matches no branch leaves stateIv and revokeStateTv as they were.
                if (item.getInvoiceState() == 0 || item.getInvoiceState() == 1 || item.getInvoiceState() == 41) {
                    stateIv.setImageResource(R.mipmap.uninvoiced);
                    revokeStateTv.setVisibility(View.GONE);
                } else if (item.getInvoiceState() == 2 || item.getInvoiceState() == 3 || item.getInvoiceState() == 4) {
                    stateIv.setImageResource(R.mipmap.invoiced);
                    revokeStateTv.setVisibility(View.GONE);
                } else if (item.getInvoiceState() == 5) {
                    stateIv.setImageResource(R.mipmap.open_invoice_failed);
                    revokeStateTv.setVisibility(View.GONE);
                } else if (item.getInvoiceState() == 6) {
                    stateIv.setImageResource(R.mipmap.invoice_invalide);
                    revokeStateTv.setVisibility(View.GONE);
                } else if (item.getInvoiceState() == 10 || item.getInvoiceState() == 11 || item.getInvoiceState() == 61) {
                    stateIv.setImageResource(R.mipmap.invoice_be_invalide);
                    revokeStateTv.setVisibility(View.VISIBLE);
                } else if (item.getInvoiceState() == 13) {
                    stateIv.setImageResource(R.mipmap.invalid_invoice_reject);
                    revokeStateTv.setVisibility(View.GONE);
                } else if (item.getInvoiceState() == 19) {
                    stateIv.setImageResource(R.mipmap.invalid_invoice_failed);
                    revokeStateTv.setVisibility(View.GONE);
                } else if (item.getInvoiceState() == -1) {
                    stateIv.setImageResource(R.mipmap.invoice_reject);
                    revokeStateTv.setVisibility(View.GONE);
                }

                //满足以下条件时显示申请作废按钮
                if ((item.getInvoiceState() == 4 || item.getInvoiceState() == 13 || item.getInvoiceState() == 19)
                        && item.getInvoiceType() == 1  && item.getAbleEinvoiceCancel() && item.getWechatApply() &&
                        (item.getCompanyType() == 30 || item.getCompanyType() == 40 || item.getCompanyType() == 50 || item.getCompanyType() == 70) &&
                        item.getAbleEinvoice()){
                    // The void button needs all of the following: state 4, 13 or 19; invoiceType
                    // 1; ableEinvoiceCancel, wechatApply and ableEinvoice all true; and
                    // companyType 30, 40, 50 or 70. A state 4 row with any other companyType keeps
                    // the button hidden.
                    revokeBtn.setVisibility(View.VISIBLE);
                } else {
                    revokeBtn.setVisibility(View.GONE);
                }

                // View-invoice is offered for states 2, 3, 4, 10, 11, 13 and 19, a wider set than
                // the void button uses.
                if (item.getInvoiceState() == 2 || item.getInvoiceState() == 3 || item.getInvoiceState() == 4
                        || item.getInvoiceState() == 10 || item.getInvoiceState() == 11 || item.getInvoiceState() == 13
                        || item.getInvoiceState() == 19) {
                    seeInvoiceBtn.setVisibility(View.VISIBLE);
                } else {
                    seeInvoiceBtn.setVisibility(View.GONE);
                }

                //满足以下条件时显示再开票按钮
                if (item.getInvoiceState() == 5 && item.getRebillingType() == 1 && TextUtils.isEmpty(item.getRebillingNotMsg()) && item.getWechatApply() && item.getAbleEinvoice()) {
                    // Reissue needs state 5, rebillingType 1, an empty rebillingNotMsg
                    // (TextUtils.isEmpty also counts null as empty), and both wechatApply and
                    // ableEinvoice true.
                    reopenBtn.setVisibility(View.VISIBLE);
                } else {
                    reopenBtn.setVisibility(View.GONE);
                }
                // Listeners are set on every bind so that each click reads the item captured for
                // this row. setOnClickListener replaces whatever listener an earlier bind left on
                // the view.
                reopenBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Each row button first calls Tool.isLogin. A false result calls
                        // Tool.goLogin instead of opening the target screen.
                        Tool.isLogin(context, new Tool.LoginCheckCallback() {
                            @Override
                            public void onResult(boolean isLogged) {
                                if (isLogged) {
                                    Intent intent = new Intent(InvoiceRecodeActivity.this, SelectInvoiceTitleActivity.class);
                                    intent.putExtra("projectId", item.getProjectId());
                                    intent.putExtra("amount", item.getInvoiceAmount());
                                    intent.putExtra("invoiceId", item.getInvoiceId());
                                    intent.putExtra("type", 1);
                                    // Request code 1 matters here: onActivityResult reloads the
                                    // list only for requestCode 1 together with resultCode 1.
                                    enterActivity(intent, 1);
                                } else {
                                    Tool.goLogin(context);
                                }
                            }
                        });
                    }
                });
                detailBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Tool.isLogin(context, new Tool.LoginCheckCallback() {
                            @Override
                            public void onResult(boolean isLogged) {
                                if (isLogged) {
                                    Intent intent = new Intent();
                                    intent.putExtra("Id", item.getInvoiceId());
                                    intent.setClass(InvoiceRecodeActivity.this, InvoiceDetailActivity.class);
                                    enterActivity(intent);
                                } else {
                                    Tool.goLogin(context);
                                }
                            }
                        });
                    }
                });
                seeInvoiceBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Tool.isLogin(context, new Tool.LoginCheckCallback() {
                            @Override
                            public void onResult(boolean isLogged) {
                                if (isLogged) {
                                    Intent intent = new Intent();
                                    intent.putExtra("Id", item.getInvoiceId());
                                    intent.putExtra("from", 6);
                                    intent.putExtra("tenantId", item.getTenantId());
                                    intent.setClass(InvoiceRecodeActivity.this, AboutUsWapActivity.class);
                                    enterActivity(intent);
                                } else {
                                    Tool.goLogin(context);
                                }
                            }
                        });
                    }
                });

                revokeBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Tool.isLogin(context, new Tool.LoginCheckCallback() {
                            @Override
                            public void onResult(boolean isLogged) {
                                if (isLogged) {
                                    //如果cancelLimitType  == 2   为限制期限
                                    if (item.getCancelLimitType() == 2){
                                        try {
                                            // invoiceCreateTime is parsed with the pattern
                                            // yyyy-MM-dd HH:mm:ss in the device's default time
                                            // zone and subtracted from the current time, giving an
                                            // age in milliseconds.
                                            double allTime = System.currentTimeMillis()-new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(item.getInvoiceCreateTime()).getTime();
                                            double day = allTime/(1000*60*60*24);
                                            // Days are rounded to two decimals before the
                                            // comparison. An age of 3.5 days against a limit of 3
                                            // is refused, while 3.004 rounds to 3.00, which is not
                                            // greater than 3, so the void can go ahead.
                                            double dayTwo = Math.round(day*100)/100D;
                                            if (dayTwo > item.getCancelLimitDay()){
                                                ToastUtils.showToast(context,"仅支持作废 "+item.getCancelLimitDay()+" 天内的票据，已超作废期限，不支持作废！");
                                                return;
                                            }
                                        } catch (Exception e){
                                            // If the time cannot be parsed, the exception is only
                                            // printed. The limit check is then skipped and the
                                            // dialog data is still requested.
                                            e.printStackTrace();
                                        }
                                    }

                                    getInvoiceDialogData(item.getInvoiceId());
                                } else {
                                    Tool.goLogin(context);
                                }
                            }
                        });
                    }
                });
            }
        };
        mListview.setAdapter(mGoodAdapter);
    }

    @Event(value = {2131362010, 2131361920}, type = View.OnClickListener.class)
    private void onBtnClick(View view) {
        switch (view.getId()) {
            case R.id.back:
                finish();
                break;
        }
    }

    private void getData() {
        // When offline, the page raised by load-more is stepped back and both refresh indicators
        // are closed, since no request callback will arrive to close them.
        if (!HttpUtil.isNetworkConnected(this)) {
            noNetError();
            if (page > 1) {
                page--;
            }
            mRefresh.finishRefreshing();
            mRefresh.finishLoadmore();
            return;
        }
        dialogShow();
        // The request is built only after TokenManager supplies a token, which goes into the
        // X-token header.
        TokenManager.getInstance(this).getToken(new TokenManager.TokenCallback() {
            @Override
            public void onSuccess(String token) {
                RequestParams params = Tool.getParams("", InvoiceRecodeActivity.this, "https://wx.charity.example/api/trade/invoiceDetail/gyb/front/getMyInvoicedRecord");
                params.addHeader("X-token", token);
                // Ten records per page; pageNo, pageSize and donateTogetherId travel as query
                // parameters.
                params.addQueryStringParameter("pageNo", String.valueOf(page));
                params.addQueryStringParameter("pageSize", "10");
                params.addQueryStringParameter("donateTogetherId", mId);

                x.http().get(params, new Callback.CommonCallback<String>() {
                    @Override
                    public void onSuccess(String result) {
                        Log.d("result ===>", params + result);
                        TypeToken<BaseResponse<PageResponse<InvoiceRecodeBean>>> typeToken = new TypeToken<BaseResponse<PageResponse<InvoiceRecodeBean>>>() {
                        };
                        // If the body cannot be parsed into a response, neither branch runs. No
                        // toast is shown and the page counter is restored.
                        BaseResponse<PageResponse<InvoiceRecodeBean>> response = BaseResponse.parse(result, typeToken);
                        // A status code of 1 means success. A success whose page body is null
                        // changes nothing, including page and the rows shown.
                        if (response != null && response.getStatusCode() == 1) {
                            PageResponse<InvoiceRecodeBean> pageResponse = response.getDataPoints();
                            if (pageResponse != null) {
                                // totalPage is refreshed on every successful load, so load-more
                                // uses the latest page count.
                                totalPage = pageResponse.getPages();
                                List<InvoiceRecodeBean> data = pageResponse.getList();
                                // A missing list is treated as empty, so page 1 clears the rows
                                // and a later page appends nothing.
                                if (data == null)
                                    data = new ArrayList<>();
                                if (page == 1) {
                                    mList = data;
                                } else {
                                    mList.addAll(data);
                                }
                                // setData runs only after a successful page body, so error paths
                                // keep the rows already shown.
                                setData();
                            }
                        } else if (response != null) {
                            ToastUtils.showToast(InvoiceRecodeActivity.this, response.getStatusMessage());
                        }
                        // Any non-success response steps a load-more page back; for example, a
                        // failed page 2 returns to 1.
                        if ((response == null || response.getStatusCode() != 1) && page > 1) {
                            page--;
                        }
                        dialogDismiss();
                    }

                    @Override
                    public void onError(Throwable ex, boolean isOnCallback) {
                        ex.printStackTrace();
                        // Transport errors roll the page back in the same way as a non-success
                        // response.
                        if (page > 1) {
                            page--;
                        }
                        dialogDismiss();
                        if (ex instanceof HttpException) {
                            HttpException httpEx = (HttpException) ex;
                            String errorCode = httpEx.getErrorCode();
                            String result = httpEx.getResult();
                            Log.e(TAG, "HttpException - errorCode: " + errorCode + ", result: " + result);
                            // Only a 401 whose body contains the not-logged-in text opens
                            // LoginActivity. That branch then returns before the toast and before
                            // the refresh indicators are closed in this method.
                            if (errorCode.equals("401") && result != null && result.contains("未登录")) {
                                Intent intent = new Intent(InvoiceRecodeActivity.this, LoginActivity.class);
                                startActivity(intent);
                                return;
                            }
                        }
                        // Every other error, including an HttpException with a different code,
                        // ends in a generic failure toast.
                        ToastUtils.showToast(InvoiceRecodeActivity.this, "获取数据失败");
                        mRefresh.finishRefreshing();
                        mRefresh.finishLoadmore();
                    }

                    @Override
                    public void onCancelled(CancelledException cex) {
                        // A cancelled request leaves no new rows, so the page is rolled back just
                        // as on failure.
                        if (page > 1) {
                            page--;
                        }
                        dialogDismiss();
                        mRefresh.finishRefreshing();
                        mRefresh.finishLoadmore();
                    }

                    @Override
                    public void onFinished() {
                        // Closes the loading dialog and both indicators, the same cleanup the
                        // success, error and cancel paths perform.
                        dialogDismiss();
                        mRefresh.finishRefreshing();
                        mRefresh.finishLoadmore();
                    }
                });
            }

            @Override
            public void onFailure(String msg) {
                // Without a token no request is made, so the page is rolled back and the
                // indicators are closed here.
                if (page > 1) {
                    page--;
                }
                mRefresh.finishRefreshing();
                mRefresh.finishLoadmore();
                dialogDismiss();
            }
        });

    }

    private void setData() {

        // The current mList reference is passed each time, because page 1 points the field at a
        // new list object rather than refilling the list the adapter was built with.
        mGoodAdapter.resetData(mList);
        mGoodAdapter.notifyDataSetChanged();
    }


    /**
     * Set when the void dialog is shown. invoiceCancel dismisses it after a successful submission,
     * and that call is reached only from this dialog's confirm button, so the field is set by
     * then.
     */
    private InvoiceRevokeDialog mInvoiceRevokeDialog;

    /**
     * First step of voiding: fetches the invoice with this id and shows InvoiceRevokeDialog with
     * it. The fetched bean, not the list row, supplies every field that the later cancellation
     * sends apart from the reason.
     */
    private void getInvoiceDialogData(final String id) {
        if (!HttpUtil.isNetworkConnected(this)) {
            noNetError();
            return;
        }
        TokenManager.getInstance(this).getToken(new TokenManager.TokenCallback() {
            @Override
            public void onSuccess(String token) {
                RequestParams params = Tool.getParams("", InvoiceRecodeActivity.this, "https://wx.charity.example/api/trade/invoice/gyb/front/get");
                params.addHeader("X-token", token);
                params.addQueryStringParameter("Id", id);

                x.http().get(params, new Callback.CommonCallback<String>() {
                    @Override
                    public void onSuccess(String result) {
                        Log.d("result==", params + result);
                        TypeToken<BaseResponse<InvoiceRevokeDialogDataBean>> typeToken = new TypeToken<BaseResponse<InvoiceRevokeDialogDataBean>>() {
                        };
                        BaseResponse<InvoiceRevokeDialogDataBean> response = BaseResponse.parse(result, typeToken);
                        // On a non-success status the server's message is shown and no dialog
                        // opens.
                        if (response != null && response.getStatusCode() == 1) {
                            final InvoiceRevokeDialogDataBean item = response.getDataPoints();

                            mInvoiceRevokeDialog = new InvoiceRevokeDialog.Builder(context, item)
                                    .setCancelButton("取消", new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {

                                        }
                                    })
                                    .setConfirmButton("确认", new InvoiceRevokeDialog.OnCommentConfirmListener() {
                                        @Override
                                        public void onConfirm(String comment) {
                                            // An empty reason only shows a prompt and sends
                                            // nothing. A non-empty reason is passed to
                                            // invoiceCancel together with the fetched invoice
                                            // data.
                                            if (TextUtils.isEmpty(comment)) {
                                                ToastUtils.showToast("请输入作废原因");
                                            } else {
                                                invoiceCancel(item, comment);
                                            }
                                        }
                                    }).create();
                            mInvoiceRevokeDialog.show();
                        } else if (response != null) {
                            ToastUtils.showToast(InvoiceRecodeActivity.this, response.getStatusMessage());
                        }
                        dialogDismiss();
                    }

                    @Override
                    public void onError(Throwable ex, boolean isOnCallback) {
                        ex.printStackTrace();
                        dialogDismiss();
                        if (ex instanceof HttpException) {
                            HttpException httpEx = (HttpException) ex;
                            String errorCode = httpEx.getErrorCode();
                            String result = httpEx.getResult();
                            Log.e(TAG, "HttpException - errorCode: " + errorCode + ", result: " + result);
                            // Same 401 handling as the list request: LoginActivity opens and the
                            // generic toast is skipped.
                            if (errorCode.equals("401") && result != null && result.contains("未登录")) {
                                Intent intent = new Intent(InvoiceRecodeActivity.this, LoginActivity.class);
                                startActivity(intent);
                                return;
                            }
                        }
                        ToastUtils.showToast(InvoiceRecodeActivity.this, "获取数据失败");
                    }

                    @Override
                    public void onCancelled(CancelledException cex) {
                        dialogDismiss();
                    }

                    @Override
                    public void onFinished() {
                        dialogDismiss();
                    }
                });
            }

            @Override
            public void onFailure(String msg) {

            }
        });
    }

    //申请作废票据
    private void invoiceCancel(final InvoiceRevokeDialogDataBean item, String reason) {
        // Sends the void application. The amount is turned into text by string concatenation
        // before it is added.
        if (!HttpUtil.isNetworkConnected(this)) {
            noNetError();
            return;
        }
        TokenManager.getInstance(this).getToken(new TokenManager.TokenCallback() {
            @Override
            public void onSuccess(String token) {
                RequestParams params = Tool.getParams("", InvoiceRecodeActivity.this, "https://wx.charity.example/api/trade/invoiceCancel/gyb/front/applyCancel");
                params.addHeader("X-token", token);
                // Every field, including the free-text reason from the dialog, is added as a
                // query-string parameter.
                params.addQueryStringParameter("proId", item.getProId());
                params.addQueryStringParameter("content", item.getContent());
                params.addQueryStringParameter("invoiceId", item.getId());
                params.addQueryStringParameter("invoiceNo", item.getInvoiceNo());
                params.addQueryStringParameter("userId", item.getUserId());
                params.addQueryStringParameter("userName", item.getUserName());
                params.addQueryStringParameter("cancelReason", reason);
                params.addQueryStringParameter("title", item.getTitle());
                params.addQueryStringParameter("mobile", item.getMobile());
                params.addQueryStringParameter("amount", item.getAmount() + "");
                params.addQueryStringParameter("tenantId", item.getTenantId());

                x.http().post(params, new Callback.CommonCallback<String>() {
                    @Override
                    public void onSuccess(String result) {
                        Log.d("result==", params + result);
                        TypeToken<BaseResponse<Boolean>> typeToken = new TypeToken<BaseResponse<Boolean>>() {
                        };
                        BaseResponse<Boolean> response = BaseResponse.parse(result, typeToken);
                        if (response != null && response.getStatusCode() == 1) {
                            // The Boolean payload decides the outcome. True closes the dialog and
                            // reloads from page 1 so the row shows its new state; false only shows
                            // a failure toast.
                            if (response.getDataPoints()) {
                                ToastUtils.showToast(InvoiceRecodeActivity.this, "申请作废已提交");
                                mInvoiceRevokeDialog.dismiss();
                                page = 1;
                                getData();
                            } else {
                                ToastUtils.showToast(InvoiceRecodeActivity.this, "申请作废失败");
                            }
                        } else if (response != null) {
                            ToastUtils.showToast(InvoiceRecodeActivity.this, response.getStatusMessage());
                        }
                        dialogDismiss();
                    }

                    @Override
                    public void onError(Throwable ex, boolean isOnCallback) {
                        ex.printStackTrace();
                        dialogDismiss();
                        if (ex instanceof HttpException) {
                            HttpException httpEx = (HttpException) ex;
                            String errorCode = httpEx.getErrorCode();
                            String result = httpEx.getResult();
                            Log.e(TAG, "HttpException - errorCode: " + errorCode + ", result: " + result);
                            // A 401 with the not-logged-in text opens LoginActivity and skips the
                            // error log and toast below.
                            if (errorCode.equals("401") && result != null && result.contains("未登录")) {
                                Intent intent = new Intent(InvoiceRecodeActivity.this, LoginActivity.class);
                                startActivity(intent);
                                return;
                            }
                        }
                        Log.e("error==", ex.getMessage());
                        ToastUtils.showToast(InvoiceRecodeActivity.this, "获取数据失败");
                    }

                    @Override
                    public void onCancelled(CancelledException cex) {
                        dialogDismiss();
                    }

                    @Override
                    public void onFinished() {
                        dialogDismiss();
                    }
                });
            }

            @Override
            public void onFailure(String msg) {

            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only result code 1 from request code 1 triggers a reload from page 1; the reissue button
        // is the screen started with that request code. Any other result leaves the list as it is.
        if (requestCode == 1 && resultCode == 1) {
            page = 1;
            getData();
        }
    }
}

/*
 * Shows the user's earnings summary and links to the related list screens. onCreate injects the
 * views and calls initView, which sets the title, builds the loading dialog and starts getData.
 * getData posts an empty JSON body to the balance endpoint and, when the reply's ret is 0, parses
 * its data into a WalletBean and fills three price labels. OnBtnClick routes taps to the
 * bank-card, withdrawal-request, income and withdrawal-history screens, or closes the page.
 */
package com.selvavio.andr.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.selvavio.andr.R;
import com.selvavio.andr.WalletBean;
import com.selvavio.andr.bean.BaseBean;
import com.selvavio.andr.util.HttpUtil;
import com.selvavio.andr.util.ToastUtils;
import com.selvavio.andr.util.Tool;

import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 钱包
 */
@ContentView(R.layout.activity_wallet)
public class WalletActivity extends BaseActivity {
    private final static String TAG = WalletActivity.class.getName();

    @ViewInject(R.id.title)
    private TextView title;

    @ViewInject(R.id.price_tv)
    private TextView price_tv;
    @ViewInject(R.id.sum_price_tv)
    private TextView sum_price_tv;
    @ViewInject(R.id.tixian_price_tv)
    private TextView tixian_price_tv;
    @ViewInject(R.id.sure_tv)
    private TextView sure_tv;

    @ViewInject(R.id.income_rl)
    private RelativeLayout income_rl;
    @ViewInject(R.id.tixian_rl)
    private RelativeLayout tixian_rl;
    @ViewInject(R.id.bankcard_rl)
    private RelativeLayout bankcard_rl;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        x.view().inject(this);
        //初始化界面
        initView();
    }

    @Override
    protected void initView() {
        super.initView();
        title.setText("收益管理");
        // The dialog is assigned here, before getData calls dialogShow.
        loadingDialog = createLoadingDialog(context, null);
        getData();
    }

    /**
     * 点击事件
     *
     * @param view
     */
    @Event(type = View.OnClickListener.class, value = {R.id.back, R.id.income_rl, R.id.tixian_rl, R.id.sure_tv, R.id.bankcard_rl, 2131362541})
    private void OnBtnClick(View view) {
        Intent mIntent;
        // Only the five ids below are handled; a click on any other id registered in the
        // annotation falls through and does nothing.
        switch (view.getId()) {
            case R.id.bankcard_rl:
                mIntent = new Intent(this, BankListActivity.class);
                mIntent.putExtra("from", 1);
                enterActivity(mIntent);
                break;
            case R.id.sure_tv://申请提现
                enterActivity(new Intent(this, ApplyTixianActivity.class));
                break;
            case R.id.income_rl://收益
                enterActivity(new Intent(this, IncomeListActivity.class));
                break;
            case R.id.tixian_rl://提现
                enterActivity(new Intent(this, TixianListActivity.class));
                break;
            case R.id.back:
                finish();
                break;
        }
    }

    /**
     * 获取收益数据
     */
    private void getData() {
        // With no network the request is skipped and noNetError reports it, so the dialog is never
        // shown.
        if (!HttpUtil.isNetworkConnected(this)) {
            noNetError();
            return;
        }
        dialogShow();
        JSONObject jsonObject = new JSONObject();
        // Tool.getParams builds the request from the empty JSON body and the endpoint.
        RequestParams params = Tool.getParams(jsonObject.toString(), this, "https://api.example/rest/serviceOrder/countBalance");
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                dialogDismiss();
                BaseBean bean = BaseBean.praseJSONObject(result);
                if (bean != null) {
                    // This endpoint signals success with ret 0; any other value shows the server's
                    // msg instead.
                    if (bean.getRet() == 0) {
                        WalletBean wb = new Gson().fromJson(bean.getData(), WalletBean.class);
                        // Both getIncome and getWithdrawal must be numeric strings, because they
                        // are parsed with Double.parseDouble and no catch surrounds this block.
                        price_tv.setText(Tool.priceFormat(Double.parseDouble(wb.getIncome())));
                        // The lifetime total is the current income plus the amount already
                        // withdrawn. For example, an income of "12.5" and a withdrawal of "7.5"
                        // give 20.0, which Tool.priceFormat then formats.
                        double Sum =
                                Double.parseDouble(wb.getIncome()) + Double.parseDouble(wb.getWithdrawal());
                        sum_price_tv.setText("累计获取：￥" + Tool.priceFormat(Sum));
                        tixian_price_tv.setText("已提现：￥" + Tool.priceFormat(Double.parseDouble(wb.getWithdrawal())));

                    } else {
                        ToastUtils.showToast(bean.getMsg());
                    }
                } else {
                    ToastUtils.showToast("服务器返回数据解析失败");
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // Logs the failure, lets httpError report it, and closes the dialog.
                ex.printStackTrace();
                httpError(ex);
                dialogDismiss();
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
                dialogDismiss();
            }

            @Override
            public void onFinished() {
                // dialogDismiss is repeated in every callback so the dialog closes on whichever
                // path ends the request.
                dialogDismiss();
            }
        });
    }
}

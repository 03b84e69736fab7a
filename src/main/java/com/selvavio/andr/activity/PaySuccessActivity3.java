/*
 * Shows the result screen after a monthly donation plan is opened. It reads Id and from from the
 * launching Intent and fetches the plan detail. When from is "1" it then fetches the pairing pool
 * before filling the texts. Both requests first get a token from TokenManager and send it as the
 * X-token header. The pool request sends the stored detail's poolId, so it can only run after the
 * detail has arrived. setData picks the texts by project-name substrings and toggles the invoice
 * row. The share button opens one of two dialogs, and each has its own Handler that saves a
 * screenshot when confirm is pressed.
 */
package com.selvavio.andr.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.selvavio.andr.R;
import com.selvavio.andr.bean.BaseResponse;
import com.selvavio.andr.bean.MonthDetailBean;
import com.selvavio.andr.bean.MonthPairPollBean;
import com.selvavio.andr.util.CaptureSaveUtil;
import com.selvavio.andr.util.HttpUtil;
import com.selvavio.andr.util.ToastUtils;
import com.selvavio.andr.util.TokenManager;
import com.selvavio.andr.util.Tool;
import com.selvavio.andr.views.ShareMonthDialog;
import com.selvavio.andr.views.ShareMonthDialog1;

import org.xutils.common.Callback;
import org.xutils.ex.HttpException;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * The xUtils ContentView annotation binds the layout, and the inject call in onCreate fills every
 * field marked ViewInject.
 */
@ContentView(R.layout.activity_pay_success3)
public class PaySuccessActivity3 extends BaseActivity {

    private static final String TAG = PaySuccessActivity3.class.getSimpleName();

    @ViewInject(R.id.title)
    private TextView title;

    @ViewInject(R.id.success_title_tv)
    private TextView success_title_tv;

    @ViewInject(R.id.content_tv)
    private TextView content_tv;

    @ViewInject(R.id.content_tv1)
    private TextView content_tv1;

    /**
     * Holds the plan detail from the first request and is null until that request succeeds, which
     * is why the share button checks it before opening a dialog.
     */
    private MonthDetailBean mMonthDetailBean;
    /**
     * Set only when from is "1" and the pool request succeeds; the paired share dialog cannot open
     * without it.
     */
    private MonthPairPollBean mMonthPairPollBean;
    private String mTeamId;
    /**
     * Launch mode taken from the "from" extra: "1" chains the pool request and adds the pairing
     * line, and "0" selects the share dialog that needs only the detail.
     */
    private String mFrom;
    private String mId;

    /**
     * The builders are kept in fields because the handlers later read their layoutToCapture to
     * take the screenshot.
     */
    private ShareMonthDialog.Builder dialogBuilder;
    private ShareMonthDialog1.Builder dialogBuilder1;
    private ShareMonthDialog sharedialog;
    private ShareMonthDialog1 sharedialog1;

    @ViewInject(R.id.invoic_opened_ly)
    private LinearLayout invoicOpenedLy;
    @ViewInject(R.id.invoic_opened_tv)
    private TextView invoicOpenedTv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Injection must run before initView, because initView writes to the injected title view.
        x.view().inject(this);
        initView();
    }

    @Override
    protected void initView() {
        super.initView();
        title.setText("开通成功");
        mId = getIntent().getStringExtra("Id");
        mFrom = getIntent().getStringExtra("from");
        getDetailInfo();
    }

    /**
     * With no network it reports the error and returns before the progress dialog is shown, so
     * that path needs no dismiss.
     */
    private void getDetailInfo() {
        if (!HttpUtil.isNetworkConnected(this)) {
            noNetError();
            return;
        }
        dialogShow();
        TokenManager.getInstance(this).getToken(new TokenManager.TokenCallback() {
            @Override
            public void onSuccess(String token) {
                RequestParams params = Tool.getParams("", PaySuccessActivity3.this, "https://api.charity.example/api/donatemethod/monthDonate/front/getDetailById");
                params.addHeader("X-token", token);
                params.addQueryStringParameter("id", mId);
                x.http().get(params, new Callback.CommonCallback<String>() {
                    @Override
                    public void onSuccess(String result) {
                        Log.d(TAG, "result1==" + params + result);
                        BaseResponse<MonthDetailBean> parse = BaseResponse.parse(result, new TypeToken<BaseResponse<MonthDetailBean>>() {
                        });

                        // Status code 1 marks success. Any other code shows the server's message,
                        // and a body that fails to parse shows a generic failure toast.
                        if (null != parse && parse.getStatusCode() == 1) {
                            mMonthDetailBean = parse.getDataPoints();

                            // When from is "1", filling the texts waits for the pool request,
                            // which calls setData itself; otherwise the texts are filled right
                            // away.
                            if(mFrom.equals("1")){
                                getPollObj();
                            }else{
                                setData();
                            }

                        } else {
                            ToastUtils.showToast(PaySuccessActivity3.this, null != parse ? parse.getStatusMessage() : "获取数据失败");
                        }
                        // getPollObj does not call dialogShow, so the progress dialog closes here
                        // while the pool request is still running.
                        dialogDismiss();

                    }

                    @Override
                    public void onError(Throwable ex, boolean isOnCallback) {
                        ex.printStackTrace();
                        dialogDismiss();
                        // Only an HTTP 401 whose body contains the not-logged-in marker opens
                        // LoginActivity and skips the toast. Every other error ends with the
                        // generic failure toast.
                        if (ex instanceof HttpException) {
                            HttpException httpEx = (HttpException) ex;
                            String errorCode = httpEx.getErrorCode();
                            String errorMessage = httpEx.getResult();
                            Log.e(TAG, "HttpException - errorCode: " + errorCode + ", result: " + errorMessage);
                            if (errorCode.equals("401")) {
                                if (errorMessage != null && errorMessage.contains("未登录")) {
                                    Intent i = new Intent(PaySuccessActivity3.this, LoginActivity.class);
                                    startActivity(i);
                                    return;
                                }
                            }
                        }
                        ToastUtils.showToast(PaySuccessActivity3.this, "获取数据失败");

                    }


                    // xUtils calls onFinished after success, error or cancel, so this dismiss runs
                    // on each path.
                    @Override
                    public void onFinished() {
                        dialogDismiss();
                    }

                    @Override
                    public void onCancelled(CancelledException cex) {
                        dialogDismiss();

                    }
                });
            }

            // If no token is obtained, no request is sent and only the token failure toast is
            // shown.
            @Override
            public void onFailure(String error) {
                dialogDismiss();
                ToastUtils.showToast(PaySuccessActivity3.this, "获取token失败");

            }
        });
    }

    /**
     * Called only from the detail callback and relies on mMonthDetailBean being set there, since
     * it sends that bean's pool id as poolId.
     */
    private void getPollObj() {
        if (!HttpUtil.isNetworkConnected(this)) {
            noNetError();
            return;
        }
        TokenManager.getInstance(this).getToken(new TokenManager.TokenCallback() {
            @Override
            public void onSuccess(String token) {
                RequestParams params = Tool.getParams("", PaySuccessActivity3.this, "https://api.charity.example/api/donatemethod/pairFundingPool/front/getPoolVOById");
                params.addHeader("X-token", token);
                params.addQueryStringParameter("poolId", mMonthDetailBean.getPoolId());
                x.http().get(params, new Callback.CommonCallback<String>() {
                    @Override
                    public void onSuccess(String result) {
                        Log.d(TAG, "result2==" + params + result);
                        BaseResponse<MonthPairPollBean> parse = BaseResponse.parse(result, new TypeToken<BaseResponse<MonthPairPollBean>>() {
                        });

                        if (null != parse && parse.getStatusCode() == 1) {
                            mMonthPairPollBean = parse.getDataPoints();
                            // setData runs only after the pool data arrives; if the request fails,
                            // the texts keep whatever the layout shows.
                            setData();
                        } else {
                            ToastUtils.showToast(PaySuccessActivity3.this, null != parse ? parse.getStatusMessage() : "获取数据失败");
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
                            String errorMessage = httpEx.getResult();
                            Log.e(TAG, "HttpException - errorCode: " + errorCode + ", result: " + errorMessage);
                            if (errorCode.equals("401")) {
                                if (errorMessage != null && errorMessage.contains("未登录")) {
                                    Intent i = new Intent(PaySuccessActivity3.this, LoginActivity.class);
                                    startActivity(i);
                                    return;
                                }
                            }
                        }
                        ToastUtils.showToast(PaySuccessActivity3.this, "获取数据失败");

                    }


                    @Override
                    public void onFinished() {
                        dialogDismiss();
                    }

                    @Override
                    public void onCancelled(CancelledException cex) {
                        dialogDismiss();

                    }
                });
            }

            @Override
            public void onFailure(String error) {
                dialogDismiss();
                ToastUtils.showToast(PaySuccessActivity3.this, "获取token失败");
            }
        });
    }

    /**
     * The greeting depends on one project-name substring. The body text uses a wider test over
     * four substrings, so a name containing only 学 still gets the youth-oriented wording.
     */
    private void setData() {
        if (mMonthDetailBean.getProjectName().contains("希望工程")) {
            success_title_tv.setText("欢迎您加入希望工程月捐计划");
        } else {
            success_title_tv.setText("欢迎您加入月捐计划");
        }

        if (mMonthDetailBean.getProjectName().contains("希望") || mMonthDetailBean.getProjectName().contains("学") || mMonthDetailBean.getProjectName().contains("童") || mMonthDetailBean.getProjectName().contains("少年")) {
            content_tv.setText("非常感谢您的信任与支持，选择成为" + mMonthDetailBean.getProjectName() + "的月捐人，与我们一起为青少年提供新助力,播种新希望! " +
                    "您的相伴相随将让青少年的成长之路充满更多希望。");

            if (mFrom.equals("1")) {
                // An estimate of 0 months means the pairing is already full this month. Any other
                // value, for example 3, is shown as the wait in months before one pairing (a
                // student in this branch).
                if (mMonthDetailBean.getEstimatedMonths() == 0) {
                    content_tv1.setText("参与人数已满，本月即可结对成功");
                } else {
                    content_tv1.setText("【" + mMonthDetailBean.getEstimatedMonths() + "个月】后您将成功结对1名学生，若您想快速完成结对，可邀请家人和朋友一起参与");
                }
            }
        } else {
            content_tv.setText("非常感谢您的信任与支持，选择成为" + mMonthDetailBean.getProjectName() + "的月捐人！与我们一起提供爱心助力，用行动传递温暖与希望。您的每一份善意，都将为他们的生活增添一份希望。");

            // Same pairing line as the youth branch, but it names a partner instead of a student
            // and is shown only when from is "1".
            if (mFrom.equals("1")) {
                if (mMonthDetailBean.getEstimatedMonths() == 0) {
                    content_tv1.setText("参与人数已满，本月即可结对成功");
                } else {
                    content_tv1.setText("【" + mMonthDetailBean.getEstimatedMonths() + "个月】后您将成功结对1名伙伴，若您想更快完成结对，邀请家人和朋友一起参与，让爱更有力量！");
                }
            }

        }

        // The invoice row is shown with the issued text only when Tool reports automatic invoicing
        // for the plan's tenant; otherwise the row is hidden.
        Tool.isAutoInvoice(this, mMonthDetailBean.getTenantId(), new Tool.InvoiceCheckCallback() {
            @Override
            public void onResult(boolean enable) {
                if (enable) {
                    invoicOpenedLy.setVisibility(View.VISIBLE);
                    invoicOpenedTv.setText("您的公益捐赠票据已开具  | ");
                } else {
                    invoicOpenedLy.setVisibility(View.GONE);
                    invoicOpenedTv.setText("您的公益捐赠票据可在线申领  | ");
                }
            }
        });

    }


    /**
     * The xUtils Event annotation routes clicks on these four view ids to this single handler.
     */
    @Event(value = {R.id.back, R.id.invoic_opened_ly, R.id.share_btn, R.id.to_detail_btn}, type = View.OnClickListener.class)
    private void onBtnClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.invoic_opened_ly:
                // Login is checked asynchronously. The invoice record screen opens only for a
                // logged-in user, and otherwise Tool sends the user to login.
                Tool.isLogin(context, new Tool.LoginCheckCallback() {
                    @Override
                    public void onResult(boolean login) {
                        if (login) {
                            Intent i = new Intent(PaySuccessActivity3.this, InvoiceRecodeActivity.class);
                            enterActivity(i);
                        } else {
                            Tool.goLogin(context);
                        }
                    }
                });
                break;
            case R.id.share_btn:
                if (null != mMonthDetailBean) {
                    // From "0" uses the dialog built from the detail alone. Any other value also
                    // needs the pool data, so a tap is ignored until that data has loaded.
                    if (mFrom.equals("0")) {
                        openShareDialog1();
                    } else {
                        if (null != mMonthPairPollBean) {
                            openShareDialog();
                        }
                    }

                }
                break;
            case R.id.to_detail_btn:
                // The list screen receives the int extra 3 as its from value. This screen then
                // finishes, so going back does not return to it.
                Intent intent = new Intent(this, DonationMonthTogetherListActivity.class);
                intent.putExtra("from", 3);
                enterActivity(intent);
                finish();
                break;
        }
    }

    /**
     * The no-argument Handler binds to the Looper of the thread that creates the activity. Only
     * what 101, sent by the confirm button, captures dialogBuilder's layout, saves it and
     * dismisses the dialog. The 102 sent by cancel matches no branch.
     */
    Handler shareshandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 101) {
                //在此将对话框截图保存到本地

                Bitmap bm = captureLayout(dialogBuilder.layoutToCapture);
                CaptureSaveUtil.saveBitmap(PaySuccessActivity3.this, bm, "公益分享");

                sharedialog.dismiss();
            }
        }
    };
    /**
     * Same as shareshandler, but it serves the dialog opened when from is "0" and reads
     * dialogBuilder1 and sharedialog1.
     */
    Handler shareshandler1 = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 101) {
                //在此将对话框截图保存到本地

                Bitmap bm = captureLayout(dialogBuilder1.layoutToCapture);
                CaptureSaveUtil.saveBitmap(PaySuccessActivity3.this, bm, "公益分享");

                sharedialog1.dismiss();
            }
        }
    };

    //打开分享对话框
    private void openShareDialog() {
        // Both buttons only post a message, so the capture and dismiss run later on the handler's
        // thread rather than inside the click itself.
        dialogBuilder = new ShareMonthDialog.Builder(context);
        sharedialog = dialogBuilder.setData(mMonthDetailBean, mMonthPairPollBean).setCancelButton(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                shareshandler.sendEmptyMessage(102);
            }
        }).setConfirmButton(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View paramView) {
                        shareshandler.sendEmptyMessage(101);
                    }
                }).create();
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                sharedialog.show();
            }
        });
    }

    /**
     * Mirrors openShareDialog for the from "0" case: it passes only the detail bean and routes
     * both buttons through shareshandler1.
     */
    private void openShareDialog1() {
        dialogBuilder1 = new ShareMonthDialog1.Builder(context);
        sharedialog1 = dialogBuilder1.setData(mMonthDetailBean).setCancelButton(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                shareshandler1.sendEmptyMessage(102);
            }
        }).setConfirmButton(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View paramView) {
                        shareshandler1.sendEmptyMessage(101);
                    }
                }).create();
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                sharedialog1.show();
            }
        });
    }

    //对整个layout视图进行截屏 可以当成将视图转成Bitmap的方法调用
    private static Bitmap captureLayout(View v) {

        //使下面的方法启用绘图缓存
        v.setDrawingCacheEnabled(true);
        //调用下面的方法刷新绘图缓存
        v.buildDrawingCache();
        //获取绘图缓存中的Bitmap
        Bitmap bitmap = Bitmap.createBitmap(v.getDrawingCache());
        //停用绘图缓存
        v.setDrawingCacheEnabled(false);
        // createBitmap copied the cached image before the cache was disabled, so the returned
        // bitmap stays usable after the cache is destroyed.
        return bitmap;
    }
}

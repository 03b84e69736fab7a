/*
 * Shows one "together donate" team page: the team itself, the project it supports, that project's
 * progress article, recent donations and the child teams that follow it. It also offers donating,
 * sharing, a certificate and starting a child team. Each load is an xUtils GET that first gets a
 * token from TokenManager and sends it as the X-token header. onResume starts a chain: getUserInfo
 * (skipped when the page was opened with from 5) keeps the user avatar and calls getDetailInfo.
 * getDetailInfo sets mDonationDetail and starts the statistics, project, progress and child-team
 * requests, and getProjectDetail then calls getSecurity. Most click handlers and several requests
 * read mDonationDetail, so they depend on a finished detail load.
 */
package com.selvavio.andr.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.selvavio.andr.R;
import com.selvavio.andr.adapter.AAComAdapter;
import com.selvavio.andr.adapter.AAViewHolder;
import com.selvavio.andr.bean.BaseBean;
import com.selvavio.andr.bean.BaseResponse;
import com.selvavio.andr.bean.FunctionBean;
import com.selvavio.andr.bean.LoveBroadcastBean;
import com.selvavio.andr.bean.PageResponse;
import com.selvavio.andr.bean.PlanBean;
import com.selvavio.andr.bean.ProjectBean;
import com.selvavio.andr.bean.ProjectProgressBean;
import com.selvavio.andr.bean.StasticBean;
import com.selvavio.andr.bean.TogetherDonateDetailBean;
import com.selvavio.andr.bean.TradeInfoBean;
import com.selvavio.andr.bean.UserBean;
import com.selvavio.andr.bean.ZhuliBean;
import com.selvavio.andr.util.CaptureSaveUtil;
import com.selvavio.andr.util.HttpUtil;
import com.selvavio.andr.util.ToastUtils;
import com.selvavio.andr.util.TokenManager;
import com.selvavio.andr.util.Tool;
import com.selvavio.andr.views.CertificateDialog;
import com.selvavio.andr.views.MyListView;
import com.selvavio.andr.views.ShareTogetherTeamDialog;
import com.selvavio.andr.views.TogtherStasticDialog;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.ex.HttpException;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_together_donate_page_detail)
public class TogetherDonatePageDetailActivity extends BaseActivity {
    /**
     * Log tag, used only when the child-team request fails with an HttpException.
     */
    private static final String TAG = "TogetherDonatePageDetailActivity";

    private static final int CAMERA_PERMISSIONS_REQUEST_CODE = 0x000003;


    private String photos = "";


    private String localPhotos = "";


    @ViewInject(value = R.id.title)
    private TextView title;

    @ViewInject(value = R.id.iv_avatar)
    private ImageView ivAvatar;

    @ViewInject(value = R.id.company_name_tv)
    private TextView company_name_tv;
    @ViewInject(value = R.id.tv_info)
    private TextView tv_info;

    @ViewInject(value = R.id.tip_tv)
    private TextView tip_tv;
    @ViewInject(value = R.id.edit_tv)
    private TextView edit_tv;

    @ViewInject(value = R.id.project_img_iv)
    private ImageView project_img_iv;
    @ViewInject(value = R.id.project_name_tv)
    private TextView project_name_tv;
    @ViewInject(value = R.id.already_amount_tv)
    private TextView already_amount_tv;
    @ViewInject(value = R.id.all_count_tv)
    private TextView all_count_tv;
    @ViewInject(value = R.id.go_project_detail_tv)
    private TextView go_project_detail_tv;

    @ViewInject(value = R.id.progess_iv)
    private ImageView progess_iv;
    @ViewInject(value = R.id.progess_name_tv)
    private TextView progess_name_tv;
    @ViewInject(value = R.id.progess_time_tv)
    private TextView progess_time_tv;
    @ViewInject(value = R.id.progess_content_tv)
    private TextView progess_content_tv;

    @ViewInject(value = R.id.progess_ly)
    private LinearLayout progess_ly;

    @ViewInject(value = R.id.webView)
    private WebView webView;

    @ViewInject(value = R.id.scroller)
    private ScrollView scroller;

    @ViewInject(value = R.id.love_listView)
    private MyListView love_listView;
    @ViewInject(value = R.id.love_size_tv)
    private TextView love_size_tv;

    private AAComAdapter mLoveBroadcastAdapter;


    @ViewInject(value = R.id.donation_zhuli_ly)
    private LinearLayout donation_zhuli_ly;

    @ViewInject(value = R.id.amount_current_tv)
    private TextView amount_current_tv;
    @ViewInject(value = R.id.amount_zhuli_tv)
    private TextView amount_zhuli_tv;
    @ViewInject(value = R.id.zhuli_tip_tv)
    private TextView zhuli_tip_tv;
    @ViewInject(value = R.id.create_zhuli_tv)
    private TextView create_zhuli_tv;
    @ViewInject(value = R.id.zhulilist_more_tv)
    private TextView zhuli_list_more_tv;

    @ViewInject(value = R.id.zhuli_listview)
    private LinearLayout zhuli_listview;

    @ViewInject(value = R.id.btn_donation)
    private Button btn_donation;
    @ViewInject(value = R.id.btn_share)
    private Button btn_share;
    @ViewInject(value = R.id.btn_cer)
    private Button btn_cer;

    /**
     * Both the share dialog and its builder are kept because shareshandler reads
     * dialogBuilder.layoutToCapture and dismisses sharedialog after the confirm button posts
     * message 101. Each call to openShareDialog replaces both, so they always belong to the same
     * dialog.
     */
    private ShareTogetherTeamDialog sharedialog;
    private ShareTogetherTeamDialog.Builder dialogBuilder;
    /**
     * Certificate dialog, built by openCerDialog once getImageurl returns the image path; both of
     * its buttons post to cershandler.
     */
    private CertificateDialog cerdialog;
    private CertificateDialog.Builder cerdialogBuilder;
    /**
     * Statistics dialog, built from stasticBean when the current-amount row is tapped.
     */
    private TogtherStasticDialog stasticdialog;
    private TogtherStasticDialog.Builder stasticdialogBuilder;
    /**
     * Launch mode from the "from" extra, 0 when the extra is absent. With 5, onResume skips
     * getUserInfo and getDetailInfo uses only the team logo as avatar. With 0 or 1, the share
     * dialog opens after every successful detail load. Pages opened from this screen are given 4
     * (parent team) or 5 (child team).
     */
    private int mFrom = 0;
    /**
     * Team id from the "Id" extra. It keys the detail request, the donation list (sent as
     * paymentMethodKey) and the edit screen.
     */
    private String mId = "";
    private String mCode = "";
    private TogetherDonateDetailBean detailBean = new TogetherDonateDetailBean();

    private TogetherDonateDetailBean parentDetailBean = new TogetherDonateDetailBean();


    /**
     * Rows of the donation list. getLoveBroadcastList replaces this reference with each response's
     * list and hands it to the adapter through resetData, so the adapter is not tied to the first
     * list object.
     */
    private List<LoveBroadcastBean> mLoveBroadcastList = new ArrayList<>();
    /**
     * Child teams drawn by setZhuliData. A page-1 response replaces the list, later pages append
     * to it, and an empty or null list swaps in a new empty list.
     */
    private List<ZhuliBean> mZhuList = new ArrayList<>();

    /**
     * Page of the child-team list last asked for. getZhuliList compares it with the response's
     * page count to choose the "more" label, and when it is 1 the response replaces mZhuList
     * instead of appending.
     */
    private int zhuliPage = 1;

    /**
     * Set to true by getSecurity when a function entry lets the "start a child team" link show.
     */
    private boolean isEnable;

    /**
     * Team detail from the latest status-1 response of getDetailInfo, which assigns it before
     * checking it, so an empty data field leaves it null. It stays null until the first load
     * finishes.
     */
    private TogetherDonateDetailBean mDonationDetail;
    /**
     * Totals from getStasticCount. Until it is non-null, taps on the current-amount row do
     * nothing.
     */
    private StasticBean stasticBean;
    /**
     * User logo from getUserInfo. getDetailInfo uses it when the team has no logo; it stays null
     * for pages opened with from 5.
     */
    private String avatarString;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Injection has to come before initView, which writes to the injected title view and sets
        // the adapter on the injected list view.
        x.view().inject(this);
        initView();
    }

    @Override
    protected void initView() {
        super.initView();
        title.setText("一起捐详情");
        // getUserInfo shows this loading dialog, and the callbacks of every request dismiss it.
        loadingDialog = createLoadingDialog(context, "");
        // The adapter is created on the empty mLoveBroadcastList before any data arrives, so the
        // list is ready when getLoveBroadcastList resets its data.
        initLoveBroadcastUi();
        // Extras are read here once, but the data that depends on them loads in onResume.
        mFrom = getIntent().getIntExtra("from", 0);
        mId = getIntent().getStringExtra("Id");
        mCode = getIntent().getStringExtra("code");
    }

    /**
     * Creates the donation list adapter over item_broadcast2 rows. For each row, convert shows a
     * fixed label for anonymous donations and the donor name otherwise. It also shows the pay time
     * and an amount line, and loads the donor photo only when a URL is present.
     */
    public void initLoveBroadcastUi() {
        mLoveBroadcastAdapter = new AAComAdapter<LoveBroadcastBean>(this, R.layout.item_broadcast2, mLoveBroadcastList) {
            @Override
            public void convert(AAViewHolder holder, LoveBroadcastBean item) {
                holder.getLine(R.id.love_item_lys);

                ImageView imageView = holder.getImage(R.id.love_broadcast_avatar);
                TextView tv_name = holder.getTextView(R.id.love_broadcast_username_tv);
                TextView tv_time = holder.getTextView(R.id.love_broadcast_time_tv);
                TextView tv_amount = holder.getTextView(R.id.love_broadcast_amount_tv);

                if (item.isAnonymous()) {
                    tv_name.setText("爱心人士");
                } else {
                    tv_name.setText(item.getDonationNameExt());
                }

                tv_time.setText(item.getPayTime());
                // The amount is joined into the fixed text, so an amount of 50 renders as "支持50元".
                tv_amount.setText("支持" + item.getAmount() + "元");

                // A null or empty photo URL skips the load, so the row keeps whatever image its
                // view already holds.
                if (!TextUtils.isEmpty(item.getUserPhoto())){

                    Tool.getImage(TogetherDonatePageDetailActivity.this,item.getUserPhoto(),R.mipmap.default_head,imageView,true);
                }
            }
        };
        love_listView.setAdapter(mLoveBroadcastAdapter);
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Runs on first start and on every return to the screen, so all data reloads each time.
        // With from 5 the detail is fetched at once. Otherwise getUserInfo calls getDetailInfo
        // only after storing avatarString, so the avatar fallback is ready when the detail is
        // drawn.
        if (mFrom != 5) {
            getUserInfo();

        } else {
            getDetailInfo();
        }
        // The donation list needs only mId, so it is requested alongside the detail chain and not
        // after it.
        getLoveBroadcastList();
    }

    /**
     * xUtils routes clicks on every listed view id to this one method.
     */
    @Event(value = {R.id.back, R.id.btn_donation, R.id.create_zhuli_tv, R.id.btn_share, R.id.btn_cer, R.id.tip_tv, R.id.edit_tv, R.id.together_detail_current_rl, R.id.zhuli_tip_tv}, type = View.OnClickListener.class)
    private void onBtnClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.btn_donation:
                if (mDonationDetail != null) {
                    // The button label doubles as state. getDetailInfo sets the ended label for a
                    // top-level team in state 40, and then taps fall through without action.
                    if (btn_donation.getText().equals("我要捐赠")) {

                        // Tool.isLogin reports through a callback. Only a logged-in user reaches
                        // DonationOnceActivity with the project and this team's id; anyone else is
                        // sent to login.
                        Tool.isLogin(this, new Tool.LoginCheckCallback() {
                            @Override
                            public void onResult(boolean isLogin) {
                                if (isLogin) {
                                    Intent intent = new Intent();
                                    intent.putExtra("projectId", mDonationDetail.getProjectId());
                                    intent.putExtra("projectName", mDonationDetail.getProjectName());
                                    intent.putExtra("Id", mDonationDetail.getId());
                                    intent.putExtra("from", 2);
                                    intent.setClass(TogetherDonatePageDetailActivity.this, DonationOnceActivity.class);
                                    startActivity(intent);
                                } else {
                                    Tool.goLogin(TogetherDonatePageDetailActivity.this);
                                }
                            }
                        });

                    }
                }
                break;
            case R.id.btn_share:
                if (mDonationDetail != null) {
                    openShareDialog();
                }
                break;
            case R.id.btn_cer:
                if (mDonationDetail != null) {
                    getDonateMethod();
                }
                break;

            case R.id.edit_tv:
                // Opens the edit screen for this team through enterActivity with 1.
                // onActivityResult reloads the page when the result code is 1.
                Intent intent = new Intent();

                intent.putExtra("Id", mId);
                intent.putExtra("projectId", mDonationDetail.getProjectId());
                intent.putExtra("from", 2);
                intent.setClass(this, TogetherDonatePageActivity.class);
                enterActivity(intent, 1);
                break;
            case R.id.tip_tv:

                if (mDonationDetail != null) {
                    // Only a team with a parent id links anywhere. The parent opens in a new
                    // instance of this screen with from 4, so that instance loads user info before
                    // its detail, as every mode except 5 does.
                    if (!TextUtils.isEmpty(mDonationDetail.getPid())) {
                        Intent intent1 = new Intent(this, TogetherDonatePageDetailActivity.class);
                        intent1.putExtra("Id", mDonationDetail.getPid());
                        intent1.putExtra("from", 4);
                        enterActivity(intent1);
                    }
                }
                break;
            case R.id.together_detail_current_rl:
                // stasticBean stays null until getStasticCount succeeds, so this row does nothing
                // during loading or after a failed statistics request.
                if (stasticBean != null) {
                    openStasticDialog();
                }
                break;

            case R.id.zhuli_tip_tv:
                // Shows a one-button notice that explains child teams. The handler passed in only
                // calls the default handleMessage, so closing the notice has no further effect
                // here.
                Tool.createNoticeDialogOne(this, "知道了", "提示", "1.助力发起一起捐即跟随发起一起捐的队伍，助力发起新的一起捐；\n" +
                        "2.助力发起一起捐仅支持以队伍形式发起一起捐，新发起的一起捐所接受到的所有捐赠将单独统计。", "", new Handler() {
                    @Override
                    public void handleMessage(Message msg) {
                        super.handleMessage(msg);
                    }
                });
                break;
            case R.id.create_zhuli_tv:
                // Starts a new team under this one: from 1, the current team id as pId, and the
                // project id.
                if (mDonationDetail != null) {
                    Intent intent1 = new Intent(this, TogetherDonatePageActivity.class);
                    intent1.putExtra("projectId", mDonationDetail.getProjectId());
                    intent1.putExtra("from", 1);
                    intent1.putExtra("pId", mDonationDetail.getId());
                    startActivity(intent1);
                }
                break;
        }
    }

    /**
     * First step of the certificate flow. It asks for the project's method of type 2 and passes
     * the returned methodId to getImageurl. A failed token fetch ends the flow without a message.
     */
    private void getDonateMethod() {
        if (!HttpUtil.isNetworkConnected(this)) {
            noNetError();
        } else {
            TokenManager.getInstance(this).getToken(new TokenManager.TokenCallback() {
                @Override
                public void onSuccess(String token) {

                    RequestParams params = Tool.getParams("", TogetherDonatePageDetailActivity.this, "https://portal.example/api/project/projectmethod/gyb/get");
                    params.addHeader("X-token", token);
                    params.addQueryStringParameter("methodType", "2");
                    params.addQueryStringParameter("projectId", mDonationDetail.getProjectId());
                    x.http().get(params, new Callback.CommonCallback<String>() {
                        @Override
                        public void onSuccess(String responseData) {
                            Log.d("result==", "" + params + responseData);

                            BaseResponse<PlanBean> baseResponse = BaseResponse.parse(responseData, new TypeToken<BaseResponse<PlanBean>>() {
                            });
                            // Status code 1 marks success in every BaseResponse this screen
                            // parses. Any other code shows the server's message, or a generic
                            // failure text when parsing returned null.
                            if (baseResponse != null && baseResponse.getStatusCode() == 1) {
                                PlanBean planBean = baseResponse.getDataPoints();

                                getImageurl(planBean.getMethodId());
                            } else {
                                ToastUtils.showToast(TogetherDonatePageDetailActivity.this, baseResponse != null ? baseResponse.getStatusMessage() : "获取数据失败");
                            }


                            // onSuccess and onFinished both dismiss the loading dialog. xUtils
                            // calls onFinished after success, error or cancel, so every outcome
                            // closes it.
                            dialogDismiss();
                        }

                        @Override
                        public void onError(Throwable ex, boolean isOnCallback) {
                            ex.printStackTrace();
                            dialogDismiss();
                            ToastUtils.showToast(TogetherDonatePageDetailActivity.this, "获取数据失败");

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
                public void onFailure(String error) {

                }
            });
        }

    }

    /**
     * Second step of the certificate flow. It sends this team's id, the method id and a fixed page
     * URL, then opens the certificate dialog with the physical path from the TradeInfoBean.
     */
    private void getImageurl(String methodId) {
        if (!HttpUtil.isNetworkConnected(this)) {
            noNetError();
        } else {
            TokenManager.getInstance(this).getToken(new TokenManager.TokenCallback() {
                @Override
                public void onSuccess(String token) {

                    RequestParams params = Tool.getParams("", TogetherDonatePageDetailActivity.this, "https://portal.example/api/donatemethod/together/gyb/front/jet/getTeamCertImg");
                    params.addHeader("X-token", token);
                    params.addQueryStringParameter("donateTogetherId", mDonationDetail.getId());
                    params.addQueryStringParameter("methodId", methodId);
                    params.addQueryStringParameter("url", "https://portal.example/#/");
                    x.http().get(params, new Callback.CommonCallback<String>() {
                        @Override
                        public void onSuccess(String responseData) {
                            Log.d("result==", "" + params + responseData);

                            BaseResponse<TradeInfoBean> baseResponse = BaseResponse.parse(responseData, new TypeToken<BaseResponse<TradeInfoBean>>() {
                            });
                            // On success the returned path goes straight to openCerDialog;
                            // failures only toast, so no dialog opens.
                            if (baseResponse != null && baseResponse.getStatusCode() == 1) {
                                TradeInfoBean tradeInfoBean = baseResponse.getDataPoints();

                                openCerDialog(tradeInfoBean.getPhysicalPath());

                            } else {
                                ToastUtils.showToast(TogetherDonatePageDetailActivity.this, baseResponse != null ? baseResponse.getStatusMessage() : "获取数据失败");
                            }


                            dialogDismiss();
                        }

                        @Override
                        public void onError(Throwable ex, boolean isOnCallback) {
                            ex.printStackTrace();
                            dialogDismiss();
                            ToastUtils.showToast(TogetherDonatePageDetailActivity.this, "获取数据失败");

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
                public void onFailure(String error) {

                }
            });
        }
    }

    /**
     * Receives the share dialog's button messages on the thread that created the handler. 101,
     * from the confirm button, saves the share card and closes the dialog. 102, from cancel, does
     * nothing here.
     */
    Handler shareshandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 101:
                    // Save the share card as an image
                    Bitmap layoutBitmap = captureLayout(dialogBuilder.layoutToCapture);

                    // captureLayout reads the layout held by dialogBuilder, so the builder has to
                    // be the one that created sharedialog; openShareDialog assigns the two
                    // together. The bitmap goes to CaptureSaveUtil with a fixed title, and then
                    // the dialog is closed.
                    CaptureSaveUtil.saveBitmap(TogetherDonatePageDetailActivity.this, layoutBitmap, "公益分享");
                    sharedialog.dismiss();
                    break;
                case 102:
                    break;
            }
        }
    };

    /**
     * The certificate dialog's two buttons and the statistics dialog's cancel post here; neither
     * case takes any action.
     */
    Handler cershandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 101:
                    break;
                case 102:
                    break;
            }
        }
    };
    Handler stastichandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 101:
                    break;
                case 102:
                    break;
            }
        }
    };

    /**
     * First link of the load chain for every mode except 5. It shows the loading dialog, reads the
     * user with the token, keeps the user logo in avatarString and continues to getDetailInfo. A
     * reply whose message contains the not-logged-in text opens LoginActivity instead. Other
     * failures show the message, and a token failure shows a token error.
     */
    private void getUserInfo() {
        if (!HttpUtil.isNetworkConnected(this)) {
            noNetError();
        } else {

            dialogShow();
            TokenManager.getInstance(this).getToken(new TokenManager.TokenCallback() {
                @Override
                public void onSuccess(String token) {
                    new JSONObject();
                    RequestParams params = Tool.getParams("", TogetherDonatePageDetailActivity.this, "https://portal.example/api/user/user/getUserInfoByUserCenter");
                    params.addHeader("X-token", token);
                    x.http().get(params, new Callback.CommonCallback<String>() {
                        @Override
                        public void onSuccess(String responseData) {
                            Log.d("result==", "" + params + responseData);
                            // This reply uses a different envelope from BaseResponse, with ret,
                            // msg and data, and ret 1 means success.
                            BaseBean body = BaseBean.praseJSONObject(responseData);
                            if (body != null) {
                                if (body.getRet() == 1) {
                                    // Only this branch calls getDetailInfo, so a failed user
                                    // lookup leaves the page without detail data for modes other
                                    // than 5.
                                    UserBean userBean = new Gson().fromJson(body.getData(), UserBean.class);
                                    avatarString = userBean.getUserLogo();
                                    getDetailInfo();

                                } else if (body.getMsg().contains("未登录")) {
                                    dialogDismiss();

                                    Intent intent = new Intent(context, LoginActivity.class);
                                    enterActivity(intent);
                                } else {
                                    ToastUtils.showToast(TogetherDonatePageDetailActivity.this, body.getMsg());
                                    dialogDismiss();

                                }
                            } else {
                                httpDataError();
                            }
                        }

                        @Override
                        public void onError(Throwable ex, boolean isOnCallback) {
                            ex.printStackTrace();
                            // httpError reports the failure. onFinished dismisses the dialog again
                            // afterwards, which is harmless here because the same dismissal
                            // already ran.
                            httpError(ex);
                            dialogDismiss();
                        }

                        @Override
                        public void onFinished() {
                            dialogDismiss();
                        }

                        @Override
                        public void onCancelled(Callback.CancelledException cex) {

                        }
                    });
                }

                @Override
                public void onFailure(String error) {
                    dialogDismiss();
                    ToastUtils.showToast(TogetherDonatePageDetailActivity.this, "获取token失败");
                }
            });
        }

    }


    /**
     * Loads this team by mId and draws its header. It sets the avatar, edit link, company name,
     * description, parent hint, donate button state and child-team section visibility. It then
     * starts the statistics, project, progress and child-team requests and, for from 0 or 1, opens
     * the share dialog. A failed token fetch does nothing.
     */
    private void getDetailInfo() {
        if (!HttpUtil.isNetworkConnected(this)) {
            noNetError();
        } else {

            TokenManager.getInstance(this).getToken(new TokenManager.TokenCallback() {
                @Override
                public void onSuccess(String token) {
                    RequestParams params = Tool.getParams("", TogetherDonatePageDetailActivity.this, "https://portal.example/api/donatemethod/donatetogether/jet/get");
                    params.addHeader("X-token", token);
                    params.addQueryStringParameter("id", mId);
                    x.http().get(params, new Callback.CommonCallback<String>() {
                        @Override
                        public void onSuccess(String responseData) {
                            Log.d("result==", "" + params + responseData);
                            BaseResponse<TogetherDonateDetailBean> baseResponse = BaseResponse.parse(responseData, new TypeToken<BaseResponse<TogetherDonateDetailBean>>() {
                            });
                            if (baseResponse != null && baseResponse.getStatusCode() == 1) {
                                mDonationDetail = baseResponse.getDataPoints();

                                if (mDonationDetail != null) {

                                    // With from 5 only the team logo is used. Otherwise an empty
                                    // logo falls back to avatarString, and that value is also
                                    // stored on the bean through setAvaterStr, so the
                                    // mDonationDetail later passed to the share dialog carries it.
                                    if (mFrom == 5) {
                                        Tool.getImage(TogetherDonatePageDetailActivity.this, mDonationDetail.getLogo(), R.mipmap.default_head, ivAvatar, true);

                                    } else {
                                        if (TextUtils.isEmpty(mDonationDetail.getLogo())) {
                                            mDonationDetail.setAvaterStr(avatarString);
                                            Tool.getImage(TogetherDonatePageDetailActivity.this, avatarString, R.mipmap.default_head, ivAvatar, true);
                                        } else {
                                            Tool.getImage(TogetherDonatePageDetailActivity.this, mDonationDetail.getLogo(), R.mipmap.default_head, ivAvatar, true);

                                        }
                                    }

                                    // The edit link shows only for teams whose detail reports
                                    // isCreated.
                                    if (mDonationDetail.isCreated()) {
                                        edit_tv.setVisibility(View.VISIBLE);
                                    } else {
                                        edit_tv.setVisibility(View.GONE);
                                    }
                                    company_name_tv.setText(mDonationDetail.getCompanyName());
                                    tv_info.setText(mDonationDetail.getDescription());
                                    // A top-level team (empty pid) shows the invitation text. A
                                    // child team shows the parent's name in the theme color
                                    // followed by " > ", and a tap on tip_tv then opens that
                                    // parent.
                                    if (TextUtils.isEmpty(mDonationDetail.getPid())) {
                                        tip_tv.setText("邀请您一起做公益");
                                    } else {
                                        int color = getResources().getColor(R.color.main_tab_select);
                                        // The mask keeps the low 24 bits of the ARGB color for the
                                        // font tag. For example 0xFFE53935 & 0xFFFFFF gives
                                        // 0xE53935, formatted as "#E53935"; %06X pads with zeros,
                                        // so 0xFF0000FF becomes "#0000FF".
                                        String hexColor = String.format("#%06X", (0xFFFFFF & color));
                                        if (!TextUtils.isEmpty(mDonationDetail.getPid())) {
                                            String htmlString = "正在助力<font color=\"" + hexColor + "\">" + mDonationDetail.getPName() + " > " + "</font>";
                                            tip_tv.setText(Html.fromHtml(htmlString));
                                        } else {
                                            String htmlString = "正在助力<font color=\"" + hexColor + "\">" + mDonationDetail.getPName() + "</font>";
                                            tip_tv.setText(Html.fromHtml(htmlString));
                                        }
                                    }

                                    // A top-level team in state 40 gets the ended label at 30%
                                    // opacity and hides the child-team section. Any other team
                                    // gets the donate label at full opacity and shows the section.
                                    // onBtnClick tests the label set here.
                                    if (TextUtils.isEmpty(mDonationDetail.getPid()) && mDonationDetail.getState() == 40){
                                        btn_donation.setText("已结束");
                                        btn_donation.setAlpha(0.3f);
                                        donation_zhuli_ly.setVisibility(View.GONE);
                                    }else {
                                        btn_donation.setText("我要捐赠");
                                        btn_donation.setAlpha(1f);
                                        donation_zhuli_ly.setVisibility(View.VISIBLE);
                                    }

                                    // Level 10 hides the child-team section even when the check
                                    // above showed it, so this check has to stay after that one.
                                    if (mDonationDetail.getLevel() == 10){
                                        donation_zhuli_ly.setVisibility(View.GONE);
                                    }



                                    // Each follow-up uses a field of the detail: the code for
                                    // statistics and child teams (getZhuliList reads
                                    // mDonationDetail itself) and the project id for project and
                                    // progress. They run side by side, and each one updates only
                                    // its own views.
                                    getStasticCount(mDonationDetail.getCode());
                                    getProjectDetail(mDonationDetail.getProjectId());
                                    getProgressData(mDonationDetail.getProjectId());
                                    getZhuliList();

                                    // Because onResume reloads on every return, pages opened with
                                    // from 0 or 1 open the share dialog again each time they come
                                    // back to the front.
                                    if (mFrom == 0 || mFrom == 1)
                                        openShareDialog();
                                }
                            } else {
                                ToastUtils.showToast(TogetherDonatePageDetailActivity.this, baseResponse != null ? baseResponse.getStatusMessage() : "获取数据失败");
                            }
                            dialogDismiss();
                        }

                        @Override
                        public void onError(Throwable ex, boolean isOnCallback) {
                            ex.printStackTrace();
                            dialogDismiss();
                            ToastUtils.showToast(TogetherDonatePageDetailActivity.this, "获取数据失败");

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
                public void onFailure(String error) {

                }
            });
        }

    }

    /**
     * Decides whether the "start a child team" link shows. It fetches a function list with fixed
     * platform, type and uri parameters and checks it against the project from getProjectDetail
     * and the state of mDonationDetail. It is reached only through getProjectDetail, which
     * getDetailInfo starts after setting mDonationDetail.
     */
    private void getSecurity(ProjectBean projectBean) {
        if (!HttpUtil.isNetworkConnected(this)) {
            noNetError();
        } else {

            TokenManager.getInstance(this).getToken(new TokenManager.TokenCallback() {
                @Override
                public void onSuccess(String token) {
                    RequestParams params = Tool.getParams("", TogetherDonatePageDetailActivity.this, "https://portal.example/api/common/platformSecurityDetail/gyb/front/jet/getList");
                    params.addHeader("X-token", token);
                    params.addQueryStringParameter("platCode", "gyb");
                    params.addQueryStringParameter("platformType", "3");
                    params.addQueryStringParameter("uri", "/toglaun");
                    x.http().get(params, new Callback.CommonCallback<String>() {
                        @Override
                        public void onSuccess(String responseData) {
                            Log.d("result==", "" + params + responseData);
                            BaseResponse<List<FunctionBean>> baseResponse = BaseResponse.parse(responseData, new TypeToken<BaseResponse<List<FunctionBean>>>() {
                            });
                            if (baseResponse != null && baseResponse.getStatusCode() == 1) {
                                List<FunctionBean> functionBeanList = baseResponse.getDataPoints();

                                // A null list leaves the link's visibility as it was before this
                                // response.
                                if (functionBeanList != null) {
                                    // Entries write the visibility of create_zhuli_tv until one
                                    // qualifies and ends the loop, so that entry keeps it shown.
                                    // An entry shows it only when all of these hold: the project
                                    // and this page are both not in state 40, the entry is not
                                    // invoked, its module code is "Gyb_Wechat_Fqyqj", and the
                                    // project's WeChat fundraising methods contain "2".
                                    for (FunctionBean fb : functionBeanList) {
                                        if (projectBean.getState() != 40 && !fb.isInvoke() && fb.getModuleCode().equals("Gyb_Wechat_Fqyqj")) {
                                            if (mDonationDetail.getState() != 40 && projectBean.getWechatFundraisingMethod().contains("2")) {

                                                isEnable = true;
                                                if (isEnable) {
                                                    create_zhuli_tv.setVisibility(View.VISIBLE);
                                                    break;
                                                } else {
                                                    create_zhuli_tv.setVisibility(View.GONE);
                                                }
                                            }else {
                                                create_zhuli_tv.setVisibility(View.GONE);
                                            }

                                        }else {
                                            create_zhuli_tv.setVisibility(View.GONE);
                                        }
                                    }
                                }
                            } else {
                                ToastUtils.showToast(TogetherDonatePageDetailActivity.this, baseResponse != null ? baseResponse.getStatusMessage() : "获取数据失败");
                            }


                            dialogDismiss();
                        }

                        @Override
                        public void onError(Throwable ex, boolean isOnCallback) {
                            ex.printStackTrace();
                            dialogDismiss();
                            ToastUtils.showToast(TogetherDonatePageDetailActivity.this, "获取数据失败");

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
                public void onFailure(String error) {

                }
            });
        }
    }


    /**
     * Fetches totals for this team together with its child teams, looked up by team code. It shows
     * the current amount and the child-team amount as plain text and keeps the bean for the
     * statistics dialog.
     */
    private void getStasticCount(String code) {
        if (!HttpUtil.isNetworkConnected(this)) {
            noNetError();
        } else {

            TokenManager.getInstance(this).getToken(new TokenManager.TokenCallback() {
                @Override
                public void onSuccess(String token) {
                    RequestParams params = Tool.getParams("", TogetherDonatePageDetailActivity.this, "https://portal.example/api/donatemethod/donatetogether/countWithChildByCode");
                    params.addHeader("X-token", token);
                    params.addQueryStringParameter("code", code);
                    x.http().get(params, new Callback.CommonCallback<String>() {
                        @Override
                        public void onSuccess(String responseData) {
                            Log.d("result==", "" + params + responseData);
                            BaseResponse<StasticBean> baseResponse = BaseResponse.parse(responseData, new TypeToken<BaseResponse<StasticBean>>() {
                            });
                            if (baseResponse != null && baseResponse.getStatusCode() == 1) {
                                stasticBean = baseResponse.getDataPoints();
                                // The empty-string prefix turns whatever type the getters return
                                // into text.
                                amount_current_tv.setText("" + stasticBean.getCurrentAmount());
                                amount_zhuli_tv.setText("" + stasticBean.getSubAmount());

                            } else {
                                ToastUtils.showToast(TogetherDonatePageDetailActivity.this, baseResponse != null ? baseResponse.getStatusMessage() : "获取数据失败");
                            }


                            dialogDismiss();
                        }

                        @Override
                        public void onError(Throwable ex, boolean isOnCallback) {
                            ex.printStackTrace();
                            dialogDismiss();
                            ToastUtils.showToast(TogetherDonatePageDetailActivity.this, "获取数据失败");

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
                public void onFailure(String error) {

                }
            });
        }
    }


    /**
     * Loads the project by id and fills the project card: image with rounded corners, name, raised
     * amount and donation count in the theme color, and the description web view. It then points
     * the "view project" link at this id and calls getSecurity with the loaded project.
     */
    private void getProjectDetail(String id) {
        if (!HttpUtil.isNetworkConnected(this)) {
            noNetError();
        } else {

            TokenManager.getInstance(this).getToken(new TokenManager.TokenCallback() {
                @Override
                public void onSuccess(String token) {
                    RequestParams params = Tool.getParams("", TogetherDonatePageDetailActivity.this, "https://portal.example/api/project/project/gyb/front/jet/get");
                    params.addHeader("X-token", token);
                    params.addQueryStringParameter("id", id);
                    x.http().get(params, new Callback.CommonCallback<String>() {
                        @Override
                        public void onSuccess(String responseData) {
                            Log.d("result==", "" + params + responseData);
                            BaseResponse<ProjectBean> baseResponse = BaseResponse.parse(responseData, new TypeToken<BaseResponse<ProjectBean>>() {
                            });
                            if (baseResponse != null && baseResponse.getStatusCode() == 1) {
                                ProjectBean projectBean = baseResponse.getDataPoints();
                                if (projectBean != null) {
                                    Tool.getImageByCorners(TogetherDonatePageDetailActivity.this, projectBean.getImage(), R.mipmap.default_ic1, project_img_iv, 8);
                                    project_name_tv.setText(projectBean.getName());
                                    int color = getResources().getColor(R.color.main_tab_select);
                                    String hexColor = String.format("#%06X", (0xFFFFFF & color));

                                    // Only the number is colored, so an income of 3000 reads
                                    // "已筹金额：3000元".
                                    String htmlString = "已筹金额：<font color=\"" + hexColor + "\">" + projectBean.getIncomeAmount() + "</font>元";
                                    already_amount_tv.setText(Html.fromHtml(htmlString));
                                    String htmlString1 = "累计爱心：<font color=\"" + hexColor + "\">" + projectBean.getIncomeCount() + "</font>次";
                                    all_count_tv.setText(Html.fromHtml(htmlString1));
                                    setWebView(projectBean.getContent());
                                    // The listener is set here and not in onBtnClick because it
                                    // needs the project id, taken from this method's argument.
                                    // Each load replaces the previous listener.
                                    go_project_detail_tv.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            Intent intent = new Intent();
                                            intent.putExtra("projectId", id);
                                            intent.putExtra("from", 2);
                                            intent.setClass(TogetherDonatePageDetailActivity.this, ProjectDetailActivity.class);
                                            startActivity(intent);
                                        }
                                    });

                                    getSecurity(projectBean);


                                }
                            } else {
                                ToastUtils.showToast(TogetherDonatePageDetailActivity.this, baseResponse != null ? baseResponse.getStatusMessage() : "获取数据失败");
                            }


                            dialogDismiss();
                        }

                        @Override
                        public void onError(Throwable ex, boolean isOnCallback) {
                            ex.printStackTrace();
                            dialogDismiss();
                            ToastUtils.showToast(TogetherDonatePageDetailActivity.this, "获取数据失败");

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
                public void onFailure(String error) {

                }
            });
        }
    }


    /**
     * Asks for page 1 of project articles with page size 1, so at most one article comes back. It
     * shows that article or hides the progress card when the list is empty; a null page leaves the
     * card as it was.
     */
    private void getProgressData(String id) {
        if (!HttpUtil.isNetworkConnected(this)) {
            noNetError();
        } else {

            TokenManager.getInstance(this).getToken(new TokenManager.TokenCallback() {
                @Override
                public void onSuccess(String token) {
                    RequestParams params = Tool.getParams("", TogetherDonatePageDetailActivity.this, "https://portal.example/api/cms/article/front/jet/listPage");
                    params.addHeader("X-token", token);
                    params.addQueryStringParameter("projectId", id);
                    params.addQueryStringParameter("pageNo", "1");
                    params.addQueryStringParameter("pageSize", "1");
                    params.addQueryStringParameter("projectType", "1");
                    params.addQueryStringParameter("weChat", "true");
                    x.http().get(params, new Callback.CommonCallback<String>() {


                        @Override
                        public void onSuccess(String data1) {
                            Log.d("result==", data1);
                            BaseResponse<PageResponse<ProjectProgressBean>> body = BaseResponse.parse(data1, new TypeToken<BaseResponse<PageResponse<ProjectProgressBean>>>() {
                            });
                            if (body != null && body.getStatusCode() == 1) {
                                PageResponse<ProjectProgressBean> pageResponse = body.getDataPoints();
                                if (pageResponse != null) {
                                    List<ProjectProgressBean> list = pageResponse.getList();
                                    if (list.size() > 0) {
                                        setProgressData(list);
                                    } else {
                                        progess_ly.setVisibility(View.GONE);
                                    }
                                }
                            } else {
                                ToastUtils.showToast(TogetherDonatePageDetailActivity.this, "获取数据失败");
                            }
                            dialogDismiss();

                        }


                        @Override
                        public void onError(Throwable ex, boolean isOnCallback) {
                            ex.printStackTrace();
                            dialogDismiss();
                            ToastUtils.showToast(TogetherDonatePageDetailActivity.this, "获取数据失败");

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
                public void onFailure(String error) {

                }
            });
        }
    }

    /**
     * Fills the progress card from the first item only: title, publish time, content and picture
     * with rounded corners. An empty list hides the card here as well.
     */
    private void setProgressData(List<ProjectProgressBean> list) {
        if (list.size() > 0) {
            progess_ly.setVisibility(View.VISIBLE);
            progess_name_tv.setText(list.get(0).getTitle());
            progess_time_tv.setText(list.get(0).getPubTime());
            progess_content_tv.setText(list.get(0).getContent());
            Tool.getImageByCorners(this, list.get(0).getPic(), R.mipmap.default_ic, progess_iv, 10);
        } else {
            progess_ly.setVisibility(View.GONE);
        }

    }

    /**
     * Loads the first page of ten paid trades for this team, keyed by mId with fixed method, pay
     * state and minimum balance filters. It writes the total count into the header and replaces
     * the adapter's rows. Failures show a retry text.
     */
    private void getLoveBroadcastList() {
        if (!HttpUtil.isNetworkConnected(this)) {
            noNetError();
        } else {

            TokenManager.getInstance(this).getToken(new TokenManager.TokenCallback() {
                @Override
                public void onSuccess(String token) {

                    RequestParams params = Tool.getParams("", TogetherDonatePageDetailActivity.this, "https://portal.example/api/trade/trade/es/gyb/front/listByGyb");
                    params.addHeader("X-token", token);
                    params.addQueryStringParameter("paymentMethodKey", mId);
                    params.addQueryStringParameter("pageNo", "1");
                    params.addQueryStringParameter("pageSize", "10");
                    params.addQueryStringParameter("paymentMethod", "2");
                    params.addQueryStringParameter("payState", "1");
                    params.addQueryStringParameter("minBalance", "0");
                    x.http().get(params, new Callback.CommonCallback<String>() {
                        @Override
                        public void onSuccess(String data) {
                            Log.d("result==", "" + params + data);
                            BaseResponse<PageResponse<LoveBroadcastBean>> body = BaseResponse.parse(data, new TypeToken<BaseResponse<PageResponse<LoveBroadcastBean>>>() {
                            });
                            if (body != null && body.getStatusCode() == 1) {
                                PageResponse<LoveBroadcastBean> pageResponse = body.getDataPoints();
                                int color = getResources().getColor(R.color.main_tab_select);
                                String hexColor = String.format("#%06X", (0xFFFFFF & color));
                                // The header uses the server's total, so it can show a count
                                // larger than the ten rows requested.
                                String htmlString = "<font color=\"" + hexColor + "\">" + pageResponse.getTotal() + "</font>位爱心伙伴参与捐赠";

                                love_size_tv.setText(Html.fromHtml(htmlString));
                                List<LoveBroadcastBean> list = pageResponse.getList();

                                mLoveBroadcastList = list;

                                mLoveBroadcastAdapter.resetData(mLoveBroadcastList);
                                mLoveBroadcastAdapter.notifyDataSetChanged();
                                Tool.setListViewHeightBasedOnChildren(love_listView);

                            } else {
                                ToastUtils.showToast(TogetherDonatePageDetailActivity.this, body != null ? body.getStatusMessage() : "筛选失败，请重试");
                            }
                            dialogDismiss();
                        }

                        @Override
                        public void onError(Throwable ex, boolean isOnCallback) {
                            ex.printStackTrace();
                            dialogDismiss();
                            ToastUtils.showToast(TogetherDonatePageDetailActivity.this, "筛选失败，请重试");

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
                public void onFailure(String error) {

                }
            });
        }
    }

    /**
     * Loads one page of ten child teams whose pcode is this team's code and whose togetherType is
     * 2. It sets the "more" label and redraws the rows through setZhuliData.
     */
    private void getZhuliList() {
        if (!HttpUtil.isNetworkConnected(this)) {
            noNetError();
        } else {

            TokenManager.getInstance(this).getToken(new TokenManager.TokenCallback() {
                @Override
                public void onSuccess(String token) {
                    RequestParams params = Tool.getParams("", TogetherDonatePageDetailActivity.this, "https://portal.example/api/donatemethod/donatetogether/listPageBySome");
                    params.addHeader("X-token", token);
                    params.addQueryStringParameter("companyName", "");
                    params.addQueryStringParameter("pageNo", "1");
                    params.addQueryStringParameter("pageSize", "10");
                    params.addQueryStringParameter("pcode", mDonationDetail.getCode());
                    params.addQueryStringParameter("togetherType", "2");
                    x.http().get(params, new Callback.CommonCallback<String>() {
                        @Override
                        public void onSuccess(String responseData) {
                            Log.d("result==", "" + params + responseData);
                            BaseResponse<PageResponse<ZhuliBean>> baseResponse = BaseResponse.parse(responseData, new TypeToken<BaseResponse<PageResponse<ZhuliBean>>>() {
                            });
                            if (baseResponse != null && baseResponse.getStatusCode() == 1) {

                                PageResponse<ZhuliBean> pageResponse = baseResponse.getDataPoints();
                                if (pageResponse != null) {

                                    int totalPages = pageResponse.getPages();
                                    pageResponse.getTotal();
                                    // The label says there is no more data when the requested page
                                    // is the last one or when there are no pages. With zhuliPage
                                    // 1, a page count of 1 or 0 gives that label and a page count
                                    // of 3 gives "查看更多".
                                    if (zhuliPage == totalPages) {
                                        zhuli_list_more_tv.setText("没有更多数据");
                                    } else {
                                        if (totalPages == 0) {
                                            zhuli_list_more_tv.setText("没有更多数据");
                                        } else {
                                            zhuli_list_more_tv.setText("查看更多");
                                        }

                                    }

                                    List<ZhuliBean> list = pageResponse.getList();
                                    if (list != null && !list.isEmpty()) {

                                        // The first page replaces the list and later pages append
                                        // to it. An empty or null list clears the rows through a
                                        // new empty list.
                                        if (zhuliPage == 1) {
                                            mZhuList = list;
                                        } else {
                                            mZhuList.addAll(list);
                                        }
                                        setZhuliData();
                                    } else {
                                        mZhuList = new ArrayList<>();
                                        setZhuliData();
                                    }

                                }
                            } else {
                                ToastUtils.showToast(TogetherDonatePageDetailActivity.this, baseResponse != null ? baseResponse.getStatusMessage() : "获取数据失败");
                            }


                            dialogDismiss();
                        }

                        @Override
                        public void onError(Throwable ex, boolean isOnCallback) {
                            ex.printStackTrace();
                            dialogDismiss();
                            // A 401 whose body contains the not-logged-in text opens LoginActivity
                            // and returns early, so no failure toast is shown in that case.
                            if (ex instanceof HttpException) {
                                HttpException httpException = (HttpException) ex;
                                String errorCode = httpException.getErrorCode();
                                String result = httpException.getResult();
                                Log.e(TAG, "HttpException - errorCode: " + errorCode + ", result: " + result);
                                if (errorCode.equals("401") &&
                                        result != null && result.contains("未登录")) {
                                    Intent intent = new Intent(TogetherDonatePageDetailActivity.this, LoginActivity.class);
                                    startActivity(intent);
                                    return;
                                }
                            }
                            ToastUtils.showToast(TogetherDonatePageDetailActivity.this, "获取数据失败");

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
                public void onFailure(String error) {

                }
            });
        }
    }

    /**
     * Rebuilds every child-team row from mZhuList, removing the old rows first. Each row shows the
     * team name, the colored donor count and amount, the logo, and a rank badge. It also gets a
     * donate button and a click that opens that team.
     */
    public void setZhuliData() {
        zhuli_listview.removeAllViews();
        for (ZhuliBean mt : mZhuList) {
            View event = LayoutInflater.from(this).inflate(R.layout.item_zhuli, null);
            LinearLayout itemll = event.findViewById(R.id.zhuli_item_ly);
            ImageView avater = event.findViewById(R.id.avater_iv);
            ImageView sort = event.findViewById(R.id.sort_iv);
            TextView sort_tv = event.findViewById(R.id.sort_tv);
            TextView name = event.findViewById(R.id.name_tv);
            TextView des_tv = event.findViewById(R.id.des_tv);
            Button donation_btn = event.findViewById(R.id.zhuli_donation_btn);
            name.setText(mt.getCompanyName());
            int color = getResources().getColor(R.color.main_tab_select);
            String hexColor = String.format("#%06X", (0xFFFFFF & color));
            // A row with 12 donors and 3600 raised reads "携手12位爱心伙伴筹款3600元", with both numbers
            // colored.
            String htmlString = "携手<font color=\"" + hexColor + "\">" + mt.getSumCurrentCount() + "</font>位爱心伙伴筹款<font color=\"" + hexColor + "\">" + mt.getSumCurrentAmount() + "</font>元";
            des_tv.setText(Html.fromHtml(htmlString));
            // Only a null logo falls back to the user logo; an empty string is kept and passed to
            // the image loader.
            String logo = mt.getLogo() != null ? mt.getLogo() : mt.getUserLogo();
            Tool.getImage(TogetherDonatePageDetailActivity.this, logo, R.mipmap.default_head, avater, true);
            // The rank is the row's position in the list, so the order the server returns decides
            // the medals.
            int ranking = mZhuList.indexOf(mt);

            // The first three places get a medal image, the rest a number
            if (ranking == 0){
                sort.setImageResource(R.mipmap.sort1);
                sort.setVisibility(View.VISIBLE);
                sort_tv.setVisibility(View.GONE);
            }else if (ranking == 1){
                sort.setImageResource(R.mipmap.sort2);
                sort.setVisibility(View.VISIBLE);
                sort_tv.setVisibility(View.GONE);
            }else if (ranking == 2){
                sort.setImageResource(R.mipmap.sort3);
                sort.setVisibility(View.VISIBLE);
                sort_tv.setVisibility(View.GONE);
            }else {
                sort.setVisibility(View.GONE);
                sort_tv.setVisibility(View.VISIBLE);

                // Positions are zero-based, so the fourth row (index 3) shows "4".
                int r = ranking + 1;
                sort_tv.setText(String.valueOf(r));
            }

            // The donate button sends the page's project id with the row's team id, and goes
            // through the same login check as the main donate button.
            donation_btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Tool.isLogin(TogetherDonatePageDetailActivity.this, new Tool.LoginCheckCallback() {
                        @Override
                        public void onResult(boolean isLogin) {
                            if (isLogin) {
                                Intent intent = new Intent();
                                intent.putExtra("projectId", mDonationDetail.getProjectId());
                                intent.putExtra("Id", mt.getId());
                                intent.putExtra("from", 2);
                                intent.setClass(TogetherDonatePageDetailActivity.this, DonationOnceActivity.class);
                                startActivity(intent);
                            } else {
                                Tool.goLogin(TogetherDonatePageDetailActivity.this);
                            }
                        }
                    });

                }
            });

            // A row tap opens that child team in a new instance of this screen with from 5, so
            // that instance skips the user lookup and uses only the team logo.
            itemll.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    intent.putExtra("Id", mt.getId());
                    intent.putExtra("from", 5);
                    intent.setClass(TogetherDonatePageDetailActivity.this, TogetherDonatePageDetailActivity.class);
                    startActivity(intent);
                }
            });
            zhuli_listview.addView(event);
        }
    }

    /**
     * Builds a new share dialog around mDonationDetail and wires its buttons to shareshandler:
     * confirm posts 101, which saves the card, and cancel posts 102. Both the builder and the
     * dialog are stored for the handler.
     */
    private void openShareDialog() {

        dialogBuilder = new ShareTogetherTeamDialog.Builder(context);
        sharedialog = dialogBuilder.setData(mDonationDetail, null, 1).setCancelButton(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareshandler.sendEmptyMessage(102);
            }
        }).setConfirmButton(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareshandler.sendEmptyMessage(101);
            }
        }).create();
        // runOnUiThread runs the show at once on the main thread and posts it otherwise, so the
        // dialog is shown on the main thread whichever path called this method.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                sharedialog.show();
            }
        });
    }

    /**
     * Turns on the view's drawing cache, builds it, and creates a Bitmap from it before the cache
     * is turned off again.
     */
    private static Bitmap captureLayout(View layout) {

        layout.setDrawingCacheEnabled(true);
        layout.buildDrawingCache();
        Bitmap bitmap = Bitmap.createBitmap(layout.getDrawingCache());
        layout.setDrawingCacheEnabled(false);
        return bitmap;
    }

    /**
     * Builds the certificate dialog around the image path from getImageurl. Its buttons post 102
     * and 101 to cershandler, which takes no action for either.
     */
    private void openCerDialog(String url) {

        cerdialogBuilder = new CertificateDialog.Builder(context);
        cerdialog = cerdialogBuilder.setData(url, 1).setCancelButton(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cershandler.sendEmptyMessage(102);
            }
        }).setConfirmButton(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cershandler.sendEmptyMessage(101);
            }
        }).create();
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                cerdialog.show();
            }
        });
    }

    /**
     * Builds the statistics dialog from stasticBean; its cancel posts 102 to cershandler. The
     * caller shows it only when stasticBean is non-null.
     */
    private void openStasticDialog() {

        stasticdialogBuilder = new TogtherStasticDialog.Builder(context);
        stasticdialog = stasticdialogBuilder.setData(stasticBean).setCancelButton(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cershandler.sendEmptyMessage(102);
            }
        }).create();
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                stasticdialog.show();
            }
        });
    }

    /**
     * Button under the project web view that switches it between collapsed and full height.
     */
    @ViewInject(value = R.id.toggleButton)
    private TextView toggleButton;

    /**
     * True while the web view is expanded; it starts collapsed.
     */
    private boolean isExpand1 = false;

    /**
     * Loads the project content into the web view through the asset template with JavaScript
     * enabled and a null base URL. It then collapses the view to 1dp and wires toggleButton to
     * toggleWebView.
     */
    private void setWebView(String content) {
        WebSettings webSettings = webView.getSettings();

        webSettings.setJavaScriptEnabled(true);

        String html = getCSS(content);


        webView.loadDataWithBaseURL(null, html, "text/html", "utf-8", null);

        // Collapsed state: the web view is only 1dp high
        int smallHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, getResources().getDisplayMetrics());
        // The dp value is converted with the screen density and truncated to int, so 1dp at
        // density 2.75 gives 2 pixels.
        LinearLayout.LayoutParams smallParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                smallHeight
        );
        webView.setLayoutParams(smallParams);

        toggleButton.setText("查看更多");
        toggleButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                toggleWebView();
            }
        });
    }

    /**
     * Swaps between the 1dp collapsed height with the "查看更多" label and MATCH_PARENT height with
     * the "收起" label, then flips isExpand1. The first tap after start expands the view.
     */
    private void toggleWebView() {
        if (isExpand1) {
            int smallHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, getResources().getDisplayMetrics());
            LinearLayout.LayoutParams smallParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    smallHeight
            );
            webView.setLayoutParams(smallParams);
            toggleButton.setText("查看更多");
        } else {
            LinearLayout.LayoutParams fillParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.MATCH_PARENT
            );
            webView.setLayoutParams(fillParams);
            toggleButton.setText("收起");
        }
        isExpand1 = !isExpand1;
    }

    private String getCSS(String content) {
        String html = "";
        try {
            InputStream is = getAssets().open("webview_detail.html");
            byte[] buffer = readInputStream(is);
            // new String(buffer) uses the platform default charset, which is UTF-8 on Android,
            // matching the encoding given to loadDataWithBaseURL.
            html = new String(buffer).replace("@content", content);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return html;
    }

    /**
     * Copies the whole stream through a 4 KB buffer and closes both streams. A 10000-byte asset is
     * read in chunks of 4096, 4096 and 1808 bytes before read returns -1.
     */
    public byte[] readInputStream(InputStream inStream) throws Exception {
        ByteArrayOutputStream outStream = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024*4];
        int len = -1;
        while ((len = inStream.read(buffer)) != -1) {
            outStream.write(buffer, 0, len);
        }
        outStream.close();
        inStream.close();
        return outStream.toByteArray();
    }

    /**
     * Reloads through getUserInfo, which continues to getDetailInfo, and reloads the donation
     * list.
     */
    private void refreshData() {
        getUserInfo();
        getLoveBroadcastList();
    }

    /**
     * Only result code 1 triggers a reload; other results leave the page as drawn.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == 1) {
            refreshData();
        }
    }

}

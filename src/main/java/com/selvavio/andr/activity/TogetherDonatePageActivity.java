/*
 * Builds the screen for creating or editing a team in a group donation ("together donate") under a
 * charity project, then sends the form to the backend. onCreate reads the launch mode and ids from
 * the intent and starts several token-authenticated requests at once: user info, platform
 * switches, the project, and, when needed, the parent team and the team being edited. The project
 * request chains into the donation-method and plan-setting requests, which fill the default
 * introduction. Avatar upload runs in steps: permission check, picture selector, system crop,
 * Base64 upload. Submitting either inserts a new team and opens a success dialog, or updates the
 * existing team and closes.
 */
package com.selvavio.andr.activity;

import android.Manifest;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.provider.Settings;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Base64;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.luck.picture.lib.basic.PictureSelector;
import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.config.SelectMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.entity.MediaExtraInfo;
import com.luck.picture.lib.utils.MediaUtils;
import com.selvavio.andr.R;
import com.selvavio.andr.adapter.AAComAdapter;
import com.selvavio.andr.bean.BaseBean;
import com.selvavio.andr.bean.BaseResponse;
import com.selvavio.andr.bean.FileBean;
import com.selvavio.andr.bean.FunctionBean;
import com.selvavio.andr.bean.PlanBean;
import com.selvavio.andr.bean.ProjectBean;
import com.selvavio.andr.bean.TogetherDonateDetailBean;
import com.selvavio.andr.bean.TogetherSettingBean;
import com.selvavio.andr.bean.UserBean;
import com.selvavio.andr.util.HttpUtil;
import com.selvavio.andr.util.MyLog;
import com.selvavio.andr.util.ToastUtils;
import com.selvavio.andr.util.TokenManager;
import com.selvavio.andr.util.Tool;
import com.selvavio.andr.views.ChooseAreaPop;
import com.selvavio.andr.views.CreateTeamSuccessDialog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.ex.HttpException;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_together_donate_page)

public class TogetherDonatePageActivity extends BaseActivity {
    private static final String TAG = "TogetherDonatePageActivity";
    @ViewInject(R.id.exchange_tv)
    private TextView exchange_tv;
    @ViewInject(R.id.zhuli_rl)
    private RelativeLayout zhuli_rl;
    @ViewInject(R.id.btn_create)
    private Button btnCreate;
    private Dialog areaDialog;
    @ViewInject(R.id.title)
    private TextView title;
    @ViewInject(R.id.iv_expand)
    private ImageView ivExpand;
    @ViewInject(R.id.iv_avatar)
    private ImageView ivAvatar;
    @ViewInject(R.id.ll_more_config)
    private View llMoreConfig;
    private ListView areaListView;
    @ViewInject(R.id.tv_area)
    private TextView tvArea;
    private AAComAdapter areaAdapter;
    @ViewInject(R.id.et_name)
    private EditText etName;
    @ViewInject(R.id.et_date)
    private EditText etDate;
    @ViewInject(R.id.tip_tv)
    private TextView tip_tv;
    @ViewInject(R.id.et_max_money)
    private EditText etMaxMoney;
    /**
     * Parent team fetched by getParentDetail from the "pId" extra. createTeam takes pcode and
     * pName from it, and sends empty strings while it is still null.
     */
    private TogetherDonateDetailBean donationDetail;
    @ViewInject(R.id.zhuli_tv)
    private TextView zhuli_tv;
    @ViewInject(R.id.scroller)
    private ScrollView scroller;
    @ViewInject(R.id.hint_num_tv)
    private TextView hint_num_tv;
    @ViewInject(R.id.hint_num_tv1)
    private TextView hint_num_tv1;
    /**
     * Id of the newly inserted team, returned by the insert request and passed to the detail
     * screen when the success dialog is dismissed.
     */
    private String mCreatTeamId;
    private String photos = "";
    @ViewInject(R.id.toggleButton)
    private TextView toggleButton;
    /**
     * Team being edited, set only by loadDetailData in mode 2. The rebind link does nothing while
     * it is null.
     */
    private TogetherDonateDetailBean mDonationDetail;
    @ViewInject(R.id.webView)
    private WebView webView;
    @ViewInject(R.id.project_img_iv)
    private ImageView project_img_iv;
    /**
     * Real file path of the image picked in the selector. The crop step reads it to build its
     * source Uri.
     */
    private String localPhotos = "";
    @ViewInject(R.id.project_name_tv)
    private TextView project_name_tv;
    @ViewInject(R.id.project_des_tv)
    private TextView project_des_tv;
    /**
     * Project returned by getProjectInfo. getDonateMethod, setWebView and createTeam all read it,
     * and createTeam refuses to submit while it is null.
     */
    private ProjectBean mProjectBean;
    /**
     * New parent team chosen on the search screen, filled from the result extras "Id", "value" and
     * "code". updateTeam sends empty strings for whichever of these is still unset.
     */
    private String updatePid;
    private String updateName;
    private String updateCode;
    /**
     * Launch mode from the "from" extra, defaulting to 0. It decides the title, whether the parent
     * row shows, whether the plan text overwrites the introduction, and whether submit creates or
     * updates.
     */
    private int mFrom = 0;
    /**
     * Project id from the intent. It is sent as the query id in getProjectInfo and as projectId on
     * create and update.
     */
    private String projectId = "";
    /**
     * Id of the team to edit, from the "Id" extra. loadDetailData and updateTeam both send it as
     * the request id.
     */
    private String mtogetherId;

    /**
     * Logo Url sent on create and update. Three writers set it: the user-info response, the logo
     * of an edited team, and each successful avatar upload. Because they run asynchronously, the
     * value held at submit time is whichever of them set it last.
     */
    private String avatarString;
    @ViewInject(R.id.mainLayout)
    private LinearLayout mainLayout;
    private ChooseAreaPop chooseAreaPop;
    @ViewInject(R.id.et_intro)
    private EditText etIntro;
    private TogetherDonateDetailBean detailBean = new TogetherDonateDetailBean();
    private TogetherDonateDetailBean parentDetailBean = new TogetherDonateDetailBean();
    private ProjectBean projectBean = new ProjectBean();
    /**
     * isExpand drives the extra-settings panel. isExpand1 starts false and tracks whether the
     * project WebView is expanded.
     */
    private boolean isExpand = false;
    private boolean isExpand1;
    /**
     * Set to true only inside the platform-switch loop in getSecurity.
     */
    private boolean isEnable;
    private List<Map<String, String>> areaList = new ArrayList<>();
    private List<Map<String, String>> provinceList = new ArrayList<>();
    private List<Map<String, String>> cityList = new ArrayList<>();
    private List<Map<String, String>> districtList = new ArrayList<>();
    /**
     * Region picked in the area popup, as names and codes per level. An empty provinceCode means
     * no region was picked in this session, and both submit paths then send empty district fields.
     */
    private String provinceCode = "";
    private String cityCode = "";
    private String areaCode = "";
    private String province = "";
    private String city = "";
    private String area = "";
    private String selectedEduLevelCode = "";
    private String selectedEduLevelName = "不限";
    private Dialog eduLevelDialog;
    private int level = 1;
    /**
     * Parent team id from the "pId" extra. initData uses it to fetch the parent, and createTeam
     * sends it as pid.
     */
    private String pid = "";
    /**
     * Request code that ties requestPermissions in autoObtainStoragePermission to its answer in
     * onRequestPermissionsResult.
     */
    private static final int CAMERA_PERMISSIONS_REQUEST_CODE = 3;
    /**
     * Set just before the crop activity starts and read back when its REQUEST_CODE_CROP result
     * arrives. Both steps live in onActivityResult, so the field carries the Uri between them.
     */
    private Uri cropOutputUri; // 保存裁剪输出的Uri

    /**
     * Request code of the system crop activity. onActivityResult checks for it before the
     * picture-selector branch.
     */
    private static final int REQUEST_CODE_CROP = 1001;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Injection runs before initData and initView because both use injected views. initData
        // also has to run before initView, which reads mFrom to choose the title and the parent
        // row.
        super.onCreate(savedInstanceState);
        x.view().inject(this);
        initData();
        initView();
    }

    /**
     * Reads the mode and ids from the launch intent and fires the start-up requests. None of them
     * waits for another, except the project chain, so their responses can arrive in any order.
     */
    private void initData() {
        Intent intent = getIntent();
        if (intent != null) {
            mFrom = intent.getIntExtra("from", 0);
            projectId = intent.getStringExtra("projectId");
            pid = intent.getStringExtra("pId");
            mtogetherId = intent.getStringExtra("Id");
            // The parent team is fetched only when a "pId" extra was passed. Without one,
            // donationDetail stays null and createTeam sends an empty pcode and pName.
            if (!TextUtils.isEmpty(pid)) {
                getParentDetail(pid);
            }
            if (mFrom == 2) { //编辑
                loadDetailData();
            }
        }
        // These three run in every mode. getUserInfo shows the loading dialog, and each request
        // dismisses it when it ends.
        getUserInfo();
        getProjectInfo();
        getSecurity();
    }


    /**
     * Sets the create title, builds the loading dialog that dialogShow and dialogDismiss use,
     * hooks the character counters and applies the mode-specific labels and parent-row visibility.
     */
    @Override
    protected void initView() {
        super.initView();
        title.setText("发起一起捐");
        loadingDialog = createLoadingDialog(context, "");
        // Updates the counter under the introduction after every edit, as length over 1000. For
        // example, 250 characters show "250/1000". The watcher only displays the count and does
        // not block longer text.
        etIntro.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                hint_num_tv.setText(editable.toString().length() + "/1000");
            }
        });
        // Same counter for the team name, out of 40: a 12-character name shows "12/40".
        etName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                hint_num_tv1.setText(editable.toString().length() + "/40");
            }
        });
        // Modes 2 and 3 get the edit title and save label, and the parent row is left as the
        // layout defines it. Mode 1 shows the parent row, and every other mode hides it.
        if (mFrom == 2||mFrom == 3) {
            title.setText("编辑一起捐");
            btnCreate.setText("保存");
        } else if (mFrom == 1) {
            zhuli_rl.setVisibility(View.VISIBLE);
        } else {
            zhuli_rl.setVisibility(View.GONE);
        }

    }

    /**
     * Single click router for the ids listed in the annotation. xUtils calls it through the
     * registration made by x.view().inject.
     */
    @Event(type = View.OnClickListener.class, value = {R.id.back,
            R.id.btn_create,
            R.id.camera_rl,
            R.id.exchange_tv,
            R.id.tip_tv,
            R.id.iv_expand, R.id.camera_rl, R.id.rl_area})
    private void onBtnClick(View view) {
        switch (view.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.btn_create://创建一起捐
                onSubmitClick();
                break;
            case R.id.camera_rl:
                onAvatarClick();
                break;
            case R.id.exchange_tv: //换绑
                // Rebinding needs the loaded team for its current parent id and project id. The
                // search screen is opened with from=2, and the pick comes back through the request
                // code 1 branch of onActivityResult.
                if (mDonationDetail == null) return;
                Intent intent = new Intent(TogetherDonatePageActivity.this, TogetherSearchActivity.class);
                intent.putExtra("Id", mDonationDetail.getPid());
                intent.putExtra("projectId", mDonationDetail.getProjectId());
                intent.putExtra("from", 2);
                enterActivity(intent, 1);
                break;
            case R.id.iv_expand:
                // Flips the extra-settings panel and swaps the arrow icon to match.
                isExpand = !isExpand;
                llMoreConfig.setVisibility(isExpand ? View.VISIBLE : View.GONE);
                ivExpand.setImageResource(isExpand ? R.mipmap.gray_arrow_up : R.mipmap.gray_arrow_down);
                break;
            case R.id.rl_area:
                // The popup reports its choice through this Handler with what=1. The payload has
                // names separated by spaces, then ";", then codes separated by commas. For example
                // "P C D;11,22,33" sets province P/11, city C/22 and area D/33.
                chooseAreaPop = new ChooseAreaPop(context, new Handler() {
                    @Override
                    public void handleMessage(Message msg) {
                        super.handleMessage(msg);
                        if (msg.what == 1) {
                            String chooseValue = msg.obj.toString();
                            MyLog.e("TAG", "here is choose area result==>" + chooseValue);

                            // Index 0 of the split holds the names and index 1 the codes. Names
                            // and codes are matched by position, so the popup must send them in
                            // the same order.
                            String areaResult[] = chooseValue.split(";");

                            String areaNmae = areaResult[0];
                            // The all-regions choice leaves the fields and label unchanged.
                            // setAllCity(false) below is expected to keep that choice from being
                            // offered.
                            if (areaNmae.equals("全部")) {
                                return;
                            }

                            String areaNmaes[] = areaNmae.split(" ");
                            String areaCodes[] = areaResult[1].split(",");
                            tvArea.setText(areaNmae);

                            // City and area are cleared before being refilled, so a shorter pick
                            // drops the old lower levels. For example, a pick of "P C;11,22" after
                            // "P C D" leaves area and areaCode empty.
                            province = areaNmaes[0];
                            provinceCode = areaCodes[0];
                            city = "";
                            cityCode = "";
                            area = "";
                            areaCode = "";
                            if (areaNmaes.length > 1) {
                                city = areaNmaes[1];
                                cityCode = areaCodes[1];
                            }
                            if (areaNmaes.length > 2) {
                                area = areaNmaes[2];
                                areaCode = areaCodes[2];
                            }
                        }
                    }
                });
                chooseAreaPop.setAllCity(false);
                chooseAreaPop.showBottom(mainLayout);
                break;
            case R.id.tip_tv:
                // Shows a one-button notice explaining how to choose the region level. The empty
                // Handler means closing it has no follow-up.
                Tool.createNoticeDialogOne(TogetherDonatePageActivity.this, "知道了", "提示", "请根据队伍所属行政区域准确选择如，若为省级队伍，则只需选择省级，无需再选择市县级", "", new Handler());
                break;
            default:
                break;
        }
    }

    /**
     * Loads the signed-in user to get the default avatar. This is the only start-up request that
     * shows the loading dialog itself.
     */
    private void getUserInfo() {
        if (!HttpUtil.isNetworkConnected(this)) {
            noNetError();
            return;
        }
        dialogShow();
        // Every request in this class first asks TokenManager for a token and sends it as the
        // X-token header. The Http call happens only inside onSuccess.
        TokenManager.getInstance(this).getToken(new TokenManager.TokenCallback() {
            @Override
            public void onSuccess(String token) {
                final String url = "https://api.charity.example/api/user/user/getUserInfoByUserCenter";
                JSONObject param = new JSONObject();
                final RequestParams params = Tool.getParams("", TogetherDonatePageActivity.this, url);
                params.addHeader("X-token", token);
                x.http().get(params, new Callback.CommonCallback<String>() {
                    @Override
                    public void onSuccess(String result) {
                        Log.d("result==", params + "" + result);
                        // This endpoint is parsed with BaseBean, where ret 1 means success. The
                        // other endpoints use BaseResponse and check its status code instead.
                        BaseBean baseBean = BaseBean.praseJSONObject(result);
                        if (baseBean != null) {
                            int ret = baseBean.getRet();
                            if (ret == 1) {
                                Gson gson = new Gson();
                                UserBean userBean = gson.fromJson(baseBean.getData(), UserBean.class);
                                // Stores the user logo as the default avatar, which loadDetailData
                                // also falls back to when an edited team has no logo.
                                avatarString = userBean.getUserLogo();
                                Tool.getImage(TogetherDonatePageActivity.this, userBean.getUserLogo(), R.mipmap.default_head, ivAvatar, true);
                            } else {
                                ToastUtils.showToast(baseBean.getMsg());
                            }
                        } else {
                            httpDataError();
                        }
                    }

                    @Override
                    public void onError(Throwable ex, boolean isOnCallback) {
                        // Shared error pattern: an HTTP 401 whose body contains the not-logged-in
                        // text opens LoginActivity and skips the toast. Any other failure shows
                        // the generic load-failed toast.
                        ex.printStackTrace();
                        dialogDismiss();
                        if (ex instanceof HttpException) {
                            HttpException httpEx = (HttpException) ex;
                            String errorCode = httpEx.getErrorCode();    // HTTP状态码(如401, 404等)
                            String result = httpEx.getResult();          // 原始响应内容

                            Log.e(TAG, "HttpException - errorCode: " + errorCode + ", result: " + result);

                            // 根据状态码处理不同情况
                            if (errorCode.equals("401") && result != null && result.contains("未登录")) {
                                Intent intent = new Intent(TogetherDonatePageActivity.this, LoginActivity.class);
                                startActivity(intent);
                                return;
                            }
                        }
                        ToastUtils.showToast(TogetherDonatePageActivity.this, "获取数据失败");
                    }

                    @Override
                    public void onCancelled(CancelledException cex) {
                    }

                    @Override
                    public void onFinished() {
                        dialogDismiss();
                    }
                });
            }

            @Override
            public void onFailure(String error) {
                // Token failure closes the dialog this method opened and tells the user the token
                // could not be fetched.
                dialogDismiss();
                ToastUtils.showToast(TogetherDonatePageActivity.this, "获取token失败");
            }
        });
    }

    /**
     * Reads the platform's security and function switches for this page. The only effect shown
     * here is making the create button visible.
     */
    private void getSecurity() {
        if (!HttpUtil.isNetworkConnected(this)) {
            noNetError();
            return;
        }
        TokenManager.getInstance(this).getToken(new TokenManager.TokenCallback() {
            @Override
            public void onSuccess(String token) {
                final String url = "https://api.charity.example/api/common/platformSecurityDetail/gyb/front/jet/getList";
                final RequestParams params = Tool.getParams("", TogetherDonatePageActivity.this, url);
                params.addHeader("X-token", token);
                // Fixed query values that select the platform, its type and the page path the
                // switches apply to.
                params.addQueryStringParameter("platCode", "gyb");
                params.addQueryStringParameter("platformType", "6");
                params.addQueryStringParameter("uri", "projectdetail/funddetail/helpdetail");
                x.http().get(params, new Callback.CommonCallback<String>() {
                    @Override
                    public void onSuccess(String result) {
                        Log.d("result==", params + "" + result);
                        BaseResponse<List<FunctionBean>> baseBean = BaseResponse.parse(result, new TypeToken<BaseResponse<List<FunctionBean>>>() {
                        });
                        if (baseBean != null) {
                            int ret = baseBean.getStatusCode();
                            if (ret == 1) {
                                List<FunctionBean> functionBeanList = baseBean.getDataPoints();
                                if (functionBeanList != null) {
                                    for (FunctionBean functionBean : functionBeanList) {
                                        // Only the entry with this module code and isInvoke false
                                        // is used. It makes the create button visible, and in
                                        // modes 0 and 1 it also gives the button the create label,
                                        // while edit modes keep the save label set in initView.
                                        if (functionBean.getModuleCode().equals("Gyb_Wechat_Yqjzs") && !functionBean.isInvoke()) {
                                            isEnable = true;
                                            if (isEnable) {
                                                btnCreate.setVisibility(View.VISIBLE);
                                                if(mFrom == 1||mFrom == 0)
                                                btnCreate.setText("发起一起捐");
                                            } else {
                                                btnCreate.setVisibility(View.GONE);
                                                btnCreate.setText("保存");

                                            }
                                        }
                                    }
                                }
                            } else {
                                ToastUtils.showToast(TogetherDonatePageActivity.this, baseBean.getStatusMessage());
                            }
                        }
                        // Closes any loading dialog, even when the status code was not 1 and only
                        // a toast was shown.
                        dialogDismiss();
                    }

                    @Override
                    public void onError(Throwable ex, boolean isOnCallback) {
                        ex.printStackTrace();
                        dialogDismiss();
                        if (ex instanceof HttpException) {
                            HttpException httpEx = (HttpException) ex;
                            String errorCode = httpEx.getErrorCode();    // HTTP状态码(如401, 404等)
                            String result = httpEx.getResult();          // 原始响应内容

                            Log.e(TAG, "HttpException - errorCode: " + errorCode + ", result: " + result);

                            // 根据状态码处理不同情况
                            if (errorCode.equals("401") && result != null && result.contains("未登录")) {
                                Intent intent = new Intent(TogetherDonatePageActivity.this, LoginActivity.class);
                                startActivity(intent);
                                return;
                            }
                        }
                        ToastUtils.showToast(TogetherDonatePageActivity.this, "获取数据失败");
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
            public void onFailure(String error) {
            }
        });
    }

    /**
     * Loads the project for projectId, fills the project card and starts the chain that supplies
     * the default introduction.
     */
    private void getProjectInfo() {
        if (!HttpUtil.isNetworkConnected(this)) {
            noNetError();
            return;
        }
        TokenManager.getInstance(this).getToken(new TokenManager.TokenCallback() {
            @Override
            public void onSuccess(String token) {
                final String url = "https://api.charity.example/api/project/project/gyb/front/jet/get";
                RequestParams params = Tool.getParams("", TogetherDonatePageActivity.this, url);
                params.addHeader("X-token", token);
                params.addQueryStringParameter("id", projectId);
                x.http().get(params, new Callback.CommonCallback<String>() {
                    @Override
                    public void onSuccess(String result) {
                        Log.d("result==", params + "" + result);
                        BaseResponse<ProjectBean> baseBean = BaseResponse.parse(result, new TypeToken<BaseResponse<ProjectBean>>() {
                        });
                        if (baseBean != null) {
                            int ret = baseBean.getStatusCode();
                            if (ret == 1) {
                                // mProjectBean must be set before setWebView and getDonateMethod,
                                // because both read it. That is why they are started from here
                                // rather than from initData.
                                mProjectBean = baseBean.getDataPoints();
                                if (mProjectBean != null) {
                                    project_name_tv.setText(mProjectBean.getName());
                                    project_des_tv.setText(mProjectBean.getIntroduction());
                                    Tool.getImageByCorners(TogetherDonatePageActivity.this, mProjectBean.getImage(), R.mipmap.default_ic, project_img_iv, 8);
                                    setWebView();
                                    getDonateMethod();
                                }
                            } else {
                                ToastUtils.showToast(TogetherDonatePageActivity.this, "获取数据失败");
                            }
                        } else {
                            ToastUtils.showToast(TogetherDonatePageActivity.this, "获取数据失败");
                        }
                        dialogDismiss();
                    }

                    @Override
                    public void onError(Throwable ex, boolean isOnCallback) {
                        ex.printStackTrace();
                        dialogDismiss();
                        if (ex instanceof HttpException) {
                            HttpException httpEx = (HttpException) ex;
                            String errorCode = httpEx.getErrorCode();    // HTTP状态码(如401, 404等)
                            String result = httpEx.getResult();          // 原始响应内容

                            Log.e(TAG, "HttpException - errorCode: " + errorCode + ", result: " + result);

                            // 根据状态码处理不同情况
                            if (errorCode.equals("401") && result != null && result.contains("未登录")) {
                                Intent intent = new Intent(TogetherDonatePageActivity.this, LoginActivity.class);
                                startActivity(intent);
                                return;
                            }
                        }
                        ToastUtils.showToast(TogetherDonatePageActivity.this, "获取数据失败");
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
            public void onFailure(String error) {
            }
        });
    }

    /**
     * Looks up the project's donation method, using mProjectBean's id. It is only called after
     * getProjectInfo has stored a non-null project.
     */
    private void getDonateMethod() {
        if (!HttpUtil.isNetworkConnected(this)) {
            noNetError();
            return;
        }
        TokenManager.getInstance(this).getToken(new TokenManager.TokenCallback() {
            @Override
            public void onSuccess(String token) {
                final String url = "https://api.charity.example/api/project/projectmethod/gyb/get";
                RequestParams params = Tool.getParams("", TogetherDonatePageActivity.this, url);
                params.addHeader("X-token", token);
                params.addQueryStringParameter("methodType", "2");
                params.addQueryStringParameter("projectId", mProjectBean.getId());
                x.http().get(params, new Callback.CommonCallback<String>() {
                    @Override
                    public void onSuccess(String result) {
                        Log.d("result==", params + "" + result);
                        BaseResponse<PlanBean> baseBean = BaseResponse.parse(result, new TypeToken<BaseResponse<PlanBean>>() {
                        });
                        if (baseBean != null) {
                            int ret = baseBean.getStatusCode();
                            if (ret == 1) {
                                PlanBean planBean = baseBean.getDataPoints();
                                // Passes the plan straight on. Its method id and project name are
                                // the keys for the together settings.
                                getTogetherDetail(planBean);
                            } else {
                                ToastUtils.showToast(TogetherDonatePageActivity.this, baseBean.getStatusMessage());
                            }
                        }
                        dialogDismiss();
                    }

                    @Override
                    public void onError(Throwable ex, boolean isOnCallback) {
                        ex.printStackTrace();
                        dialogDismiss();
                        if (ex instanceof HttpException) {
                            HttpException httpEx = (HttpException) ex;
                            String errorCode = httpEx.getErrorCode();    // HTTP状态码(如401, 404等)
                            String result = httpEx.getResult();          // 原始响应内容

                            Log.e(TAG, "HttpException - errorCode: " + errorCode + ", result: " + result);

                            // 根据状态码处理不同情况
                            if (errorCode.equals("401") && result != null && result.contains("未登录")) {
                                Intent intent = new Intent(TogetherDonatePageActivity.this, LoginActivity.class);
                                startActivity(intent);
                                return;
                            }
                        }
                        ToastUtils.showToast(TogetherDonatePageActivity.this, "获取数据失败");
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
            public void onFailure(String error) {
            }
        });
    }

    /**
     * Fetches the group-donation settings for the plan. Their description becomes the default
     * introduction text.
     */
    private void getTogetherDetail(PlanBean planBean) {
        if (!HttpUtil.isNetworkConnected(this)) {
            noNetError();
            return;
        }
        TokenManager.getInstance(this).getToken(new TokenManager.TokenCallback() {
            @Override
            public void onSuccess(String token) {
                final String url = "https://api.charity.example/api/donatemethod/together/get";
                RequestParams params = Tool.getParams("", TogetherDonatePageActivity.this, url);
                params.addHeader("X-token", token);
                params.addQueryStringParameter("id", planBean.getMethodId());
                params.addQueryStringParameter("projectName", planBean.getProjectName());
                // This one is a POST, but its id and project name still go in the query string, as
                // in the other requests.
                x.http().post(params, new Callback.CommonCallback<String>() {
                    @Override
                    public void onSuccess(String result) {
                        Log.d("result==", params + "" + result);
                        BaseResponse<TogetherSettingBean> baseBean = BaseResponse.parse(result, new TypeToken<BaseResponse<TogetherSettingBean>>() {
                        });
                        if (baseBean != null) {
                            int ret = baseBean.getStatusCode();
                            if (ret == 1) {
                                TogetherSettingBean togetherSettingBean = baseBean.getDataPoints();
                                // The plan's description is the default text of a new team; in
                                // edit mode (2) the team's own description from loadDetailData stays.
                                if (mFrom != 2)
                                etIntro.setText(togetherSettingBean.getDescription());
                            } else {
                                ToastUtils.showToast(TogetherDonatePageActivity.this, baseBean.getStatusMessage());
                            }
                        }
                        dialogDismiss();
                    }

                    @Override
                    public void onError(Throwable ex, boolean isOnCallback) {
                        ex.printStackTrace();
                        dialogDismiss();
                        if (ex instanceof HttpException) {
                            HttpException httpEx = (HttpException) ex;
                            String errorCode = httpEx.getErrorCode();    // HTTP状态码(如401, 404等)
                            String result = httpEx.getResult();          // 原始响应内容

                            Log.e(TAG, "HttpException - errorCode: " + errorCode + ", result: " + result);

                            // 根据状态码处理不同情况
                            if (errorCode.equals("401") && result != null && result.contains("未登录")) {
                                Intent intent = new Intent(TogetherDonatePageActivity.this, LoginActivity.class);
                                startActivity(intent);
                                return;
                            }
                        }
                        ToastUtils.showToast(TogetherDonatePageActivity.this, "获取数据失败");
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
            public void onFailure(String error) {
            }
        });
    }

    /**
     * Loads the parent team by pId through the same endpoint loadDetailData uses, but stores the
     * result in donationDetail.
     */
    private void getParentDetail(String pId) {
        if (!HttpUtil.isNetworkConnected(this)) {
            noNetError();
            return;
        }
        TokenManager.getInstance(this).getToken(new TokenManager.TokenCallback() {
            @Override
            public void onSuccess(String token) {
                final String url = "https://api.charity.example/api/donatemethod/donatetogether/jet/get";
                RequestParams params = Tool.getParams("", TogetherDonatePageActivity.this, url);
                params.addHeader("X-token", token);
                params.addQueryStringParameter("id", pId);
                x.http().get(params, new Callback.CommonCallback<String>() {
                    @Override
                    public void onSuccess(String result) {
                        Log.d("result==", params + "" + result);
                        BaseResponse<TogetherDonateDetailBean> baseBean = BaseResponse.parse(result, new TypeToken<BaseResponse<TogetherDonateDetailBean>>() {
                        });
                        if (baseBean != null) {
                            int ret = baseBean.getStatusCode();
                            if (ret == 1) {
                                // On a parent fetched from pId the rebind link is hidden and the
                                // row shows the parent's company name.
                                donationDetail = baseBean.getDataPoints();
                                if (donationDetail != null) {
                                    exchange_tv.setVisibility(View.GONE);
                                    zhuli_tv.setText(donationDetail.getCompanyName());
                                }
                            } else {
                                ToastUtils.showToast(TogetherDonatePageActivity.this, baseBean.getStatusMessage());
                            }
                        }
                        dialogDismiss();
                    }

                    @Override
                    public void onError(Throwable ex, boolean isOnCallback) {
                        ex.printStackTrace();
                        dialogDismiss();
                        if (ex instanceof HttpException) {
                            HttpException httpEx = (HttpException) ex;
                            String errorCode = httpEx.getErrorCode();    // HTTP状态码(如401, 404等)
                            String result = httpEx.getResult();          // 原始响应内容

                            Log.e(TAG, "HttpException - errorCode: " + errorCode + ", result: " + result);

                            // 根据状态码处理不同情况
                            if (errorCode.equals("401") && result != null && result.contains("未登录")) {
                                Intent intent = new Intent(TogetherDonatePageActivity.this, LoginActivity.class);
                                startActivity(intent);
                                return;
                            }
                        }
                        ToastUtils.showToast(TogetherDonatePageActivity.this, "获取数据失败");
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
            public void onFailure(String error) {
            }
        });
    }

    /**
     * Mode 2 only: loads the team being edited and copies its saved values into the form. Optional
     * fields are copied only when non-empty, so the layout defaults stay otherwise.
     */
    private void loadDetailData() {
        if (!HttpUtil.isNetworkConnected(this)) {
            noNetError();
            return;
        }
        TokenManager.getInstance(this).getToken(new TokenManager.TokenCallback() {
            @Override
            public void onSuccess(String token) {
                final String url = "https://api.charity.example/api/donatemethod/donatetogether/jet/get";
                RequestParams params = Tool.getParams("", TogetherDonatePageActivity.this, url);
                params.addHeader("X-token", token);
                params.addQueryStringParameter("id", mtogetherId);
                x.http().get(params, new Callback.CommonCallback<String>() {
                    @Override
                    public void onSuccess(String result) {
                        Log.d("result==", params + "" + result);

                        BaseResponse<TogetherDonateDetailBean> baseBean = BaseResponse.parse(result, new TypeToken<BaseResponse<TogetherDonateDetailBean>>() {
                        });
                        if (baseBean != null) {
                            int ret = baseBean.getStatusCode();
                            if (ret == 1) {
                                mDonationDetail = baseBean.getDataPoints();
                                if (mDonationDetail != null) {
                                    // A team without a logo falls back to avatarString from
                                    // getUserInfo. Both requests start together, so the fallback
                                    // only works if the user info has already arrived. A saved
                                    // logo replaces avatarString, so an unchanged avatar is sent
                                    // back as the same logo.
                                    if (TextUtils.isEmpty(mDonationDetail.getLogo())) {
                                        mDonationDetail.setAvaterStr(avatarString);
                                        Tool.getImage(TogetherDonatePageActivity.this, avatarString, R.mipmap.default_head, ivAvatar, true);
                                    } else {
                                        avatarString = mDonationDetail.getLogo();
                                        Tool.getImage(TogetherDonatePageActivity.this, mDonationDetail.getLogo(), R.mipmap.default_head, ivAvatar, true);

                                    }
                                    etName.setText(mDonationDetail.getCompanyName());
                                    if (!TextUtils.isEmpty(mDonationDetail.getDescription()))
                                        etIntro.setText(mDonationDetail.getDescription());
                                    if (!TextUtils.isEmpty(mDonationDetail.getDistriceName()))
                                        tvArea.setText(mDonationDetail.getDistriceName());
                                    if (!TextUtils.isEmpty(mDonationDetail.getExpirationDate()))
                                        etDate.setText(mDonationDetail.getExpirationDate());
                                    // Only positive targets are shown. toPlainString avoids
                                    // exponent form: a target stored as 1E+3 appears as "1000",
                                    // not "1E+3".
                                    if (mDonationDetail.getTargetAmount().compareTo(BigDecimal.ZERO) > 0)
                                        etMaxMoney.setText(mDonationDetail.getTargetAmount().toPlainString());
                                    // A team without a parent hides the whole parent row. With a
                                    // parent, the row shows the parent name and the rebind link.
                                    if (TextUtils.isEmpty(mDonationDetail.getPid())) {
                                        zhuli_rl.setVisibility(View.GONE);
                                    } else {
                                        zhuli_rl.setVisibility(View.VISIBLE);
                                        zhuli_tv.setText(mDonationDetail.getPName());
                                        exchange_tv.setVisibility(View.VISIBLE);
                                    }
                                }
                            } else {
                                ToastUtils.showToast(TogetherDonatePageActivity.this, "获取数据失败");
                            }
                        } else {
                            ToastUtils.showToast(TogetherDonatePageActivity.this, "获取数据失败");
                        }
                        dialogDismiss();
                    }

                    @Override
                    public void onError(Throwable ex, boolean isOnCallback) {
                        ex.printStackTrace();
                        dialogDismiss();
                        if (ex instanceof HttpException) {
                            HttpException httpEx = (HttpException) ex;
                            String errorCode = httpEx.getErrorCode();    // HTTP状态码(如401, 404等)
                            String result = httpEx.getResult();          // 原始响应内容

                            Log.e(TAG, "HttpException - errorCode: " + errorCode + ", result: " + result);

                            // 根据状态码处理不同情况
                            if (errorCode.equals("401") && result != null && result.contains("未登录")) {
                                Intent intent = new Intent(TogetherDonatePageActivity.this, LoginActivity.class);
                                startActivity(intent);
                                return;
                            }
                        }
                        ToastUtils.showToast(TogetherDonatePageActivity.this, "获取数据失败");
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
            public void onFailure(String error) {
            }
        });
    }


    /**
     * Rejects a blank name or introduction, after trimming, with a toast. The requests then read
     * the EditTexts again, so the text actually sent is untrimmed.
     */
    private void onSubmitClick() {
        String name = etName.getText().toString().trim();
        String intro = etIntro.getText().toString().trim();
        if (TextUtils.isEmpty(name)) {
            ToastUtils.showToast(this, "请输入队伍名称");
            return;
        }
        if (TextUtils.isEmpty(intro)) {
            ToastUtils.showToast(this, "请输入一起捐说明");
            return;
        }
        // Modes 0 and 1 insert a new team, and any other mode updates mtogetherId.
        if (mFrom == 1||mFrom == 0) {
            createTeam();
        } else {
            updateTeam();
        }
    }

    /**
     * Avatar flow: permissions, picker, crop, then upload, each step handing on through
     * onActivityResult.
     */
    private void onAvatarClick() {
        //选择头像

        autoObtainStoragePermission();
    }

    /**
     * Opens the image picker only when camera, read-storage and write-storage are all granted.
     * Otherwise it asks for all three, and the answer arrives in onRequestPermissionsResult under
     * CAMERA_PERMISSIONS_REQUEST_CODE.
     */
    private void autoObtainStoragePermission() {
        // 检查相机和存储权限
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA)
                == PackageManager.PERMISSION_GRANTED &&
                ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE)
                        == PackageManager.PERMISSION_GRANTED &&
                ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        == PackageManager.PERMISSION_GRANTED) {
            // 已授予权限，继续你的操作
            Tool.ChoosePhoto(TogetherDonatePageActivity.this, 1, SelectMimeType.ofImage());
        } else {
            // 请求所需的权限
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.CAMERA,
                            Manifest.permission.READ_EXTERNAL_STORAGE,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    CAMERA_PERMISSIONS_REQUEST_CODE);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == CAMERA_PERMISSIONS_REQUEST_CODE) {
            // 检查权限结果
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // 权限授予，打开图片选择
                Tool.ChoosePhoto(TogetherDonatePageActivity.this, 1, SelectMimeType.ofImage());
            } else {
                // 权限被拒绝，提示用户
                Tool.createNoticeDialog(TogetherDonatePageActivity.this, "确定", "取消", "提示", "相机、存储权限被禁用，请前往设置？", "", new Handler() {
                    @Override
                    public void handleMessage(Message msg) {
                        super.handleMessage(msg);
                        // 101 is the what value for which this handler opens the general system
                        // settings screen.
                        if (msg.what == 101) {
                            Intent mIntent = new Intent(Settings.ACTION_SETTINGS);
                            startActivity(mIntent);
                        }
                    }
                });
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The parent picked on the search screen comes back with resultCode 2. It is only stored
        // for updateTeam and shown in the row, and nothing is sent until submit.
        if (requestCode == 1 && resultCode == 2) {
            updatePid = data.getStringExtra("Id");
            updateName = data.getStringExtra("value");
            updateCode = data.getStringExtra("code");
            zhuli_tv.setText(updateName);
        }
        // Crop result: the cropped file at cropOutputUri is decoded, encoded as Base64 and
        // uploaded.
        if (requestCode == REQUEST_CODE_CROP && resultCode == RESULT_OK) {
            try {
                if (cropOutputUri != null) {
                    // 从裁剪输出Uri获取Bitmap
                    Bitmap croppedBitmap = MediaStore.Images.Media.getBitmap(
                            getContentResolver(),
                            cropOutputUri
                    );

                    if (croppedBitmap != null) {
                        String imageBase64 = bitmapToBase64(croppedBitmap);
                        // The Base64 string is built before the upload starts, so the temporary
                        // crop file can be deleted right after. The asynchronous request no longer
                        // needs the file.
                        try {
                            uploadImage(imageBase64);
                        } catch (Exception e) {
                            MyLog.e("UploadError", "图片上传失败: " + e.getMessage());
                            ToastUtils.showToast("图片上传失败: " + e.getMessage());
                        }

                        // 清理临时文件（可选）
                        try {
                            getContentResolver().delete(cropOutputUri, null, null);
                        } catch (Exception e) {
                            MyLog.e("CropCleanupError", "清理临时文件失败: " + e.getMessage());
                        }
                    } else {
                        MyLog.e("TAG", "Failed to decode cropped bitmap");
                        ToastUtils.showToast("图片裁剪失败");
                    }
                } else {
                    MyLog.e("TAG", "cropOutputUri is null");
                    ToastUtils.showToast("裁剪输出Uri为空");
                }
            } catch (Exception e) {
                MyLog.e("TAG", "图片处理失败: " + e.getMessage());
                ToastUtils.showToast("图片处理失败: " + e.getMessage());
            }
            // Stops here so that a crop result is never also treated as a selector result.
            return;
        }
        // Picture-selector result: finds the picked file and hands it to the system crop activity.
        if (requestCode == PictureConfig.CHOOSE_REQUEST && resultCode == RESULT_OK) {
            List<LocalMedia> selectList = PictureSelector.obtainSelectorList(data);
            // Each selected item fills in a missing width or height from the file itself.
            // localPhotos is overwritten on every pass, so the last item is the one cropped.
            for (LocalMedia media : selectList) {
                if (media.getWidth() == 0 || media.getHeight() == 0) {
                    if (PictureMimeType.isHasImage(media.getMimeType())) {
                        MediaExtraInfo imageExtraInfo = MediaUtils.getImageSize(this, media.getPath());
                        media.setWidth(imageExtraInfo.getWidth());
                        media.setHeight(imageExtraInfo.getHeight());
                    } else if (PictureMimeType.isHasVideo(media.getMimeType())) {
                        MediaExtraInfo videoExtraInfo = MediaUtils.getVideoSize(this, media.getPath());
                        media.setWidth(videoExtraInfo.getWidth());
                        media.setHeight(videoExtraInfo.getHeight());
                    }
                }

                localPhotos = media.getRealPath();
            }


            // 启动裁剪（1:1比例）
            Intent cropIntent = new Intent("com.android.camera.action.CROP");

            // 1. 获取选中图片的URI
            File file = new File(localPhotos);
            // The authority package name plus ".provider" must match the FileProvider declared in
            // the manifest, or getUriForFile throws instead of returning a Uri.
            Uri sourceUri = FileProvider.getUriForFile(this, getPackageName() + ".provider", file);

            // 2. 创建裁剪输出文件（添加错误处理）
            File cropOutputDir = new File(getExternalCacheDir(), "crop_output");
            if (!cropOutputDir.exists()) {
                if (!cropOutputDir.mkdirs()) {
                    MyLog.e("CropDirError", "Failed to create crop output directory");
                    ToastUtils.showToast("无法创建裁剪目录");
                    return;
                }
            }

            // The name is the current time in milliseconds, for example 1700000000000.jpg. Each
            // crop therefore gets its own file, and the file is created empty so the crop app has
            // a target to write into.
            File cropOutputFile = new File(cropOutputDir, System.currentTimeMillis() + ".jpg");

            // 确保文件存在
            try {
                if (!cropOutputFile.exists()) {
                    if (!cropOutputFile.createNewFile()) {
                        MyLog.e("CropFileError", "Failed to create output file");
                        ToastUtils.showToast("无法创建输出文件");
                        return;
                    }
                }
            } catch (IOException e) {
                MyLog.e("CropFileError", "Error creating output file: " + e.getMessage());
                ToastUtils.showToast("创建输出文件失败");
                return;
            }

            // 确保获取正确的FileProvider Uri
            cropOutputUri = FileProvider.getUriForFile(
                    this,
                    getPackageName() + ".provider",
                    cropOutputFile
            );

            // 检查Uri是否有效
            if (cropOutputUri == null) {
                MyLog.e("CropError", "Failed to generate cropOutputUri");
                ToastUtils.showToast("生成输出Uri失败");
                return;
            }

            MyLog.d("CropUri", "生成裁剪输出Uri: " + cropOutputUri.toString());

            // 3. 设置裁剪参数
            cropIntent.setDataAndType(sourceUri, "image/*");
            cropIntent.putExtra("crop", "true");
            cropIntent.putExtra("aspectX", 1);
            cropIntent.putExtra("aspectY", 1);
            cropIntent.putExtra("outputX", 500);
            cropIntent.putExtra("outputY", 500);
            cropIntent.putExtra("scale", true);
            cropIntent.putExtra(MediaStore.EXTRA_OUTPUT, cropOutputUri);
            cropIntent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
            cropIntent.putExtra("noFaceDetection", true);
            // With return-data false the cropped image is written to EXTRA_OUTPUT and not returned
            // in the intent, which is why the crop branch reads cropOutputUri.
            cropIntent.putExtra("return-data", false);







            // These flags cover the intent's data Uri, which is the source image.
            cropIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION |
                    Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

            // 添加调试日志
            MyLog.d("CropDebug", "裁剪文件路径: " + cropOutputFile.getAbsolutePath());
            MyLog.d("CropDebug", "生成的Uri: " + cropOutputUri.toString());

            // If no installed app handles the crop action, the flow logs, shows a toast and stops,
            // and the avatar stays unchanged.
            if (cropIntent.resolveActivity(getPackageManager()) == null) {
                // 更精确的日志
                ComponentName resolved = cropIntent.resolveActivity(getPackageManager());
                if (resolved == null) {
                    MyLog.e("CropError", "无法解析裁剪应用组件");
                    ToastUtils.showToast("无法解析裁剪应用");
                }
                return;
            }

            // 显式授予权限给裁剪应用
            String cropPackageName = cropIntent.resolveActivity(getPackageManager()).getPackageName();
            MyLog.d("CropDebug", "授予权限给应用: " + cropPackageName);
            grantUriPermission(cropPackageName, cropOutputUri,
                    Intent.FLAG_GRANT_READ_URI_PERMISSION |
                            Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

            // The result comes back to onActivityResult with REQUEST_CODE_CROP.
            startActivityForResult(cropIntent, REQUEST_CODE_CROP);
        }
    }

    // 将Bitmap转换为Base64字符串


    private String bitmapToBase64(Bitmap bitmap) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 80, baos);
        byte[] b = baos.toByteArray();
        return Base64.encodeToString(b, Base64.NO_WRAP);
    }

    /**
     * Posts the cropped avatar as a Base64 data URI and, on success, makes the returned Url the
     * new avatarString and shows it.
     */
    private void uploadImage(String base64Image) {
        if (!HttpUtil.isNetworkConnected(this)) {
            noNetError();
            return;
        }
        dialogShow();

        TokenManager.getInstance(this).getToken(new TokenManager.TokenCallback() {
            @Override
            public void onSuccess(String token) {
                final String url = "https://api.charity.example/api/upms/uploadBase64";
                RequestParams params = Tool.getParams("", TogetherDonatePageActivity.this, url);
                params.addHeader("X-token", token);
                // The server receives a full data URI: the JPEG media type, then ";base64,", then
                // the encoded bytes.
                String base64Data = "data:image/jpeg;base64," + base64Image;
                params.addBodyParameter("base64Data", base64Data);
                // 文件名可以自定义，这里使用时间戳
                String fileName = new SimpleDateFormat("yyyyMMddHHmmssSSS", Locale.getDefault()).format(new Date()) + ".jpg";
                params.addBodyParameter("filename", fileName);
                x.http().post(params, new Callback.CommonCallback<String>() {
                    @Override
                    public void onSuccess(String result) {
                        Log.d("result==", params + "" + result);
                        BaseResponse<List<FileBean>> baseBean = BaseResponse.parse(result, new TypeToken<BaseResponse<List<FileBean>>>() {
                        });
                        Log.d("UploadDebug", "Response: " + baseBean +
                                ", StatusCode: " + (baseBean != null ? baseBean.getStatusCode() : "null"));

                        if (baseBean != null) {
                            int ret = baseBean.getStatusCode();
                            // This endpoint counts both 200 and 1 as success, unlike the others,
                            // which accept only 1.
                            if(ret == 200||ret == 1){
                                List<FileBean> fileBeanList = baseBean.getDataPoints();
                                if (fileBeanList != null) {
                                    // Each returned file overwrites avatarString and shows a
                                    // success toast, so with several files the last one becomes
                                    // the logo.
                                    for (FileBean fileBean : fileBeanList) {

                                        avatarString = fileBean.getNewFullPath();


                                        Tool.getImage(TogetherDonatePageActivity.this, avatarString, R.mipmap.default_head, ivAvatar, true);
                                        ToastUtils.showToast( "上传成功");
                                    }
                                }
                            }else {
                                ToastUtils.showToast(TogetherDonatePageActivity.this, "保存时发生错误,保存失败");
                            }
                        } else {
                            ToastUtils.showToast(TogetherDonatePageActivity.this, "保存时发生错误,保存失败");
                        }
                        dialogDismiss();
                    }

                    @Override
                    public void onError(Throwable ex, boolean isOnCallback) {
                        ex.printStackTrace();
                        dialogDismiss();
                        if (ex instanceof HttpException) {
                            HttpException httpEx = (HttpException) ex;
                            String errorCode = httpEx.getErrorCode();    // HTTP状态码(如401, 404等)
                            String result = httpEx.getResult();          // 原始响应内容
                            Log.e(TAG, "HttpException - errorCode: " + errorCode + ", result: " + result);
                            // 根据状态码处理不同情况
                            if (errorCode.equals("401") && result != null && result.contains("未登录")) {
                                Intent intent = new Intent(TogetherDonatePageActivity.this, LoginActivity.class);
                                startActivity(intent);
                                return;
                            }
                        }
                        ToastUtils.showToast("保存时发生错误,保存失败");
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
            public void onFailure(String error) {
                dialogDismiss();
                ToastUtils.showToast("获取token失败");
            }
        });
    }

    /**
     * Joins up to three levels with commas and skips empty lower levels. For example ("P", "C",
     * "") gives "P,C", and ("11", "", "") gives "11".
     */
    private String joinArea(String first, String second, String third) {
        StringBuilder sb = new StringBuilder(first);
        if (!TextUtils.isEmpty(second)) sb.append(",").append(second);
        if (!TextUtils.isEmpty(third)) sb.append(",").append(third);
        return sb.toString();
    }

    /**
     * Inserts a new team under the project from the current form, the parent team and the picked
     * region. On success it stores the new id and opens the success dialog.
     */
    private void createTeam() {
        if (!HttpUtil.isNetworkConnected(this)) {
            noNetError();
            return;
        }
        // Submit is refused with a toast while the project has not loaded, because projectType
        // below comes from it.
        if (mProjectBean == null) {
            ToastUtils.showToast(this, "获取数据失败");
            return;
        }
        TokenManager.getInstance(this).getToken(new TokenManager.TokenCallback() {
            @Override
            public void onSuccess(String token) {
                final String url = "https://api.charity.example/api/donatemethod/donatetogether/insert_org";
                RequestParams params = Tool.getParams("", TogetherDonatePageActivity.this, url);
                params.addHeader("X-token", token);
                // The logo is whatever avatarString holds at this moment, which is the uploaded
                // crop or the user avatar.
                params.addQueryStringParameter("logo", avatarString);
                params.addQueryStringParameter("pid", pid);
                // The parent code and name come from the team fetched by getParentDetail, and they
                // are empty strings until that fetch succeeds.
                if (donationDetail != null) {
                    params.addQueryStringParameter("pcode", donationDetail.getCompanyCode());
                    params.addQueryStringParameter("pName", donationDetail.getCompanyName());
                } else {
                    params.addQueryStringParameter("pcode", "");
                    params.addQueryStringParameter("pName", "");
                }

                // District fields are sent once a province is picked. Name and code are joined
                // with commas in province, city, area order, for example "A,B,C" and "1,2,3".
                if (!TextUtils.isEmpty(provinceCode)) {
                    params.addQueryStringParameter("districeName", joinArea(province, city, area));
                    params.addQueryStringParameter("districeCode", joinArea(provinceCode, cityCode, areaCode));
                } else {
                    params.addQueryStringParameter("districeName", "");
                    params.addQueryStringParameter("districeCode", "");
                }
                // The values are read straight from the fields. Date and target amount are sent as
                // typed, and an empty field is sent as an empty string.
                params.addQueryStringParameter("description", etIntro.getEditableText().toString());
                params.addQueryStringParameter("companyName", etName.getEditableText().toString());
                params.addQueryStringParameter("expirationDate", etDate.getEditableText().toString());
                params.addQueryStringParameter("targetAmount", etMaxMoney.getEditableText().toString());
                // These three values are the same on every request. They are also sent unchanged
                // by updateTeam.
                params.addQueryStringParameter("isTargetContinue", "false");
                params.addQueryStringParameter("review", "false");
                params.addQueryStringParameter("projectId", projectId);
                // This reads mProjectBean, which only getProjectInfo sets; createTeam returns
                // early while it is null.
                params.addQueryStringParameter("projectType", mProjectBean.getProjectType() + "");
                params.addQueryStringParameter("type", "2");
                x.http().post(params, new Callback.CommonCallback<String>() {
                    @Override
                    public void onSuccess(String result) {
                        Log.d("result==", params + "" + result);
                        BaseResponse<String> baseBean = BaseResponse.parse(result, new TypeToken<BaseResponse<String>>() {
                        });
                        if (baseBean != null) {
                            int ret = baseBean.getStatusCode();
                            // On success, the response data is the id of the new team. It is kept
                            // for the detail screen that the success dialog opens.
                            if (ret == 1) {
                                mCreatTeamId = baseBean.getDataPoints();
                                openSuccessDialog();
                            } else {
                                ToastUtils.showToast(TogetherDonatePageActivity.this, baseBean.getStatusMessage());
                            }
                        }
                        dialogDismiss();
                    }

                    @Override
                    public void onError(Throwable ex, boolean isOnCallback) {
                        ex.printStackTrace();
                        dialogDismiss();
                        if (ex instanceof HttpException) {
                            HttpException httpEx = (HttpException) ex;
                            String errorCode = httpEx.getErrorCode();    // HTTP状态码(如401, 404等)
                            String result = httpEx.getResult();          // 原始响应内容

                            Log.e(TAG, "HttpException - errorCode: " + errorCode + ", result: " + result);

                            // 根据状态码处理不同情况
                            if (errorCode.equals("401") && result != null && result.contains("未登录")) {
                                Intent intent = new Intent(TogetherDonatePageActivity.this, LoginActivity.class);
                                startActivity(intent);
                                return;
                            }
                        }
                        ToastUtils.showToast(TogetherDonatePageActivity.this, "获取数据失败");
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
            public void onFailure(String error) {
            }
        });
    }

    /**
     * Builds the success dialog with two buttons that post 102 (cancel) and 101 (confirm) to
     * createTeamSuccesshandler. The dialog is shown through runOnUiThread.
     */
    private void openSuccessDialog() {
        // 创建队伍成功对话框
        final CreateTeamSuccessDialog customDialog = new CreateTeamSuccessDialog.Builder(context)
                .setCancelButton(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        createTeamSuccesshandler.sendEmptyMessage(102);
                    }
                })
                .setConfirmButton(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        createTeamSuccesshandler.sendEmptyMessage(101);
                    }
                })
                .create();
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                customDialog.show();
            }
        });
    }

    /**
     * Both dialog buttons end the same way: the detail screen opens with the new team id and the
     * launch mode, and this screen finishes.
     */
    Handler createTeamSuccesshandler = new Handler() {
        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            // 0x65 is 101 and 0x66 is 102, the two values the dialog buttons send.
            if (msg.what == 0x65 || msg.what == 0x66) {
                Intent intent = new Intent();
                intent.putExtra("Id", mCreatTeamId);
                intent.putExtra("from", mFrom);
                intent.setClass(TogetherDonatePageActivity.this, TogetherDonatePageDetailActivity.class);
                startActivity(intent);
                finish();
            }
        }
    };

    /**
     * Saves the edited team under mtogetherId. On success it returns result code 1 to the caller
     * and closes.
     */
    private void updateTeam() {
        if (!HttpUtil.isNetworkConnected(this)) {
            noNetError();
            return;
        }
        TokenManager.getInstance(this).getToken(new TokenManager.TokenCallback() {
            @Override
            public void onSuccess(String token) {
                final String url = "https://api.charity.example/api/donatemethod/donatetogether/gyb/front/updateTogether";
                RequestParams params = Tool.getParams("", TogetherDonatePageActivity.this, url);
                params.addHeader("X-token", token);
                params.addQueryStringParameter("id", mtogetherId);
                params.addQueryStringParameter("logo", avatarString);
                // The parent fields are sent empty unless the user rebound the team on the search
                // screen in this session.
                params.addQueryStringParameter("pid", !TextUtils.isEmpty(updatePid) ? updatePid : "");
                params.addQueryStringParameter("pcode", !TextUtils.isEmpty(updateCode) ? updateCode : "");
                params.addQueryStringParameter("pName", !TextUtils.isEmpty(updateName) ? updateName : "");
                // provinceCode is set only by the area picker. Unless a region is picked again
                // here, empty district fields are sent, even when loadDetailData showed a saved
                // district.
                if (!TextUtils.isEmpty(provinceCode)) {
                    params.addQueryStringParameter("districeName", joinArea(province, city, area));
                    params.addQueryStringParameter("districeCode", joinArea(provinceCode, cityCode, areaCode));
                } else {
                    params.addQueryStringParameter("districeName", "");
                    params.addQueryStringParameter("districeCode", "");
                }
                params.addQueryStringParameter("description", etIntro.getEditableText().toString());
                params.addQueryStringParameter("companyName", etName.getEditableText().toString());
                params.addQueryStringParameter("expirationDate", etDate.getEditableText().toString());
                params.addQueryStringParameter("targetAmount", etMaxMoney.getEditableText().toString());
                params.addQueryStringParameter("isTargetContinue", "false");
                params.addQueryStringParameter("review", "false");
                params.addQueryStringParameter("projectId", projectId);
                x.http().post(params, new Callback.CommonCallback<String>() {
                    @Override
                    public void onSuccess(String result) {
                        Log.d("result==", params + "" + result);
                        BaseResponse<Boolean> baseBean = BaseResponse.parse(result, new TypeToken<BaseResponse<Boolean>>() {
                        });
                        if (baseBean != null) {
                            int ret = baseBean.getStatusCode();
                            if (ret == 1) {
                                // A false update result skips the success toast, but the screen
                                // still returns result 1 and closes.
                                boolean isUpdate = baseBean.getDataPoints();
                                if (isUpdate) {
                                    ToastUtils.showToast("保存成功");
                                }
                                setResult(1);
                                TogetherDonatePageActivity.this.finish();
                            } else {
                                ToastUtils.showToast(TogetherDonatePageActivity.this, baseBean.getStatusMessage());
                            }
                        }
                        dialogDismiss();
                    }

                    @Override
                    public void onError(Throwable ex, boolean isOnCallback) {
                        // This handler has no login redirect, so every error ends in the generic
                        // toast.
                        ex.printStackTrace();
                        dialogDismiss();
                        ToastUtils.showToast(TogetherDonatePageActivity.this, "获取数据失败");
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
            public void onFailure(String error) {
            }
        });
    }

    /**
     * Renders the project's HTML content inside the asset template and starts it collapsed. The
     * toggle button switches between the collapsed and expanded states.
     */
    private void setWebView() {
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);

        // The null base Url means the HTML is loaded with no origin. Relative links in the content
        // therefore have nothing to resolve against.
        webView.loadDataWithBaseURL(null, getCSS(mProjectBean.getContent()), "text/html", "utf-8", null);

        // 设置正确的 LayoutParams
        int height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, this.getResources().getDisplayMetrics());
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                height
        );
        webView.setLayoutParams(params);

        toggleButton.setText("查看更多");
        // 设置点击事件
        toggleButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleWebView();
            }
        });
    }

    /**
     * isExpand1 is the state before the click. True collapses back to 1 dp, false expands to
     * MATCH_PARENT, and the flag is flipped at the end.
     */
    private void toggleWebView() {
        LinearLayout.LayoutParams params;
        if (isExpand1) {
            // 收缩时恢复固定高度
            int height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, this.getResources().getDisplayMetrics());
            params = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    height
            );
            webView.setLayoutParams(params);
            toggleButton.setText("查看更多");
        } else {
            // 展开时设置为自适应宽高
            params = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT
            );
            webView.setLayoutParams(params);
            toggleButton.setText("收起");
        }
        isExpand1 = !isExpand1;
    }

    private String getCSS(String content) {
        String html = "";
        try {
            AssetManager am = getAssets();
            InputStream is = am.open("webview_detail.html");
            byte[] bytes = readInputStream(is);
            html = new String(bytes);
            // String.replace puts the content in every place the marker appears. If the marker is
            // missing, the template is returned unchanged.
            html = html.replace("@content", content);
        } catch (Exception e) {
            e.printStackTrace();
            html = "";
        }
        return html;
    }

    /**
     * Copies the stream through a 4096-byte buffer until read returns -1, then returns all the
     * bytes. It closes both streams, so the caller must not reuse the stream it passed in.
     */
    public byte[] readInputStream(InputStream inStream) throws Exception {
        ByteArrayOutputStream outStream = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024 * 4];
        int len = 0;
        while ((len = inStream.read(buffer)) != -1) {
            outStream.write(buffer, 0, len);
        }
        outStream.close();
        inStream.close();
        return outStream.toByteArray();
    }


}

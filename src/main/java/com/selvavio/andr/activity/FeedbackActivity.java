/*
 * Collects a submitter's name, contact and message and posts them to a server, in either general
 * or project feedback mode chosen by the launching intent. onCreate reads the mode and project
 * extras and then calls initView, which sets the title, project row and hint text and wires a live
 * character counter. A tap on the confirm view checks the three inputs in order and calls
 * submitContent. That method checks the network, obtains an access token asynchronously and posts
 * the form, adding project identifiers in project mode. A success status closes the screen, a
 * server failure shows its message, and a 401 not-logged-in reply opens the login screen.
 */
package com.selvavio.andr.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.Editable;
import android.text.Spanned;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.gson.reflect.TypeToken;
import com.selvavio.andr.R;
import com.selvavio.andr.bean.BaseResponse;
import com.selvavio.andr.bean.UserBean;
import com.selvavio.andr.util.HttpUtil;
import com.selvavio.andr.util.ToastUtils;
import com.selvavio.andr.util.TokenManager;
import com.selvavio.andr.util.Tool;

import java.util.ArrayList;
import java.util.List;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_feedback)
public class FeedbackActivity extends BaseActivity {
    private String TAG = FeedbackActivity.class.getName();
    @ViewInject(R.id.title)
    private TextView title;

    @ViewInject(R.id.project_layout)
    private View project_layout;
    @ViewInject(R.id.name_et)
    private EditText name_et;
    @ViewInject(R.id.phone_et)
    private EditText phone_et;
    @ViewInject(R.id.content_et)
    private EditText content_et;
    @ViewInject(R.id.hint_num_tv)
    private TextView hint_num_tv;

    @ViewInject(R.id.project_name_tv)
    private TextView project_name_tv;
    @ViewInject(R.id.commit_hint_tv)
    private TextView commit_hint_tv;

    @ViewInject(R.id.sure_tv)
    private TextView sure_tv;


    private UserBean userBean;

    private List<String> path = new ArrayList<String>();

    /**
     * The storage and camera requests in initPermissions both use this code, so the code alone
     * does not tell the two requests apart.
     */
    private final int PERMISSIONS_REQUEST_CODE = 8;

    /**
     * type  0意见反馈    1项目反馈
     */
    private int type = 0;
    /**
     * These stay empty in general mode; they are filled from the intent only when type is 1 and
     * are then sent in the request body.
     */
    private String projectId = "";
    private String projectName = "";
    private String tenantId = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        x.view().inject(this);
        // The mode has to be read before initView, which branches on it; a missing extra falls
        // back to 0, general feedback.
        type = this.getIntent().getIntExtra("type", 0);
        if(type == 1){
            projectId = this.getIntent().getStringExtra("projectId");
            projectName = this.getIntent().getStringExtra("projectName");
            tenantId = this.getIntent().getStringExtra("tenantId");
        }

        initView();
    }

    @Override
    protected void initView() {
        super.initView();
        // loadingDialog and context are inherited from BaseActivity; the dialog is built here with
        // an empty message.
        loadingDialog = createLoadingDialog(context, "");
        if (type == 0) {
            title.setText("反馈内容");
            project_layout.setVisibility(View.GONE);

            String str = getString(R.string.feedback_intro);
            SpannableString spannableString = new SpannableString(str);
            // The span colours the 13 characters that end just before the last one: for a
            // 40-character string it covers indices 26 to 38. The resource string therefore needs
            // at least 14 characters, or setSpan gets a negative start.
            spannableString.setSpan(new ForegroundColorSpan(getColor(R.color.main_tab_select)),
                    str.length() - 14, str.length() - 1, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            commit_hint_tv.setText(spannableString);

        } else {
            title.setText("反馈项目");
            project_layout.setVisibility(View.VISIBLE);
            project_name_tv.setText(projectName);

            // Project mode shows its hint as plain text, with no coloured span.
            commit_hint_tv.setText(getString(R.string.feedback_commit_hint));
        }

        content_et.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // The count uses the untrimmed text, so 57 typed characters, spaces included, show
                // as "57/200"; the 200 is display text only.
                hint_num_tv.setText(editable.toString().length() + "/200");
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Event(value = {R.id.back, R.id.sure_tv}, type = View.OnClickListener.class)
    private void onBtnClick(View view) {
        switch (view.getId()) {
            case R.id.back:
                finish();
                break;

            case R.id.sure_tv:
                // Fields are checked in order name, phone, content, and only the first empty one
                // is reported; trimming makes whitespace-only input count as empty.
                if (TextUtils.isEmpty(name_et.getEditableText().toString().trim())) {
                    ToastUtils.showToast("请输入反馈人姓名");
                } else if (TextUtils.isEmpty(phone_et.getEditableText().toString().trim())) {
                    ToastUtils.showToast("请输入反馈人联系方式");
                } else if (TextUtils.isEmpty(content_et.getEditableText().toString().trim())) {
                    ToastUtils.showToast("请输入反馈内容");
                } else {
                    submitContent();
                }
                break;
        }
    }

    /**
     * Requests one permission per call: storage first, and camera only once storage is already
     * granted, so granting both takes two calls.
     */
    private void initPermissions() {
        if (ContextCompat.checkSelfPermission(FeedbackActivity.this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {

            // The permission is requested directly whether or not a rationale should be shown.
            if (ActivityCompat.shouldShowRequestPermissionRationale(FeedbackActivity.this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                ActivityCompat.requestPermissions(FeedbackActivity.this,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, PERMISSIONS_REQUEST_CODE);
            } else {
                ActivityCompat.requestPermissions(FeedbackActivity.this,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, PERMISSIONS_REQUEST_CODE);
            }
        } else {
            if (ContextCompat.checkSelfPermission(FeedbackActivity.this,
                    Manifest.permission.CAMERA)
                    != PackageManager.PERMISSION_GRANTED) {
                if (ActivityCompat.shouldShowRequestPermissionRationale(FeedbackActivity.this,
                        Manifest.permission.CAMERA)) {
                    ActivityCompat.requestPermissions(FeedbackActivity.this,
                            new String[]{Manifest.permission.CAMERA}, PERMISSIONS_REQUEST_CODE);
                } else {
                    ActivityCompat.requestPermissions(FeedbackActivity.this,
                            new String[]{Manifest.permission.CAMERA}, PERMISSIONS_REQUEST_CODE);
                }
            }
        }

    }

    private void submitContent() {
        // Without a network the method stops before asking for a token, so no request is built.
        if (!HttpUtil.isNetworkConnected(this)) {
            noNetError();
            return;
        }
        // The token arrives asynchronously, and the input fields are read only in this callback,
        // so their values at that moment are what gets sent.
        TokenManager.getInstance(context).getToken(new TokenManager.TokenCallback() {
            @Override
            public void onSuccess(String accessToken) {
                String url = "https://api.service.example/api/cms/complain/front/complain";
                // Project mode posts to a different endpoint than general feedback.
                if(type == 1){
                    url = "https://api.service.example/api/cms/complain/front/save";
                }
                final RequestParams params = Tool.getParams("", context, url);
                params.addHeader("X-token", accessToken);
                params.addBodyParameter("platform", "6");
                // The values are trimmed here too, so what is sent matches what onBtnClick
                // checked.
                params.addBodyParameter("complainer",name_et.getEditableText().toString().trim());
                params.addBodyParameter("mobile",phone_et.getEditableText().toString().trim());
                params.addBodyParameter("content",content_et.getEditableText().toString().trim());
                // Project mode adds the item, tenant and title taken from the intent, plus fixed
                // type values.
                if(type == 1){
                    params.addBodyParameter("itemId",projectId);
                    params.addBodyParameter("type","5");
                    params.addBodyParameter("tenantId",tenantId);
                    params.addBodyParameter("title",projectName);
                    params.addBodyParameter("commentType","1");
                }

                x.http().post(params, new Callback.CommonCallback<String>() {
                    @Override
                    public void onSuccess(String result) {
                        Log.d("result==", params + result);
                        BaseResponse<String> baseResponse = BaseResponse.parse(result, new TypeToken<BaseResponse<String>>() {
                        });
                        // Only status code 1 counts as success and closes the screen; when the
                        // reply cannot be parsed, no message is shown at all.
                        if (baseResponse != null && baseResponse.getStatusCode() == 1) {
                            ToastUtils.showToast(context, "提交成功！");
                            finish();
                        } else if (baseResponse != null) {
                            ToastUtils.showToast(context, baseResponse.getStatusMessage());
                        }
                        dialogDismiss();
                    }

                    @Override
                    public void onError(Throwable ex, boolean isOnCallback) {
                        ex.printStackTrace();
                        dialogDismiss();

                        // 处理登录失效
                        if (ex instanceof org.xutils.ex.HttpException) {
                            org.xutils.ex.HttpException httpEx = (org.xutils.ex.HttpException) ex;
                            String errorCode = httpEx.getErrorCode();
                            String result = httpEx.getResult();
                            Log.e(TAG, "HttpException - errorCode: " + errorCode + ", result: " + result);
                            // 401 且提示未登录时跳转登录页
                            if (errorCode.equals("401") && result != null && result.contains("未登录")) {
                                Intent intent = new Intent(FeedbackActivity.this, LoginActivity.class);
                                startActivity(intent);
                                return;
                            }
                        }
                        // Any other error, HTTP or not, ends with the same generic failure toast.
                        ToastUtils.showToast(FeedbackActivity.this, "获取数据失败");
                    }

                    @Override
                    public void onCancelled(CancelledException cex) {

                    }

                    @Override
                    public void onFinished() {
                        // xUtils calls onFinished after success, error or cancellation, so the
                        // dialog is dismissed on the cancelled path too.
                        dialogDismiss();
                    }
                });
            }

            // If no token can be obtained, the submit ends here and the error message is shown.
            @Override
            public void onFailure(String errorMessage) {
                ToastUtils.showToast(FeedbackActivity.this, "获取token失败");
            }
        });
    }
}

/*
 * Records a work-progress entry for one order: the order id and maximum area arrive as intent
 * extras, the user edits the area under input limits, and the confirm button validates it and
 * posts it with today's date. On success it broadcasts an EventBus event and closes. A boolean
 * flag shared by the click handler and the HTTP callbacks blocks repeat submits while a request is
 * in flight.
 */
package com.selvavio.andr.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.selvavio.andr.R;
import com.selvavio.andr.bean.BaseBean;
import com.selvavio.andr.bean.UserBean;
import com.selvavio.andr.util.HttpUtil;
import com.selvavio.andr.util.ItemBtnClickEvent;
import com.selvavio.andr.util.MyLog;
import com.selvavio.andr.util.SqlUtil;
import com.selvavio.andr.util.TimeHelper;
import com.selvavio.andr.util.ToastUtils;
import com.selvavio.andr.util.Tool;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 新增作业进度
 */
@ContentView(R.layout.activity_add_progress)
public class AddProgressActivity extends BaseActivity {
    private String TAG = AddProgressActivity.class.getName();

    @ViewInject(R.id.title)
    private TextView title;
    @ViewInject(R.id.sure_tv)
    private TextView sure_tv;

    @ViewInject(R.id.time_tv)
    private TextView time_tv;//时间
    @ViewInject(R.id.name_et1)
    private EditText name_et1;//作业亩数

    @ViewInject(R.id.name_et2)
    private TextView name_tv;

    /**
     * Holds no entries in this class.
     */
    private ArrayList<String> list = new ArrayList<String>();

    private UserBean userBean;
    /**
     * Set just before submitContent and cleared on each failure path of the callback; while set,
     * further confirm clicks are ignored.
     */
    private boolean enableClick;
    private String mId;
    /**
     * Upper bound for the entered area; defaults to 0 when the extra is missing, so with no extra
     * any positive entry is rejected.
     */
    private double area;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        x.view().inject(this);
        // Both extras are read before initView because initView writes area into the input field.
        mId=getIntent().getStringExtra("id");
        area = getIntent().getDoubleExtra("area",0);
        initView();
    }

    @Override
    protected void initView() {
        super.initView();
        loadingDialog = createLoadingDialog(context, "");
        title.setText("新增作业进度");
        time_tv.setText(TimeHelper.getStringNowDay());
        // Pre-fills the field with the double's string form, so 5 appears as "5.0".
        name_et1.setText(area+"");
        name_et1.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // 最多保留两位小数
                if (s.toString().contains(".")) {
                    // Counts the digits after the first dot; for "12.345" that is 6-1-2=3, so the
                    // text is cut to index 2+3 and becomes "12.34", cursor moved to the end.
                    if (s.length() - 1 - s.toString().indexOf(".") > 2) {
                        s = s.toString().subSequence(0,
                                s.toString().indexOf(".") + 3);
                        name_et1.setText(s);
                        name_et1.setSelection(s.length());
                    }
                }
                // A lone "." becomes "0.", with the cursor after the dot at index 2.
                if (s.toString().trim().substring(0).equals(".")) {
                    s = "0" + s;
                    name_et1.setText(s);
                    name_et1.setSelection(2);
                }

                // A leading zero followed by anything but a dot is cut back to "0", so "05"
                // becomes "0" while "0.5" is kept.
                if (s.toString().startsWith("0")
                        && s.toString().trim().length() > 1) {
                    if (!s.toString().substring(1, 2).equals(".")) {
                        name_et1.setText(s.subSequence(0, 1));
                        name_et1.setSelection(1);
                        return;
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }

        });

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Only back and confirm have cases in the switch, so clicks on any other bound id do nothing.
     */
    @Event(type = View.OnClickListener.class, value = {R.id.back, R.id.sure_tv, 2131363209})
    private void onBtnClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.sure_tv:
                if (enableClick) return;
                if (TextUtils.isEmpty(name_et1.getEditableText().toString())) {
                    ToastUtils.showToast("请输入作业亩数");
                    return;
                }
                try {
                    // Rejects values larger than area; text that is not a number lands in the
                    // catch below and gets the same message.
                    if(Double.parseDouble(name_et1.getEditableText().toString())>area){
                        ToastUtils.showToast("请输入有效作业亩数");
                        return;
                    }
                } catch (NumberFormatException e) {
                    ToastUtils.showToast("请输入有效作业亩数");
                    return;
                }
                enableClick = true;
                submitContent();
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1 | resultCode == 1) {
            if (!TextUtils.isEmpty(data.getStringExtra("value"))) {
                name_tv.setText(data.getStringExtra("value"));
            }
        }
    }


    /**
     * Builds the request body as JSON with the order id, the area text exactly as typed, and the
     * date shown in time_tv.
     */
    private void submitContent() {
        if (!HttpUtil.isNetworkConnected(this)) {
            noNetError();
            return;
        }
        JSONObject ob = new JSONObject();
        userBean = SqlUtil.getUser();
        try {
            ob.put("orderId", mId);
            ob.put("areas",name_et1.getEditableText().toString());
            ob.put("dates",time_tv.getText().toString());
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        RequestParams params = Tool.getParams(ob.toString(), this,
                "https://api.service.example/rest/serviceOrder/addSchedule");
        MyLog.e("ssss", "herer is ob===>" + ob.toString());
        // onFinished runs after either onSuccess or onError, so the dialog is dismissed on both
        // paths.
        x.http().post(params, new org.xutils.common.Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                MyLog.e("ss", "result ===>" + result);
                BaseBean baseBean = BaseBean.praseJSONObject(result);
                if (baseBean != null) {
                    // A ret of 0 means the server accepted the entry; any other value shows the
                    // server message and re-enables confirm.
                    if (baseBean.getRet() == 0) {
                        ToastUtils.showToast("已提交");
                        // Tells EventBus subscribers listening for code 10008 that a progress
                        // entry was added, before this screen closes.
                        EventBus.getDefault().post(new ItemBtnClickEvent("ok",10008));
                        finish();
                    } else {
                        ToastUtils.showToast(baseBean.getMsg());
                        enableClick = false;
                    }

                } else {
                    // A null result from parsing the response is treated as a data error and
                    // re-enables confirm.
                    httpDataError();
                    enableClick = false;
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                ex.printStackTrace();
                httpError(ex);
                dialogDismiss();
                enableClick = false;
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }

            @Override
            public void onFinished() {

                dialogDismiss();
            }
        });
    }


}

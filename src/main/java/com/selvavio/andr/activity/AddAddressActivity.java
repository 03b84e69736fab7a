/*
 * Shows a shipping-address form that either creates an address or loads and updates one, depending
 * on the integer "detail" extra. initView reads the extras and, for modes 0 and 2, calls getData.
 * getData fetches a token and then the address, and fills the form and the region name and code
 * fields. showAreaPicker lets the user pick a region and overwrites those same fields. The confirm
 * button validates the form and calls submitContent, which posts everything as JSON and, on status
 * 1, returns result code 101 and finishes.
 */
package com.selvavio.andr.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.selvavio.andr.R;
import com.selvavio.andr.bean.AddressBean;
import com.selvavio.andr.bean.BaseResponse;
import com.selvavio.andr.bean.DictTypeBean;
import com.selvavio.andr.util.HttpUtil;
import com.selvavio.andr.util.ToastUtils;
import com.selvavio.andr.util.TokenManager;
import com.selvavio.andr.util.Tool;
import com.selvavio.andr.views.ChooseTownPop;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.ex.HttpException;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * getData and the area picker both write the region name and code fields, and whichever of them
 * ran last decides what submitContent sends.
 */
@ContentView(R.layout.activity_add_address)
public class AddAddressActivity extends BaseActivity {

    private static final String TAG = AddAddressActivity.class.getName();
    @ViewInject(R.id.title)
    private TextView       title;
    @ViewInject(R.id.name_et)
    private EditText       name_et;
    @ViewInject(R.id.phone_et)
    private EditText       phone_et;
    @ViewInject(R.id.area_tv)
    private TextView       area_tv;
    @ViewInject(R.id.area_rl)
    private RelativeLayout area_rl;
    @ViewInject(R.id.detail_et)
    private EditText detail_et;
    @ViewInject(R.id.sure_tv)
    private TextView sure_tv;
    @ViewInject(R.id.switchview)
    private Switch   switchview;
    /**
     * Set only after a successful getData, and taken from the intent's "bean" extra rather than
     * from the parsed response.
     */
    private AddressBean mAddressBean;

    private String  mId; //地址ID号
    /**
     * Only 0, 1 and 2 have cases in initView; any other value leaves the form empty and sets no
     * title.
     */
    private int     misDetail; // 0、2为编辑，1为新增
    /**
     * Region names and codes stay null until getData or the picker fills them; org.json's put
     * removes a key whose value is null, so unset levels are absent from the submitted body.
     */
    private String  province;
    private String  provinceCode;
    private String  city;
    private String  cityCode;
    private String  county;
    private String  countyCode;

    private String  town;
    private String  townCode;

    private ArrayList<DictTypeBean> mDictList = new ArrayList<DictTypeBean>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        x.view().inject(this);
        initView();
    }

    /**
     * A missing "detail" extra defaults to 0, so a launch without extras still calls getData, with
     * whatever the "Id" extra holds (null if absent).
     */
    protected void initView() {
        super.initView();
        loadingDialog = createLoadingDialog(context, "");
        misDetail = getIntent().getIntExtra("detail", 0);
        mId = getIntent().getStringExtra("Id");
        switch (misDetail) {
            case 0:
            getData();
            break;
            case 1:
            title.setText("新增收件地址");
            // A new address starts as non-default until the user turns the switch on.
            switchview.setChecked(false);
            break;
            case 2:
            getData();
            title.setText("编辑收件地址");
            break;
        }
    }

    /**
     * Clicks on the back, area row and confirm views all arrive here and are told apart by view
     * id.
     */
    @Event(value = { R.id.back, R.id.area_rl, R.id.sure_tv }, type = View.OnClickListener.class)
    private void onBtnClick(View view) {
        switch (view.getId()) {
            case R.id.back:
            finish();
            break;
            case R.id.area_rl:
            showAreaPicker();
            break;
            case R.id.sure_tv:
            // Checks run in the order name, region, detail, and stop with a toast at the first
            // failure; submitContent runs only when all three pass.
            if (TextUtils.isEmpty(name_et.getEditableText().toString().trim())) {
                ToastUtils.showToast("请输入收件人姓名");
                return;
            } else if (TextUtils.isEmpty(area_tv.getText().toString().trim())
                    || area_tv.getText().toString().contains("请选择")) {
                ToastUtils.showToast("请选择省市区");
                return;
            }
            else if (TextUtils.isEmpty(detail_et.getEditableText().toString().trim())) {
                ToastUtils.showToast("请输入详细地址");
                return;
            }
            submitContent();
            break;
        }
    }

    @SuppressWarnings("deprecation")
    private void showAreaPicker() {
        // 创建地址pop
        ChooseTownPop pop = new ChooseTownPop(this, new Handler() {
            public void handleMessage(Message msg) {
                if (msg.what == 1) {
                    String tag = (String) msg.obj;
                    String[] StrArr = tag.split(";");
                    // A string without exactly one semicolon is ignored, leaving the label and
                    // every region field unchanged.
                    if (StrArr.length == 2) {
                        area_tv.setText(StrArr[0]);
                        String cityId = StrArr[1];
                        String[] cityIdArr = cityId.split(",");
                        // Each level is written only if its part exists: "A B C;11,22,33" sets
                        // province A/11, city B/22 and county C/33, but town and townCode keep
                        // whatever they held before.
                        if (cityIdArr.length >= 1) {
                            provinceCode = cityIdArr[0];
                        }
                        if (cityIdArr.length >= 2) {
                            cityCode = cityIdArr[1];
                        }
                        if (cityIdArr.length >= 3) {
                            countyCode = cityIdArr[2];
                        }
                        if (cityIdArr.length >= 4) {
                            townCode = cityIdArr[3];
                        }
                        // 获取省市区名称
                        String siteText = StrArr[0];
                        String[] siteTextArr = siteText.split(" ");
                        if (siteTextArr.length >= 1) {
                            province = siteTextArr[0];
                        }
                        if (siteTextArr.length >= 2) {
                            city = siteTextArr[1];
                        }
                        if (siteTextArr.length >= 3) {
                            county = siteTextArr[2];
                        }
                        if (siteTextArr.length >= 4) {
                            town = siteTextArr[3];
                        }

                    }
                }
            }

        });
        // Opens the picker anchored at the bottom relative to the area row; the result comes back
        // later through the Handler above.
        pop.showBottom(area_rl);

    }

    /**
     * Checks connectivity first, then requests a token asynchronously, and issues the GET only
     * inside the token callback so that the request carries the X-token header.
     */
    private void getData() {
        if (!HttpUtil.isNetworkConnected(this)) {
            noNetError();
            return;
        }
        TokenManager.getInstance(this).getToken(new TokenManager.TokenCallback() {
            @Override
            public void onSuccess(final String token) {
                RequestParams params = Tool.getParams("", AddAddressActivity.this,
                        "https://service.example/api/personnel/mdShippingAddress/front/get");
                params.addHeader("X-token", token);
                // The address id comes from the intent's "Id" extra, read in initView.
                params.addQueryStringParameter("id", mId); // 地址ID号
                x.http().get(params, new Callback.CommonCallback<String>() {

                    @Override
                    public void onCancelled(Callback.CancelledException arg0) {
                        dialogDismiss();
                    }

                    @Override
                    public void onError(Throwable arg0, boolean arg1) {
                        arg0.printStackTrace();
                        dialogDismiss();
                        if (arg0 instanceof HttpException) {
                            HttpException httpEx = (HttpException) arg0;
                            String errorCode = httpEx.getErrorCode();
                            String resultFromErrorBody = httpEx.getResult();
                            Log.e(TAG, "HttpException - errorCode: " + errorCode + ", result: "
                                    + resultFromErrorBody);
                            // A 401 whose body contains the not-logged-in marker opens
                            // LoginActivity and returns before the generic failure toast; this
                            // screen is not finished and stays beneath it.
                            if (errorCode.equals("401") && null != resultFromErrorBody
                                    && resultFromErrorBody.contains("未登录")) {
                                 Intent intent = new Intent(AddAddressActivity.this, LoginActivity.class);
                                 startActivity(intent);
                                 return;
                            }
                        }
                        ToastUtils.showToast(AddAddressActivity.this, "获取数据失败");
                    }

                    @Override
                    public void onFinished() {
                        dialogDismiss();
                    }

                    @Override
                    public void onSuccess(String result) {
                        Log.d("result", "result===>" + result);
                        BaseResponse<AddressBean> bean = BaseResponse.parse(result, new TypeToken<BaseResponse<AddressBean>>() {
                        });
                        // Status 1 counts as success; any other status, or a body that fails to
                        // parse, shows the server message or a generic failure toast and leaves
                        // the form as it was.
                        if (bean != null && bean.getStatusCode() == 1) {
                            mAddressBean = (AddressBean) getIntent().getSerializableExtra("bean");
                            title.setText("编辑收件地址");
                            name_et.setText(mAddressBean.getName());
                            phone_et.setText(mAddressBean.getPhone());
                            // The label joins the names with no separator and treats a null town
                            // as empty, so province P, city C, county D shows "PCD", unlike the
                            // space-separated label the picker writes.
                            area_tv.setText(mAddressBean.getProvince() + mAddressBean.getCity() + mAddressBean.getCounty() + (mAddressBean.getTown() == null ? "" : mAddressBean.getTown()));
                            detail_et.setText(mAddressBean.getAddress());

                            province = mAddressBean.getProvince();
                            city = mAddressBean.getCity();
                            county = mAddressBean.getCounty();
                            town = mAddressBean.getTown();

                            // Loading the codes as well as the names means an edit can be saved
                            // without reopening the picker.
                            provinceCode = mAddressBean.getProvinceCode();
                            cityCode = mAddressBean.getCityCode();
                            countyCode = mAddressBean.getCountyCode();
                            townCode = mAddressBean.getTownCode();

                            // 默认地址则打开switch
                            if (mAddressBean.isDef()) {
                                switchview.setChecked(true);
                            } else {
                                switchview.setChecked(false);
                            }
                        } else {
                            ToastUtils.showToast(AddAddressActivity.this,
                                    bean != null ? bean.getStatusMessage() : "获取数据失败");
                        }
                        dialogDismiss();
                    }
                });

            }

            @Override
            public void onFailure(String reason) {
                ToastUtils.showToast(AddAddressActivity.this, "获取token失败");
            }
        });

    }

    // 添加和编辑收件地址
    private void submitContent() {
        // Same connectivity check and token-then-request order as getData.
        if (!HttpUtil.isNetworkConnected(this)) {
            noNetError();
            return;
        }
        TokenManager.getInstance(this).getToken(new TokenManager.TokenCallback() {
            @Override
            public void onSuccess(final String token) {
                RequestParams params = Tool.getParams("", AddAddressActivity.this,
                        "https://service.example/api/personnel/mdShippingAddress/front/addOrUpdate");
                params.addHeader("X-token", token);
                params.addHeader("Content-Type", "application/json");
                JSONObject ob = new JSONObject();
                try {
                    // Only the edit modes 0 and 2 send the id, so a new address goes out without
                    // one.
                    if (misDetail == 0 || misDetail == 2) {
                        ob.put("id", mId); // 地址ID
                    }
                    // The default flag is read from the switch at submit time, so a user toggle
                    // overrides the value loaded by getData.
                    ob.put("def", switchview.isChecked());
                    ob.put("name", name_et.getText().toString().trim());
                    ob.put("address", detail_et.getText().toString().trim());

                    ob.put("province", province);
                    ob.put("city", city);
                    ob.put("county", county);
                    ob.put("town", town);

                    ob.put("provinceCode", provinceCode);
                    ob.put("cityCode", cityCode);
                    ob.put("countyCode", countyCode);
                    ob.put("townCode", townCode);

                    ob.put("phone", phone_et.getText().toString().trim());

                    // The JSON string is the raw body; it matches the Content-Type header set
                    // above.
                    params.setBodyContent(ob.toString());

                } catch (JSONException e1) {
                    e1.printStackTrace();
                    ToastUtils.showToast(AddAddressActivity.this, "参数格式错误");
                    return;
                }
                x.http().post(params, new Callback.CommonCallback<String>() {

                    @Override
                    public void onCancelled(Callback.CancelledException arg0) {
                        dialogDismiss();
                    }

                    @Override
                    public void onError(Throwable arg0, boolean arg1) {
                        arg0.printStackTrace();
                        dialogDismiss();
                        if (arg0 instanceof HttpException) {
                            HttpException httpEx = (HttpException) arg0;
                            String errorCode = httpEx.getErrorCode();
                            String resultFromErrorBody = httpEx.getResult();
                            Log.e(TAG, "HttpException - errorCode: " + errorCode + ", result: "
                                    + resultFromErrorBody);
                            if (errorCode.equals("401") && null != resultFromErrorBody
                                    && resultFromErrorBody.contains("未登录")) {
                                 Intent intent = new Intent(AddAddressActivity.this, LoginActivity.class);
                                 startActivity(intent);
                                 return;
                            }
                        }
                        ToastUtils.showToast(AddAddressActivity.this, "获取数据失败");
                    }

                    @Override
                    public void onFinished() {
                        dialogDismiss();
                    }

                    @Override
                    public void onSuccess(String result) {
                        // Logs the request parameters together with the raw response.
                        Log.e("result==", params + result);
                        BaseResponse<Boolean> bean = BaseResponse.parse(result, new TypeToken<BaseResponse<Boolean>>() {
                        });
                        if (bean != null && bean.getStatusCode() == 1) {
                            ToastUtils.showToast("保存成功");
                            // Result code 101 tells the calling screen that the save succeeded; on
                            // any other status the form stays open with the server's message.
                            setResult(101);
                            finish();
                        } else {
                            ToastUtils.showToast(AddAddressActivity.this,
                                    bean != null ? bean.getStatusMessage() : "获取数据失败");
                        }
                        dialogDismiss();
                    }
                });

            }

            @Override
            public void onFailure(String reason) {
                ToastUtils.showToast(AddAddressActivity.this, "获取token失败");
            }
        });

    }

}

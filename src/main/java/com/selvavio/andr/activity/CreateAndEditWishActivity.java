/*
 * Runs a form for filing a new wish under a project or editing an existing one. It loads the
 * project, the user's unit, tag choices and goods data from the server, fills the form, checks the
 * input and posts it as JSON. Loading is a chain of asynchronous callbacks. onCreate reads the
 * extras, initView calls getProjectDetail, and that call's success starts getTenantData and
 * getWishTagList. The tag reply calls getWishGoodType, which calls getWishDetail when wishId is
 * non-empty. The unit's buyType picks the goods path: "0" uses the server type and goods wheel
 * lists, and any other value uses the goodBean, skuDetailBean and selectedSkus handed back by the
 * goods screens. The recipient fields are written by three address types and read by createWish or
 * updateWish, and the empty or non-empty wishId decides which of the two runs.
 */
package com.selvavio.andr.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.google.android.flexbox.FlexboxLayout;
import com.google.gson.reflect.TypeToken;
import com.selvavio.andr.R;
import com.selvavio.andr.bean.AddressBean;
import com.selvavio.andr.bean.BaseResponse;
import com.selvavio.andr.bean.GoodsSkuDetailBean;
import com.selvavio.andr.bean.JDGoodBean;
import com.selvavio.andr.bean.ProjectBean;
import com.selvavio.andr.bean.SelectedSkuAttr;
import com.selvavio.andr.bean.UserUnitBean;
import com.selvavio.andr.bean.WishDonateItemBean;
import com.selvavio.andr.bean.WishGoodAndTypeBean;
import com.selvavio.andr.bean.WishTagBean;
import com.selvavio.andr.util.GlideRoundTransform;
import com.selvavio.andr.util.HttpUtil;
import com.selvavio.andr.util.MyLog;
import com.selvavio.andr.util.ToastUtils;
import com.selvavio.andr.util.TokenManager;
import com.selvavio.andr.util.Tool;
import com.selvavio.andr.views.AddressSelectPop;
import com.selvavio.andr.views.AddressTypePop;
import com.selvavio.andr.views.ChooseAreaPop;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.ex.HttpException;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_create_and_edit_wish)
public class CreateAndEditWishActivity extends BaseActivity {
    private static final String TAG = CreateAndEditWishActivity.class.getSimpleName();
    /**
     * All three bottom popups are shown against this view: the area picker, the address type popup
     * and the address list popup.
     */
    @ViewInject(R.id.main_layout)
    private View mainLayout;

    @ViewInject(R.id.project_name_tv)
    private TextView projectNameTv;

    @ViewInject(R.id.unit_name_tv)
    private TextView projectUnitTv;
    @ViewInject(R.id.tag_layout)
    private FlexboxLayout tagLayout;

    @ViewInject(R.id.demand_hint_tv)
    private TextView demandHintTv;

    @ViewInject(R.id.normal_good_layout)
    private LinearLayout normalGoodLayout;

    @ViewInject(R.id.title)
    private TextView titleTv;

    /**
     * Set from the project reply. Only its name is displayed, but its arrival is what starts the
     * unit request and the tag request.
     */
    private ProjectBean mProjectBean;
    /**
     * The three ids come from the launching intent's extras in onCreate. getStringExtra gives null
     * when an extra is absent, and TextUtils.isEmpty treats null and "" alike. So a missing or
     * empty wishId means create mode, and anything else means edit mode.
     */
    private String projectId = "";
    private String wishId = "";
    private String tenantId = "";
    /**
     * Dictionary entries from getWishTagList. Each entry supplies a dictName to display and a
     * dictCode that selectedTags refers to.
     */
    private List<WishTagBean> tagList = new ArrayList<>();
    /**
     * Holds the dictCode of every chosen tag. setTagView toggles entries, and getWishDetail seeds
     * them from a saved wish's comma-separated labels. createWish and updateWish join them with
     * commas for the payload.
     */
    private List<String> selectedTags = new ArrayList<>();
    @ViewInject(R.id.name_et)
    private EditText nameEt;
    @ViewInject(R.id.phone_et)
    private EditText phoneEt;
    /**
     * Null until the getTenantData reply arrives, and the save handler refuses to submit while it
     * is null. Its buyType chooses between the wheel goods section and the goods-screen section,
     * both for display and for every goods field in the payload.
     */
    private UserUnitBean userUnitBean;
    @ViewInject(R.id.idCardNum_et)
    private EditText idCardNumEt;
    @ViewInject(R.id.radio_group)
    private RadioGroup radioGroup;
    @ViewInject(R.id.age_et)
    private EditText ageEt;
    @ViewInject(R.id.area_tv)
    private TextView areaTv;
    @ViewInject(R.id.address_et)
    private EditText addressEt;
    @ViewInject(R.id.shoujian_address_type_tv)
    private TextView shoujianAddressTypeTv;
    @ViewInject(R.id.school_et)
    private EditText schoolEt;
    @ViewInject(R.id.edu_stage_tv)
    private TextView eduStageTv;
    @ViewInject(R.id.grade_tv)
    private TextView gradeTv;
    @ViewInject(R.id.reason_et)
    private EditText reasonEt;
    @ViewInject(R.id.char_count_tv)
    private TextView charCountTv;
    @ViewInject(R.id.save_btn)
    private Button saveBtn;
    @ViewInject(R.id.good_type_tv)
    private TextView goodTypeTv;
    @ViewInject(R.id.good_name_tv)
    private TextView goodNameTv;
    @ViewInject(R.id.good_detail_layout)
    private LinearLayout goodDetailLayout;
    @ViewInject(R.id.good_desc_tv)
    private TextView goodDescTv;
    @ViewInject(R.id.good_demand_layout)
    private LinearLayout goodDemandLayout;
    @ViewInject(R.id.good_demand_et)
    private EditText goodDemandEt;
    @ViewInject(R.id.demand_hint_tv)
    private TextView goodDemandHintTv;
    /**
     * Starts as "1". It is changed by the radio group listener, by parseIdCardNum from the ID
     * number's gender digit, and by a loaded wish, and it is sent as is.
     */
    private String sex = "1";
    private ChooseAreaPop chooseAreaPop;
    /**
     * Region of the wish holder. getTenantData seeds it from the unit, then the area picker and a
     * loaded wish overwrite it. The "心愿人地址" address type copies it, and both save payloads send
     * it.
     */
    private String province = "", city = "", area = "", provinceCode = "", cityCode = "", areaCode = "";
    private AddressTypePop addressTypePop;
    private AddressSelectPop addressSelectPop;
    @ViewInject(R.id.shoujian_address_tv1)
    private TextView shoujianAddressTv1;
    @ViewInject(R.id.shoujian_address_tv2)
    private TextView shoujianAddressTv2;
    @ViewInject(R.id.shoujian_address_tv3)
    private TextView shoujianAddressTv3;
    @ViewInject(R.id.address_select_rl)
    private RelativeLayout addressSelectRl;
    @ViewInject(R.id.address_select_iv)
    private ImageView addressSelectIv;
    @ViewInject(R.id.no_address_tv1)
    private TextView noAddressTv1;
    @ViewInject(R.id.address_tip_tv)
    private TextView addressTipTv;
    /**
     * Because it starts at "1", the save check on recipientType passes without the user opening
     * the address type popup. Only type "3" additionally requires a non-empty recipientAddress.
     */
    private String recipientType = "1";//1:单位地址；2：心愿人地址；3：其他地址
    @ViewInject(R.id.jd_desc_tv)
    private TextView jdDescTv;
    @ViewInject(R.id.jd_good_layout)
    private LinearLayout jdGoodLayout;
    @ViewInject(R.id.choose_good_tv)
    private TextView chooseGoodTv;

    @ViewInject(R.id.jd_good_iv)
    private ImageView jdGoodIv;

    @ViewInject(R.id.jd_good_image_layout)
    private LinearLayout jdGoodImageLayout;
    @ViewInject(R.id.jd_good_tv)
    private TextView jdGoodTv;

    @ViewInject(R.id.jd_good_detail_layout)
    private LinearLayout jdGoodDetailLayout;

    @ViewInject(R.id.shoujian_address_detail_ly)
    private LinearLayout shoujianAddressDetailLy;

    /**
     * eduStage and level are 1-based positions in eduStages and levels, and 0 means nothing
     * picked. They are sent as eduStage and as "eduStage-level". For example, picking 初中 and then
     * 二年级 gives eduStage 2, level 2 and eduLevel "2-2".
     */
    private String eduStageStr = "";
    private int eduStage = 0;
    private String levelStr = "";
    private int level = 0;

    /**
     * The saved wish loaded in edit mode, and null in create mode. When it is non-null,
     * getGoodList re-matches the chosen good by name, and updateWish reads the wish id, tenantId
     * and projectId from it.
     */
    private WishDonateItemBean itemBean;

    /**
     * Kept in step with goodTypes by index, so the position the type wheel reports can be looked
     * up here directly.
     */
    private List<WishGoodAndTypeBean> typeList = new ArrayList<>();

    /**
     * The goods type picked on the wheel or matched by code from a saved wish. getGoodList sends
     * its goodTypeCode and returns early while it is null.
     */
    private WishGoodAndTypeBean selectTypeBean;

    /**
     * Recipient snapshot sent with the wish. It is written by the address type callbacks, by the
     * address list callbacks and by restoring a saved type "3" wish, and it is not re-read from
     * the form at save time.
     */
    private String recipientAddress;
    private String recipientCity;
    private String recipientProvinceCode;
    private String recipientCityCode;
    private String recipientArea;
    private String recipientAreaCode;
    private String recipientStreet;
    private String recipientStreetCode;
    private String recipientProvince;
    private String recipientName;
    private String recipientPhone;

    /**
     * The wheel labels for typeList, rebuilt in getWishGoodType. goodTypes[i] is always
     * typeList.get(i).getGoodType().
     */
    private  String[] goodTypes = new String[]{};

    /**
     * The goods of the selected type. It is cleared when the type changes and refilled by
     * getGoodList. goodNames holds the matching wheel labels by index.
     */
    private List<WishGoodAndTypeBean> goodList = new ArrayList<>();

    /**
     * The good the save uses on buyType "0". It comes from the goods wheel, from a stub that
     * getWishDetail builds from saved fields, or from the name re-match in getGoodList.
     */
    private WishGoodAndTypeBean selectGoodBean;

    /**
     * Stage position i gives eduStage i + 1, and the grade list for that stage is level1 to level5
     * in the same order.
     */
    private String[] eduStages = {"小学", "初中", "高中", "特殊教育", "职高"};
    private String[] level1 = {"一年级", "二年级", "三年级", "四年级", "五年级", "六年级"};
    private String[] level2 = {"一年级", "二年级", "三年级"};
    private String[] level3 = {"一年级", "二年级", "三年级"};
    private String[] level4 = {"特殊教育群体"};
    private String[] level5 = {"一年级", "二年级", "三年级"};
    /**
     * Empty until a stage is chosen. The grade picker refuses to open while eduStageStr is empty,
     * so this list is not shown empty from that handler.
     */
    private String[] levels = {};

    /**
     * Parallel to goodList by index, so the goods wheel index maps straight to
     * goodList.get(index).
     */
    private String[] goodNames = new String[]{};

    /**
     * Attribute name and value pairs of the selected goods-screen item. The list is replaced
     * wholesale by onActivityResult or rebuilt from the saved spec string, shown through
     * getJDDesc, and sent as goodSkus when buyType is not "0".
     */
    private List<SelectedSkuAttr> selectedSkus=new ArrayList<>();

    /**
     * Hold the goods-screen selection. They come from the result extras in onActivityResult or are
     * rebuilt from the saved wish in getWishDetail, and the save reads goodBean's fields and
     * skuDetailBean's image URL from them.
     */
    private JDGoodBean goodBean;
    private GoodsSkuDetailBean skuDetailBean;

    /**
     * Reads the launch extras before initView, because initView's title, button text and request
     * chain all depend on wishId and projectId.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before initView. Every view that initView touches is a @ViewInject field that
        // is still null before this injection.
        x.view().inject(this);
        projectId = getIntent().getStringExtra("id");
        wishId = getIntent().getStringExtra("wishId");
        tenantId = getIntent().getStringExtra("tenantId");
        initView();
    }

    @Override
    protected void initView() {
        // Title and button text both follow the mode: an empty wishId shows the filing labels, and
        // anything else shows the edit labels.
        titleTv.setText(TextUtils.isEmpty(wishId) ? "填报心愿" : "编辑心愿");
        if (TextUtils.isEmpty(wishId)) {
            saveBtn.setText("填报心愿");
        } else {
            saveBtn.setText("保存");
        }
        // The listener also fires when code calls radioGroup.check, as parseIdCardNum and
        // getWishDetail do, so sex and the checked button stay in agreement.
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (checkedId == R.id.male_rb) {
                    sex = "1";//1表示男，2表示女
                } else if (checkedId == R.id.female_rb) {
                    sex = "2";
                }

            }
        });

        // Age and sex are derived from the ID number as it is typed. In edit mode the setText call
        // on this field also fires the watcher, so the values restored from the saved wish are
        // recomputed from its ID number.
        idCardNumEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                //处理身份证号码
                String idNumber = s.toString().trim();
                // Only a trimmed value of exactly 18 characters is parsed. Shorter partial input
                // and longer input leave age and sex as they are.
                if (idNumber.length() == 18) {
                    parseIdCardNum(idNumber);
                }
            }
        });

        reasonEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Shows the current length over 200. For example, 45 typed characters display
                // "45/200". The 200 is used only for display here, and the save handler separately
                // demands at least 30 characters.
                charCountTv.setText(s.length() + "/" + 200);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        super.initView();

        // Starts the loading chain. Every other request in this screen follows from this one's
        // success, directly or through later callbacks.
        getProjectDetail();

    }

    @Event(type = View.OnClickListener.class,
            value = {R.id.back, R.id.choose_good_tv, R.id.good_name_tv, R.id.good_type_tv, R.id.save_btn,
                    R.id.my_wish_ly, R.id.area_tv, R.id.address_tip_tv,
                    R.id.address_select_rl, R.id.shoujian_address_type_tv, R.id.jd_good_detail_layout, R.id.edu_stage_tv, R.id.grade_tv})
    private void onBtnClick(View v) {
        switch (v.getId()) {
            // The goods list screen returns its choice under request code 1001, and
            // onActivityResult handles it together with 1002.
            case R.id.choose_good_tv:
                Intent intent = new Intent(context, JDGoodListActivity.class);
                intent.putExtra("projectId", projectId);
                ActivityCompat.startActivityForResult(this, intent, 1001, null);
                break;
            case R.id.back:
                finish();
                break;
            case R.id.area_tv:
                //选择地区
                chooseAreaPop = new ChooseAreaPop(context, new Handler() {
                    @Override
                    public void handleMessage(@NonNull Message msg) {
                        super.handleMessage(msg);
                        if (msg.what == 1) {
                            String data = msg.obj.toString();
                            MyLog.e("TAG", "here is choose area result==>" + data);
                            String area = data.split(";")[0];
                            // Choosing "全部" is ignored: the area label and all region fields keep
                            // their previous values.
                            if (area.equals("全部")) {
                                return;
                            }
                            String[] areas = area.split(" ");
                            String[] codes = data.split(";")[1].split(",");
                            areaTv.setText(area);
                            province = areas[0];
                            provinceCode = codes[0];
                            // With fewer than three names, the deeper levels are not cleared.
                            // Picking only a province keeps the city and area from the previous
                            // choice or from the unit defaults.
                            if (areas.length > 1) {
                                city = areas[1];
                                cityCode = codes[1];
                            }
                            if (areas.length > 2) {
                                // The qualified field is needed here because the local variable
                                // named area shadows the field inside this handler.
                                CreateAndEditWishActivity.this.area = areas[2];
                                areaCode = codes[2];
                            }
                        }
                    }
                });
                chooseAreaPop.setAllCity(false);
                chooseAreaPop.showBottom(mainLayout);
                break;
            // The checks run in order, and the first one that fails shows its toast and returns,
            // so one message appears per tap. Only after every check passes does the handler
            // choose createWish or updateWish.
            case R.id.save_btn:

                if (TextUtils.isEmpty(nameEt.getEditableText().toString())) {
                    ToastUtils.showToast(this, "请输入姓名");
                    return;
                }

                if (TextUtils.isEmpty(idCardNumEt.getText().toString())) {
                    ToastUtils.showToast(this, "请输入身份证号");
                    return;
                }

                // Tool.isIDCardValid decides validity, separately from parseIdCardNum, which only
                // fills in age and sex.
                if (!Tool.isIDCardValid(idCardNumEt.getText().toString())) {
                    ToastUtils.showToast(this, "请输入正确的身份证号");
                    return;
                }

                if (TextUtils.isEmpty(phoneEt.getEditableText().toString())) {
                    ToastUtils.showToast(this, "请输入家长手机号码");
                    return;
                }

                if (!TextUtils.isEmpty(phoneEt.getEditableText().toString()) && !Tool.isPhoneValid(phoneEt.getEditableText().toString())) {
                    ToastUtils.showToast(this, "请输入正确的手机号");
                    return;
                }

                if (TextUtils.isEmpty(areaTv.getText().toString())) {
                    ToastUtils.showToast(this, "请选择所在地区");
                    return;
                }

                if (TextUtils.isEmpty(addressEt.getText().toString())) {
                    ToastUtils.showToast(this, "请输入详细地址");
                    return;
                }

                if (TextUtils.isEmpty(schoolEt.getText().toString())) {
                    ToastUtils.showToast(this, "请输入学校名称");
                    return;
                }

                if (TextUtils.isEmpty(eduStageTv.getText().toString())) {
                    ToastUtils.showToast(this, "请选择学段");
                    return;
                }

                if (TextUtils.isEmpty(gradeTv.getText().toString())) {
                    ToastUtils.showToast(this, "请选择年级");
                    return;
                }

                // The goods checks below need the unit's buyType, so saving is refused until the
                // unit reply has arrived.
                if (userUnitBean == null) {
                    ToastUtils.showToast(this, "获取数据失败");
                    return;
                }
                // On buyType "0" both the type label and the good label must be filled, and both
                // are set only by the wheels or by a loaded wish.
                if (userUnitBean.getBuyType().equals("0") && TextUtils.isEmpty(goodTypeTv.getText().toString())) {
                    ToastUtils.showToast(this, "请选择商品类型");
                    return;
                }

                if (userUnitBean.getBuyType().equals("0") && TextUtils.isEmpty(goodNameTv.getText().toString())) {
                    ToastUtils.showToast(this, "请选择商品");
                    return;
                }

                // On buyType "1", jdGoodTv is filled only by onActivityResult or by the edit load,
                // so this check requires a goods-screen selection.
                if (userUnitBean.getBuyType().equals("1") && TextUtils.isEmpty(jdGoodTv.getText().toString())) {
                    ToastUtils.showToast(this, "请选择商品");
                    return;
                }

                // Spec text is required only when the chosen good carries a goodDemand hint. A
                // good without one may leave the spec field empty.
                if (userUnitBean.getBuyType().equals("0") && !TextUtils.isEmpty(selectGoodBean.getGoodDemand()) && TextUtils.isEmpty(goodDemandEt.getText().toString())) {
                    ToastUtils.showToast(this, "请输入商品规格");
                    return;
                }

                if (TextUtils.isEmpty(reasonEt.getText().toString())) {
                    ToastUtils.showToast(this, "请输入申请理由");
                    return;
                }

                // Counts raw characters, including spaces. For example, a 29-character reason is
                // rejected and a 30-character one passes.
                if (reasonEt.getText().toString().length() < 30) {
                    ToastUtils.showToast(CreateAndEditWishActivity.this, "申请理由不能低于30字");
                    return;
                }

                if (TextUtils.isEmpty(recipientType)) {
                    ToastUtils.showToast(CreateAndEditWishActivity.this, "请选择地址类型");
                    return;
                }

                // Types "1" and "2" copy their addresses when chosen, while type "3" needs an
                // address from the list. An empty list clears recipientAddress, so this check then
                // stops the save.
                if (recipientType.equals("3") && TextUtils.isEmpty(recipientAddress)) {
                    ToastUtils.showToast(CreateAndEditWishActivity.this, "请添加收件地址");
                    return;
                }

                // The mode is chosen by the same wishId test that set the title, so the button
                // text and the request it sends match.
                if (TextUtils.isEmpty(wishId)) {//新增
                    createWish();
                } else {
                    updateWish();
                }
                break;
            // The type popup and its listeners are built once per activity and reused. Later taps
            // only show it again.
            case R.id.shoujian_address_type_tv:
                if (addressTypePop == null) {
                    addressTypePop = new AddressTypePop(this, new View.OnClickListener() {
                        //取消按钮事件
                        @Override
                        public void onClick(View v) {
                            if (addressTypePop != null && addressTypePop.isShowing()) {
                                addressTypePop.dismiss();
                            }
                        }
                    }, new AddressTypePop.PopListener() {
                        //选择项目回调
                        @Override
                        public void onDataPass(String msg) {
                            // Makes the detail rows visible, then fills the recipient fields
                            // according to the label the popup passes back. The labels compared
                            // here must match the popup's wording exactly.
                            shoujianAddressTypeTv.setText(msg);
                            shoujianAddressDetailLy.setVisibility(View.VISIBLE);
                            if (msg.equals("团县委办公地址")) {
                                recipientType = "1";
                                addressSelectIv.setVisibility(View.GONE);
                                // If the unit reply has not arrived yet, the label switches to
                                // type "1" but the recipient fields and display rows keep their
                                // previous contents.
                                if (userUnitBean != null) {
                                    recipientProvince = userUnitBean.getProvince();
                                    recipientCity = userUnitBean.getCity();
                                    recipientArea = userUnitBean.getArea();
                                    recipientStreet = "";
                                    recipientAddress = userUnitBean.getAddress();
                                    recipientPhone = userUnitBean.getPrincipalPhone();
                                    recipientName = userUnitBean.getPrincipal();

                                    recipientProvinceCode = userUnitBean.getProvinceCode();
                                    recipientCityCode = userUnitBean.getCityCode();
                                    recipientAreaCode = userUnitBean.getAreaCode();
                                    recipientStreetCode = "";

                                    shoujianAddressTv1.setText(userUnitBean.getProvince() + userUnitBean.getCity() + userUnitBean.getArea());
                                    shoujianAddressTv2.setText(userUnitBean.getAddress());
                                    shoujianAddressTv3.setText(userUnitBean.getPrincipal() + " " + userUnitBean.getPrincipalPhone());
                                }
                            } else if (msg.equals("心愿人地址")) {
                                recipientType = "2";
                                addressSelectIv.setVisibility(View.GONE);
                                // Copies the form as it is at this moment. Later edits to name,
                                // phone, area or address do not reach the recipient fields until
                                // this type is chosen again.
                                shoujianAddressTv1.setText(areaTv.getText().toString());
                                shoujianAddressTv2.setText(addressEt.getText().toString());
                                shoujianAddressTv3.setText(nameEt.getEditableText().toString() + " " + phoneEt.getEditableText().toString());
                                recipientProvince = province;
                                recipientCity = city;
                                recipientArea = area;
                                recipientStreet = "";
                                recipientAddress = addressEt.getText().toString();
                                recipientPhone = phoneEt.getEditableText().toString();
                                recipientName = nameEt.getEditableText().toString();
                                recipientProvinceCode = provinceCode;
                                recipientCityCode = cityCode;
                                recipientAreaCode = areaCode;
                                recipientStreetCode = "";
                            } else if (msg.equals("其他地址")) {
                                recipientType = "3";
                                addressSelectIv.setVisibility(View.VISIBLE);
                                if (addressSelectPop == null) {
                                    addressSelectPop = new AddressSelectPop(CreateAndEditWishActivity.this, new AddressSelectPop.PopListener() {
                                        @Override
                                        public void onAddressSelected(AddressBean address) {
                                            // A pick replaces all eleven recipient fields
                                            // together, so no part of an earlier address remains
                                            // mixed in.
                                            recipientProvince = address.getProvince();
                                            recipientCity = address.getCity();
                                            recipientArea = address.getCounty();
                                            recipientStreet = address.getTown();
                                            recipientAddress = address.getAddress();
                                            recipientProvinceCode = address.getProvinceCode();
                                            recipientCityCode = address.getCityCode();
                                            recipientAreaCode = address.getCountyCode();
                                            recipientStreetCode = address.getTownCode();
                                            recipientPhone = address.getPhone();
                                            recipientName = address.getName();

                                            shoujianAddressTv3.setText(address.getName() + " " + address.getPhone());
                                            // Joins the names with spaces and uses "" for a null
                                            // town. For example, province P, city C, county D and
                                            // no town display "P C D " with a trailing space.
                                            shoujianAddressTv1.setText(address.getProvince() + " " + address.getCity() + " " + address.getCounty()
                                                    + " " + (address.getTown() == null ? "" : address.getTown()));
                                            shoujianAddressTv2.setText(address.getAddress());

                                            noAddressTv1.setVisibility(View.GONE);
                                        }

                                        @Override
                                        public void onAddressListLoaded(boolean hasAddress, AddressBean address) {
                                            // The list loads asynchronously. If the user has since
                                            // switched to another address type, the result is
                                            // ignored so it cannot overwrite that type's recipient
                                            // fields.
                                            if (shoujianAddressTypeTv.getText().toString().equals("其他地址")) {
                                                // With no saved addresses, the hint is shown and
                                                // every recipient field is blanked, so the type "3"
                                                // save check then asks the user to add an address.
                                                if (!hasAddress) {
                                                    noAddressTv1.setVisibility(View.VISIBLE);
                                                    shoujianAddressTv1.setText("");
                                                    shoujianAddressTv2.setText("");
                                                    shoujianAddressTv3.setText("");

                                                    recipientProvince = "";
                                                    recipientCity = "";
                                                    recipientArea = "";
                                                    recipientStreet = "";
                                                    recipientAddress = "";
                                                    recipientProvinceCode = "";
                                                    recipientCityCode = "";
                                                    recipientAreaCode = "";
                                                    recipientStreetCode = "";
                                                    recipientPhone = "";
                                                    recipientName = "";
                                                } else {
                                                    if (address != null) {
                                                        recipientProvince = address.getProvince();
                                                        recipientCity = address.getCity();
                                                        recipientArea = address.getCounty();
                                                        recipientStreet = address.getTown();
                                                        recipientAddress = address.getAddress();
                                                        recipientProvinceCode = address.getProvinceCode();
                                                        recipientCityCode = address.getCityCode();
                                                        recipientAreaCode = address.getCountyCode();
                                                        recipientStreetCode = address.getTownCode();
                                                        recipientPhone = address.getPhone();
                                                        recipientName = address.getName();

                                                        noAddressTv1.setVisibility(View.GONE);

                                                        shoujianAddressTv3.setText(address.getName() + " " + address.getPhone());
                                                        shoujianAddressTv1.setText(address.getProvince() + " " + address.getCity() + " " + address.getCounty()
                                                                + " " + (address.getTown() == null ? "" : address.getTown()));
                                                        shoujianAddressTv2.setText(address.getAddress());
                                                    }
                                                }
                                            }
                                        }
                                    });
                                } else {
                                    // An existing popup reloads its list instead of being rebuilt,
                                    // and the listener it was created with keeps handling the
                                    // results.
                                    addressSelectPop.refreshData();
                                }
                            }
                        }

                        @Override
                        public boolean onValidate(String msg) {
                            if (msg.equals("心愿人地址")) {
                                if (TextUtils.isEmpty(nameEt.getEditableText().toString())) {
                                    ToastUtils.showToast(CreateAndEditWishActivity.this, "请完善心愿人姓名、联系电话、所在地区及详细地址，再进行选择！");
                                    return false;
                                } else if (TextUtils.isEmpty(phoneEt.getEditableText().toString())) {
                                    ToastUtils.showToast(CreateAndEditWishActivity.this, "请完善心愿人姓名、联系电话、所在地区及详细地址，再进行选择！");
                                    return false;
                                } else if (TextUtils.isEmpty(areaTv.getText().toString())) {
                                    ToastUtils.showToast(CreateAndEditWishActivity.this, "请完善心愿人姓名、联系电话、所在地区及详细地址，再进行选择！");
                                    return false;
                                } else if (TextUtils.isEmpty(addressEt.getText().toString())) {
                                    ToastUtils.showToast(CreateAndEditWishActivity.this, "请完善心愿人姓名、联系电话、所在地区及详细地址，再进行选择！");
                                    return false;
                                }
                            }
                            return true;
                        }
                    });
                }
                // The popup is shown only when not already visible, so a repeated tap does not
                // call showAtLocation on an open popup.
                if (addressTypePop != null && !addressTypePop.isShowing()) {
                    addressTypePop.showAtLocation(mainLayout, Gravity.BOTTOM, 0, 0);
                }
                break;
            case R.id.address_select_rl:
                // The address list opens only for type "其他地址". For the other two types the address
                // is fixed by the unit or the form.
                if (shoujianAddressTypeTv.getText().toString().equals("其他地址")) {
                    showAddressSelectPop();
                }
                break;
            case R.id.address_tip_tv:
                // Shows a one-button explanation of the three address types. The handler passed in
                // only calls the base implementation.
                Tool.createNoticeDialogOneRed(this, "知道了", "地址类型和收件地址说明", "（1）地址类型：团县委办公地址，收件地址：该执行组织的地址联系电话，如某团县委地址；\n" +
                        "\n" +
                        "（2）地址类型：心愿人地址，收件地址：该填报的心愿人姓名，联系电话，所在地区详细地址；\n" +
                        "\n" +
                        "（3）地址类型：其他地址，收件地址：在个人中心-设置-收件地址中维护的收件地址。", "", new Handler() {
                    @Override
                    public void handleMessage(@NonNull Message msg) {
                        super.handleMessage(msg);
                    }
                });
                break;
            case R.id.good_name_tv:
                // goodList is filled only after a type is chosen and getGoodList succeeds, so the
                // user sees this toast until then.
                if (goodList.size() == 0) {
                    ToastUtils.showToast(this, "暂无商品");
                    return;
                }
                Tool.createWheelDialog(this, "选择商品", "#FD728A", goodNames,
                        new Handler() {
                            @Override
                            public void handleMessage(@NonNull Message msg) {
                                super.handleMessage(msg);
                                // A what of 101 carries the chosen wheel index as text in obj.
                                // Because goodNames and goodList share indexes, index 2 selects
                                // goodList.get(2).
                                if (msg.what == 101) {
                                    int index = Integer.valueOf(msg.obj.toString());
                                    selectGoodBean = goodList.get(index);
                                    goodNameTv.setText(selectGoodBean.getName());
                                    // The description panel and the spec hint each appear only
                                    // when the chosen good has text for them, and they are hidden
                                    // again when the user switches to a good without it.
                                    if (!TextUtils.isEmpty(selectGoodBean.getGoodDesc())) {
                                        goodDetailLayout.setVisibility(View.VISIBLE);
                                        goodDescTv.setText(selectGoodBean.getGoodDesc());
                                    } else {
                                        goodDetailLayout.setVisibility(View.GONE);
                                    }

                                    if (!TextUtils.isEmpty(selectGoodBean.getGoodDemand())) {
                                        goodDemandLayout.setVisibility(View.VISIBLE);
                                        goodDemandHintTv.setVisibility(View.VISIBLE);
                                        goodDemandHintTv.setText(selectGoodBean.getGoodDemand());
                                    } else {
                                        goodDemandLayout.setVisibility(View.GONE);
                                        goodDemandHintTv.setVisibility(View.GONE);
                                    }

                                }
                            }
                        });
                break;

            case R.id.good_type_tv:
                Tool.createWheelDialog(this, "选择商品类型", "#FD728A", goodTypes,
                        new Handler() {
                            @Override
                            public void handleMessage(@NonNull Message msg) {
                                super.handleMessage(msg);
                                // Same 101-with-index message as the goods wheel, mapped through
                                // typeList, which is parallel to goodTypes.
                                if (msg.what == 101) {
                                    int index = Integer.valueOf(msg.obj.toString());
                                    selectTypeBean = typeList.get(index);
                                    goodTypeTv.setText(selectTypeBean.getGoodType());
                                    // Clearing the list, names and label before refetching keeps
                                    // the goods wheel from offering goods of the previous type
                                    // while getGoodList runs.
                                    goodList.clear();
                                    goodNames = new String[]{};
                                    goodNameTv.setText("");
                                    getGoodList();
                                }
                            }
                        });

                break;

            case R.id.my_wish_ly:
                Intent intent2 = new Intent(this, MyWishDonateListActivity.class);
                startActivity(intent2);
                break;

            case R.id.edu_stage_tv://选择学段
                Tool.createWheelDialog(this, "选择学段", "#FD728A", eduStages,
                        new Handler() {
                            @Override
                            public void handleMessage(@NonNull Message msg) {
                                super.handleMessage(msg);
                                // Wheel index 0 to 4 maps to eduStage 1 to 5 and to the matching
                                // grade list. For example, index 3 gives eduStage 4 and the
                                // one-entry level4.
                                if (msg.what == 101) {
                                    int index = Integer.valueOf(msg.obj.toString());
                                    eduStage = index + 1;
                                    eduStageStr = eduStages[index];
                                    eduStageTv.setText(eduStageStr);

                                    if (index == 0) {
                                        levels = level1;
                                    } else if (index == 1) {
                                        levels = level2;
                                    } else if (index == 2) {
                                        levels = level3;
                                    } else if (index == 3) {
                                        levels = level4;
                                    } else if (index == 4) {
                                        levels = level5;
                                    }
                                    // The grade is reset because the grade list just changed, and
                                    // a grade kept from another stage could point outside the new
                                    // list.
                                    gradeTv.setText("");
                                    levelStr = "";
                                    level = 0;
                                }
                            }
                        });
                break;

            case R.id.grade_tv://选择年级
                // Grades depend on the stage, so levels is only meaningful after a stage pick.
                // Without this check the wheel would open with an empty list.
                if (TextUtils.isEmpty(eduStageStr)) {
                    ToastUtils.showToast(this, "请先选择学段");
                    return;
                }
                Tool.createWheelDialog(this, "选择年级", "#FD728A", levels,
                        new Handler() {
                            @Override
                            public void handleMessage(@NonNull Message msg) {
                                super.handleMessage(msg);
                                // The grade position becomes level. For example, 三年级 from level1
                                // is index 2, which gives level 3.
                                if (msg.what == 101) {
                                    int index = Integer.valueOf(msg.obj.toString());
                                    level = index + 1;
                                    levelStr = levels[index];
                                    gradeTv.setText(levelStr);
                                }
                            }
                        });
                break;
            // Opens the goods detail screen with the current goods-screen selection. Its result
            // returns under request code 1002 and is handled like a fresh pick.
            case R.id.jd_good_detail_layout:
                Intent jdintent = new Intent(context, JDGoodDetailActivity.class);
                jdintent.putExtra("projectId", projectId);
                // The cast is needed because putExtra takes a Serializable, and selectedSkus may
                // be an ArrayList built here or a list deserialized from an earlier result.
                jdintent.putExtra("selectedSku", (Serializable) selectedSkus);
                jdintent.putExtra("goodBean", goodBean);
                jdintent.putExtra("type", 1);
                ActivityCompat.startActivityForResult(this, jdintent, 1002, null);
                break;
        }
    }

    /**
     * Opens the "其他地址" list. The popup is built once with callbacks equal to those in the address
     * type branch, and on later calls refreshData reloads the list instead.
     */
    private void showAddressSelectPop() {
        if (addressSelectPop == null) {

            // Whichever path creates the popup first, this one or the address type branch, fixes
            // the listener that every later refresh uses.
            addressSelectPop = new AddressSelectPop(CreateAndEditWishActivity.this, new AddressSelectPop.PopListener() {
                @Override
                public void onAddressSelected(AddressBean address) {
                    recipientProvince = address.getProvince();
                    recipientCity = address.getCity();
                    recipientArea = address.getCounty();
                    recipientStreet = address.getTown();
                    recipientAddress = address.getAddress();
                    recipientProvinceCode = address.getProvinceCode();
                    recipientCityCode = address.getCityCode();
                    recipientAreaCode = address.getCountyCode();
                    recipientStreetCode = address.getTownCode();
                    recipientPhone = address.getPhone();
                    recipientName = address.getName();

                    shoujianAddressTv3.setText(address.getName() + " " + address.getPhone());
                    shoujianAddressTv1.setText(address.getProvince() + " " + address.getCity() + " " + address.getCounty()
                            + " " + (address.getTown() == null ? "" : address.getTown()));
                    shoujianAddressTv2.setText(address.getAddress());

                    noAddressTv1.setVisibility(View.GONE);
                }

                @Override
                public void onAddressListLoaded(boolean hasAddress, AddressBean address) {
                    // Load results are applied only while "其他地址" is the chosen type, because the
                    // list may finish loading after the user has switched types.
                    if (shoujianAddressTypeTv.getText().toString().equals("其他地址")) {
                        if (!hasAddress) {
                            noAddressTv1.setVisibility(View.VISIBLE);
                            shoujianAddressTv1.setText("");
                            shoujianAddressTv2.setText("");
                            shoujianAddressTv3.setText("");

                            recipientProvince = "";
                            recipientCity = "";
                            recipientArea = "";
                            recipientStreet = "";
                            recipientAddress = "";
                            recipientProvinceCode = "";
                            recipientCityCode = "";
                            recipientAreaCode = "";
                            recipientStreetCode = "";
                            recipientPhone = "";
                            recipientName = "";
                        } else {
                            if (address != null) {
                                recipientProvince = address.getProvince();
                                recipientCity = address.getCity();
                                recipientArea = address.getCounty();
                                recipientStreet = address.getTown();
                                recipientAddress = address.getAddress();
                                recipientProvinceCode = address.getProvinceCode();
                                recipientCityCode = address.getCityCode();
                                recipientAreaCode = address.getCountyCode();
                                recipientStreetCode = address.getTownCode();
                                recipientPhone = address.getPhone();
                                recipientName = address.getName();

                                noAddressTv1.setVisibility(View.GONE);

                                shoujianAddressTv3.setText(address.getName() + " " + address.getPhone());
                                shoujianAddressTv1.setText(address.getProvince() + " " + address.getCity() + " " + address.getCounty()
                                        + " " + (address.getTown() == null ? "" : address.getTown()));
                                shoujianAddressTv2.setText(address.getAddress());
                            }
                        }
                    }
                }
            });
        } else {
            addressSelectPop.refreshData();
        }
        // Shown only when not already showing, anchored to the bottom of mainLayout.
        if (addressSelectPop != null && !addressSelectPop.isShowing()) {
            addressSelectPop.showAtLocation(mainLayout, Gravity.BOTTOM, 0, 0);
        }
    }

    //获取项目详情
    private void getProjectDetail() {
        // When offline, noNetError is called and no request is made, so the rest of the loading
        // chain does not start.
        if (!HttpUtil.isNetworkConnected(this)) {
            noNetError();
        } else {
            // The token arrives asynchronously, so the request is built inside the callback and
            // sent with the token in the X-token header.
            TokenManager.getInstance(this).getToken(new TokenManager.TokenCallback() {
                @Override
                public void onSuccess(String token) {
                    String url = "https://app.wishdonate.example/api/project/project/gyb/front/jet/get";
                    RequestParams params = Tool.getParams("", CreateAndEditWishActivity.this, url);
                    params.addHeader("X-token", token);
                    params.addQueryStringParameter("id", projectId);
                    x.http().get(params, new Callback.CommonCallback<String>() {
                        @Override
                        public void onSuccess(String result) {
                            Log.e("result==", params + result);
                            BaseResponse response = BaseResponse.parse(result, new TypeToken<BaseResponse<ProjectBean>>() {
                            });
                            // A statusCode of 1 counts as success. Any other code, or a reply that
                            // does not parse, shows the server's message or a generic failure
                            // toast and ends the chain.
                            if (response != null && response.getStatusCode() == 1) {
                                mProjectBean = (ProjectBean) response.getDataPoints();
                                projectNameTv.setText(mProjectBean.getName());
                                // Both requests start together, so their replies can arrive in
                                // either order. Code that depends on the unit, such as the type
                                // "1" branch of the edit load, checks userUnitBean for null.
                                getTenantData();
                                getWishTagList();
                            } else {
                                ToastUtils.showToast(CreateAndEditWishActivity.this, response != null ? response.getStatusMessage() : "获取数据失败");
                            }
                            dialogDismiss();
                        }

                        @Override
                        public void onError(Throwable ex, boolean isOnCallback) {

                            ex.printStackTrace();
                            dialogDismiss();

                            // 处理不同的错误类型
                            if (ex instanceof org.xutils.ex.HttpException) {
                                HttpException httpEx = (HttpException) ex;
                                String errorCode = httpEx.getErrorCode(); // 获取错误码
                                String errorResult = httpEx.getResult(); // 获取错误结果

                                Log.e(TAG, "HttpException - errorCode: " + errorCode + ", result: " + errorResult);

                                if (errorCode.equals("401") && errorResult != null && errorResult.contains("未登录")) {
                                    Intent intent = new Intent(CreateAndEditWishActivity.this, LoginActivity.class);
                                    startActivity(intent);
                                    return;
                                }
                            }
                            // 显示错误提示
                            ToastUtils.showToast(CreateAndEditWishActivity.this, "获取数据失败");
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
                }
            });
        }
    }

    //获取心愿标签
    private void getWishTagList() {
        // Fetches the tag dictionary. Its success is what starts the goods type request, so the
        // types do not load if tags fail.
        if (!HttpUtil.isNetworkConnected(context)) {
            noNetError();
        } else {
            TokenManager.getInstance(context).getToken(new TokenManager.TokenCallback() {
                @Override
                public void onSuccess(String token) {
                    String url = "https://app.wishdonate.example/api/dict/dict/jet/getSubDictList";
                    RequestParams params = Tool.getParams("", context, url);
                    params.addHeader("X-token", token);
                    params.addQueryStringParameter("size", "1");
                    params.addQueryStringParameter("index", "10");
                    params.addQueryStringParameter("parentCode", "00010396");
                    x.http().get(params, new Callback.CommonCallback<String>() {
                        @Override
                        public void onSuccess(String result) {
                            Log.e(" getTenantData result==", result);
                            BaseResponse response = BaseResponse.parse(result, new TypeToken<BaseResponse<List<WishTagBean>>>() {
                            });
                            // The tags are drawn as soon as they arrive. In edit mode
                            // getWishDetail redraws them after seeding selectedTags from the saved
                            // labels.
                            if (response != null && response.getStatusCode() == 1) {
                                tagList = (List<WishTagBean>) response.getDataPoints();
                                setTagView();
                                //获取商品类型
                                getWishGoodType();
                            } else {
                                ToastUtils.showToast(context, response != null ? response.getStatusMessage() : "获取数据失败");
                            }
                            dialogDismiss();
                        }

                        @Override
                        public void onError(Throwable ex, boolean isOnCallback) {

                            ex.printStackTrace();
                            dialogDismiss();

                            // 处理不同的错误类型
                            if (ex instanceof org.xutils.ex.HttpException) {
                                HttpException httpEx = (HttpException) ex;
                                String errorCode = httpEx.getErrorCode(); // 获取错误码
                                String errorResult = httpEx.getResult(); // 获取错误结果

                                Log.e(TAG, "HttpException - errorCode: " + errorCode + ", result: " + errorResult);

                                if (errorCode.equals("401") && errorResult != null && errorResult.contains("未登录")) {
                                    Intent intent = new Intent(CreateAndEditWishActivity.this, LoginActivity.class);
                                    startActivity(intent);
                                    return;
                                }
                            }
                            // 显示错误提示
                            ToastUtils.showToast(CreateAndEditWishActivity.this, "获取数据失败");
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
                }
            });
        }
    }


    //获取心愿商品类型
    private void getWishGoodType() {
        // Asks the goods endpoint for the project with no goodTypeCode, and uses each returned
        // entry's goodType as a type choice.
        if (!HttpUtil.isNetworkConnected(context)) {
            noNetError();
        } else {
            TokenManager.getInstance(context).getToken(new TokenManager.TokenCallback() {
                @Override
                public void onSuccess(String token) {
                    String url = "https://app.wishdonate.example/api/donatemethod/wishDonateSettings/front/getGoodsByProjectId";
                    RequestParams params = Tool.getParams("", context, url);
                    params.addHeader("X-token", token);
                    params.addQueryStringParameter("projectId", projectId);

                    x.http().get(params, new Callback.CommonCallback<String>() {
                        @Override
                        public void onSuccess(String result) {
                            Log.e(" getTenantData result==", result);
                            BaseResponse response = BaseResponse.parse(result, new TypeToken<BaseResponse<List<WishGoodAndTypeBean>>>() {
                            });
                            if (response != null && response.getStatusCode() == 1) {
                                typeList = (List<WishGoodAndTypeBean>) response.getDataPoints();
                                // goodTypes is rebuilt at the new list's size, so its indexes
                                // match typeList exactly. For example, a three-entry reply gives
                                // goodTypes[0..2].
                                goodTypes = new String[typeList.size()];
                                for (int i = 0; i < typeList.size(); i++) {
                                    goodTypes[i] = typeList.get(i).getGoodType();
                                }
                                // The edit load waits for typeList because getWishDetail looks up
                                // the saved goods type in it by code.
                                if (!TextUtils.isEmpty(wishId)) {
                                    getWishDetail();
                                }

                            } else {
                                ToastUtils.showToast(context, response != null ? response.getStatusMessage() : "获取数据失败");
                            }
                            dialogDismiss();
                        }

                        @Override
                        public void onError(Throwable ex, boolean isOnCallback) {

                            ex.printStackTrace();
                            dialogDismiss();

                            // 处理不同的错误类型
                            if (ex instanceof org.xutils.ex.HttpException) {
                                HttpException httpEx = (HttpException) ex;
                                String errorCode = httpEx.getErrorCode(); // 获取错误码
                                String errorResult = httpEx.getResult(); // 获取错误结果

                                Log.e(TAG, "HttpException - errorCode: " + errorCode + ", result: " + errorResult);

                                if (errorCode.equals("401") && errorResult != null && errorResult.contains("未登录")) {
                                    Intent intent = new Intent(CreateAndEditWishActivity.this, LoginActivity.class);
                                    startActivity(intent);
                                    return;
                                }
                            }
                            // 显示错误提示
                            ToastUtils.showToast(CreateAndEditWishActivity.this, "获取数据失败");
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
                }
            });
        }
    }

    private void getGoodList() {
        // Fetches the goods of one type, for the type wheel or for the edit load.
        if (!HttpUtil.isNetworkConnected(context)) {
            noNetError();
        } else {
            // Without a selected type there is nothing to filter by, so it returns after
            // dismissing the dialog. This happens in edit mode when the saved type code matched
            // nothing or the wish is not on buyType "0".
            if (selectTypeBean == null) {
                dialogDismiss();
                return;
            }
            TokenManager.getInstance(context).getToken(new TokenManager.TokenCallback() {
                @Override
                public void onSuccess(String token) {
                    String url = "https://app.wishdonate.example/api/donatemethod/wishDonateSettings/front/getGoodsByProjectId";
                    RequestParams params = Tool.getParams("", context, url);
                    params.addHeader("X-token", token);
                    params.addQueryStringParameter("projectId", projectId);
                    // Same endpoint as getWishGoodType. The extra goodTypeCode narrows the reply
                    // to the goods of the chosen type.
                    params.addQueryStringParameter("goodTypeCode", selectTypeBean != null ? selectTypeBean.getGoodTypeCode() : "");

                    x.http().get(params, new Callback.CommonCallback<String>() {
                        @Override
                        public void onSuccess(String result) {
                            Log.e(" getTenantData result==", result);
                            BaseResponse response = BaseResponse.parse(result, new TypeToken<BaseResponse<List<WishGoodAndTypeBean>>>() {
                            });
                            // Replaces goodList and goodNames together so the goods wheel's
                            // indexes still match the list.
                            if (response != null && response.getStatusCode() == 1) {
                                goodList = (List<WishGoodAndTypeBean>) response.getDataPoints();
                                goodNames = new String[goodList.size()];
                                for (int i = 0; i < goodList.size(); i++) {
                                    goodNames[i] = goodList.get(i).getName();
                                }

                                // In edit mode the stub built from the saved wish is replaced by
                                // the server entry whose name equals the saved wishGoodName. If no
                                // name matches, selectGoodBean stays null.
                                if (itemBean != null) {
                                    selectGoodBean = null;
                                    for (int i = 0; i < goodList.size(); i++) {
                                        WishGoodAndTypeBean bean = goodList.get(i);
                                        if (bean != null && !TextUtils.isEmpty(bean.getName()) && bean.getName().equals(itemBean.getWishGoodName())) {
                                            selectGoodBean = bean;
                                            break;
                                        }
                                    }
                                    // The spec hint comes from the matched server entry, and it is
                                    // blank when nothing matched or the entry has no demand text.
                                    if (selectGoodBean != null && !TextUtils.isEmpty(selectGoodBean.getGoodDemand())) {
                                        goodDemandHintTv.setText(selectGoodBean.getGoodDemand());
                                    } else {
                                        goodDemandHintTv.setText("");
                                    }
                                }

                            } else {
                                ToastUtils.showToast(context, response != null ? response.getStatusMessage() : "获取数据失败");
                            }
                            dialogDismiss();
                        }

                        @Override
                        public void onError(Throwable ex, boolean isOnCallback) {
                            ex.printStackTrace();
                            dialogDismiss();

                            // 处理不同的错误类型
                            if (ex instanceof org.xutils.ex.HttpException) {
                                HttpException httpEx = (HttpException) ex;
                                String errorCode = httpEx.getErrorCode(); // 获取错误码
                                String errorResult = httpEx.getResult(); // 获取错误结果

                                Log.e(TAG, "HttpException - errorCode: " + errorCode + ", result: " + errorResult);

                                if (errorCode.equals("401") && errorResult != null && errorResult.contains("未登录")) {
                                    Intent intent = new Intent(CreateAndEditWishActivity.this, LoginActivity.class);
                                    startActivity(intent);
                                    return;
                                }
                            }
                            // 显示错误提示
                            ToastUtils.showToast(CreateAndEditWishActivity.this, "获取数据失败");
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

                }
            });
        }
    }

    //获取团委信息
    private void getTenantData() {
        // Fetches the user's unit for this project. The unit decides the goods path, the unit name
        // label and the default region.
        if (!HttpUtil.isNetworkConnected(context)) {
            noNetError();
        } else {
            TokenManager.getInstance(context).getToken(new TokenManager.TokenCallback() {
                @Override
                public void onSuccess(String token) {
                    String url = "https://app.wishdonate.example/api/project/projectWish/front/getUserTenantId";
                    RequestParams params = Tool.getParams("", context, url);
                    params.addQueryStringParameter("projectId", projectId);
                    params.addHeader("X-token", token);
                    x.http().get(params, new Callback.CommonCallback<String>() {
                        @Override
                        public void onSuccess(String result) {
                            Log.e(" getTenantData result==", result);
                            BaseResponse response = BaseResponse.parse(result, new TypeToken<BaseResponse<UserUnitBean>>() {
                            });
                            if (response != null && response.getStatusCode() == 1) {
                                userUnitBean = (UserUnitBean) response.getDataPoints();
                                // buyType "0" shows the wheel goods section, and any other value
                                // shows the goods-screen section. The save checks and payload
                                // follow the same split.
                                if (userUnitBean.getBuyType().equals("0")) {
                                    normalGoodLayout.setVisibility(View.VISIBLE);
                                    jdGoodLayout.setVisibility(View.GONE);
                                } else {
                                    normalGoodLayout.setVisibility(View.GONE);
                                    jdGoodLayout.setVisibility(View.VISIBLE);
                                }
                                projectUnitTv.setText(userUnitBean.getTenantName());
                                // The region defaults to the unit's region, so areaTv is filled
                                // before the user picks an area. A later edit load replaces it
                                // with the wish's own region.
                                province = userUnitBean.getProvince();
                                city = userUnitBean.getCity();
                                area = userUnitBean.getArea();
                                provinceCode = userUnitBean.getProvinceCode();
                                cityCode = userUnitBean.getCityCode();
                                areaCode = userUnitBean.getAreaCode();
                                // The names are concatenated without separators. For example, "P",
                                // "C" and "D" show as "PCD", unlike the picker, which shows its
                                // space-separated string.
                                areaTv.setText(province + city + area);
                            } else {
                                ToastUtils.showToast(context, response != null ? response.getStatusMessage() : "获取数据失败");
                            }
                            dialogDismiss();
                        }

                        @Override
                        public void onError(Throwable ex, boolean isOnCallback) {
                            ex.printStackTrace();
                            dialogDismiss();

                            // 处理不同的错误类型
                            if (ex instanceof org.xutils.ex.HttpException) {
                                HttpException httpEx = (HttpException) ex;
                                String errorCode = httpEx.getErrorCode(); // 获取错误码
                                String errorResult = httpEx.getResult(); // 获取错误结果

                                Log.e(TAG, "HttpException - errorCode: " + errorCode + ", result: " + errorResult);

                                if (errorCode.equals("401") && errorResult != null && errorResult.contains("未登录")) {
                                    Intent intent = new Intent(CreateAndEditWishActivity.this, LoginActivity.class);
                                    startActivity(intent);
                                    return;
                                }
                            }
                            // 显示错误提示
                            ToastUtils.showToast(CreateAndEditWishActivity.this, "获取数据失败");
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
                }
            });
        }
    }

    /**
     * Derives the age and sex of the wish holder from an 18-character ID number and writes them to
     * the form. Any unparsable or out-of-range input leaves the form as it was, except as noted
     * for the gender digit.
     */
    private void parseIdCardNum(String idCardNumber) {
        try {
            // This length check keeps the fixed substring positions below within range when the
            // method is called with any other length.
            if (idCardNumber.length() != 18) return;//只处理18位的身份证号
            // Characters 7 to 14 (indexes 6 to 13) are read as a yyyyMMdd birth date and split
            // into year, month and day.
            String birthStr = idCardNumber.substring(6, 14);
            int birthYear = Integer.parseInt(birthStr.substring(0, 4));
            int birthMonth = Integer.parseInt(birthStr.substring(4, 6));
            int birthDay = Integer.parseInt(birthStr.substring(6, 8));
            // Accepts day 1 to 31 for every month, so for example month 2 with day 30 passes and
            // gives an age.
            if (birthMonth >= 1 && birthMonth <= 12 && birthDay >= 1 && birthDay <= 31) {
                //根据生日计算年龄
                Calendar now = Calendar.getInstance();
                int currentYear = now.get(Calendar.YEAR);
                int age = currentYear - birthYear;
                // Calendar.MONTH is zero-based, hence the + 1. The age drops by one if this year's
                // birthday is still ahead. For example, a year difference of 10 with birth month 9
                // in current month 4 gives 9.
                if (birthMonth > (now.get(Calendar.MONTH) + 1) || (birthMonth == now.get(Calendar.MONTH) + 1) && birthDay > now.get(Calendar.DAY_OF_MONTH)) {
                    age--;
                }
                // An age outside 0 to 150 returns before the gender digit is read, so neither age
                // nor sex changes.
                if (age >= 0 && age <= 150) {
                    ageEt.setText(String.valueOf(age));
                } else {
                    return;
                }
                //第17位奇数为男，偶数为女
                int gender = Integer.parseInt(idCardNumber.substring(16, 17));
                // The gender digit is parsed only after the age was written. A non-digit there
                // throws into the catch with the age already set and sex unchanged.
                if (gender % 2 == 1) {
                    sex = "1";
                    radioGroup.check(R.id.male_rb);
                } else {
                    sex = "2";
                    radioGroup.check(R.id.female_rb);
                }
            } else {
                return;
            }
        } catch (Exception e) {
            // Any parse failure in the birth date digits is caught here, so the form keeps its
            // earlier age and sex.
            e.printStackTrace();
            return;
        }
    }

    //获取心愿详情
    private void getWishDetail() {
        // Loads the saved wish and writes every section of the form from it, then restores the tag
        // choices and the recipient address. Runs only in edit mode, after typeList is filled.
        if (!HttpUtil.isNetworkConnected(this)) {
            noNetError();
        } else {
            TokenManager.getInstance(this).getToken(new TokenManager.TokenCallback() {
                @Override
                public void onSuccess(String token) {
                    String url = "https://app.wishdonate.example/api/donatemethod/wishDonateUsers/front/getDetail";

                    RequestParams params = Tool.getParams("", CreateAndEditWishActivity.this, url);
                    params.addHeader("X-token", token);
                    params.addQueryStringParameter("id", wishId);
                    params.addQueryStringParameter("tenantId", tenantId);
                    x.http().get(params, new Callback.CommonCallback<String>() {
                        @Override
                        public void onSuccess(String result) {
                            Log.e("result==", params + result);
                            BaseResponse response = BaseResponse.parse(result, new TypeToken<BaseResponse<WishDonateItemBean>>() {
                            });
                            if (response != null && response.getStatusCode() == 1) {
                                // Stored for later use: getGoodList re-matches the good by name,
                                // and updateWish reads the id, tenantId, projectId and manage
                                // tenant id from it.
                                itemBean = (WishDonateItemBean) response.getDataPoints();
                                nameEt.setText(itemBean.getName());
                                ageEt.setText(itemBean.getAge());
                                sex = itemBean.getSex();
                                // Any sex value other than "1" checks the female button.
                                radioGroup.check(sex.equals("1") ? R.id.male_rb : R.id.female_rb);
                                // Setting the ID number fires the watcher from initView. A valid
                                // 18-character number recomputes age and sex, overwriting the
                                // values just set from the wish.
                                idCardNumEt.setText(itemBean.getIdNum());
                                phoneEt.setText(itemBean.getTel());
                                province = itemBean.getProvince();
                                city = itemBean.getCity();
                                area = itemBean.getArea();
                                provinceCode = itemBean.getProvinceCode();
                                cityCode = itemBean.getCityCode();
                                areaCode = itemBean.getAreaCode();

                                areaTv.setText(province + city + area);
                                addressEt.setText(itemBean.getAddress());
                                schoolEt.setText(itemBean.getSchoolName());

                                // eduStage is checked against the stage list before use. A value
                                // outside 1 to 5 blanks both the stage and grade labels.
                                eduStage = Integer.valueOf(itemBean.getEduStage());
                                if (eduStage >= 1 && eduStage <= eduStages.length) {
                                    eduStageStr = eduStages[eduStage - 1];
                                    eduStageTv.setText(eduStageStr);

                                    if (eduStage == 1) {
                                        levels = level1;
                                    } else if (eduStage == 2) {
                                        levels = level2;
                                    } else if (eduStage == 3) {
                                        levels = level3;
                                    } else if (eduStage == 4) {
                                        levels = level4;
                                    } else if (eduStage == 5) {
                                        levels = level5;
                                    }

                                    try {
                                        // eduLevel is read as "stage-level", and the part after
                                        // the dash is the grade. For example, "1-3" gives level 3,
                                        // which shows 三年级. A missing dash or a non-number lands in
                                        // the catch and blanks the grade.
                                        level = Integer.valueOf(itemBean.getEduLevel().split("-")[1]);

                                        if (level >= 1 && level <= levels.length) {
                                            gradeTv.setText(levels[level - 1]);
                                        } else {
                                            gradeTv.setText("");
                                        }
                                    } catch (Exception e) {
                                        gradeTv.setText("");
                                    }
                                } else {
                                    eduStageTv.setText("");
                                    gradeTv.setText("");
                                }

                                // The goods path here follows the saved wish's own buyType, while
                                // the save path follows the unit's buyType.
                                if (itemBean.getBuyType().equals("0")) {
                                    selectTypeBean = null;
                                    // The saved type code is matched against typeList. A missing
                                    // or unmatched code leaves selectTypeBean null, which also
                                    // makes the later getGoodList call return early.
                                    if (!TextUtils.isEmpty(itemBean.getWishGoodTypeCode())) {
                                        for (int i = 0; i < typeList.size(); i++) {
                                            WishGoodAndTypeBean bean = typeList.get(i);
                                            if (bean != null && !TextUtils.isEmpty(bean.getGoodTypeCode()) && bean.getGoodTypeCode().equals(itemBean.getWishGoodTypeCode())) {
                                                selectTypeBean = typeList.get(i);
                                                break;
                                            }
                                        }
                                    }
                                    if (selectTypeBean != null && !TextUtils.isEmpty(selectTypeBean.getGoodType())) {
                                        goodTypeTv.setText(selectTypeBean.getGoodType());
                                    } else {
                                        goodTypeTv.setText("");
                                    }
                                    // Builds a stand-alone good from the saved fields, so the
                                    // goods label and panels can be filled before the goods list
                                    // loads. getGoodList may replace it with the matching server
                                    // entry.
                                    selectGoodBean = new WishGoodAndTypeBean();
                                    selectGoodBean.setName(itemBean.getWishGoodName());
                                    selectGoodBean.setGoodTypeCode(itemBean.getWishGoodTypeCode());
                                    selectGoodBean.setSpec(itemBean.getWishGoodSpec());
                                    selectGoodBean.setGoodDesc(itemBean.getWishGoodDesc());
                                    selectGoodBean.setGoodDemand(itemBean.getWishGoodDemand());
                                    goodNameTv.setText(selectGoodBean.getName());

                                    if (!TextUtils.isEmpty(selectGoodBean.getGoodDesc())) {
                                        goodDescTv.setText(selectGoodBean.getGoodDesc());
                                        goodDetailLayout.setVisibility(View.VISIBLE);
                                    } else {
                                        goodDescTv.setText("");
                                        goodDetailLayout.setVisibility(View.GONE);
                                    }
                                    // In this view the spec input shows the saved demand text,
                                    // while the hint view is filled later by getGoodList.
                                    if (!TextUtils.isEmpty(itemBean.getWishGoodDemand())) {
                                        goodDemandEt.setText(itemBean.getWishGoodDemand());
                                        goodDemandLayout.setVisibility(View.VISIBLE);
                                    } else {
                                        goodDemandEt.setText("");
                                        goodDemandLayout.setVisibility(View.GONE);
                                    }
                                } else {
                                    // Rebuilds the goods-screen selection from the saved fields,
                                    // so the detail screen and updateWish have a goodBean and an
                                    // image URL without a new pick.
                                    goodBean = new JDGoodBean();
                                    goodBean.setId(itemBean.getId());
                                    goodBean.setSkuid(itemBean.getWishGoodId());
                                    // The amount goes through its string form. For example, 12.5
                                    // becomes "12.5" and then 12.5f.
                                    goodBean.setAmount(Float.valueOf(itemBean.getWishGoodAmount() + ""));
                                    goodBean.setGoodType(itemBean.getWishGoodType());
                                    goodBean.setGoodTypeCode(itemBean.getWishGoodTypeCode());
                                    goodBean.setSpec(itemBean.getWishGoodSpec());
                                    goodBean.setSettingId(itemBean.getSettingId());
                                    goodBean.setName(itemBean.getWishGoodName());
                                    goodBean.setTenantId(itemBean.getManageTenantId());

                                    skuDetailBean = new GoodsSkuDetailBean();
                                    skuDetailBean.setSkuid(itemBean.getWishGoodId());
                                    skuDetailBean.setSimpleImgUrl(itemBean.getSimpleImgUrl());

                                    String goodDemand = itemBean.getWishGoodDemand();//获取商品规格
                                    // The saved spec string is a comma-separated list of
                                    // name:value pairs. Example: "color:red,size:L" gives two
                                    // attributes, (color, red) and (size, L). A pair without a
                                    // colon is skipped. getJDDesc
                                    // builds this same format back.
                                    String[] demand = goodDemand.split(",");
                                    selectedSkus = new ArrayList<>();

                                    for (int i = 0; i< demand.length;i++){
                                        String[] pair = demand[i].split(":");
                                        if (pair.length < 2) {
                                            continue;
                                        }
                                        SelectedSkuAttr skuattr = new SelectedSkuAttr();
                                        skuattr.setAttrName(pair[0]);
                                        skuattr.setAttrValue(pair[1]);
                                        selectedSkus.add(skuattr);
                                    }

                                    // Hides the chooser and shows the selected-item panel, as
                                    // onActivityResult does after a fresh pick.
                                    chooseGoodTv.setVisibility(View.GONE);
                                    jdGoodDetailLayout.setVisibility(View.VISIBLE);

                                    // 加载图片
                                    if (!TextUtils.isEmpty(skuDetailBean.getSimpleImgUrl())) {
                                        jdGoodImageLayout.setVisibility(View.VISIBLE);

                                        // The image is loaded with an 8-unit rounded-corner
                                        // transform, and only when the saved wish has an image
                                        // URL.
                                        Glide.with(context)
                                                .load(skuDetailBean.getSimpleImgUrl())
                                                .apply(new RequestOptions()
                                                        .transform(new GlideRoundTransform(context, 8))
                                                )
                                                .into(jdGoodIv);
                                    }

                                    jdGoodTv.setText(goodBean.getName());
                                    jdDescTv.setText(getJDDesc(selectedSkus));
                                }

                                // Called for both goods paths. It only fetches when a goods type
                                // was matched above.
                                getGoodList();

                                reasonEt.setText(itemBean.getApplicationReason());

                                // Saved labels are comma-separated dictCodes added to
                                // selectedTags. The redraw then marks those chips as selected.
                                if (!TextUtils.isEmpty(itemBean.getLabels())) {
                                    for (int i = 0; i < itemBean.getLabels().split(",").length; i++) {
                                        selectedTags.add(itemBean.getLabels().split(",")[i]);
                                    }
                                    setTagView();
                                }

                                // Restores the address type label and display rows. Only type "3"
                                // also copies the saved recipient fields into the snapshot sent on
                                // save.
                                if (!TextUtils.isEmpty(itemBean.getRecipientType())) {
                                    recipientType = itemBean.getRecipientType();
                                    shoujianAddressDetailLy.setVisibility(View.VISIBLE);
                                    switch (recipientType) {
                                        case "1":

                                            shoujianAddressTypeTv.setText("团县委办公地址");
                                            addressSelectIv.setVisibility(View.GONE);
                                            // The null check covers a unit reply that has not
                                            // arrived yet. In that case only the type label is
                                            // set.
                                            if (userUnitBean != null) {
                                                shoujianAddressTv1.setText(userUnitBean.getProvince() + userUnitBean.getCity() + userUnitBean.getArea());
                                                shoujianAddressTv2.setText(userUnitBean.getAddress());
                                                shoujianAddressTv3.setText(userUnitBean.getPrincipal() + " " + userUnitBean.getPrincipalPhone());
                                            }

                                            break;
                                        case "2":

                                            shoujianAddressTypeTv.setText("心愿人地址");
                                            addressSelectIv.setVisibility(View.GONE);
                                            // Reads the form fields, which this method has already
                                            // filled from the wish, so type "2" shows the saved
                                            // holder details.
                                            shoujianAddressTv1.setText(areaTv.getText().toString());
                                            shoujianAddressTv2.setText(addressEt.getText().toString());
                                            shoujianAddressTv3.setText(nameEt.getText().toString() + " " + phoneEt.getText().toString());
                                            break;
                                        case "3":
                                            shoujianAddressTypeTv.setText("其他地址");
                                            addressSelectIv.setVisibility(View.VISIBLE);

                                            // Each display row is filled only when the saved wish
                                            // has its part. An empty name or address leaves that
                                            // row as it was.
                                            if (!TextUtils.isEmpty(itemBean.getRecipientName())) {
                                                shoujianAddressTv3.setText(itemBean.getRecipientName() + " " + itemBean.getRecipientPhone());
                                            }

                                            if (!TextUtils.isEmpty(itemBean.getRecipientProvince())) {
                                                String result1 = itemBean.getRecipientProvince() + " " + itemBean.getRecipientCity() + " "
                                                        + itemBean.getRecipientArea() + " " + itemBean.getRecipientStreet();
                                                shoujianAddressTv1.setText(result1);
                                            }
                                            if (!TextUtils.isEmpty(itemBean.getRecipientAddress())) {
                                                shoujianAddressTv2.setText(itemBean.getRecipientAddress());
                                            }

                                            // The snapshot is taken from the saved wish, so
                                            // re-saving without touching the address sends the
                                            // same recipient.
                                            recipientProvince = itemBean.getRecipientProvince();
                                            recipientProvinceCode = itemBean.getRecipientProvinceCode();
                                            recipientCity = itemBean.getRecipientCity();
                                            recipientCityCode = itemBean.getRecipientCityCode();

                                            recipientArea = itemBean.getRecipientArea();
                                            recipientAreaCode = itemBean.getRecipientAreaCode();

                                            recipientStreet = itemBean.getRecipientStreet();
                                            recipientStreetCode = itemBean.getRecipientStreetCode();

                                            recipientName = itemBean.getRecipientName();
                                            recipientPhone = itemBean.getRecipientPhone();
                                            recipientAddress = itemBean.getRecipientAddress();
                                            break;
                                    }
                                }
                            } else {
                                ToastUtils.showToast(CreateAndEditWishActivity.this, "获取数据失败");
                            }
                            dialogDismiss();
                        }

                        @Override
                        public void onError(Throwable ex, boolean isOnCallback) {
                            ex.printStackTrace();
                            dialogDismiss();

                            // 处理不同的错误类型
                            if (ex instanceof org.xutils.ex.HttpException) {
                                HttpException httpEx = (HttpException) ex;
                                String errorCode = httpEx.getErrorCode(); // 获取错误码
                                String errorResult = httpEx.getResult(); // 获取错误结果

                                Log.e(TAG, "HttpException - errorCode: " + errorCode + ", result: " + errorResult);

                                if (errorCode.equals("401") && errorResult != null && errorResult.contains("未登录")) {
                                    Intent intent = new Intent(CreateAndEditWishActivity.this, LoginActivity.class);
                                    startActivity(intent);
                                    return;
                                }
                            }
                            // 显示错误提示
                            ToastUtils.showToast(CreateAndEditWishActivity.this, "获取数据失败");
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
                }
            });
        }
    }

    private void createWish() {
        // Joins the tags and builds the create payload. On success it moves to the success screen
        // and finishes this screen.
        if (!HttpUtil.isNetworkConnected(this)) {
            noNetError();
        } else {
            String selectedTagList = "";
            String selectedTagNames = "";
            // Joins the selected codes with commas, and the next step trims the trailing comma.
            // For example, ["a","b"] becomes "a,b,", then "a,b". No selection stays "".
            for (int i = 0; i < selectedTags.size(); i++) {
                selectedTagList += selectedTags.get(i) + ",";
            }
            if (selectedTagList.length() > 0) {
                selectedTagList = selectedTagList.substring(0, selectedTagList.length() - 1);
            }

            // Names are collected in selectedTags order by matching dictCode in tagList. A code
            // with no matching tag contributes no name, so the two lists can differ in length.
            for (int i = 0; i < selectedTags.size(); i++) {
                for (int j = 0; j < tagList.size(); j++) {
                    if (tagList.get(j).getDictCode().equals(selectedTags.get(i))) {
                        selectedTagNames += tagList.get(j).getDictName() + ",";
                    }
                }
            }
            if (selectedTagNames.length() > 0) {
                selectedTagNames = selectedTagNames.substring(0, selectedTagNames.length() - 1);
            }

            // The joined strings are copied into effectively final locals because the token
            // callback below captures them.
            String finalSelectedTagList = selectedTagList;
            String finalSelectedTagNames = selectedTagNames;
            TokenManager.getInstance(this).getToken(new TokenManager.TokenCallback() {
                @Override
                public void onSuccess(String token) {
                    String url = "https://app.wishdonate.example/api/donatemethod/wishDonateUsers/front/save";
                    JSONObject categoryObject = new JSONObject();
                    JSONArray skusAttr = new JSONArray();
                    // If any put throws, the error is printed, a toast is shown and nothing is
                    // posted.
                    try {
                        // Each selected attribute becomes {specName, specValue} in skusAttr. The
                        // array is sent only when buyType is not "0".
                        for (SelectedSkuAttr bean : selectedSkus) {
                            JSONObject classObject = new JSONObject();
                            classObject.put("specName", bean.getAttrName());
                            classObject.put("specValue", bean.getAttrValue());
                            skusAttr.put(classObject);
                        }

                        categoryObject.put("name", nameEt.getEditableText().toString());
                        categoryObject.put("sex", sex);
                        categoryObject.put("age", ageEt.getText().toString());
                        categoryObject.put("idNum", idCardNumEt.getText().toString());
                        categoryObject.put("tel", phoneEt.getEditableText().toString());
                        categoryObject.put("province", province);
                        categoryObject.put("provinceCode", provinceCode);
                        categoryObject.put("city", city);
                        categoryObject.put("cityCode", cityCode);
                        categoryObject.put("area", CreateAndEditWishActivity.this.area);
                        categoryObject.put("areaCode", areaCode);
                        categoryObject.put("address", addressEt.getText().toString());
                        categoryObject.put("schoolName", schoolEt.getText().toString());

                        categoryObject.put("eduStage", (eduStage + ""));
                        // eduLevel combines both numbers. For example, stage 3 with level 2 is
                        // sent as "3-2", the format getWishDetail splits on the dash.
                        categoryObject.put("eduLevel", eduStage + "-" + level);
                        // Each goods field comes from selectGoodBean on buyType "0" and from
                        // goodBean otherwise, so only the bean for the active path is read.
                        categoryObject.put("wishGoodType", userUnitBean.getBuyType().equals("0") ? selectGoodBean.getGoodType() : goodBean.getGoodType());
                        categoryObject.put("wishGoodTypeCode", userUnitBean.getBuyType().equals("0") ? selectGoodBean.getGoodTypeCode() : goodBean.getGoodTypeCode());
                        categoryObject.put("wishGoodName", userUnitBean.getBuyType().equals("0") ? selectGoodBean.getName() : goodBean.getName());
                        categoryObject.put("wishGoodSpec", userUnitBean.getBuyType().equals("0") ? selectGoodBean.getSpec() : goodBean.getSpec());


                        // The two paths send different JSON types: a number from selectGoodBean's
                        // amount, or goodBean's float as text, for example 12.5 as "12.5".
                        categoryObject.put("wishGoodAmount", userUnitBean.getBuyType().equals("0") ? Double.valueOf(selectGoodBean.getAmount()) : goodBean.getAmount()+"");
                        // The spec text typed on the wheel path is sent as wishGoodDemand. The
                        // other path sends "" here and carries its attributes in goodSkus instead.
                        categoryObject.put("wishGoodDemand", userUnitBean.getBuyType().equals("0") ? goodDemandEt.getText().toString() : "");
                        categoryObject.put("simpleImgUrl", userUnitBean.getBuyType().equals("0") ? "" : skuDetailBean.getSimpleImgUrl());
                        categoryObject.put("wishGoodDesc", userUnitBean.getBuyType().equals("0") ? selectGoodBean.getGoodDesc() : goodBean.getGoodDesc());

                        categoryObject.put("applicationReason", reasonEt.getText().toString());
                        categoryObject.put("labels", finalSelectedTagList);
                        categoryObject.put("labelsName", finalSelectedTagNames);
                        categoryObject.put("tenantId", userUnitBean.getTenantId());
                        categoryObject.put("projectId", CreateAndEditWishActivity.this.projectId);
                        categoryObject.put("recipientType", recipientType);

                        categoryObject.put("recipientProvince", recipientProvince);
                        categoryObject.put("recipientProvinceCode", recipientProvinceCode);
                        categoryObject.put("recipientCity", recipientCity);
                        categoryObject.put("recipientCityCode", recipientCityCode);
                        categoryObject.put("recipientArea", recipientArea);
                        categoryObject.put("recipientAreaCode", recipientAreaCode);
                        categoryObject.put("recipientStreet", recipientStreet);
                        categoryObject.put("recipientStreetCode", recipientStreetCode);
                        categoryObject.put("recipientAddress", recipientAddress);
                        categoryObject.put("recipientName", recipientName);
                        categoryObject.put("recipientPhone", recipientPhone);
                        // goodSkus is "" on the wheel path and the attribute array otherwise.
                        categoryObject.put("goodSkus", userUnitBean.getBuyType().equals("0") ? "" : skusAttr);

                    } catch (JSONException e) {
                        e.printStackTrace();
                        ToastUtils.showToast(CreateAndEditWishActivity.this, "上传失败");
                        return;
                    } catch (Exception e) {
                        e.printStackTrace();
                        ToastUtils.showToast(CreateAndEditWishActivity.this, "上传失败");
                        return;
                    }

                    // The JSON string is handed to Tool.getParams as the request body together
                    // with the URL, and the token header is added afterwards.
                    RequestParams params = Tool.getParams(categoryObject.toString(), CreateAndEditWishActivity.this, url);
                    params.addHeader("X-token", token);
                    x.http().post(params, new Callback.CommonCallback<String>() {
                        @Override
                        public void onSuccess(String result) {
                            Log.e("result==", params + result);
                            BaseResponse response = BaseResponse.parse(result, new TypeToken<BaseResponse<Boolean>>() {
                            });
                            // The reply's data is a Boolean. Only true opens the success screen,
                            // and false shows the upload failure toast.
                            if (response != null && response.getStatusCode() == 1) {
                                boolean state = (boolean) response.getDataPoints();
                                if (state) {
                                    Intent intent2 = new Intent(CreateAndEditWishActivity.this, AddWishSuccessActivity.class);
                                    intent2.putExtra("projectId", projectId);
                                    // The success screen gets the projectId, and this screen
                                    // finishes so that going back does not return to the submitted
                                    // form.
                                    enterActivity(intent2);
                                    finish();
                                } else {
                                    ToastUtils.showToast(CreateAndEditWishActivity.this, "上传失败");
                                }

                            } else {
                                ToastUtils.showToast(CreateAndEditWishActivity.this, response != null && response.getResultMessage() != null ? response.getResultMessage() : "上传失败");
                            }
                            dialogDismiss();
                        }

                        @Override
                        public void onError(Throwable ex, boolean isOnCallback) {
                            ex.printStackTrace();
                            dialogDismiss();

                            // 处理不同的错误类型
                            if (ex instanceof org.xutils.ex.HttpException) {
                                HttpException httpEx = (HttpException) ex;
                                String errorCode = httpEx.getErrorCode(); // 获取错误码
                                String errorResult = httpEx.getResult(); // 获取错误结果

                                Log.e(TAG, "HttpException - errorCode: " + errorCode + ", result: " + errorResult);

                                if (errorCode.equals("401") && errorResult != null && errorResult.contains("未登录")) {
                                    Intent intent = new Intent(CreateAndEditWishActivity.this, LoginActivity.class);
                                    startActivity(intent);
                                    return;
                                }
                            }
                            // 显示错误提示
                            ToastUtils.showToast(CreateAndEditWishActivity.this, "获取数据失败");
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
                }
            });
        }
    }

    private void updateWish() {
        // Builds the same payload as createWish plus the wish id, and posts it to the update
        // endpoint. On success it opens the wish detail screen.
        if (!HttpUtil.isNetworkConnected(this)) {
            noNetError();
        } else {

            String selectedTagList = "";
            String selectedTagNames = "";
            for (int i = 0; i < selectedTags.size(); i++) {
                selectedTagList += selectedTags.get(i) + ",";
            }
            if (!TextUtils.isEmpty(selectedTagList)) {
                selectedTagList = selectedTagList.substring(0, selectedTagList.length() - 1);
            }

            for (int i = 0; i < selectedTags.size(); i++) {
                for (int j = 0; j < tagList.size(); j++) {
                    if (tagList.get(j).getDictCode().equals(selectedTags.get(i))) {
                        selectedTagNames += tagList.get(j).getDictName() + ",";
                    }
                }
            }
            if (!TextUtils.isEmpty(selectedTagNames)) {
                selectedTagNames = selectedTagNames.substring(0, selectedTagNames.length() - 1);
            }

            String finalSelectedTagList = selectedTagList;
            String finalSelectedTagNames = selectedTagNames;
            TokenManager.getInstance(this).getToken(new TokenManager.TokenCallback() {
                @Override
                public void onSuccess(String token) {
                    String url = "https://app.wishdonate.example/api/donatemethod/wishDonateUsers/front/update";
                    JSONObject categoryObject = new JSONObject();
                    JSONArray skusAttr = new JSONArray();
                    // A null itemBean, a null goods bean or a failing put throws inside this try.
                    // Either catch then prints the error, shows the upload failure toast and
                    // returns before anything is posted.
                    try {
                        for (SelectedSkuAttr bean : selectedSkus) {
                            JSONObject classObject = new JSONObject();
                            classObject.put("specName", bean.getAttrName());
                            classObject.put("specValue", bean.getAttrValue());
                            skusAttr.put(classObject);
                        }
                        // The wish id comes from the loaded itemBean, so saving before
                        // getWishDetail succeeds ends in the catch below.
                        categoryObject.put("id", itemBean.getId());
                        categoryObject.put("name", nameEt.getEditableText().toString());
                        categoryObject.put("sex", sex);
                        categoryObject.put("age", ageEt.getText().toString());
                        categoryObject.put("idNum", idCardNumEt.getText().toString());
                        categoryObject.put("tel", phoneEt.getEditableText().toString());
                        categoryObject.put("province", province);
                        categoryObject.put("provinceCode", provinceCode);
                        categoryObject.put("city", city);
                        categoryObject.put("cityCode", cityCode);
                        categoryObject.put("area", CreateAndEditWishActivity.this.area);
                        categoryObject.put("areaCode", areaCode);
                        categoryObject.put("address", addressEt.getText().toString());
                        categoryObject.put("schoolName", schoolEt.getText().toString());

                        categoryObject.put("eduStage", (eduStage + ""));
                        categoryObject.put("eduLevel", eduStage + "-" + level);

                        categoryObject.put("wishGoodType", userUnitBean.getBuyType().equals("0") ? selectGoodBean.getGoodType() : goodBean.getGoodType());
                        categoryObject.put("wishGoodTypeCode", userUnitBean.getBuyType().equals("0") ? selectGoodBean.getGoodTypeCode() : goodBean.getGoodTypeCode());
                        categoryObject.put("wishGoodName", userUnitBean.getBuyType().equals("0") ? selectGoodBean.getName() : goodBean.getName());
                        categoryObject.put("wishGoodSpec", userUnitBean.getBuyType().equals("0") ? selectGoodBean.getSpec() : goodBean.getSpec());


                        categoryObject.put("wishGoodAmount", userUnitBean.getBuyType().equals("0") ? Double.valueOf(selectGoodBean.getAmount()) : goodBean.getAmount()+"");
                        categoryObject.put("wishGoodDemand", userUnitBean.getBuyType().equals("0") ? goodDemandEt.getText().toString() : "");
                        categoryObject.put("simpleImgUrl", userUnitBean.getBuyType().equals("0") ? "" : skuDetailBean.getSimpleImgUrl());
                        categoryObject.put("wishGoodDesc", userUnitBean.getBuyType().equals("0") ? selectGoodBean.getGoodDesc() : goodBean.getGoodDesc());

                        categoryObject.put("applicationReason", reasonEt.getText().toString());
                        categoryObject.put("labels", finalSelectedTagList);
                        categoryObject.put("labelsName", finalSelectedTagNames);
                        // Unlike createWish, tenantId and projectId come from the loaded wish
                        // rather than from the unit and the launch extra.
                        categoryObject.put("tenantId", itemBean.getTenantId());
                        categoryObject.put("projectId", itemBean.getProjectId());
                        categoryObject.put("recipientType", recipientType);

                        categoryObject.put("recipientProvince", recipientProvince);
                        categoryObject.put("recipientProvinceCode", recipientProvinceCode);
                        categoryObject.put("recipientCity", recipientCity);
                        categoryObject.put("recipientCityCode", recipientCityCode);
                        categoryObject.put("recipientArea", recipientArea);
                        categoryObject.put("recipientAreaCode", recipientAreaCode);
                        categoryObject.put("recipientStreet", recipientStreet);
                        categoryObject.put("recipientStreetCode", recipientStreetCode);
                        categoryObject.put("recipientAddress", recipientAddress);
                        categoryObject.put("recipientName", recipientName);
                        categoryObject.put("recipientPhone", recipientPhone);
                        categoryObject.put("goodSkus", userUnitBean.getBuyType().equals("0") ? "" : skusAttr);

                    } catch (JSONException e) {
                        e.printStackTrace();
                        ToastUtils.showToast(CreateAndEditWishActivity.this, "上传失败");
                        return;
                    } catch (Exception e) {
                        e.printStackTrace();
                        ToastUtils.showToast(CreateAndEditWishActivity.this, "上传失败");
                        return;
                    }
                    // Sent like createWish's request: the JSON body through Tool.getParams with
                    // the token in the X-token header.
                    RequestParams params = Tool.getParams(categoryObject.toString(), CreateAndEditWishActivity.this, url);
                    params.addHeader("X-token", token);
                    x.http().post(params, new Callback.CommonCallback<String>() {
                        @Override
                        public void onSuccess(String result) {
                            Log.e("result==", params + result);
                            BaseResponse response = BaseResponse.parse(result, new TypeToken<BaseResponse<Boolean>>() {
                            });
                            if (response != null && response.getStatusCode() == 1) {
                                boolean state = (boolean) response.getDataPoints();
                                if (state) {
                                    // After an update, the detail screen gets the wish id, the
                                    // wish's manage tenant id and a type extra of 2, and this
                                    // screen finishes.
                                    Intent intent = new Intent(CreateAndEditWishActivity.this, WishDetailActivity.class);
                                    intent.putExtra("wishId", itemBean.getId());
                                    intent.putExtra("tenantId", itemBean.getManageTenantId());
                                    intent.putExtra("type", 2);
                                    enterActivity(intent);
                                    finish();
                                } else {
                                    ToastUtils.showToast(CreateAndEditWishActivity.this, "上传失败");
                                }

                            } else {
                                ToastUtils.showToast(CreateAndEditWishActivity.this, response != null && response.getResultMessage() != null ? response.getResultMessage() : "上传失败");
                            }
                            dialogDismiss();
                        }

                        @Override
                        public void onError(Throwable ex, boolean isOnCallback) {
                            ex.printStackTrace();
                            dialogDismiss();

                            // 处理不同的错误类型
                            if (ex instanceof org.xutils.ex.HttpException) {
                                HttpException httpEx = (HttpException) ex;
                                String errorCode = httpEx.getErrorCode(); // 获取错误码
                                String errorResult = httpEx.getResult(); // 获取错误结果

                                Log.e(TAG, "HttpException - errorCode: " + errorCode + ", result: " + errorResult);

                                if (errorCode.equals("401") && errorResult != null && errorResult.contains("未登录")) {
                                    Intent intent = new Intent(CreateAndEditWishActivity.this, LoginActivity.class);
                                    startActivity(intent);
                                    return;
                                }
                            }
                            // 显示错误提示
                            ToastUtils.showToast(CreateAndEditWishActivity.this, "获取数据失败");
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
                }
            });
        }
    }

    /**
     * Rebuilds every tag chip from tagList and styles the chips whose dictCode is in selectedTags.
     * Each tap toggles one code and redraws the whole layout.
     */
    private void setTagView() {
        // With no tags loaded it returns before clearing, so any chips already on screen stay.
        if (tagList == null || tagList.size() == 0) {
            return;
        }

        // The layout is cleared first because each call adds a chip for every tag. Without this,
        // every redraw would append a second set of chips.
        tagLayout.removeAllViews();  // 清空所有标签

        for (int i = 0; i < tagList.size(); i++) {
            final int finalI = i;  // Lambda需要final变量
            final View view = LayoutInflater.from(context).inflate(R.layout.item_tag_layout, null);
            final TextView textView = view.findViewById(R.id.text_view);
            textView.setText(tagList.get(i).getDictName());
            textView.setBackgroundResource(R.drawable.black_empty_button);
            textView.setTextColor(context.getColor(R.color.blue_black));

            // A chip starts in the unselected style and turns red when any selected code equals
            // its dictCode.
            for (int j = 0; j < selectedTags.size(); j++) {
                if (selectedTags.get(j).equals(tagList.get(i).getDictCode())) {
                    textView.setBackgroundResource(R.drawable.red_empty_button);
                    textView.setTextColor(context.getColor(R.color.red));
                }
            }

            // 点击切换标签选中状态
            view.setOnClickListener(v -> {
                // The tap adds the code if absent and removes it otherwise. remove(Object) drops
                // the first matching entry, so one tap removes one copy.
                if (!selectedTags.contains(tagList.get(finalI).getDictCode())) {
                    Log.e("selectedTags", "add   ====>" + tagList.get(finalI).getDictCode());
                    selectedTags.add(tagList.get(finalI).getDictCode());
                } else {
                    Log.e("selectedTags", "remove   ====>" + tagList.get(finalI).getDictCode());
                    selectedTags.remove(tagList.get(finalI).getDictCode());
                }
                // Redrawing rebuilds every chip so the new selection's styles show, and each new
                // chip gets a fresh listener over the updated list.
                setTagView();
            });
            tagLayout.addView(view);
        }
    }


    /**
     * Handles returns from the goods list (1001) and the goods detail (1002) screens, and
     * refreshes the address list for 101 and 102.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both goods screens return the same three extras, so a pick from either replaces the
        // whole goods-screen selection.
        if (requestCode == 1001 || requestCode == 1002) {
            // 选择商品后返回
            if (resultCode == Activity.RESULT_OK) {

                // The attribute list, the SKU detail and the goods bean are replaced together, so
                // the display and the payload come from the same pick.
                selectedSkus = (List<SelectedSkuAttr>) data.getSerializableExtra("sku");
                skuDetailBean = (GoodsSkuDetailBean) data.getSerializableExtra("result");
                goodBean = (JDGoodBean) data.getSerializableExtra("goodBean");

                chooseGoodTv.setVisibility(View.GONE);
                jdGoodDetailLayout.setVisibility(View.VISIBLE);

                // 加载图片
                if (!TextUtils.isEmpty(skuDetailBean.getSimpleImgUrl())) {
                    // The image row is shown, and the image loaded with rounded corners, only when
                    // the returned SKU has an image URL.
                    jdGoodImageLayout.setVisibility(View.VISIBLE);

                    Glide.with(context)
                            .load(skuDetailBean.getSimpleImgUrl()).apply(new RequestOptions()
                                    .transform(new GlideRoundTransform(context, 8))
                            )

                            .into(jdGoodIv);
                }

                // The name and the description text come from the new selection. getJDDesc formats
                // the attributes as name:value pairs.
                jdGoodTv.setText(goodBean.getName());
                jdDescTv.setText(getJDDesc(selectedSkus));

            }
        }else if(requestCode==101||requestCode==102){
            // Only a result code of 101 reloads the address list, and only if the popup already
            // exists.
            if (resultCode==101){
                AddressSelectPop selectPop=addressSelectPop;
                if (selectPop!=null){
                    selectPop.refreshData();
                }
            }
        }
    }

    /**
     * Formats attribute pairs as name:value joined by commas, the format getWishDetail parses
     * back. For example, [(a,1),(b,2)] gives "a:1,b:2", and an empty list gives "".
     */
    private String getJDDesc(List<SelectedSkuAttr> jdGoodDesc) {
        String result="";
        for (int i = 0; i< jdGoodDesc.size();i++){
            result+=jdGoodDesc.get(i).getAttrName()+":";
            // A comma follows every pair except the last, so the result has no trailing separator.
            result+=jdGoodDesc.get(i).getAttrValue()+(jdGoodDesc.size() - 1 != i ?",":"");
        }
        return result;
    }

}

/*
 * Shows a bank-card form for adding a card, or, when the "detail" extra is 0 (also its default),
 * for showing and editing the card passed as the "bean" extra. initView fills the form and then
 * calls getList, which posts for the bank dictionary and appends the entries to mDictList. Tapping
 * the bank row opens a wheel picker built from those labels, or refetches the list while it is
 * still empty. The confirm button checks the fields in order and calls submitContent, which posts
 * to an edit or an add endpoint and, on ret 0, returns result code 101.
 */
package com.selvavio.andr.activity;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.qqtheme.framework.picker.SinglePicker;
import cn.qqtheme.framework.util.ConvertUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.selvavio.andr.R;
import com.selvavio.andr.bean.BankBean;
import com.selvavio.andr.bean.BaseBean;
import com.selvavio.andr.bean.DictTypeBean;
import com.selvavio.andr.bean.UserBean;
import com.selvavio.andr.util.HttpUtil;
import com.selvavio.andr.util.MyLog;
import com.selvavio.andr.util.SqlUtil;
import com.selvavio.andr.util.ToastUtils;
import com.selvavio.andr.util.Tool;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_add_bank)
public class AddBankActivity extends BaseActivity {


    private static final String TAG = AddBankActivity.class.getName();

    private UserBean userBean;
    @ViewInject(R.id.title) private TextView       title;
    @ViewInject(R.id.rl) private RelativeLayout         rl;
    @ViewInject(R.id.bank_name_tv) private TextView       bank_name_tv;
    @ViewInject(R.id.banknum_et) private EditText banknum_et;
    @ViewInject(R.id.bankperson_et) private EditText       bankperson_et;
    @ViewInject(R.id.bankkaihu_et) private EditText       bankkaihu_et;
    @ViewInject(R.id.sure_tv) private TextView       sure_tv;
    private BankBean mBankBean;
    /**
     * Only 0 is tested anywhere, so every nonzero value is handled as a new card.
     */
    private int misDetail;// 是否是编辑0,1表示新增

    /**
     * getList appends to this list; the bank row opens the picker only while it holds at least one
     * entry.
     */
    private ArrayList<DictTypeBean> mDictList = new ArrayList<DictTypeBean>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        x.view().inject(this);
        initView();
    }

    protected void initView() {
        super.initView();
        loadingDialog = createLoadingDialog(context, "");
        misDetail = getIntent().getIntExtra("detail", 0);
        // In this mode the "bean" extra must be present, because its getters are called directly
        // to fill the fields.
        if (misDetail == 0) {
            mBankBean = (BankBean) getIntent().getSerializableExtra("bean");
            title.setText("银行卡详情");
            bank_name_tv.setText(mBankBean.getBank());
            banknum_et.setText(mBankBean.getCardno());
            bankperson_et.setText(mBankBean.getName());
            bankkaihu_et.setText(mBankBean.getSubbranch());
        } else {
            title.setText("新增银行卡");
        }

        // The dictionary is fetched in both modes, because both need it for the bank picker.
        getList();
    }

    // 选择银行卡,查询字典
    private void getList() {


        // Unlike submitContent, this method shows no loading dialog; the dismiss calls in the
        // callbacks only close one if it is already showing.
        if (!HttpUtil.isNetworkConnected(AddBankActivity.this)) {
            noNetError();
            return;
        }
        JSONObject ob = new JSONObject();
        userBean = SqlUtil.getUser();

        try {
            // "bank" selects which dictionary the server returns.
            ob.put("dictType", "bank");

        } catch (JSONException e1) {
            e1.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        RequestParams params = Tool.getParams(ob.toString(), AddBankActivity.this,
                "https://service.example/rest/user/getDictType");
        x.http().post(params, new Callback.CommonCallback<String>() {

            @Override
            public void onCancelled(Callback.CancelledException arg0) {

            }

            @Override
            public void onError(Throwable arg0, boolean arg1) {
                arg0.printStackTrace();
                httpError(arg0);
                dialogDismiss();

            }

            @Override
            public void onFinished() {
                dialogDismiss();

            }

            @Override
            public void onSuccess(String result) {
                MyLog.e("ss", "result ===>" + result);

                BaseBean bb = BaseBean.praseJSONObject(result);
                if (bb != null) {
                    // ret 0 means success, and the data field is a JSON array text that fastjson
                    // turns into DictTypeBean entries; a nonzero ret is dropped without any
                    // message.
                    if (bb.getRet() == 0) {
                        JSONArray obm = JSON.parseArray(bb.getData());

                        for (int i = 0; i < obm.size(); i++) {
                            DictTypeBean obi=  obm.getObject(i,DictTypeBean.class);
                            mDictList.add(obi);
                        }
                    }
                } else {
                    httpDataError();
                }
            }
        });
    }

    @SuppressWarnings("deprecation")
    @Override
    protected void onDestroy() {
        super.onDestroy();
    }


    @Event(value = { R.id.back, R.id.rl, R.id.sure_tv,R.id.bank_name_tv }, type = View.OnClickListener.class)
    private void onBtnClick(View view) {
        switch (view.getId()) {
            case R.id.back:
            finish();
            break;
            case R.id.rl:
                // 显示银行列表
            if (mDictList.size() > 0) {
                banknameDialog();
            } else {
                getList();
            }
            break;

            case R.id.sure_tv:
            if (TextUtils.isEmpty(bank_name_tv.getEditableText().toString().trim())) {
                ToastUtils.showToast("请选择所属银行");
                return;
            } else if (TextUtils.isEmpty(banknum_et.getEditableText().toString().trim())) {
                ToastUtils.showToast("请输入银行卡号");
                return;
            } else if (banknum_et.getEditableText().toString().trim().length() < 13|| banknum_et.getEditableText().toString().trim().length() > 19) {
                ToastUtils.showToast("请输入正确的银行卡号");
                return;
            } else if (TextUtils.isEmpty(bankperson_et.getEditableText().toString().trim())) {
                ToastUtils.showToast("请输入持卡人姓名");
                return;
            } else if (TextUtils.isEmpty(bankkaihu_et.getEditableText().toString().trim())) {
                ToastUtils.showToast("请输入开户支行名称");
                return;
            } else {
                submitContent();
            }
            break;

        }
    }

    /**
     * Builds the wheel from the dictionary labels in list order; picking an item writes it to the
     * bank field, and scrolling shows the current item as the title.
     */
    private void banknameDialog() {

        final List<String> list = new ArrayList<>();
        for (int i = 0; i < mDictList.size(); i++) {
            list.add(mDictList.get(i).getDictLabel());
        }
        final SinglePicker<String> picker = new SinglePicker<>(this, list);
        picker.setOffset(2);
        picker.setTextSize(14);
        picker.setCanceledOnTouchOutside(true);
        picker.setWidth(Tool.getwindowWidth(this));
        // The picker takes two fifths of the window height: 2000 px gives 800.
        picker.setHeight(Tool.getwindowHeight(this) * 2 / 5);
        picker.setDividerColor(getResources().getColor(R.color.line_gray1));
        picker.setCancelTextColor(getResources().getColor(R.color.text_blackh_80));
        picker.setSubmitTextColor(getResources().getColor(R.color.main_tab_select));

        picker.setTopLineColor(getResources().getColor(R.color.line_gray0));
        picker.setTextColor(getResources().getColor(R.color.black_ll));

        picker.setCancelTextSize(14);
        picker.setSubmitTextSize(14);
        picker.setTopHeight(50);
        picker.setLineSpaceMultiplier(3f);
        picker.setTopPadding(ConvertUtils.toPx(this, 10));
        picker.setSelectedIndex(0);
        // The caller opens the picker only when mDictList is non-empty, so index 0 exists for the
        // initial title.
        picker.setTitleText(list.get(0));
        picker.setOnItemPickListener(new SinglePicker.OnItemPickListener<String>() {
            @Override
            public void onItemPicked(int index, String item) {

                bank_name_tv.setText(item);
            }
        });
        picker.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                picker.dismiss();
            }
        });
        picker.setOnWheelListener(new SinglePicker.OnWheelListener<String>() {
            @Override
            public void onWheeled(int index, String item) {

                picker.setTitleText(item);
            }
        });
        picker.show();
    }

    private void submitContent() {
        if (!HttpUtil.isNetworkConnected(AddBankActivity.this)) {
            noNetError();
            return;
        }
        // The loading dialog shown here is closed in onError or onFinished.
        dialogShow();
        JSONObject ob = new JSONObject();
        userBean = SqlUtil.getUser();
        String BaseUrl = "";
        try {
            ob.put("bank", bank_name_tv.getText().toString());
            ob.put("cardno", banknum_et.getEditableText().toString());
            ob.put("name", bankperson_et.getEditableText().toString());
            ob.put("subbranch", bankkaihu_et.getEditableText().toString());
            // Mode 0 posts to the edit endpoint and includes the id of the card from the intent;
            // every other mode posts to the add endpoint without an id.
            if (misDetail == 0) { //编辑
                BaseUrl = "https://service.example/rest/bank/edit";
                ob.put("id", mBankBean.getId());
            } else {
                BaseUrl = "https://service.example/rest/bank/add";
            }


        } catch (JSONException e1) {
            e1.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The JSON body is passed straight to Tool.getParams along with the endpoint chosen above.
        RequestParams params = Tool.getParams(ob.toString(), AddBankActivity.this, BaseUrl);
        MyLog.e("ssss", "herer is ob===>" + ob.toString());
        x.http().post(params, new Callback.CommonCallback<String>() {

            @Override
            public void onCancelled(Callback.CancelledException arg0) {

            }

            @Override
            public void onError(Throwable arg0, boolean arg1) {
                arg0.printStackTrace();
                httpError(arg0);
                dialogDismiss();

            }

            @Override
            public void onFinished() {
                dialogDismiss();
            }

            @Override
            public void onSuccess(String result) {
                MyLog.e("ss", "result ===>" + result);

                BaseBean bb = BaseBean.praseJSONObject(result);
                if (bb != null) {
                    // Only ret 0 closes the screen with result code 101. Any other ret leaves the
                    // form open and shows the server's message.
                    if (bb.getRet() == 0) {
                        ToastUtils.showToast("已提交");
                        setResult(101);
                        finish();
                    } else {
                        ToastUtils.showToast(bb.getMsg());
                    }
                }
                else {
                    // A response that cannot be parsed goes to httpDataError instead of showing a
                    // server message.
                    httpDataError();
                }
            }
        });
    }
}

/*
 * Shows one paired recipient's details and lets the user open a pairing-certificate dialog. A
 * "from" extra of 1 (also the default) means the "bean" extra is a MyMonthDonationBean. In that
 * case getData posts that bean's pool IDs, project and tenant, and takes the first returned user
 * as oneBean before rendering. Any other "from" value means the extra is already a
 * MyMonthDinationDetailOneBean, which is rendered directly by setData. setData reads only oneBean,
 * and the certificate button does nothing until oneBean is set.
 */
package com.selvavio.andr.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.selvavio.andr.R;
import com.selvavio.andr.bean.BaseResponse;
import com.selvavio.andr.bean.MyMonthDinationDetailOneBean;
import com.selvavio.andr.bean.MyMonthDonationBean;
import com.selvavio.andr.bean.MyMonthDonationDetailBean;
import com.selvavio.andr.util.HttpUtil;
import com.selvavio.andr.util.ToastUtils;
import com.selvavio.andr.util.TokenManager;
import com.selvavio.andr.util.Tool;
import com.selvavio.andr.views.PairZhengShuDialog;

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

@ContentView(R.layout.activity_mine_month_donate_one)
public class MineMonthDonateOneActivity extends BaseActivity {

    private static final String TAG = MineMonthDonateOneActivity.class.getSimpleName();

    @ViewInject(R.id.title)
    private TextView title;

    @ViewInject(R.id.img)
    private ImageView img;

    @ViewInject(R.id.name_tv)
    private TextView name_tv;

    @ViewInject(R.id.area_tv)
    private TextView area_tv;

    @ViewInject(R.id.lever_tv)
    private TextView lever_tv;

    @ViewInject(R.id.school_tv)
    private TextView school_tv;

    @ViewInject(R.id.des_tv)
    private TextView des_tv;

    @ViewInject(R.id.content_tv)
    private TextView content_tv;

    @ViewInject(R.id.project_name_tv)
    private TextView project_name_tv;

    @ViewInject(R.id.count_tv)
    private TextView count_tv;

    private int mFrom;
    private MyMonthDinationDetailOneBean oneBean;
    private MyMonthDonationBean myMonthDonationBean;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        x.view().inject(this);
        initView();
    }

    @Override
    protected void initView() {
        super.initView();
        title.setText("月捐结对");

        // The value decides how the "bean" extra is cast, so it must match the type the caller put
        // there.
        mFrom = getIntent().getIntExtra("from", 1);

        if (mFrom == 1) {
            myMonthDonationBean = (MyMonthDonationBean) getIntent().getSerializableExtra("bean");
            getData();
        } else {
            oneBean = (MyMonthDinationDetailOneBean) getIntent().getSerializableExtra("bean");
            setData();
        }
    }


    @Event(value = {R.id.back, R.id.pair_btn}, type = View.OnClickListener.class)
    private void OnBtnClick(View view) {
        switch (view.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.pair_btn:// 获取证书

                // oneBean is still null while the fetch on the from == 1 path is pending, or when
                // that fetch returned no users, so the click is ignored.
                if (oneBean == null) {
                    return;
                }

                new PairZhengShuDialog();
                // The dialog is built from the recipient's id and tenant id and shown under the
                // tag "pairZhengShuDialog".
                PairZhengShuDialog.newInstance(oneBean.getId(),oneBean.getTenantId()).show(getSupportFragmentManager(),"pairZhengShuDialog");

                break;
        }
    }

    /**
     * Requires oneBean to be non-null. It is called only after oneBean is assigned, either from
     * the intent or from the first fetched user.
     */
    private void setData() {
        int color = getResources().getColor(R.color.main_tab_select);
        String mColorToString = "#" + String.format("%06X", (0xFFFFFF & color));

        name_tv.setText(oneBean.getName());
        area_tv.setText(oneBean.getProvince() + oneBean.getCity() + oneBean.getArea());
        // A null education level shows an empty text, and a code getLever does not know also maps
        // to "".
        lever_tv.setText(oneBean.getEduLevel() != null ? getLever(oneBean.getEduLevel()) : "");
        school_tv.setText(oneBean.getSchoolName());
        des_tv.setText("申请理由：" + oneBean.getFamilyInfo());

        // A null or empty education stage shows the general living-subsidy wording; otherwise the
        // school-year wording is used. The amount is the pair money in both cases.
        if (TextUtils.isEmpty(oneBean.getEduStage())) {
            content_tv.setText("提供生活补助" + oneBean.getPairMoney() + "元");
        }else {
            content_tv.setText("提供一学年学习生活补助" + oneBean.getPairMoney() + "元");
        }
        project_name_tv.setText(oneBean.getItemName());
        if (oneBean.getSex().equals("1")) {
            img.setImageResource(R.mipmap.head_boy);
        } else {
            img.setImageResource(R.mipmap.head_girl);
        }

        String text = "";

        // currentParticipants counts the user too, so subtracting 1 gives the number of others.
        // With 3 participants the text reads "您和其他2个人…". With 1 participant, or a null pool, the
        // else branch is used, and a null pool shows an amount of "0".
        if (oneBean.getPairFundingPool() != null && oneBean.getPairFundingPool().getCurrentParticipants() - 1 > 0) {
            text = " 您和其他<font color=\"" + mColorToString + "\">" + (oneBean.getPairFundingPool().getCurrentParticipants() - 1) +
                    "</font>个人，共计捐赠<font color=\"" + mColorToString + "\">" + (oneBean.getPairFundingPool() != null ? oneBean.getPairFundingPool().getAmount() : "0") + "</font>元, ，多余资金将于其他零散资金合并结对其他 受助人/学生（根据是否有教育阶段展示受助人/学生）";
        } else {
            text = " 您共计捐赠<font color=\"" + mColorToString + "\">" + (oneBean.getPairFundingPool() != null ? oneBean.getPairFundingPool().getAmount() : "0") + "</font>元, ，多余资金将于其他零散资金合并结对其他 受助人/学生（根据是否有教育阶段展示受助人/学生）";
        }

        count_tv.setText(Html.fromHtml(text));
    }

    private void getData() {
        // Unlike the list screen there is no refresh layout here, so being offline only shows the
        // error and returns.
        if (!HttpUtil.isNetworkConnected(this)) {
            noNetError();
            return;
        }
        dialogShow();

        // The same request body as the list screen. A null bean or null pool ID list is caught by
        // the second handler, and the request is sent with no keys.
        JSONObject json = new JSONObject();
        try {
            JSONArray poolIdArray = new JSONArray();
            for (String array : myMonthDonationBean.getPoolIds()) {
                poolIdArray.put(array);
            }
            json.put("poolIdList" ,poolIdArray);
            json.put("projectId" ,myMonthDonationBean.getProjectId());
            json.put("tenantId" ,myMonthDonationBean.getTenantId());
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The token is fetched asynchronously, and the request is only built and posted once it
        // arrives.
        TokenManager.getInstance(this).getToken(new TokenManager.TokenCallback() {
            @Override
            public void onSuccess(String token) {
                RequestParams params = Tool.getParams(json.toString(), MineMonthDonateOneActivity.this,
                        "https://api.example/api/donatemethod/pairDonateUsers/getPairUserByPoolIds");
                params.addHeader("X-token", token);

                x.http().post(params, new Callback.CommonCallback<String>() {
                    @Override
                    public void onSuccess(String result) {
                        Log.d("result ===>", params + result);
                        BaseResponse resp = BaseResponse.parse(result, new TypeToken<BaseResponse<MyMonthDonationDetailBean>>() {
                        });
                        // Only status code 1 is treated as data. Otherwise the server's message,
                        // or the fallback when parsing fails, is toasted.
                        if (resp != null && resp.getStatusCode() == 1) {
                            MyMonthDonationDetailBean bean = (MyMonthDonationDetailBean) resp.getDataPoints();

                            List<MyMonthDinationDetailOneBean> mList = bean.getPairUserList();
                            // Only the first paired user is shown. An empty list leaves the views
                            // blank and oneBean null.
                            if (mList.size() > 0) {
                                oneBean = mList.get(0);
                                setData();
                            }

                        } else {
                            ToastUtils.showToast(MineMonthDonateOneActivity.this, resp != null ? resp.getStatusMessage() : "获取数据失败");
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
                            String resultString = httpEx.getResult();
                            Log.e(TAG, "HttpException - errorCode: " + errorCode + ", result: " + resultString);
                            // A 401 whose body contains "未登录" opens the login screen without a
                            // toast. Any other error falls through to the generic failure toast.
                            if (errorCode.equals("401") && resultString != null && resultString.contains("未登录")) {
                                Intent intent = new Intent(MineMonthDonateOneActivity.this, LoginActivity.class);
                                startActivity(intent);
                                return;
                            }
                        }
                        ToastUtils.showToast(MineMonthDonateOneActivity.this, "获取数据失败");
                    }

                    @Override
                    public void onCancelled(CancelledException cex) {
                        dialogDismiss();
                    }

                    @Override
                    public void onFinished() {
                    }
                });
            }

            @Override
            public void onFailure(String message) {
                dialogDismiss();
                ToastUtils.showToast(MineMonthDonateOneActivity.this, "获取token失败");
            }
        });

    }

    /**
     * Maps a "stage-grade" code to a grade label. Stage 1 has grades 1 to 6 (一年级 to 六年级), stage 2
     * has 初一 to 初三, and stage 3 has 高一 to 高三. For example, "2-3" gives "初三". A code not in the
     * list, such as "1-7" or "4-1", returns "".
     */
    private String getLever(String s) {
        String grade = "";
        if (s.equals("1-1")) {
            grade = "一年级";
        } else if (s.equals("1-2")) {
            grade = "二年级";
        } else if (s.equals("1-3")) {
            grade = "三年级";
        } else if (s.equals("1-4")) {
            grade = "四年级";
        } else if (s.equals("1-5")) {
            grade = "五年级";
        } else if (s.equals("1-6")) {
            grade = "六年级";
        } else if (s.equals("2-1")) {
            grade = "初一";
        } else if (s.equals("2-2")) {
            grade = "初二";
        } else if (s.equals("2-3")) {
            grade = "初三";
        } else if (s.equals("3-1")) {
            grade = "高一";
        } else if (s.equals("3-2")) {
            grade = "高二";
        } else if (s.equals("3-3")) {
            grade = "高三";
        }
        return grade;
    }
}

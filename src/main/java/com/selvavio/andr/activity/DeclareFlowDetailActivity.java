/*
 * Displays a declaration detail page. On opening it asks the server for the current user's info,
 * saves it over the stored user and then lays out up to three pictures. onCreate binds the views
 * before initView creates the loading dialog, sets the title and calls gerUserInfo. setData runs
 * only after the reply has been written through SqlUtil.db, and onActivityResult runs it again
 * when a child screen returns with code 1.
 */
package com.selvavio.andr.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.selvavio.andr.R;
import com.selvavio.andr.bean.BaseBean;
import com.selvavio.andr.bean.UserBean;
import com.selvavio.andr.util.HttpUtil;
import com.selvavio.andr.util.SqlUtil;
import com.selvavio.andr.util.Tool;

import java.util.ArrayList;

import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.ex.DbException;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_people_flow_detail)
public class DeclareFlowDetailActivity extends BaseActivity {

    @ViewInject(R.id.back)
    private ImageView back;
    @ViewInject(R.id.title)
    private TextView title;
    @ViewInject(R.id.peopoe_img)
    private ImageView peopoe_img;
    @ViewInject(R.id.people_name)
    private TextView people_name;
    @ViewInject(R.id.people_sex)
    private TextView people_sex;
    @ViewInject(R.id.people_id)
    private TextView people_id;
    @ViewInject(R.id.people_culture)
    private TextView people_culture;
    @ViewInject(R.id.people_birth)
    private TextView people_birth;
    @ViewInject(R.id.people_nation)
    private TextView people_nation;
    @ViewInject(R.id.people_type)
    private TextView people_type;
    @ViewInject(R.id.people_in)
    private TextView people_in;
    @ViewInject(R.id.people_level)
    private TextView people_level;
    @ViewInject(R.id.people_can)
    private TextView people_can;
    @ViewInject(R.id.people_tel1)
    private TextView people_tel1;
    @ViewInject(R.id.people_tel2)
    private TextView people_tel2;
    @ViewInject(R.id.people_job)
    private TextView people_job;
    @ViewInject(R.id.people_mname)
    private TextView people_mname;
    @ViewInject(R.id.people_time1)
    private TextView people_time1;
    @ViewInject(R.id.people_time2)
    private TextView people_time2;
    @ViewInject(R.id.people_reason)
    private TextView people_reason;
    @ViewInject(R.id.people_unit)
    private TextView people_unit;
    @ViewInject(R.id.people_addr1)
    private TextView people_addr1;
    @ViewInject(R.id.people_addr2)
    private TextView people_addr2;
    @ViewInject(R.id.people_mid)
    private TextView people_mid;
    @ViewInject(R.id.people_relation)
    private TextView people_relation;
    @ViewInject(R.id.people_ztype)
    private TextView people_ztype;
    @ViewInject(R.id.people_znum)
    private TextView people_znum;
    @ViewInject(R.id.people_lnum)
    private TextView people_lnum;
    @ViewInject(R.id.people_hnum)
    private TextView people_hnum;
    @ViewInject(R.id.people_place)
    private TextView people_place;
    @ViewInject(R.id.people_grid)
    private TextView people_grid;
    @ViewInject(R.id.people_di)
    private TextView people_di;
    @ViewInject(R.id.people_shi)
    private TextView people_shi;
    @ViewInject(R.id.people_state)
    private TextView people_state;
    @ViewInject(R.id.people_memo)
    private TextView people_memo;
    @ViewInject(R.id.pic_iv)
    private ImageView pic_iv;
    @ViewInject(R.id.pic_iv1)
    private ImageView pic_iv1;
    @ViewInject(R.id.pic_iv2)
    private ImageView pic_iv2;
    @ViewInject(R.id.pic_rl)
    private RelativeLayout pic_rl;
    @ViewInject(R.id.pic_rl1)
    private RelativeLayout pic_rl1;
    @ViewInject(R.id.pic_rl2)
    private RelativeLayout pic_rl2;

    /**
     * URLs for the picture slots. Entries 0 to 2 go to pic_iv, pic_iv1 and pic_iv2 in setData, and
     * later ones are skipped.
     */
    private ArrayList<String> urllist = new ArrayList<>();
    /**
     * Holds the user last read from storage by setData. The UserBean declared inside onSuccess is
     * a separate local that shadows this field, so saving it does not change the field.
     */
    private UserBean userBean;


    private String TAG = "DeclareFlowDetailActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Binds the layout, the fields and the click handler. It must precede initView, which
        // writes to title and sends the request.
        x.view().inject(this);
        initView();
    }

    @Override
    protected void initView() {
        super.initView();
        loadingDialog = createLoadingDialog(context, "");
        title.setText("自由申报");
        gerUserInfo();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
    }


    /**
     * The title view is wired to this handler too but has no case, so only back reacts, by closing
     * the screen.
     */
    @Event(type = View.OnClickListener.class, value = {R.id.back
            , R.id.title})
    private void onBtnClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
        }
    }


    /**
     * Stores the saved user in the field, then fills the slots. With three URLs each image view
     * gets its picture at corner radius 10 over default_pic, and all three containers are shown.
     * With none, all three are hidden. With four or more, visibility is left untouched.
     */
    public void setData() {
        userBean = SqlUtil.getUser();


        for (int i = 0; i < urllist.size(); i++) {
            if (i == 0) {
                Tool.getImageByCorners(this, urllist.get(0), R.mipmap.default_pic, pic_iv, 10);
            } else if (i == 1) {
                Tool.getImageByCorners(this, urllist.get(1), R.mipmap.default_pic, pic_iv1, 10);

            } else if (i == 2) {
                Tool.getImageByCorners(this, urllist.get(2), R.mipmap.default_pic, pic_iv2, 10);


            }
        }

        if (urllist.size() == 0) {
            pic_rl.setVisibility(View.GONE);
            pic_rl1.setVisibility(View.GONE);
            pic_rl2.setVisibility(View.GONE);
        } else if (urllist.size() == 1) {
            pic_rl.setVisibility(View.VISIBLE);
            pic_rl1.setVisibility(View.GONE);
            pic_rl2.setVisibility(View.GONE);

        } else if (urllist.size() == 2) {
            pic_rl.setVisibility(View.VISIBLE);
            pic_rl1.setVisibility(View.VISIBLE);
            pic_rl2.setVisibility(View.GONE);


        } else if (urllist.size() == 3) {
            pic_rl.setVisibility(View.VISIBLE);
            pic_rl1.setVisibility(View.VISIBLE);
            pic_rl2.setVisibility(View.VISIBLE);
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Redraws from stored data only for request code 1 and result code 1; no new request is
        // made.
        if (requestCode == 1 && resultCode == 1) {
            setData();

        }
    }


    /**
     * 获取用户信息
     */
    private void gerUserInfo() {

        // Without a network the call reports it and returns before the dialog is shown.
        if (!HttpUtil.isNetworkConnected(this)) {
            noNetError();
            return;
        }
        dialogShow();

        // The body sent is an empty JSON object, which Tool.getParams combines with the endpoint.
        JSONObject object = new JSONObject();
        RequestParams params = Tool.getParams(object.toString(), this, "https://app-server.example/rest/appUser/getUserInfo");
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String s) {
                BaseBean baseBean = BaseBean.praseJSONObject(s);

                // Unparseable replies go to httpDataError, while a parsed reply with ret other
                // than 1 is ignored silently.
                if (baseBean != null) {
                    if (baseBean.getRet() == 1) {
                        Gson gson = new Gson();
                        UserBean userBean = gson.fromJson(baseBean.getData(), UserBean.class);
                        try {
                            // Dropping before saving leaves the new user as the single stored row
                            // for SqlUtil.getUser. A DbException after the drop leaves no row,
                            // skips setData and is only printed.
                            SqlUtil.db.dropTable(UserBean.class);
                            SqlUtil.db.save(userBean);

                            setData();
                        } catch (DbException e) {
                            e.printStackTrace();
                        }
                    }
                } else httpDataError();
            }
            @Override
            public void onError(Throwable throwable, boolean b) {
                throwable.printStackTrace();
                httpError(throwable);
                // The dialog is dismissed again in onFinished, which xUtils runs after onError as
                // well.
                dialogDismiss();
            }
            @Override
            public void onCancelled(CancelledException e) {

            }
            // Closes the dialog after every outcome, including ignored replies and database
            // errors.
            @Override
            public void onFinished() {
                dialogDismiss();
            }
        });
    }


}

/*
 * Lets the user rate a service order and send the rating. initView() reads the OrderDetailBean
 * passed under the "bean" extra to show the farmer's name and phone. It also attaches listeners
 * that keep the star score and the checked radio button's text in fields. The confirm button calls
 * submitContent(), which posts those values, the written comment and the order's ids as a JSON
 * body. A ret of 0 shows thanks, posts an ItemBtnClickEvent on the default EventBus and closes the
 * screen; otherwise the server message is shown.
 */
package com.selvavio.andr.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.selvavio.andr.R;
import com.selvavio.andr.bean.BaseBean;
import com.selvavio.andr.bean.OrderDetailBean;
import com.selvavio.andr.bean.UserBean;
import com.selvavio.andr.util.HttpUtil;
import com.selvavio.andr.util.ItemBtnClickEvent;
import com.selvavio.andr.util.SqlUtil;
import com.selvavio.andr.util.ToastUtils;
import com.selvavio.andr.util.Tool;
import com.selvavio.andr.views.StarRatingBar;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_order_comment)
public class OrderCommentActivity extends BaseActivity {
    private static final String TAG = "com.selvavio.andr.activity.OrderCommentActivity";
    @ViewInject(R.id.title)
    private TextView title;
    @ViewInject(R.id.save)
    private TextView save;

    @ViewInject(R.id.name_tv)
    private TextView name_tv;
    @ViewInject(R.id.phone_tv)
    private TextView phone_tv;
    //订单对象
    private OrderDetailBean mBean;

    @ViewInject(R.id.star_bar)
    private StarRatingBar star_bar;
    @ViewInject(R.id.starrating_count_tv)
    private TextView starrating_count_tv;
    @ViewInject(R.id.head_iv)
    private ImageView head_iv;

    /**
     * Starts at 5 and is replaced by each star bar change, so it is sent as 5 if the user never
     * touches the stars.
     */
    private float mScore=5f;//评分

    @ViewInject(R.id.radiogroup)
    private RadioGroup radiogroup;
    /**
     * Holds the visible label of the checked radio button, not its id. It starts as "满意" until
     * another button is checked and is sent as toUser.
     */
    private String isSatisfy="满意";//是否满意

    @ViewInject(R.id.content_et)
    private EditText content_et;

    @ViewInject(R.id.sure_tv)
    private TextView sure_tv;

    private UserBean userBean;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        x.view().inject(this);
        initView();
    }


    @Override
    protected void initView() {
        super.initView();
        loadingDialog = createLoadingDialog(context,"");
        title.setText("评价");

        // The caller must put a Serializable OrderDetailBean under "bean", because it is
        // dereferenced right away for the name and phone.
        mBean = (OrderDetailBean) getIntent().getSerializableExtra("bean");
        name_tv.setText("农户："+mBean.getName());
        phone_tv.setText("电话："+mBean.getPhone());

        star_bar.setClickable(true);
        star_bar.setOnRatingChangeListener(new StarRatingBar.OnRatingChangeListener() {
            @Override
            public void onRatingChange(float mCurrentRating) {
                mScore=mCurrentRating;
                // A rating of 3.5 shows the label "3.5分".
                starrating_count_tv.setText(mCurrentRating+"分");
            }
        });

        radiogroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // The checked id is looked up in the whole activity layout, and that button's
                // label becomes the satisfaction value.
                RadioButton radioButton = (RadioButton) findViewById(checkedId);
                isSatisfy=radioButton.getText().toString();
            }
        });

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Event(value = {R.id.back,R.id.sure_tv},type = View.OnClickListener.class)
    private void onBtnClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.sure_tv:
                submitContent();
                break;

        }
    }

    private void submitContent() {
        if (!HttpUtil.isNetworkConnected(this)) {
            noNetError();
            return;
        }


        JSONObject obj=new JSONObject();
        userBean= SqlUtil.getUser();
        try {

            obj.put("userRole", "22");
            obj.put("toUser", isSatisfy);//是否满意
            // Float-to-string concatenation turns 4.5f into "4.5" and the default 5f into "5.0".
            obj.put("score", mScore + "");//分数
            obj.put("content", content_et.getEditableText().toString());//评价内容
            // The order id and the rated user's id are sent as strings.
            obj.put("serviceOrderId", mBean.getId() + "");//服务订单ID
            obj.put("toUserId", mBean.getUserId() + "");//被评价人ID

        } catch (JSONException e) {
            e.printStackTrace();
        }catch (Exception e){
            e.printStackTrace();
        }

        RequestParams params = Tool.getParams(obj.toString(), this,
                "https://api.charity.example/rest/serviceOrder/addJudge");
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String s) {
                BaseBean bean = BaseBean.praseJSONObject(s);
                if (bean != null) {
                    if (bean.getRet() == 0) {
                        ToastUtils.showToast("已提交，感谢您的评价");
                        // The event is posted before finish(), so subscribers hear about the new
                        // rating while this screen closes.
                        EventBus.getDefault().post(new ItemBtnClickEvent("ok", 10008));
                        finish();
                    } else {
                        ToastUtils.showToast(bean.getMsg());
                    }
                } else {
                    // A reply that cannot be parsed into a BaseBean goes to the shared data-error
                    // handling and leaves the screen open.
                    OrderCommentActivity.this.httpDataError();
                }
            }

            @Override
            public void onCancelled(CancelledException e) {

            }

            @Override
            public void onError(Throwable throwable, boolean b) {
                throwable.printStackTrace();
                httpError(throwable);
                dialogDismiss();
            }

            @Override
            public void onFinished() {
                dialogDismiss();
            }
        });
    }


}

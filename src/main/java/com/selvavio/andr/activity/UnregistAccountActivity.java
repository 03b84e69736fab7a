/*
 * Shows the account-deletion notice with the opening words of three numbered terms in bold, and
 * asks for confirmation before opening the cancellation screen. It subscribes to a bus and closes
 * itself when the message "finish" arrives; the subscription lasts from onCreate to onDestroy.
 */
package com.selvavio.andr.activity;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.TextView;

import com.selvavio.andr.R;
import com.selvavio.andr.util.Tool;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

//个人账户注销
@ContentView(R.layout.activity_unregist_account)
public class UnregistAccountActivity extends BaseActivity {
    @ViewInject(R.id.title)
    private TextView title;
    @ViewInject(R.id.text_2)
    private TextView textView2;
    @ViewInject(R.id.text_3)
    private TextView textView3;
    @ViewInject(R.id.text_4)
    private TextView textView4;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        x.view().inject(this);
        // Registering here is paired with the unregister in onDestroy, so the bus stops delivering
        // to this screen once it is destroyed.
        EventBus.getDefault().register(this);
        initView();
    }


    @Override
    protected void initView() {
        title.setText("注销账号");
        SpannableString spannableString = new SpannableString("2.您在星光善联的用户个人信息将被删除，包括但不限于：头像、昵称、绑定手机号、绑定邮箱、密码、实名认证信息、地址信息等，并解除第三方账号和该账户的绑定关系。");
        StyleSpan colorSpan = new StyleSpan(Typeface.BOLD);
        // Bolds the first 20 characters of the second term; the end index must stay within the
        // string length, or setSpan will throw.
        spannableString.setSpan(colorSpan, 0, 20, 0);
        textView2.setText(spannableString);

        SpannableString spannableString2 = new SpannableString("3.您将无法使用平台及其他相关服务，包括但不限于：查看和找回通过本账号进行登录的平台及与平台合作的慈善组织的历史捐赠、留言、捐赠证书、所发布的一起捐/项目等，但不会影响您无需登录账号即可使用的功能和服务。");
        StyleSpan colorSpan2 = new StyleSpan(Typeface.BOLD);
        spannableString2.setSpan(colorSpan2, 0, 18, 0);
        textView3.setText(spannableString2);

        SpannableString spannableString3 = new SpannableString("4.您通过本账号进行登录的平台及服务的所有记录将无法查看及找回。您将无法再登录使用前述服务，您曾获得的虚拟权益，视为自行放弃，将无法继续使用。");
        StyleSpan colorSpan3 = new StyleSpan(Typeface.BOLD);
        spannableString3.setSpan(colorSpan3, 0, 31, 0);
        textView4.setText(spannableString3);
        super.initView();

    }

    /**
     * Back closes the screen; the confirm button opens a notice dialog with two choices and only
     * moves on through the handler below.
     */
    @Event(value = {R.id.back, R.id.sure_btn})
    private void onBtnClick(View view) {
        switch (view.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.sure_btn:
                Tool.createNoticeDialog(UnregistAccountActivity.this, "再考虑下", "去意已决",
                        "温馨提示", "一旦注销完成，您的账号及所有记录将无法恢复（即使您在注销后以同一手机号码再次注册星光善联账号），确定注销该账号吗？",
                        "", new Handler() {
                            @Override
                            public void handleMessage(Message msg) {
                                super.handleMessage(msg);
                                // Only message code 102 from the dialog leads on to the
                                // cancellation screen; any other message leaves the user here.
                                if (msg.what == 102) {
                                    Intent intent = new Intent(context, CancelAccountActivity.class);
                                    enterActivity(intent);
                                }
                            }
                        });
                break;
        }
    }

    /**
     * Runs on the main thread because it may call finish; every other string message on the bus is
     * ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = false)
    public void onMessage(String message) {
        if (message.equals("finish")) {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }
}

/*
 * Shows a fixed success screen after a wish is submitted, reusing the payment-success layout with
 * its own texts and with the first text line and the invoice row hidden. One button opens
 * CreateAndEditWishActivity with the incoming project id to fill in another, the other opens
 * MyWishDonateListActivity; both close this screen first.
 */
package com.selvavio.andr.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.selvavio.andr.R;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 填写的结果
 */
@ContentView(R.layout.activity_wish_pay_success)
public class AddWishSuccessActivity extends BaseActivity {

    @ViewInject(R.id.title)
    private TextView title;
    @ViewInject(R.id.invoic_opened_ly)
    private View invoicOpenedLy;//电子发票
    @ViewInject(R.id.success_title_tv)
    private TextView successTitleTv;
    @ViewInject(R.id.text_view_1)
    private TextView textView1;
    @ViewInject(R.id.text_view_2)
    private TextView textView2;
    @ViewInject(R.id.to_detail_btn)
    private Button toDetailBtn;
    @ViewInject(R.id.share_btn)
    private Button shareBtn;

    /**
     * Read from the intent in initView and forwarded unchanged as the "id" extra when the user
     * chooses to continue.
     */
    private String projectId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        x.view().inject(this);
        initView();
    }

    @Override
    protected void initView() {
        title.setText("填报成功");
        successTitleTv.setText("填报成功");
        textView1.setVisibility(View.GONE);
        textView2.setText("您提交的心愿已收到\n待管理员审核上线后，将由爱心人士助力点亮～");
        toDetailBtn.setText("查看已填报心愿");
        shareBtn.setText("继续填报");
        projectId = getIntent().getStringExtra("projectId");
        invoicOpenedLy.setVisibility(View.GONE);
        // The base initView runs only after this screen's texts and visibility are set.
        super.initView();
    }

    @Event(type = View.OnClickListener.class, value = {R.id.back, R.id.share_btn, R.id.to_detail_btn})
    private void onBtnClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.share_btn:
                Intent intent = new Intent(context, CreateAndEditWishActivity.class);
                intent.putExtra("id", projectId);
                enterActivity(intent);
                // Finishing after starting the next screen keeps this success page out of the back
                // stack.
                finish();
                break;
            case R.id.to_detail_btn:
                Intent detailIntent = new Intent(context, MyWishDonateListActivity.class);
                // Passes type 2 to the list screen as its "type" extra.
                detailIntent.putExtra("type", 2);
                enterActivity(detailIntent);
                finish();
                break;
        }
    }
}

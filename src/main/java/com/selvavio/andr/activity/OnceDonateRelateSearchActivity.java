/*
 * Shows a static page of steps for finding the transaction or order number, opened from the
 * donation-linking screen. Its only action is the back button, which closes the page and returns
 * there.
 */
package com.selvavio.andr.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.selvavio.andr.R;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_once_donate_relate_search)
/**
 * 单笔捐赠关联 查询步骤
 */
public class OnceDonateRelateSearchActivity extends BaseActivity {

    @ViewInject(R.id.title)
    private TextView title;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Injection must come before initView(), which sets the title text on the injected view.
        x.view().inject(this);
        initView();
    }

    @Override
    protected void initView() {
        super.initView();
        title.setText("查询步骤");

    }

    @Event(value = {R.id.back},type = View.OnClickListener.class)
    private void OnBtnClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;

        }
    }
}

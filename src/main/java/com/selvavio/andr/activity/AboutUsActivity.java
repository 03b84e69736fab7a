/*
 * Shows a static platform-introduction screen. Its layout comes from the ContentView annotation
 * and xUtils binds its views in onCreate. initView then sets the title, and the back button closes
 * the screen.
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

@ContentView(R.layout.activity_aboutus)
public class AboutUsActivity extends BaseActivity {

    @ViewInject(R.id.title)
    private TextView title_tv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Injection must run before initView, because title_tv stays null until xUtils binds it.
        x.view().inject(this);
        initView();
    }

    @Override
    protected void initView() {
        super.initView();
        title_tv.setText("平台介绍");
    }

    @Event(type = View.OnClickListener.class, value = {R.id.back})
    private void OnBtnClick(View view) {
        switch (view.getId()) {
            case R.id.back:
                finish();
                break;
        }
    }
}

/*
 * Shows the outcome of an account lookup, picking an icon, a tip and an optional button from the
 * integer "status" extra. initView treats 1 as found, 0 as not found, and 9 or any other value as
 * awaiting review. The click handler closes the screen from the back arrow, and from the extra
 * button only when status is 1.
 */
package com.selvavio.andr.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.selvavio.andr.R;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_account_search_result)
public class AccountSearchResultActivity extends BaseActivity {

	private String TAG = "AccountSearchResultActivity";
	@ViewInject(R.id.search_result_iv)
	private ImageView search_result_iv;
	@ViewInject(R.id.back_login_tv)
	private TextView back_login_tv;
	@ViewInject(R.id.tip_tv)
	private TextView tip_tv;

	private int status;

	@ViewInject(R.id.title)
	private TextView title;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		x.view().inject(this);
		initView();
	}

	@Override
	protected void initView() {
		super.initView();
		title.setText("查询结果");
		loadingDialog = createLoadingDialog(context, "");
		// A missing extra gives 0, the not-found case.
		status = getIntent().getIntExtra("status", 0);

		if(status==1){
			search_result_iv.setImageResource(R.mipmap.search_ok);
			tip_tv.setText("您的登录账号为身份证号，初始密码为出生年月日的八位数字");
			back_login_tv.setText("返回登录页");
			back_login_tv.setVisibility(View.VISIBLE);
		}else if(status==9){
			search_result_iv.setImageResource(R.mipmap.search_wait);
			tip_tv.setText("自由申报信息正在等待审核，审核通过后您可以登录便民通");
			back_login_tv.setVisibility(View.GONE);
		}else if(status==0){
			search_result_iv.setImageResource(R.mipmap.search_no);
			tip_tv.setText("没有查到您的账号，请您及时申报个人信息，审核通过后方可登录便民通");
			back_login_tv.setText("申报个人信息");
			back_login_tv.setVisibility(View.VISIBLE);
		}else{
			search_result_iv.setImageResource(R.mipmap.search_ok);
			tip_tv.setText("信息提交成功正在等待审核，审核通过后方可登录便民通");
			back_login_tv.setVisibility(View.GONE);
		}



	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * 点击事件
	 *
	 * @param view
	 */
	@Event(type = View.OnClickListener.class, value = { R.id.back ,R.id.back_login_tv})
	private void onBtnClick(View view) {
		switch (view.getId()) {
			case R.id.back://返回
				finish();
				break;
			case R.id.back_login_tv://返回登录页
				// Only status 1 acts here. Closing returns past the search screen, which already
				// finished itself for that status.
				if(status==1){
					finish();
				}
				break;
		}
	}

}

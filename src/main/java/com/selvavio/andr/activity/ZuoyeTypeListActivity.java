/*
 * Lets the user pick one work type from a list fetched from the service, then returns the chosen
 * name to the caller. The selection is a name held in two places, the map under "id" and the value
 * field, both seeded from the intent's "value" extra. The adapter checks the row whose name
 * matches, and each check rebinds every row so only one stays checked. Pull-to-refresh and
 * load-more both refetch the whole list. Confirm returns result code 1 with the selection, while
 * back closes without a result.
 */
package com.selvavio.andr.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;
import com.selvavio.andr.R;
import com.selvavio.andr.adapter.AAComAdapter;
import com.selvavio.andr.adapter.AAViewHolder;
import com.selvavio.andr.bean.BaseBean;
import com.selvavio.andr.bean.DropdownBoxBean;
import com.selvavio.andr.bean.TixianBaseBean;
import com.selvavio.andr.util.HttpUtil;
import com.selvavio.andr.util.Tool;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_zuoye_type_list)
public class ZuoyeTypeListActivity extends BaseActivity {
    private static final String TAG = ZuoyeTypeListActivity.class.getName();

    @ViewInject(R.id.title)
    private TextView title;
    @ViewInject(R.id.sure_tv)
    private TextView sure_tv;
    @ViewInject(R.id.listview)
    private ListView mListview;
    private AAComAdapter mGoodAdapter;

    private ArrayList<DropdownBoxBean> mList = new ArrayList<>();
    @ViewInject(R.id.refresh)
    private TwinklingRefreshLayout mRefresh;

    private int page = 1;
    private String value;
    private TixianBaseBean mBean;
    /**
     * Holds only the key "id", the currently selected name; it stays null when the intent carried
     * no "value" and nothing has been picked.
     */
    private HashMap<String, String> map = new HashMap<>();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //注解框架
        x.view().inject(this);
        initView();
        // page changes here but is not sent in the request. Every successful load replaces mList
        // with the full response.
        mRefresh.setOnRefreshListener(new RefreshListenerAdapter() {
            @Override
            public void onRefresh(TwinklingRefreshLayout refreshLayout) {
                super.onRefresh(refreshLayout);
                page = 1;
                getData();

            }

            @Override
            public void onLoadMore(TwinklingRefreshLayout refreshLayout) {
                super.onLoadMore(refreshLayout);
                page = page + 1;
                getData();
            }
        });
        loadingDialog = createLoadingDialog(context, null);
        getData();
    }

    @Override
    protected void initView() {
        super.initView();
        title.setText("选择作业类型");


         value = getIntent().getStringExtra("value");
        // Seeding the map from the intent lets the incoming value show as checked once the list
        // arrives, and lets confirm return it even if the user picks nothing.
        map.put("id",value);
        mGoodAdapter = new AAComAdapter<DropdownBoxBean>(this, R.layout.zuoye_type_item, mList) {

            @Override
            public void convert(AAViewHolder holder, DropdownBoxBean mt) {
                TextView time = holder.getTextView(R.id.time_tv);
                CheckBox checkBox = holder.getCheckBox(R.id.rb);
                time.setText(mt.getName());
                checkBox.setOnCheckedChangeListener(null); // a recycled row still holds its old row's listener
                // Map "id" is read only when value is non-empty, and value only becomes non-empty
                // together with map "id", so map.get does not return null here.
                if (!TextUtils.isEmpty(value)) {
                    if (map.get("id").equals(mt.getName())) {
                        checkBox.setChecked(true);
                    }else {
                        checkBox.setChecked(false);
                    }

                }else {
                    checkBox.setChecked(false);
                }
                checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                        // Only a check changes the selection. Unchecking the selected row leaves
                        // the map as it was, and the rebind below checks it again, so a selection
                        // can be moved but not cleared.
                        if (isChecked) {
                            map.put("id",mt.getName());
                            value = mt.getName();

                        }
                        // Rebinding every row unchecks the previously selected one, because its
                        // name no longer matches map "id".
                        mGoodAdapter.notifyDataSetChanged();
                    }
                });

            }
        };
        mListview.setAdapter(mGoodAdapter);


    }

    @Event(value = {R.id.back,
            R.id.sure_tv
    }, type = View.OnClickListener.class)
    private void onBtnClick(View view) {
        switch (view.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.sure_tv:
                // map "id" holds the incoming value or the last picked name. With neither, no
                // result is set.
                if (map.get("id") != null) {
                    // The launching intent is returned with its own extras, and "value" is set to
                    // the selected name.
                    setResult(1, getIntent().putExtra("value", map.get("id").toString()));
                }
                finish();
                break;

        }
    }

    private void getData() {
        if (!HttpUtil.isNetworkConnected(this)) {
            noNetError();
            // Both indicators are stopped here as well, because no request is sent that would
            // reach onFinished.
            mRefresh.finishRefreshing();
            mRefresh.finishLoadmore();
            return;
        }
        // The body is an empty JSON object, so the client sends no filter or page number.
        JSONObject obj = new JSONObject();

        RequestParams params = Tool.getParams(obj.toString(), this, "https://service.example/rest/serviceOrder/listType");

        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String s) {
                BaseBean bean = BaseBean.praseJSONObject(s);
                if (bean != null) {
                    // Here success is ret 0; any other ret leaves the list unchanged and shows
                    // nothing to the user.
                    if (bean.getRet() == 0) {
                        JSONArray array = JSON.parseArray(bean.getData());
                        // Cleared only after a successful response, so a failed refresh keeps the
                        // old rows.
                        mList.clear();
                        for (int i = 0; i < array.size(); i++) {
                            DropdownBoxBean mBean = array.getObject(i, DropdownBoxBean.class);
                            mList.add(mBean);
                        }
                        setData();

                    }
                } else {
                    httpDataError();
                }

            }

            @Override
            public void onError(Throwable throwable, boolean b) {
                throwable.printStackTrace();
                httpError(throwable);
                dialogDismiss();
            }

            @Override
            public void onCancelled(CancelledException e) {
            }

            @Override
            public void onFinished() {
                // Ends both refresh and load-more indicators once the request is over, whichever
                // callback ran before, so onSuccess does not need to.
                dialogDismiss();
                mRefresh.finishRefreshing();
                mRefresh.finishLoadmore();

            }
        });
    }

    private void setData() {
        // Pushes the rebuilt mList into the adapter and redraws, which rebinds each checkbox
        // against map "id".
        mGoodAdapter.resetData(mList);
        mGoodAdapter.notifyDataSetChanged();
    }

}

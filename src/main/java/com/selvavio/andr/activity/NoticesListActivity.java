package com.selvavio.andr.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;
import com.selvavio.andr.R;
import com.selvavio.andr.adapter.AAComAdapter;
import com.selvavio.andr.adapter.AAViewHolder;
import com.selvavio.andr.bean.BaseResponse;
import com.selvavio.andr.bean.NoticeBean;
import com.selvavio.andr.bean.PageResponse;
import com.selvavio.andr.util.HttpUtil;
import com.selvavio.andr.util.ToastUtils;
import com.selvavio.andr.util.TokenManager;
import com.selvavio.andr.util.Tool;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.ex.HttpException;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 消息列表
 *
 */
@ContentView(R.layout.activity_notices_list)
public class NoticesListActivity extends BaseActivity {
    private static final String TAG = NoticesListActivity.class.getName();

    @ViewInject(R.id.title)
    private TextView title;
    @ViewInject(R.id.listview)
    private ListView mListview;

    @ViewInject(R.id.refresh)
    private TwinklingRefreshLayout mRefresh;

    @ViewInject(R.id.radio_group)
    private RadioGroup radio_group;

    private AAComAdapter<NoticeBean> mGoodAdapter;
    private List<NoticeBean> mList = new ArrayList<>();
    private int page = 1;
    private int type = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        x.view().inject(this);
        initView();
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
                page++;
                getData();
            }
        });

    }

    @Override
    protected void onResume() {
        loadingDialog = createLoadingDialog(context, null);
        page = 1;
        getData();
        super.onResume();
    }

    @Override
    protected void initView() {
        super.initView();
        title.setText("消息");

        radio_group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                switch (i) {
                    case R.id.read_radio:
                        page = 1;
                        type = 2;
                        getData();
                        break;
                    case R.id.unread_radio:
                        page = 1;
                        type = 1;
                        getData();
                        break;
                }
            }
        });
        mGoodAdapter = new AAComAdapter<NoticeBean>(this, R.layout.notice_list_item, mList) {
            @Override
            public void convert(AAViewHolder holder, final NoticeBean item) {
                holder.getTextView(R.id.title_tv).setText(item.getTitle());
                holder.getTextView(R.id.time_tv).setText(item.getCreateTime().split(" ")[0]);
                holder.getImage(R.id.msg_iv).setImageResource(type == 1 ? R.mipmap.msg_unread : R.mipmap.msg_read);
                holder.getConvertView().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent();
                        intent.setClass(NoticesListActivity.this, NoticeDetaiActivity.class);
                        intent.putExtra("id", item.getId());
                        startActivity(intent);
                    }
                });
            }
        };
        mListview.setAdapter(mGoodAdapter);
        mListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                Intent intent = new Intent();
                intent.setClass(NoticesListActivity.this, NoticeDetaiActivity.class);
                startActivity(intent);
            }
        });

    }

    @Event(value = {R.id.back},type = View.OnClickListener.class)
    private void onBtnClick(View view) {
        switch (view.getId()) {
            case R.id.back:
                finish();
                break;
        }
    }

    private void getData() {
        if(!HttpUtil.isNetworkConnected(NoticesListActivity.this)) {
            noNetError();
            if (page > 1) {
                page--;
            }
            mRefresh.finishRefreshing();
            mRefresh.finishLoadmore();
            return;
        }
        dialogShow();

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("page", page);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        TokenManager.getInstance(this).getToken(new TokenManager.TokenCallback() {
            @Override
            public void onSuccess(final String token) {
                String url = "https://api.service.example/api/user/user/getStationLetterListByUser";
                RequestParams entity = Tool.getParams("", NoticesListActivity.this, url);
                entity.addHeader("X-token", token);
                entity.addQueryStringParameter("status", "" + type);
                entity.addQueryStringParameter("pageNo", page +"");
                entity.addQueryStringParameter("pageSize", 10 +"");
                x.http().get(entity, new Callback.CommonCallback<String>() {
                    @Override
                    public void onSuccess(String result) {
                        Log.d("result==",result);

                        BaseResponse<PageResponse<NoticeBean>> parse = BaseResponse.parse(result, new TypeToken<BaseResponse<PageResponse<NoticeBean>>>() {
                        });
                        if (null != parse && parse.getStatusCode() == 1) {
                            PageResponse<NoticeBean> response = parse.getDataPoints();
                            if (response.getList() == null) {
                                ToastUtils.showToast(NoticesListActivity.this, "该条件下暂无结对人，请重新选择！");
                            } else {
                                if (page == 1) {
                                    mList.clear();
                                }
                                mList.addAll(response.getList());
                                setData();
                            }

                        } else {
                            if (page > 1) {
                                page--;
                            }
                            ToastUtils.showToast(NoticesListActivity.this, null != parse ? parse.getStatusMessage() : "获取数据失败");
                        }

                        dialogDismiss();
                    }

                    @Override
                    public void onError(Throwable ex, boolean isOnCallback) {
                        ex.printStackTrace();
                        if (page > 1) {
                            page--;
                        }
                        dialogDismiss();
                        if (ex instanceof HttpException) { // 网络错误
                            HttpException httpEx = (HttpException) ex;
                            String code = httpEx.getErrorCode();
                            String message = httpEx.getResult();
                            Log.e(TAG, "HttpException - errorCode: " + code + ", result: " + message);

                            if (code.equals("401") && message != null) {
                                if (message.contains("未登录")) {

                                    Intent intent = new Intent(NoticesListActivity.this, LoginActivity.class);
                                    startActivity(intent);
                                    return;
                                }

                            }
                        }
                        ToastUtils.showToast(NoticesListActivity.this, "获取数据失败");

                        mRefresh.finishRefreshing();
                        mRefresh.finishLoadmore();
                    }

                    @Override
                    public void onCancelled(Callback.CancelledException cex) {
                        dialogDismiss();
                    }

                    @Override
                    public void onFinished() {
                        dialogDismiss();
                        mRefresh.finishRefreshing();
                        mRefresh.finishLoadmore();
                    }
                });

            }

            @Override
            public void onFailure(String error) {
                dialogDismiss();
                if (page > 1) {
                    page--;
                }
                ToastUtils.showToast(NoticesListActivity.this, "获取token失败");
            }
        });
    }


    private void setData() {
        mGoodAdapter.resetData(mList);
        mGoodAdapter.notifyDataSetChanged();

    }
}

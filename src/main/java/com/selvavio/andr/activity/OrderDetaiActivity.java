/*
 * Shows one service order fetched from the server by the id passed in the intent, lays out its
 * views and action buttons by the order's state code, and sends state changes and settlement
 * requests back to the server. getData stores the response in mBean and calls initData to redraw
 * the page. Each successful change reloads through getData and posts event 10008, which this
 * activity also receives. getPenalty fills days and penalty, which are read only when the cancel
 * button is tapped. A Baidu location client and map view run alongside and centre once on the
 * order's position, after a location fix arrives and mBean exists.
 */
package com.selvavio.andr.activity;

import android.Manifest;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.baidu.location.BDAbstractLocationListener;
import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.google.gson.Gson;
import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;
import com.selvavio.andr.R;
import com.selvavio.andr.bean.BaseBean;
import com.selvavio.andr.bean.OrderDetailBean;
import com.selvavio.andr.bean.PenaltyBean;
import com.selvavio.andr.util.HttpUtil;
import com.selvavio.andr.util.ItemBtnClickEvent;
import com.selvavio.andr.util.MyLog;
import com.selvavio.andr.util.ToastUtils;
import com.selvavio.andr.util.Tool;
import com.selvavio.andr.views.ChooseAppPop;
import com.selvavio.andr.views.SettlePopWindow;
import com.selvavio.andr.views.StarRatingBar;

import java.util.Date;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * @Description: 订单详情
 */
@ContentView(R.layout.order_detail)
public class OrderDetaiActivity extends BaseActivity {

    /**
     * Full class name used as the log tag for the response and day-difference logs.
     */
    private final static String TAG = OrderDetaiActivity.class.getName();

    @ViewInject(R.id.refresh)
    private TwinklingRefreshLayout mRefresh; // 下拉刷新组件
    @ViewInject(R.id.action_btn)
    private Button action_btn; // 按钮1
    @ViewInject(R.id.action_btn1)
    private Button action_btn1; // 按钮2
    @ViewInject(R.id.action_btn2)
    private Button action_btn2; // 一键导航
    @ViewInject(R.id.action_btn3)
    private Button action_btn3; // 取消订单按钮

    @ViewInject(R.id.order_number_tv)
    private TextView order_number_tv; // 订单编号
    @ViewInject(R.id.order_time_tv)
    private TextView order_time_tv; // 订单时间
    @ViewInject(R.id.order_state_tv)
    private TextView order_state_tv; // 订单状态
    @ViewInject(R.id.order_price_tv)
    private TextView order_price_tv; // 订单金额
    @ViewInject(R.id.order_progress_tv)
    private TextView order_progress_tv; // 订单进度
    @ViewInject(R.id.server_type_tv)
    private TextView server_type_tv; // 服务类型
    @ViewInject(R.id.area_tv)
    private TextView area_tv; // 作业面积
    @ViewInject(R.id.price_one_tv)
    private TextView price_one_tv; // 亩价
    @ViewInject(R.id.start_time_tv)
    private TextView start_time_tv; // 开始日期
    @ViewInject(R.id.area_no_tv)
    private TextView area_no_tv; // 地块名称
    @ViewInject(R.id.address_tv)
    private TextView address_tv; // 地址
    @ViewInject(R.id.duration_tv)
    private TextView duration_tv; // 作业周期
    @ViewInject(R.id.publish_tv)
    private TextView publish_tv; // 下单人
    @ViewInject(R.id.phone_tv)
    private TextView phone_tv; // 联系电话
    @ViewInject(R.id.frequency_tv)
    private TextView frequency_tv; // 作业频次
    @ViewInject(R.id.remark_tv)
    private TextView remark_tv; // 订单备注
    @ViewInject(R.id.score_tv)
    private TextView score_tv; // 得分
    @ViewInject(R.id.star_bar)
    private StarRatingBar star_bar; // 星星

    @ViewInject(R.id.remark_rl)
    private RelativeLayout remark_rl; // 订单备注
    @ViewInject(R.id.comment_rl)
    private RelativeLayout comment_rl; // 评价
    @ViewInject(R.id.frequency_rl)
    private RelativeLayout frequency_rl; // 作业频次

    @ViewInject(R.id.middle_ly) // 中间作业进度
    private LinearLayout middle_ly;
    @ViewInject(R.id.progess_tv1)
    private TextView progess_tv1; // 已完成面积
    @ViewInject(R.id.progress_iv)
    private ImageView progress_iv; // 图标
    @ViewInject(R.id.state_tv1)
    private TextView state_tv1; // 面积备注

    @ViewInject(R.id.settle_ly) // 结算明细布局
    private LinearLayout settle_ly;
    @ViewInject(R.id.work_sum_price_tv)
    private TextView work_sum_price_tv; // 订单金额
    @ViewInject(R.id.sum_num_tv)
    private TextView sum_num_tv; // 总作业频次
    @ViewInject(R.id.settle_num_tv)
    private TextView settle_num_tv; // 总结算
    @ViewInject(R.id.settle_sum_price_tv)
    private TextView settle_sum_price_tv; // 总结算金额
    @ViewInject(R.id.settle_num_rl)
    private RelativeLayout settle_num_rl; // 总结算 rl
    @ViewInject(R.id.settle_sum_price_rl)
    private RelativeLayout settle_sum_price_rl; // 总结算金额rl

    @ViewInject(R.id.main_view) // 主布局 , 选择地图用
    private RelativeLayout main_view;

    /**
     * Starts as the intent's "id" extra and is replaced by the id in each loaded order, so later
     * requests use the server's value.
     */
    private String mId; // id
    private String url;
    /**
     * Null until the first getData succeeds; only the progress row checks for null, and the other
     * handlers read it directly.
     */
    private OrderDetailBean mBean; // 对象
    /**
     * penalty is the per-mu rate as text and stays null until getPenalty succeeds; the cancel
     * branch shows the penalty dialog only when it is set.
     */
    private String penalty,request;
    /**
     * days is the window, from getPenalty, in which cancelling before the begin date costs a
     * penalty; it stays 0 until that response arrives.
     */
    private int days,type = 1;

    private MapView mMapView = null;
    private BaiduMap mBaiduMap;
    private LocationClient mLocationClient = null;
    /**
     * Cleared after the first fix handled while mBean exists, so the map centres and the marker is
     * added only once per activity.
     */
    boolean isFirstLoc = true;
    /**
     * Overwritten on every location fix, about once a second given the scan span set in initView.
     */
    public double latitude, longitude;
    public String address;
    /**
     * Marker icon used by addMarker; recycled in onDestroy.
     */
    private BitmapDescriptor bitmapA = BitmapDescriptorFactory.fromResource(R.mipmap.icon_mark);
    private Marker mMarker;

    private String aMapPkg = "com.autonavi.minimap"; // 高德包名
    private String bMapPkg = "com.baidu.BaiduMap"; // 百度地图包名
    private String tMapPkg = "com.tencent.map"; // 腾讯地图包名
    private String gMapPkg = "com.google.android.apps.maps"; // 谷歌地图包名

    /**
     * Recreated on every 发起结算 tap; closed by cancellistener or after a successful toSettle.
     */
    private SettlePopWindow popupWindow; // 发起结算输入项目
    private ChooseAppPop chooseAppPop; // 选择导航App

    /**
     * Injects views and click handlers through xUtils before initView, since initView uses the
     * injected mRefresh and the button fields.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        x.view().inject(this);
        initView();
    }

    @Override
    protected void initView() {
        super.initView();
        // Paired with the unregister in onDestroy; onEventMainThread receives the reload and
        // settle events while the page is alive.
        EventBus.getDefault().register(this);
        mId = getIntent().getStringExtra("id");
        try {
            // Privacy consent is set before the LocationClient is built. All map setup sits in one
            // try, so a failure leaves later map fields null, and the lifecycle methods wrap their
            // map calls in try blocks for that reason.
            LocationClient.setAgreePrivacy(true);
            mMapView = findViewById(R.id.bmapView);
            mBaiduMap = mMapView.getMap();
            mBaiduMap.setMyLocationEnabled(true);
            mLocationClient = new LocationClient(this);
            LocationClientOption option = new LocationClientOption();
            option.setOpenGps(true);
            // bd09ll requests Baidu's own coordinate system, the one the map view draws in; the
            // 1000 ms scan span makes the client report a fix about every second.
            option.setCoorType("bd09ll");
            option.setScanSpan(1000);
            mLocationClient.setLocOption(option);
            MyLocationListener listener = new MyLocationListener();
            mLocationClient.registerLocationListener(listener);
            mLocationClient.start();
        } catch (Exception e) {
        }
        loadingDialog = createLoadingDialog(context, null);
        // Pull-to-refresh reloads the order; load-more is switched off below and, if it fires
        // anyway, is closed at once.
        mRefresh.setOnRefreshListener(new RefreshListenerAdapter() {

            @Override
            public void onRefresh(TwinklingRefreshLayout refreshLayout) {
                super.onRefresh(refreshLayout);
                getData();
            }

            @Override
            public void onLoadMore(TwinklingRefreshLayout refreshLayout) {
                super.onLoadMore(refreshLayout);
                refreshLayout.finishLoadmore();
            }
        });
        // With over-scroll and load-more off, the layout works only as pull-to-refresh.
        mRefresh.setEnableOverScroll(false);
        mRefresh.setEnableLoadmore(false);

        // Both requests start together and their responses may arrive in either order, which is
        // harmless because days and penalty are read only when cancel is tapped.
        getPenalty();
        getData();

    }

    /**
     * xUtils binds every listed id to this one handler. The labels of action_btn and action_btn1,
     * set by initData from the order state, choose what a tap does, so a label changed in initData
     * must also be changed in the matching comparison here.
     */
    @Event(type = View.OnClickListener.class,
            value = {R.id.back, R.id.progress_rl,
                    R.id.action_btn, R.id.action_btn1,
                    R.id.action_btn2, R.id.action_btn3,
                    R.id.settle_num_rl})
    private void OnBtnClick(View view) {
        switch (view.getId()) {
            case R.id.back: // 返回上一页
                finish();
                break;

            case R.id.progress_rl: // 作业进度，作业中及之后的状态才可查看
                // Only states 22, 31 and 32 open the progress list; before the order loads mBean
                // is null and the tap does nothing.
                if (mBean != null && (mBean.getState().equals("22") || mBean.getState().equals("31") ||
                        mBean.getState().equals("32"))) {
                    Intent intent = new Intent();
                    intent.setClass(this, ProgressListActivity.class);
                    // The progress list receives only the order id, not the whole bean.
                    intent.putExtra("id", mId);
                    startActivity(intent);
                }
                break;

            case R.id.action_btn: // 下面左侧按钮区域按钮
                // Without the call permission this branch only requests it, with request code 1,
                // and places no call itself; with the permission, Tool.call dials the order's
                // phone.
                if (action_btn.getText().equals("联系农户")) {
                    if (ContextCompat.checkSelfPermission(this,
                            Manifest.permission.CALL_PHONE) !=
                            PackageManager.PERMISSION_GRANTED) {
                        ActivityCompat.requestPermissions(this,
                                new String[]{Manifest.permission.CALL_PHONE,
                                        Manifest.permission.PROCESS_OUTGOING_CALLS}, 1);
                    } else {
                        Tool.call(this, mBean.getPhone());
                    }
                } else if (action_btn.getText().equals("开始作业")) {
                    // The notice dialog reports back through this Handler; only message 101 sends
                    // state 22 for the current mId, and any other message leaves the order
                    // unchanged.
                    Tool.createNoticeDialog(this, "确定", "取消",
                            "订单作业提示", "是否确认开始作业？", "",
                            new Handler() {
                                @Override
                                public void handleMessage(Message msg) {
                                    super.handleMessage(msg);
                                    if (msg.what == 101) {
                                        handleOrder(mId, "22");
                                    }
                                }
                            });
                } else if (action_btn.getText().equals("立即接单")) {
                    // Same dialog flow as above, but message 101 sends state 21, which accepts the
                    // order.
                    Tool.createNoticeDialog(this, "接单", "取消",
                            "接单提示", "是否确认接单？",
                            "接单小技巧：接单前可与雇主联系确认无误再接单 有效提高成功率!",
                            new Handler() {
                                @Override
                                public void handleMessage(Message msg) {
                                    super.handleMessage(msg);
                                    if (msg.what == 101) {
                                        handleOrder(mId, "21");
                                    }
                                }
                            });
                } else if (action_btn.getText().equals("评价")) {
                    // The whole loaded order is passed as the "bean" extra to the comment screen.
                    Intent intent = new Intent();
                    intent.putExtra("bean", mBean);
                    intent.setClass(this, OrderCommentActivity.class);
                    enterActivity(intent);
                } else if (action_btn.getText().equals("发起结算")) {
                    // The popup receives the unpaid remainder and the paid count: with amount 1000
                    // and paid amount 400 it gets 600. The text it passes back through onDataPass
                    // goes straight to toSettle as the amount.
                    popupWindow = new SettlePopWindow(OrderDetaiActivity.this,
                            cancellistener,
                            new SettlePopWindow.PopListener() {
                                @Override
                                public void onDataPass(String data) {
                                    toSettle(data);
                                }
                            },
                            mBean.getAmount() - mBean.getPaidAmount(),
                            mBean.getPaidCount());
                    // Input-needed mode, adjust-pan and focus let the soft keyboard open for the
                    // popup and pan the window instead of resizing it.
                    popupWindow.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
                    popupWindow.setSoftInputMode(
                            WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
                    popupWindow.setFocusable(true);

                    View rootView = getWindow().getDecorView();
                    //弹出窗口的示位置
                    popupWindow.showAtLocation(rootView, Gravity.BOTTOM,
                            0, 0);
                }
                break;
            case R.id.action_btn1: // 中间区域左侧按面按钮
                // Repeats the call and accept branches of action_btn for the second button.
                if (action_btn1.getText().equals("联系农户")) {
                    if (ContextCompat.checkSelfPermission(this,
                            Manifest.permission.CALL_PHONE) !=
                            PackageManager.PERMISSION_GRANTED) {
                        ActivityCompat.requestPermissions(this,
                                new String[]{Manifest.permission.CALL_PHONE,
                                        Manifest.permission.PROCESS_OUTGOING_CALLS}, 1);
                    } else {
                        Tool.call(this, mBean.getPhone());
                    }
                } else if (action_btn1.getText().equals("立即接单")) {
                    Tool.createNoticeDialog(this, "接单", "取消",
                            "接单提示", "是否确认接单？",
                            "接单小技巧：接单前可与雇主联系确认无误再接单 有效提高成功率!",
                            new Handler() {
                                @Override
                                public void handleMessage(Message msg) {
                                    super.handleMessage(msg);
                                    if (msg.what == 101) {
                                        handleOrder(mId, "21");
                                    }
                                }
                            });
                }
                break;
            case R.id.action_btn2: // 中间区域右侧按面按钮，导航
                // Reads mBean's coordinates directly and hands them to ChooseAppPop, shown at the
                // bottom of main_view; initData makes this button visible only in state 21.
                chooseAppPop = new ChooseAppPop(context,
                        Double.valueOf(mBean.getLat()),
                        Double.valueOf(mBean.getLng()));
                chooseAppPop.showBottom(main_view);
                break;
            case R.id.action_btn3: // 取消订单
                // If Tool.parseDate cannot read the begin date, the cancel stops here with a toast
                // and no request is sent.
                Date d = Tool.parseDate(mBean.getBeginDate());
                Date nowDate = new Date();
                if (d == null) {
                    ToastUtils.showToast("数据错误，没有预约时间，请联系客服");
                    return;
                }
                // Logs the whole-day gap between now and the begin date, the same value compared
                // below.
                MyLog.e(TAG, "here is days =====>" +
                        Tool.differentDaysByDay(nowDate, d));
                // 距离作业开始不足 days 天时取消需支付违约金
                if (penalty != null && Tool.differentDaysByDay(nowDate, d) < days) {
                    // The penalty is areas times the per-mu rate: 12.5 mu at a rate of 3 gives
                    // 37.5, shown through Tool.priceFormat. With days 3 and a begin date 2 days
                    // away, 2 < 3 picks this dialog; at 3 or more days, or while penalty is still
                    // null, the plain dialog below is shown.
                    Tool.createNoticeDialog(this, "确定", "取消",
                            "取消订单提示",
                            "当前取消订单需扣除" +
                                    Tool.priceFormat(
                                            Double.parseDouble(mBean.getAreas()) *
                                                    Double.parseDouble(penalty)) +
                                    "元违约金，是否确认取消订单！？",
                            "接单后距离作业" + days + "天内取消订单，会支付相关违约金（"
                                    + penalty + "元/亩）。如有不可抗拒因素可联系平台处理。",
                            new Handler() {
                                @Override
                                public void handleMessage(Message msg) {
                                    super.handleMessage(msg);
                                    if (msg.what == 101) {
                                        handleOrder(mBean.getId(), "00");
                                    }
                                }
                            });
                } else {
                    // Both dialogs send state 00 with mBean's id, so they differ only in the
                    // warning text.
                    Tool.createNoticeDialog(this, "确定", "取消",
                            "取消订单提示",
                            "是否确认取消此订单？", "",
                            new Handler() {
                                @Override
                                public void handleMessage(Message msg) {
                                    super.handleMessage(msg);
                                    if (msg.what == 101) {
                                        handleOrder(mBean.getId(), "00");
                                    }
                                }
                            });
                }

                break;

            case R.id.settle_num_rl: // 结算明细项
                // Opens the settlement list with the full order object as the "bean" extra.
                Intent intent = new Intent();
                intent.setClass(this, SettleListActivity.class);
                intent.putExtra("bean", mBean);
                startActivity(intent);
                break;

        }
    }

    /**
     * Fills every text field from mBean, then one state branch sets the status text, the button
     * labels and which sections show. Each branch sets the visibility of all four buttons. A state
     * code not matched here, such as 32, which the progress row accepts, leaves those views as the
     * layout or the previous load left them.
     */
    private void initData() {
        order_number_tv.setText("订单号：" + mBean.getOrderNo());
        order_time_tv.setText("下单时间：" + mBean.getCreateTime());
        order_price_tv.setText("￥" + Tool.priceFormat(mBean.getAmount()));
        server_type_tv.setText(mBean.getType());
        area_tv.setText(Tool.getPrice(mBean.getAreas()) + "亩");
        price_one_tv.setText(Tool.priceFormat(mBean.getPrice()) + "元/亩");
        // Keeps only the text before the first space, so a date-time value shows just its date
        // part.
        start_time_tv.setText(mBean.getBeginDate().split(" ")[0]);
        area_no_tv.setText(mBean.getLand_name());
        address_tv.setText(mBean.getAddress());
        duration_tv.setText(mBean.getDays() + "天");
        publish_tv.setText(mBean.getName());
        phone_tv.setText(mBean.getPhone());
        frequency_tv.setText(mBean.getPayCount() + "次");
        if (TextUtils.isEmpty(mBean.getRemark())) {
            remark_rl.setVisibility(View.GONE);
        } else {
            remark_rl.setVisibility(View.VISIBLE);
            remark_tv.setText(mBean.getRemark());
        }
        // The star bar only displays the score, and comment_rl is made visible whatever the state.
        star_bar.setClickable(false);
        star_bar.setStar((float) mBean.getScore());
        comment_rl.setVisibility(View.VISIBLE);
        score_tv.setText("" + mBean.getScore());
        // State 00 hides all buttons and the progress and settlement sections, leaving the
        // frequency row shown.
        if (mBean.getState().equals("00")) { //已取消
            order_state_tv.setText("已违约");
            order_progress_tv.setText("作业状态：未开始");
            action_btn.setVisibility(View.GONE);
            action_btn1.setVisibility(View.GONE);
            action_btn2.setVisibility(View.GONE);
            action_btn3.setVisibility(View.GONE);
            middle_ly.setVisibility(View.GONE);
            frequency_rl.setVisibility(View.VISIBLE);
            settle_ly.setVisibility(View.GONE);
        } else if (mBean.getState().equals("11")) { //待接单
            order_state_tv.setText("待接单");
            order_progress_tv.setText("等待作业队接单");
            action_btn.setText("立即接单");
            action_btn1.setText("联系农户");
            action_btn.setVisibility(View.VISIBLE);
            action_btn1.setVisibility(View.VISIBLE);
            action_btn2.setVisibility(View.GONE);
            action_btn3.setVisibility(View.GONE);
            middle_ly.setVisibility(View.GONE);
            frequency_rl.setVisibility(View.VISIBLE);
            settle_ly.setVisibility(View.GONE);
        } else if (mBean.getState().equals("21")) { //已接单
            order_state_tv.setText("已接单");
            order_progress_tv.setText("作业状态：未开始");
            action_btn.setText("开始作业");
            action_btn1.setText("联系农户");
            action_btn2.setText("一键导航");
            action_btn3.setVisibility(View.VISIBLE);
            action_btn.setVisibility(View.VISIBLE);
            action_btn1.setVisibility(View.VISIBLE);
            action_btn2.setVisibility(View.VISIBLE);
            middle_ly.setVisibility(View.VISIBLE);
            middle_ly.setVisibility(View.VISIBLE);
            state_tv1.setText("未开始");
            progess_tv1.setText("0" + "   亩");
            progress_iv.setVisibility(View.GONE);
            frequency_rl.setVisibility(View.GONE);
            settle_ly.setVisibility(View.VISIBLE);
            settle_num_rl.setVisibility(View.GONE);
            settle_sum_price_rl.setVisibility(View.GONE);
            work_sum_price_tv.setText(Tool.priceFormat(mBean.getAmount()) + "元");
            sum_num_tv.setText(mBean.getPayCount() + "次");
        } else if (mBean.getState().equals("22")) { //作业中
            order_state_tv.setText("作业中");
            order_progress_tv.setText("作业状态：已开始");
            action_btn.setText("发起结算");
            action_btn1.setText("联系农户");
            action_btn.setVisibility(View.VISIBLE);
            action_btn1.setVisibility(View.VISIBLE);
            action_btn2.setVisibility(View.GONE);
            action_btn3.setVisibility(View.GONE);
            middle_ly.setVisibility(View.VISIBLE);
            state_tv1.setText("已开始");
            progess_tv1.setText(Tool.priceFormat(mBean.getFinishedAreas()) + "   亩");
            progress_iv.setVisibility(View.VISIBLE);
            frequency_rl.setVisibility(View.GONE);
            settle_ly.setVisibility(View.VISIBLE);
            settle_num_rl.setVisibility(View.VISIBLE);
            settle_sum_price_rl.setVisibility(View.VISIBLE);
            work_sum_price_tv.setText(Tool.priceFormat(mBean.getAmount()) + "元");
            sum_num_tv.setText(mBean.getPayCount() + "次");
            settle_num_tv.setText(mBean.getPaidCount() + "次");
            settle_sum_price_tv.setText(Tool.priceFormat(mBean.getPaidAmount()) + "元");
        } else if (mBean.getState().equals("31")) { //已完成
            // Within state 31, a serviceJudged value of 0 offers the 评价 button; any other value
            // shows the same finished view with every button hidden.
            if (mBean.getServiceJudged() == 0) { //待评价
                order_state_tv.setText("待评价");
                order_progress_tv.setText("作业状态：已完成");
                action_btn.setText("评价");
                action_btn.setVisibility(View.VISIBLE);
                action_btn1.setVisibility(View.GONE);
                action_btn2.setVisibility(View.GONE);
                action_btn3.setVisibility(View.GONE);
                middle_ly.setVisibility(View.VISIBLE);
                state_tv1.setText("已完成");
                progess_tv1.setText(Tool.priceFormat(mBean.getFinishedAreas()) + "   亩");
                progress_iv.setVisibility(View.VISIBLE);
                frequency_rl.setVisibility(View.GONE);
                settle_ly.setVisibility(View.VISIBLE);
                settle_num_rl.setVisibility(View.VISIBLE);
                settle_sum_price_rl.setVisibility(View.VISIBLE);
                work_sum_price_tv.setText(Tool.priceFormat(mBean.getAmount()) + "元");
                sum_num_tv.setText(mBean.getPayCount() + "次");
                settle_num_tv.setText(mBean.getPaidCount() + "次");
                settle_sum_price_tv.setText(Tool.priceFormat(mBean.getPaidAmount()) + "元");
            } else { //已结束
                order_state_tv.setText("已结束");
                order_progress_tv.setText("作业状态：已结束");
                action_btn.setVisibility(View.GONE);
                action_btn1.setVisibility(View.GONE);
                action_btn2.setVisibility(View.GONE);
                action_btn3.setVisibility(View.GONE);
                middle_ly.setVisibility(View.VISIBLE);
                state_tv1.setText("已结束");
                progess_tv1.setText(Tool.priceFormat(mBean.getFinishedAreas()) + "   亩");
                progress_iv.setVisibility(View.VISIBLE);
                frequency_rl.setVisibility(View.GONE);
                settle_ly.setVisibility(View.VISIBLE);
                settle_num_rl.setVisibility(View.VISIBLE);
                settle_sum_price_rl.setVisibility(View.VISIBLE);
                work_sum_price_tv.setText(Tool.priceFormat(mBean.getAmount()) + "元");
                sum_num_tv.setText(mBean.getPayCount() + "次");
                settle_num_tv.setText(mBean.getPaidCount() + "次");
                settle_sum_price_tv.setText(Tool.priceFormat(mBean.getPaidAmount()) + "元");
            }
        }
    }

    //获取 取消订单所需数据
    private void getPenalty() {

        // Without a network it reports through noNetError and leaves days and penalty at their
        // current values.
        if (!HttpUtil.isNetworkConnected(this)) {
            noNetError();
            return;
        }

        // The request body is an empty JSON object, passed with the endpoint to Tool.getParams to
        // build the request.
        JSONObject object = new JSONObject();
        String json = object.toString();

        x.http().post(Tool.getParams(json, this,
                "https://service.example/rest/serviceOrder/getPenalty"), new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String s) {
                dialogDismiss();
                BaseBean base = BaseBean.praseJSONObject(s);
                if (base != null) {
                    if (base.getRet() == 0) {

                        // On ret 0 the data payload is parsed into PenaltyBean and its days and
                        // rate are kept for the cancel branch; any other ret only shows the
                        // server's message.
                        Gson gson = new Gson();
                        PenaltyBean bean = gson.fromJson(base.getData(), PenaltyBean.class);
                        days = bean.getDays();
                        penalty = bean.getPenalty();

                    } else {
                        ToastUtils.showToast(base.getMsg());
                    }
                } else {
                    ToastUtils.showToast("服务器返回数据解析失败");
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
                dialogDismiss();
            }

            @Override
            public void onFinished() {
                dialogDismiss();
            }
        });

    }

    /**
     * Receives each location fix from the client. It records the device position every time but
     * changes the map only on the first fix after the order has loaded.
     */
    public class MyLocationListener extends BDAbstractLocationListener {

        @Override
        public void onReceiveLocation(BDLocation location) {
            try {
                // mMapView is set to null in onDestroy, so fixes that arrive after teardown return
                // here.
                if (location == null || mMapView == null) {
                    return;
                }
                latitude = location.getLatitude();
                longitude = location.getLongitude();
                address = location.getAddrStr();

                // Fixes that arrive before getData succeeds skip the map work; with a one-second
                // scan span, the next fix tries again.
                if (mBean != null && isFirstLoc) {
                    MyLocationData locData = new MyLocationData.Builder()
                            .accuracy(location.getRadius())
                            // 此处设置开发者获取到的方向信息，顺时针0-360
                            .direction(location.getDirection()).latitude(location.getLatitude())
                            .longitude(location.getLongitude()).build();
                    mBaiduMap.setMyLocationData(locData);
                    isFirstLoc = false;
                    // The camera centres at zoom 20 on the order's coordinates, not the device's,
                    // and the marker goes on the same point.
                    LatLng ll = new LatLng(mBean.getLat(), mBean.getLng());
                    MapStatus.Builder builder = new MapStatus.Builder();
                    builder.target(ll).zoom(20.0f);
                    mBaiduMap.animateMapStatus(MapStatusUpdateFactory.newMapStatus(builder.build()));

                    addMarker(ll);
                }
            } catch (Exception e) {

            }
        }
    }

    /**
     * 为地图添加mark
     *
     * @param latLng
     */
    public void addMarker(LatLng latLng) {
        // A coordinate of exactly 0.0 on either axis is treated as absent, and no marker is added.
        if (latLng.latitude == 0.0 || latLng.longitude == 0.0) {
            return;
        }
        OverlayOptions option = new MarkerOptions()
                .position(latLng)
                .yOffset(30)
                .icon(bitmapA)
                .draggable(true);
        //在地图上添加Marker，并显示
        mMarker = (Marker) mBaiduMap.addOverlay(option);
    }

    /**
     * Launches an installed app by package name: it looks up the package, queries its launcher
     * activities and starts the first one found. If the package is not installed, getPackageInfo
     * throws, which is caught and ends the method; if the package has no launcher activity,
     * nothing starts.
     */
    public static void openAppWithPackageName(Context mContext, String packageName) {
        PackageInfo packageInfo = null;
        try {
            packageInfo = mContext.getPackageManager().getPackageInfo(packageName, 0);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (packageInfo == null) {
            return;
        }

        // The main/launcher intent is limited to that one package, so the query returns only that
        // app's entry points.
        Intent resolveIntent = new Intent(Intent.ACTION_MAIN, null);
        resolveIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        resolveIntent.setPackage(packageInfo.packageName);

        List<ResolveInfo> resolveInfoList = mContext.getPackageManager()
                .queryIntentActivities(resolveIntent, 0);

        // Only the first resolved activity is used, in the order the package manager returns them.
        ResolveInfo resolveInfo = resolveInfoList.isEmpty() ? null : resolveInfoList.iterator().next();
        if (resolveInfo != null) {
            String packageName2 = resolveInfo.activityInfo.packageName;
            String className = resolveInfo.activityInfo.name;

            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_LAUNCHER);
            ComponentName cn = new ComponentName(packageName2, className);
            intent.setComponent(cn);
            mContext.startActivity(intent);
        }
    }

    /**
     * 判断地图类app是否存在
     *
     * @param context
     * @param packageName
     * @return
     */
    public static boolean isAvilible(Context context, String packageName) {
        final PackageManager packageManager = context.getPackageManager();  //获取packagemanager
        List<PackageInfo> pinfo = packageManager.getInstalledPackages(0);  //获取所有已安装程序的包信息
        // Checks every installed package, comparing names case-insensitively, and returns true at
        // the first match; the cost grows with the number of installed apps.
        for (int i = 0; i < pinfo.size(); i++) {
            if (pinfo.get(i).packageName.equalsIgnoreCase(packageName))
                return true;
        }
        return false;
    }

    @Override
    protected void onResume() {
        try {
            // The map view has to follow the activity lifecycle; the try covers a map that failed
            // to initialise.
            mMapView.onResume();
        } catch (Exception e) {
        }
        super.onResume();
    }

    @Override
    protected void onPause() {
        try {
            mMapView.onPause();
        } catch (Exception e) {
        }
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Unregistering first stops further events from starting requests on a finishing activity.
        EventBus.getDefault().unregister(this);
        try {
            // After this the marker icon can no longer be used, and the location client and
            // my-location layer are stopped before the map is destroyed.
            bitmapA.recycle();
            if (mLocationClient != null)
                mLocationClient.stop(); //关闭定位
            mBaiduMap.setMyLocationEnabled(false); //关闭定位图层
            mMapView.onDestroy();
            // Setting this to null makes any later location callback return at its null check.
            mMapView = null;
        } catch (Exception e) {

        }
        super.onDestroy();
    }

    private void getData() {

        if (!HttpUtil.isNetworkConnected(this)) {
            noNetError();
            return;
        }
        dialogShow();

        JSONObject object = new JSONObject();
        try {
            // The order is requested by mId, which after the first load is the id the server
            // returned.
            object.put("id", mId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String json = object.toString();

        x.http().post(Tool.getParams(json, this,
                "https://service.example/rest/serviceOrder/getOrder"), new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String s) {
                dialogDismiss();
                MyLog.e(TAG, "result ===>" + s);
                BaseBean base = BaseBean.praseJSONObject(s);
                if (base != null) {
                    if (base.getRet() == 0) {
                        Gson gson = new Gson();
                        // On ret 0 the parsed order replaces mBean entirely and initData redraws
                        // the page; any view that initData does not set keeps its last state.
                        mBean = gson.fromJson(base.getData(), OrderDetailBean.class);
                        mId = mBean.getId();
                        initData();
                    } else {
                        ToastUtils.showToast(base.getMsg());
                    }
                } else {
                    ToastUtils.showToast("服务器返回数据解析失败");
                }
            }

            @Override
            public void onError(Throwable throwable, boolean b) {
                throwable.printStackTrace();
                httpError(throwable);
                dialogDismiss();
                // Each end callback also stops the pull-to-refresh animation, so a failed or
                // cancelled refresh does not keep spinning.
                mRefresh.finishRefreshing();
                mRefresh.finishLoadmore();
            }

            @Override
            public void onCancelled(CancelledException e) {
                dialogDismiss();
                mRefresh.finishRefreshing();
                mRefresh.finishLoadmore();
            }

            @Override
            public void onFinished() {
                dialogDismiss();
                mRefresh.finishRefreshing();
                mRefresh.finishLoadmore();
            }
        });
    }

    /**
     * @param id
     * @param state 取消订单 00
     *              接受订单  21
     *              开始作业  22
     */
    private void handleOrder(String id, String state) {
        if (!HttpUtil.isNetworkConnected(this)) {
            noNetError();
            return;
        }
        dialogShow();
        JSONObject object = new JSONObject();
        try {
            // The server receives the target state and the order id. Cancel passes mBean's id
            // while accept and start pass mId; the two are equal once an order has loaded.
            object.put("state", state);
            object.put("id", id);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String json = object.toString();

        x.http().post(Tool.getParams(json, this,
                "https://service.example/rest/serviceOrder/operate"), new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String s) {
                dialogDismiss();
                BaseBean bean = BaseBean.praseJSONObject(s);
                if (bean != null) {
                    if (bean.getRet() == 0) {
                        // On success the page reloads and event 10008 is posted. This activity is
                        // subscribed, so it receives that event too and calls getData a second
                        // time, and any other subscriber can refresh as well.
                        getData();
                        EventBus.getDefault().post(new ItemBtnClickEvent("ok", 10008));
                    } else {
                        ToastUtils.showToast(bean.getMsg());
                    }
                } else {
                    ToastUtils.showToast("服务器返回数据解析失败");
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
                dialogDismiss();
            }

            @Override
            public void onFinished() {
                dialogDismiss();
            }
        });
    }

    //发起结算
    private void toSettle(String amount) {
        if (!HttpUtil.isNetworkConnected(this)) {
            noNetError();
            return;
        }
        dialogShow();
        JSONObject object = new JSONObject();
        try {
            // The amount is sent exactly as the text received from the popup or from an event
            // 10009 message; mBean must already be loaded to supply the userId.
            object.put("serviceOrderId", mId);
            object.put("userId", mBean.getUserId());
            object.put("applyAmount", amount);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        String json = object.toString();

        x.http().post(Tool.getParams(json, this,
                "https://service.example/rest/serviceOrder/addSettlement"), new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String s) {
                dialogDismiss();
                MyLog.e(TAG, "result ===>" + s);
                BaseBean bean = BaseBean.praseJSONObject(s);
                if (bean != null) {
                    if (bean.getRet() == 0) {
                        // The popup closes only on success; on a server error it stays open so the
                        // amount can be changed. A settlement sent as event 10009 has no popup.
                        if (popupWindow != null) popupWindow.dismiss();
                        ToastUtils.showToast("已提交等待确认");
                        EventBus.getDefault().post(new ItemBtnClickEvent("ok", 10008));
                        getData();
                    } else {
                        ToastUtils.showToast(bean.getMsg());
                    }
                } else {
                    ToastUtils.showToast("服务器返回数据解析失败");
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
                dialogDismiss();
            }

            @Override
            public void onFinished() {
                dialogDismiss();
            }
        });
    }

    //为结算弹出菜单编写监听器
    View.OnClickListener cancellistener = new View.OnClickListener() {
        // Closes the current settle popup without sending anything; it is given to each new
        // SettlePopWindow as its cancel listener.
        public void onClick(View v) {
            popupWindow.dismiss();

        }
    };

    /**
     * Runs on the main thread because both branches start requests that update views. Type 10008
     * reloads the order, and type 10009 sends a settlement that uses the event's message as the
     * amount, without the popup.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ItemBtnClickEvent event) {
        if (event.getType() == 10008) {
            getData();
        } else if (event.getType() == 10009) { //发起结算所用事件
            toSettle(event.getMsg());
        }
    }


}

/*
 * Shows a three-level area picker in a full-screen, half-transparent popup and reports the choice
 * to the caller's Handler as a message with what=1. It starts by fetching the children of code
 * "40" for level 0. Tapping a row records the selection for the current level, advances step and
 * fetches that row's children, and a tap at level 2 sends the result. Results are a string of
 * space-separated names, a semicolon, then comma-separated codes. requestSeq and step together
 * decide whether an asynchronous response still applies, and stepBack undoes the advance when a
 * fetch fails or returns nothing.
 */
package com.selvavio.andr.views;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.selvavio.andr.R;
import com.selvavio.andr.adapter.AAComAdapter;
import com.selvavio.andr.adapter.AAViewHolder;
import com.selvavio.andr.bean.AreaBean;
import com.selvavio.andr.bean.BaseResponse;
import com.selvavio.andr.util.HttpUtil;
import com.selvavio.andr.util.MyLog;
import com.selvavio.andr.util.ToastUtils;
import com.selvavio.andr.util.TokenManager;
import com.selvavio.andr.util.Tool;

import java.util.ArrayList;
import java.util.List;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class ChooseAreaPop extends PopupWindow {

    private List<AreaBean> list = new ArrayList<>();
    /**
     * Rows for levels 0, 1 and 2 in that order; the adapter shows the list that matches step.
     */
    private List<AreaBean> list1 = new ArrayList<>();
    private List<AreaBean> list2 = new ArrayList<>();
    private List<AreaBean> list3 = new ArrayList<>();
    private boolean isAll = false;//是否允许选择"全部"
    /**
     * The level on screen: 0, 1 or 2.
     */
    private int step = 0;
    /**
     * Incremented for every fetch, so a response whose captured number differs from the current
     * value comes from a superseded request and is dropped.
     */
    private int requestSeq = 0;
    /**
     * Space-separated names of the levels chosen so far; shown in cityTv and used as the name part
     * of each result.
     */
    String city = "";

    private TextView sureTv;
    /**
     * Chosen area at each level; the back button clears the deeper one when it leaves a level.
     */
    private AreaBean selectedArea1;
    private AreaBean selectedArea2;
    private AreaBean selectedArea3;
    private AAComAdapter<AreaBean> adapter;
    private Context context;
    /**
     * 自定义弹窗实现
     * */

    public ChooseAreaPop(Context mContext, final Handler handler) {
        this.context = mContext;
        //绑定布局
        LayoutInflater inflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View mMenuView = inflater.inflate(R.layout.layout_choose_area_pop, null);
        TextView prevStepTv = mMenuView.findViewById(R.id.prev_step_tv);
        TextView cityTv = mMenuView.findViewById(R.id.city_tv);
        sureTv = mMenuView.findViewById(R.id.sure_tv);
        ImageView outIv = mMenuView.findViewById(R.id.out_iv);
        // isAll is still false during construction, so the button starts visible until setAllCity
        // changes it.
        if (isAll){
            sureTv.setVisibility(View.GONE);
        }else {
            sureTv.setVisibility(View.VISIBLE);
        }
        // Without isAll the close icon only dismisses and the handler receives nothing.
        outIv.setOnClickListener(view -> {
            if (isAll){
                Message message = new Message();
                message.what = 1;
                // Keeps the same "names;codes" shape as a normal result, with all three codes
                // written as null.
                message.obj = "全部;null,null,null";
                handler.sendMessage(message);
            }
            dismiss();
        });

        // The back button does not cancel a pending fetch; a response for the level just left is
        // dropped by the level check in getAreaList because step no longer matches. At step 1
        // selectedArea1 is kept, so the sure button still reports it.
        prevStepTv.setOnClickListener(view -> {
            if (step == 0){
                ToastUtils.showToast("已经在最上层了");
            }else if (step==1){
                step = 0;
                adapter.resetData(list1);
                adapter.notifyDataSetChanged();
                selectedArea2 = null;
                city = selectedArea1.getName();
                cityTv.setText(city);
            }else if (step==2){
                step = 1;
                adapter.resetData(list2);
                adapter.notifyDataSetChanged();
                selectedArea3 = null;
                city = selectedArea1.getName()+" "+selectedArea2.getName();
                cityTv.setText(city);
            }
        });

        ListView listView = mMenuView.findViewById(R.id.list_view);
        // Starts bound to the still-empty list1; each level's rows are later swapped in through
        // resetData.
        adapter = new AAComAdapter<AreaBean>(mContext, R.layout.city_item_layout, list1) {
            @Override
            public void convert(AAViewHolder holder, final AreaBean bean) {

                holder.setText(R.id.name_tv,bean.getName());
                // Set again on every bind, so a recycled row view always acts on the bean it
                // currently shows.
                holder.getConvertView().setOnClickListener(view -> {
                    // step moves forward before the fetch, because the response is routed by the
                    // step value its request was sent at.
                    if (step==0){
                        step = 1;
                        selectedArea1 = bean;
                        city = selectedArea1.getName();
                        setData2(selectedArea1.getCode());
                    }else if (step==1){
                        step = 2;
                        selectedArea2 = bean;
                        city = selectedArea1.getName() + " " + selectedArea2.getName();
                        setData3(selectedArea2.getCode());
                    }else {
                        // Level 2 can only be reached through selections at levels 0 and 1, so
                        // both earlier selections are set here. For example, names A, B, C with
                        // codes 1, 12, 123 send "A B C;1,12,123".
                        selectedArea3 = bean;
                        city = selectedArea1.getName() + " " + selectedArea2.getName() + " " + selectedArea3.getName();
                        if (selectedArea1!=null && selectedArea2!=null){
                            String result = city+";"+selectedArea1.getCode()+","+ selectedArea2.getCode();
                            if (selectedArea3!=null){
                                result+=","+selectedArea3.getCode();
                            }
                            MyLog.e("TAG","here is result===>"+result);
                            Message message = new Message();
                            message.what = 1;
                            message.obj = result;
                            handler.sendMessage(message);
                            dismiss();
                        }
                    }
                    // Runs for every branch, including after the final selection has dismissed the
                    // popup.
                    cityTv.setText(city);
                });
            }
        };
        listView.setAdapter(adapter);

        //设置弹窗的View
        this.setContentView(mMenuView);
        //设置弹窗的宽
        this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        //设置弹窗的高
        this.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        //弹窗不获取焦点
        this.setFocusable(false);

        //实例化一个ColorDrawable颜色为半透明
        ColorDrawable dw = new ColorDrawable(mContext.getResources().getColor(R.color.transparent_30));
        //设置弹窗的背景
        this.setBackgroundDrawable(dw);
        this.setOutsideTouchable(true);

        // Reports the deepest selection so far; with only level 0 chosen as A with code 1, the
        // message is "A;1". With nothing chosen and isAll false, the tap does nothing.
        sureTv.setOnClickListener(view -> {
            //拼接所选地区的名字及代码
            if (selectedArea1!=null){
                String result = city+";"+selectedArea1.getCode();
                if (selectedArea2!=null){
                    result+=","+selectedArea2.getCode();
                    if (selectedArea3!=null){
                        result+=","+selectedArea3.getCode();
                    }
                }
                MyLog.e("TAG","here is result===>"+result);
                Message message = new Message();
                message.what = 1;
                message.obj = result;
                handler.sendMessage(message);
                dismiss();
            }else if (isAll){
                //不限省份区域
                Message message = new Message();
                message.what = 1;
                message.obj = "全部;null,null,null";
                handler.sendMessage(message);
                dismiss();
            }
        });

        // Only an ACTION_UP above pop_layout's top dismisses. All touch events are consumed either
        // way.
        mMenuView.setOnTouchListener(new View.OnTouchListener() {

            public boolean onTouch(View v, MotionEvent event) {

                int height = mMenuView.findViewById(R.id.pop_layout).getTop();
                int y = (int) event.getY();
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (y < height) {
                        dismiss();
                    }
                }

                return true;
            }
        });

        //请求数据
        getAreaList("40");
    }

    /**
     * Loads the children of code. With no network it shows a toast and returns to the previous
     * level. The token is fetched first and sent as the X-token header.
     */
    private void getAreaList(String code) {
        // The level and sequence number are captured at send time so that the callbacks and
        // stepBack can tell whether this request is still the current one.
        final int level = step;
        final int seq = ++requestSeq;

        // When offline, stepBack runs immediately with the current sequence number, so a forward
        // step that was just taken is undone at once.
        if (!HttpUtil.isNetworkConnected(context)){
            ToastUtils.showToast(context,"网络连接不可用");
            stepBack(seq, level);
            return;
        }
        // The area request is only sent from inside the token callback, after the token is
        // available.
        TokenManager.getInstance(context).getToken(new TokenManager.TokenCallback() {
            @Override
            public void onSuccess(String token) {
                RequestParams params = Tool.getParams("", context, "https://wx.app.example/api/area/areaCode/getAreaCodeList");
                params.addHeader("X-token", token);
                // pcode carries the parent code whose children are requested.
                params.addQueryStringParameter("pcode", code);
                x.http().get(params, new Callback.CommonCallback<String>() {
                    @Override
                    public void onSuccess(String result) {
                        Log.d("result", result);
                        // Parsing happens before the staleness check, so stale responses are
                        // parsed and then discarded.
                        BaseResponse<List<AreaBean>> response = BaseResponse.parse(result, new TypeToken<BaseResponse<List<AreaBean>>>() {
                        });
                        // Drops the response if a newer request has started or the user has
                        // changed level since this one was sent.
                        if (seq != requestSeq || level != step) {
                            return;
                        }
                        // Status code 1 means success. A null or empty list returns to the
                        // previous level's rows.
                        if (response != null && response.getStatusCode() == 1) {//成功,处理业务
                            List<AreaBean> beanList = response.getDataPoints();
                            if (beanList!=null && beanList.size()>0){
                                // step equals the level this request was sent for.
                                if (step == 0){
                                    // Replaces the list reference with the response list rather
                                    // than copying into the old one.
                                    list1 = beanList;
                                    adapter.resetData(list1);
                                    adapter.notifyDataSetChanged();
                                }else if(step == 1){
                                    list2 = beanList;
                                    adapter.resetData(list2);
                                    adapter.notifyDataSetChanged();
                                }else if (step==2){
                                    list3 = beanList;
                                    adapter.resetData(list3);
                                    adapter.notifyDataSetChanged();
                                }

                            } else {
                                stepBack(seq, level);
                            }
                        } else {//失败
                            ToastUtils.showToast(context, "获取地区数据失败");
                            stepBack(seq, level);
                        }
                    }

                    @Override
                    public void onError(Throwable ex, boolean isOnCallback) {
                        // Network and token failures show a toast and return to the previous
                        // level's rows.
                        ex.printStackTrace();
                        ToastUtils.showToast(context, "获取地区数据失败");
                        stepBack(seq, level);
                    }

                    @Override
                    public void onCancelled(CancelledException cex) {

                    }

                    @Override
                    public void onFinished() {

                    }
                });
            }

            @Override
            public void onFailure(String error) {
                ToastUtils.showToast(context,"获取token失败");
                stepBack(seq, level);
            }
        });

    }

    /**
     * Empties the level-1 rows before the fetch; the caller has already set step to 1, so the
     * response is routed into list2.
     */
    private void setData2(String code) {
        list2.clear();
        getAreaList(code);
    }

    /**
     * Same as setData2 for level 2 and list3.
     */
    private void setData3(String code) {
        list3.clear();
        getAreaList(code);
    }

    /**
     * Acts only for the latest request at the level still shown, and never below level 0. For
     * example, a failed fetch sent at step 2 sets step to 1 and shows list2 again, while a failure
     * at step 0 leaves list1 on screen.
     */
    private void stepBack(int seq, int level) {
        if (seq != requestSeq || level != step || level == 0) {
            return;
        }
        step = level - 1;
        adapter.resetData(step == 0 ? list1 : list2);
        adapter.notifyDataSetChanged();
    }

    /**
     * 设置是否允许选择"全部"地区，允许时隐藏确定按钮
     * @param isShowHideAll 是否允许选择"全部"
     */
    public void setAllCity(boolean isShowHideAll){
        // Must be called after construction, because the constructor ran with isAll false and left
        // the sure button visible.
        this.isAll = isShowHideAll;
        if (isAll){
            sureTv.setVisibility(View.GONE);
        }else {
            sureTv.setVisibility(View.VISIBLE);
        }
    }

    /**底部显示**/
    public void showBottom(View v) {
        // The view only identifies the window to show over; zero offsets keep the popup flush with
        // the bottom edge.
        this.showAtLocation(v, Gravity.BOTTOM, 0, 0);
    }
}

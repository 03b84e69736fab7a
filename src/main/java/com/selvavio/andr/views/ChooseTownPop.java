/*
 * Shows a full-screen popup where the user drills down through up to four levels of areas, loaded
 * from a remote area-code list, one level at a time in a single ListView. Tapping an item stores
 * it as the pick for the current level, advances step and fetches that item's children by code
 * through getAreaList. The previous-step button goes back using list1 to list4, which keep earlier
 * replies. Replies are matched to their request through requestSeq and step, and each failure path
 * goes through stepBack. The confirm button sends the picked names and codes to the caller's
 * Handler as a Message with what 1, and setAllCity, called after construction, switches the popup
 * into the mode where the close button reports a fixed string.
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
import android.widget.ImageView;
import android.widget.LinearLayout;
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

public class ChooseTownPop extends PopupWindow {

    private Context context;
    private TextView sureTv;

    /**
     * list1 to list4 keep the last successful reply for levels 0 to 3, so going back shows a level
     * again without another request.
     */
    private List<AreaBean> list = new ArrayList<>();
    private List<AreaBean> list1 = new ArrayList<>();
    private List<AreaBean> list2 = new ArrayList<>();
    private List<AreaBean> list3 = new ArrayList<>();
    private List<AreaBean> list4 = new ArrayList<>();

    private AAComAdapter<AreaBean> adapter;
    /**
     * Only setAllCity sets this. While it is true, sureTv is hidden and the close button sends the
     * fixed result string before dismissing.
     */
    private boolean isAll = false;

    /**
     * These are the picks for levels 0 to 3. The confirm button reports the leading non-null ones,
     * and a previous-step tap nulls only the pick one level below the level it returns to.
     */
    private AreaBean selectedArea1;
    private AreaBean selectedArea2;
    private AreaBean selectedArea3;
    private AreaBean selectedArea4;

    /**
     * Which level the list shows: 0 shows list1 and 3 shows list4. The click handler moves it
     * forward before starting a fetch, and a reply is used only while step still holds the level
     * it was sent for.
     */
    private int step = 0;   //0-3
    /**
     * Every getAreaList call raises this. Each callback compares the value it captured with the
     * current one, so a reply to request 3 that arrives after request 4 was sent is dropped.
     */
    private int requestSeq = 0;

    public ChooseTownPop(final Context context, final Handler handler1) {
        super();
        this.context = context;
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View mMenuView = inflater.inflate(R.layout.layout_choose_area_pop, null);
        final TextView prevStepTv = mMenuView.findViewById(R.id.prev_step_tv);
        final TextView cityTv = mMenuView.findViewById(R.id.city_tv);
        sureTv = mMenuView.findViewById(R.id.sure_tv);
        ImageView outIv = mMenuView.findViewById(R.id.out_iv);
        // isAll is still false during construction, so this always leaves sureTv visible;
        // setAllCity applies the real mode later.
        if (isAll){
            sureTv.setVisibility(View.GONE);
        }else {
            sureTv.setVisibility(View.VISIBLE);
        }

        // Outside isAll mode the popup closes without sending anything to the handler.
        outIv.setOnClickListener(v -> {
            if (isAll){
                Message message = new Message();
                message.what = 1;
                message.obj = "全部;null,null,null";
                handler1.sendMessage(message);
            }
            dismiss();
        });

        prevStepTv.setOnClickListener(v -> {
            // From step n, the list shown becomes the stored list of level n-1 and city is rebuilt
            // from the remaining picks. For example, from step 2 with picks A and B it shows
            // list2, nulls selectedArea3 and displays "A B". The pick of the level returned to is
            // kept, so confirming at once still reports it.
            if (step == 0){
                ToastUtils.showToast("已经在最上层了");
            }else if (step == 1){
                step = 0;
                adapter.resetData(list1);
                adapter.notifyDataSetChanged();
                selectedArea2 = null;
                city = selectedArea1.getName();
                cityTv.setText(city);

            }else if (step == 2){
                step = 1;
                adapter.resetData(list2);
                adapter.notifyDataSetChanged();
                selectedArea3 = null;
                city = selectedArea1.getName()+" "+selectedArea2.getName();
                cityTv.setText(city);

            }else if (step == 3){
                step = 2;
                adapter.resetData(list3);
                adapter.notifyDataSetChanged();
                selectedArea4 = null;
                city = selectedArea1.getName()+" "+selectedArea2.getName() + " " + selectedArea3.getName();
                cityTv.setText(city);
            }
        });
        ListView listView = mMenuView.findViewById(R.id.list_view);
        // The adapter starts on list1, which is empty until the first reply arrives. resetData is
        // later given another level's list, and notifyDataSetChanged redraws the rows.
        adapter = new AAComAdapter<AreaBean>(context, R.layout.city_item_layout, list1) {
            @Override
            public void convert(AAViewHolder holder, AreaBean areaBean) {
                holder.setText(R.id.name_tv, areaBean.getName());
                // The listener reads step when the row is tapped, not when it was bound, so the
                // same row views serve every level.
                holder.getConvertView().setOnClickListener(v -> {
                    // Levels 0 to 2 raise step before fetching, so getAreaList records the new
                    // level. For example, a tap at step 0 sets step to 1 and stores selectedArea1,
                    // and the reply then fills list2.
                    if (step == 0){
                        step = 1;
                        selectedArea1 = areaBean;
                        city = selectedArea1.getName();
                        setData2(selectedArea1.getCode());
                    }else if (step == 1){
                        step = 2;
                        selectedArea2 = areaBean;
                        city = selectedArea1.getName()+" "+selectedArea2.getName();
                        setData3(selectedArea2.getCode());
                    }else if (step == 2){
                        step = 3;
                        selectedArea3 = areaBean;
                        city = selectedArea1.getName()+" "+selectedArea2.getName() + " " + selectedArea3.getName();
                        setData4(selectedArea3.getCode());
                    }else {
                        selectedArea4 = areaBean;
                        city = selectedArea1.getName()+" "+selectedArea2.getName() + " " + selectedArea3.getName() + " " + selectedArea4.getName();
                    }
                    cityTv.setText(city);
                });
            }
        };
        listView.setAdapter(adapter);

        // The result is city, a semicolon, then the codes of the leading non-null picks joined by
        // commas. For example, picks A (code c1) and B (code c2) give "A B;c1,c2", and building
        // stops at the first null pick.
        sureTv.setOnClickListener(v -> {
           if (selectedArea1 != null){
               String result = city + ";" + selectedArea1.getCode();
               if (selectedArea2 != null){
                   result += "," + selectedArea2.getCode();
                   if (selectedArea3 != null){
                       result += "," + selectedArea3.getCode();
                       if (selectedArea4 != null){
                           result += "," + selectedArea4.getCode();
                       }
                   }
               }
               MyLog.e("TAG","here is result===>" + result);

               Message message = new Message();
               message.what = 1;
               message.obj = result;
               handler1.sendMessage(message);
               dismiss();
           }else {
              if (isAll){
                  Message message = new Message();
                  message.what = 1;
                  message.obj = "全部;null,null,null,null";
                  handler1.sendMessage(message);
                  dismiss();
              }
           }
        });

        // A release above the top of pop_layout, that is above the panel, dismisses the popup.
        // Returning true consumes every touch on the content view.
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

        setContentView(mMenuView);
        setWidth(LinearLayout.LayoutParams.MATCH_PARENT);
        setHeight(LinearLayout.LayoutParams.MATCH_PARENT);
        setFocusable(false);
        ColorDrawable dw = new ColorDrawable(context.getResources().getColor(R.color.transparent_30));
        setBackgroundDrawable(dw);
        setOutsideTouchable(true);
        // Loads the top level with parent code "40" while step is 0, so the reply fills list1.
        getAreaList("40");
    }

    /**
     * Holds the space-joined names of the current picks, for example "A B C". It is shown in
     * cityTv and used as the text part of the confirm result.
     */
    String city = "";

    /**
     * Results arrive asynchronously through the token callback and the HTTP callback. Without a
     * network connection a toast is shown and the list returns to the previous level.
     */
    private void getAreaList(String pcode){
        // level and seq are captured at send time. Incrementing requestSeq here makes every
        // earlier reply that is still outstanding stale.
        final int level = step;
        final int seq = ++requestSeq;
        if (!HttpUtil.isNetworkConnected(context)){
            ToastUtils.showToast(context,"网络连接不可用");
            stepBack(seq, level);
            return;
        }
        // The token is fetched first. The area request is sent only from its success callback,
        // with the token as the X-token header and pcode as a query parameter.
        TokenManager.getInstance(context).getToken(new TokenManager.TokenCallback() {
            @Override
            public void onSuccess(String token) {
                RequestParams params = Tool.getParams("", context,
                        "https://wx.area-service.example/api/area/areaCode/getAreaCodeList");
                params.addHeader("X-token", token);
                params.addQueryStringParameter("pcode", pcode);
                x.http().get(params, new Callback.CommonCallback<String>() {
                            @Override
                            public void onSuccess(String result) {
                                Log.d("result",result);
                                // Parsing happens before the staleness check, so a stale reply is
                                // still parsed and then ignored.
                                BaseResponse<List<AreaBean>> bean = BaseResponse.parse(result, new TypeToken<BaseResponse<List<AreaBean>>>() {});
                                // Drops the reply if a newer request was sent or the user has
                                // moved to another level since; stepBack checks the same pair.
                                if (seq != requestSeq || level != step) {
                                    return;
                                }
                                // Only a parsed body with statusCode 1 counts as success. A null
                                // parse result or any other code shows a toast and goes back one
                                // level.
                                if (bean != null && bean.getStatusCode() == 1) {
                                    List<AreaBean> list = bean.getDataPoints();
                                    // An empty or missing list returns to the previous level's
                                    // items.
                                    if (list == null || list.isEmpty()){
                                        stepBack(seq, level);
                                        return;
                                    }
                                    // step equals the level this request was sent for.
                                    if (step == 0){
                                        // The field is replaced rather than copied into, so this
                                        // reply becomes the list that a later previous-step tap
                                        // shows again.
                                        list1 = list;
                                        adapter.resetData(list1);
                                        adapter.notifyDataSetChanged();
                                    }else if (step == 1){
                                        list2 = list;
                                        adapter.resetData(list2);
                                        adapter.notifyDataSetChanged();
                                    }else if (step == 2){
                                        list3 = list;
                                        adapter.resetData(list3);
                                        adapter.notifyDataSetChanged();
                                    }else if (step == 3){
                                        list4 = list;
                                        adapter.resetData(list4);
                                        adapter.notifyDataSetChanged();
                                    }

                                } else {
                                    ToastUtils.showToast(context, "获取地区数据失败");
                                    stepBack(seq, level);
                                }
                            }

                            @Override
                            public void onError(Throwable ex, boolean isOnCallback) {
                                // Network and HTTP failures take the same route as a bad status
                                // code.
                                ex.printStackTrace();
                                ToastUtils.showToast(context, "获取地区数据失败");
                                stepBack(seq, level);
                            }

                            // Cancellation runs no stepBack, so step stays on the advanced level.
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
                // Without a token no area request is sent, and the list goes back one level as for
                // any other failure.
                ToastUtils.showToast(context, "获取token失败");
                stepBack(seq, level);
            }
        });
    }

    /**
     * Does nothing for a stale request or at level 0, which has no earlier list. Otherwise step
     * drops by one and that level's stored list is shown: for example, a failed level-2 fetch
     * returns to step 1 and shows list2. The selected areas and city are left as they were.
     */
    private void stepBack(int seq, int level) {
        if (seq != requestSeq || level != step || level == 0) {
            return;
        }
        step = level - 1;
        // level is 1 to 3 here, so step is 0 to 2 and list4 is never needed.
        adapter.resetData(step == 0 ? list1 : step == 1 ? list2 : list3);
        adapter.notifyDataSetChanged();
    }

    /**
     * Empties the stored list of the level about to be fetched; a successful reply then replaces
     * the field with a new list. setData3 and setData4 do the same for list3 and list4.
     */
    private void setData2(String code){
        list2.clear();
        getAreaList(code);
    }

    private void setData3(String code){
        list3.clear();
        getAreaList(code);
    }

    private void setData4(String code){
        list4.clear();
        getAreaList(code);
    }

    /**
     * Must run after construction, because only this call applies the isAll visibility. Passing
     * true hides the confirm button, which leaves the close button's fixed string as the only
     * result.
     */
    public void setAllCity(boolean isAll){
        this.isAll = isAll;

        if (isAll){
            sureTv.setVisibility(View.GONE);
        }else {
            sureTv.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Anchors the popup at the bottom of the window that holds v, with no offset. Because width
     * and height match the parent, it covers that window.
     */
    public void showBottom(View v) {
        //popWindow展示的位置
        showAtLocation(v, Gravity.BOTTOM, 0, 0);
    }

}

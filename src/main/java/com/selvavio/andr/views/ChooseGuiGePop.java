/*
 * Shows a full-screen popup where the user picks one value per specification group of a goods item
 * and reports the outcome to the caller's Handler. The constructor inflates the layout and fetches
 * the groups. handleSelectedSkus then reconciles the caller's earlier selections with them.
 * initGuiGeListView draws one row per group, getNewSkus refetches the groups after a changed one,
 * and getSKUDetail resolves the current selections to a single SKU and shows it. guiGeList and
 * selectedSkus are shared by all these steps and are matched by position: entry i of selectedSkus
 * belongs to group i. Each request first checks connectivity and asks TokenManager for a token, so
 * every update arrives later in a callback.
 */
package com.selvavio.andr.views;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.google.gson.reflect.TypeToken;
import com.selvavio.andr.R;
import com.selvavio.andr.bean.BaseResponse;
import com.selvavio.andr.bean.GoodsSkuDetailBean;
import com.selvavio.andr.bean.JDGoodBean;
import com.selvavio.andr.bean.JDGuiGeBean;
import com.selvavio.andr.bean.JDGuiGeSpecBean;
import com.selvavio.andr.bean.SelectedSkuAttr;
import com.selvavio.andr.bean.SkuSelectResult;
import com.selvavio.andr.util.GlideRoundTransform;
import com.selvavio.andr.util.HttpUtil;
import com.selvavio.andr.util.ToastUtils;
import com.selvavio.andr.util.TokenManager;
import com.selvavio.andr.util.Tool;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.common.util.LogUtil;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class ChooseGuiGePop extends PopupWindow {
    private Context context;
    private String projectId;
    private JDGoodBean goodBean;
    /**
     * Spec groups currently shown, in display order; each carries its selectable values, and it is
     * replaced or rebuilt whenever the server returns groups.
     */
    private List<JDGuiGeBean> guiGeList=new ArrayList<>();
    /**
     * Chosen value per group, aligned by index with guiGeList; when the caller passes a non-null
     * list, that same list is changed in place by add, clear and setAttrValue.
     */
    private List<SelectedSkuAttr> selectedSkus;
    /**
     * Result of the most recent successful SKU lookup; it stays null until one succeeds and is
     * what confirm hands back.
     */
    private GoodsSkuDetailBean skuDetailBean;

    private LinearLayout ll_guige_container;
    private ImageView goodIv;
    private TextView goodNameTv,goodIdTv;

    /**
     * The handler receives what 101 for reselect, and what 102 carrying a SkuSelectResult on
     * confirm.
     */
    public ChooseGuiGePop(Context context, String projectId, JDGoodBean goodBean,List<SelectedSkuAttr> selectedSkus, Handler handler){
        super();
        this.context=context;
        this.projectId=projectId;
        this.goodBean=goodBean;
        this.selectedSkus=selectedSkus;
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // 引入窗口配置文件
        final View mMenuView = inflater.inflate(R.layout.layout_choose_guige_pop, null);
        goodIv=mMenuView.findViewById(R.id.iv_goods_img);
        goodNameTv=mMenuView.findViewById(R.id.tv_goods_name);
        goodIdTv=mMenuView.findViewById(R.id.tv_goods_id);
        ll_guige_container=mMenuView.findViewById(R.id.ll_guige_container);
        Button btn_reselect = (Button) mMenuView.findViewById(R.id.btn_reselect);
        Button btn_confirm = (Button) mMenuView.findViewById(R.id.btn_confirm);
        ImageView iv_cancel = (ImageView) mMenuView.findViewById(R.id.iv_cancel);

        iv_cancel.setOnClickListener(view -> {
            dismiss();
        });
        btn_reselect.setOnClickListener(view -> {
            // Only notifies the caller; the popup stays open and selectedSkus is not touched here.
            handler.sendEmptyMessage(101);
        });
        btn_confirm.setOnClickListener(view -> {
            Message message = new Message();
            message.what=102;
            // this.selectedSkus reads the field rather than the shadowing constructor parameter,
            // because handleSelectedSkus may have swapped a null list for a new one. skuDetailBean
            // is still null if no lookup has succeeded yet.
            message.obj=new SkuSelectResult(skuDetailBean,this.selectedSkus);
            handler.sendMessage(message);
            dismiss();
        });
        // 设置弹出窗体的View
        this.setContentView(mMenuView);
        // 设置弹出窗体的宽
        this.setWidth(WindowManager.LayoutParams.MATCH_PARENT);
        // 设置弹出窗体的高
        this.setHeight(WindowManager.LayoutParams.MATCH_PARENT);
        // 设置弹出窗体不获取焦点
        this.setFocusable(false);
        // 实例化一个ColorDrawable颜色为半透明
        ColorDrawable dw = new ColorDrawable(context.getResources().getColor(R.color.transparent_30));
        // 设置弹出窗体的背景
        this.setBackgroundDrawable(dw);
        // mMenuView添加OnTouchListener监听判断获取触屏位置如果在选择框外面则销毁弹出框
        mMenuView.setOnTouchListener(new View.OnTouchListener() {

            // y is the screen position of the touch and is compared with the screen top of
            // pop_layout. Releasing a touch above the panel dismisses the popup. Returning true
            // consumes every touch so nothing reaches the window underneath.
            public boolean onTouch(View v, MotionEvent event) {
                int[] location = new int[2];
                mMenuView.findViewById(R.id.pop_layout).getLocationOnScreen(location);
                int height= location[1];
                // Raw Y is in screen coordinates, matching getLocationOnScreen; for example, with
                // the panel top at 600 a release at 400 gives y<height and dismisses, while a
                // release at 700 does not.
                int y = (int) event.getRawY();
                LogUtil.e("height = "+height);
                LogUtil.e("y = "+y);
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (y<height) {
                        dismiss();
                    }
                }
                //return false不拦截，可以向下走穿透效果 return true拦截
                return true;
            }
        });
        setOutsideTouchable(true);

        // Loading starts during construction, so the views stay empty until the responses arrive
        // and fill them.
        getGuige();
    }

    private void getGuige(){
        // When offline the method returns after the toast, so no groups load and nothing else in
        // the chain runs.
        if (!HttpUtil.isNetworkConnected(context)){
            ToastUtils.showToast(context, "网络连接不可用");
            return;
        }
        TokenManager.getInstance(context).getToken(new TokenManager.TokenCallback() {
            @Override
            public void onSuccess(String token) {
                RequestParams params = Tool.getParams("", context, "https://api.service.example/api/donatemethod/wishDonateGoodsku/front/getAll");
                params.addHeader("X-token", token);
                // Both identifiers go in the query string of a GET, unlike the two later calls,
                // which post a JSON body.
                params.addQueryStringParameter("id", goodBean.getId());
                params.addQueryStringParameter("tenantId", goodBean.getTenantId());
                x.http().get(params, new Callback.CommonCallback<String>() {
                    @Override
                    public void onSuccess(String result) {
                        //解析result
                        Log.d("result", result);
                        BaseResponse<List<JDGuiGeBean>> bean = BaseResponse.parse(result, new TypeToken<BaseResponse<List<JDGuiGeBean>>>() {});
                        // A status code of 1 is the only success case; a null parse result or any
                        // other code ends the chain with a toast.
                        if (bean != null && bean.getStatusCode() == 1) {
                            List<JDGuiGeBean> items=bean.getDataPoints();
                            // Replaces the list wholesale; the groups from this response are the
                            // starting point for everything that follows.
                            guiGeList=items;
                            handleSelectedSkus();
                        } else {
                            ToastUtils.showToast(context, "获取数据失败");
                        }
                    }

                    @Override
                    public void onError(Throwable ex, boolean isOnCallback) {
                       ex.printStackTrace();
                        ToastUtils.showToast(context, "获取数据失败");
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
            public void onFailure(String msg) {
                ToastUtils.showToast(context, "获取token失败");
            }
        });
    }

    /**
     * This picks how to rebuild the state. An empty selection is seeded from the server defaults.
     * More than one entry means later groups may depend on earlier ones, so they are refetched
     * starting after group 0. A single entry draws the group list and goes straight to the SKU
     * lookup.
     */
    private void handleSelectedSkus() {
        // A null list from the caller is turned into a new list owned by the popup, which is why
        // later code can call size() and add on it.
        if (selectedSkus==null) {
            selectedSkus = new ArrayList<>();
        }
        if (selectedSkus.size()==0){
            //初始化,设置默认选中的属性
            if (guiGeList != null && !guiGeList.isEmpty()) {
                for (JDGuiGeBean g:guiGeList) {
                    // Each spec flagged "true" adds one entry. A group with no default adds none
                    // and a group with two adds two, so entries line up with groups only when
                    // every group has exactly one default.
                    if (g.getSpecList() != null && !g.getSpecList().isEmpty() ) {
                        for(JDGuiGeSpecBean gSpec: g.getSpecList()) {
                            if ("true".equals(gSpec.getDefaultSelected())) {
                                SelectedSkuAttr attr = new SelectedSkuAttr();
                                attr.setAttrName(gSpec.getSpecName());
                                attr.setAttrValue(gSpec.getSpecValue());
                                selectedSkus.add(attr);
                            }
                        }
                    }
                }
                initGuiGeListView();
            }
            // Runs even when guiGeList is empty; in that case selectedSkus stays empty and the
            // lookup is sent with an empty goodSkus array.
            getSKUDetail(); //根据已选择的属性信息查询最终的商品sku
        }else if (selectedSkus.size()>1){
            //有已选择的属性信息，需要先根据属性信息获取后续的属性列表
            getNewSkus(0);
        }else{//长度为1
            initGuiGeListView();
            getSKUDetail(); //根据选择的属性信息查询最终的商品sku
        }
    }

    private void initGuiGeListView() {
        // Rebuilds every row from scratch, so calling it again after any change is enough to
        // redraw the highlights.
        ll_guige_container.removeAllViews();
        for (int i=0; i<guiGeList.size(); i++){
            View item_layout = ((LayoutInflater)context.getSystemService(context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.attr_item_layout, null);
            TextView name_tv =item_layout.findViewById(R.id.name_tv);
            LineWrapLayout attr_value_layout =item_layout.findViewById(R.id.attr_value_layout);
            name_tv.setText(guiGeList.get(i).getSpecName());
            attr_value_layout.removeAllViews();
            for(int j=0; guiGeList.get(i).getSpecList() != null && j<guiGeList.get(i).getSpecList().size(); j++){
                String value=guiGeList.get(i).getSpecList().get(j).getSpecValue();
                View value_tv = ((LayoutInflater)context.getSystemService(context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.attr_value_layout, null);
                TextView valTV=value_tv.findViewById(R.id.value_tv);
                valTV.setText(value);
                // Highlights by position: value j of group i is red only if entry i of
                // selectedSkus holds the same text. The size check leaves groups that have no
                // entry unhighlighted.
                if (selectedSkus != null && i < selectedSkus.size() && TextUtils.equals(selectedSkus.get(i).getAttrValue(), value) ) {
                    valTV.setBackgroundResource(R.drawable.red_bg_r2_2);
                    valTV.setTextColor(context.getColor(R.color.red));

                }else{
                    valTV.setBackgroundResource(R.drawable.black_bg_r2);
                    valTV.setTextColor(context.getColor(R.color.blue_black_l));
                }
                // Copies the loop index into an effectively final local so the click lambda can
                // use it.
                int finalI = i;
                value_tv.setOnClickListener(view -> {
                    // Expects selectedSkus to hold an entry at this group's index; clicking the
                    // value already chosen does nothing.
                    if (!TextUtils.equals(selectedSkus.get(finalI).getAttrValue(), value)){
                        selectedSkus.get(finalI).setAttrValue(value);
                        // Redraws at once so the new highlight shows before the network reply
                        // comes back.
                        initGuiGeListView();
                        //重新搜索下级列表
                        if (finalI!=guiGeList.size()-1){//不是末级
                            getNewSkus(finalI);
                        }else{
                            getSKUDetail();
                        }
                    }
                });
                attr_value_layout.addView(value_tv);

            }
            ll_guige_container.addView(item_layout);
        }
    }

    private void getNewSkus(int index){
        Log.d("ChooseGuiGePop", "getNewSkus index: "+index);
        if (!HttpUtil.isNetworkConnected(context)){
            ToastUtils.showToast(context, "网络连接不可用");
            return;
        }
        TokenManager.getInstance(context).getToken(new TokenManager.TokenCallback() {
            @Override
            public void onSuccess(String token) {
                //goodID及已选择的属性拼接
                JSONObject goodSkus= new JSONObject();
                JSONArray SUBJSONARRAY=new JSONArray();
                try {
                    goodSkus.put("id", goodBean.getId());
                    goodSkus.put("tenantId", goodBean.getTenantId());
                    // Sends only the selections for groups 0 through index, so selectedSkus must
                    // hold more than index entries. With index 1 and [Color=Red, Size=M, Style=A],
                    // specList holds just Color and Size.
                    for(SelectedSkuAttr a: selectedSkus.subList(0, index+1)) {
                        JSONObject subJO = new JSONObject();
                        subJO.put("specName", a.getAttrName());
                        subJO.put("specValue", a.getAttrValue());
                        SUBJSONARRAY.put(subJO);
                    }
                    goodSkus.put("specList", SUBJSONARRAY);
                    Log.d("goodSkus_json", goodSkus.toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Posts the JSON built above as the body; if building it threw, whatever keys were
                // already put are still sent.
                RequestParams params = Tool.getParams(goodSkus.toString(),context, "https://api.service.example/api/donatemethod/wishDonateGoodsku/front/getSurplus");
                params.addHeader("X-token", token);
                x.http().post(params, new Callback.CommonCallback<String>() {
                    @Override
                    public void onSuccess(String result) {
                        //解析result
                        Log.d("result", result);
                        BaseResponse<List<JDGuiGeBean>> bean = BaseResponse.parse(result, new TypeToken<BaseResponse<List<JDGuiGeBean>>>() {});
                        if (bean != null && bean.getStatusCode() == 1) {
                            //调整guiGeList, 增加刚取到的列表数据
                            List<JDGuiGeBean> items=bean.getDataPoints();
                            // Through this subList view guiGeList becomes groups 0..index followed
                            // by the newly fetched groups. With index 1 and a reply of [Style], it
                            // reads Color, Size, Style.
                            guiGeList=guiGeList.subList(0, index+1);
                            guiGeList.addAll(items);
                            //需要更新原来规格的已选值
                            List<SelectedSkuAttr> oldSkus = new ArrayList<>(selectedSkus);
                            // Clearing the subList view removes the entries after index from
                            // selectedSkus itself, leaving only the selections that were sent.
                            selectedSkus.subList(index+1, selectedSkus.size()).clear();
                            for (int i=0; i < items.size(); i++){
                                SelectedSkuAttr attr = new SelectedSkuAttr();
                                attr.setAttrName(items.get(i).getSpecName());
                                for (int j=0; j<oldSkus.size(); j++){
                                    // Carries an earlier choice over by group name, with the last
                                    // match winning; Style=A from the example survives if Style
                                    // comes back.
                                    if (TextUtils.equals(oldSkus.get(j).getAttrName(), items.get(i).getSpecName())) {
                                        attr.setAttrValue(oldSkus.get(j).getAttrValue());
                                    }
                                }
                                for (int k=0; items.get(i).getSpecList() != null && k < items.get(i).getSpecList().size(); k++) {
                                    // A default flagged by the server overrides any carried-over
                                    // value, and the last flagged spec wins. A group with neither
                                    // keeps a null value, which is still sent in the lookup.
                                    if ("true".equals(items.get(i).getSpecList().get(k).getDefaultSelected())) {
                                        attr.setAttrValue(items.get(i).getSpecList().get(k).getSpecValue());
                                    }
                                }
                                selectedSkus.add(attr);
                            }
                            // Redraws with the rebuilt lists before the lookup, so the highlights
                            // reflect the defaults and carried-over values.
                            initGuiGeListView();
                            getSKUDetail(); //根据选择的属性信息查询最终的商品sku
                        } else {
                            ToastUtils.showToast(context, "获取数据失败");
                        }
                    }

                    @Override
                    public void onError(Throwable ex, boolean isOnCallback) {
                        ex.printStackTrace();
                        ToastUtils.showToast(context, "获取数据失败");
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
            public void onFailure(String msg) {
                ToastUtils.showToast(context, "获取token失败");
            }
        });
    }

    private void getSKUDetail(){
        Log.d("ChooseGuiGePop", "getSKUDetail called");
        if (!HttpUtil.isNetworkConnected(context)){
            ToastUtils.showToast(context, "网络连接不可用");
            return;
        }
        TokenManager.getInstance(context).getToken(new TokenManager.TokenCallback() {
            @Override
            public void onSuccess(String token) {
                //goodID及已选择的属性拼接
                JSONObject goodSkus= new JSONObject();
                JSONArray SUBJSONARRAY=new JSONArray();
                try {
                    // This body uses the goodId and goodSkus keys and every current selection,
                    // whereas getNewSkus sends id, tenantId and specList with a prefix only.
                    goodSkus.put("goodId", goodBean.getId());
                    for(SelectedSkuAttr a: selectedSkus) {
                        JSONObject subJO = new JSONObject();
                        subJO.put("specName", a.getAttrName());
                        subJO.put("specValue", a.getAttrValue());
                        SUBJSONARRAY.put(subJO);
                    }
                    goodSkus.put("goodSkus", SUBJSONARRAY);
                    Log.d("goodSkus_json", goodSkus.toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                RequestParams params = Tool.getParams(goodSkus.toString(), context, "https://api.service.example/api/donatemethod/wishDonateGoodsku/front/getSkuBySpu");
                params.addHeader("X-token", token);
                x.http().post(params, new Callback.CommonCallback<String>() {
                    @Override
                    public void onSuccess(String result) {
                        //解析result
                        Log.d("result", result);
                        BaseResponse<GoodsSkuDetailBean> bean = BaseResponse.parse(result, new TypeToken<BaseResponse<GoodsSkuDetailBean>>() {});
                        if (bean != null && bean.getStatusCode() == 1) {
                            //显示sku详情
                            GoodsSkuDetailBean item=bean.getDataPoints();
                            skuDetailBean=item;
                            Glide.with(context)
                                    .load(skuDetailBean.getSimpleImgUrl())
                                    .apply(new RequestOptions().transform(new GlideRoundTransform(context, 8)))
                                    .into(goodIv);
                            // Shows the jdSpec text when it is non-empty and falls back to skuName
                            // otherwise.
                            goodNameTv.setText(!TextUtils.isEmpty(skuDetailBean.getJdSpec())? skuDetailBean.getJdSpec():skuDetailBean.getSkuName());
                            goodIdTv.setText("编号："+(skuDetailBean.getSkuid()));
                        } else {
                            ToastUtils.showToast(context, "获取数据失败");
                        }
                    }

                    @Override
                    public void onError(Throwable ex, boolean isOnCallback) {
                        ex.printStackTrace();
                        // On failure, skuDetailBean and the header views keep the previous
                        // lookup's values, if there were any.
                        ToastUtils.showToast(context, "获取数据失败");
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
            public void onFailure(String msg) {
                ToastUtils.showToast(context, "获取token失败");
            }
        });
    }
}

/*
 * Shows the detail screen for one goods SKU. initView reads the project id, goods bean, previous
 * SKU selection and display mode from the launching Intent, then getData gets a token and requests
 * the SKU detail. A successful response fills the banner pager, the attribute list (cut to seven
 * rows when longer than six), the name, and the introduction images pulled out of the HTML. A
 * daemon Timer posts a message every four seconds to the main-thread handler, which moves the
 * banner pager, while page-change callbacks keep the dot row and the shared position counter in
 * step. The spec popup either reopens the goods list or hands the chosen SKU back to the caller
 * through setResult.
 */
package com.selvavio.andr.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.google.gson.reflect.TypeToken;
import com.selvavio.andr.R;
import com.selvavio.andr.adapter.AAComAdapter;
import com.selvavio.andr.adapter.AAViewHolder;
import com.selvavio.andr.adapter.MyPagerAdapter;
import com.selvavio.andr.bean.BaseResponse;
import com.selvavio.andr.bean.CategoryAttrBean;
import com.selvavio.andr.bean.JDGoodBean;
import com.selvavio.andr.bean.JDGoodDetailBean;
import com.selvavio.andr.bean.SelectedSkuAttr;
import com.selvavio.andr.bean.SkuSelectResult;
import com.selvavio.andr.util.HttpUtil;
import com.selvavio.andr.util.ToastUtils;
import com.selvavio.andr.util.TokenManager;
import com.selvavio.andr.util.Tool;
import com.selvavio.andr.views.ChooseGuiGePop;
import com.selvavio.andr.views.MyListView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.xutils.common.Callback;
import org.xutils.ex.HttpException;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_jd_good_detail)
public class JDGoodDetailActivity extends BaseActivity
{
    private static final String TAG = JDGoodListActivity.class.getName();
    /**
     * Message code that the Timer task sends to handler; handleMessage moves the banner pager only
     * on this code.
     */
    private static final int SET_VIEWPAGER = 3;
    @ViewInject(R.id.title)
    private TextView title;
    @ViewInject(R.id.good_name_tv)
    private TextView good_name_tv;
    @ViewInject(R.id.guige_tv)
    private TextView guige_tv;
    @ViewInject(R.id.good_attr_lv)
    private MyListView good_attr_lv;
    @ViewInject(R.id.content_ll)
    private LinearLayout content_ll;
    @ViewInject(R.id.expand_ll)
    private LinearLayout expand_ll;
    @ViewInject(R.id.expand_iv)
    private ImageView expand_iv;
    @ViewInject(R.id.expand_tv)
    private TextView expand_tv;
    @ViewInject(R.id.bottom_layout)
    private RelativeLayout bottom_layout;
    @ViewInject(R.id.main_layout)
    private View main_layout;
    @ViewInject(R.id.scrollimg)
    private ViewPager scrollimg;
    @ViewInject(R.id.pointline)
    private LinearLayout pointline;
    /**
     * Created once on the first banner setup and cancelled in onDestroy; its thread is a daemon,
     * so it does not keep the process alive.
     */
    private Timer timer;

    private String projectId;
    private JDGoodBean jdGoodBean;
    private JDGoodDetailBean detailBean;
    /**
     * Banner image URLs, replaced by the SKU image list on a successful load; the auto-scroll
     * handler also reads its size to know when to wrap to page 0.
     */
    private List<String> bannerslList = new ArrayList<>();
    /**
     * Declared as ArrayList because it is passed as is to putStringArrayListExtra for the image
     * viewer.
     */
    private ArrayList<String> imageList = new ArrayList<>();
    private List<CategoryAttrBean> categoryAttrList = new ArrayList<>();
    private List<SelectedSkuAttr> selectedSkuAttrs = new ArrayList<>();
    /**
     * Next page the auto-scroll handler will show; onPageSelected overwrites it, so a manual swipe
     * moves the auto-scroll on from the swiped page.
     */
    private int viewPagerCount = 0;
    private int type=0; //1-加载后弹出规格选择 2-隐藏底部栏

    private AAComAdapter<CategoryAttrBean> aaComAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Views must be injected before initView, because initView and the adapter use the
        // injected fields at once.
        x.view().inject(this);
        initView();
    }

    @Override
    protected void onDestroy() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    protected void initView() {
        super.initView();
        title.setText("物品分类");
        projectId = getIntent().getStringExtra("projectId");
        jdGoodBean = (JDGoodBean) getIntent().getSerializableExtra("goodBean");
        // Previous selection from the caller; null when the extra is absent, and handed to the
        // spec popup unchanged.
        selectedSkuAttrs = (List<SelectedSkuAttr>) getIntent().getSerializableExtra("selectedSku");
        type = getIntent().getIntExtra("type",0);
        if (type==2){
            bottom_layout.setVisibility(View.GONE);
        }
        // Adapter over the visible attribute rows; getData and the expand toggle swap its data
        // with resetData, so it starts out empty.
        aaComAdapter = new AAComAdapter<CategoryAttrBean>(this, R.layout.item_jd_good_attr, categoryAttrList) {
            @Override
            public void convert(AAViewHolder holder, CategoryAttrBean categoryAttrBean) {
                holder.setText(R.id.attr_name_tv, categoryAttrBean.getCateAttrName());
                String value="";
                // Joins the attribute values with commas and no trailing comma, e.g.
                // ["red","blue"] gives "red,blue"; an empty value list gives "".
                for (int i=0;i<categoryAttrBean.getCateAttrValList().size();i++){
                    if (i!=categoryAttrBean.getCateAttrValList().size()-1){
                        value = value + categoryAttrBean.getCateAttrValList().get(i)+",";
                    }else {
                        value = value + categoryAttrBean.getCateAttrValList().get(i);
                    }
                }
                holder.setText(R.id.attr_value_tv,value);
            }
        };
        good_attr_lv.setAdapter(aaComAdapter);
        // Runs after the adapter is attached, so the response handler can refresh it directly.
        getData();

    }

    @Event(value = {R.id.back,R.id.choose_btn,R.id.expand_tv},type = View.OnClickListener.class)
    private void onBtnClick(View view){
        switch (view.getId()){
            case R.id.back:
                finish();
                break;
            case R.id.choose_btn:
                showAreaPicker();
                break;
            case R.id.expand_tv:
                // The current label decides the direction: "展开" shows the full list from
                // detailBean, any other label collapses back to the first seven rows. Both
                // branches read detailBean, which only getData sets.
                if (expand_tv.getText().toString().equals("展开")){
                    expand_tv.setText("收起");
                    expand_iv.setImageResource(R.mipmap.good_arrow_up);
                    categoryAttrList = detailBean.getCategoryAttrList();
                    aaComAdapter.resetData(categoryAttrList);
                    aaComAdapter.notifyDataSetChanged();
                }else {
                    expand_tv.setText("展开");
                    expand_iv.setImageResource(R.mipmap.good_arrow_down);
                    // Takes the same seven-row slice that getData shows on first load, so
                    // collapsing returns the list to its first-loaded state.
                    categoryAttrList = detailBean.getCategoryAttrList().subList(0,7);
                    aaComAdapter.resetData(categoryAttrList);
                    aaComAdapter.notifyDataSetChanged();
                }
                break;
            default:
                break;
        }
    }

    private void getData() {
        // 1. 检查网络
        if (!HttpUtil.isNetworkConnected(this)) {
            noNetError();
            return;
        }
        // 2. 获取 Token
        TokenManager tokenManager = TokenManager.getInstance(this);
        // The detail request is built only inside the token callback, so it always carries a
        // freshly obtained token in the X-token header.
        tokenManager.getToken(new TokenManager.TokenCallback()
        {
            @Override
            public void onSuccess(String accessToken) {
                // 3. 使用 Token 发起业务请求
                String url = "https://app.example/api/donatemethod/wishDonateGoodsku/front/getSkuDetail";
                RequestParams params = Tool.getParams("", JDGoodDetailActivity.this, url);
                params.addHeader("X-token", accessToken); // 使用传入的 token
                params.addQueryStringParameter("methodType", "3");
                // Needs jdGoodBean from the launching Intent; the request is keyed only by this
                // SKU id.
                params.addQueryStringParameter("skuid", jdGoodBean.getSkuid());

                x.http().get(params, new Callback.CommonCallback<String>() {
                    @Override
                    public void onSuccess(String result) {
                        Log.d("result1==", params + result);
                        BaseResponse<JDGoodDetailBean> baseResponse = BaseResponse.parse(result,
                                new TypeToken<BaseResponse<JDGoodDetailBean>>() {});
                        // Only status code 1 counts as success; a null parse result or any other
                        // code goes to the toast branch, which shows the server message when there
                        // is one.
                        if (baseResponse!=null&&baseResponse.getStatusCode()==1){
                            detailBean = baseResponse.getDataPoints();
                            bannerslList = detailBean.getSkuImgList();
                            // The spec heading and list are shown only when there is at least one
                            // attribute. With more than six, e.g. 10, the first seven rows are
                            // shown and the expand row appears; with six or fewer the whole list
                            // is shown.
                            if (detailBean.getCategoryAttrList().size()>0){
                                guige_tv.setVisibility(View.VISIBLE);
                                good_attr_lv.setVisibility(View.VISIBLE);
                                if (detailBean.getCategoryAttrList().size()>6){
                                    categoryAttrList = detailBean.getCategoryAttrList().subList(0,7);
                                    expand_ll.setVisibility(View.VISIBLE);
                                }else {
                                    expand_ll.setVisibility(View.GONE);
                                    categoryAttrList = detailBean.getCategoryAttrList();
                                }
                                aaComAdapter.resetData(categoryAttrList);
                                aaComAdapter.notifyDataSetChanged();
                            }else {
                                guige_tv.setVisibility(View.GONE);
                                good_attr_lv.setVisibility(View.GONE);
                            }
                            good_name_tv.setText(detailBean.getSkuName());
                            // CSS background-image URLs are tried first; img src tags are scanned
                            // only when that finds nothing, so the two sources are never mixed.
                            imageList = extractImageUrls(detailBean.getIntroduce());
                            if (imageList.isEmpty()){
                                imageList = extractImageUrls2(detailBean.getIntroduce());
                            }
                            // Both builders read fields set just above (imageList, bannerslList),
                            // so they must run after those assignments.
                            initContentView();
                            InitTopNewsImages(scrollimg);
                            // Mode 1 opens the spec popup only after the detail has loaded.
                            if (type ==1){
                                showAreaPicker();
                            }
                        }else{
                            ToastUtils.showToast(JDGoodDetailActivity.this,
                                    baseResponse != null ? baseResponse.getStatusMessage() : "获取数据失败");
                            dialogDismiss();
                        }
                    }

                    @Override
                    public void onError(Throwable ex, boolean isOnCallback) {
                        ex.printStackTrace();
                        dialogDismiss();
                        // Only an HttpException with code 401 whose body contains the
                        // not-logged-in text opens LoginActivity and skips the toast; every other
                        // error shows the generic failure toast.
                        if (ex instanceof HttpException) {
                            HttpException httpEx = (HttpException) ex;
                            String errorCode = httpEx.getErrorCode();
                            String resultStr = httpEx.getResult();
                            Log.e(TAG, "HttpException - errorCode: " + errorCode + ", result: " + resultStr);
                            // 检查是否为登录失效
                            if (errorCode.equals("401") && resultStr != null && resultStr.contains("未登录")) {
                                Intent intent = new Intent(JDGoodDetailActivity.this, LoginActivity.class);
                                startActivity(intent);
                                return;
                            }
                        }
                        ToastUtils.showToast(JDGoodDetailActivity.this, "获取数据失败");
                    }

                    @Override
                    public void onCancelled(CancelledException cex) {
                        dialogDismiss();
                    }

                    @Override
                    public void onFinished() {
                    }
                });
            }
            @Override
            public void onFailure(String error) {
                dialogDismiss();
            }
        });
    }

    private void initContentView(){
        // Clears earlier image views so a second load does not append duplicates.
        content_ll.removeAllViews();
        for (int i =0;i<imageList.size();i++){
            ImageView imageView = new ImageView(this);
            imageView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            Glide.with(context)
                    .load(imageList.get(i))
                    .into(imageView);
            int finalI = i;
            // Each image opens the viewer on the full imageList at its own index, captured in
            // finalI because the loop variable is not effectively final.
            imageView.setOnClickListener(v -> {
                Intent intent = new Intent(JDGoodDetailActivity.this, ImageViewerActivity.class);
                intent.putStringArrayListExtra("imageUrls", imageList);
                intent.putExtra("currentPosition", finalI);
                startActivity(intent);
            });
            content_ll.addView(imageView);
        }
    }


    //init滚动图片
    private void InitTopNewsImages(ViewPager vp) {
        // ViewPager的数据源
        List<View> imageViewlist = new ArrayList<View>();
        // viewpager宽度为屏幕宽度，高度固定358dp
        FrameLayout.LayoutParams para = (FrameLayout.LayoutParams) vp.getLayoutParams();
        // The pager is sized to the full window width and a fixed 358dp height; this cast assumes
        // the pager's parent is a FrameLayout.
        double windowWidth = Double.valueOf(Tool.getwindowWidth(this));
        para.height = Tool.dip2px(this, 358);
        para.width = (int) windowWidth;
        // 设置layout的属性
        vp.setLayoutParams(para);
        final MyPagerAdapter mpa = new MyPagerAdapter(imageViewlist);
        vp.setAdapter(mpa);

        // The listener gets the dot row so it can recolour the dots by page index.
        vp.setOnPageChangeListener(new MyHeadViewOnPageChangeListener(pointline));
        try {
            pointline.removeAllViews();
            // 循环加入图片集合
            for (int i = 0; i < bannerslList.size(); i++) {
                // Pages and dots are added in the same order, so dot child i matches page i;
                // onPageSelected relies on this to pick the dot by position.
                View view = getLayoutInflater().inflate(R.layout.card_banner_layout_1, null);
                ImageView famousImg=(ImageView) view.findViewById(R.id.famousImg);
                // A blank URL still gets a page and a dot, just with no image loaded, which keeps
                // the page and dot counts equal.
                if(!TextUtils.isEmpty(bannerslList.get(i))) {//防止没有图片
                    //url图片
                    Glide.with(context).load(bannerslList.get(i)).into(famousImg);
                }
                int finalI = i;
                famousImg.setOnClickListener(v -> {
                    // bannerslList is declared as a List, and the Intent extra needs an ArrayList,
                    // so it is copied first.
                    ArrayList<String> copy = new ArrayList<>(bannerslList); // 复制列表
                    Intent intent = new Intent(JDGoodDetailActivity.this, ImageViewerActivity.class);
                    intent.putStringArrayListExtra("imageUrls", copy);
                    intent.putExtra("currentPosition", finalI); // 用实际所点图片索引
                    startActivity(intent);
                });

                // 加入小点
                ImageView pointImg = new ImageView(this);
                LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(Tool.dip2px(this, 9), Tool.dip2px(this, 5));
                pointImg.setPadding(Tool.dip2px(this, 4), 0, 0, 0);
                // Only the first dot starts red, matching page 0, which the pager shows first.
                if (i == 0) {
                    pointImg.setImageResource(R.drawable.dot_red_2);
                } else {
                    pointImg.setImageResource(R.drawable.dot_gray_2);
                }
                pointImg.setTag(i);
                pointline.addView(pointImg, params1);
                imageViewlist.add(view);
            }
            mpa.notifyDataSetChanged();
        } catch (Exception e) {
            e.printStackTrace();
        }
        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                handler.sendEmptyMessage(SET_VIEWPAGER);
            }
        };
        // The null check stops a repeat call from starting a second timer; the task is then sent
        // to the main-thread handler every 4000 ms after a 1000 ms delay.
        if (timer == null) {
            timer = new Timer(true);
            timer.schedule(task, 1000, 4000);
        }

    }
    /**
     * Keeps the dot row and viewPagerCount in step with whichever page is showing, whether it got
     * there by a swipe or by auto-scroll.
     */
    public class MyHeadViewOnPageChangeListener implements ViewPager.OnPageChangeListener {
        private LinearLayout ll;

        public MyHeadViewOnPageChangeListener(LinearLayout ll) {
            super();
            this.ll = ll;
        }
        @Override
        public void onPageScrollStateChanged(int state) {

        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            // All dots are set grey first, then only the selected position is set red, so exactly
            // one dot is highlighted.
            for (int i = 0; i < ll.getChildCount(); i++) {
                ((ImageView) ll.getChildAt(i)).setImageResource(R.drawable.dot_gray_2);
            }
            ((ImageView) ll.getChildAt(position)).setImageResource(R.drawable.dot_red_2);
            // Storing the selected page lets the auto-scroll handler carry on from a manual swipe
            // instead of jumping back.
            viewPagerCount=position;
        }
    }

    /**
     * Timer callbacks run off the main thread, so the task only sends a message and this
     * main-thread handler changes the pager; onDestroy clears its pending messages.
     */
    Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            try {
                switch (msg.what) {
                    case SET_VIEWPAGER:
                        // Shows page viewPagerCount and then counts up; once the counter reaches
                        // the banner count, e.g. 3 with three banners, it goes back to page 0 and
                        // resets the counter.
                        if (viewPagerCount < bannerslList.size()) {
                            scrollimg.setCurrentItem(viewPagerCount,true);
                            viewPagerCount++;
                        } else {
                            scrollimg.setCurrentItem(0,true);
                            viewPagerCount = 0;
                        }
                        break;
                    default:
                        break;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    };

    private ArrayList<String> extractImageUrls(String html) {
        // 支持 url(... 或 url("... 或 url('... 三种写法，提取 url 内容
        Pattern pattern = Pattern.compile("background-image\\s*:\\s*url\\(['\"]?([^'\")]+)['\"]?\\)", Pattern.CASE_INSENSITIVE | Pattern.MULTILINE);
        Matcher matcher = pattern.matcher(html);
        ArrayList<String> imageUrls = new ArrayList<>();

        while (matcher.find()) {
            // The search goes on from each match, so every background-image URL in the HTML is
            // collected, in order.
            String url = matcher.group(1).trim(); // 去除前后空格

            // 补全协议：//img... 补成 https://img...
            if (url.startsWith("//")) {
                url = "https:" + url;
            }
            // 补全协议：img... 补成 https://img...
            else if (!url.startsWith("http")) {
                url = "https://" + url;
            }
            imageUrls.add(url);
        }

        return imageUrls;
    }

    private ArrayList<String> extractImageUrls2(String html) {
        // Matches only quoted src values; the lazy [^>]*? keeps each match inside a single img
        // tag.
        Pattern pattern = Pattern.compile("<img[^>]*?src\\s*=\\s*['\"]([^'\"]+)['\"]", Pattern.CASE_INSENSITIVE);
        Matcher matcher = pattern.matcher(html);

        ArrayList<String> imageUrls = new ArrayList<>();

        while (matcher.find()) {
            String url = matcher.group(1).trim();

            // 补全协议：//img... 补成 https://img...
            if (url.startsWith("//")) {
                url = "https:" + url;
            }
            // 补全协议：img... 补成 https://img...
            else if (!url.startsWith("http")) {
                url = "https://" + url;
            }

            imageUrls.add(url);
        }

        return imageUrls;
    }


    private void showAreaPicker() {
        // Gives the popup the project, the goods bean, the earlier selection and a callback
        // handler that reacts to codes 101 and 102.
        ChooseGuiGePop chooseGuiGePop = new ChooseGuiGePop(this, projectId, jdGoodBean, selectedSkuAttrs,new Handler(){
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what){
                    // Code 101 opens the goods list for the same project and closes this screen.
                    case 101:
                        Intent intent = new Intent(JDGoodDetailActivity.this, JDGoodListActivity.class);
                        intent.putExtra("projectId",projectId);
                        startActivity(intent);
                        finish();
                        break;
                    // Code 102 returns the chosen SKU detail, the selected attributes and the
                    // goods bean to the caller as RESULT_OK, then closes.
                    case 102:
                        SkuSelectResult result = (SkuSelectResult) msg.obj;
                        Intent intent1 = new Intent();
                        intent1.putExtra("result", result.skuDetailBean);
                        intent1.putExtra("sku",(Serializable) result.selectedSkus);
                        intent1.putExtra("goodBean",jdGoodBean);
                        setResult(RESULT_OK,intent1);
                        finish();
                        break;
                    default:
                        break;
                }
            }
        });
        // Anchored to the main layout, so the popup drops down from the top of the screen content.
        chooseGuiGePop.showAsDropDown(main_layout);
    }
}

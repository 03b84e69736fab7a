/*
 * Runs the pair-donation flow for one project. It first loads the project's donation settings,
 * then its province filter options, and shows a filter popup built from both. When the user picks
 * a province and grade, it fetches up to three matching recipients and shows each as a page of a
 * ViewPager, with dot indicators and a pager height fitted to the visible page. A page's donate
 * button fetches a return URL for that recipient's tenant and opens an order popup; if the tenant
 * auto-invoices, the invoice fields are checked, then the order is posted and the payment screen
 * opens with the returned trade id. Each request first gets a token from TokenManager and sends it
 * in the X-token header, and each step is started from the success callback of the one before, so
 * the steps run as one chain.
 */
package com.selvavio.andr.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.gson.reflect.TypeToken;
import com.selvavio.andr.R;
import com.selvavio.andr.bean.BaseResponse;
import com.selvavio.andr.bean.CreatOrderBean;
import com.selvavio.andr.bean.InvoiceTitleBean;
import com.selvavio.andr.bean.PageResponse;
import com.selvavio.andr.bean.PairDetailBean;
import com.selvavio.andr.bean.PairPersonBean;
import com.selvavio.andr.bean.PairSelectBean;
import com.selvavio.andr.bean.ProvinceBean;
import com.selvavio.andr.util.HttpUtil;
import com.selvavio.andr.util.ToastUtils;
import com.selvavio.andr.util.TokenManager;
import com.selvavio.andr.util.Tool;
import com.selvavio.andr.views.PairCreateOrderPop;
import com.selvavio.andr.views.ProvinceGradePop;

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
 *  结对捐
 */

@ContentView(R.layout.activity_pair_donation)
public class PairDonationActivity extends BaseActivity{

    /**
     * Log tag for the HTTP error logs; it is the simple class name, so it changes if the class is
     * renamed.
     */
    private final String TAG = this.getClass().getSimpleName();

    /**
     * Holds one page per recipient; its height is set from code whenever pages are built or
     * selected, not by the layout.
     */
    @ViewInject(R.id.viewPager)
    private ViewPager viewPager;
    /**
     * Holds one dot per recipient, added by initIndicator in the same order as the pages.
     */
    @ViewInject(R.id.indicatorLayout)
    private LinearLayout indicatorLayout;
    @ViewInject(R.id.title)
    private TextView title_tv;

    /**
     * Inflated pages, one per recipient in mList order. The adapter and both height adjustments
     * index into this list by page position, so it has to stay aligned with mList and with the
     * indicator dots.
     */
    private List<RelativeLayout> imageViews = new ArrayList<>();
    /**
     * Grade options for the filter popup: a local entry with label 不限 (no limit) and category
     * "all" comes first, followed by the amounts from the detail response.
     */
    private List<PairDetailBean.PairDonateAmountsBean> mGradeList = new ArrayList<>();
    /**
     * Province options for the filter popup, replaced wholesale by the filter-parameters response
     * just before the popup opens.
     */
    private List<ProvinceBean> mProvinceList = new ArrayList<>();
    /**
     * Recipients for the current filter. Each successful list query replaces this list, and the
     * page click listeners read it at click time rather than when they were created.
     */
    private List<PairPersonBean> mList = new ArrayList<>();
    /**
     * Detail response for the project; only its donate-amounts list is read, to build mGradeList.
     */
    private PairDetailBean mPairDetailBean;

    /**
     * Filter popup. It is created in openSelectPop and dismissed either when a list query returns
     * recipients or by its cancel button.
     */
    private ProvinceGradePop popupWindow;
    private int mFrom ;
    /**
     * mProjectId comes from the launching intent and is sent as the item id in each request;
     * mEduStage and mProvince hold the last filter choice and are read by getListData.
     */
    private String mProjectId,mEduStage,mProvince;
    /**
     * Anonymity flag kept as a string, "false" until the order popup passes its own value, and
     * sent as-is in the order body.
     */
    private String misAnonymous = "false";
    /**
     * Recipient whose donate button was tapped. It must be set before getReturnUrl, the order
     * popup and submit run, because all three read its id or tenant id.
     */
    private PairPersonBean mPersonBean;
    /**
     * Tenant return URL received by getReturnUrl; submit sends it in the order body, so the order
     * popup is only opened after it arrives.
     */
    private String mReturnUrl;
    /**
     * Order popup, created each time a return URL arrives for a tapped recipient.
     */
    private PairCreateOrderPop popupWindow1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Binds the @ViewInject fields and the @Event click handler; it has to run before
        // initView, which writes to title_tv.
        x.view().inject(PairDonationActivity.this);
        this.initView();
    }

    @Override
    protected void initView() {
        super.initView();
        // Reads the caller's "from" code (0 if absent) and the project id that every request below
        // sends.
        mFrom = getIntent().getIntExtra("from",0);
        mProjectId = getIntent().getStringExtra("projectId");
        title_tv.setText("结对捐");
        // The loading dialog is created here so the request callbacks have a dialog to dismiss.
        loadingDialog = createLoadingDialog(context, null);
        // Starts the request chain: detail, then provinces, then the filter popup.
        getDetailInfo();
    }

    /**
     * Inflates one page per recipient in mList and fills its fields, wires the donate button and
     * the name row, then installs an adapter over imageViews and a listener that keeps the dots
     * and the pager height in step with the selected page.
     */
    private void initViewPager() {
        // 初始化图片
        for (int i = 0; i < mList.size(); i++) {
            RelativeLayout relativeLayout;
            relativeLayout = (RelativeLayout) LayoutInflater.from(context).inflate(R.layout.item_pair_content_layout, null);
            ImageView header_iv = (ImageView) relativeLayout.findViewById(R.id.head_iv);
            TextView grade_tv = (TextView) relativeLayout.findViewById(R.id.grade_tv);
            TextView name_tv = (TextView) relativeLayout.findViewById(R.id.name_tv);
            TextView area_tv = (TextView) relativeLayout.findViewById(R.id.area_tv);
            TextView school_tv = (TextView) relativeLayout.findViewById(R.id.school_tv);
            TextView des_tv = (TextView) relativeLayout.findViewById(R.id.des_tv);
            TextView into_tv = (TextView) relativeLayout.findViewById(R.id.into_tv);
            TextView recept_tv = (TextView) relativeLayout.findViewById(R.id.recept_tv);
            Button donation_btn = (Button) relativeLayout.findViewById(R.id.donation_btn);
            LinearLayout name_ly = (LinearLayout)relativeLayout.findViewById(R.id.name_ly);
            PairPersonBean allocationBean = mList.get(i);
            // Sex "1" shows the boy avatar; any other value, including an empty string, shows the
            // girl avatar. getSex must not return null, since equals is called on it.
            if (allocationBean.getSex().equals("1")) {
                header_iv.setImageResource(R.mipmap.head_boy);
            } else {
                header_iv.setImageResource(R.mipmap.head_girl);
            }
            // A null level shows nothing; a non-null code that getLever does not know also ends up
            // as an empty label.
            grade_tv.setText(allocationBean.getEduLevel() != null ? getLever(allocationBean.getEduLevel()) : "");
            name_tv.setText(allocationBean.getName());
            // The area line is shown only when a province is present, and it joins province, city
            // and area with no separator between them.
            if (!TextUtils.isEmpty(allocationBean.getProvince())) {
                area_tv.setVisibility(View.VISIBLE);
                String provinceStr = allocationBean.getProvince() + allocationBean.getCity() + allocationBean.getArea();
                area_tv.setText(provinceStr);
            } else {
                area_tv.setVisibility(View.GONE);
            }
            if (!TextUtils.isEmpty(allocationBean.getSchoolName())) {
                school_tv.setVisibility(View.VISIBLE);
                school_tv.setText(allocationBean.getSchoolName());
            } else {
                school_tv.setVisibility(View.GONE);
            }
            des_tv.setText("申请理由：" + allocationBean.getFamilyInfo());
            // A recipient with an education stage is offered a one-school-year study and living
            // allowance; one without it gets a plain living allowance. Both texts end with the
            // pair amount followed by 元 (yuan).
            if (!TextUtils.isEmpty(allocationBean.getEduStage())) {
                into_tv.setText("提供一学年学习生活补助" + allocationBean.getPairMoney() + "元");
            } else {
                into_tv.setText("提供生活补助" + allocationBean.getPairMoney() + "元");
            }
            // Names the tenant that receives the donated money.
            recept_tv.setText("善款由【" + allocationBean.getTenantName() + "接收】");
            // Final copy of the loop index so the two click listeners can capture it.
            final int finalI = i;
            donation_btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Looks up the recipient in the current mList and stores it for the order
                    // steps, then asks for that recipient's tenant return URL; the order popup
                    // opens only once that URL arrives.
                    mPersonBean = mList.get(finalI);
                    getReturnUrl(mPersonBean.getTenantId());
                }
            });
            name_ly.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The name row opens the recipient's detail screen with the recipient id and
                    // the project id.
                    Intent intent = new Intent(PairDonationActivity.this, PairPersonDetailActivity.class);
                    intent.putExtra("Id", mList.get(finalI).getId());
                    intent.putExtra("projectId", mProjectId);
                    enterActivity(intent);
                }
            });
            imageViews.add(relativeLayout);
        }
        // 设置适配器
        viewPager.setAdapter(new PagerAdapter() {
            // Pages are built ahead of time, so this adapter only attaches and detaches the stored
            // views. instantiateItem returns the view itself, which is why isViewFromObject can
            // compare by identity.
            @Override
            public int getCount() {
                return imageViews.size();
            }

            @Override
            public Object instantiateItem(View container, int position) {
                // The same RelativeLayout instance is reused each time the pager asks for this
                // position again.
                RelativeLayout relativeLayout = imageViews.get(position);
                ((ViewPager) container).addView(relativeLayout);
                return relativeLayout;
            }

            @Override
            public void destroyItem(View container, int position, Object object) {
                ((ViewPager) container).removeView(imageViews.get(position));
            }

            @Override
            public boolean isViewFromObject(View arg0, Object arg1) {
                return arg0 == arg1;
            }
        });
        // Only page selection is handled; scroll events are ignored.
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            public void onPageScrolled(int arg0, float arg1, int arg2) {}

            public void onPageScrollStateChanged(int arg0) {}

            public void onPageSelected(int position) {
                // Moves the highlighted dot to the selected page.
                updateIndicator(position);
                // 动态调整ViewPager的高度
                final View childView = imageViews.get(position);
                childView.measure(View.MeasureSpec.makeMeasureSpec(viewPager.getWidth(), View.MeasureSpec.EXACTLY),
                        View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
                int height = childView.getMeasuredHeight();
                // The cast assumes the ViewPager's parent is a LinearLayout; other parent types
                // would make it throw ClassCastException.
                android.widget.LinearLayout.LayoutParams layoutParams =
                        (android.widget.LinearLayout.LayoutParams) viewPager.getLayoutParams();
                // Layout params are reassigned only when the height really changes, which avoids
                // asking for a new layout when two pages are the same height.
                if (layoutParams.height != height) {
                    layoutParams.height = height;
                    viewPager.setLayoutParams(layoutParams);
                }
            }
        });
    }

    /**
     * Adds one dot per recipient, each 15 by 6 dp with 5 dp margins on both sides, all in the
     * normal style, then highlights the first dot to match the pager's starting page.
     */
    private void initIndicator() {
        for (int i = 0; i < mList.size(); i++) {
            ImageView view = new ImageView(this);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    Tool.dip2px(context, 15), Tool.dip2px(context, 6));
            params.setMargins(Tool.dip2px(context, 5), 0, Tool.dip2px(context, 5), 0);
            view.setLayoutParams(params);
            view.setBackgroundResource(R.drawable.indicator_normal);
            indicatorLayout.addView(view);
        }
        updateIndicator(0);
    }

    /**
     * Highlights the dot at selectedPosition and resets all the others. A position that matches no
     * child leaves every dot in the normal style.
     */
    private void updateIndicator(int selectedPosition) {
        for (int i = 0; i < indicatorLayout.getChildCount(); i++) {
            ImageView view = (ImageView) indicatorLayout.getChildAt(i);
            if (i == selectedPosition) {
                view.setBackgroundResource(R.drawable.indicator_selected);
            } else {
                view.setBackgroundResource(R.drawable.indicator_normal);
            }
        }
    }

    /**
     * Maps a "stage-grade" code to a display label: stage 1 covers 一年级 to 六年级 (grades one to six),
     * stage 2 covers 初一 to 初三 and stage 3 covers 高一 to 高三. For example, "2-3" yields 初三. Any other
     * code, such as "1-7", returns an empty string, and str must not be null.
     */
    private String getLever(String str) {
        String result = "";
        if (str.equals("1-1")) {
            result = "一年级";
        } else if (str.equals("1-2")) {
            result = "二年级";
        } else if (str.equals("1-3")) {
            result = "三年级";
        } else if (str.equals("1-4")) {
            result = "四年级";
        } else if (str.equals("1-5")) {
            result = "五年级";
        } else if (str.equals("1-6")) {
            result = "六年级";
        } else if (str.equals("2-1")) {
            result = "初一";
        }  else if (str.equals("2-2")) {
            result = "初二";
        }  else if (str.equals("2-3")) {
            result = "初三";
        }  else if (str.equals("3-1")) {
            result = "高一";
        }  else if (str.equals("3-2")) {
            result = "高二";
        }  else if (str.equals("3-3")) {
            result = "高三";
        }
        return result;
    }

    /**
     * Only the back button is bound; it closes the activity.
     */
    @Event(type = View.OnClickListener.class,
            value = {R.id.back})
    private void OnBtnClick(View v) {
        int id = v.getId();
        if (id == R.id.back) {
            finish();
        }
    }

    /**
     * Scales pages down as they move away from the centre: full size at position 0, and MIN_SCALE
     * at one page width or more to either side.
     */
    private class ScalePageTransformer implements ViewPager.PageTransformer {
        // 最小缩放比例
        private static final float MIN_SCALE = 0.8f;

        /**
         * position is the page's offset from the centre in page widths; pages beyond -1 or 1 are
         * fully off screen.
         */
        @Override
        public void transformPage(View page, float position) {
            int pageWidth = page.getWidth();
            if (position < -1) {
                // 左侧完全不可见的页面
                page.setScaleX(MIN_SCALE);
                page.setScaleY(MIN_SCALE);
            } else if (position <= 1) {
                // The scale falls off linearly with distance: position 0 gives 1.0, position 0.5
                // gives 0.8 + 0.5 × 0.2 = 0.9, and ±1 gives 0.8, which matches the fixed scale of
                // off-screen pages, so there is no jump.
                float scaleFactor = MIN_SCALE + (1 - Math.abs(position)) * (1 - MIN_SCALE);
                page.setScaleX(scaleFactor);
                page.setScaleY(scaleFactor);
            } else {
                // 右侧完全不可见的页面
                page.setScaleX(MIN_SCALE);
                page.setScaleY(MIN_SCALE);
            }
        }
    }

    /** 获取结对捐信息 */
    private void getDetailInfo(){
        // Loads the project's pair-donation settings. With no network it shows the no-network
        // error and the chain stops; if no token is obtained, nothing further happens.
        if (!HttpUtil.isNetworkConnected(this)){
            noNetError();
            return;
        }
        TokenManager.getInstance(this).getToken(new TokenManager.TokenCallback() {
            @Override
            public void onSuccess(String token) {
                final RequestParams params = Tool.getParams("",PairDonationActivity.this,
                        "https://wx.charity.example/api/donatemethod/pairDonateSettings/front/getDetailByItemId");
                params.addHeader("X-token", token);
                // The project id is the item id for every request in this chain.
                params.addQueryStringParameter("itemId", mProjectId);
                x.http().get(params, new Callback.CommonCallback<String>() {
                    @Override
                    public void onSuccess(String result) {
                        Log.d("result==", params+result);

                        // A status code of 1 is the only success path; a null parse result or any
                        // other code shows the server message or the generic 获取数据失败 (failed to get
                        // data).
                        BaseResponse<PairDetailBean> baseResponse = BaseResponse.parse(result, new TypeToken<BaseResponse<PairDetailBean>>() {});
                        if (baseResponse != null && baseResponse.getStatusCode() == 1) {
                            mPairDetailBean = baseResponse.getDataPoints();
                            // The local "no limit" entry goes ahead of the server's amounts, so it
                            // is the first choice in the popup's grade list.
                            PairDetailBean.PairDonateAmountsBean bean = new PairDetailBean.PairDonateAmountsBean();
                            bean.setCategoryName("不限");
                            bean.setCategory("all");
                            mGradeList.add(bean);
                            mGradeList.addAll(mPairDetailBean.getPairDonateAmounts());
                            // The province request starts only after mGradeList is filled, so the
                            // popup that follows has both of its lists.
                            getProvinceData();
                        } else {
                            ToastUtils.showToast(PairDonationActivity.this,baseResponse != null ? baseResponse.getStatusMessage() : "获取数据失败");
                        }
                        dialogDismiss();
                    }
                    @Override
                    public void onError(Throwable ex, boolean isOnCallback) {
                        ex.printStackTrace();
                        dialogDismiss();

                        // A 401 whose body contains 未登录 (not logged in) opens the login screen and
                        // returns before the toast. Every other error, HTTP or not, ends with the
                        // generic failure toast.
                        if (ex instanceof HttpException) {
                            HttpException httpEx = (HttpException) ex;
                            String errorCode = httpEx.getErrorCode();
                            String result = httpEx.getResult();  // 获取服务器返回的详细错误信息

                            Log.e(TAG, "HttpException - errorCode: " + errorCode + ", result: " + result);

                            // 判断是否是401未授权错误
                            if (errorCode.equals("401")) {
                                if (result!=null && result.contains("未登录")) {
                                    Intent intent  = new Intent(PairDonationActivity.this,LoginActivity.class);
                                    startActivity(intent);
                                    return;
                                }
                            }
                        }
                        ToastUtils.showToast(PairDonationActivity.this,"获取数据失败");
                    }
                    // onFinished runs after the other callbacks, so the dialog is also dismissed
                    // after success, error or cancel.
                    @Override
                    public void onCancelled(CancelledException cex) {
                        dialogDismiss();
                    }

                    @Override
                    public void onFinished() {
                        dialogDismiss();
                    }
                });
            }
            // A token failure here shows nothing and stops the chain.
            @Override
            public void onFailure(String errorMsg) {
            }
        });
    }

    /** 获取省份列表 */
    private void getProvinceData(){
        // Loads the province filter options for the project, with the same network and token
        // handling as getDetailInfo.
        if (!HttpUtil.isNetworkConnected(this)){
            noNetError();
            return;
        }
        TokenManager.getInstance(this).getToken(new TokenManager.TokenCallback() {
            @Override
            public void onSuccess(String token) {
                final RequestParams params = Tool.getParams("",PairDonationActivity.this,
                        "https://wx.charity.example/api/donatemethod/pairDonateUsers/front/param");
                params.addHeader("X-token", token);
                params.addQueryStringParameter("itemId", mProjectId);
                params.addQueryStringParameter("show", "true");
                x.http().get(params, new Callback.CommonCallback<String>() {
                    @Override
                    public void onSuccess(String result) {
                        Log.d("result==", params+result);
                        BaseResponse<PairSelectBean> baseResponse = BaseResponse.parse(result, new TypeToken<BaseResponse<PairSelectBean>>() {});
                        if (baseResponse != null && baseResponse.getStatusCode() == 1) {
                            // Opening the popup from this callback is what guarantees that it
                            // never shows before provinces and grades are both loaded.
                            mProvinceList = baseResponse.getDataPoints().getProvinces();
                            openSelectPop();
                        } else {
                            ToastUtils.showToast(PairDonationActivity.this,baseResponse != null ? baseResponse.getStatusMessage() : "获取数据失败");
                        }
                        dialogDismiss();
                    }
                    @Override
                    public void onError(Throwable ex, boolean isOnCallback) {
                        ex.printStackTrace();
                        dialogDismiss();

                        // Same 401 handling as getDetailInfo: login screen on a not-logged-in
                        // body, failure toast otherwise.
                        if (ex instanceof HttpException) {
                            HttpException httpEx = (HttpException) ex;
                            String errorCode = httpEx.getErrorCode();
                            String result = httpEx.getResult();  // 获取服务器返回的详细错误信息

                            Log.e(TAG, "HttpException - errorCode: " + errorCode + ", result: " + result);

                            // 判断是否是401未授权错误
                            if (errorCode.equals("401")) {
                                if (result!=null && result.contains("未登录")) {
                                    Intent intent  = new Intent(PairDonationActivity.this,LoginActivity.class);
                                    startActivity(intent);
                                    return;
                                }
                            }
                        }
                        ToastUtils.showToast(PairDonationActivity.this,"获取数据失败");
                    }
                    @Override
                    public void onCancelled(CancelledException cex) {
                        dialogDismiss();
                    }

                    @Override
                    public void onFinished() {
                        dialogDismiss();
                    }
                });
            }
            @Override
            public void onFailure(String errorMsg) {
            }
        });
    }

    /** 获取结对人列表 */
    private void getListData() {
        // Queries recipients for the chosen filter. It is started only from the filter popup's
        // listener, so popupWindow is already set when the success path dismisses it.
        if (!HttpUtil.isNetworkConnected(this)) {
            noNetError();
            return;
        }
        TokenManager.getInstance(this).getToken(new TokenManager.TokenCallback() {
            @Override
            public void onSuccess(String token) {
                final RequestParams params = Tool.getParams("", PairDonationActivity.this,
                        "https://wx.charity.example/api/donatemethod/pairDonateUsers/front/getListByPage");
                params.addHeader("X-token", token);
                params.addQueryStringParameter("itemId", mProjectId);
                params.addQueryStringParameter("itemType", "1");
                // Always asks for the first page with a size of three, so the pager shows at most
                // the three recipients the server returns.
                params.addQueryStringParameter("pageNo", "1");
                params.addQueryStringParameter("pageSize", "3");
                // An empty or null grade, or the "all" category of the no-limit entry, is sent as
                // an empty eduStage; any other grade is sent unchanged.
                params.addQueryStringParameter("eduStage", !TextUtils.isEmpty(mEduStage)&&!"all".equals(mEduStage)?mEduStage:"");
                // An empty or null province is sent as an empty province code.
                params.addQueryStringParameter("provinceCode", !TextUtils.isEmpty(mProvince)?mProvince:"");

                x.http().get(params, new Callback.CommonCallback<String>() {
                    @Override
                    public void onSuccess(String result) {
                        Log.d("result==", result);
                        BaseResponse<PageResponse<PairPersonBean>> baseResponse = BaseResponse.parse(result, new TypeToken<BaseResponse<PageResponse<PairPersonBean>>>() {});
                        if (baseResponse != null && baseResponse.getStatusCode() == 1) {
                            PageResponse<PairPersonBean> response = baseResponse.getDataPoints();
                            // A null list keeps the popup open with a toast asking the user to
                            // choose again. A non-null but empty list takes the other branch,
                            // closes the popup and builds no pages.
                            if (response.getList() == null) {
                                ToastUtils.showToast(PairDonationActivity.this, "该条件下暂无结对人，请重新选择！");
                            } else {
                                mList = response.getList();
                                // The popup closes only once recipients have arrived, then the
                                // pages and the dots are built from the new mList.
                                popupWindow.dismiss();
                                initViewPager();
                                initIndicator();
                                // 动态调整ViewPager的高度
                                if (!imageViews.isEmpty()) {
                                    // The page-change listener only resizes the pager on later
                                    // selections, so the pager is sized to page 0 here. This runs
                                    // only when at least one page exists.
                                    final View childView = imageViews.get(0);
                                    childView.measure(View.MeasureSpec.makeMeasureSpec(viewPager.getWidth(), View.MeasureSpec.EXACTLY),
                                            View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
                                    LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) viewPager.getLayoutParams();
                                    layoutParams.height = childView.getMeasuredHeight();
                                    viewPager.setLayoutParams(layoutParams);
                                }
                                //  设置ViewPager的属性
                                viewPager.setPageMargin(20);
                                // With at most three pages requested, a limit of three keeps every
                                // page attached, so the stored views are not detached while the
                                // user swipes.
                                viewPager.setOffscreenPageLimit(3); // 预加载
                                // The true flag draws pages in reverse order while they are scaled
                                // by ScalePageTransformer.
                                viewPager.setPageTransformer(true, new ScalePageTransformer());
                            }
                        } else {
                            ToastUtils.showToast(PairDonationActivity.this, baseResponse != null ? baseResponse.getStatusMessage() : "获取数据失败");
                        }
                        dialogDismiss();
                    }
                    @Override
                    public void onError(Throwable ex, boolean isOnCallback) {
                        ex.printStackTrace();
                        dialogDismiss();

                        // Same 401 handling as the other requests.
                        if (ex instanceof HttpException) {
                            HttpException httpEx = (HttpException) ex;
                            String errorCode = httpEx.getErrorCode();
                            String result = httpEx.getResult();  // 获取服务器返回的详细错误信息

                            Log.e(TAG, "HttpException - errorCode: " + errorCode + ", result: " + result);

                            // 判断是否是401未授权错误
                            if (errorCode.equals("401")) {
                                if (result!=null && result.contains("未登录")) {
                                    Intent intent  = new Intent(PairDonationActivity.this,LoginActivity.class);
                                    startActivity(intent);
                                    return;
                                }
                            }
                        }
                        ToastUtils.showToast(PairDonationActivity.this,"获取数据失败");
                    }
                    @Override
                    public void onCancelled(CancelledException cex) {
                        dialogDismiss();
                    }

                    @Override
                    public void onFinished() {
                        dialogDismiss();
                    }

                });
            }

            @Override
            public void onFailure(String errorMsg) {
            }
        });
    }

    /** 打开选择条件弹框 */
    private void openSelectPop(){
        // Builds the filter popup from the loaded provinces and grades. The focus and input-method
        // settings let its fields take keyboard input, with the window panned instead of resized.
        popupWindow = new ProvinceGradePop(PairDonationActivity.this,cancellistener,popListener,mProvinceList,mGradeList);
        popupWindow.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
        popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        popupWindow.setFocusable(true);
        View rootview = PairDonationActivity.this.getWindow().getDecorView();
        // Anchored to the bottom of the activity's decor view.
        popupWindow.showAtLocation(rootview, Gravity.BOTTOM, 0, 0);
    }

    //pop的监听获取数据
    ProvinceGradePop.PopListener popListener = new ProvinceGradePop.PopListener() {
        // Stores the chosen province and grade for getListData, then runs the query; the popup
        // stays open until that query returns recipients.
        @Override
        public void onDataPass(String province,String grade) {
            mEduStage = grade;
            mProvince = province;
            getListData();
        }
    };

    //取消按钮的监听事件
    View.OnClickListener cancellistener = new View.OnClickListener() {
        // Cancelling the filter popup closes the whole activity, since no recipients can be shown
        // without a filter.
        @Override
        public void onClick(View v) {
            popupWindow.dismiss();
            finish();
        }
    };

    //创建订单pop监听器
    PairCreateOrderPop.PopListener createOrderPopListener = new PairCreateOrderPop.PopListener() {
        // Receives the order popup's input. The anonymity flag is stored for submit, then the
        // tenant's invoice setting decides whether the donor fields must be filled in before
        // submitting.
        @Override
        public void onDataPass(String anonymous,InvoiceTitleBean titleBean, String donationUser ,String donationUserPhone) {
            misAnonymous = anonymous;
            dialogDismiss();
            final InvoiceTitleBean selectedTitleBean = titleBean;
            // The check is asynchronous and uses the tapped recipient's tenant; submit is called
            // only from its result.
            Tool.isAutoInvoice(context,mPersonBean.getTenantId(), new Tool.InvoiceCheckCallback() {
                @Override
                public void onResult(boolean isAutoInvoice) {
                    // When the tenant issues invoices automatically, donor name, phone and invoice
                    // title are checked in that order, and the first missing one shows a toast and
                    // blocks submission. Otherwise the order is submitted with whatever was
                    // entered.
                    if (isAutoInvoice) {
                        if (TextUtils.isEmpty(donationUser)) {
                            ToastUtils.showToast(PairDonationActivity.this, "请填写捐赠人");
                        } else if (TextUtils.isEmpty(donationUserPhone)) {
                            ToastUtils.showToast(PairDonationActivity.this, "请设置捐赠人联系方式");
                        } else if (TextUtils.isEmpty(selectedTitleBean.getTitle())) {
                            ToastUtils.showToast(PairDonationActivity.this, "请设置发票抬头");
                        } else {
                            submit(selectedTitleBean, donationUser, donationUserPhone);
                        }
                    } else {
                        submit(selectedTitleBean, donationUser, donationUserPhone);
                    }
                }
            });
        }
    };

    /** 打开创建订单弹框 */
    private void openCreateOrderPop(){
        // Builds the order popup for the tapped recipient, with the same focus and keyboard
        // settings as the filter popup.
        popupWindow1 = new PairCreateOrderPop(PairDonationActivity.this,cancellistener1,createOrderPopListener,mPersonBean);
        popupWindow1.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
        popupWindow1.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        popupWindow1.setFocusable(true);
        View rootview = PairDonationActivity.this.getWindow().getDecorView();
        popupWindow1.showAtLocation(rootview, Gravity.BOTTOM, 0, 0);
    }

    //取消按钮的监听事件
    View.OnClickListener cancellistener1 = new View.OnClickListener() {
        // Cancelling the order popup also closes the activity, not just the popup.
        @Override
        public void onClick(View v) {
            popupWindow1.dismiss();
            finish();
        }
    };

    /** 获取自定义的returnUrl */
    private void getReturnUrl(final String tenantId){
        // Fetches the return URL for the given tenant, needed in the order body, with the same
        // network and token handling as the other requests.
        if (!HttpUtil.isNetworkConnected(this)){
            noNetError();
            return;
        }
        TokenManager.getInstance(this).getToken(new TokenManager.TokenCallback() {
            @Override
            public void onSuccess(String token) {
                final RequestParams params = Tool.getParams("",PairDonationActivity.this,
                        "https://wx.charity.example/api/upms/charity/getCharityMPDomain");
                params.addHeader("X-token", token);
                params.addQueryStringParameter("tenantId", tenantId);
                x.http().get(params, new Callback.CommonCallback<String>() {
                    @Override
                    public void onSuccess(String result) {
                        Log.d("result==", params+result);
                        BaseResponse<String> baseResponse = BaseResponse.parse(result, new TypeToken<BaseResponse<String>>() {});
                        if (baseResponse != null && baseResponse.getStatusCode() == 1) {
                            // A success with a non-empty URL stores it and opens the order popup.
                            // A success with an empty URL shows the server message, and no popup
                            // opens.
                            if (!TextUtils.isEmpty(baseResponse.getDataPoints())) {
                                mReturnUrl = baseResponse.getDataPoints();
                                openCreateOrderPop();
                            } else {
                                ToastUtils.showToast(PairDonationActivity.this,baseResponse.getStatusMessage());
                            }
                        } else {
                            ToastUtils.showToast(PairDonationActivity.this,baseResponse != null ? baseResponse.getStatusMessage() : "获取数据失败");
                        }
                        dialogDismiss();
                    }
                    @Override
                    public void onError(Throwable ex, boolean isOnCallback) {
                        ex.printStackTrace();
                        dialogDismiss();

                        // Same 401 handling as the other requests.
                        if (ex instanceof HttpException) {
                            HttpException httpEx = (HttpException) ex;
                            String errorCode = httpEx.getErrorCode();
                            String result = httpEx.getResult();  // 获取服务器返回的详细错误信息

                            Log.e(TAG, "HttpException - errorCode: " + errorCode + ", result: " + result);

                            // 判断是否是401未授权错误
                            if (errorCode.equals("401")) {
                                if (result!=null && result.contains("未登录")) {
                                    Intent intent  = new Intent(PairDonationActivity.this,LoginActivity.class);
                                    startActivity(intent);
                                    return;
                                }
                            }
                        }
                        ToastUtils.showToast(PairDonationActivity.this,"获取数据失败");
                    }
                    @Override
                    public void onCancelled(CancelledException cex) {
                        dialogDismiss();
                    }

                    @Override
                    public void onFinished() {
                        dialogDismiss();
                    }
                });
            }
            @Override
            public void onFailure(String errorMsg) {
            }
        });
    }

    /** 创建订单 */
    private void submit(InvoiceTitleBean titleBean,String donationUser,String donationUserPhone) {
        // Posts a pair-donation order for mPersonBean using mReturnUrl and misAnonymous, and on
        // success moves to payment. With no network it shows the no-network error and returns
        // before the dialog is shown.
        if (!HttpUtil.isNetworkConnected(this)) {
            noNetError();
            return;
        }
        // The dialog is shown before the token request; the token failure path and the request
        // callbacks below dismiss it.
        dialogShow();
        TokenManager.getInstance(this).getToken(new TokenManager.TokenCallback() {
            @Override
            public void onSuccess(String token) {
                // Builds the JSON body: "ids" carries the single recipient's id, "channel" is a
                // fixed code, and the invoice fields come from the title chosen in the order
                // popup.
                final JSONObject object = new JSONObject();
                try {
                    object.put("itemId", mProjectId);
                    object.put("ids", mPersonBean.getId());
                    object.put("channel", "22");
                    object.put("isAnonymous",misAnonymous);
                    object.put("returnUrl",mReturnUrl);
                    object.put("donationName",donationUser);
                    object.put("donationMobile",donationUserPhone);
                    object.put("email",titleBean.getEmail());
                    object.put("title",titleBean.getTitle());
                    object.put("userType",titleBean.getTitleType());
                    object.put("taxpayerNum",titleBean.getDutyNumber());
                    object.put("tenantId",mPersonBean.getTenantId());
                } catch (JSONException e) {
                    // A JSONException is only printed, and the request is still sent with whatever
                    // fields were put before it.
                    e.printStackTrace();
                }
                // Unlike the GET requests, the JSON text is passed to Tool.getParams and sent by
                // POST.
                final RequestParams params = Tool.getParams(object.toString(), PairDonationActivity.this,
                        "https://wx.charity.example/api/donatemethod/pairDonateOrder/front/save");
                params.addHeader("X-token", token);
                x.http().post(params, new Callback.CommonCallback<String>() {
                    @Override
                    public void onSuccess(String result) {
                        Log.d("result==", params+result);
                        BaseResponse<CreatOrderBean> baseResponse = BaseResponse.parse(result, new TypeToken<BaseResponse<CreatOrderBean>>() {});
                        if (baseResponse != null && baseResponse.getStatusCode() == 1) {
                            // The trade id from the response becomes the order id handed to the
                            // payment screen.
                            if (baseResponse.getDataPoints() != null) {
                                CreatOrderBean orderBean = baseResponse.getDataPoints();
                                toSelectPayment(orderBean.getTradeId());
                            } else {
                                ToastUtils.showToast(PairDonationActivity.this, baseResponse.getStatusMessage());
                            }
                        } else {
                            // A failed status whose message contains 未登录 (not logged in) opens the
                            // login screen; other failures show the server message or the generic
                            // failure text.
                            if (baseResponse != null && baseResponse.getStatusMessage() != null && baseResponse.getStatusMessage().contains("未登录")) {
                                Intent intent = new Intent(context,LoginActivity.class);
                                enterActivity(intent);
                            } else {
                                ToastUtils.showToast(PairDonationActivity.this,baseResponse != null && baseResponse.getStatusMessage() != null ? baseResponse.getStatusMessage() : "获取数据失败");
                            }
                        }
                        dialogDismiss();
                    }
                    @Override
                    public void onError(Throwable ex, boolean isOnCallback) {
                        ex.printStackTrace();
                        dialogDismiss();

                        // Same 401 handling as the other requests.
                        if (ex instanceof HttpException) {
                            HttpException httpEx = (HttpException) ex;
                            String errorCode = httpEx.getErrorCode();
                            String result = httpEx.getResult();  // 获取服务器返回的详细错误信息

                            Log.e(TAG, "HttpException - errorCode: " + errorCode + ", result: " + result);

                            // 判断是否是401未授权错误
                            if (errorCode.equals("401")) {
                                if (result!=null && result.contains("未登录")) {
                                    Intent intent  = new Intent(PairDonationActivity.this,LoginActivity.class);
                                    startActivity(intent);
                                    return;
                                }
                            }
                        }
                        ToastUtils.showToast(PairDonationActivity.this,"获取数据失败");
                    }
                    // Cancel does nothing here; onFinished still dismisses the dialog.
                    @Override
                    public void onCancelled(CancelledException cex) {
                    }

                    @Override
                    public void onFinished() {
                        dialogDismiss();
                    }
                });
            }
            @Override
            public void onFailure(String errorMsg) {
                // Unlike the other requests, a token failure here dismisses the dialog and shows a
                // toast.
                dialogDismiss();
                ToastUtils.showToast(PairDonationActivity.this, "获取token失败");
            }
        });
    }

    /**
     * Opens the payment selection screen with a "from" code of 4 and the order id. This activity
     * is not finished, so it stays underneath.
     */
    private void toSelectPayment(String orderId){
        Intent intent = new Intent(context, PaymentSelectActivity.class);
        intent.putExtra("from", 4);
        intent.putExtra("orderId",orderId);
        startActivity(intent);
    }
}

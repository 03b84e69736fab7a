/*
 * Shows a swipeable first-run guide of full-width images with a row of dot indicators, and lets
 * the user leave it for MainActivity. xUtils injects the views and the click handler in onCreate,
 * then initView loads the user record and shows the dot row. Each onResume rebuilds the pager from
 * banners2, with one inflated page and one dot per entry and the first dot highlighted. The inner
 * page listener recolours the dots and shows use_btn only on the last page. Either button stores
 * the first-in flag as false, opens MainActivity and closes this screen.
 */
package com.selvavio.andr.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.selvavio.andr.R;
import com.selvavio.andr.adapter.MyPagerAdapter;
import com.selvavio.andr.bean.UserBean;
import com.selvavio.andr.util.SpUtils;
import com.selvavio.andr.util.SqlUtil;
import com.selvavio.andr.util.Tool;

import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 描述：新手指导页
 **/
@ContentView(R.layout.activity_guide)
public class GuideActivity extends BaseActivity {
    @ViewInject(R.id.pointline)
    private LinearLayout pointline;//视图页面的点点
    @ViewInject(R.id.scrollimg)
    private ViewPager scrollimg;//视图页面的图片集
    /**
     * Index of the selected page, shared by two places: InitTopNewsImages resets it to 0, and the
     * page listener updates it and compares it with the last index of banners2.
     */
    private int viewPagerCount = 0;
    @ViewInject(R.id.jump_btn)
    private Button jump_btn;//跳过进入app
    @ViewInject(R.id.use_btn)
    private Button use_btn;//使用app
    private UserBean userBean;//用户信息实体类
    /**
     * Holds three entries, so its length gives three pages and three dots, and the last index, 2,
     * is where use_btn appears.
     */
    private int[] banners2 ={
            R.mipmap.guide22,
            R.mipmap.guide22,
            R.mipmap.guide22,
    };//轮播图片数组

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Injection must run before initView, because initView and the later banner setup
        // dereference the injected pointline, scrollimg and use_btn.
        x.view().inject(this);
        initView();
    }

    @Override
    protected void initView() {
        super.initView();
        userBean= SqlUtil.getUser();
        pointline.setVisibility(View.VISIBLE);
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Rebuilds the pager on every resume, not just once, so the dots and use_btn go back to
        // the first-page state each time the screen returns.
        initBanner();
    }


    @Override
    protected void onDestroy()
    {
        super.onDestroy();
    }


    /**
     * 点击事件:跳过、使用app
     * */
    @Event(value = { R.id.use_btn,R.id.jump_btn}, type = View.OnClickListener.class)
    private void onBtnClick(View view) {
        switch (view.getId()) {
            case R.id.jump_btn://跳过进入app
            case R.id.use_btn://使用app
                    // Both buttons fall through to the same action: record that the guide was
                    // seen, start MainActivity, then finish so Back does not return here.
                    SpUtils.setBool(this, "isFirstIn",false);
                    Intent mainact = new Intent(context, MainActivity.class);
                    enterActivity(mainact);
                    finish();
                break;
            default:
                break;
        }
    }


    /**
    * 初始化图片轮播
    * */
    private void initBanner(){
        InitTopNewsImages(scrollimg);
    }



    /**
     * 初始化头部视图
     */
    private void InitTopNewsImages(ViewPager ad) {
        // The page list is filled only after it is handed to the adapter, and notifyDataSetChanged
        // after the loop signals the added pages.
        List<View> listViews = new ArrayList<View>();
        MyPagerAdapter mPagerAdapter = new MyPagerAdapter(listViews);//构造adapter
        ad.setAdapter(mPagerAdapter);//设置适配器
        ad.setOnPageChangeListener(new MyHeadViewOnPageChangeListener(pointline));//设置监听器
        viewPagerCount = 0;
        // With three images the last index is 2, so after the reset to 0 the button starts hidden.
        use_btn.setVisibility(viewPagerCount == banners2.length - 1 ? View.VISIBLE : View.GONE);
        try {
            // Old dots are cleared first because this method runs on every resume and would
            // otherwise append another full set each time.
            pointline.removeAllViews();
            //头部的index用当前view的position表示的
            for (int i = 0; i < banners2.length; i++) {
                View imglayout = getLayoutInflater().inflate(
                        R.layout.guide_banner_layout, null);
                ImageView scrollimg = (ImageView) imglayout.findViewById(R.id.image_view);
                Glide.with(context)
                        .load(banners2[i])//加载的图片资源
                        .apply(new RequestOptions().centerCrop())
                        .into(scrollimg);//设置图片

                ImageView point = new ImageView(context);
                point.setPadding(Tool.dip2px(context, 4), 0, 0, 0);
                if (i == 0) {
                    point.setImageResource(R.drawable.green_point0);
                } else {
                    point.setImageResource(R.drawable.point1);
                }
                // Each dot's tag is its page index, which matches the child index the listener
                // uses in onPageSelected.
                point.setTag(i);
                pointline.addView(point);
                listViews.add(imglayout);
            }
            mPagerAdapter.notifyDataSetChanged();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 头部图片轮播监听器
     */
    public class MyHeadViewOnPageChangeListener implements ViewPager.OnPageChangeListener {

        private LinearLayout ll;

        public MyHeadViewOnPageChangeListener(LinearLayout ll) {
            this.ll = ll;
        }

        public void onPageScrolled(int arg0, float arg1, int arg2) {

        }

        public void onPageScrollStateChanged(int arg0) {
        }

        public void onPageSelected(int arg0) {
            // Every dot is reset to the plain drawable before the selected one is highlighted, so
            // exactly one stays green; for example, selecting page 2 of 3 turns dot 2 green and
            // shows use_btn.
            for (int i = 0; i < ll.getChildCount(); i++) {
                ImageView point = (ImageView) ll.getChildAt(i);
                point.setImageResource(R.drawable.point1);
            }
            ImageView point = (ImageView) ll.getChildAt(arg0);
            point.setImageResource(R.drawable.green_point0);
            viewPagerCount = arg0;
            if (viewPagerCount == banners2.length - 1) {
                use_btn.setVisibility(View.VISIBLE);
            } else {
                use_btn.setVisibility(View.GONE);
            }

        }

    }

}

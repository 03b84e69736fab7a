/*
 * Builds the detail screen for one donation project, identified by the projectId extra. onCreate
 * injects the views and starts several independent requests, and each request fills its own
 * section of the page when its response arrives. The project-detail request is the hub: on success
 * it stores mProjectBean and chains the progress, donation-eligibility and wish-list requests, and
 * eligibility goes on to the donation-way and pair checks, several of which read that bean. The
 * list of donation-way codes decides which bottom donation buttons exist and in what order, with
 * the from extra shaping the order. Clicks on those buttons act on the button's label text, not on
 * which view was tapped. The video player, auto-scrolling broadcast, looping feedback carousel,
 * paged messages and wish-order popup each keep their own state in fields, and onPause and
 * onDestroy stop or undo that state.
 */
package com.selvavio.andr.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.selvavio.andr.R;
import com.selvavio.andr.adapter.AAComAdapter;
import com.selvavio.andr.adapter.AAComAdapterLooper;
import com.selvavio.andr.adapter.AAViewHolder;
import com.selvavio.andr.adapter.RclSelectableAdapter;
import com.selvavio.andr.adapter.RclViewHolder;
import com.selvavio.andr.bean.BaseBean;
import com.selvavio.andr.bean.BaseResponse;
import com.selvavio.andr.bean.FinancialCountBean;
import com.selvavio.andr.bean.IfDonationBean;
import com.selvavio.andr.bean.IfOpenMonthBean;
import com.selvavio.andr.bean.InvoiceTitleBean;
import com.selvavio.andr.bean.LoveBroadcastBean;
import com.selvavio.andr.bean.LoveFeedbackBean;
import com.selvavio.andr.bean.LoveMsgBean;
import com.selvavio.andr.bean.PageResponse;
import com.selvavio.andr.bean.ProjectBean;
import com.selvavio.andr.bean.ProjectProgressBean;
import com.selvavio.andr.bean.TradeCreateOrderBean;
import com.selvavio.andr.bean.UserUnitBean;
import com.selvavio.andr.bean.WishDonateItemBean;
import com.selvavio.andr.util.HttpUtil;
import com.selvavio.andr.util.TimeFormatter;
import com.selvavio.andr.util.ToastUtils;
import com.selvavio.andr.util.TokenManager;
import com.selvavio.andr.util.Tool;
import com.selvavio.andr.views.CommentDialog;
import com.selvavio.andr.views.MyListView;
import com.selvavio.andr.views.WishCreateOrderPop;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_project_detail)
public class ProjectDetailActivity extends BaseActivity {
    private static final String TAG = ProjectDetailActivity.class.getName();

    @ViewInject(R.id.baselayout)
    private LinearLayout baselayout;
    @ViewInject(R.id.enter_layout)
    private View enterLayout;
    @ViewInject(R.id.enter_layout_1)
    private View enterLayout1;
    @ViewInject(R.id.category_tv)
    private TextView category_tv;
    @ViewInject(R.id.category_tv1)
    private TextView category_tv1;
    @ViewInject(R.id.category_tv2)
    private TextView category_tv2;
    @ViewInject(R.id.category_tv3)
    private TextView category_tv3;
    @ViewInject(R.id.isnew_tv)
    private TextView isnew_tv;
    @ViewInject(R.id.title)
    private TextView title;
    @ViewInject(R.id.project_img_iv)
    private ImageView project_img_iv;
    @ViewInject(R.id.project_name_tv)
    private TextView project_name_tv;
    @ViewInject(R.id.charity_org_tv1)
    private TextView charity_org_tv1;
    @ViewInject(R.id.charity_org_rl)
    private RelativeLayout charity_org_rl;
    @ViewInject(R.id.charity_org_tv3)
    private TextView charity_org_tv3;

    /**
     * Views of the three-figure stats row, used when setMonthDonateUserCount does not pick the
     * four-figure row.
     */
    @ViewInject(R.id.amount_raised_ly)
    private LinearLayout amount_raised_ly;
    @ViewInject(R.id.amount_raised_tv)
    private TextView amount_raised_tv;
    @ViewInject(R.id.signed_count_ly)
    private LinearLayout signed_count_ly;
    @ViewInject(R.id.signed_count_tv)
    private TextView signed_count_tv;
    @ViewInject(R.id.heart_count_ly)
    private LinearLayout heart_count_ly;
    @ViewInject(R.id.heart_count_tv)
    private TextView heart_count_tv;
    @ViewInject(R.id.raising_goal_ly)
    private LinearLayout raising_goal_ly;
    @ViewInject(R.id.raising_goal_tv)
    private TextView raising_goal_tv;
    /**
     * Views of the four-figure stats row, used only when signers, raised amount, donor count and
     * target are all above zero.
     */
    @ViewInject(R.id.amount_raised_ly1)
    private LinearLayout amount_raised_ly1;
    @ViewInject(R.id.amount_raised_tv1)
    private TextView amount_raised_tv1;
    @ViewInject(R.id.heart_count_ly1)
    private LinearLayout heart_count_ly1;
    @ViewInject(R.id.heart_count_tv1)
    private TextView heart_count_tv1;
    @ViewInject(R.id.raising_goal_ly1)
    private LinearLayout raising_goal_ly1;
    @ViewInject(R.id.raising_goal_tv1)
    private TextView raising_goal_tv1;
    @ViewInject(R.id.signed_count_ly1)
    private LinearLayout signed_count_ly1;
    @ViewInject(R.id.signed_count_tv1)
    private TextView signed_count_tv1;
    @ViewInject(R.id.record_number_tv1)
    private TextView record_number_tv1;
    /**
     * Containers for the two stats layouts; each branch of setMonthDonateUserCount makes one
     * visible and hides the other.
     */
    @ViewInject(R.id.three_ly)
    private LinearLayout three_ly;
    @ViewInject(R.id.four_ly)
    private LinearLayout four_ly;
    /**
     * Horizontal strip of group-donation cards; setGroupData adds one card per parsed group.
     */
    @ViewInject(R.id.group_scroll)
    private HorizontalScrollView group_scroll;
    @ViewInject(R.id.group_container)
    private LinearLayout group_container;

    /**
     * The "donate together" section, hidden unless setTogetherData finds at least one entry with
     * togetherType 2.
     */
    @ViewInject(R.id.public_welfare_together_ly)
    private RelativeLayout togetherLayout;
    @ViewInject(R.id.public_welfare_together_list_ly)
    private LinearLayout public_welfare_together_list_ly;
    @ViewInject(R.id.project_content_tv)
    private TextView project_content_tv;
    @ViewInject(R.id.project_content_more_tv)
    private TextView project_content_more_tv;

    //项目信息块
    @ViewInject(R.id.project_information_ly)
    private LinearLayout project_information_ly;

    //no receive donation
    @ViewInject(R.id.noreceive_donation_ly)
    private LinearLayout noreceive_donation_ly;
    //receive donation
    @ViewInject(R.id.receive_donation_ly)
    private LinearLayout receive_donation_ly;
    /**
     * The four bottom donation slots. The first two are layouts with an icon and a text, and the
     * last two are text only. setDonationButton fills them from the fourth slot backwards,
     * depending on how many donation ways remain.
     */
    @ViewInject(R.id.bottom_donation_ly1)
    private LinearLayout bottom_donation_ly1;
    @ViewInject(R.id.bottom_donation_tv1)
    private TextView bottom_donation_tv1;
    @ViewInject(R.id.bottom_donation_iv1)
    private ImageView bottom_donation_iv1;
    @ViewInject(R.id.bottom_donation_ly2)
    private LinearLayout bottom_donation_ly2;
    @ViewInject(R.id.bottom_donation_tv2)
    private TextView bottom_donation_tv2;
    @ViewInject(R.id.bottom_donation_iv2)
    private ImageView bottom_donation_iv2;
    @ViewInject(R.id.bottom_donation_tv3)
    private TextView bottom_donation_tv3;
    @ViewInject(R.id.bottom_donation_tv4)
    private TextView bottom_donation_tv4;
    /**
     * Text button that returns to the project tab of the main screen.
     */
    @ViewInject(R.id.bottom_donation_tv6)
    private TextView bottom_donation_tv6;
    @ViewInject(R.id.progess_ly)
    private LinearLayout progess_ly;
    @ViewInject(R.id.progress_all_tv)
    private TextView progress_all_tv;
    @ViewInject(R.id.progress_count_tv)
    private TextView progress_count_tv;
    @ViewInject(R.id.progress_list_ly)
    private LinearLayout progress_list_ly;
    @ViewInject(R.id.progress_list_mainly)
    private LinearLayout progress_list_mainly;
    @ViewInject(R.id.question_feedback_rl)
    private RelativeLayout question_feedback_rl;

    /**
     * Rich project description. setProjectData loads it from an HTML asset template at a collapsed
     * height, and toggleWebView resizes it.
     */
    @ViewInject(R.id.webView)
    private WebView webView;
    @ViewInject(R.id.toggleButton)
    private TextView toggleButton;
    /**
     * Records whether the WebView is at full height (true) or collapsed to 250dp (false);
     * toggleWebView reads it to choose the next size and then flips it.
     */
    private boolean isExpanded;

    @ViewInject(R.id.wish_layout)
    private LinearLayout wishLayout;
    @ViewInject(R.id.wish_listview)
    private MyListView wishListView;
    @ViewInject(R.id.wish_more_tv)
    private TextView wishMoreTv;
    /**
     * Adapter for the short wish list, which holds at most three rows, the page size getWishList
     * requests; setWishList passes each new list to it through resetData.
     */
    private AAComAdapter wishAdapter;

    private List<ProjectBean> mList = new ArrayList<>();
    private int page = 1;
    /**
     * Project detail returned by getDetail, null until that request succeeds. Most click handlers
     * and the requests chained after getDetail read its id and tenant fields, so they depend on
     * the detail having loaded.
     */
    private ProjectBean mProjectBean;
    /**
     * Project id from the projectId extra, read in initView. The requests started in onCreate send
     * this value directly because they run before mProjectBean exists.
     */
    private String mId;
    /**
     * Video block, shown instead of the cover image when the project has a video URL.
     */
    @ViewInject(R.id.video_rl)
    private RelativeLayout videoRl;
    @ViewInject(R.id.videoView)
    private VideoView videoView;
    @ViewInject(R.id.play_btn)
    private ImageView playBtn;
    @ViewInject(R.id.volume_btn)
    private ImageView volumeBtn;
    @ViewInject(R.id.progress_bar)
    private SeekBar progressBar;
    @ViewInject(R.id.current_time)
    private TextView currentTimeTv;
    @ViewInject(R.id.total_time)
    private TextView totalTimeTv;
    @ViewInject(R.id.control_panel)
    private RelativeLayout controlPanel;

    /**
     * Set only in initVideoPlayer, so it stays null for projects without a video; onResume and
     * onPause check it for null before changing the mute state.
     */
    private AudioManager audioManager;
    /**
     * Play flag kept apart from VideoView.isPlaying(); the progress handler needs both to be true
     * before it reschedules itself.
     */
    private boolean isPlaying = false;
    /**
     * The user's mute choice from the volume button. The mute is applied through AudioManager to
     * the system music stream, which other apps also use, so onPause lifts it and onResume applies
     * it again while this flag stays true.
     */
    private boolean isMuted = false;
    /**
     * True when getTenantData received a non-empty tenant id for the user; it decides which
     * wish-entry layout is shown.
     */
    private boolean isUnitOk = false;

    /**
     * The wish-order popup last opened. Each openCreateOrderPop call replaces it, and it is
     * dismissed by its close click or after an order succeeds.
     */
    private WishCreateOrderPop popupWindow1;

    /**
     * Updates the seek bar and elapsed-time label once per second during playback. The no-argument
     * Handler binds to the thread that creates the activity, the main thread, so it may touch
     * views. Every message uses what 0, which pausePlayback removes.
     */
    private Handler progressHandler = new Handler() {
        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            // Ends the loop when playback is paused or the video has finished. No new message is
            // posted in that case, so startPlayback must send a fresh one to restart it.
            if (isPlaying && videoView.isPlaying()) {
                int currentPosition = videoView.getCurrentPosition();
                progressBar.setProgress(currentPosition);
                currentTimeTv.setText(formatTime(currentPosition));
                // Reschedules itself 1000 ms later. For example, at position 65,300 ms the bar is
                // set to 65300 and the label reads 01:05.
                progressHandler.sendEmptyMessageDelayed(0, 1000);
            }
        }
    };

    /**
     * Order matters here: injection must run before initView reads any view, and the page stays
     * hidden until the detail response arrives. The six requests start together and finish
     * independently, each filling its own section.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        x.view().inject(this);
        initView();
        // setProjectData makes the page visible when the detail bean arrives; if the detail
        // request fails, the page stays hidden.
        baselayout.setVisibility(View.GONE);
        // Of these calls, only getDetail chains further requests; the others need only mId.
        getDetail();
        getTogetherList();
        getLoveFeedbackList();
        getLoveMsgList();
        getLoveBroadcastList();
        getFinancial();
    }

    /**
     * Reads the intent extras and builds the adapters for wishes, messages, feedback and broadcast
     * before any data arrives, so later responses can reset the data of adapters that already
     * exist.
     */
    @Override
    protected void initView() {
        super.initView();
        // mFrom sets the order of the bottom donation buttons in setDonationButton. Values 1 to 4
        // have their own orders; any other value, including 0 when the extra is missing, gets the
        // default order.
        mFrom = getIntent().getIntExtra("from", 0);
        mId = getIntent().getStringExtra("projectId");
        title.setText("项目详情");
        // The adapter is built on the wishList field as it is now. getWishList later points that
        // field to a new list, which is why setWishList hands the new list over through resetData.
        wishAdapter = new AAComAdapter<WishDonateItemBean>(context, R.layout.wish_item_layout, wishList) {
            @Override
            public void convert(AAViewHolder holder, final WishDonateItemBean bean) {
                // Sex code "1" picks the boy avatar and any other value picks the girl avatar.
                // equals is called on getSex(), so that value must not be null.
                holder.setImgResourceId(R.id.head_iv, bean.getSex().equals("1") ? R.mipmap.head_boy : R.mipmap.head_girl); // 根据性别设置默认头像
                holder.setText(R.id.name_tv, Tool.replaceNameComplex(bean.getName()));
                holder.setText(R.id.grade_tv, Tool.getLever(bean.getEduLevel()));
                holder.setText(R.id.school_tv, bean.getSchoolName());
                holder.setText(R.id.address_tv, bean.getProvince() + bean.getCity() + bean.getArea());
                String wishGoodDesc = bean.getWishGoodDesc();
                // Builds the wish line from 心愿: 1, then the description (or the measure word 个
                // when the description is empty), then the item name; with an empty description
                // and item 书包 it reads 心愿: 1个书包.
                holder.setText(R.id.wish_tv, ("心愿: 1" + (TextUtils.isEmpty(wishGoodDesc) ? "个" : wishGoodDesc) + bean.getWishGoodName()));
                // 判断是否点亮
                if (bean.getState() == 99) {
                    // State 99 marks a wish that is already lit: the light button is hidden and
                    // the lit badge is shown, while every other state shows the button. Both views
                    // are set in each branch because list rows are reused for other beans.
                    holder.getBtn(R.id.light_btn).setVisibility(View.GONE);
                    holder.getTextView(R.id.lighted_btn).setVisibility(View.VISIBLE);
                } else {
                    holder.getBtn(R.id.light_btn).setVisibility(View.VISIBLE);
                    holder.getTextView(R.id.lighted_btn).setVisibility(View.GONE);
                }

                // The light button only opens the donation-details popup for this wish; the order
                // is submitted later, from that popup's callback.
                holder.getBtn(R.id.light_btn).setOnClickListener(v -> openCreateOrderPop(bean));

                // Tapping elsewhere on the row opens the wish detail screen with type 1 and the
                // wish's managing tenant as tenantId.
                holder.getConvertView().setOnClickListener(v -> {
                    Intent intent = new Intent(context, WishDetailActivity.class);
                    intent.putExtra("wishId", bean.getId());
                    intent.putExtra("tenantId", bean.getManageTenantId());
                    intent.putExtra("type", 1);
                    context.startActivity(intent);
                });
            }
        };
        wishListView.setAdapter(wishAdapter);
        // These calls build adapters on the current list fields. initLoveFeedbackUi runs again
        // once feedback data arrives, because that load replaces its list object.
        initLoveMsgUi();
        initLoveFeedbackUi();
        initLoveBroadcastUi();
    }

    /**
     * Runs on every return to the screen. It refreshes the user's unit membership when logged in,
     * resumes the feedback carousel and reapplies the mute that onPause lifted.
     */
    @Override
            protected void onResume() {
                super.onResume(); // 调用父类的 onResume
                // Tenant data is fetched on each resume so the wish-entry layouts follow a login
                // made on another screen; getWishList makes the same call after each of its own
                // loads.
                Tool.isLogin(context, new Tool.LoginCheckCallback() {
                    @Override
                    public void onResult(boolean isLoggedIn) {
                        if (isLoggedIn) {
                            getTenantData();
                        }
                    }
                });
                // The flag must be set before startCarousel, because each carousel step returns
                // without scrolling while the flag is false. While the feedback list is still
                // empty, the carousel is not started.
                isAutoCarousel = true;
                if (mLoveFeedbackList.size() > 1) {
                    startCarousel();
                }
                // The mute is reapplied only if the user chose it and the player exists;
                // audioManager is null for projects without a video.
                if (isMuted && audioManager != null) {
                    audioManager.setStreamMute(AudioManager.STREAM_MUSIC, true);
                }
            }

    /**
     * Broadcast rows show the donor's display name and amount on a red gradient; a donor shown as
     * 爱心人士 who gave 50 reads 爱心人士捐赠50元.
     */
    public void initLoveBroadcastUi() {
        // The looping adapter starts on an empty list; getLoveBroadcastList swaps in real rows
        // with resetData and then starts the auto scroll.
        mLoveBroadcastAdapter = new AAComAdapterLooper<LoveBroadcastBean>(this, R.layout.item_broadcast, mLoveBroadcastList) {
            @Override
            public void convert(AAViewHolder holder, LoveBroadcastBean bean) {
                LinearLayout line = holder.getLine(R.id.love_item_lys);
                ImageView head = holder.getImage(R.id.love_broadcast_avatar); // 头像
                TextView name_tv = holder.getTextView(R.id.love_broadcast_username_tv); // 昵称
                name_tv.setText(bean.getDonationNameExt() + "捐赠" + bean.getAmount() + "元");
                name_tv.setTextColor(getResources().getColor(R.color.white));
                // 设置头像
                if (!TextUtils.isEmpty(bean.getUserPhoto())) {
                    // With an empty photo URL no image load starts, and the avatar view keeps its
                    // current image.
                    Tool.getImage(ProjectDetailActivity.this, bean.getUserPhoto(), R.mipmap.default_head, head, true);
                }
                line.setBackgroundResource(R.drawable.gradient_red);
            }
        };
        love_listView.setAdapter(mLoveBroadcastAdapter);
    }

    /**
     * Adapter for the love-message list. After each load, getLoveMsgList resets it with either the
     * first page or the longer combined list.
     */
    private AAComAdapter mLoveMsgAdapter;
    private List<LoveMsgBean> mLoveMsgList = new ArrayList<>();

    /**
     * Message rows hide the like count and like icon, show the relative time through
     * TimeFormatter, and display the creator 匿名网友 as 爱心人士.
     */
    public void initLoveMsgUi() {

        mLoveMsgAdapter = new AAComAdapter<LoveMsgBean>(this, R.layout.item_lovemsg, mLoveMsgList, "text") {
            @Override

            public void convert(AAViewHolder holder, LoveMsgBean bean) {
                ImageView head = holder.getImage(R.id.love_msg_avatar); // 头像
                TextView name_tv = holder.getTextView(R.id.love_name_tv); // 昵称
                TextView content_tv = holder.getTextView(R.id.love_content_tv); // 内容
                TextView time_tv = holder.getTextView(R.id.love_time_tv); // 时间
                TextView count_tv = holder.getTextView(R.id.love_count_tv); // 点赞人数
                ImageView iv = holder.getImage(R.id.love_iv); // 点赞
                count_tv.setVisibility(View.GONE);
                iv.setVisibility(View.GONE);
                // Only the exact creator text 匿名网友 is replaced; every other creator name is shown
                // unchanged.
                name_tv.setText("匿名网友".equals(bean.getCreator()) ? "爱心人士" : bean.getCreator());
                content_tv.setText(bean.getContent());
                time_tv.setText(TimeFormatter.formatTimeAgo(bean.getCreateTime()));
                // 设置头像
                if (!TextUtils.isEmpty(bean.getCustomerLogo())) {
                    Tool.getImage(ProjectDetailActivity.this, bean.getCustomerLogo(), R.mipmap.default_head, head, true);
                }
            }
        };
        love_msg_listView.setAdapter(mLoveMsgAdapter);
    }

    /**
     * One xUtils click handler serves every listed view id, with the id selecting the action. The
     * four bottom donation slots share one rule: the action comes from the label text that
     * setDonationButton wrote into the slot, so an action moves together with its label.
     */
    @Event(value = {R.id.bottom_donation_ly1,
            R.id.bottom_donation_ly2, R.id.bottom_donation_tv3, R.id.bottom_donation_tv4
            , R.id.bottom_donation_tv6, R.id.user_protocol_tv, R.id.aboutus_tv, R.id.more_together_tv
            , R.id.wish_more_tv, R.id.progress_all_tv, R.id.question_feedback_rl, R.id.comment_tv,
            R.id.charity_org_rl, R.id.charity_org_rl1, R.id.enter_right_btn, R.id.enter_right_btn_1, R.id.project_introduction_question_tv,
            R.id.back, R.id.progress_donation_recode_rl, R.id.feedback_tv, R.id.love_broadcast_toogle, R.id.love_msg_more_tv, R.id.project_content_more_tv})
    private void onBtnClick(View view) {
        // Starts as an empty intent; some cases add extras and a target class to it, while others
        // replace it with a new Intent.
        Intent intent = new Intent();
        switch (view.getId()) {
            // mProjectBean must be loaded before this slot is tapped, because its id is read
            // first. The labels map to from codes 1 (次捐), 0 (一起捐), 4 (结对捐), 21 (组团捐) and 6 (心愿捐);
            // the first three labels also choose a target activity.
            case R.id.bottom_donation_ly1:
                intent.putExtra("projectId", mProjectBean.getId());
                if (bottom_donation_tv1.getText().equals("次捐")) {
                    intent.putExtra("from", 1);
                    intent.setClass(this, DonationOnceActivity.class);
                } else if (bottom_donation_tv1.getText().equals("一起捐")) {
                    intent.putExtra("from", 0);
                    intent.setClass(this, TogetherDonatePageActivity.class);
                } else if (bottom_donation_tv1.getText().equals("月捐")) {
                } else if (bottom_donation_tv1.getText().equals("结对捐")) {
                    intent.putExtra("from", 4);
                    intent.putExtra("projectId", mProjectBean.getId());
                    intent.setClass(this, PairDonationActivity.class);
                } else if (bottom_donation_tv1.getText().equals("组团捐")) {
                    intent.putExtra("from", 21);
                } else if (bottom_donation_tv1.getText().equals("心愿捐")) {
                    intent.putExtra("from", 6);
                }
                // The 月捐 label skips the login check and goes to ifOpenMonth, which asks the
                // server whether a monthly plan already exists. Every other label passes through
                // the login check before the built intent is launched.
                if (bottom_donation_tv1.getText().equals("月捐")) {
                    if (mProjectBean != null)
                        ifOpenMonth();
                } else {
                    // intent is reassigned in other cases of this switch, so it is not effectively
                    // final; the anonymous callback therefore captures this final copy.
                    final Intent donateIntent1 = intent;
                    Tool.isLogin(context, new Tool.LoginCheckCallback() {
                        @Override
                        public void onResult(boolean isLoggedIn) {
                            if (isLoggedIn) {
                                enterActivity(donateIntent1);
                            } else {
                                Tool.goLogin(context);
                            }
                        }
                    });
                }
                break;
            // The same label-to-action rule as the first slot, applied to the second slot's label.
            case R.id.bottom_donation_ly2:
                intent.putExtra("projectId", mProjectBean.getId());

                if (bottom_donation_tv2.getText().equals("次捐")) {
                    intent.putExtra("from", 1);
                    intent.setClass(this, DonationOnceActivity.class);
                } else if (bottom_donation_tv2.getText().equals("一起捐")) {
                    intent.putExtra("from", 0);
                    intent.setClass(this, TogetherDonatePageActivity.class);
                } else if (bottom_donation_tv2.getText().equals("月捐")) {
                } else if (bottom_donation_tv2.getText().equals("结对捐")) {
                    intent.putExtra("from", 4);
                    intent.putExtra("projectId", mProjectBean.getId());
                    intent.setClass(this, PairDonationActivity.class);
                } else if (bottom_donation_tv2.getText().equals("组团捐")) {
                    intent.putExtra("from", 21);
                } else if (bottom_donation_tv2.getText().equals("心愿捐")) {
                    intent.putExtra("from", 6);
                }
                if (bottom_donation_tv2.getText().equals("月捐")) {
                    if (mProjectBean != null)
                        ifOpenMonth();
                } else {
                    final Intent donateIntent2 = intent;
                    Tool.isLogin(context, new Tool.LoginCheckCallback() {
                        @Override
                        public void onResult(boolean isLoggedIn) {
                            if (isLoggedIn) {
                                enterActivity(donateIntent2);
                            } else {
                                Tool.goLogin(context);
                            }
                        }
                    });
                }
                break;
            // The same rule for the third slot, which has text only and no icon.
            case R.id.bottom_donation_tv3:
                intent.putExtra("projectId", mProjectBean.getId());

                if (bottom_donation_tv3.getText().equals("次捐")) {
                    intent.putExtra("from", 1);
                    intent.setClass(this, DonationOnceActivity.class);
                } else if (bottom_donation_tv3.getText().equals("一起捐")) {
                    intent.putExtra("from", 0);
                    intent.setClass(this, TogetherDonatePageActivity.class);
                } else if (bottom_donation_tv3.getText().equals("月捐")) {
                } else if (bottom_donation_tv3.getText().equals("结对捐")) {
                    intent.putExtra("from", 4);
                    intent.putExtra("projectId", mProjectBean.getId());
                    intent.setClass(this, PairDonationActivity.class);
                } else if (bottom_donation_tv3.getText().equals("组团捐")) {
                    intent.putExtra("from", 21);
                } else if (bottom_donation_tv3.getText().equals("心愿捐")) {
                    intent.putExtra("from", 6);
                }
                if (bottom_donation_tv3.getText().equals("月捐")) {
                    if (mProjectBean != null)
                        ifOpenMonth();
                } else {
                    final Intent donateIntent3 = intent;
                    Tool.isLogin(context, new Tool.LoginCheckCallback() {
                        @Override
                        public void onResult(boolean isLoggedIn) {
                            if (isLoggedIn) {
                                enterActivity(donateIntent3);
                            } else {
                                Tool.goLogin(context);
                            }
                        }
                    });
                }
                break;
            // The same rule for the fourth slot, which is the only slot left visible when a single
            // donation way remains.
            case R.id.bottom_donation_tv4:
                intent.putExtra("projectId", mProjectBean.getId());

                if (bottom_donation_tv4.getText().equals("次捐")) {
                    intent.putExtra("from", 1);
                    intent.setClass(this, DonationOnceActivity.class);
                } else if (bottom_donation_tv4.getText().equals("一起捐")) {
                    intent.putExtra("from", 0);
                    intent.setClass(this, TogetherDonatePageActivity.class);
                } else if (bottom_donation_tv4.getText().equals("月捐")) {
                } else if (bottom_donation_tv4.getText().equals("结对捐")) {
                    intent.putExtra("from", 4);
                    intent.putExtra("projectId", mProjectBean.getId());
                    intent.setClass(this, PairDonationActivity.class);
                } else if (bottom_donation_tv4.getText().equals("组团捐")) {
                    intent.putExtra("from", 21);
                } else if (bottom_donation_tv4.getText().equals("心愿捐")) {
                    intent.putExtra("from", 6);
                }
                if (bottom_donation_tv4.getText().equals("月捐")) {
                    if (mProjectBean != null)
                        ifOpenMonth();
                } else {
                    final Intent donateIntent4 = intent;
                    Tool.isLogin(context, new Tool.LoginCheckCallback() {
                        @Override
                        public void onResult(boolean isLoggedIn) {
                            if (isLoggedIn) {
                                enterActivity(donateIntent4);
                            } else {
                                Tool.goLogin(context);
                            }
                        }
                    });
                }
                break;
            // Returns to the project tab of MainActivity. CLEAR_TOP together with SINGLE_TOP
            // reuses an existing MainActivity and removes the screens above it, and finish closes
            // this screen as well.
            case R.id.bottom_donation_tv6:
                intent = new Intent(this, MainActivity.class);
                intent.putExtra("target_fragment", MainActivity.TAB_PROJECT);
                // 清除其上方的Activity并复用已存在的MainActivity
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                enterActivity(intent);
                finish();
                break;
            //用户协议
            case R.id.user_protocol_tv: // 用户服务协议
                intent = new Intent(this, AboutUsWapActivity.class);
                intent.putExtra("from", 1);
                enterActivity(intent);
                break;
            case R.id.aboutus_tv: // 关于我们
                intent = new Intent(this, AboutUsActivity.class);
                enterActivity(intent);
                break;
            // Uses mId rather than mProjectBean, so this link works even before the detail request
            // returns; the progress and donation-record links below do the same.
            case R.id.more_together_tv: // 更多
                intent = new Intent(this, TogetherMoreActivity.class);
                intent.putExtra("projectId", mId);
                enterActivity(intent);
                break;
            case R.id.wish_more_tv: // 更多
                intent = new Intent(context, MoreWishListActivity.class);
                intent.putExtra("projectId", mProjectBean.getId());
                enterActivity(intent);
                break;
            case R.id.progress_all_tv: // 更多进展
                intent = new Intent(this, DonationProgressMoreActivity.class);
                intent.putExtra("projectId", mId);
                enterActivity(intent);
                break;
            // The feedback form receives the project id, tenant and name, all read from
            // mProjectBean, together with type 1.
            case R.id.question_feedback_rl: // 问题反馈
                intent.putExtra("projectId", mProjectBean.getId());
                intent.putExtra("type", 1);
                intent.putExtra("tenantId", mProjectBean.getTenantId());
                intent.putExtra("projectName", mProjectBean.getName());
                intent.setClass(this, FeedbackActivity.class);
                enterActivity(intent);
                break;

            // The comment dialog opens only for logged-in users. When the user publishes, its
            // Handler receives what 101 with the text under the key obj, which goes to
            // submitComment. The dialog is kept in commentDialog so that submitComment can close
            // it after a successful post.
            case R.id.comment_tv: // 评论
                Tool.isLogin(context, new Tool.LoginCheckCallback() {
                    @Override
                    public void onResult(boolean isLoggedIn) {
                        if (isLoggedIn) {
                            commentDialog = Tool.createCommentDialog(ProjectDetailActivity.this, "发布", "取消", "评论",
                                    new Handler() {
                                        public void handleMessage(Message msg) {
                                            super.handleMessage(msg);
                                            // what 101 is the publish signal handled here; any
                                            // other code is ignored.
                                            if (msg.what == 101) {
                                                String comment = msg.getData().getString("obj");
                                                submitComment(comment);
                                            }
                                        }
                                    });
                        } else {
                            Tool.goLogin(context);
                        }

                    }
                });

                break;
            // The managing organisation card opens OrgDetailActivity with from 0 and the managing
            // org id.
            case R.id.charity_org_rl: // 单位详情
                intent = new Intent(context, OrgDetailActivity.class);
                intent.putExtra("from", 0);
                intent.putExtra("Id", mProjectBean.getManageOrgid());
                enterActivity(intent);
                break;
            // The executing organisation uses executeOrgid1 when it is present and falls back to
            // executeOrgid otherwise, and it sends from 1 where the managing card sends from 0.
            case R.id.charity_org_rl1: // 单位详情
                intent = new Intent(context, OrgDetailActivity.class);
                intent.putExtra("from", 1);
                if (TextUtils.isEmpty(mProjectBean.getExecuteOrgid1())) {
                    intent.putExtra("Id", mProjectBean.getExecuteOrgid());
                } else {
                    intent.putExtra("Id", mProjectBean.getExecuteOrgid1());
                }
                enterActivity(intent);

                break;
            // Both wish-entry layouts open the wish editor with the project id and type 1, after
            // the login check.
            case R.id.enter_right_btn:
            case R.id.enter_right_btn_1:// 出入口跳转心愿录入页面
                Tool.isLogin(context, new Tool.LoginCheckCallback() {
                    @Override
                    public void onResult(boolean isLoggedIn) {
                        if (isLoggedIn) {
                            Intent intent1 = new Intent(context, CreateAndEditWishActivity.class);
                            intent1.putExtra("id", mProjectBean.getId());
                            intent1.putExtra("type", 1);
                            enterActivity(intent1);
                        } else {
                            Tool.goLogin(context);
                        }
                    }
                });

                break;
            // Shows a one-button notice that the project photos were used with the users'
            // permission. Its Handler does nothing with the result, because no action follows the
            // notice.
            case R.id.project_introduction_question_tv:
                //图片右上角问号文案
                Tool.createNoticeDialogOne(this, "知道了", "提示", "项目中照片已征得用户授权", "", new Handler() {
                    public void handleMessage(Message msg) {
                        super.handleMessage(msg);
                        int num = msg.what;
                        switch (num) {
                            case 0:
                                break;
                        }
                    }
                });
                break;
            case R.id.back:
                finish();
                break;
            case R.id.progress_donation_recode_rl:// 跳转至捐赠记录
                intent = new Intent(this, ProjectDonateDetailRecodeActivity.class);
                intent.putExtra("projectId", mId);
                enterActivity(intent);

                break;
            // Opens the user's own feedback list; this requires login.
            case R.id.feedback_tv:
                Tool.isLogin(context, new Tool.LoginCheckCallback() {
                    @Override
                    public void onResult(boolean isLoggedIn) {
                        if (isLoggedIn) {

                            Intent intent = new Intent(ProjectDetailActivity.this, MyFeedbackListActivity.class);
                            enterActivity(intent);
                        } else {
                            Tool.goLogin(context);
                        }
                    }
                });

                break;
            // Switches the broadcast list and its caption between shown and hidden. isOpen starts
            // false, so the first tap shows them, and it records which state was set last.
            case R.id.love_broadcast_toogle:
                // 点击切换按钮
                if (isOpen) {
                    love_listView.setVisibility(View.GONE);
                    love_broadcast_text.setVisibility(View.GONE);
                } else {
                    love_listView.setVisibility(View.VISIBLE);
                    love_broadcast_text.setVisibility(View.VISIBLE);
                }
                isOpen = !isOpen;
                break;
            // Loads the next page of messages only while more pages remain. The page counter is
            // raised before the request, and getLoveMsgList lowers it again if that request fails.
            case R.id.love_msg_more_tv:
                // 留言更多
                if (loveMsgPage < totalLoveMsgPage) {
                    loveMsgPage++;
                    getLoveMsgList();
                }
                break;
            // Switches the introduction between two lines with an ellipsis and no line limit;
            // setProjectData decides whether this toggle is visible at all.
            case R.id.project_content_more_tv:
                // 点击展开或收起文本
                if (isExpandedProjectContent) {
                    // 收起文本
                    project_content_tv.setMaxLines(2);
                    project_content_tv.setEllipsize(TextUtils.TruncateAt.END);
                    isExpandedProjectContent = false;
                } else {
                    // 展开文本
                    project_content_tv.setMaxLines(Integer.MAX_VALUE);
                    project_content_tv.setEllipsize(null);
                    isExpandedProjectContent = true;
                }
                break;
        }
    }

    /**
     * Wires the player controls. It is called only when the project has a video URL, and before
     * setVideoPath, so the prepared listener is already registered when the video becomes ready.
     */
    private void initVideoPlayer() {
        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);

        // Set up the VideoView
        videoView.setOnPreparedListener(mp -> {
            // The duration is in milliseconds and becomes the seek bar's maximum, so bar progress
            // and VideoView positions use the same unit. Playback starts automatically as soon as
            // the video is prepared.
            int duration = videoView.getDuration();
            progressBar.setMax(duration);
            totalTimeTv.setText(formatTime(duration));
            startPlayback();
            Log.d("VideoPlayback", "Video prepared and started. Duration: " + duration);
        });
        // Logs the MediaPlayer error codes and shows the what code in a toast. Returning true
        // marks the error as handled, so VideoView shows no dialog of its own and the completion
        // listener is not called.
        videoView.setOnErrorListener((mp, what, extra) -> {
            Log.e("VideoError", "Error code: " + what + ", extra: " + extra);
            ToastUtils.showToast("视频播放失败: " + what);
            return true; // 返回 true 表示错误已处理
        });
        // On completion the play state, bar and label return to zero. No progress message is
        // pending at that point, because the handler stops as soon as the video is no longer
        // playing.
        videoView.setOnCompletionListener((mp) -> {
            isPlaying = false;
            playBtn.setImageResource(R.mipmap.ic_play);
            progressBar.setProgress(0);
            currentTimeTv.setText("00:00");
        });

        playBtn.setOnClickListener(v -> {
            if (isPlaying) {
                pausePlayback();
            } else {
                startPlayback();
            }
        });

        // Dragging the bar pauses playback, seeks on every user move and resumes playback when the
        // finger lifts. Playback resumes after the drag even if the video was paused before it.
        progressBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only changes made by the user seek. Changes from the progress handler come
                // through setProgress with fromUser false, which keeps them from starting a seek
                // loop.
                if (fromUser) {
                    videoView.seekTo(progress);
                    currentTimeTv.setText(formatTime(progress));
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

                pausePlayback();
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                startPlayback();
            }
        });

        // Toggles the system music-stream mute and swaps the icon; isMuted keeps the choice so the
        // lifecycle methods can undo and reapply it.
        volumeBtn.setOnClickListener(v -> {
            isMuted = !isMuted;
            if (isMuted) {
                audioManager.setStreamMute(AudioManager.STREAM_MUSIC, true);
                volumeBtn.setImageResource(R.mipmap.ic_volume_off);
            } else {
                audioManager.setStreamMute(AudioManager.STREAM_MUSIC, false);
                volumeBtn.setImageResource(R.mipmap.ic_volume_on);
            }
        });

        // Tapping the video area shows or hides the control panel without affecting playback.
        videoRl.setOnClickListener(v -> {
            // 控制面板显示/隐藏逻辑
            controlPanel.setVisibility(controlPanel.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
        });
    }

    /**
     * isPlaying is set before message 0 is sent, because the handler checks the flag; each call
     * starts the update loop right away.
     */
    private void startPlayback() {
        videoView.start();
        isPlaying = true;
        playBtn.setImageResource(R.mipmap.ic_pause);
        progressHandler.sendEmptyMessage(0);
    }

    /**
     * Removes the pending update message so no loop keeps running while paused.
     */
    private void pausePlayback() {
        videoView.pause();
        isPlaying = false;
        playBtn.setImageResource(R.mipmap.ic_play);
        progressHandler.removeMessages(0);
    }

    /**
     * Converts milliseconds to mm:ss with no hours field. For example, 125000 ms is 125 s, giving
     * 02:05, and 3725000 ms gives 62:05. %02d adds the leading zeros.
     */
    private String formatTime(int milliseconds) {
        int seconds = (milliseconds / 1000) % 60;
        int minutes = (milliseconds / 1000) / 60;
        return String.format("%02d:%02d", minutes, seconds);
    }

    /**
     * Leaving the screen pauses the video, lifts the music-stream mute so other apps are not left
     * silent, and stops the feedback carousel with its auto flag cleared.
     */
    @Override
    public void onPause() {
        super.onPause();
        // Pause playback when the activity is not visible
        if (videoView != null && videoView.isPlaying()) {
            pausePlayback();
        }
        if (isMuted && audioManager != null) {
            audioManager.setStreamMute(AudioManager.STREAM_MUSIC, false);
        }
        isAutoCarousel = false;
        stopCarousel();
    }

    /**
     * Drops every pending progress message and releases the player. The broadcast scroll and the
     * feedback carousel are stopped by their own detach listeners.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        progressHandler.removeCallbacksAndMessages(null);
        if (videoView != null) {
            videoView.stopPlayback();
        }
    }

    //打开心愿捐赠填写信息弹框
    private void openCreateOrderPop(final WishDonateItemBean wishDonateItemBean) {
        // Opens the bottom popup where the donor enters name, mobile, anonymity and invoice
        // details for one wish. itemsOnClick handles closing the popup. The PopListener handles
        // submission: it checks login and the invoice rule before calling commitOrder.
        View.OnClickListener itemsOnClick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow1.dismiss();
            }
        };
        WishCreateOrderPop.PopListener pop1 = new WishCreateOrderPop.PopListener() {
            @Override
            public void onDataPass(String anonymous, InvoiceTitleBean invoice, String name, String mobile) {
                // Kept in a field because commitOrder reads it when building the order body; the
                // string is sent exactly as the popup passed it.
                misAnonymous = anonymous;
                dialogDismiss();
                Tool.isLogin(ProjectDetailActivity.this, new Tool.LoginCheckCallback() {
                    @Override
                    public void onResult(boolean isLoggedIn) {
                        if (isLoggedIn) {
                            // 检查是否必须开具发票
                            Tool.isAutoInvoice(context, wishDonateItemBean.getManageTenantId(), new Tool.InvoiceCheckCallback() {
                                @Override
                                public void onResult(boolean hasAutoInvoice) {
                                    // When the wish's managing tenant requires an automatic
                                    // invoice, name, mobile and invoice title must each be
                                    // non-empty. They are checked in that order, and the first
                                    // missing one is shown as a toast. When no invoice is
                                    // required, the order is committed without these checks.
                                    if (hasAutoInvoice) {
                                        if (TextUtils.isEmpty(name)) {
                                            ToastUtils.showToast(ProjectDetailActivity.this, "请填写捐赠人");
                                        } else if (TextUtils.isEmpty(mobile)) {
                                            ToastUtils.showToast(ProjectDetailActivity.this, "请设置捐赠人联系方式");
                                        } else {
                                            if (TextUtils.isEmpty(invoice.getTitle())) {
                                                ToastUtils.showToast(ProjectDetailActivity.this, "请设置发票抬头");
                                            } else {
                                                commitOrder(wishDonateItemBean, invoice, name, mobile);
                                            }
                                        }
                                    } else {
                                        commitOrder(wishDonateItemBean, invoice, name, mobile);
                                    }
                                }
                            });
                        } else {
                            Tool.goLogin(context);
                        }
                    }
                });
            }
        };

        // The popup receives this activity, both listeners and the wish bean, and is shown at the
        // bottom of the window's decor view.
        popupWindow1 = new WishCreateOrderPop(ProjectDetailActivity.this, itemsOnClick, pop1, wishDonateItemBean);
        // Input method NEEDED, ADJUST_PAN and focus together let the soft keyboard open for the
        // popup's text fields and pan the window so the fields stay visible.
        popupWindow1.setInputMethodMode(WishCreateOrderPop.INPUT_METHOD_NEEDED); //设置输入法显示模式
        popupWindow1.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        popupWindow1.setFocusable(true);

        View rootView = getWindow().getDecorView();
        popupWindow1.showAtLocation(rootView, Gravity.BOTTOM, 0, 0);

    }

    //提交订单
    private void commitOrder(WishDonateItemBean wishDonateItemBean, InvoiceTitleBean invoice, String name, String mobile) {
        // Creates a wish-donation order and moves on to payment; it needs a network connection and
        // a token. On success with a non-empty trade id it opens the payment screen, reloads the
        // wish list so the wish's new state shows, and closes the popup.
        if (!HttpUtil.isNetworkConnected(context)) {
            noNetError();
            return;
        }
        dialogShow();
        TokenManager.getInstance(context).getToken(new TokenManager.TokenCallback() {
            @Override
            public void onSuccess(String token) {
                // Ids are turned into strings by prefixing an empty string, and the title type
                // likewise. A JSONException only prints its trace, and the request is still sent
                // with the fields added before the failure.
                JSONObject obj = new JSONObject();
                try {
                    obj.put("itemId", "" + wishDonateItemBean.getProjectId());
                    obj.put("ids", "" + wishDonateItemBean.getId());
                    obj.put("channel", "11");
                    obj.put("isAnonymous", misAnonymous);
                    obj.put("returnUrl", "https://donation-platform.example/*/wishSuccess");
                    obj.put("donationName", name); // 捐赠人姓名
                    obj.put("donationMobile", mobile); // 捐赠人手机号
                    obj.put("email", invoice.getEmail()); // 捐赠人邮箱
                    obj.put("title", invoice.getTitle()); // 捐赠发票抬头
                    obj.put("userType", invoice.getTitleType() + ""); // 捐赠类型
                    obj.put("taxpayerNum", invoice.getDutyNumber()); // 捐赠税号
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                RequestParams params = Tool.getParams(obj.toString(), context, "https://donation-platform.example/api/donatemethod/wishDonateUsers/front/saveWish");
                params.addHeader("X-token", token);
                x.http().post(params, new Callback.CommonCallback<String>() {
                    @Override
                    public void onSuccess(String result) {
                        Log.e("TAG", "here is createWishOrder" + result);
                        BaseResponse<TradeCreateOrderBean> response = BaseResponse.parse(result, new TypeToken<BaseResponse<TradeCreateOrderBean>>() {});

                        // Status code 1 means success in BaseResponse. Any other status shows the
                        // server's message, or a generic text when parsing failed and response is
                        // null.
                        if (response != null && response.getStatusCode() == 1) {
                            if (response.getDataPoints() != null) {
                                String tradeId = response.getDataPoints().getTradeId();
                                // A null or empty trade id opens no payment screen and leaves the
                                // popup open.
                                if (tradeId != null && tradeId.length() > 0) {
                                    Intent intent = new Intent(context, PaymentSelectActivity.class);
                                    intent.putExtra("orderId", tradeId);
                                    // from 6 is the same code this class uses for the 心愿捐 button.
                                    intent.putExtra("from", 6);
                                    startActivity(intent);
                                    getWishList();
                                    popupWindow1.dismiss();
                                }
                            }
                        } else {
                            ToastUtils.showToast(context, response != null ? response.getStatusMessage() : "获取数据失败");
                        }
                        dialogDismiss(); // 关闭加载动画
                    }

                    @Override
                    public void onError(Throwable ex, boolean isOnCallback) {
                        ex.printStackTrace();
                        dialogDismiss(); // 一定需要
                        if (ex instanceof org.xutils.ex.HttpException) { // 网络或服务器错误
                            org.xutils.ex.HttpException httpEx = (org.xutils.ex.HttpException) ex;
                            String errorCode = httpEx.getErrorCode(); // 获取HTTP错误码
                            String result = httpEx.getResult(); // 获取错误信息

                            Log.e(TAG, "HttpException - errorCode: " + errorCode + ", result: " + result);

                            // 判断是否为401未登录错误
                            if (errorCode.equals("401") && result != null && result.contains("未登录")) {
                                // The login case returns before reaching the generic failure
                                // toast.
                                Intent intent = new Intent(ProjectDetailActivity.this, LoginActivity.class);
                                startActivity(intent);
                                return; // 跳转登录页后直接返回
                            }
                        }
                        // 其他默认错误提示
                        ToastUtils.showToast(ProjectDetailActivity.this, "获取数据失败");
                    }

                    @Override
                    public void onCancelled(CancelledException cex) {
                        dialogDismiss();
                    }

                    @Override
                    public void onFinished() {
                        // onFinished also closes the loading dialog, so the dialog is closed
                        // whichever of the success, error or cancel callbacks ran.
                        dialogDismiss();
                    }
                });
            }

            @Override
            public void onFailure(String error) {
                dialogDismiss();
                ToastUtils.showToast(ProjectDetailActivity.this, "获取token失败");
            }
        });
    }

    //获取个人单位信息
    private void getTenantData() {
        // Asks the server for the user's unit (tenant id) for this project and sets isUnitOk from
        // it, then chooses which wish-entry layout to show. It is called from onResume and after
        // each wish-list load, in both cases only when logged in.
        if (!HttpUtil.isNetworkConnected(context)) {
            noNetError();
            return;
        }
        TokenManager.getInstance(context).getToken(new TokenManager.TokenCallback() {
            @Override
            public void onSuccess(String token) {
                RequestParams params = Tool.getParams("", context, "https://donation-platform.example/api/project/projectWish/front/getUserTenantId");
                params.addHeader("X-token", token);
                params.addBodyParameter("projectId", mId + "");
                x.http().get(params, new Callback.CommonCallback<String>() {
                    @Override
                    public void onSuccess(String result) {
                        Log.e(" getTenantData result==", result);
                        BaseResponse<UserUnitBean> response = BaseResponse.parse(result, new TypeToken<BaseResponse<UserUnitBean>>() {});

                        if (response != null && response.getStatusCode() == 1) {
                            UserUnitBean bean = response.getDataPoints();
                            // Any non-empty tenant id counts as unit membership. A success
                            // response must carry a non-null bean here.
                            isUnitOk = !TextUtils.isEmpty(bean.getTenantId());
                            // Uses the same rule as setWishList: at least one wish and donation
                            // way 6. Both methods set wishLayout, so whichever response arrives
                            // later decides, and both apply this rule.
                            if (wishList.size() > 0 && mDonationWayList.contains(6)) {
                                Log.e("wishLayout", "wishLayout VISIBLE");
                                wishLayout.setVisibility(View.VISIBLE); // 显示布局
                                //已加入单位显示头部入口，未加入单位不显示
                                if (isUnitOk) {
                                    // When wishes are visible, members see the top entrance and
                                    // the bottom one is hidden, so only one entrance shows;
                                    // non-members see neither.
                                    enterLayout.setVisibility(View.VISIBLE); // 显示布局
                                    enterLayout1.setVisibility(View.GONE); // 隐藏布局
                                } else {
                                    enterLayout.setVisibility(View.GONE); // 隐藏布局
                                    enterLayout1.setVisibility(View.GONE); // 隐藏布局
                                }
                            } else {
                                Log.e("wishLayout", "wishLayout GONE");
                                wishLayout.setVisibility(View.GONE); // 隐藏布局
                                //底部入口，已加入单位时显示
                                if (isUnitOk) {
                                    // When no wishes are visible, members get the bottom entrance
                                    // instead. The top entrance keeps its current visibility in
                                    // this branch.
                                    enterLayout1.setVisibility(View.VISIBLE);
                                } else {
                                    enterLayout1.setVisibility(View.GONE);
                                }
                            }
                        } else {
                            ToastUtils.showToast(context, response != null ? response.getStatusMessage() : "获取数据失败");
                        }
                        dialogDismiss(); // 关闭加载动画
                    }

                    @Override
                    public void onError(Throwable ex, boolean isOnCallback) {
                        ex.printStackTrace();
                        dialogDismiss(); // 一定需要
                        if (ex instanceof org.xutils.ex.HttpException) { // 网络或服务器错误
                            org.xutils.ex.HttpException httpEx = (org.xutils.ex.HttpException) ex;
                            String errorCode = httpEx.getErrorCode(); // 获取HTTP错误码
                            String result = httpEx.getResult(); // 获取错误信息

                            Log.e(TAG, "HttpException - errorCode: " + errorCode + ", result: " + result);

                            // 判断是否为401未登录错误
                            if (errorCode.equals("401") && result != null && result.contains("未登录")) {
                                Intent intent = new Intent(ProjectDetailActivity.this, LoginActivity.class);
                                startActivity(intent);
                                return; // 跳转登录页后直接返回
                            }
                            // A 401 whose body contains unLogin returns without any toast, so a
                            // logged-out state shows no error here.
                            if (errorCode.equals("401") && result != null && result.contains("unLogin")  ) {
                                return; // 未登录时不提示
                            }
                        }
                        // 其他默认错误提示
                        ToastUtils.showToast(ProjectDetailActivity.this, "获取数据失败");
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

            // A token failure here is silent, unlike getDetail, which shows a toast.
            @Override
            public void onFailure(String error) {
            }
        });
    }

    /*
     * 获取项目详情数据
     * */
    private void getDetail() {
        // Fetches the project by mId. On success it stores mProjectBean, fills the page, and then
        // starts the requests that build on it: the progress list, donation eligibility and the
        // wish list.
        if (!HttpUtil.isNetworkConnected(this)) {
            noNetError();
            return;
        }
        TokenManager.getInstance(this).getToken(new TokenManager.TokenCallback() {
            @Override
            public void onSuccess(String token) {
                RequestParams params = Tool.getParams("", ProjectDetailActivity.this, "https://donation-platform.example/api/project/project/gyb/front/jet/get");
                params.addHeader("X-token", token);
                params.addQueryStringParameter("id", mId);
                x.http().get(params, new Callback.CommonCallback<String>() {
                    @Override
                    public void onSuccess(String result) {
                        Log.d("result==", params + result);
                        BaseResponse<ProjectBean> response = BaseResponse.parse(result, new TypeToken<BaseResponse<ProjectBean>>() {});
                        if (response != null && response.getStatusCode() == 1) {
                            // The bean is assigned before the chained calls because getIfDonation
                            // and getWishList read its id and tenant.
                            mProjectBean = response.getDataPoints();
                            setProjectData();//设置项目数据
                            getProgressData();//获取项目详情进展
                            getIfDonation();
                            getWishList();
                        } else {
                            ToastUtils.showToast(ProjectDetailActivity.this, "获取数据失败");
                        }
                        dialogDismiss(); // 关闭加载动画
                    }

                    @Override
                    public void onError(Throwable ex, boolean isOnCallback) {
                        ex.printStackTrace();
                        dialogDismiss(); // 一定需要
                        // Same 401 and generic-toast handling as the other requests; a failure
                        // here leaves the page hidden.
                        if (ex instanceof org.xutils.ex.HttpException) { // 网络或服务器错误
                            org.xutils.ex.HttpException httpEx = (org.xutils.ex.HttpException) ex;
                            String errorCode = httpEx.getErrorCode(); // 获取HTTP错误码
                            String result = httpEx.getResult(); // 获取错误信息

                            Log.e(TAG, "HttpException - errorCode: " + errorCode + ", result: " + result);

                            // 判断是否为401未登录错误
                            if (errorCode.equals("401") && result != null && result.contains("未登录")) {
                                Intent intent = new Intent(ProjectDetailActivity.this, LoginActivity.class);
                                startActivity(intent);
                                return; // 跳转登录页后直接返回
                            }
                        }
                        // 其他默认错误提示
                        ToastUtils.showToast(ProjectDetailActivity.this, "获取数据失败");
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

            // A token failure shows a toast and leaves the page hidden, because only
            // setProjectData makes baselayout visible.
            @Override
            public void onFailure(String error) {
                dialogDismiss();
                ToastUtils.showToast(ProjectDetailActivity.this, "获取token失败");
            }
        });

    }

    /**
     * Asks whether pair donation is available for this project and passes the answer, with the way
     * list, to setDonationButton. getDonationWay calls it only when the list contains way 4.
     */
    private void getIfPairDonation(final List<Integer> donationWayList) {
        if (!HttpUtil.isNetworkConnected(this)) {
            noNetError();
            return;
        }
        TokenManager.getInstance(this).getToken(new TokenManager.TokenCallback() {
            @Override
            public void onSuccess(String token) {
                RequestParams params = Tool.getParams("", ProjectDetailActivity.this, "https://donation-platform.example/api/donatemethod/pairDonateUsers/front/jet/listByCount");
                params.addHeader("X-token", token);
                params.addQueryStringParameter("itemId", mId);

                x.http().get(params, new Callback.CommonCallback<String>() {
                    @Override
                    public void onSuccess(String result) {
                        Log.d("result==", params + result);
                        BaseResponse<Boolean> response = BaseResponse.parse(result, new TypeToken<BaseResponse<Boolean>>() {});
                        if (response != null && response.getStatusCode() == 1) {
                            // The Boolean data is unboxed. It becomes boo in setDonationButton,
                            // where false removes way 4 from the buttons.
                            boolean boo = response.getDataPoints();
                            setDonationButton(boo, donationWayList);
                        } else {
                            ToastUtils.showToast(ProjectDetailActivity.this, "获取数据失败");
                        }
                        dialogDismiss(); // 关闭加载动画
                    }

                    @Override
                    public void onError(Throwable ex, boolean isOnCallback) {
                        ex.printStackTrace();
                        dialogDismiss(); // 一定需要
                        if (ex instanceof org.xutils.ex.HttpException) { // 网络或服务器错误
                            org.xutils.ex.HttpException httpEx = (org.xutils.ex.HttpException) ex;
                            String errorCode = httpEx.getErrorCode(); // 获取HTTP错误码
                            String result = httpEx.getResult(); // 获取错误信息

                            Log.e(TAG, "HttpException - errorCode: " + errorCode + ", result: " + result);

                            // 判断是否为401未登录错误
                            if (errorCode.equals("401") && result != null && result.contains("未登录")) {
                                Intent intent = new Intent(ProjectDetailActivity.this, LoginActivity.class);
                                startActivity(intent);
                                return; // 跳转登录页后直接返回
                            }
                        }
                        // 其他默认错误提示
                        ToastUtils.showToast(ProjectDetailActivity.this, "获取数据失败");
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
            public void onFailure(String error) {
            }
        });
    }

    /**
     * Lays out the bottom donation buttons from the server's way codes. Ways 6 (wish) and 21
     * (group) never get a bottom button; 21 only triggers the group list. Way 4 (pair) is dropped
     * when boo is false. The remaining codes 1 (次捐), 2 (一起捐), 3 (月捐) and 4 (结对捐) fill up to four
     * slots from the fourth slot backwards, and mFrom chooses their order.
     */
    private void setDonationButton(boolean boo, List<Integer> donationWayList) {
        // Works on a copy, so removing codes leaves mDonationWayList unchanged; setWishList and
        // getTenantData still look for 6 in that list.
        List<Integer> _thisDonationWayList = new ArrayList<>(donationWayList);
        // indexOf finds the first 6, and the int overload of remove deletes the element at that
        // position rather than a value.
        if (_thisDonationWayList.contains(6)) {
            int index = _thisDonationWayList.indexOf(6);
            _thisDonationWayList.remove(index);
        }
        // If the copy is empty here, the original list held only 6 or nothing; the final else
        // branch handles both cases.
        if (_thisDonationWayList.size() > 0) {
            receive_donation_ly.setVisibility(View.VISIBLE);
            noreceive_donation_ly.setVisibility(View.GONE);
            // 21 is checked before it is removed so the group cards still load; without 21 the
            // horizontal group strip is hidden.
            if (_thisDonationWayList.contains(21)) {
                getGroupList();//获取组团数据
            } else {
                group_scroll.setVisibility(View.GONE);
            }

            if (_thisDonationWayList.contains(21)) {
                int index = _thisDonationWayList.indexOf(21);
                _thisDonationWayList.remove(index);
            }
            if (_thisDonationWayList.contains(6)) {
                int index = _thisDonationWayList.indexOf(6);
                _thisDonationWayList.remove(index);
            }
            if (!boo) {
                // Integer.valueOf selects the remove(Object) overload, which deletes the value 4;
                // remove(4) with an int would delete the fifth element instead.
                _thisDonationWayList.remove(Integer.valueOf(4));
            }
            // Example: ways [1,2,3,4,21] with pair available and mFrom 2 become [1,2,3,4], so all
            // four slots show, labelled 月捐, 次捐, 结对捐, 一起捐. Only the first two slots carry icons,
            // which are set together with their text.
            if (_thisDonationWayList.size() == 4) {
                bottom_donation_ly1.setVisibility(View.VISIBLE);
                bottom_donation_ly2.setVisibility(View.VISIBLE);
                bottom_donation_tv3.setVisibility(View.VISIBLE);
                bottom_donation_tv4.setVisibility(View.VISIBLE);
                // mFrom 1 to 4 each give a different order; every other value, including 0, uses
                // the default order, which matches the order for mFrom 4.
                if (mFrom == 1) {
                    // 一起 月捐 结对 次捐 
                    bottom_donation_tv1.setText("一起捐");
                    bottom_donation_iv1.setImageResource(R.mipmap.tag_together1);

                    bottom_donation_tv2.setText("月捐");
                    bottom_donation_iv2.setImageResource(R.mipmap.tag_month1);

                    bottom_donation_tv3.setText("结对捐");

                    bottom_donation_tv4.setText("次捐");

                } else if (mFrom == 2) {
                    // 月捐 次捐 结对 一起 
                    bottom_donation_tv1.setText("月捐");
                    bottom_donation_iv1.setImageResource(R.mipmap.tag_month1);

                    bottom_donation_tv2.setText("次捐");
                    bottom_donation_iv2.setImageResource(R.mipmap.tag_once1);

                    bottom_donation_tv3.setText("结对捐");

                    bottom_donation_tv4.setText("一起捐");

                } else if (mFrom == 3) {
                    // 一起 次捐 结对 月捐 
                    bottom_donation_tv1.setText("一起捐");
                    bottom_donation_iv1.setImageResource(R.mipmap.tag_together1);

                    bottom_donation_tv2.setText("次捐");
                    bottom_donation_iv2.setImageResource(R.mipmap.tag_once1);

                    bottom_donation_tv3.setText("结对捐");

                    bottom_donation_tv4.setText("月捐");

                } else if (mFrom == 4) {
                    // 一起 月捐 次捐 结对

                    bottom_donation_tv1.setText("一起捐");
                    bottom_donation_iv1.setImageResource(R.mipmap.tag_together1);

                    bottom_donation_tv2.setText("月捐");
                    bottom_donation_iv2.setImageResource(R.mipmap.tag_month1);

                    bottom_donation_tv3.setText("次捐");

                    bottom_donation_tv4.setText("结对捐");

                } else {
                    // 一起 月捐 次捐 结对
                    bottom_donation_tv1.setText("一起捐");
                    bottom_donation_iv1.setImageResource(R.mipmap.tag_together1);

                    bottom_donation_tv2.setText("月捐");
                    bottom_donation_iv2.setImageResource(R.mipmap.tag_month1);

                    bottom_donation_tv3.setText("次捐");

                    bottom_donation_tv4.setText("结对捐");
                }
            } else if (_thisDonationWayList.size() == 3) {
                bottom_donation_ly1.setVisibility(View.GONE);
                //1,2,3
                if (_thisDonationWayList.contains(1) && _thisDonationWayList.contains(2) && _thisDonationWayList.contains(3)) {
                    // With ways 1, 2 and 3: mFrom 1 gives 一起捐, 月捐, 次捐; mFrom 2 puts 月捐 first;
                    // mFrom 3 ends with 月捐; any other value uses the mFrom 1 order.
                    if (mFrom == 1) {
                        //一起 月捐 次捐
                        bottom_donation_tv2.setText("一起捐");
                        bottom_donation_iv2.setImageResource(R.mipmap.tag_together1);

                        bottom_donation_tv3.setText("月捐");

                        bottom_donation_tv4.setText("次捐");

                    } else if (mFrom == 2) {
                        // 月捐 次捐 一起
                        bottom_donation_tv2.setText("月捐");
                        bottom_donation_iv2.setImageResource(R.mipmap.tag_month1);

                        bottom_donation_tv3.setText("次捐");

                        bottom_donation_tv4.setText("一起捐");

                    } else if (mFrom == 3) {
                        // 一起捐 次捐 月捐
                        bottom_donation_tv2.setText("一起捐");
                        bottom_donation_iv2.setImageResource(R.mipmap.tag_together1);

                        bottom_donation_tv3.setText("次捐");

                        bottom_donation_tv4.setText("月捐");

                    } else {
                        // 一起 月捐 次捐
                        bottom_donation_tv2.setText("一起捐");
                        bottom_donation_iv2.setImageResource(R.mipmap.tag_together1);

                        bottom_donation_tv3.setText("月捐");

                        bottom_donation_tv4.setText("次捐");
                    }

                } else if (_thisDonationWayList.contains(1) && _thisDonationWayList.contains(2) && _thisDonationWayList.contains(4)) {
                    //1,2,4

                    if (mFrom == 1) {
                        //一起 结对 次捐
                        bottom_donation_tv2.setText("一起捐");
                        bottom_donation_iv2.setImageResource(R.mipmap.tag_together1);

                        bottom_donation_tv3.setText("结对捐");

                        bottom_donation_tv4.setText("次捐");
                    } else if (mFrom == 2) {
                        // 次捐 结对 一起
                        bottom_donation_tv2.setText("次捐");
                        bottom_donation_iv2.setImageResource(R.mipmap.tag_once1);

                        bottom_donation_tv3.setText("结对捐");

                        bottom_donation_tv4.setText("一起捐");
                    } else if (mFrom == 4) {
                        // 一起 次捐 结对
                        bottom_donation_tv2.setText("一起捐");
                        bottom_donation_iv2.setImageResource(R.mipmap.tag_together1);

                        bottom_donation_tv3.setText("次捐");

                        bottom_donation_tv4.setText("结对捐");
                    } else {
                        // 一起 次捐 结对
                        bottom_donation_tv2.setText("一起捐");
                        bottom_donation_iv2.setImageResource(R.mipmap.tag_together1);

                        bottom_donation_tv3.setText("次捐");

                        bottom_donation_tv4.setText("结对捐");
                    }
                } else if (_thisDonationWayList.contains(1) && _thisDonationWayList.contains(3) && _thisDonationWayList.contains(4)) {
                    //1，3，4
                    if (mFrom == 1) {
                        // 月捐 结对 次捐
                        bottom_donation_tv2.setText("月捐");
                        bottom_donation_iv2.setImageResource(R.mipmap.tag_month1);

                        bottom_donation_tv3.setText("结对捐");

                        bottom_donation_tv4.setText("次捐");

                    } else if (mFrom == 3) {
                        // 次捐 结对 月捐
                        bottom_donation_tv2.setText("次捐");
                        bottom_donation_iv2.setImageResource(R.mipmap.tag_once1);

                        bottom_donation_tv3.setText("结对捐");

                        bottom_donation_tv4.setText("月捐");

                    } else if (mFrom == 4) {
                        // 月捐 次捐 结对
                        bottom_donation_tv2.setText("月捐");
                        bottom_donation_iv2.setImageResource(R.mipmap.tag_month1);

                        bottom_donation_tv3.setText("次捐");

                        bottom_donation_tv4.setText("结对捐");
                    } else {
                        // 月捐 次捐 结对
                        bottom_donation_tv2.setText("月捐");
                        bottom_donation_iv2.setImageResource(R.mipmap.tag_month1);

                        bottom_donation_tv3.setText("次捐");

                        bottom_donation_tv4.setText("结对捐");
                    }
                } else if (_thisDonationWayList.contains(2) && _thisDonationWayList.contains(3) && _thisDonationWayList.contains(4)) {
                    //2，3，4
                    if (mFrom == 2) {
                        // 月捐 结对 一起
                        bottom_donation_tv2.setText("月捐");
                        bottom_donation_iv2.setImageResource(R.mipmap.tag_month1);

                        bottom_donation_tv3.setText("结对捐");

                        bottom_donation_tv4.setText("一起捐");
                    } else if (mFrom == 3) {
                        // 一起 结对 月捐
                        bottom_donation_tv2.setText("一起捐");
                        bottom_donation_iv2.setImageResource(R.mipmap.tag_together1);

                        bottom_donation_tv3.setText("结对捐");

                        bottom_donation_tv4.setText("月捐");
                    } else if (mFrom == 4) {
                        // 一起 月捐 结对
                        bottom_donation_tv2.setText("一起捐");
                        bottom_donation_iv2.setImageResource(R.mipmap.tag_together1);

                        bottom_donation_tv3.setText("月捐");

                        bottom_donation_tv4.setText("结对捐");
                    } else {
                        // 一起 月捐 结对
                        bottom_donation_tv2.setText("一起捐");
                        bottom_donation_iv2.setImageResource(R.mipmap.tag_together1);

                        bottom_donation_tv3.setText("月捐");

                        bottom_donation_tv4.setText("结对捐");
                    }
                }


            } else if (_thisDonationWayList.size() == 2) {
                // With two ways only the last two text slots show. For example, ways 1 and 3 give
                // 月捐 then 次捐, except with mFrom 3, which gives 次捐 then 月捐.
                bottom_donation_ly1.setVisibility(View.GONE);
                bottom_donation_ly2.setVisibility(View.GONE);
                if (_thisDonationWayList.contains(1) && _thisDonationWayList.contains(2)) {
                    // 次捐 一起
                    if (mFrom == 1) {
                        bottom_donation_tv3.setText("一起捐");

                        bottom_donation_tv4.setText("次捐");
                    } else if (mFrom == 2) {
                        bottom_donation_tv3.setText("次捐");

                        bottom_donation_tv4.setText("一起捐");
                    } else {
                        bottom_donation_tv3.setText("一起捐");

                        bottom_donation_tv4.setText("次捐");
                    }

                } else if (_thisDonationWayList.contains(1) && _thisDonationWayList.contains(3)) {
                    // 月捐 次捐
                    if (mFrom == 1) {
                        bottom_donation_tv3.setText("月捐");

                        bottom_donation_tv4.setText("次捐");
                    } else if (mFrom == 3) {
                        bottom_donation_tv3.setText("次捐");

                        bottom_donation_tv4.setText("月捐");
                    } else {
                        bottom_donation_tv3.setText("月捐");

                        bottom_donation_tv4.setText("次捐");
                    }
                } else if (_thisDonationWayList.contains(1) && _thisDonationWayList.contains(4)) {
                    // 结对 次捐
                    if (mFrom == 1) {
                        bottom_donation_tv3.setText("结对捐");

                        bottom_donation_tv4.setText("次捐");
                    } else if (mFrom == 4) {
                        bottom_donation_tv3.setText("次捐");

                        bottom_donation_tv4.setText("结对捐");
                    } else {
                        bottom_donation_tv3.setText("次捐");

                        bottom_donation_tv4.setText("结对捐");
                    }

                } else if (_thisDonationWayList.contains(2) && _thisDonationWayList.contains(3)) {
                    // 月捐 一起
                    if (mFrom == 1) {
                        bottom_donation_tv3.setText("一起捐");

                        bottom_donation_tv4.setText("月捐");
                    } else if (mFrom == 4) {
                        bottom_donation_tv3.setText("月捐");

                        bottom_donation_tv4.setText("一起捐");
                    } else {
                        bottom_donation_tv3.setText("一起捐");

                        bottom_donation_tv4.setText("月捐");
                    }
                } else if (_thisDonationWayList.contains(2) && _thisDonationWayList.contains(4)) {
                    // 结对 一起
                    if (mFrom == 2) {
                        bottom_donation_tv3.setText("结对捐");

                        bottom_donation_tv4.setText("一起捐");
                    } else if (mFrom == 4) {
                        bottom_donation_tv3.setText("一起捐");

                        bottom_donation_tv4.setText("结对捐");
                    } else {
                        bottom_donation_tv3.setText("一起捐");

                        bottom_donation_tv4.setText("结对捐");
                    }
                } else if (_thisDonationWayList.contains(3) && _thisDonationWayList.contains(4)) {
                    // 月捐 结对
                    if (mFrom == 3) {
                        bottom_donation_tv3.setText("结对捐");

                        bottom_donation_tv4.setText("月捐");
                    } else {
                        bottom_donation_tv3.setText("月捐");

                        bottom_donation_tv4.setText("结对捐");
                    }
                }


            } else if (_thisDonationWayList.size() == 1) {
                // With one way only the fourth slot stays, labelled by the remaining code: 1 次捐, 2
                // 一起捐, 3 月捐 or 4 结对捐.
                bottom_donation_tv3.setVisibility(View.GONE);
                bottom_donation_ly1.setVisibility(View.GONE);
                bottom_donation_ly2.setVisibility(View.GONE);
                if (_thisDonationWayList.contains(1)) {
                    // 一次
                    bottom_donation_tv4.setText("次捐");
                } else if (_thisDonationWayList.contains(2)) {
                    // 一起
                    bottom_donation_tv4.setText("一起捐");
                } else if (_thisDonationWayList.contains(3)) {
                    // 月捐
                    bottom_donation_tv4.setText("月捐");
                } else if (_thisDonationWayList.contains(4)) {
                    // 结对
                    bottom_donation_tv4.setText("结对捐");
                }


            }
        } else {
            // Reached when only way 6 or no way at all came back. An empty list shows the
            // not-receiving layout, while a list holding only 6 hides both layouts.
            if (donationWayList.size() == 0) {
                noreceive_donation_ly.setVisibility(View.VISIBLE);
                receive_donation_ly.setVisibility(View.GONE);
            } else {
                noreceive_donation_ly.setVisibility(View.GONE);
                receive_donation_ly.setVisibility(View.GONE);
            }
        }
    }

    /*
     * 获取项目是否接收捐赠
     * */
    private void getIfDonation() {
        // Asks whether the project accepts donations. Yes shows the donation bar and loads the
        // ways; no shows the not-receiving layout. It reads the id and tenant from mProjectBean,
        // which is why getDetail calls it only after setting the bean.
        if (!HttpUtil.isNetworkConnected(this)) {
            noNetError();
            return;
        }
        TokenManager.getInstance(this).getToken(new TokenManager.TokenCallback() {
            @Override
            public void onSuccess(String token) {
                RequestParams params = Tool.getParams("", ProjectDetailActivity.this, "https://donation-platform.example/api/project/project/gyb/front/jet/isReceiveDonate");
                params.addHeader("X-token", token);
                params.addQueryStringParameter("id", mProjectBean.getId());
                params.addQueryStringParameter("tenantId", mProjectBean.getTenantId());

                x.http().get(params, new Callback.CommonCallback<String>() {
                    @Override
                    public void onSuccess(String result) {
                        Log.d("result==", params + result);
                        BaseResponse<IfDonationBean> response = BaseResponse.parse(result, new TypeToken<BaseResponse<IfDonationBean>>() {});
                        if (response != null && response.getStatusCode() == 1) {
                            IfDonationBean bean = response.getDataPoints();
                            boolean boo = bean.isReceiveDonate();
                            if (boo) {
                                receive_donation_ly.setVisibility(View.VISIBLE);
                                noreceive_donation_ly.setVisibility(View.GONE);
                                // The ways are loaded only when donations are accepted, so the
                                // button layout is built only for projects that accept donations.
                                getDonationWay();
                            } else {
                                noreceive_donation_ly.setVisibility(View.VISIBLE);
                                receive_donation_ly.setVisibility(View.GONE);
                            }
                        } else {
                            ToastUtils.showToast(ProjectDetailActivity.this, "获取数据失败");
                        }
                        dialogDismiss(); // 关闭加载动画
                    }

                    @Override
                    public void onError(Throwable ex, boolean isOnCallback) {
                        ex.printStackTrace();
                        dialogDismiss(); // 一定需要
                        if (ex instanceof org.xutils.ex.HttpException) { // 网络或服务器错误
                            org.xutils.ex.HttpException httpEx = (org.xutils.ex.HttpException) ex;
                            String errorCode = httpEx.getErrorCode(); // 获取HTTP错误码
                            String result = httpEx.getResult(); // 获取错误信息

                            Log.e(TAG, "HttpException - errorCode: " + errorCode + ", result: " + result);

                            // 判断是否为401未登录错误
                            if (errorCode.equals("401") && result != null && result.contains("未登录")) {
                                Intent intent = new Intent(ProjectDetailActivity.this, LoginActivity.class);
                                startActivity(intent);
                                return; // 跳转登录页后直接返回
                            }
                        }
                        // 其他默认错误提示
                        ToastUtils.showToast(ProjectDetailActivity.this, "获取数据失败");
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
            public void onFailure(String error) {
            }
        });
    }

    /*
     * 获取项目捐赠方式
     * */

    private List<Integer> mDonationWayList = new ArrayList<>();

    /**
     * Loads the accepted donation-way codes into mDonationWayList. If code 4 is present it checks
     * pair availability first; otherwise it lays out the buttons directly with pair treated as
     * unavailable. It then reloads the wish list.
     */
    private void getDonationWay() {
        if (!HttpUtil.isNetworkConnected(this)) {
            noNetError();
            return;
        }
        TokenManager.getInstance(this).getToken(new TokenManager.TokenCallback() {
            @Override
            public void onSuccess(String token) {
                RequestParams params = Tool.getParams("", ProjectDetailActivity.this, "https://donation-platform.example/api/project/project/front/getProjectDonateWay");
                params.addHeader("X-token", token);
                params.addQueryStringParameter("projectId", mProjectBean.getId());
                params.addQueryStringParameter("paymentmethod", "1");

                x.http().get(params, new Callback.CommonCallback<String>() {
                    @Override
                    public void onSuccess(String result) {
                        Log.d(" mDonationWayList result==", params + result);
                        BaseResponse<List<Integer>> response = BaseResponse.parse(result, new TypeToken<BaseResponse<List<Integer>>>() {});

                        if (response != null && response.getStatusCode() == 1) {
                            // Replaces the shared way list; setWishList and getTenantData read it
                            // for code 6.
                            mDonationWayList = response.getDataPoints();
                            boolean hascouple = false;
                            for (Integer item : mDonationWayList) {
                                if (item == 4) {
                                    hascouple = true;
                                }
                            }
                            // Pair availability is requested only when 4 is present. Otherwise
                            // false is passed, which removes nothing because 4 is absent anyway.
                            if (hascouple) {
                                getIfPairDonation(mDonationWayList);
                            } else {
                                setDonationButton(false, mDonationWayList);
                            }
                            // This wish-list reload runs with the way list now filled. The earlier
                            // load started by getDetail may have run while the list was still
                            // empty and hidden the wish section.
                            getWishList();
                        } else {
                            ToastUtils.showToast(ProjectDetailActivity.this, "获取数据失败");
                        }
                        dialogDismiss(); // 关闭加载动画
                    }

                    @Override
                    public void onError(Throwable ex, boolean isOnCallback) {
                        ex.printStackTrace();
                        dialogDismiss(); // 一定需要
                        if (ex instanceof org.xutils.ex.HttpException) { // 网络或服务器错误
                            org.xutils.ex.HttpException httpEx = (org.xutils.ex.HttpException) ex;
                            String errorCode = httpEx.getErrorCode(); // 获取HTTP错误码
                            String result = httpEx.getResult(); // 获取错误信息

                            Log.e(TAG, "HttpException - errorCode: " + errorCode + ", result: " + result);

                            // 判断是否为401未登录错误
                            if (errorCode.equals("401") && result != null && result.contains("未登录")) {
                                Intent intent = new Intent(ProjectDetailActivity.this, LoginActivity.class);
                                startActivity(intent);
                                return; // 跳转登录页后直接返回
                            }
                        }
                        // 其他默认错误提示
                        ToastUtils.showToast(ProjectDetailActivity.this, "获取数据失败");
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
            public void onFailure(String error) {
            }
        });


    }

    /*
     * 获取月捐签约人数
     * */
    private void getMonthDonateUserCount() {
        // Gets the number of monthly-plan signers and passes it to setMonthDonateUserCount, which
        // picks the stats layout. It is called only when the project's fundraising methods contain
        // 3; otherwise a count of 0 is used.
        if (!HttpUtil.isNetworkConnected(this)) {
            noNetError();
            return;
        }
        TokenManager.getInstance(this).getToken(new TokenManager.TokenCallback() {
            @Override
            public void onSuccess(String token) {
                RequestParams params = Tool.getParams("", ProjectDetailActivity.this, "https://donation-platform.example/api/donatemethod/monthDonate/getMonthlyPlanUserCount");
                params.addHeader("X-token", token);
                params.addQueryStringParameter("projectId", mId);

                x.http().get(params, new Callback.CommonCallback<String>() {
                    @Override
                    public void onSuccess(String result) {
                        Log.d("result==", params + result);
                        BaseResponse<Integer> response = BaseResponse.parse(result, new TypeToken<BaseResponse<Integer>>() {});

                        if (response != null && response.getStatusCode() == 1) {
                            int userCount = response.getDataPoints(); // 获取数据
                            setMonthDonateUserCount(userCount);
                        } else {
                            ToastUtils.showToast(ProjectDetailActivity.this, "获取数据失败");
                        }
                        dialogDismiss(); // 关闭加载动画
                    }

                    @Override
                    public void onError(Throwable ex, boolean isOnCallback) {
                        ex.printStackTrace();
                        dialogDismiss(); // 一定需要
                        if (ex instanceof org.xutils.ex.HttpException) { // 网络或服务器错误
                            org.xutils.ex.HttpException httpEx = (org.xutils.ex.HttpException) ex;
                            String errorCode = httpEx.getErrorCode(); // 获取HTTP错误码
                            String result = httpEx.getResult(); // 获取错误信息

                            Log.e(TAG, "HttpException - errorCode: " + errorCode + ", result: " + result);

                            // 判断是否为401未登录错误
                            if (errorCode.equals("401") && result != null && result.contains("未登录")) {
                                Intent intent = new Intent(ProjectDetailActivity.this, LoginActivity.class);
                                startActivity(intent);
                                return; // 跳转登录页后直接返回
                            }
                        }
                        // 其他默认错误提示
                        ToastUtils.showToast(ProjectDetailActivity.this, "获取数据失败");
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
            public void onFailure(String error) {
            }
        });
    }

    /*
     * 获取组团数据
     * */
    private void getGroupList() {
        // Loads the first page of group donations and builds a card for each. An empty or missing
        // page leaves the strip as it was.
        if (!HttpUtil.isNetworkConnected(this)) {
            noNetError();
            return;
        }
        TokenManager.getInstance(this).getToken(new TokenManager.TokenCallback() {
            @Override
            public void onSuccess(String token) {
                RequestParams params = Tool.getParams("", ProjectDetailActivity.this, "https://donation-platform.example/api/donatemethod/type/front/getListByPage");
                params.addHeader("X-token", token);
                params.addQueryStringParameter("projectId", mId);
                // Only the first page of ten is requested; further groups are not loaded on this
                // screen.
                params.addQueryStringParameter("pageNo", "1");
                params.addQueryStringParameter("pageSize", "10");
                x.http().get(params, new Callback.CommonCallback<String>() {
                    @Override
                    public void onSuccess(String result) {
                        Log.d("result==", params + result);
                        BaseResponse<PageResponse<ProjectBean>> response = BaseResponse.parse(result, new TypeToken<BaseResponse<PageResponse<ProjectBean>>>() {});

                        if (response != null && response.getStatusCode() == 1) {
                            PageResponse<ProjectBean> pageResponse = response.getDataPoints();
                            if (pageResponse != null) {
                                List<ProjectBean> rows = pageResponse.getList();
                                if (rows != null && !rows.isEmpty()) {
                                    setGroupData(rows);
                                }
                            }
                        } else {
                            ToastUtils.showToast(ProjectDetailActivity.this, "获取数据失败");
                        }
                        dialogDismiss(); // 关闭加载动画
                    }

                    @Override
                    public void onError(Throwable ex, boolean isOnCallback) {
                        ex.printStackTrace();
                        dialogDismiss(); // 一定需要
                        if (ex instanceof org.xutils.ex.HttpException) { // 网络或服务器错误
                            org.xutils.ex.HttpException httpEx = (org.xutils.ex.HttpException) ex;
                            String errorCode = httpEx.getErrorCode(); // 获取HTTP错误码
                            String result = httpEx.getResult(); // 获取错误信息

                            Log.e(TAG, "HttpException - errorCode: " + errorCode + ", result: " + result);

                            // 判断是否为401未登录错误
                            if (errorCode.equals("401") && result != null && result.contains("未登录")) {
                                Intent intent = new Intent(ProjectDetailActivity.this, LoginActivity.class);
                                startActivity(intent);
                                return; // 跳转登录页后直接返回
                            }
                        }
                        // 其他默认错误提示
                        ToastUtils.showToast(ProjectDetailActivity.this, "获取数据失败");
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
            public void onFailure(String error) {
            }
        });
    }

    /**
     * The wishes currently shown; each getWishList response replaces this list instead of adding
     * to it.
     */
    private List<WishDonateItemBean> wishList = new ArrayList<>();

    /**
     * Loads up to three wishes for this project in states 50 or 99, with the region filters left
     * empty. It then updates the list and, when logged in, refreshes tenant data. It is called
     * from getDetail, from getDonationWay and after a successful wish order.
     */
    private void getWishList() {
        if (!HttpUtil.isNetworkConnected(context)) {
            noNetError();
            return;
        }
        TokenManager.getInstance(context).getToken(new TokenManager.TokenCallback() {
            @Override
            public void onSuccess(String token) {
                RequestParams params = Tool.getParams("", context, "https://donation-platform.example/api/donatemethod/wishDonateUsers/front/getListByPage");
                params.addHeader("X-token", token);
                params.addQueryStringParameter("pageNo", "1");
                // A page size of 3 caps the section; states 50 and 99 are requested, and 99 is the
                // lit state the adapter recognises.
                params.addQueryStringParameter("pageSize", "3");
                params.addQueryStringParameter("states", "50,99");
                params.addQueryStringParameter("projectId", mProjectBean.getId());
                params.addQueryStringParameter("provinceCode", "");
                params.addQueryStringParameter("cityCode", "");
                params.addQueryStringParameter("areaCode", "");
                x.http().get(params, new Callback.CommonCallback<String>() {
                    @Override
                    public void onSuccess(String result) {
                        Log.d("result==", result);
                        BaseResponse<PageResponse<WishDonateItemBean>> response = BaseResponse.parse(result, new TypeToken<BaseResponse<PageResponse<WishDonateItemBean>>>() {});

                        if (response != null && response.getStatusCode() == 1) {
                            PageResponse<WishDonateItemBean> pageResponse = response.getDataPoints();
                            if (pageResponse != null) {
                                List<WishDonateItemBean> rows = pageResponse.getList();
                                // Points the field to the response list; setWishList then gives
                                // this new list to the adapter, which still holds the previous
                                // one.
                                wishList = rows;
                                setWishList(); // 设置到UI或适配器
                                // Tenant data is refreshed after the list is set, so getTenantData
                                // sees the new wishList when it chooses the entrance layouts.
                                Tool.isLogin(context, new Tool.LoginCheckCallback() {
                                    @Override
                                    public void onResult(boolean isLoggedIn) {
                                        if (isLoggedIn) {
                                            getTenantData();
                                        }
                                    }
                                });
                            }
                        } else {
                            ToastUtils.showToast(context, response != null ? response.getStatusMessage() : "获取数据失败");
                        }
                        dialogDismiss(); // 关闭加载动画
                    }

                    @Override
                    public void onError(Throwable ex, boolean isOnCallback) {
                        ex.printStackTrace();
                        dialogDismiss(); // 一定需要
                        if (ex instanceof org.xutils.ex.HttpException) { // 网络或服务器错误
                            org.xutils.ex.HttpException httpEx = (org.xutils.ex.HttpException) ex;
                            String errorCode = httpEx.getErrorCode(); // 获取HTTP错误码
                            String result = httpEx.getResult(); // 获取错误信息

                            Log.e(TAG, "HttpException - errorCode: " + errorCode + ", result: " + result);

                            // 判断是否为401未登录错误
                            if (errorCode.equals("401") && result != null && result.contains("未登录")) {
                                Intent intent = new Intent(ProjectDetailActivity.this, LoginActivity.class);
                                startActivity(intent);
                                return; // 跳转登录页后直接返回
                            }
                        }
                        // 其他默认错误提示
                        ToastUtils.showToast(ProjectDetailActivity.this, "获取数据失败");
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
            public void onFailure(String error) {
            }
        });
    }

    // 设置心愿数据
    private void setWishList() {
        // The adapter is reset with the new list before notifying, because the field now points to
        // a different list object from the one the adapter was built with.
        wishAdapter.resetData(wishList);
        wishAdapter.notifyDataSetChanged();
        Log.e("WishList", "wishList========>" + wishList.size());
        // The wish section needs both at least one wish and way 6 in mDonationWayList; while the
        // ways are still loading, that list is empty and the section stays hidden.
        if (wishList.size() > 0 && mDonationWayList.contains(6)) {
            Log.e("wishLayout", "wishLayout VISIBLE2");
            wishLayout.setVisibility(View.VISIBLE); // 显示布局
        } else {
            Log.e("wishLayout", "wishLayout GONE2");
            wishLayout.setVisibility(View.GONE); // 隐藏布局
        }
    }


    /*
     * 获取 项目相关的 一起捐赠
     * */

    private void getTogetherList() {
        // Loads up to three "donate together" entries with createType 1 and hands them to
        // setTogetherData; an empty page hides the section.
        if (!HttpUtil.isNetworkConnected(this)) {
            noNetError();
            return;
        }
        TokenManager.getInstance(this).getToken(new TokenManager.TokenCallback() {
            @Override
            public void onSuccess(String token) {
                RequestParams params = Tool.getParams("", ProjectDetailActivity.this, "https://donation-platform.example/api/donatemethod/donatetogether/gyb/list_project");
                params.addHeader("X-token", token);
                params.addQueryStringParameter("projectId", mId);
                params.addQueryStringParameter("pageNo", "1");
                params.addQueryStringParameter("pageSize", "3");
                params.addQueryStringParameter("createType", "1");
                x.http().get(params, new Callback.CommonCallback<String>() {
                    @Override
                    public void onSuccess(String result) {
                        Log.d("result==", params + result);
                        BaseResponse<PageResponse<ProjectBean>> response = BaseResponse.parse(result, new TypeToken<BaseResponse<PageResponse<ProjectBean>>>() {});

                        if (response != null && response.getStatusCode() == 1) {
                            PageResponse<ProjectBean> pageResponse = response.getDataPoints();
                            if (pageResponse != null) {
                                List<ProjectBean> rows = pageResponse.getList();
                                // Even when rows are present, setTogetherData hides the section if
                                // none of them has togetherType 2.
                                if (rows != null && !rows.isEmpty()) {
                                    setTogetherData(rows); // 设置到UI或适配器
                                } else {
                                    togetherLayout.setVisibility(View.GONE); // 隐藏控件或空状态
                                }
                            }
                        } else {
                            ToastUtils.showToast(ProjectDetailActivity.this, response != null ? response.getStatusMessage() : "获取数据失败");
                        }
                        dialogDismiss(); // 关闭加载动画
                    }

                    @Override
                    public void onError(Throwable ex, boolean isOnCallback) {
                        ex.printStackTrace();
                        dialogDismiss(); // 一定需要
                        if (ex instanceof org.xutils.ex.HttpException) { // 网络或服务器错误
                            org.xutils.ex.HttpException httpEx = (org.xutils.ex.HttpException) ex;
                            String errorCode = httpEx.getErrorCode(); // 获取HTTP错误码
                            String result = httpEx.getResult(); // 获取错误信息

                            Log.e(TAG, "HttpException - errorCode: " + errorCode + ", result: " + result);

                            // 判断是否为401未登录错误
                            if (errorCode.equals("401") && result != null && result.contains("未登录")) {
                                Intent intent = new Intent(ProjectDetailActivity.this, LoginActivity.class);
                                startActivity(intent);
                                return; // 跳转登录页后直接返回
                            }
                        }
                        // 其他默认错误提示
                        ToastUtils.showToast(ProjectDetailActivity.this, "获取数据失败");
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
            public void onFailure(String error) {
            }
        });
    }


    /*
     * 获取项目详情进展
     * */
    private void getProgressData() {
        // Loads the first page of four progress articles. setProgressData lists them and, when
        // there is at least one, fetches the recent-update count.
        if (!HttpUtil.isNetworkConnected(this)) {
            noNetError();
            return;
        }
        TokenManager.getInstance(this).getToken(new TokenManager.TokenCallback() {
            @Override
            public void onSuccess(String token) {
                RequestParams params = Tool.getParams("", ProjectDetailActivity.this, "https://donation-platform.example/api/cms/article/front/jet/listPage");
                params.addHeader("X-token", token);
                params.addQueryStringParameter("projectId", mId);
                params.addQueryStringParameter("pageNo", "1");
                // Only four items show here; the 更多进展 link opens the full list on another screen.
                params.addQueryStringParameter("pageSize", "4");
                params.addQueryStringParameter("projectType", "1");
                x.http().get(params, new Callback.CommonCallback<String>() {
                    @Override
                    public void onSuccess(String result) {
                        Log.d("result==", params + result);
                        BaseResponse<PageResponse<ProjectProgressBean>> response = BaseResponse.parse(result, new TypeToken<BaseResponse<PageResponse<ProjectProgressBean>>>() {});

                        if (response != null && response.getStatusCode() == 1) {
                            PageResponse<ProjectProgressBean> pageResponse = response.getDataPoints();
                            if (pageResponse != null) {
                                List<ProjectProgressBean> rows = pageResponse.getList();
                                // The list is passed on even when it is empty; setProgressData
                                // hides the progress block in that case.
                                setProgressData(rows); // 设置到UI或适配器
                            }
                        } else {
                            ToastUtils.showToast(ProjectDetailActivity.this, "获取数据失败");
                        }
                        dialogDismiss(); // 关闭加载动画
                    }

                    @Override
                    public void onError(Throwable ex, boolean isOnCallback) {
                        ex.printStackTrace();
                        dialogDismiss(); // 一定需要
                        if (ex instanceof org.xutils.ex.HttpException) { // 网络或服务器错误
                            org.xutils.ex.HttpException httpEx = (org.xutils.ex.HttpException) ex;
                            String errorCode = httpEx.getErrorCode(); // 获取HTTP错误码
                            String result = httpEx.getResult(); // 获取错误信息

                            Log.e(TAG, "HttpException - errorCode: " + errorCode + ", result: " + result);

                            // 判断是否为401未登录错误
                            if (errorCode.equals("401") && result != null && result.contains("未登录")) {
                                Intent intent = new Intent(ProjectDetailActivity.this, LoginActivity.class);
                                startActivity(intent);
                                return; // 跳转登录页后直接返回
                            }
                        }
                        // 其他默认错误提示
                        ToastUtils.showToast(ProjectDetailActivity.this, "获取数据失败");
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
            public void onFailure(String error) {
            }
        });
    }

    /**
     * Fetches the server's count of recent progress updates and writes it into the count line.
     */
    private void getProgressCount() {
        if (!HttpUtil.isNetworkConnected(this)) {
            noNetError();
            return;
        }
        TokenManager.getInstance(this).getToken(new TokenManager.TokenCallback() {
            @Override
            public void onSuccess(String token) {
                RequestParams params = Tool.getParams("", ProjectDetailActivity.this, "https://donation-platform.example/api/cms/article/countArticleBySomeTime");
                params.addHeader("X-token", token);
                params.addQueryStringParameter("projectId", mId);
                // Reads the tenant id from mProjectBean, which is set by this point because this
                // runs only from setProgressData, after getDetail.
                params.addQueryStringParameter("tenantId", mProjectBean.getTenantId());
                params.addQueryStringParameter("projectType", "1");
                x.http().get(params, new Callback.CommonCallback<String>() {
                    @Override
                    public void onSuccess(String result) {
                        Log.d("result==", params + result);
                        BaseResponse<Integer> response = BaseResponse.parse(result, new TypeToken<BaseResponse<Integer>>() {});

                        if (response != null && response.getStatusCode() == 1) {
                            int userCount = response.getDataPoints(); // 获取数据
                            setProgressCount(userCount);
                        } else {
                            ToastUtils.showToast(ProjectDetailActivity.this, "获取数据失败");
                        }
                        dialogDismiss(); // 关闭加载动画
                    }

                    @Override
                    public void onError(Throwable ex, boolean isOnCallback) {
                        ex.printStackTrace();
                        dialogDismiss(); // 一定需要
                        if (ex instanceof org.xutils.ex.HttpException) { // 网络或服务器错误
                            org.xutils.ex.HttpException httpEx = (org.xutils.ex.HttpException) ex;
                            String errorCode = httpEx.getErrorCode(); // 获取HTTP错误码
                            String result = httpEx.getResult(); // 获取错误信息

                            Log.e(TAG, "HttpException - errorCode: " + errorCode + ", result: " + result);

                            // 判断是否为401未登录错误
                            if (errorCode.equals("401") && result != null && result.contains("未登录")) {
                                Intent intent = new Intent(ProjectDetailActivity.this, LoginActivity.class);
                                startActivity(intent);
                                return; // 跳转登录页后直接返回
                            }
                        }
                        // 其他默认错误提示
                        ToastUtils.showToast(ProjectDetailActivity.this, "获取数据失败");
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
            public void onFailure(String error) {
            }
        });
    }

    /**
     * Loads up to 20 donation records, filtered by trade type 10, pay state 1 and a minimum
     * balance of 0, for the broadcast list. It drops null entries and starts the auto scroll; when
     * no usable rows remain, the whole broadcast block is hidden.
     */
    private void getLoveBroadcastList() {
        if (!HttpUtil.isNetworkConnected(this)) {
            noNetError();
            return;
        }
        TokenManager.getInstance(this).getToken(new TokenManager.TokenCallback() {
            @Override
            public void onSuccess(String token) {
                RequestParams params = Tool.getParams("", ProjectDetailActivity.this, "https://donation-platform.example/api/trade/trade/es/gyb/front/listByGyb");
                params.addHeader("X-token", token);
                params.addQueryStringParameter("projectId", mId);
                params.addQueryStringParameter("pageNo", "1");
                // Up to 20 records; the scroll keeps looping through only these.
                params.addQueryStringParameter("pageSize", "20");
                params.addQueryStringParameter("tradeType", "10");
                params.addQueryStringParameter("payState", "1");
                params.addQueryStringParameter("minBalance", "0");
                x.http().get(params, new Callback.CommonCallback<String>() {
                    @Override
                    public void onSuccess(String result) {
                        Log.d("result==", params + result);
                        BaseResponse<PageResponse<LoveBroadcastBean>> response = BaseResponse.parse(result, new TypeToken<BaseResponse<PageResponse<LoveBroadcastBean>>>() {});

                        if (response != null && response.getStatusCode() == 1) {
                            PageResponse<LoveBroadcastBean> pageResponse = response.getDataPoints();
                            if (pageResponse != null) {
                                List<LoveBroadcastBean> rows = pageResponse.getList();
                                if (rows != null && !rows.isEmpty()) {
                                    // Null beans are filtered out because the adapter's convert
                                    // reads fields from each bean without checking for null.
                                    List<LoveBroadcastBean> safeRows = new ArrayList<>();
                                    for (LoveBroadcastBean bean : rows) {
                                        if (bean != null) {
                                            safeRows.add(bean);
                                        }
                                    }
                                    if (!safeRows.isEmpty()) {
                                        // 显示布局
                                        love_broadcast_main_ly.setVisibility(View.VISIBLE);
                                        // Both the field and the adapter get the new list. The
                                        // scroll starts only after the adapter has data, because
                                        // startAutoScrollWithAnimator returns early on an empty
                                        // adapter.
                                        mLoveBroadcastList = safeRows;
                                        mLoveBroadcastAdapter.resetData(mLoveBroadcastList);
                                        mLoveBroadcastAdapter.notifyDataSetChanged();
                                        startAutoScrollWithAnimator();
                                    } else {
                                        // 隐藏整个布局
                                        love_broadcast_main_ly.setVisibility(View.GONE);
                                    }
                                } else {
                                    // 隐藏整个布局
                                    love_broadcast_main_ly.setVisibility(View.GONE);
                                }
                            }
                        } else {
                            ToastUtils.showToast(ProjectDetailActivity.this, "获取数据失败");
                        }
                        dialogDismiss(); // 关闭加载动画
                    }

                    @Override
                    public void onError(Throwable ex, boolean isOnCallback) {
                        ex.printStackTrace();
                        dialogDismiss(); // 一定需要
                        if (ex instanceof org.xutils.ex.HttpException) { // 网络或服务器错误
                            org.xutils.ex.HttpException httpEx = (org.xutils.ex.HttpException) ex;
                            String errorCode = httpEx.getErrorCode(); // 获取HTTP错误码
                            String result = httpEx.getResult(); // 获取错误信息

                            Log.e(TAG, "HttpException - errorCode: " + errorCode + ", result: " + result);

                            // 判断是否为401未登录错误
                            if (errorCode.equals("401") && result != null && result.contains("未登录")) {
                                Intent intent = new Intent(ProjectDetailActivity.this, LoginActivity.class);
                                startActivity(intent);
                                return; // 跳转登录页后直接返回
                            }
                        }
                        // 其他默认错误提示
                        ToastUtils.showToast(ProjectDetailActivity.this, "筛选失败，请重试");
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
            public void onFailure(String error) {
            }
        });
    }

    /**
     * Scrolls the broadcast list one row every 500 ms and wraps to the top after the last row,
     * using a Handler on the main looper. The handler's posts are cleared when the list view
     * leaves the window, and each call starts a new, separate scroll loop.
     */
    private void startAutoScrollWithAnimator() {
        if (love_listView == null || mLoveBroadcastAdapter == null) return;
        ListAdapter adapter = love_listView.getAdapter();
        // getView(0) works only when there is at least one row, hence the early return.
        if (adapter.getCount() == 0) return;
        // 获取每个 item 的测量高度
        View itemView = adapter.getView(0, null, love_listView);
        // Measures the first row at the list's exact width with unbounded height, to get that
        // row's natural height.
        itemView.measure(View.MeasureSpec.makeMeasureSpec(love_listView.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        int measuredItemHeight = itemView.getMeasuredHeight();
        final int totalItems = adapter.getCount();
        final Handler handler = new Handler(Looper.getMainLooper());
        Runnable scrollRunnable = new Runnable() {
            // The position lives inside this runnable, so every loop starts from the top; with
            // three rows it scrolls to 0, 1, 2 and then back to 0.
            int currentPosition = 0;
            @Override
            public void run() {
                // Each step smooth-scrolls the target row to the top edge over 500 ms, the same as
                // the repost delay, so one scroll ends as the next begins.
                love_listView.smoothScrollToPositionFromTop(currentPosition, 0, 500);
                currentPosition++;
                // Both branches repost after 500 ms; the wrap branch only resets the position to
                // 0.
                if (currentPosition >= totalItems) {
                    currentPosition = 0; // 滚动到最后一项后重置
                    handler.postDelayed(this, 500); // 启动延迟，实现循环滚动
                } else {
                    handler.postDelayed(this, 500); // 每500ms滚动下一项
                }
            }
        };
        // The first scroll waits one second after the data arrives.
        handler.postDelayed(scrollRunnable, 1000); // 延迟 1 秒后开始滚动
        // 避免泄漏：监听 ListView 的生命周期
        love_listView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
            }
            @Override
            public void onViewDetachedFromWindow(View v) {
                // removeCallbacksAndMessages(null) clears every pending post on this handler,
                // which ends the loop when the list leaves the window.
                handler.removeCallbacksAndMessages(null);
            }
        });
    }

    /*
     * 获取爱心留言列表
     * */
    private void getLoveMsgList() {
        // Loads one page of ten messages at loveMsgPage, sending the current time as
        // createTimeEnd. Page 1 replaces the list and later pages are appended. If a later page
        // fails, the counter steps back so that a retry requests the same page.
        if (!HttpUtil.isNetworkConnected(this)) {
            noNetError();
            return;
        }
        TokenManager.getInstance(this).getToken(new TokenManager.TokenCallback() {
            @Override
            public void onSuccess(String token) {
                RequestParams params = Tool.getParams("", ProjectDetailActivity.this, "https://donation-platform.example/api/cms/comment/es/gyb/front/listPage");
                params.addHeader("X-token", token);
                params.addQueryStringParameter("itemId", mId);
                params.addQueryStringParameter("pageNo", String.valueOf(loveMsgPage));
                params.addQueryStringParameter("pageSize", "10");
                params.addQueryStringParameter("type", "1");
                params.addQueryStringParameter("createTimeEnd", Tool.getCurrentTime2());
                x.http().get(params, new Callback.CommonCallback<String>() {
                    @Override
                    public void onSuccess(String result) {
                        Log.d("result==", params + result);
                        BaseResponse<PageResponse<LoveMsgBean>> response = BaseResponse.parse(result, new TypeToken<BaseResponse<PageResponse<LoveMsgBean>>>() {});

                        if (response != null && response.getStatusCode() == 1) {
                            PageResponse<LoveMsgBean> pageResponse = response.getDataPoints();
                            if (pageResponse != null) {
                                List<LoveMsgBean> rows = pageResponse.getList();
                                // pages is the total page count reported by the server. A count of
                                // 0 hides the more button, and reaching the last page changes its
                                // text to 没有更多数据了; with 3 pages reported, the text changes after
                                // the third load.
                                totalLoveMsgPage = pageResponse.getPages();
                                if (totalLoveMsgPage == 0) {
                                    love_msg_more_tv.setVisibility(View.GONE);
                                } else if (loveMsgPage == totalLoveMsgPage) {
                                    love_msg_more_tv.setText("没有更多数据了");
                                }
                                // 第一页替换，后续页追加
                                if (loveMsgPage == 1) {
                                    // Page 1 takes the response list itself; later pages append to
                                    // it, so that list must be non-null and modifiable.
                                    mLoveMsgList = rows;
                                } else {
                                    mLoveMsgList.addAll(rows);
                                }
                                mLoveMsgAdapter.resetData(mLoveMsgList);
                                mLoveMsgAdapter.notifyDataSetChanged();
                                // The list's height is reset to fit all its rows after each
                                // change, through Tool.setListViewHeightBasedOnChildren.
                                Tool.setListViewHeightBasedOnChildren(love_msg_listView);
                            }
                        } else {
                            // On a non-success status the page counter rolls back; a failed page 3
                            // returns it to 2, so the next tap asks for page 3 again.
                            if (loveMsgPage > 1) {
                                loveMsgPage--;
                            }
                            ToastUtils.showToast(ProjectDetailActivity.this, "获取数据失败");
                        }
                        dialogDismiss(); // 关闭加载动画
                    }

                    @Override
                    public void onError(Throwable ex, boolean isOnCallback) {
                        ex.printStackTrace();
                        dialogDismiss(); // 一定需要
                        if (loveMsgPage > 1) {
                            loveMsgPage--;
                        }
                        if (ex instanceof org.xutils.ex.HttpException) { // 网络或服务器错误
                            org.xutils.ex.HttpException httpEx = (org.xutils.ex.HttpException) ex;
                            String errorCode = httpEx.getErrorCode(); // 获取HTTP错误码
                            String result = httpEx.getResult(); // 获取错误信息

                            Log.e(TAG, "HttpException - errorCode: " + errorCode + ", result: " + result);

                            // 判断是否为401未登录错误
                            if (errorCode.equals("401") && result != null && result.contains("未登录")) {
                                Intent intent = new Intent(ProjectDetailActivity.this, LoginActivity.class);
                                startActivity(intent);
                                return; // 跳转登录页后直接返回
                            }
                        }
                        // 其他默认错误提示
                        ToastUtils.showToast(ProjectDetailActivity.this, "获取数据失败");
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
            public void onFailure(String error) {
                // A token failure also rolls the page counter back, though it shows no toast.
                if (loveMsgPage > 1) {
                    loveMsgPage--;
                }
            }
        });
    }

    /**
     * Feedback list padded for looping, with the last row copied to the front and the first row
     * copied to the end; each load replaces it with a new list.
     */
    private List<LoveFeedbackBean> mLoveFeedbackList = new ArrayList<>();
    /**
     * Rebuilt by initLoveFeedbackUi each time the feedback list is replaced, because the adapter
     * keeps the list it was created with.
     */
    private RclSelectableAdapter mLoveFeedbackAdapter;
    @ViewInject(R.id.love_feedback_ly)
    private LinearLayout love_feedback_ly;
    @ViewInject(R.id.love_listView)
    private ListView love_listView;
    @ViewInject(R.id.love_feedback_recycler)
    private RecyclerView love_feedback_recycler;
    @ViewInject(R.id.love_broadcast_toogle)
    private LinearLayout love_broadcast_toogle;
    @ViewInject(R.id.love_broadcast_text)
    private TextView love_broadcast_text;

    @ViewInject(R.id.love_msg_listView)
    private MyListView love_msg_listView;
    @ViewInject(R.id.love_msg_more_tv)
    private TextView love_msg_more_tv;
    /**
     * Total message pages from the last successful load. It stays 0 until then, so the more button
     * loads nothing before the first page has arrived.
     */
    private int totalLoveMsgPage;
    /**
     * Current message page, starting at 1. The more button raises it, failures lower it, and a new
     * comment resets it to 1.
     */
    private int loveMsgPage = 1;
    /**
     * Whether the broadcast toggle last made the list visible.
     */
    private boolean isOpen = false;
    @ViewInject(R.id.financial_ly)
    private LinearLayout financial_ly;
    @ViewInject(R.id.financial_tv)
    private TextView financial_tv;

    /**
     * Anonymity flag string from the wish popup; it stays "false" until a popup submits.
     */
    private String misAnonymous = "false";

    /**
     * Entry code from the from extra; it is used only to order the bottom donation buttons.
     */
    private int mFrom;
    private List<LoveBroadcastBean> mLoveBroadcastList = new ArrayList<>();
    private AAComAdapterLooper mLoveBroadcastAdapter;
    @ViewInject(R.id.love_broadcast_main_ly)
    private LinearLayout love_broadcast_main_ly;
    /**
     * True while the introduction shows all of its lines.
     */
    private boolean isExpandedProjectContent = false;

    /**
     * Loads up to 100 feedback posters of type 2 and builds the padded loop list, so rows [A,B,C]
     * become [C,A,B,C,A]. setLoveFeedbackData then rebuilds the carousel on that list, and an
     * empty result hides the block.
     */
    private void getLoveFeedbackList() {
        if (!HttpUtil.isNetworkConnected(this)) {
            noNetError();
            return;
        }
        TokenManager.getInstance(this).getToken(new TokenManager.TokenCallback() {
            @Override
            public void onSuccess(String token) {
                RequestParams params = Tool.getParams("", ProjectDetailActivity.this, "https://donation-platform.example/api/project/projectPosterConfig/front/getListByPage");
                params.addHeader("X-token", token);
                params.addQueryStringParameter("projectId", mId);
                params.addQueryStringParameter("pageNo", "1");
                // Up to 100 posters are requested in a single page, because the carousel loops
                // over one list.
                params.addQueryStringParameter("pageSize", "100");
                params.addQueryStringParameter("type", "2");

                x.http().get(params, new Callback.CommonCallback<String>() {
                    @Override
                    public void onSuccess(String result) {
                        Log.d("result==", params + result);
                        BaseResponse<PageResponse<LoveFeedbackBean>> response = BaseResponse.parse(result, new TypeToken<BaseResponse<PageResponse<LoveFeedbackBean>>>() {});

                        if (response != null && response.getStatusCode() == 1) {
                            PageResponse<LoveFeedbackBean> pageResponse = response.getDataPoints();
                            if (pageResponse != null) {
                                List<LoveFeedbackBean> rows = pageResponse.getList();
                                if (rows != null && !rows.isEmpty()) {
                                    // 显示控件或内容
                                    love_feedback_ly.setVisibility(View.VISIBLE);
                                    // A new list is built instead of clearing the old one, so the
                                    // current adapter keeps the old list until initLoveFeedbackUi
                                    // rebuilds it.
                                    mLoveFeedbackList = new ArrayList<>();
                                    // With a single row A the list becomes [A,A,A] of size 3, so
                                    // even one poster scrolls in a loop.
                                    mLoveFeedbackList.add(rows.get(rows.size() - 1));
                                    mLoveFeedbackList.addAll(rows);
                                    mLoveFeedbackList.add(rows.get(0));
                                    setLoveFeedbackData(); // 设置到UI或适配器
                                } else {
                                    love_feedback_ly.setVisibility(View.GONE); // 隐藏控件或空状态
                                }
                            }
                        } else {
                            ToastUtils.showToast(ProjectDetailActivity.this, "获取数据失败");
                        }
                        dialogDismiss(); // 关闭加载动画
                    }

                    @Override
                    public void onError(Throwable ex, boolean isOnCallback) {
                        ex.printStackTrace();
                        dialogDismiss(); // 一定需要
                        if (ex instanceof org.xutils.ex.HttpException) { // 网络或服务器错误
                            org.xutils.ex.HttpException httpEx = (org.xutils.ex.HttpException) ex;
                            String errorCode = httpEx.getErrorCode(); // 获取HTTP错误码
                            String result = httpEx.getResult(); // 获取错误信息

                            Log.e(TAG, "HttpException - errorCode: " + errorCode + ", result: " + result);

                            // 判断是否为401未登录错误
                            if (errorCode.equals("401") && result != null && result.contains("未登录")) {
                                Intent intent = new Intent(ProjectDetailActivity.this, LoginActivity.class);
                                startActivity(intent);
                                return; // 跳转登录页后直接返回
                            }
                        }
                        // 其他默认错误提示
                        ToastUtils.showToast(ProjectDetailActivity.this, "获取数据失败");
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
            public void onFailure(String error) {
            }
        });
    }

    /**
     * Sets up the horizontal feedback carousel: an adapter on the current list, image taps that
     * open the image viewer, scroll and touch listeners that pause and resume the auto scroll, and
     * a detach listener that stops it. It runs from initView with an empty list and again after
     * each feedback load.
     */
    private void initLoveFeedbackUi() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        love_feedback_recycler.setLayoutManager(layoutManager);
        // setData reads the mLoveFeedbackList field by position, so positions include the two
        // padding rows.
        mLoveFeedbackAdapter = new RclSelectableAdapter<LoveFeedbackBean>(R.layout.item_love_feedback, this, mLoveFeedbackList) {
            @Override
            public void onClickBack(View v, int selectedCount, RclViewHolder holder) {
            }
            @Override
            public void setListener(RclViewHolder rclViewHolder, int i) {
            }
            @Override
            public void setData(RclViewHolder helper, int position) {
                ImageView imageView = (ImageView) helper.getView(R.id.feedback_img);
                TextView nameTextView = (TextView) helper.getView(R.id.feedback_name);
                nameTextView.setText(mLoveFeedbackList.get(position).getName());
                if (!TextUtils.isEmpty(mLoveFeedbackList.get(position).getLogo())) {
                    Tool.getImageByCorners(ProjectDetailActivity.this, mLoveFeedbackList.get(position).getLogo(), R.mipmap.default_ic, imageView, 8);
                }
                imageView.setOnClickListener(v -> {
                    // 收集所有反馈图片（去掉首尾补位项）
                    ArrayList<String> allUrls = new ArrayList<String>();
                    // Skips index 0 and the last index, which are the padding copies, so each real
                    // poster appears once; rows without a logo are left out.
                    for (int k = 1; k < mLoveFeedbackList.size() - 1; k++) {
                        LoveFeedbackBean bean = mLoveFeedbackList.get(k);
                        if (!TextUtils.isEmpty(bean.getLogo())) {
                            allUrls.add(bean.getLogo());
                        }
                    }
                    // 计算图片在合并列表中的位置
                    int currentIndex = position - 1;
                    // Maps the tapped position to an index among the real posters; position 2 in
                    // [C,A,B,C,A] is B, which is index 1 of [A,B,C]. Results out of range are
                    // clamped to the first or last image.
                    if (currentIndex < 0) {
                        currentIndex = 0;
                    }
                    if (currentIndex >= allUrls.size()) {
                        currentIndex = allUrls.size() - 1;
                    }
                    // 启动 ImageViewerActivity
                    Intent intent = new Intent(ProjectDetailActivity.this, ImageViewerActivity.class);
                    intent.putStringArrayListExtra("imageUrls", allUrls);
                    intent.putExtra("currentPosition", currentIndex);
                    startActivity(intent);
                });
            }
        };
        love_feedback_recycler.setAdapter(mLoveFeedbackAdapter);
        // When called from initView the list is still empty, so nothing starts; after a load it
        // holds at least three entries and the carousel starts.
        if (mLoveFeedbackList.size() > 1) {
            startCarousel();
        }
        // When scrolling stops on a padding row, the view jumps without animation to the matching
        // real row, which makes the loop look seamless. In [C,A,B,C,A], stopping with index 0
        // first visible jumps to index 3 (C), and stopping with index 4 last visible jumps to
        // index 1 (A).
        love_feedback_recycler.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    LinearLayoutManager mLayoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                    if (mLayoutManager != null) {
                        // First and last visible positions, including rows that are only partly
                        // visible, are used to detect the padding rows.
                        int firstCompletelyVisibleItemPosition = mLayoutManager.findFirstVisibleItemPosition();
                        int lastCompletelyVisibleItemPosition = mLayoutManager.findLastVisibleItemPosition();
                        // 滚动到首尾补位项时跳回对应的真实位置，实现循环
                        if (firstCompletelyVisibleItemPosition == 0) {
                            // size - 2 is the real copy of the last row.
                            recyclerView.scrollToPosition(mLoveFeedbackList.size() - 2);
                            currentCarouselPosition = mLoveFeedbackList.size() - 2;
                        } else if (lastCompletelyVisibleItemPosition == mLoveFeedbackList.size() - 1) {
                            // Index 1 is the real first row.
                            recyclerView.scrollToPosition(1);
                            currentCarouselPosition = 1;
                        } else {
                            currentCarouselPosition = firstCompletelyVisibleItemPosition;
                        }
                    }
                    // Every settle restarts the auto scroll, while a drag stops it for as long as
                    // the finger keeps moving.
                    isAutoCarousel = true;
                    startCarousel();
                } else if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                    isAutoCarousel = false;
                    stopCarousel();
                }
            }
        });
        // 添加触摸事件监听器
        love_feedback_recycler.setOnTouchListener((v, event) -> {
            // A touch pauses the carousel on down or move and resumes it on up or cancel, so the
            // auto scroll does not fight the user's finger.
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                case MotionEvent.ACTION_MOVE:
                    isAutoCarousel = false;
                    stopCarousel();
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    isAutoCarousel = true;
                    startCarousel();
                    break;
            }
            // Returning false leaves the event to the RecyclerView, so manual scrolling keeps
            // working.
            return false;
        });
        // 添加生命周期监听器
        love_feedback_recycler.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
            }
            // Stops the timer when the view detaches from its window, so no step keeps reposting
            // after that.
            @Override
            public void onViewDetachedFromWindow(View v) {
                // View 从窗口分离时，停止轮播
                stopCarousel();
            }
        });
    }

    /**
     * Main-thread handler, created during field initialisation, that runs the carousel steps.
     */
    private Handler carouselHandler = new Handler();
    /**
     * Gate checked at every step. Touch, drag and onPause clear it; release, settle and onResume
     * set it again.
     */
    private boolean isAutoCarousel = true;
    private int carouselInterval = 500;
    /**
     * The carousel row recorded after each settle; when a padding row is swapped out, it is set to
     * the matching real row.
     */
    private int currentCarouselPosition = 0;
    /**
     * The single scheduled carousel step, kept so stopCarousel can remove it; null while stopped.
     */
    private Runnable carouselRunnable = null;
    private int itemWidth = 0;

    private void startCarousel() {
        // Stops first, so repeated calls do not leave two step loops running at once.
        stopCarousel();
        if (love_feedback_recycler == null || mLoveFeedbackAdapter == null) {
            return;
        }
        // There must be entries to loop; an empty list or a single entry gives nothing to scroll.
        if (mLoveFeedbackList.size() <= 1) {
            return;
        }

        carouselRunnable = new Runnable() {
            @Override
            public void run() {
                // Checked on every step, so clearing the flag halts scrolling even before the
                // runnable is removed.
                if (!isAutoCarousel) {
                    return;
                }
                // Scrolls 10 px every 60 ms, about 167 px per second. The speed is fixed in
                // pixels, so on screen it varies with display density.
                love_feedback_recycler.smoothScrollBy(10, 0);
                carouselHandler.postDelayed(this, 60); // 调整滚动速度
            }
        };
        // The first step waits 500 ms.
        carouselHandler.postDelayed(carouselRunnable, 500); // 调整初始延迟
    }

    private void stopCarousel() {
        // Removes the pending step and clears the reference; it does nothing when no step is
        // scheduled.
        if (carouselRunnable != null) {
            carouselHandler.removeCallbacks(carouselRunnable);
            carouselRunnable = null;
        }
    }

    /**
     * Shows an image full screen on a black background, scaled to fit the screen; tapping the
     * image closes the dialog. For example, a 2000×1000 image on a 1080×2340 screen gives ratios
     * 0.54 and 2.34, so the scale is 0.54 and the size 1080×540.
     */
    private void showFullImageDialog(String logo) {
        // 创建全屏Dialog
        Dialog dialog = new Dialog(this, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        FrameLayout container = new FrameLayout(this);
        container.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
        ));
        container.setBackgroundColor(Color.BLACK); // 背景色设为黑色
        // 创建ImageView
        ImageView imageView = new ImageView(this);

        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, // 宽度包裹内容
                ViewGroup.LayoutParams.WRAP_CONTENT  // 高度包裹内容
        );
        params.gravity = Gravity.CENTER;
        imageView.setLayoutParams(params);

        imageView.setAdjustViewBounds(true);
        // Bounds adjustment with CENTER_INSIDE keeps the aspect ratio until Glide's callback sets
        // exact sizes.
        imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        container.addView(imageView);
        // 设置内容
        dialog.setContentView(container);
        // 使用Glide加载图片
        Glide.with(this)
                .load(logo)
                .into(new SimpleTarget<Drawable>() {
                    @Override
                    public void onResourceReady(@NonNull Drawable resource,
                                                @Nullable Transition<? super Drawable> transition) {
                        // 从资源中获取屏幕密度
                        DisplayMetrics metrics = getResources().getDisplayMetrics();
                        // 获取屏幕的宽度和高度（以像素为单位）
                        int screenWidth = metrics.widthPixels;
                        int screenHeight = metrics.heightPixels;

                        // 获取图片的原始尺寸
                        int imageWidth = resource.getIntrinsicWidth();
                        int imageHeight = resource.getIntrinsicHeight();

                        // 计算缩放比例
                        float widthRatio = screenWidth / (float) imageWidth;
                        float heightRatio = screenHeight / (float) imageHeight;
                        // Taking the smaller ratio keeps the whole image on screen, and the other
                        // dimension gets black margins.
                        float scale = Math.min(widthRatio, heightRatio);

                        // 计算最终尺寸
                        int finalWidth = (int) (imageWidth * scale);
                        int finalHeight = (int) (imageHeight * scale);

                        // 设置最终尺寸
                        ViewGroup.LayoutParams params = imageView.getLayoutParams();
                        params.width = finalWidth;
                        params.height = finalHeight;
                        imageView.setLayoutParams(params);
                        // 设置drawable
                        imageView.setImageDrawable(resource);
                    }
                });
        imageView.setOnClickListener(v -> {
            dialog.dismiss();
        });

        // 显示Dialog
        dialog.show();
    }

    /**
     * Rebuilds the carousel instead of notifying the old adapter, because getLoveFeedbackList
     * assigned a new list object that the old adapter does not hold.
     */
    private void setLoveFeedbackData() {
        initLoveFeedbackUi();
    }

    /*
     * 展示项目详情数据
     * */
    private void setProjectData() {
        // Fills the header, media, labels, stats, project info rows and rich text from
        // mProjectBean; with a null bean the page stays hidden.
        if (mProjectBean != null) {
            baselayout.setVisibility(View.VISIBLE);
            project_name_tv.setText(mProjectBean.getName());
            // Without a video URL the cover image shows. With one, the player is set up first and
            // then given the path, and playback starts from the prepared listener.
            if (TextUtils.isEmpty(mProjectBean.getVideoUrl())) {
                videoRl.setVisibility(View.GONE);
                project_img_iv.setVisibility(View.VISIBLE);
                Tool.getImage(this, mProjectBean.getImage(), R.drawable.white, project_img_iv, false);
            } else {
                videoRl.setVisibility(View.VISIBLE);
                // initVideoPlayer runs before setVideoPath, so the prepared listener is registered
                // before the video becomes ready.
                initVideoPlayer();
                project_img_iv.setVisibility(View.GONE);

                String videoUrl = mProjectBean.getVideoUrl();
                videoView.setVideoPath(videoUrl);

            }
            record_number_tv1.setText("备案编号：" + mProjectBean.getRecordNumber());
            project_content_tv.setText(mProjectBean.getIntroduction());
            // Runs after layout, so getLineCount reflects the measured text. Introductions of two
            // or more lines are cut to two lines with an ellipsis and the 全文 toggle appears;
            // shorter ones hide the toggle.
            project_content_tv.post(() -> {
                if (project_content_tv.getLineCount() >= 2) {
                    project_content_tv.setMaxLines(2);
                    project_content_tv.setEllipsize(TextUtils.TruncateAt.END);
                    project_content_more_tv.setVisibility(View.VISIBLE); // 显示“全文”
                } else {
                    project_content_more_tv.setVisibility(View.GONE); // 隐藏“全文”
                }
            });
            // An empty label state hides the badge; otherwise its text is shown unchanged.
            if (!TextUtils.isEmpty(mProjectBean.getLabelState())) {
                isnew_tv.setVisibility(View.VISIBLE);
                isnew_tv.setText(mProjectBean.getLabelState());
            } else {
                isnew_tv.setVisibility(View.GONE);
            }
            if (!TextUtils.isEmpty(mProjectBean.getPlatCategoryName())) {
                category_tv.setVisibility(View.VISIBLE);
                category_tv.setText(mProjectBean.getPlatCategoryName());
            } else {
                category_tv.setVisibility(View.GONE);
            }
            if (!TextUtils.isEmpty(mProjectBean.getLabelStand())) {

                // labelStand is comma-separated, so "A,B" fills the first two category views. Only
                // one to three parts are handled; any other count leaves the three views as they
                // were.
                if (mProjectBean.getLabelStand().split(",").length == 1) {
                    category_tv1.setVisibility(View.VISIBLE);
                    category_tv1.setText(mProjectBean.getLabelStand().split(",")[0]);
                } else if (mProjectBean.getLabelStand().split(",").length == 2) {
                    category_tv1.setVisibility(View.VISIBLE);
                    category_tv1.setText(mProjectBean.getLabelStand().split(",")[0]);
                    category_tv2.setVisibility(View.VISIBLE);
                    category_tv2.setText(mProjectBean.getLabelStand().split(",")[1]);
                } else if (mProjectBean.getLabelStand().split(",").length == 3) {
                    category_tv1.setVisibility(View.VISIBLE);
                    category_tv1.setText(mProjectBean.getLabelStand().split(",")[0]);

                    category_tv2.setVisibility(View.VISIBLE);
                    category_tv2.setText(mProjectBean.getLabelStand().split(",")[1]);

                    category_tv3.setVisibility(View.VISIBLE);
                    category_tv3.setText(mProjectBean.getLabelStand().split(",")[2]);
                }
            } else {
                category_tv1.setVisibility(View.GONE);
                category_tv2.setVisibility(View.GONE);
                category_tv3.setVisibility(View.GONE);
            }
            // Code 3 in the fundraising-method string turns on the monthly-signer count; otherwise
            // the stats row is built with a count of 0. The string must not be null.
            if (mProjectBean.getWechatFundraisingMethod().contains("3")) {
                //月捐
                getMonthDonateUserCount();
            } else {
                setMonthDonateUserCount(0);
            }
            setProjectInfo(); // 项目信息
            charity_org_tv1.setText(mProjectBean.getManageOrgname());
            charity_org_tv3.setText(mProjectBean.getExecuteOrgname());
            // 启用JavaScript
            webView.getSettings().setJavaScriptEnabled(true);
            // 设置WebView的内容
            webView.loadDataWithBaseURL(null, getCSS(mProjectBean.getContent()), "text/html", "utf-8", null);

            // The WebView starts collapsed to 250dp, which is 750 px at density 3, with the button
            // reading 展开; toggleWebView switches between this height and full height.
            int desiredHeightInDp = 250; // 收起时的高度（以dp为单位）
            int desiredHeightInPx = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, desiredHeightInDp, getResources().getDisplayMetrics());
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    desiredHeightInPx
            );

            webView.setLayoutParams(params);
            toggleButton.setText("展开");

            // 设置按钮点击事件
            toggleButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    toggleWebView();
                }
            });
        } else {
            baselayout.setVisibility(View.GONE);
        }
    }

    /**
     * Swaps between the collapsed 250dp height and MATCH_PARENT, and sets the button text to 展开 or
     * 收起 to name the next action.
     */
    private void toggleWebView() {
        if (isExpanded) {
            // 收缩WebView
            int desiredHeightInDp = 250; // 收起时的高度（以dp为单位）
            int desiredHeightInPx = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, desiredHeightInDp, getResources().getDisplayMetrics());
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    desiredHeightInPx
            );

            webView.setLayoutParams(params);
            toggleButton.setText("展开");
        } else {
            // 展开WebView
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.MATCH_PARENT
            );
            // MATCH_PARENT lets the WebView take its parent's full height.
            webView.setLayoutParams(params);
            toggleButton.setText("收起");
        }
        isExpanded = !isExpanded;
    }

    private String getCSS(String content) {
        String result = "";
        try {
            InputStream is = getAssets().open("webview_detail.html");
            // new String(bytes) decodes with the platform default charset, which is UTF-8 on
            // Android.
            String html = new String(readInputStream(is));
            html = html.replace("@content", content);
            result = html;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Reads the whole stream in 4 KB chunks until read returns -1, then closes both streams and
     * returns the collected bytes.
     */
    public byte[] readInputStream(InputStream in) throws Exception {
        ByteArrayOutputStream outStream = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024 * 4];
        int len = 0;
        while ((len = in.read(buffer)) != -1) {
            outStream.write(buffer, 0, len);
        }
        outStream.close();
        in.close();
        return outStream.toByteArray();
    }

    /*
     * 展示项目基本信息
     * */
    private void setProjectInfo() {
        // Builds eight label/value rows for the info block, showing -- for empty values. The
        // surplus-property row is the fixed text 转赠到其他项目, not a field of the bean.
        List<BaseBean> projectInfoList = new ArrayList<BaseBean>();
        BaseBean base1 = new BaseBean();
        base1.setMsg("募捐目的：");
        base1.setData(mProjectBean.getFundraisingPurpose());
        projectInfoList.add(base1);

        BaseBean base2 = new BaseBean();
        base2.setMsg("起止日期：");
        base2.setData(mProjectBean.getStartTime() + " 至 " + mProjectBean.getEndTime());
        projectInfoList.add(base2);

        BaseBean base3 = new BaseBean();
        base3.setMsg("受益人：");
        base3.setData(mProjectBean.getBeneficiary());
        projectInfoList.add(base3);

        BaseBean base4 = new BaseBean();
        base4.setMsg("活动负责人：");
        base4.setData(mProjectBean.getManager());
        projectInfoList.add(base4);

        BaseBean base5 = new BaseBean();
        base5.setMsg("手机号：");
        base5.setData(mProjectBean.getContactInformationOne());
        projectInfoList.add(base5);

        BaseBean base6 = new BaseBean();
        base6.setMsg("募得款物用途：");
        base6.setData(mProjectBean.getFundraisingUse());
        projectInfoList.add(base6);

        BaseBean base7 = new BaseBean();
        base7.setMsg("募捐成本：");
        base7.setData(mProjectBean.getFundraisingCosts());
        projectInfoList.add(base7);

        BaseBean base8 = new BaseBean();  //剩余财产处理方案
        base8.setMsg("剩余财产处理方案：");
        base8.setData("转赠到其他项目");
        projectInfoList.add(base8);

        for (int i = 0; i < projectInfoList.size(); i++) {
            RelativeLayout itemView = (RelativeLayout) LayoutInflater.from(context).inflate(R.layout.item_public_nobtn, null);
            TextView tvLeft = (TextView) itemView.findViewById(R.id.public_tv);
            TextView tvRight = (TextView) itemView.findViewById(R.id.public_tv1);
            tvLeft.setText(projectInfoList.get(i).getMsg());
            // Empty or null values display as --.
            tvRight.setText(TextUtils.isEmpty(projectInfoList.get(i).getData()) ? "--" : projectInfoList.get(i).getData());
            // 添加View到容器中
            project_information_ly.addView(itemView);
        }

    }


    /**
     * Chooses the stats layout. The four-figure row needs signers, raised amount, donor count and
     * target all above zero. Otherwise the three-figure row shows amount and donor count, plus
     * signers and target only when they are above zero; for example, 0 signers, amount 500, 3
     * donors and target 1000 gives the three-figure row without signers.
     */
    private void setMonthDonateUserCount(int userCount) {
        if (userCount > 0 && mProjectBean.getIncomeAmount()
                .compareTo(BigDecimal.ZERO) > 0 && mProjectBean.getIncomeCount() > 0 && mProjectBean.getAmount()
                .compareTo(BigDecimal.ZERO) > 0) {
            four_ly.setVisibility(View.VISIBLE);
            three_ly.setVisibility(View.GONE);
            signed_count_tv1.setText(userCount + "");
            amount_raised_tv1.setText(mProjectBean.getIncomeAmount() + "");
            heart_count_tv1.setText(mProjectBean.getIncomeCount() + "");
            raising_goal_tv1.setText(mProjectBean.getAmount() + "");
        } else {
            four_ly.setVisibility(View.GONE);
            three_ly.setVisibility(View.VISIBLE);
            if (userCount > 0) {
                signed_count_ly.setVisibility(View.VISIBLE);
                signed_count_tv.setText(userCount + "");
            } else {
                signed_count_ly.setVisibility(View.GONE);
            }
            amount_raised_ly.setVisibility(View.VISIBLE);
            amount_raised_tv.setText(mProjectBean.getIncomeAmount() + "");
            heart_count_ly.setVisibility(View.VISIBLE);
            heart_count_tv.setText(mProjectBean.getIncomeCount() + "");
            if (mProjectBean.getAmount()
                    .compareTo(BigDecimal.ZERO) > 0) {
                raising_goal_ly.setVisibility(View.VISIBLE);
                raising_goal_tv.setText(mProjectBean.getAmount() + "");
            } else {
                raising_goal_ly.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Builds one card per group donation into the horizontal strip. A card is added only when its
     * reward JSON is present and parses, and its button opens the group detail.
     */
    private void setGroupData(List<ProjectBean> rows) {
        if (rows.size() > 0) {

            for (int i = 0; i < rows.size(); i++) {
                final ProjectBean bean = rows.get(i);
                // The strip is shown as soon as there are rows, before any card is added.
                group_scroll.setVisibility(View.VISIBLE);
                @SuppressLint("InflateParams") RelativeLayout itemView = (RelativeLayout) LayoutInflater.from(context).inflate(R.layout.item_project_detail_group_layout, null);
                TextView amount_tv = (TextView) itemView.findViewById(R.id.amount_tv);
                TextView name_tv = (TextView) itemView.findViewById(R.id.name_tv);

                RelativeLayout reward_rl = (RelativeLayout) itemView.findViewById(R.id.reward_rl); //第一个奖励
                ImageView reward_img = (ImageView) itemView.findViewById(R.id.img);
                TextView reward_tv = (TextView) itemView.findViewById(R.id.reward_tv);
                TextView reward_count_tv = (TextView) itemView.findViewById(R.id.reward_count_tv);

                RelativeLayout reward_rl1 = (RelativeLayout) itemView.findViewById(R.id.reward_rl1);    //第二个奖励
                ImageView reward_img1 = (ImageView) itemView.findViewById(R.id.img1);
                TextView reward_tv1 = (TextView) itemView.findViewById(R.id.reward_tv1);
                TextView reward_count_tv1 = (TextView) itemView.findViewById(R.id.reward_count_tv1);

                RelativeLayout reward_rl2 = (RelativeLayout) itemView.findViewById(R.id.reward_rl2);    //第三个奖励
                ImageView reward_img2 = (ImageView) itemView.findViewById(R.id.img2);
                TextView reward_tv2 = (TextView) itemView.findViewById(R.id.reward_tv2);
                TextView reward_count_tv2 = (TextView) itemView.findViewById(R.id.reward_count_tv2);

                Button donation_btn = (Button) itemView.findViewById(R.id.donation_btn);

                // 获取屏幕宽度
                DisplayMetrics displayMetrics = new DisplayMetrics();
                getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
                int screenWidth = displayMetrics.widthPixels;

                // Each card is 80% of the screen width with a 12dp right margin, for example 864
                // px on a 1080 px screen, so the next card peeks in at the edge.
                int itemWidth = (int) (screenWidth * 0.80); // 设置为80%宽度

                // 计算margin（右侧12dp）
                int marginRightInDp = 12;
                // 12dp is converted to pixels with the display density, for example 36 px at
                // density 3.
                int marginRightInPx = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, marginRightInDp, getResources().getDisplayMetrics());

                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                        itemWidth,
                        RelativeLayout.LayoutParams.WRAP_CONTENT
                );
                layoutParams.setMargins(0, 0, marginRightInPx, 0);
                itemView.setLayoutParams(layoutParams);

                // The amount's text form sets both the label and the end of the coloured span.
                String amount = String.valueOf(bean.getAmount());
                String text = "和朋友组团筹满" + amount + "元";
                SpannableString spannableString = new SpannableString(text);
// 在这里添加数字的特殊样式
                ForegroundColorSpan colorSpan = new ForegroundColorSpan(ContextCompat.getColor(this, R.color.main_tab_select));
                // The prefix 和朋友组团筹满 has seven characters, so the amount starts at index 7; an
                // amount of 500 colours indices 7 up to, but not including, 10.
                spannableString.setSpan(colorSpan, 7, 7 + amount.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                amount_tv.setText(spannableString);

                name_tv.setText(bean.getDonateName());

                // 仅在奖励配置成功解析后才添加该组团卡片
                if (!TextUtils.isEmpty(bean.getTogetherServ())) {
                    try {
                        // togetherServ is a JSON array of objects with pic, name, num and unit
                        // keys. The count label joins num and unit, so 2 and 本 give 2本.
                        List<Map<String, String>> reward = new Gson().fromJson(bean.getTogetherServ(), new TypeToken<List<Map<String, String>>>() {}.getType());
                        // With zero rewards all three reward rows are hidden, but the card is
                        // still added.
                        if (reward.size() > 0) {
                            if (reward.size() == 1) {
                                reward_rl.setVisibility(View.VISIBLE);
                                reward_rl1.setVisibility(View.GONE);
                                reward_rl2.setVisibility(View.GONE);
                                Tool.getImage(this, reward.get(0).get("pic"), 0, reward_img, true);
                                reward_tv.setText(reward.get(0).get("name"));
                                reward_count_tv.setText(reward.get(0).get("num") + reward.get(0).get("unit"));
                            } else if (reward.size() == 2) {
                                reward_rl.setVisibility(View.VISIBLE);
                                reward_rl1.setVisibility(View.VISIBLE);
                                reward_rl2.setVisibility(View.GONE);
                                Tool.getImage(this, reward.get(0).get("pic"), 0, reward_img, true);
                                reward_tv.setText(reward.get(0).get("name"));
                                reward_count_tv.setText(reward.get(0).get("num") + reward.get(0).get("unit"));

                                Tool.getImage(this, reward.get(1).get("pic"), 0, reward_img1, true);
                                reward_tv1.setText(reward.get(1).get("name"));
                                reward_count_tv1.setText(reward.get(1).get("num") + reward.get(1).get("unit"));
                            } else if (reward.size() >= 3) {
                                reward_rl.setVisibility(View.VISIBLE);
                                reward_rl1.setVisibility(View.VISIBLE);
                                reward_rl2.setVisibility(View.VISIBLE);
                                Tool.getImage(this, reward.get(0).get("pic"), 0, reward_img, true);
                                reward_tv.setText(reward.get(0).get("name"));
                                reward_count_tv.setText(reward.get(0).get("num") + reward.get(0).get("unit"));

                                Tool.getImage(this, reward.get(1).get("pic"), 0, reward_img1, true);
                                reward_tv1.setText(reward.get(1).get("name"));
                                reward_count_tv1.setText(reward.get(1).get("num") + reward.get(1).get("unit"));

                                Tool.getImage(this, reward.get(2).get("pic"), 0, reward_img2, true);
                                reward_tv2.setText(reward.get(2).get("name"));
                                reward_count_tv2.setText(reward.get(2).get("num") + reward.get(2).get("unit"));
                            }
                        } else {
                            reward_rl.setVisibility(View.GONE);
                            reward_rl1.setVisibility(View.GONE);
                            reward_rl2.setVisibility(View.GONE);
                        }
                        // The button sends both the parent project id and this group's id.
                        donation_btn.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent intent = new Intent(ProjectDetailActivity.this, GroupDonationDetailActivity.class);
                                intent.putExtra("projectId", mProjectBean.getId()); // 父项目ID
                                intent.putExtra("Id", bean.getId());
                                enterActivity(intent);
                            }
                        });
                        // 添加View到容器中
                        group_container.addView(itemView);
                    } catch (Exception e) {
                        // A parse or runtime failure prints the trace and skips adding this card.
                        e.printStackTrace();

                    }
                }
            }

        } else {
            group_scroll.setVisibility(View.GONE);
        }


    }

    /*
     * 项目展示一起捐赠
     * */
    private void setTogetherData(List<ProjectBean> rows) {
        // The section is shown only when at least one entry has togetherType 2, and then every
        // entry is listed. Each line gives the inviter's nickname and the amount raised so far;
        // entries in state 40 get no join button.
        Log.d("setTogetherData", "list.size()=" + rows.toString());
        if (rows.size() > 0) {
            boolean boo = false;
            for (ProjectBean bean : rows) {
                int togetherType = bean.getTogetherType();
                if (togetherType == 2) {
                    boo = true;
                }
            }
            if (boo) {
                togetherLayout.setVisibility(View.VISIBLE);
                for (int i = 0; i < rows.size(); i++) {
                    final ProjectBean bean = rows.get(i);
                    RelativeLayout itemView = (RelativeLayout) LayoutInflater.from(context).inflate(R.layout.item_public_hasbtn, null);
                    TextView tvLeft = (TextView) itemView.findViewById(R.id.public_tv);
                    TextView tvRight = (TextView) itemView.findViewById(R.id.public_tv2);
                    tvLeft.setText(bean.getNikeName() + "邀请您一起做公益，已为项目筹集" + bean.getCurrentAmount() + "元");
                    tvRight.setText("参与一起捐");
                    if (bean.getState() == 40) {
                        tvRight.setVisibility(View.GONE);
                    } else {
                        tvRight.setVisibility(View.VISIBLE);
                        tvRight.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Tool.isLogin(ProjectDetailActivity.this, new Tool.LoginCheckCallback() {
                                    @Override
                                    public void onResult(boolean isLoggedIn) {
                                        if (isLoggedIn) {
                                            Intent intent = new Intent();
                                            intent.putExtra("projectId", bean.getProjectId());
                                            intent.putExtra("projectName", bean.getProjectName());
                                            intent.putExtra("Id", bean.getId());
                                            // Joining opens the one-time donation page with from 2
                                            // and this entry's id, after the login check.
                                            intent.putExtra("from", 2);
                                            intent.setClass(ProjectDetailActivity.this, DonationOnceActivity.class);
                                            enterActivity(intent);
                                        } else {
                                            Tool.goLogin(ProjectDetailActivity.this);
                                        }
                                    }
                                });


                            }
                        });
                    }
                    // 添加View到容器中
                    public_welfare_together_list_ly.addView(itemView);
                }
            } else {
                togetherLayout.setVisibility(View.GONE);
            }

        } else {
            togetherLayout.setVisibility(View.GONE);
        }
    }

    /*
     * 项目详情 进展
     * */
    private void setProgressData(List<ProjectProgressBean> rows) {
        // Old rows are cleared first so a repeated load does not duplicate them; rows must not be
        // null.
        progress_list_ly.removeAllViews();
        if (rows.size() > 0) {
            // The count request runs only when there is at least one progress item.
            getProgressCount();

            for (int i = 0; i < rows.size(); i++) {
                ProjectProgressBean progressBean = rows.get(i);
                LinearLayout itemView = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.item_progress, null);
                TextView progess_time_tv = (TextView) itemView.findViewById(R.id.progess_time_tv);
                TextView progess_content_tv = (TextView) itemView.findViewById(R.id.progess_content_tv);
                View zhanwei_v = itemView.findViewById(R.id.zhanwei_v);

                progess_time_tv.setText(progressBean.getPubTime() + "   由" + progressBean.getCreator() + "发布");
                progess_content_tv.setText(progressBean.getTitle());

                // The last item hides its spacer view, so the list has no trailing gap.
                if (i == rows.size() - 1) {
                    zhanwei_v.setVisibility(View.GONE);
                }
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(ProjectDetailActivity.this, DonationProgressDetailActivity.class);
                        intent.putExtra("projectId", mId);
                        intent.putExtra("Id", progressBean.getId());
                        startActivity(intent);
                    }
                });
                // 添加View到容器中
                progress_list_ly.addView(itemView);
            }
            progress_list_mainly.setVisibility(View.VISIBLE);
        } else {
            progress_list_mainly.setVisibility(View.GONE);
        }
    }

    /**
     * The text reads 项目近三个月内上传 N 次进展, with N taken from the server's count.
     */
    private void setProgressCount(int count) {
        progress_count_tv.setText("项目近三个月内上传" + count + "次进展");
    }

    /*
     * 获取财务披露
     * */
    private void getFinancial() {
        // Loads the financial disclosure summary. A positive count shows a row reading the year,
        // then 年至今共进行, the count and 次财务披露, and tapping that row opens the disclosure records.
        if (!HttpUtil.isNetworkConnected(ProjectDetailActivity.this)) {
            noNetError();
            return;
        }

        TokenManager.getInstance(ProjectDetailActivity.this).getToken(new TokenManager.TokenCallback() {
            @Override
            public void onSuccess(String token) {
                RequestParams params = Tool.getParams("", ProjectDetailActivity.this, "https://donation-platform.example/api/project/financialDisclosure/front/getDetail");
                params.addHeader("X-token", token);
                params.addQueryStringParameter("projectId", mId);
                x.http().get(params, new Callback.CommonCallback<String>() {
                    @Override
                    public void onSuccess(String result) {
                        Log.d("result ===>", params + result);
                        BaseResponse<FinancialCountBean> response = BaseResponse.parse(result, new TypeToken<BaseResponse<FinancialCountBean>>() {});

                        if (response != null && response.getStatusCode() == 1) {
                            FinancialCountBean financialCountBean = response.getDataPoints();
                            // A disclosure count of zero hides the row.
                            if (financialCountBean.getLastDisclosureCount() > 0) {
                                financial_ly.setVisibility(View.VISIBLE);
                                String financialTime = financialCountBean.getEndTime();
                                // The year is the text before the first hyphen of endTime, so an
                                // endTime in the form YYYY-MM-DD gives YYYY.
                                String year = financialTime.substring(0, financialTime.indexOf("-"));
                                financial_tv.setText(year + "年至今共进行" + financialCountBean.getLastDisclosureCount() + "次财务披露");
                                financial_ly.setOnClickListener(view -> {
                                    Intent intent = new Intent();
                                    intent.setClass(ProjectDetailActivity.this, FinancialRecordsActivity.class);
                                    intent.putExtra("projectId", mId);
                                    enterActivity(intent);
                                });
                            } else {
                                financial_ly.setVisibility(View.GONE);
                            }
                        } else {
                            ToastUtils.showToast(ProjectDetailActivity.this, response != null ? response.getStatusMessage() : "获取数据失败");
                        }
                        dialogDismiss(); // 关闭加载动画
                    }

                    @Override
                    public void onError(Throwable ex, boolean isOnCallback) {
                        ex.printStackTrace();
                        dialogDismiss(); // 一定需要
                        if (ex instanceof org.xutils.ex.HttpException) { // 网络或服务器错误
                            org.xutils.ex.HttpException httpEx = (org.xutils.ex.HttpException) ex;
                            String errorCode = httpEx.getErrorCode(); // 获取HTTP错误码
                            String result = httpEx.getResult(); // 获取错误信息

                            Log.e(TAG, "HttpException - errorCode: " + errorCode + ", result: " + result);

                            // 判断是否为401未登录错误
                            if (errorCode.equals("401") && result != null && result.contains("未登录")) {
                                Intent intent = new Intent(ProjectDetailActivity.this, LoginActivity.class);
                                startActivity(intent);
                                return; // 跳转登录页后直接返回
                            }
                        }
                        // 其他默认错误提示
                        ToastUtils.showToast(ProjectDetailActivity.this, "获取数据失败");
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
                ToastUtils.showToast(ProjectDetailActivity.this, "获取token失败");
            }
        });
    }

    /**
     * Posts the comment with the project's type and id, and its managing org id as tenantId. On
     * success it waits one second, closes the comment dialog and reloads messages from page 1 so
     * the new comment can appear.
     */
    private void submitComment(String comment) {
        if (!HttpUtil.isNetworkConnected(this)) {
            noNetError();
            return;
        }
        TokenManager.getInstance(this).getToken(new TokenManager.TokenCallback() {
            @Override
            public void onSuccess(String token) {
                RequestParams params = Tool.getParams("", ProjectDetailActivity.this, "https://donation-platform.example/api/cms/comment/front/save");
                params.addHeader("X-token", token);
                // type is taken from the project bean; tenantId is the managing organisation id,
                // not the project's tenant id.
                params.addQueryStringParameter("type", mProjectBean.getType() + "");
                params.addQueryStringParameter("content", comment);
                params.addQueryStringParameter("itemId", mProjectBean.getId());
                params.addQueryStringParameter("tenantId", mProjectBean.getManageOrgid());
                x.http().post(params, new Callback.CommonCallback<String>() {
                    @Override
                    public void onSuccess(String result) {
                        Log.d("result ===>", params + result);
                        BaseResponse<String> response = BaseResponse.parse(result, new TypeToken<BaseResponse<String>>() {});

                        if (response != null && response.getStatusCode() == 1) {
                            ToastUtils.showToast(ProjectDetailActivity.this, "评论成功");
                            // Closing the dialog and reloading happen 1000 ms after the success
                            // toast.
                            Handler handler = new Handler();
                            handler.postDelayed(() -> {
                                commentDialog.dismiss();
                                loveMsgPage = 1;
                                getLoveMsgList();
                            }, 1000); // 1000 毫秒的延迟
                        } else {
                            ToastUtils.showToast(ProjectDetailActivity.this, response != null ? response.getStatusMessage() : "获取数据失败");
                        }
                        dialogDismiss(); // 关闭加载动画
                    }

                    @Override
                    public void onError(Throwable ex, boolean isOnCallback) {
                        ex.printStackTrace();
                        dialogDismiss(); // 一定需要
                        if (ex instanceof org.xutils.ex.HttpException) { // 网络或服务器错误
                            org.xutils.ex.HttpException httpEx = (org.xutils.ex.HttpException) ex;
                            String errorCode = httpEx.getErrorCode(); // 获取HTTP错误码
                            String result = httpEx.getResult(); // 获取错误信息

                            Log.e(TAG, "HttpException - errorCode: " + errorCode + ", result: " + result);

                            // 判断是否为401未登录错误
                            if (errorCode.equals("401") && result != null && result.contains("未登录")) {
                                Intent intent = new Intent(ProjectDetailActivity.this, LoginActivity.class);
                                startActivity(intent);
                                return; // 跳转登录页后直接返回
                            }
                        }
                        // 其他默认错误提示
                        ToastUtils.showToast(ProjectDetailActivity.this, "评论失败");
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
                ToastUtils.showToast(ProjectDetailActivity.this, "获取token失败");
            }
        });
    }

    /**
     * Set by the comment click handler; submitComment closes it after a successful post.
     */
    private CommentDialog commentDialog;

    /**
     * Checks whether the user already has a monthly plan for this project. Type 0 opens the page
     * to start one, with the project and account ids; any other type opens the existing plan by
     * its id.
     */
    private void ifOpenMonth() {
        if (!HttpUtil.isNetworkConnected(ProjectDetailActivity.this)) {
            noNetError();
            return;
        }
        TokenManager.getInstance(ProjectDetailActivity.this).getToken(new TokenManager.TokenCallback() {
            @Override
            public void onSuccess(String token) {
                RequestParams params = Tool.getParams("", ProjectDetailActivity.this, "https://donation-platform.example/api/donatemethod/monthDonateTogether/front/isOpenMonthDonate");
                params.addHeader("X-token", token);
                params.addQueryStringParameter("projectId", mProjectBean.getId());
                params.addQueryStringParameter("tenantId", mProjectBean.getTenantId());
                x.http().get(params, new Callback.CommonCallback<String>() {
                    @Override
                    public void onSuccess(String result) {
                        Log.d("result ===>", params + result);
                        BaseResponse<IfOpenMonthBean> response = BaseResponse.parse(result, new TypeToken<BaseResponse<IfOpenMonthBean>>() {});

                        if (response != null && response.getStatusCode() == 1) {
                            IfOpenMonthBean ifOpenMonthBean = response.getDataPoints();
                            if (ifOpenMonthBean.getMonthDonateType() == 0) {
                                //未开启
                                Intent intent = new Intent(ProjectDetailActivity.this, DonationMonthOpenActivity.class);
                                intent.putExtra("projectId", mProjectBean.getId());
                                intent.putExtra("accountId", mProjectBean.getAccId());
                                startActivity(intent);

                            } else {
                                Intent intent = new Intent(ProjectDetailActivity.this, MineMonthDonateDetailActivity.class);
                                intent.putExtra("Id", ifOpenMonthBean.getMonthDonateId());
                                startActivity(intent);
                            }
                        } else if (response != null) {
                            // Here a not-logged-in state can also arrive as a status message
                            // inside a normal response, not only as an HTTP 401. Any other
                            // non-success message is shown as a toast, and a null response shows
                            // nothing.
                            if (response.getStatusMessage().contains("未登录")) {
                                startActivity(new Intent(ProjectDetailActivity.this, LoginActivity.class));
                            } else {
                                ToastUtils.showToast(ProjectDetailActivity.this, response.getStatusMessage());
                            }
                        }
                        dialogDismiss(); // 关闭加载动画
                    }

                    @Override
                    public void onError(Throwable ex, boolean isOnCallback) {
                        ex.printStackTrace();
                        dialogDismiss(); // 一定需要
                        if (ex instanceof org.xutils.ex.HttpException) { // 网络或服务器错误
                            org.xutils.ex.HttpException httpEx = (org.xutils.ex.HttpException) ex;
                            String errorCode = httpEx.getErrorCode(); // 获取HTTP错误码
                            String result = httpEx.getResult(); // 获取错误信息

                            Log.e(TAG, "HttpException - errorCode: " + errorCode + ", result: " + result);

                            // 判断是否为401未登录错误
                            if (errorCode.equals("401") && result != null && result.contains("未登录")) {
                                Intent intent = new Intent(ProjectDetailActivity.this, LoginActivity.class);
                                startActivity(intent);
                                return; // 跳转登录页后直接返回
                            }
                        }
                        // 其他默认错误提示
                        ToastUtils.showToast(ProjectDetailActivity.this, "获取数据失败");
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
                ToastUtils.showToast(ProjectDetailActivity.this, "获取token失败");
            }
        });
    }
}

/*
 * Drives a home screen for one project at a time: its video or cover image, donation figures,
 * latest progress article, a scrolling donation ticker, recent messages, a sideways-scrolling
 * feedback album, and a row of donation-type buttons. onActivityCreated sets up the player and
 * adapters, then getProjectData loads up to two projects and calls setProject(0). setProject
 * stores mProjectBean and starts every per-project request; each first gets a token from
 * TokenManager and then issues an xUtils GET. mProjectBean must be set before those requests,
 * because every one of them reads it when its token arrives. Playback state is kept in isPlaying,
 * and the carousel state in isAutoCarousel and carouselRunnable.
 */
package com.selvavio.andr.fragment;

import android.animation.ValueAnimator;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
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
import com.selvavio.andr.activity.AboutUsActivity;
import com.selvavio.andr.activity.AboutUsWapActivity;
import com.selvavio.andr.activity.DonationMonthOpenActivity;
import com.selvavio.andr.activity.DonationOnceActivity;
import com.selvavio.andr.activity.DonationProgressDetailActivity;
import com.selvavio.andr.activity.GroupDonationDetailActivity;
import com.selvavio.andr.activity.ImageViewerActivity;
import com.selvavio.andr.activity.LoginActivity;
import com.selvavio.andr.activity.MainActivity;
import com.selvavio.andr.activity.MineMonthDonateDetailActivity;
import com.selvavio.andr.activity.MoreWishListActivity;
import com.selvavio.andr.activity.MyFeedbackListActivity;
import com.selvavio.andr.activity.PairDonationActivity;
import com.selvavio.andr.activity.ProjectDetailActivity;
import com.selvavio.andr.activity.TogetherDonatePageActivity;
import com.selvavio.andr.adapter.AAComAdapter;
import com.selvavio.andr.adapter.AAComAdapterLooper;
import com.selvavio.andr.adapter.AAViewHolder;
import com.selvavio.andr.adapter.RclSelectableAdapter;
import com.selvavio.andr.adapter.RclViewHolder;
import com.selvavio.andr.bean.BaseResponse;
import com.selvavio.andr.bean.DonationStatisticBean;
import com.selvavio.andr.bean.IfDonationBean;
import com.selvavio.andr.bean.IfOpenMonthBean;
import com.selvavio.andr.bean.LoveBroadcastBean;
import com.selvavio.andr.bean.LoveFeedbackBean;
import com.selvavio.andr.bean.LoveMsgBean;
import com.selvavio.andr.bean.PageResponse;
import com.selvavio.andr.bean.ProjectBean;
import com.selvavio.andr.bean.ProjectProgressBean;
import com.selvavio.andr.bean.UserBean;
import com.selvavio.andr.util.HttpUtil;
import com.selvavio.andr.util.TimeFormatter;
import com.selvavio.andr.util.ToastUtils;
import com.selvavio.andr.util.TokenManager;
import com.selvavio.andr.util.Tool;
import com.selvavio.andr.views.TextureVideoViewOutlineProvider;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.fragment_main_layout1)
public class MainFragment extends BaseFragment {
    private static final String TAG = "MainFragment";

    /**
     * Set only when a broadcast reply starts the ticker, so it stays null until then. Each call to
     * startAutoScrollWithAnimator clears this handler's queue and then assigns a new main-looper
     * handler.
     */
    private Handler handler;

    @ViewInject(R.id.love_listView)
    private ListView love_listView;

    /**
     * Bound to mLoveBroadcastList when it is created. That field is replaced on each reply, so the
     * reply handler hands the new list over through resetData rather than relying on the old
     * reference.
     */
    private AAComAdapterLooper mLoveBroadcastAdapter;

    @ViewInject(R.id.love_msg_listView)
    private ListView love_msg_listView;

    /**
     * Shows the rows of mLoveMsgList. It is reset with the new list object on each message reply,
     * in the same way as the broadcast adapter.
     */
    private AAComAdapter mLoveMsgAdapter;

    @ViewInject(R.id.project_name_tv)
    private TextView project_name_tv;

    @ViewInject(R.id.stastic_count_ly)
    private LinearLayout stastic_count_ly;

    @ViewInject(R.id.stastic_count_tv1)
    private TextView stastic_count_tv1;

    @ViewInject(R.id.stastic_count_tv2)
    private TextView stastic_count_tv2;

    @ViewInject(R.id.stastic_count_tv3)
    private TextView stastic_count_tv3;

    @ViewInject(R.id.three_ly)
    private LinearLayout three_ly;

    ////  一项信息布局
    @ViewInject(R.id.one_ly)
    private LinearLayout one_ly;

    /**
     * Holds the last successful statistics reply and stays null until getStasticData succeeds.
     * setupDonationCountText reads it, so if the button chain finishes before this reply, the
     * count text is not filled in.
     */
    private DonationStatisticBean donationStatisticBean;
    @ViewInject(R.id.donation_numbers_container)
    private LinearLayout donationNumbersContainer; // 捐助数字容器
    private UserBean mUserBean;
    /**
     * Taken from onAttach by a cast, so a host activity that is not a MainActivity throws
     * ClassCastException there. It is cleared in onDetach.
     */
    private MainActivity mActivity;
    /**
     * getProjectData clears mProjectList only while this value is 1.
     */
    private int page = 1;
    /**
     * Replaced as a whole by the project reply, which asks for two records at most. The change_ly
     * click therefore only ever switches between index 0 and index 1.
     */
    private List<ProjectBean> mProjectList = new ArrayList<ProjectBean>();
    /**
     * True while the project at index 1 is on screen. The change_ly click flips it each time it
     * switches between the two projects.
     */
    private boolean isChange = false;
    /**
     * The project currently shown, which is null until the first project reply. Every per-project
     * request, click handler and donation intent reads it.
     */
    private ProjectBean mProjectBean = null;


    ////  视频播放器
    @ViewInject(R.id.videoView)
    private VideoView videoView;
    @ViewInject(R.id.play_btn)
    private ImageView playBtn;
    @ViewInject(R.id.progress_bar)
    private SeekBar progressBar;
    @ViewInject(R.id.current_time)
    private TextView currentTimeTv;
    @ViewInject(R.id.total_time)
    private TextView totalTimeTv;
    @ViewInject(R.id.volume_btn)
    private ImageView volumeBtn;
    @ViewInject(R.id.video_rl)
    private RelativeLayout videoRl;
    // 控制面板容器
    @ViewInject(R.id.control_panel)
    private RelativeLayout controlPanel;

    /**
     * Tracks whether this fragment has started playback. startPlayback sets it; pausePlayback, the
     * completion listener and onHiddenChanged(true) clear it. The progress loop and onResume both
     * check it.
     */
    private boolean isPlaying = false;
    /**
     * Toggled by the volume button. The mute is applied to the music stream through AudioManager,
     * not to the VideoView, so onPause lifts it and onResume applies it again while this is true.
     */
    private boolean isMuted = false;
    /**
     * A progress loop built on message what 0, using the looper of the thread that constructs the
     * fragment. Each message updates the seek bar and time label, then posts the next message one
     * second later.
     */
    private Handler progressHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (isPlaying && videoView.isPlaying()) {
                int currentPosition = videoView.getCurrentPosition();
                progressBar.setProgress(currentPosition);
                currentTimeTv.setText(formatTime(currentPosition));
                // The loop reschedules itself only while both the flag and the view report
                // playing. Pausing, reaching the end or losing playback therefore ends the loop,
                // even without a call to removeMessages.
                progressHandler.sendEmptyMessageDelayed(0, 1000);
            }
        }
    };


    //// 进展
    @ViewInject(R.id.progess_ly)
    private LinearLayout progess_ly;
    @ViewInject(R.id.progess_iv)
    private ImageView progess_iv;
    @ViewInject(R.id.progess_name_tv)
    private TextView progess_name_tv;
    @ViewInject(R.id.progess_time_tv)
    private TextView progess_time_tv;
    @ViewInject(R.id.progess_content_tv)
    private TextView progess_content_tv;


    /**
     * The broadcast, message and feedback lists are replaced, not refilled, when replies arrive.
     */
    private List<LoveBroadcastBean> mLoveBroadcastList = new ArrayList<>();
    private List<LoveMsgBean> mLoveMsgList = new ArrayList<>();
    /**
     * After a reply this list holds the records padded as [last, records..., first]. The carousel
     * and the album index mapping both depend on that shape.
     */
    private List<LoveFeedbackBean> mLoveFeedbackList = new ArrayList<>();
    private RclSelectableAdapter<LoveFeedbackBean> mLoveFeedbackAdapter;
    /**
     * The id of the newest progress article, empty until a progress reply with records arrives. A
     * tap on to_progress_detail_ly does nothing while it is empty.
     */
    private String progressId = "";


    //// 捐助
    @ViewInject(R.id.btn_1)
    private LinearLayout btn_1;

    @ViewInject(R.id.btn_2)
    private LinearLayout btn_2;

    @ViewInject(R.id.btn_3)
    private LinearLayout btn_3;

    @ViewInject(R.id.btn_4)
    private LinearLayout btn_4;

    @ViewInject(R.id.btn_5)
    private LinearLayout btn_5;

    //    爱心反哺 相册轮播
    @ViewInject(R.id.love_feedback_ly)
    private LinearLayout love_feedback_ly;  //// 爱心反哺
    @ViewInject(R.id.love_feedback_recycler)
    private RecyclerView love_feedback_recycler;



    @ViewInject(R.id.group_scroll)
    private HorizontalScrollView group_scroll;
    @ViewInject(R.id.group_container)
    private LinearLayout group_container;

    private ValueAnimator valueAnimator;
    /**
     * Runs carouselRunnable on the looper of the thread that constructs the fragment.
     */
    private Handler carouselHandler = new Handler();
    /**
     * Cleared by touch, by dragging and by onPause, and set again when the finger lifts, when
     * scrolling settles and in onResume. The carousel runnable stops rescheduling itself as soon
     * as it sees false.
     */
    private boolean isAutoCarousel = true; // 是否自动轮播
    private int carouselInterval = 500; // 轮播间隔，单位：毫秒
    /**
     * Written by the scroll listener when scrolling settles: it becomes the landing index, or 1 or
     * size-2 after a jump over a padding copy.
     */
    private int currentCarouselPosition = 0; // 当前轮播位置
    /**
     * Non-null only between startCarousel and stopCarousel. stopCarousel uses it to remove the
     * pending callback.
     */
    private Runnable carouselRunnable = null; // 轮播任务
    private int itemWidth = 0;


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 调试信息
        Log.d(TAG, "onCreate() called with savedInstanceState: " + savedInstanceState);
    }

    //获取Context
    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // 调试信息
        Log.d(TAG, "onAttach() called with context: " + context);
        // The cast fails at attach time if the host is not a MainActivity.
        mActivity = (MainActivity) context;

    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // 调试信息
        Log.d(TAG, "onCreateView() called with inflater: " + inflater + ", container: " + container + ", savedInstanceState: " + savedInstanceState);

        // loadingDialog is created here so that the dialogDismiss calls in every request callback
        // have a dialog to act on.
        loadingDialog = createLoadingDialog("");

        // Inflates the layout, fills the annotated view fields and binds onBtnClick. Returns the
        // root view.
        return x.view().inject(this, inflater, container);
    }

    //初始化UI
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // 调试信息
        Log.d(TAG, "onActivityCreated() called with savedInstanceState: " + savedInstanceState);

        // The player and all three adapters are built before getProjectData. Replies call
        // resetData on the adapters and setVideoURI on the view, so both must already exist.
        initVideoPlayer();

        initLoveBroadcastUi();   //////
        initLoveMsgUi();     //////// 留言

        initLoveFeedbackUi();
        getProjectData();  /////

    }

    //    逐位显示捐助数字
    private void displayDonationNumbers(int donationCount) {
        // 清除现有视图
        donationNumbersContainer.removeAllViews();

        // 将数字转换为字符串
        String numStr = String.valueOf(donationCount);

        // 获取数字之间的间距
        int spacing = getResources().getDimensionPixelSize(R.dimen.digit_spacing);

        // 遍历每个数字并创建相应的TextView
        for (int i = 0; i < numStr.length(); i++) {
            // Each character of the decimal string gets its own TextView with a background box.
            // For example, 1234 gives four boxes, 1, 2, 3 and 4, and 0 gives one box. A negative
            // count would also give a box holding the minus sign.
            char digit = numStr.charAt(i);
            TextView tv = new TextView(getActivity());
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT
            );

            // 如果不是第一个数字，则添加左边距
            if (i > 0) {
                // The spacing goes only to the left of the second and later boxes, so there is no
                // gap before the first one.
                params.leftMargin = spacing;
            }

            tv.setLayoutParams(params);
            tv.setText(String.valueOf(digit));
            tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17); // 设置字体大小
            // The text size is set in sp, so the digits follow the user's font scale.
            tv.setTextColor(getResources().getColor(R.color.red));
            tv.setTypeface(Typeface.DEFAULT_BOLD); // 设置字体为粗体

            // 设置内边距
            tv.setPadding(getResources().getDimensionPixelSize(R.dimen.digit_padding_horizontal),
                    getResources().getDimensionPixelSize(R.dimen.digit_padding_vertical),
                    getResources().getDimensionPixelSize(R.dimen.digit_padding_horizontal),
                    getResources().getDimensionPixelSize(R.dimen.digit_padding_vertical));

            // The box background is applied after the padding, which keeps the digit inset inside
            // the box.
            tv.setBackgroundResource(R.drawable.digit_background); // 设置背景样式

            // 添加到容器中
            donationNumbersContainer.addView(tv);
        }
    }

    //    爱心播报
    public void initLoveBroadcastUi() {
        // A looping adapter over mLoveBroadcastList. Each row shows the bean's display text and
        // avatar.
        mLoveBroadcastAdapter = new AAComAdapterLooper<LoveBroadcastBean>(getActivity(), R.layout.item_broadcast, mLoveBroadcastList) {

            @Override
            public void convert(AAViewHolder holder, LoveBroadcastBean bean) {

                ImageView img_img = holder.getImage(R.id.love_broadcast_avatar);
                TextView love_feedback_name = holder.getTextView(R.id.love_broadcast_username_tv);

                love_feedback_name.setText(bean.getShowContent());

                // When the photo URL is empty, no image call is made and the view keeps whatever
                // it already shows.
                if (!TextUtils.isEmpty(bean.getUserPhoto())) {
                    Tool.getImage(getActivity(), bean.getUserPhoto(), R.mipmap.default_head, img_img, true);
                }

            }
        };
        love_listView.setAdapter(mLoveBroadcastAdapter);

    }


    //    爱心祝福
    public void initLoveMsgUi() {
        // Each message row shows creator, content, relative time and logo.
        mLoveMsgAdapter = new AAComAdapter<LoveMsgBean>(getActivity(), R.layout.item_lovemsg, mLoveMsgList, "text") {
            @Override
            public void convert(AAViewHolder holder, LoveMsgBean bean) {
                ImageView love_msg_avatar_img = holder.getImage(R.id.love_msg_avatar);
                TextView love_name_tv = holder.getTextView(R.id.love_name_tv);
                TextView love_content_tv = holder.getTextView(R.id.love_content_tv);
                TextView love_time_tv = holder.getTextView(R.id.love_time_tv);
                TextView love_count_tv = holder.getTextView(R.id.love_count_tv);
                ImageView love_iv = holder.getImage(R.id.love_iv);

                // The like count and like icon are hidden for every message row.
                love_count_tv.setVisibility(View.GONE);
                love_iv.setVisibility(View.GONE);

                // The anonymous-creator label is shown as a friendlier generic name. Any other
                // creator value is shown as it is.
                love_name_tv.setText("匿名网友".equals(bean.getCreator())?"爱心人士":bean.getCreator());
                love_content_tv.setText(bean.getContent());
                // TimeFormatter turns the raw create time into relative text.
                love_time_tv.setText(TimeFormatter.formatTimeAgo(bean.getCreateTime()));

                if (!TextUtils.isEmpty(bean.getCustomerLogo())) {
                    Tool.getImage(getActivity(), bean.getCustomerLogo(), R.mipmap.default_head, love_msg_avatar_img, true);
                }
            }
        };
        love_msg_listView.setAdapter(mLoveMsgAdapter);


        // Run again after each reset in getLoveMsgList, because the row count changes with every
        // reply.
        Tool.setListViewHeightBasedOnChildren(love_msg_listView);

    }

    //     点击事件
    @Event(value = {
            R.id.change_ly,
            2131363218,
            R.id.donation_again_tv,
            R.id.user_protocol_tv,
            R.id.aboutus_tv,
            R.id.feedback_tv,
            R.id.to_progress_detail_ly,
            R.id.project_name_tv
    }, type = View.OnClickListener.class)
    private void onBtnClick(View view) {
        // Ids with no matching case fall through and do nothing.
        switch (view.getId()) {
            case R.id.aboutus_tv:
                Intent intent_aboutus = new Intent(requireActivity(), AboutUsActivity.class);
                enterActivity(intent_aboutus);
                break;
            // With two projects each tap swaps between index 0 and index 1. With one project it
            // calls setProject(0) again, which repeats every per-project request. With none it
            // shows a toast.
            case R.id.change_ly:   // 切换项目
                if (mProjectList.size() == 2) {
                    if (isChange) {
                        setProject(0);
                        isChange = false;
                    } else {
                        setProject(1);
                        isChange = true;
                    }
                } else if (mProjectList.size() == 1) {
                    setProject(0);
                } else {
                    ToastUtils.showToast("没有项目");
                }
                break;
            // Nothing happens until a project is loaded. The login check calls back
            // asynchronously, and only a logged-in user reaches the single-donation page.
            case R.id.donation_again_tv:   //////////  再次支援
                if (mProjectBean != null) {
                    Tool.isLogin(requireActivity(), new Tool.LoginCheckCallback() {
                        @Override
                        public void onResult(boolean isLoggedIn) {
                            if (isLoggedIn) {
                                Intent intent = new Intent(getActivity(), DonationOnceActivity.class);
                                intent.putExtra("projectId", mProjectBean.getId());
                                enterActivity(intent);

                            } else {
                                Tool.goLogin(requireActivity());
                            }
                        }
                    });
                }
                break;
            // Opening the user's feedback list requires a login, just as repeat donation does.
            case R.id.feedback_tv:
                Tool.isLogin(requireActivity(), new Tool.LoginCheckCallback() {
                    @Override
                    public void onResult(boolean isLoggedIn) {
                        if (isLoggedIn) {
                            Intent intent_myfeedback = new Intent(requireActivity(), MyFeedbackListActivity.class);
                            enterActivity(intent_myfeedback);
                        } else {
                            Tool.goLogin(requireActivity());
                        }
                    }
                });
                break;
            // Opens the detail page of the project on screen, and only once one is loaded.
            case R.id.project_name_tv:

                if (mProjectBean != null) {
                    Intent intent = new Intent(requireActivity(), ProjectDetailActivity.class);
                    intent.putExtra("projectId",mProjectBean.getId());
                    enterActivity(intent);
                }
                    break;
            case R.id.to_progress_detail_ly:
                // Both the progress id and the project must be set, because the detail page
                // receives both of them.
                if (!TextUtils.isEmpty(progressId)) {
                    if (mProjectBean != null) {
                        Intent intent = new Intent(requireActivity(), DonationProgressDetailActivity.class);
                        intent.putExtra("projectId", mProjectBean.getId());
                        intent.putExtra("Id", progressId);
                        enterActivity(intent);
                    }
                }
                break;
            case R.id.user_protocol_tv:

                // AboutUsWapActivity is opened with "from" set to 1.
                Intent intent = new Intent(requireActivity(), AboutUsWapActivity.class);
                intent.putExtra("from", 1);
                enterActivity(intent);
                break;
        }
    }

    //    ===============  视频播放
    private AudioManager audioManager;

    private void initVideoPlayer() {
        // 调试信息 - 初始化方法调用
        Log.d(TAG, "initVideoPlayer() called");

        // The outline provider is installed together with setClipToOutline, so the video is drawn
        // clipped to that outline.
        videoView.setOutlineProvider(new TextureVideoViewOutlineProvider(30));
        videoView.setClipToOutline(true);

        // The same AudioManager serves the mute button and the lifecycle mute handling.
        audioManager = (AudioManager) getActivity().getSystemService(Context.AUDIO_SERVICE);

        // Fires after setVideoURI in setProject or onHiddenChanged. The seek bar max is set to the
        // duration in milliseconds, so bar progress and seekTo share that unit.
        videoView.setOnPreparedListener(mp -> {
            // 调试信息 - 视频准备完成回调
            Log.d(TAG, "setOnPreparedListener() called with mp: " + mp);

            int duration = videoView.getDuration();
            progressBar.setMax(duration);
            totalTimeTv.setText(formatTime(duration));

            // 只有当 Fragment 可见时才开始播放
            if (!isHidden()) {
                startPlayback();
                // 播放开始时默认隐藏播放按钮
                controlPanel.setVisibility(View.GONE);
                // 调试信息 - 视频开始播放
                Log.d(TAG, "Video prepared and started. Duration: " + duration);
            } else {
                // Fragment 被隐藏，不自动播放，显示播放按钮
                isPlaying = false;
                playBtn.setImageResource(R.mipmap.ic_play);
                // 调试信息 - 视频准备好但因Fragment隐藏而未开始播放
                Log.d(TAG, "Video prepared but not started because fragment is hidden. Duration: " + duration);
            }
        });

        // Returning true marks the error as handled, so VideoView does not go on to call the
        // completion listener.
        videoView.setOnErrorListener((mp, what, extra) -> {
            Log.e("VideoError", "Error code: " + what + ", extra: " + extra);
            ToastUtils.showToast("视频播放失败: " + what);
            return true;
        });

        // The UI is reset to the start. isPlaying is already false here, so the progress loop does
        // not post again.
        videoView.setOnCompletionListener(mp -> {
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

        // Only changes made by the user seek the video. setProgress calls from the progress loop
        // pass fromUser as false and are ignored.
        progressBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    videoView.seekTo(progress);
                    currentTimeTv.setText(formatTime(progress));
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // Dragging pauses playback so the progress loop does not move the thumb under the
                // finger.
                pausePlayback();
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Releasing the bar always starts playback, even if the video was paused before
                // the drag began.
                startPlayback();
            }
        });

        // Each tap flips isMuted and the whole music stream with it, and swaps the icon to match.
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

        // 点击视频区域切换控制面板显示/隐藏
        videoRl.setOnClickListener(v -> {
            // A tap on the video area shows or hides the control panel.
            controlPanel.setVisibility(
                    controlPanel.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE
            );
        });
    }

    /**
     * Starts the view, sets the flag and kicks the progress loop immediately with message 0.
     */
    private void startPlayback() {
        videoView.start();
        isPlaying = true;
        playBtn.setImageResource(R.mipmap.ic_pause);
        progressHandler.sendEmptyMessage(0);
    }

    /**
     * Does nothing unless the view is actually playing, so isPlaying and the icon stay unchanged
     * for a video that has not started yet.
     */
    private void pausePlayback() {
        if (videoView != null && videoView.isPlaying()) {
            videoView.pause();
            isPlaying = false;
            playBtn.setImageResource(R.mipmap.ic_play);
            progressHandler.removeMessages(0);
        }
    }

    /**
     * Splits whole milliseconds into minutes and seconds; the remainder under one second is
     * dropped. For example, 125000 ms gives 125 s, which is 2 min 5 s, shown as "02:05". Minutes
     * are not capped at 60, so 3725000 ms shows as "62:05".
     */
    private String formatTime(int milliseconds) {
        int seconds = (milliseconds / 1000) % 60;
        int minutes = (milliseconds / 1000) / 60;
        return String.format("%02d:%02d", minutes, seconds);
    }

    @Override
    public void onStart() {
        super.onStart();
        // 调试信息
        Log.d(TAG, "onStart() called");
    }

    @Override
    public void onResume() {
        super.onResume();
        // 调试信息
        Log.d(TAG, "onResume() called");

        // 只有当 Fragment 可见且视频正在播放时才继续播放

        if (!isHidden() && isPlaying) {
            startPlayback();
        }
        // The carousel may run again, but only when the padded album holds more than one entry.
        isAutoCarousel = true;
        if(mLoveFeedbackList.size()>1){
            startCarousel();
        }
        // The stream mute that onPause lifted is applied again if the user had chosen mute.
        if (isMuted && audioManager != null) {
            audioManager.setStreamMute(AudioManager.STREAM_MUSIC, true);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // 调试信息
        Log.d(TAG, "onPause() called");

        // 暂停播放
        if (videoView != null && videoView.isPlaying()) {
            pausePlayback();
        }
        // Leaving the screen lifts the mute on the music stream, so other screens are not left
        // silent. isMuted is kept for onResume.
        if (isMuted && audioManager != null) {
            audioManager.setStreamMute(AudioManager.STREAM_MUSIC, false);
        }
        // The flag is cleared before stopCarousel, so a runnable that is already running will not
        // reschedule itself.
        isAutoCarousel = false;
        stopCarousel();
    }

    @Override
    public void onStop() {
        super.onStop();
        // 调试信息
        Log.d(TAG, "onStop() called");

        // 确保在停止时暂停视频
        pausePlayback();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // 调试信息
        Log.d(TAG, "onHiddenChanged() called, hidden: " + hidden);

        // stopPlayback releases the media rather than pausing it, which is why showing the
        // fragment again must set the URI anew. The prepared listener then starts playback because
        // the fragment is no longer hidden.
        if (hidden) {
            // Fragment 被隐藏，停止视频播放
            if (videoView != null) {
                videoView.stopPlayback();
                isPlaying = false;
                playBtn.setImageResource(R.mipmap.ic_play);
                progressHandler.removeMessages(0);

                // 调试信息 - Fragment隐藏时停止播放
                Log.d(TAG, "Video playback stopped completely when fragment hidden");
            }
        } else {
            // Fragment 可见，重新设置视频URI以恢复播放能力
            if (videoView != null && mProjectBean != null && !TextUtils.isEmpty(mProjectBean.getVideoUrl())) {
                // The URI is reset only when a project with a video URL is loaded. Otherwise the
                // view stays stopped.
                try {
                    videoView.setVideoURI(Uri.parse(mProjectBean.getVideoUrl()));
                    Log.d(TAG, "Video URI reset when fragment shown");
                } catch (Exception e) {
                    Log.e(TAG, "Error resetting video URI: " + e.getMessage());
                    e.printStackTrace();
                }
            }
        }
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // 调试信息
        Log.d(TAG, "onDestroyView() called");

        // 清理资源
        pausePlayback();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // 调试信息
        Log.d(TAG, "onDetach() called");

        // Cleared so the fragment no longer refers to the activity after detaching.
        mActivity = null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // 调试信息
        Log.d(TAG, "onDestroy() called");

        // 清理所有资源
        progressHandler.removeCallbacksAndMessages(null);
        if (videoView != null) {
            videoView.stopPlayback();
        }
        stopCarousel();
    }


    /**
     * Loads the first two projects and shows the first. With no network it reports the error and
     * returns without a request.
     */
    private void getProjectData() {
        if (!HttpUtil.isNetworkConnected(getActivity())) {
            noNetError();
            return;
        }
        if (page == 1) {
            mProjectList.clear();
        }
        // Each request waits for the token callback, so the GET goes out later and on whatever
        // thread TokenManager calls back on.
        TokenManager.getInstance(getActivity()).getToken(new TokenManager.TokenCallback() {
            @Override
            public void onSuccess(String token) {
                RequestParams params = Tool.getParams("", getContext(), "https://api.example/api/project/project/gyb/front/jet/listByPage");
                params.addHeader("X-token", token);
                // Page 1 with a page size of 2 gives at most two projects, which is what the
                // change_ly toggle expects.
                params.addQueryStringParameter("pageNo", "1");
                params.addQueryStringParameter("pageSize", "2");
                params.addQueryStringParameter("platformType", "3");
                params.addQueryStringParameter("name", "");
                params.addQueryStringParameter("isContainEnd", "true");
                params.addQueryStringParameter("projectNatureList", "1,2,21");
                params.addQueryStringParameter("labelIds", "5ec0a41c-b084-11f0-9e61-6ac16fbc2bc5");

                x.http().get(params, new Callback.CommonCallback<String>() {
                    @Override
                    public void onSuccess(String result) {
                        Log.d("result==", result);
                        BaseResponse<PageResponse<ProjectBean>> response = BaseResponse.parse(result, new com.google.gson.reflect.TypeToken<BaseResponse<PageResponse<ProjectBean>>>() {
                        });

                        // Only status code 1 counts as success; any other parsed status shows its
                        // message as a toast.
                        if (response != null && response.getStatusCode() == 1) {
                            PageResponse<ProjectBean> pageResponse = response.getDataPoints();
                            if (pageResponse != null) {
                                List<ProjectBean> records = pageResponse.getList();

                                if (records != null && !records.isEmpty()) {   //有数据
                                    // The list is replaced rather than appended. An empty or
                                    // missing record list leaves the previous projects and screen
                                    // unchanged.
                                    mProjectList = records;

                                    setProject(0);
                                }
                            }
                        } else if (response != null) {
                            ToastUtils.showToast(getContext(), response.getStatusMessage());
                        }
                        // Dismiss is requested both here and in onFinished, which xUtils calls
                        // after success, error or cancel.
                        dialogDismiss();
                    }

                    @Override
                    public void onError(Throwable ex, boolean isOnCallback) {
                        ex.printStackTrace();
                        Log.e(TAG, "onError:" + ex.getMessage());
                        dialogDismiss();

                    }

                    @Override
                    public void onFinished() {
                        dialogDismiss();

                    }

                    @Override
                    public void onCancelled(CancelledException cex) {
                        dialogDismiss();

                    }
                });
            }

            @Override
            public void onFailure(String error) {
                // A token failure hides the loading dialog and shows a toast. The per-project
                // requests below leave their token-failure callbacks empty.
                dialogDismiss();
                ToastUtils.showToast(getActivity(), "获取token失败"); // 显示获取token失败提示
            }
        });

    }

    /**
     * Asks whether the current project accepts donations. The answer drives the donation button
     * chain through setDonationButton.
     */
    private void getIfDonation() {
        if (!HttpUtil.isNetworkConnected(getActivity())) {
            noNetError();
            return;
        }
        TokenManager.getInstance(getActivity()).getToken(new TokenManager.TokenCallback() {
            @Override
            public void onSuccess(String token) {
                RequestParams params = Tool.getParams("", getContext(), "https://api.example/api/project/project/gyb/front/jet/isReceiveDonate");
                params.addHeader("X-token", token);
                // The project id and the managing organisation id, sent as tenantId, are read from
                // mProjectBean when the token arrives.
                params.addQueryStringParameter("id", mProjectBean.getId());
                params.addQueryStringParameter("tenantId", mProjectBean.getManageOrgid());
                x.http().get(params, new Callback.CommonCallback<String>() {
                    @Override
                    public void onSuccess(String result) {
                        Log.d("result==", result);
                        BaseResponse<IfDonationBean> response = BaseResponse.parse(result, new com.google.gson.reflect.TypeToken<BaseResponse<IfDonationBean>>() {
                        });

                        if (response != null && response.getStatusCode() == 1) {
                            IfDonationBean data = response.getDataPoints();

                            // The parsed data is handed to setDonationButton without a null check.
                            setDonationButton(data);
                        } else if (response != null) {
                            ToastUtils.showToast(getContext(), response.getStatusMessage());
                        }

                        dialogDismiss();

                    }

                    @Override
                    public void onError(Throwable ex, boolean isOnCallback) {
                        ex.printStackTrace();
                        Log.e(TAG, "onError:" + ex.getMessage());
                        dialogDismiss();

                    }

                    @Override
                    public void onFinished() {
                        dialogDismiss();

                    }

                    @Override
                    public void onCancelled(CancelledException cex) {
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
     * Fetches the donation type codes allowed for the current project. They arrive as a list of
     * integers, and setDonationButtonWhich turns them into buttons.
     */
    private void getDonationWay() {
        if (!HttpUtil.isNetworkConnected(getActivity())) {
            noNetError();
            return;
        }
        TokenManager.getInstance(getActivity()).getToken(new TokenManager.TokenCallback() {
            @Override
            public void onSuccess(String token) {
                RequestParams params = Tool.getParams("", getContext(), "https://api.example/api/project/project/front/getProjectDonateWay");
                params.addHeader("X-token", token);
                params.addQueryStringParameter("projectId", mProjectBean.getId());
                // The payment method is always sent as 1.
                params.addQueryStringParameter("paymentmethod", "1");
                x.http().get(params, new Callback.CommonCallback<String>() {
                    @Override
                    public void onSuccess(String result) {
                        Log.d("result==", result);
                        BaseResponse<List<Integer>> response = BaseResponse.parse(result, new com.google.gson.reflect.TypeToken<BaseResponse<List<Integer>>>() {
                        });

                        if (response != null && response.getStatusCode() == 1) {
                            List<Integer> data = response.getDataPoints();

                            // On success the codes go to setDonationButtonWhich; a failed status
                            // only produces a toast.
                            setDonationButtonWhich(data);
                        } else if (response != null) {
                            ToastUtils.showToast(getContext(), response.getStatusMessage());
                        }

                        dialogDismiss();

                    }

                    @Override
                    public void onError(Throwable ex, boolean isOnCallback) {
                        ex.printStackTrace();
                        Log.e(TAG, "onError:" + ex.getMessage());
                        dialogDismiss();

                    }

                    @Override
                    public void onFinished() {
                        dialogDismiss();

                    }

                    @Override
                    public void onCancelled(CancelledException cex) {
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
     * Callers pass 0 or 1, and only when the list is non-empty, so get(index) stays in range.
     */
    private void setProject(int index) {
        if (mProjectList.size() > 0) {
            mProjectBean = mProjectList.get(index);   //  项目信息

            project_name_tv.setText(mProjectBean.getName());

            // The current video is paused before a new URI replaces it, which also stops the
            // progress loop.
            pausePlayback();   //// 停止播放

            // A project without a video hides the video area and shows its image with rounded
            // corners instead.
            if (TextUtils.isEmpty(mProjectBean.getVideoUrl())) {
                videoRl.setVisibility(View.GONE);
                project_img_iv.setVisibility(View.VISIBLE);

                Tool.getImageByCorners(getActivity(), mProjectBean.getImage(), R.mipmap.default_ic, project_img_iv, 20);
            } else {
                videoRl.setVisibility(View.VISIBLE);
                project_img_iv.setVisibility(View.GONE);


                String videoUrl = mProjectBean.getVideoUrl();
                try {
                    // setVideoURI prepares the video asynchronously; playback starts later in the
                    // prepared listener.
                    videoView.setVideoURI(Uri.parse(videoUrl));  // 准备完成后，Fragment可见时自动播放
                } catch (Exception e) {
                    Log.e(TAG, "Error setting video URI: " + e.getMessage());
                    e.printStackTrace();
                }

            }

        }
        // These six requests are started together and finish in any order. Each one reads
        // mProjectBean when its token arrives, not at this call, so switching projects quickly can
        // send the newer project's id.
        getIfDonation();

        getStasticData();   // 获取统计数据

        getProgressData();   // 获取项目进展信息

        getLoveBroadcastList();   //// 爱心战报

        getLoveMsgList();   //// 爱心祝贺

        getLoveFeedbackList();

    }


    /**
     * If the project does not accept donations, all five button containers are hidden. Otherwise
     * getDonationWay fetches the allowed types.
     */
    private void setDonationButton(IfDonationBean data) {
        if (data.isReceiveDonate()) {
            getDonationWay();
        } else {
            btn_1.setVisibility(View.GONE);
            btn_2.setVisibility(View.GONE);
            btn_3.setVisibility(View.GONE);
            btn_4.setVisibility(View.GONE);
            btn_5.setVisibility(View.GONE);
        }
    }

    //获取捐助是那几个
    private void setDonationButtonWhich(List<Integer> data) {
        // Code 21 asks for the group-donation panels, so those are fetched; without it the group
        // scroll area is hidden.
        if (data != null && data.contains(21)) {
            getGroupList();
        } else {
            group_scroll.setVisibility(View.GONE);
        }


        // 初始状态下隐藏所有按钮
        btn_1.setVisibility(View.GONE);
        // All five containers are hidden before one is chosen, so a container left visible by a
        // previous project is cleared.
        btn_2.setVisibility(View.GONE);
        btn_3.setVisibility(View.GONE);
        btn_4.setVisibility(View.GONE);
        btn_5.setVisibility(View.GONE);

        // 检查data是否为null或空
        if (data == null || data.isEmpty()) {
            // 如果没有可见按钮，则直接返回
            return;
        }

        List<Integer> visibleTypes = new ArrayList<>();
        if (visibleTypes.size() > 5) {
            visibleTypes.remove(String.valueOf(21));
        }


        // When the project's tenant differs from its managing organisation, types 3 and 4 are
        // skipped. For example, data [1,2,3,4,6] with differing ids gives [1,2,6], three types, so
        // btn_3 is used.
        boolean isTogetherTenant = !mProjectBean.getTenantId().equals(mProjectBean.getManageOrgid());

        // 根据data中的类型显示相应按钮
        for (Integer type : data) {
            if (isTogetherTenant && (type == 3 || type == 4)) {
                continue;
            } else {
                visibleTypes.add(type);
            }
        }
        if (visibleTypes.isEmpty()) {
            // 如果没有可见按钮，则直接返回
            return;
        }
        LinearLayout container = null;

        // The container is chosen by how many types survive: btn_N is meant to hold N slots. Type
        // 21 counts toward this total as well.
        int visibleCount = visibleTypes.size();
        // 根据可见按钮的数量设置相应的容器
        if (visibleCount == 1) {
            container = btn_1;
        } else if (visibleCount == 2) {
            container = btn_2;
        } else if (visibleCount == 3) {
            container = btn_3;
        } else if (visibleCount == 4) {
            container = btn_4;
        } else if (visibleCount >= 5) {
            // More than five types keeps only the first five, in server order.
            container = btn_5;
            // 只取前5个类型
            visibleTypes = visibleTypes.subList(0, 5);
        }

        if (container != null) {
            container.setVisibility(View.VISIBLE);
            setupDonationButtons(container, visibleTypes);
            // The count text needs the statistics reply; if that reply has not arrived yet,
            // setupDonationCountText returns without changes.
            setupDonationCountText(container); // 设置捐助总数显示
        }

    }


    // 设置捐助按钮的图标、文字和点击事件
    private void setupDonationButtons(LinearLayout container, List<Integer> types) {
        // 循环处理每个可见的按钮
        for (int i = 0; i < types.size(); i++) {

            // Types fill the slots in list order, so the first type goes into slot 1 of the
            // container.
            int type = types.get(i);

            Log.d("type", "type ===" + type + "，   buttonIndex ===" + ( i + 1));

            // Slot numbers start at 1, matching the numbering of the layout ids.
            int buttonIndex = i + 1; // 按钮序号从1开始

            // 获取按钮容器的资源ID名称（例如 "btn_1", "btn_2" 等）
            String containerResourceName = getResources().getResourceEntryName(container.getId());
            // 提取数字部分（例如 "1", "2" 等）
            int containerNumber = Integer.parseInt(containerResourceName.replace("btn_", ""));

            // 生成ImageView的ID名称（例如 "btn1_1", "btn2_2" 等）
            String imgViewId = "btn" + containerNumber + "_" + buttonIndex;
            // 获取ImageView的资源ID
            int imgResId = getResources().getIdentifier(imgViewId, "id", getActivity().getPackageName());

            // 生成TextView的ID名称（例如 "btn1_tv1", "btn2_tv2" 等）
            String tvId = "btn" + containerNumber + "_tv" + buttonIndex;
            // 获取TextView的资源ID
            int tvResId = getResources().getIdentifier(tvId, "id", getActivity().getPackageName());

            // 生成捐款数量显示的TextView的ID名称（例如 "btn1_donationcount_tv", "btn2_donationcount_tv" 等）
            String donationCountTvId = "btn" + containerNumber + "_donationcount_tv";
            // 获取捐款数量TextView的资源ID
            int donationCountTvResId = getResources().getIdentifier(donationCountTvId, "id", getActivity().getPackageName());

            // 使用资源ID获取ImageView实例
            ImageView imgView = container.findViewById(imgResId);
            // 使用资源ID获取TextView实例
            TextView textView = container.findViewById(tvResId);

            // 如果找到了图片按钮控件，设置其图片资源
            if (imgView != null && textView != null) {
                // The icon and label both come from the type code. An unknown code gets the
                // default head icon and an empty label.
                int imageRes = getImageResByType(type);
                imgView.setImageResource(imageRes);
                textView.setText(getTextByType(type));

                // 设置容器的点击事件，使整个区域都可点击
                if (imgView.getParent() instanceof View) {
                    ((View) imgView.getParent()).setOnClickListener(v -> {
                        // The click goes on the slot's parent, so the whole slot is tappable, not
                        // just the icon.
                        startDonationActivity(type);
                    });
                } else {
                    // 如果不能获取父容器，则为图片和文本设置点击事件
                    imgView.setOnClickListener(v -> {
                        startDonationActivity(type);
                    });
                    textView.setOnClickListener(v -> {
                        startDonationActivity(type);
                    });

                }
            }


            // A slot with a label but no icon still shows the text, and the text itself takes the
            // click.
            if (imgView == null && textView != null) {
                textView.setText(getTextByType(type));
                // 设置点击事件，让文本可点击
                textView.setOnClickListener(v -> {
                    startDonationActivity(type);
                });
            }


        }
    }

    // 设置捐款数量显示
    private void setupDonationCountText(LinearLayout container) {

        // Without statistics there is nothing to show, so the count labels are left untouched.
        if (donationStatisticBean == null) {
            return;
        }

        // 获取捐款用户总数
        String bdNum = String.valueOf(donationStatisticBean.getBdNum());

        // 根据容器ID设置相应的捐款数量方法
        int containerId = container.getId();
        // Only the one-, two- and three-slot containers have a count label, so btn_4 and btn_5
        // show no count. The first two use the full sentence about children helped, while btn_3
        // shows only the number followed by 个.
        if (containerId == R.id.btn_1) {
            // btn_1 有一个 btn1_donationcount_tv
            TextView donationCountTv = container.findViewById(R.id.btn1_donationcount_tv);
            if (donationCountTv != null) {
                donationCountTv.setText("已有" + bdNum + "个孩子得到了帮助");
            }
        } else if (containerId == R.id.btn_2) {
            // btn_2 有一个 btn2_donationcount_tv
            TextView donationCountTv = container.findViewById(R.id.btn2_donationcount_tv);
            if (donationCountTv != null) {
                donationCountTv.setText("已有" + bdNum + "个孩子得到了帮助");
            }
        } else if (containerId == R.id.btn_3) {
            // btn_3 有一个 btn3_donationcount_tv
            TextView donationCountTv = container.findViewById(R.id.btn3_donationcount_tv);
            if (donationCountTv != null) {
                donationCountTv.setText(bdNum + "个");
            }
        }
    }

    // 根据捐助类型启动相应的Activity
    private void startDonationActivity(int type) {
        // Types 1, 2, 4, 6 and 21 build an intent; type 3 leaves it null and hands off to
        // ifOpenMonth.
        Intent intent = null;
        switch (type) {
            case 1: // 次捐
                intent = new Intent(getActivity(), DonationOnceActivity.class);
                break;
            case 2: // 一起捐
                intent = new Intent(getActivity(), TogetherDonatePageActivity.class);
                break;
            case 6: // 心愿捐
                intent = new Intent(getActivity(), MoreWishListActivity.class);
                break;
            // Monthly giving skips the intent path completely; ifOpenMonth decides between the
            // opening page and the existing plan.
            case 3: // 月捐
                if (mProjectBean != null) {
                    //  先判断是否开启月捐
                    ifOpenMonth();
                }
                break;
            case 4: // 结对捐
                intent = new Intent(getActivity(), PairDonationActivity.class);
                break;
            case 21: // 组团捐
                intent = new Intent(getActivity(), ProjectDetailActivity.class);
                break;
            default:
                // An unknown code shows a toast and returns before any intent is built.
                ToastUtils.showToast("未知捐赠类型");
                return;
        }

        // Every intent carries the project id and name taken from mProjectBean.
        if (intent != null) {
            // 添加参数传递项目信息
            intent.putExtra("projectId", mProjectBean.getId());
            intent.putExtra("projectName", mProjectBean.getName());

            // 心愿捐和组团捐直接启动，其他类型需要检查登录状态
            if (type != 6 && type != 21) {
                if (type != 3) {
                    // 需要登录
                    final Intent finalIntent = intent;
                    Tool.isLogin(getActivity(), new Tool.LoginCheckCallback() {
                        @Override
                        public void onResult(boolean isLoggedIn) {
                            if (isLoggedIn) {
                                // 已登录，启动Activity
                                startActivity(finalIntent);
                            } else {
                                // 未登录，跳转到登录页面
                                Tool.goLogin(getActivity());
                            }
                        }
                    });
                }
            } else {
                // 心愿捐和组团捐不需要登录
                startActivity(intent);
            }
        }
    }

    /**
     * Loads the statistics of the current project. The reply is stored in donationStatisticBean
     * and drawn by setStasticData.
     */
    private void getStasticData() {
        if (!HttpUtil.isNetworkConnected(getActivity())) {
            noNetError();
            return;
        }
        TokenManager.getInstance(getActivity()).getToken(new TokenManager.TokenCallback() {
            @Override
            public void onSuccess(String token) {
                RequestParams params = Tool.getParams("", getContext(), "https://api.example/api/donatemethod/pairDonateUsers/front/get/getIndexData");
                params.addHeader("X-token", token);
                params.addQueryStringParameter("projectId", mProjectBean.getId());

                x.http().get(params, new Callback.CommonCallback<String>() {
                    @Override
                    public void onSuccess(String result) {
                        Log.d("result==", result);
                        BaseResponse<DonationStatisticBean> response = BaseResponse.parse(result, new com.google.gson.reflect.TypeToken<BaseResponse<DonationStatisticBean>>() {
                        });

                        if (response != null && response.getStatusCode() == 1) {
                            // Stored before it is drawn, so that later button setups can read
                            // bdNum.
                            donationStatisticBean = response.getDataPoints();

                            setStasticData(donationStatisticBean);
                        } else if (response != null) {
                            ToastUtils.showToast(getContext(), response.getStatusMessage());
                        }

                        dialogDismiss();
                    }

                    @Override
                    public void onError(Throwable ex, boolean isOnCallback) {
                        ex.printStackTrace();
                        Log.e(TAG, "onError:" + ex.getMessage());
                        dialogDismiss();
                    }

                    @Override
                    public void onFinished() {
                        dialogDismiss();
                    }

                    @Override
                    public void onCancelled(CancelledException cex) {
                        dialogDismiss();
                    }
                });
            }

            @Override
            public void onFailure(String error) {

            }
        });
    }

    @ViewInject(R.id.statistic_title_tv)
    private TextView statistic_title_tv;


    /**
     * When bdNum and areaNum are both 0, one figure is shown as digit boxes of the project's
     * donate count. Otherwise the three-figure layout shows area count, donate count and bdNum,
     * and bdNum's cell is hidden when it is 0. For example, bdNum 0 with areaNum 5 shows "5" and
     * the donate count, with the third cell hidden.
     */
    private void setStasticData(DonationStatisticBean data) {

        statistic_title_tv.setText(mProjectBean.getName());

        if (data.getBdNum() == 0 && data.getAreaNum() == 0) {
            three_ly.setVisibility(View.GONE);
            one_ly.setVisibility(View.VISIBLE);

            // The single-figure layout uses the project's own donate count, not a value from the
            // statistics reply.
            displayDonationNumbers(mProjectBean.getDonateCount());


        } else {
            three_ly.setVisibility(View.VISIBLE);
            one_ly.setVisibility(View.GONE);

            if (data.getBdNum() > 0) {
                stastic_count_ly.setVisibility(View.VISIBLE);
                stastic_count_tv1.setText(data.getAreaNum() + "");
                stastic_count_tv2.setText(mProjectBean.getDonateCount() + "");
                stastic_count_tv3.setText(data.getBdNum() + "");
            } else {
                stastic_count_ly.setVisibility(View.GONE);
                stastic_count_tv1.setText(data.getAreaNum() + "");
                stastic_count_tv2.setText(mProjectBean.getDonateCount() + "");
            }
        }
    }


    @ViewInject(R.id.project_img_iv)
    private ImageView project_img_iv;


    /**
     * Requests only the newest progress article, using page size 1 and project type 1, for the
     * progress card.
     */
    private void getProgressData() {
        if (!HttpUtil.isNetworkConnected(getActivity())) {
            noNetError();
            return;
        }
        TokenManager.getInstance(getActivity()).getToken(new TokenManager.TokenCallback() {
            @Override
            public void onSuccess(String token) {
                RequestParams params = Tool.getParams("", getContext(), "https://api.example/api/cms/article/front/jet/listPage");
                params.addHeader("X-token", token);
                params.addQueryStringParameter("projectId", mProjectBean.getId());
                params.addQueryStringParameter("pageNo", "1");
                params.addQueryStringParameter("pageSize", "1");
                params.addQueryStringParameter("projectType", "1");
                x.http().get(params, new Callback.CommonCallback<String>() {
                    @Override
                    public void onSuccess(String result) {
                        Log.d("result==", result);
                        BaseResponse<PageResponse<ProjectProgressBean>> response = BaseResponse.parse(result, new com.google.gson.reflect.TypeToken<BaseResponse<PageResponse<ProjectProgressBean>>>() {
                        });

                        if (response != null && response.getStatusCode() == 1) {
                            PageResponse<ProjectProgressBean> pageResponse = response.getDataPoints();
                            if (pageResponse != null) {
                                List<ProjectProgressBean> records = pageResponse.getList();

                                if (records != null && !records.isEmpty()) {   //有数据
                                    setProgressData(records);

                                } else {
                                    // An empty list hides the card, and progressId keeps whatever
                                    // value it had before.
                                    progess_ly.setVisibility(View.GONE);
                                }
                            }
                        } else if (response != null) {
                            ToastUtils.showToast(getContext(), response.getStatusMessage());
                        }
                        dialogDismiss();
                    }

                    @Override
                    public void onError(Throwable ex, boolean isOnCallback) {
                        ex.printStackTrace();
                        Log.e(TAG, "onError:" + ex.getMessage());
                        dialogDismiss();

                    }

                    @Override
                    public void onFinished() {
                        dialogDismiss();

                    }

                    @Override
                    public void onCancelled(CancelledException cex) {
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
     * Only the first article is used: its id enables the detail click, and its title, time,
     * content and picture fill the card.
     */
    private void setProgressData(List<ProjectProgressBean> data) {
        if (data.size() > 0) {
            progressId = data.get(0).getId();
            progess_ly.setVisibility(View.VISIBLE);

            progess_name_tv.setText(data.get(0).getTitle());

            progess_time_tv.setText(data.get(0).getPubTime());

            progess_content_tv.setText(data.get(0).getContent());

            Tool.getImageByCorners(getActivity(), data.get(0).getPic(), R.mipmap.default_ic, progess_iv, 10);
        } else {
            progess_ly.setVisibility(View.GONE);
        }

    }


    /**
     * Loads up to 20 ticker records for the current project, with fixed trade filters, for the
     * broadcast list.
     */
    private void getLoveBroadcastList() {
        if (!HttpUtil.isNetworkConnected(getActivity())) {
            noNetError();
            return;
        }
        TokenManager.getInstance(getActivity()).getToken(new TokenManager.TokenCallback() {
            @Override
            public void onSuccess(String token) {
                RequestParams params = Tool.getParams("", getContext(), "https://api.example/api/trade/trade/es/gyb/front/getIndexByGyb");
                params.addHeader("X-token", token);
                params.addQueryStringParameter("projectId", mProjectBean.getId());
                params.addQueryStringParameter("pageNo", "1");
                params.addQueryStringParameter("pageSize", "20");
                params.addQueryStringParameter("tradeType", "10");
                params.addQueryStringParameter("payState", "1");
                params.addQueryStringParameter("minBalance", "0");

                x.http().get(params, new Callback.CommonCallback<String>() {
                    @Override
                    public void onSuccess(String result) {
                        Log.d("result1==", result);
                        BaseResponse<PageResponse<LoveBroadcastBean>> response = BaseResponse.parse(result, new com.google.gson.reflect.TypeToken<BaseResponse<PageResponse<LoveBroadcastBean>>>() {
                        });

                        if (response != null && response.getStatusCode() == 1) {
                            PageResponse<LoveBroadcastBean> pageResponse = response.getDataPoints();
                            if (pageResponse != null) {
                                List<LoveBroadcastBean> records = pageResponse.getList();

                                if (records != null && !records.isEmpty()) {   //有数据
                                    // The list reference is replaced, the adapter reset with it
                                    // and the list shown again. An empty reply hides the list.
                                    mLoveBroadcastList = records;
                                    love_listView.setVisibility(View.VISIBLE);

                                    mLoveBroadcastAdapter.resetData(mLoveBroadcastList);
                                    mLoveBroadcastAdapter.notifyDataSetChanged();
                                    // The ticker starts only after new data is in place, so it
                                    // counts the rows of the new list.
                                    startAutoScrollWithAnimator();

                                } else {
                                    // 没有记录时隐藏列表

                                    love_listView.setVisibility(View.GONE);


                                }
                            }
                        } else if (response != null) {
                            ToastUtils.showToast(getContext(), response.getStatusMessage());
                        }
                        dialogDismiss();
                    }

                    @Override
                    public void onError(Throwable ex, boolean isOnCallback) {
                        ex.printStackTrace();
                        Log.e(TAG, "onError:" + ex.getMessage());
                        dialogDismiss();
                        // A network error on the ticker also shows a retry toast, unlike the
                        // project and statistics requests.
                        ToastUtils.showToast(getContext(), "筛选失败，请重试");


                    }

                    @Override
                    public void onFinished() {
                        dialogDismiss();

                    }

                    @Override
                    public void onCancelled(CancelledException cex) {
                        dialogDismiss();

                    }
                });
            }

            @Override
            public void onFailure(String error) {
            }
        });
    }

    // 使用 Handler 定时实现自动滚动
    private void startAutoScrollWithAnimator() {
        // Pending steps from an earlier ticker are removed before a new one starts, so repeated
        // replies do not stack scrolling loops.
        if (handler != null) {
            handler.removeCallbacksAndMessages(null); // 移除所有待办任务
        }
        if (love_listView == null || mLoveBroadcastAdapter == null) return;

        final ListAdapter adapter = love_listView.getAdapter();
        // With no rows the ticker does not start at all.
        if (adapter.getCount() == 0) return;

        // 获取 item 高度
        View itemView = adapter.getView(0, null, love_listView);
        itemView.measure(View.MeasureSpec.makeMeasureSpec(love_listView.getWidth(), View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        int itemHeight = itemView.getMeasuredHeight();
        // The row count is taken once here; new data reaches the ticker by calling this method
        // again.
        int totalItems = adapter.getCount();

        // The handler is created on the main looper, so the scroll calls run on the UI thread
        // whichever thread the reply arrived on.
        handler = new Handler(Looper.getMainLooper());
        Runnable scrollTask = new Runnable() {
            // The position belongs to this runnable and begins at 0 for each new ticker.
            int currentPosition = 0;

            @Override
            public void run() {
                // 平滑滚动到当前项
                love_listView.smoothScrollToPositionFromTop(currentPosition, 0, 500);
                // After the last row it wraps to 0, one step every 500 ms. For example, with 3
                // rows the ticker moves to 0, 1, 2, 0, and so on.
                currentPosition++;
                // 每500ms滚动到下一项
                if (currentPosition >= totalItems) {
                    currentPosition = 0;
                    handler.postDelayed(this, 500); // 循环时保持同样的间隔
                } else {
                    handler.postDelayed(this, 500);
                }
            }
        };

        // 启动滚动
        handler.postDelayed(scrollTask, 500);

        // 在ListView detach时取消定时任务，防止内存泄漏
        love_listView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
                // Clears whatever handler the field holds at detach time, which is the most
                // recently started ticker.
                handler.removeCallbacksAndMessages(null);
            }
        });
    }


    /**
     * Loads up to six messages for the current project, created up to the current time, into the
     * message list.
     */
    private void getLoveMsgList() {
        if (!HttpUtil.isNetworkConnected(getActivity())) {
            noNetError();
            return;
        }
        TokenManager.getInstance(getActivity()).getToken(new TokenManager.TokenCallback() {
            @Override
            public void onSuccess(String token) {
                RequestParams params = Tool.getParams("", getContext(), "https://api.example/api/cms/comment/es/gyb/front/listPage");
                params.addHeader("X-token", token);
                params.addQueryStringParameter("itemId", mProjectBean.getId());
                params.addQueryStringParameter("pageNo", "1");
                params.addQueryStringParameter("pageSize", "6");
                params.addQueryStringParameter("type", "1");
                params.addQueryStringParameter("createTimeEnd", Tool.getCurrentTime2());

                x.http().get(params, new Callback.CommonCallback<String>() {
                    @Override
                    public void onSuccess(String result) {
                        Log.d("result==", result);
                        BaseResponse<PageResponse<LoveMsgBean>> response = BaseResponse.parse(result, new com.google.gson.reflect.TypeToken<BaseResponse<PageResponse<LoveMsgBean>>>() {
                        });

                        if (response != null && response.getStatusCode() == 1) {
                            PageResponse<LoveMsgBean> pageResponse = response.getDataPoints();
                            if (pageResponse != null) {
                                List<LoveMsgBean> records = pageResponse.getList();

                                if (records != null) {   // an empty reply empties the list
                                    mLoveMsgList = records;

                                    mLoveMsgAdapter.resetData(mLoveMsgList);
                                    mLoveMsgAdapter.notifyDataSetChanged();
                                    // The list height is recomputed after the new rows are in
                                    // place.
                                    Tool.setListViewHeightBasedOnChildren(love_msg_listView);
                                }
                            }
                        } else if (response != null) {
                            ToastUtils.showToast(getContext(), response.getStatusMessage());
                        }
                        dialogDismiss();
                    }

                    @Override
                    public void onError(Throwable ex, boolean isOnCallback) {
                        ex.printStackTrace();
                        Log.e(TAG, "onError:" + ex.getMessage());
                        dialogDismiss();
                        ToastUtils.showToast(getContext(), "筛选失败，请重试");


                    }

                    @Override
                    public void onFinished() {
                        dialogDismiss();

                    }

                    @Override
                    public void onCancelled(CancelledException cex) {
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
     * Loads up to 100 feedback posters (type 2) for the current project and fills the album.
     */
    private void getLoveFeedbackList() {
        if (!HttpUtil.isNetworkConnected(getActivity())) {
            noNetError();
            return;
        }
        TokenManager.getInstance(getActivity()).getToken(new TokenManager.TokenCallback() {
            @Override
            public void onSuccess(String token) {
                RequestParams params = Tool.getParams("", getContext(), "https://api.example/api/project/projectPosterConfig/front/getListByPage");
                params.addHeader("X-token", token);
                params.addQueryStringParameter("projectId", mProjectBean.getId());
                params.addQueryStringParameter("pageNo", "1");
                params.addQueryStringParameter("pageSize", "100");
                params.addQueryStringParameter("type", "2");

                x.http().get(params, new Callback.CommonCallback<String>() {
                    @Override
                    public void onSuccess(String result) {
                        Log.d("result==", result);
                        BaseResponse<PageResponse<LoveFeedbackBean>> response = BaseResponse.parse(result, new com.google.gson.reflect.TypeToken<BaseResponse<PageResponse<LoveFeedbackBean>>>() {
                        });

                        if (response != null && response.getStatusCode() == 1) {
                            PageResponse<LoveFeedbackBean> pageResponse = response.getDataPoints();
                            if (pageResponse != null) {
                                List<LoveFeedbackBean> records = pageResponse.getList();

                                if (records != null && !records.isEmpty()) {   //有数据
                                    love_feedback_ly.setVisibility(View.VISIBLE);

                                    // The padded list wraps the records with copies of their ends.
                                    // For example, records [A,B,C] become [C,A,B,C,A], size 5,
                                    // which lets the scroll listener jump from a copy to the real
                                    // item without a visible seam. A single record becomes
                                    // [A,A,A], size 3.
                                    mLoveFeedbackList = new ArrayList<>();  ///初始化，合并新的列表，首尾添加元素
                                    mLoveFeedbackList.add(records.get(records.size() - 1));
                                    mLoveFeedbackList.addAll(records);
                                    mLoveFeedbackList.add(records.get(0));

                                    // The adapter is rebuilt because it is bound to the list
                                    // object, which was just replaced.
                                    setLoveFeedbackData();


                                } else {
                                    love_feedback_ly.setVisibility(View.GONE);

                                }
                            }
                        } else if (response != null) {
                            ToastUtils.showToast(getContext(), response.getStatusMessage());
                        }
                        dialogDismiss();
                    }

                    @Override
                    public void onError(Throwable ex, boolean isOnCallback) {
                        ex.printStackTrace();
                        Log.e(TAG, "onError:" + ex.getMessage());
                        dialogDismiss();
                        ToastUtils.showToast(getContext(), "筛选失败，请重试");


                    }

                    @Override
                    public void onFinished() {
                        dialogDismiss();

                    }

                    @Override
                    public void onCancelled(CancelledException cex) {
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
     * Loads up to ten group-donation entries for the current project, each drawn as a card in the
     * horizontal scroll.
     */
    private void getGroupList() {
        if (!HttpUtil.isNetworkConnected(getContext())) {
            noNetError();
            return;
        }

        TokenManager.getInstance(getContext()).getToken(new TokenManager.TokenCallback() {
            @Override
            public void onSuccess(String token) {
                RequestParams params = Tool.getParams("", getContext(), "https://api.example/api/donatemethod/type/front/getListByPage");
                params.addHeader("X-token", token);
                params.addQueryStringParameter("projectId", mProjectBean.getId());
                params.addQueryStringParameter("pageNo", "1");
                params.addQueryStringParameter("pageSize", "10");
                x.http().get(params, new Callback.CommonCallback<String>() {
                    @Override
                    public void onSuccess(String result) {
                        // The log line joins the request parameters with the reply text.
                        Log.d("result==", params + result);
                        BaseResponse<PageResponse<ProjectBean>> response = BaseResponse.parse(result, new com.google.gson.reflect.TypeToken<BaseResponse<PageResponse<ProjectBean>>>() {
                        });

                        if (response != null && response.getStatusCode() == 1) {
                            PageResponse<ProjectBean> pageResponse = response.getDataPoints();
                            if (pageResponse != null) {
                                List<ProjectBean> records = pageResponse.getList();

                                if (records != null && !records.isEmpty()) {   //有数据

                                    // An empty or missing record list leaves the previous cards
                                    // and scroll visibility as they were.
                                    setGroupData(records);
                                }
                            }
                        } else if (response != null) {
                            ToastUtils.showToast(getContext(), response.getStatusMessage());
                        }

                        dialogDismiss();
                    }

                    @Override
                    public void onError(Throwable ex, boolean isOnCallback) {
                        ex.printStackTrace();
                        Log.e(TAG, "onError:" + ex.getMessage());
                        dialogDismiss();
                    }

                    @Override
                    public void onFinished() {
                        dialogDismiss();
                    }

                    @Override
                    public void onCancelled(CancelledException cex) {
                        dialogDismiss();
                    }
                });
            }

            @Override
            public void onFailure(String error) {
            }
        });

    }

    private void setGroupData(List<ProjectBean> response) {

        // Old cards are removed first, so repeated replies replace the cards instead of adding
        // more.
        group_container.removeAllViews();  /// 移除已有的view

        if (response.size() > 0) {
            for (int i = 0; i < response.size(); i++) {
                ProjectBean bean = response.get(i);

                group_scroll.setVisibility(View.VISIBLE);

                LayoutInflater inflater = LayoutInflater.from(getContext());
                // The card is inflated without a parent, so its layout params are set by hand
                // below.
                RelativeLayout item = (RelativeLayout) inflater.inflate(R.layout.item_project_detail_group_layout, null);

                TextView amount_tv = item.findViewById(R.id.amount_tv);
                TextView name_tv = item.findViewById(R.id.name_tv);
                RelativeLayout reward_rl = item.findViewById(R.id.reward_rl);
                ImageView reward_img = item.findViewById(R.id.img);
                TextView reward_tv = item.findViewById(R.id.reward_tv);
                TextView reward_count_tv = item.findViewById(R.id.reward_count_tv);
                RelativeLayout reward_rl1 = item.findViewById(R.id.reward_rl1);
                ImageView reward_img1 = item.findViewById(R.id.img1);
                TextView reward_tv1 = item.findViewById(R.id.reward_tv1);
                TextView reward_count_tv1 = item.findViewById(R.id.reward_count_tv1);
                RelativeLayout reward_rl2 = item.findViewById(R.id.reward_rl2);
                ImageView reward_img2 = item.findViewById(R.id.img2);
                TextView reward_tv2 = item.findViewById(R.id.reward_tv2);
                TextView reward_count_tv2 = item.findViewById(R.id.reward_count_tv2);
                Button donation_btn = item.findViewById(R.id.donation_btn);

                DisplayMetrics displayMetrics = new DisplayMetrics();
                getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
                int screenWidth = displayMetrics.widthPixels;
                // Each card is 80% of the screen width; on a 1080 px wide screen that is 864 px,
                // which lets the next card show at the edge.
                int itemWidth = (int) (screenWidth * 0.8); // 设置每个item的宽度为屏幕的80%
                // 创建RelativeLayout.LayoutParams来设置RelativeLayout的宽度和间距
                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(itemWidth, RelativeLayout.LayoutParams.WRAP_CONTENT);
                // 设置右边距，将dp转换为px
                int marginRight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, getResources().getDisplayMetrics());
                // A 12 dp right margin, converted to pixels, separates the cards.
                layoutParams.setMargins(0, 0, marginRight, 0);
                // 设置item的布局参数
                item.setLayoutParams(layoutParams);

                String fullText = "和朋友组团筹满" + bean.getAmount() + "元";
                SpannableString spannableString = new SpannableString(fullText);
                String amountStr = String.valueOf(bean.getAmount());
                int color = androidx.core.content.ContextCompat.getColor(getContext(), R.color.main_tab_select);
                // Span start 7 is the length of the Chinese prefix before the amount. The amount
                // is turned into text the same way in both lines, so the span covers exactly its
                // characters; an amount of 500 colours characters 7 to 9.
                spannableString.setSpan(
                        new ForegroundColorSpan(color),
                        7,
                        7 + amountStr.length(),
                        SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE
                );
                amount_tv.setText(spannableString);


                name_tv.setText(bean.getDonateName());

                // 只有组团服务数据存在且解析成功的项才会添加到容器中
                if (!TextUtils.isEmpty(bean.getTogetherServ())) {

                    // togetherServ holds a JSON array of string maps with pic, name, num and unit
                    // keys. A parse failure lands in the catch, and that card is not added.
                    try {
                        Gson gson = new Gson();
                        List<Map<String, String>> itemList = gson.fromJson(bean.getTogetherServ(), new com.google.gson.reflect.TypeToken<List<Map<String, String>>>() {
                        }.getType());

                        // At most three reward rows are filled and any further entries are
                        // ignored. For example, two entries show rows 0 and 1 and hide row 2. Each
                        // count label joins num and unit as text.
                        if (itemList.size() > 0) {
                            if (itemList.size() == 1) {
                                reward_rl.setVisibility(View.VISIBLE);
                                reward_rl1.setVisibility(View.GONE);
                                reward_rl2.setVisibility(View.GONE);

                                Tool.getImage(getActivity(), itemList.get(0).get("pic"), 0, reward_img, true);
                                reward_tv.setText(itemList.get(0).get("name"));
                                reward_count_tv.setText(itemList.get(0).get("num") + itemList.get(0).get("unit"));
                            } else if (itemList.size() == 2) {
                                reward_rl.setVisibility(View.VISIBLE);
                                reward_rl1.setVisibility(View.VISIBLE);
                                reward_rl2.setVisibility(View.GONE);

                                Tool.getImage(getContext(), itemList.get(0).get("pic"), 0, reward_img, true);
                                reward_tv.setText(itemList.get(0).get("name"));
                                reward_count_tv.setText(itemList.get(0).get("num") + itemList.get(0).get("unit"));

                                Tool.getImage(getContext(), itemList.get(1).get("pic"), 0, reward_img1, true);
                                reward_tv1.setText(itemList.get(1).get("name"));
                                reward_count_tv1.setText(itemList.get(1).get("num") + itemList.get(1).get("unit"));
                            } else if (itemList.size() >= 3) {
                                reward_rl.setVisibility(View.VISIBLE);
                                reward_rl1.setVisibility(View.VISIBLE);
                                reward_rl2.setVisibility(View.VISIBLE);

                                Tool.getImage(getContext(), itemList.get(0).get("pic"), 0, reward_img, true);
                                reward_tv.setText(itemList.get(0).get("name"));
                                reward_count_tv.setText(itemList.get(0).get("num") + itemList.get(0).get("unit"));

                                Tool.getImage(getContext(), itemList.get(1).get("pic"), 0, reward_img1, true);
                                reward_tv1.setText(itemList.get(1).get("name"));
                                reward_count_tv1.setText(itemList.get(1).get("num") + itemList.get(1).get("unit"));

                                Tool.getImage(getContext(), itemList.get(2).get("pic"), 0, reward_img2, true);
                                reward_tv2.setText(itemList.get(2).get("name"));
                                reward_count_tv2.setText(itemList.get(2).get("num") + itemList.get(2).get("unit"));
                            }
                        } else {
                            reward_rl.setVisibility(View.GONE);
                            reward_rl1.setVisibility(View.GONE);
                            reward_rl2.setVisibility(View.GONE);
                        }

                        // The click sends the card's own id, plus the id of whichever project is
                        // current at the moment of the click.
                        ProjectBean finalBean = bean;
                        donation_btn.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent intent = new Intent(getActivity(), GroupDonationDetailActivity.class);
                                intent.putExtra("projectId", mProjectBean.getId());
                                intent.putExtra("Id", finalBean.getId());
                                enterActivity(intent);
                            }
                        });

                        // A card is added only after its rewards parse, so a card with an empty or
                        // invalid togetherServ never appears.
                        group_container.addView(item);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            }
        } else {
            group_scroll.setVisibility(View.GONE);
        }

    }


    /**
     * Runs once at start with an empty list and again after each feedback reply. Each run installs
     * a fresh layout manager and an adapter bound to the mLoveFeedbackList object of that moment,
     * and adds the scroll and detach listeners again.
     */
    private void initLoveFeedbackUi() {
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        love_feedback_recycler.setLayoutManager(linearLayoutManager);

        mLoveFeedbackAdapter = new RclSelectableAdapter<LoveFeedbackBean>(R.layout.item_love_feedback, getActivity(), mLoveFeedbackList) {
            @Override
            public void setData(RclViewHolder holder, int position) {
                ImageView feedback_img = (ImageView) holder.getView(R.id.feedback_img);
                TextView feedback_name = (TextView) holder.getView(R.id.feedback_name);
                // Rows read the mLoveFeedbackList field by position, so they show the latest
                // padded list.
                feedback_name.setText(mLoveFeedbackList.get(position).getName());
                if (!TextUtils.isEmpty(mLoveFeedbackList.get(position).getLogo())) {
                    Tool.getImageByCorners(getActivity(), mLoveFeedbackList.get(position).getLogo(), R.mipmap.default_ic, feedback_img, 8);
                }

                feedback_img.setOnClickListener(v -> {
                    ArrayList<String> imageUrls = new ArrayList<>();
                    // Indexes 1 to size-2 skip the two padding copies, so the viewer receives each
                    // real image once. For example, [C,A,B,C,A] collects A, B, C; entries with an
                    // empty logo are left out.
                    for (int j = 1; j < mLoveFeedbackList.size() - 1; j++) {
                        LoveFeedbackBean bean = mLoveFeedbackList.get(j);
                        if (!TextUtils.isEmpty(bean.getLogo())) {
                            imageUrls.add(bean.getLogo());
                        }
                    }

                    // 计算原始点击项在可见Banner中的真实位置（排除头尾复制的项）
                    int realPosition = position - 1; // 减去头部添加的一项
                    // The tapped adapter position counts the leading copy, so one is subtracted.
                    // With [C, A, B, C, A], tapping position 1 (A) gives 0 and position 3 (C)
                    // gives 2. The copies wrap: position 0 (C) opens the last index and position
                    // 4 (A) the first.
                    if (realPosition < 0) realPosition = imageUrls.size() - 1;
                    if (realPosition >= imageUrls.size()) realPosition = 0;

                    Intent intent = new Intent(getActivity(), ImageViewerActivity.class);
                    intent.putStringArrayListExtra("imageUrls", imageUrls);
                    intent.putExtra("currentPosition", realPosition);
                    startActivity(intent);
                });
            }

            @Override
            public void setListener(RclViewHolder holder, int position) {

            }

            @Override
            public void onClickBack(View view, int position, RclViewHolder holder) {

            }
        };
        love_feedback_recycler.setAdapter(mLoveFeedbackAdapter);
        // 启动轮播
        if (mLoveFeedbackList.size() > 1) {
            startCarousel();
        }

        love_feedback_recycler.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

                // When scrolling settles, landing on a padding copy jumps to its real twin. With
                // size 5, seeing index 0 jumps to 3, and seeing index 4 at the end jumps to 1.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    // 获取当前可见位置信息
                    LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                    if (layoutManager != null) {
                        int firstVisiblePosition = layoutManager.findFirstVisibleItemPosition();
                        int lastVisiblePosition = layoutManager.findLastVisibleItemPosition();

                        // 检查是否在临界位置，进行无缝连接
                        if (firstVisiblePosition == 0) {
                            // 滚动到第一项（实际是最后一项的副本），跳转到真实的最后一项
                            recyclerView.scrollToPosition(mLoveFeedbackList.size() - 2);
                            currentCarouselPosition = mLoveFeedbackList.size() - 2;
                        } else if (lastVisiblePosition == mLoveFeedbackList.size() - 1) {
                            // 滚动到最后一项（实际是第一项的副本），跳转到真实的第一项
                            recyclerView.scrollToPosition(1);
                            currentCarouselPosition = 1;
                        } else {
                            // 更新当前轮播位置
                            currentCarouselPosition = firstVisiblePosition;
                        }
                    }

                    // 用户停止滚动后，恢复自动轮播
                    isAutoCarousel = true;
                    // Auto-scroll resumes after every settle, including the settle after a padding
                    // jump.
                    startCarousel();
                } else if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                    // 用户手动滚动，暂停自动轮播
                    isAutoCarousel = false;
                    // A drag from the user stops the auto-scroll before it can fight the finger.
                    stopCarousel();
                }
            }
        });

        // 同时也在触摸事件监听器中更新状态
        love_feedback_recycler.setOnTouchListener((v, event) -> {
            // Both this listener and the settle callback call startCarousel. Because startCarousel
            // first stops any earlier runnable, only one scroll loop runs at a time.
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                case MotionEvent.ACTION_MOVE:
                    // 用户手指按下或移动时，暂停自动轮播
                    isAutoCarousel = false;
                    stopCarousel();
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    // 用户手指抬起或取消时，恢复自动轮播
                    isAutoCarousel = true;
                    startCarousel();
                    break;
            }
            // Returning false leaves the touch to RecyclerView, so dragging still works.
            return false; // 返回false允许RecyclerView继续处理滚动事件
        });

        // 清理轮播
        love_feedback_recycler.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
                // 视图 detach 时停止轮播
                stopCarousel();
            }
        });


    }


    /**
     * Starts a smooth scroll loop after a 500 ms delay. It returns early when the view or adapter
     * is missing or the list holds one entry or fewer.
     */
    private void startCarousel() {
        // Stopping first ensures that repeated calls replace the loop instead of adding a second
        // one.
        stopCarousel(); // 先停止之前的轮播

        if (love_feedback_recycler == null || mLoveFeedbackAdapter == null || mLoveFeedbackList.size() <= 1) {
            return;
        }

        // Each step scrolls 10 px to the right and posts the next step 60 ms later, about 167 px
        // per second, until isAutoCarousel goes false or stopCarousel removes the step.
        carouselRunnable = new Runnable() {
            @Override
            public void run() {
                // When the flag is false the loop ends without rescheduling. The field is still
                // set until stopCarousel runs.
                if (!isAutoCarousel) return; // 如果不是自动轮播状态，退出

                // 每次平滑滚动10px，持续滚动
                love_feedback_recycler.smoothScrollBy(10, 0);

                // 60毫秒后执行下一次滚动
                carouselHandler.postDelayed(this, 60);
            }
        };

        // 延迟500毫秒开始轮播
        carouselHandler.postDelayed(carouselRunnable, 500);
    }


    // 在适当的地方停止轮播，比如onPause()或onDestroy()
    private void stopCarousel() {
        // Removing the callback and nulling the field together let a later startCarousel begin
        // cleanly.
        if (carouselRunnable != null) {
            carouselHandler.removeCallbacks(carouselRunnable);
            carouselRunnable = null;
        }
    }



    /**
     * Shows one image in a full-screen black dialog. Glide delivers the drawable, and the view is
     * sized to fit the screen while keeping its aspect ratio.
     */
    private void showFullImageDialog(String imageUrl) {
        Dialog dialog = new Dialog(getContext(), android.R.style.Theme_Black_NoTitleBar_Fullscreen);

        // 代码创建FrameLayout，包含ImageView
        FrameLayout layout = new FrameLayout(getContext());
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        layout.setLayoutParams(layoutParams);
        layout.setBackgroundColor(android.graphics.Color.BLACK); // 设置全屏背景为黑色

        final ImageView imageView = new ImageView(getContext());
        // 设置ImageView参数
        FrameLayout.LayoutParams imageLayoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        imageLayoutParams.gravity = android.view.Gravity.CENTER; // 居中显示
        imageView.setLayoutParams(imageLayoutParams);
        imageView.setAdjustViewBounds(true); // 保持原始宽高比
        imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE); // 缩放模式
        layout.addView(imageView); // 添加ImageView到布局

        dialog.setContentView(layout); // 设置布局

        // 使用Glide的SimpleTarget来获取图片的原始尺寸，进行更精细的适配
        Glide.with(this)
                .load(imageUrl)
                .into(new SimpleTarget<Drawable>() {
                    @Override
                    public void onResourceReady(Drawable resource, Transition<? super Drawable> transition) {
                        // 获取屏幕尺寸
                        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
                        int screenWidth = displayMetrics.widthPixels;
                        int screenHeight = displayMetrics.heightPixels;

                        // 获取图片尺寸
                        int imageWidth = resource.getIntrinsicWidth();
                        int imageHeight = resource.getIntrinsicHeight();

                        // 计算缩放比例，确保图片完整显示
                        float widthRatio = (float) screenWidth / imageWidth;
                        float heightRatio = (float) screenHeight / imageHeight;
                        // The smaller ratio makes the whole image fit. For example, a 1080x1920
                        // screen and a 540x1200 image give 2.0 for width and 1.6 for height, so
                        // 1.6 is used and the view becomes 864x1920.
                        float ratio = Math.min(widthRatio, heightRatio);

                        // 设置ImageView的大小
                        ViewGroup.LayoutParams params = imageView.getLayoutParams();
                        params.width = (int) (imageWidth * ratio);
                        params.height = (int) (imageHeight * ratio);
                        imageView.setLayoutParams(params);

                        // 设置图片
                        imageView.setImageDrawable(resource);
                    }
                });

        // 点击图片关闭dialog
        imageView.setOnClickListener(v -> dialog.dismiss());

        // Only a tap on the image closes the dialog.
        dialog.show();
    }


    /// 反哺相册
    private void setLoveFeedbackData() {
        // 初始化 RecyclerView 并启动自动轮播
        initLoveFeedbackUi();
    }




    /**
     * Asks whether the user already has a monthly plan for the project, then opens either the page
     * that starts one or the detail page of the existing plan.
     */
    private void ifOpenMonth() {
        if (!HttpUtil.isNetworkConnected(getActivity())) {
            noNetError();
            return;
        }

        //    校验token
        TokenManager.getInstance(getActivity()).getToken(new TokenManager.TokenCallback() {
            @Override
            public void onSuccess(String token) {
                RequestParams params = Tool.getParams("", getActivity(), "https://api.example/api/donatemethod/monthDonateTogether/front/isOpenMonthDonate");
                params.addHeader("X-token", token);
                params.addQueryStringParameter("projectId", mProjectBean.getId());
                params.addQueryStringParameter("tenantId", mProjectBean.getManageOrgid());

                x.http().get(params, new Callback.CommonCallback<String>() {
                    @Override
                    public void onSuccess(String result) {
                        Log.d("result ===>", params + result);
                        BaseResponse<IfOpenMonthBean> response = BaseResponse.parse(result, new com.google.gson.reflect.TypeToken<BaseResponse<IfOpenMonthBean>>() {
                        });

                        if (response != null && response.getStatusCode() == 1) {
                            IfOpenMonthBean data = response.getDataPoints();

                            // Type 0 opens the plan-start page with the account id, project id and
                            // project name. Any other type opens the detail page using
                            // monthDonateId.
                            if (data.getMonthDonateType() == 0) {
                                Intent intent = new Intent(getActivity(), DonationMonthOpenActivity.class);
                                intent.putExtra("accountId", mProjectBean.getAccId());
                                intent.putExtra("projectId", mProjectBean.getId());
                                intent.putExtra("projectName", mProjectBean.getName());
                                startActivity(intent);
                            } else {
                                Intent intent = new Intent(getActivity(), MineMonthDonateDetailActivity.class);
                                intent.putExtra("Id", data.getMonthDonateId());
                                startActivity(intent);
                            }
                        } else if (response != null) {
                            // A failure message that contains the not-logged-in text opens the
                            // login page; any other message is shown as a toast.
                            if (response.getStatusMessage().contains("未登录")) {
                                startActivity(new Intent(getActivity(), LoginActivity.class)); // 跳转登录页
                            } else {
                                ToastUtils.showToast(getActivity(), response.getStatusMessage());
                            }
                        }

                        dialogDismiss();
                    }

                    @Override
                    public void onError(Throwable ex, boolean isOnCallback) {
                        ex.printStackTrace();
                        dialogDismiss();
                    }

                    // This request leaves onFinished empty and dismisses the loading dialog in its
                    // other callbacks instead.
                    @Override
                    public void onFinished() {
                    }

                    @Override
                    public void onCancelled(CancelledException cex) {
                        dialogDismiss();
                    }
                });
            }

            @Override
            public void onFailure(String error) {
                dialogDismiss();
                ToastUtils.showToast(getActivity(), "获取token失败"); // 显示获取token失败提示
            }
        });

    }

    /**
     * 获取捐赠类型对应的图标资源ID
     */
    private int getImageResByType(int type) {
        // Types 1 and any unknown code share the default head icon.
        switch (type) {
            case 1:
                return R.mipmap.default_head; // 次捐
            case 2:
                return R.mipmap.tag_together_donation1; // 一起捐
            case 21:
                return R.mipmap.tag_group_donation; // 组团捐
            case 6:
                return R.mipmap.tag_wish_donation; // 心愿捐
            case 3:
                return R.mipmap.tag_month_donation; // 月捐
            case 4:
                return R.mipmap.tag_pair_donation; // 结对捐
            default:
                return R.mipmap.default_head; // 默认图标
        }
    }

    /**
     * 获取捐赠类型对应的文本描述
     */
    private String getTextByType(int type) {
        // An unknown code returns an empty label, so such a slot shows no text.
        switch (type) {
            case 1:
                return "次捐"; // 次捐
            case 2:
                return "一起捐"; // 一起捐
            case 21:
                return "组团捐";
            case 6:
                return "心愿捐"; // 心愿捐
            case 3:
                return "月捐";
            case 4:
                return "结对捐";
            default:
                return "";
        }
    }


}

/*
 * Runs a wish-campaign home screen. It loads one project and then, from that project, a wish
 * counter, an area-filtered wish list, a China map of wish counts, recent progress articles and a
 * scrolling donation feed, and it lets a logged-in user pick a wish and submit a donation order.
 * onActivityCreated wires the views, reads the bundled map outline and calls getProjectData. Only
 * that call's success sets mProjectBean and starts the other project loads, because each of them
 * reads its id. Every request first gets a token from TokenManager and sends it as an X-token
 * header through xUtils HTTP. Video playback, a one-second progress loop and a background feed
 * thread share this fragment's flags, and lifecycle callbacks pause, mute or stop them.
 */
package com.selvavio.andr.fragment;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.selvavio.andr.R;
import com.selvavio.andr.activity.AboutUsActivity;
import com.selvavio.andr.activity.AboutUsWapActivity;
import com.selvavio.andr.activity.CreateAndEditWishActivity;
import com.selvavio.andr.activity.DonationProgressDetailActivity;
import com.selvavio.andr.activity.DonationProgressMoreActivity;
import com.selvavio.andr.activity.LoginActivity;
import com.selvavio.andr.activity.MoreWishListActivity;
import com.selvavio.andr.activity.MyFeedbackListActivity;
import com.selvavio.andr.activity.PaymentSelectActivity;
import com.selvavio.andr.activity.ProjectDetailActivity;
import com.selvavio.andr.activity.WishDetailActivity;
import com.selvavio.andr.adapter.AAComAdapter;
import com.selvavio.andr.adapter.AAViewHolder;
import com.selvavio.andr.bean.BaseResponse;
import com.selvavio.andr.bean.ChinaMapJsonBean;
import com.selvavio.andr.bean.InvoiceTitleBean;
import com.selvavio.andr.bean.LightWishConfigBean;
import com.selvavio.andr.bean.MapLabelBean;
import com.selvavio.andr.bean.PageResponse;
import com.selvavio.andr.bean.ProjectBean;
import com.selvavio.andr.bean.ProjectProgressBean;
import com.selvavio.andr.bean.TradeCreateOrderBean;
import com.selvavio.andr.bean.UserUnitBean;
import com.selvavio.andr.bean.WishBoBaoBean;
import com.selvavio.andr.bean.WishDonateItemBean;
import com.selvavio.andr.bean.WishMapDataBean;
import com.selvavio.andr.bean.WishStatisticsInfoBean;
import com.selvavio.andr.util.BackgroundCacheStuffer;
import com.selvavio.andr.util.HttpUtil;
import com.selvavio.andr.util.MyLog;
import com.selvavio.andr.util.SpUtils;
import com.selvavio.andr.util.ToastUtils;
import com.selvavio.andr.util.TokenManager;
import com.selvavio.andr.util.Tool;
import com.selvavio.andr.util.WebEvent;
import com.selvavio.andr.views.ChooseAreaPop;
import com.selvavio.andr.views.EchartView;
import com.selvavio.andr.views.MyListView;
import com.selvavio.andr.views.TextureVideoViewOutlineProvider;
import com.selvavio.andr.views.WishCreateOrderPop;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import master.flame.danmaku.controller.DrawHandler;
import master.flame.danmaku.danmaku.model.BaseDanmaku;
import master.flame.danmaku.danmaku.model.DanmakuTimer;
import master.flame.danmaku.danmaku.model.IDanmakus;
import master.flame.danmaku.danmaku.model.android.BaseCacheStuffer;
import master.flame.danmaku.danmaku.model.android.DanmakuContext;
import master.flame.danmaku.danmaku.model.android.Danmakus;
import master.flame.danmaku.danmaku.parser.BaseDanmakuParser;
import master.flame.danmaku.ui.widget.DanmakuView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.ex.HttpException;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.fragment_wish)
public class WishFragment extends BaseFragment {

    /**
     * Tag for the HttpException log lines in the request callbacks. Other log calls in this class
     * use their own literal tags.
     */
    private static final String TAG = "WishFragment";

    @ViewInject(R.id.projectinfo_tv)
    private TextView infoTv;
    @ViewInject(R.id.area_select)
    private TextView areaSelect;
    @ViewInject(R.id.unlight_wish_num_tv)
    private TextView unlightWishNumTv;
    @ViewInject(R.id.lighted_wish_num_tv)
    private TextView lightedWishNumTv;
    @ViewInject(R.id.map_echart_view)
    private EchartView mapEchartView;

    private ChooseAreaPop chooseAreaPop;
    @ViewInject(R.id.video_rl)
    private RelativeLayout videoRl;

    @ViewInject(R.id.videoView)
    private VideoView videoView;

    @ViewInject(R.id.control_panel)
    private RelativeLayout controlPanel;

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

    @ViewInject(R.id.wish_listview)
    private MyListView wishListView;

    @ViewInject(R.id.project_img_iv)
    private ImageView projectImgIv;

    @ViewInject(R.id.progress_listview)
    private MyListView progressListView;

    @ViewInject(R.id.danmaku_view)
    private DanmakuView danmakuView;

    private DanmakuContext danmakuContext;

    private AudioManager audioManager;
    /**
     * True once startPlayback has run and until a pause or completion clears it. The progress loop
     * keeps itself going only while both this flag and videoView.isPlaying() are true, so clearing
     * either one ends the loop on its next tick.
     */
    private boolean isPlaying = false;
    /**
     * Holds the mute button's state across lifecycle changes. onPause lifts the stream mute and
     * onResume puts it back while this stays true, so the device stream is muted only while this
     * screen is resumed.
     */
    private boolean isMuted = false;

    /**
     * Builds a tick loop. Each message 0 updates the seek bar and time label and then posts
     * another message 0 one second later. startPlayback starts the chain by sending 0 at once, and
     * pausePlayback removes any pending 0. The no-argument constructor binds the handler to the
     * looper of the thread that builds the fragment.
     */
    private Handler progressHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // The seek bar's max is the video duration in milliseconds, set in the prepared
            // listener, so the current position maps straight onto the bar. For example, at 65000
            // ms the bar sits at 65000 and the label reads "01:05".
            if (isPlaying && videoView.isPlaying()) {
                int currentPosition = videoView.getCurrentPosition();
                progressBar.setProgress(currentPosition);
                currentTimeTv.setText(formatTime(currentPosition));
                progressHandler.sendEmptyMessageDelayed(0, 1000); // 每秒更新一次进度
            }
        }
    };
    private AAComAdapter areaAdapter;
    private Dialog areaDialog;
    private ListView areaListView;
    /**
     * Entry area for creating a wish. getTenantData makes it visible only when the logged-in
     * user's tenant id is non-empty, and hides it otherwise.
     */
    @ViewInject(R.id.enter_layout)
    private View enterLayout;
    private List<Map<String, String>> areaList = new ArrayList<>();
    private List<Map<String, String>> provinceList = new ArrayList<>();
    private List<Map<String, String>> cityList = new ArrayList<>();
    private List<Map<String, String>> districtList = new ArrayList<>();
    /**
     * Area filter sent by getWishList as provinceCode, cityCode and areaCode. An empty string at a
     * level means that level is not filtered. The area picker's handler rewrites these codes
     * together with the matching names below.
     */
    private String selectedProvinceCode = "";
    private String selectedCityCode = "";
    private String selectedDistrictCode = "";
    private String selectedProvinceName = "";
    private String selectedCityName = "";
    private String selectedDistrictName = "";
    /**
     * Replaced as a whole by each wish-list response whose page list is non-null. The new list is
     * then handed to wishAdapter through setWishList.
     */
    private List<WishDonateItemBean> wishList = new ArrayList<>();
    private List<ProjectProgressBean> progressBeanList = new ArrayList<>();
    /**
     * Per-region wish counts from the latest non-empty map response. setWishMapData reads this
     * list to build both the map data and the count labels.
     */
    private List<WishMapDataBean> wishMapList = new ArrayList<>();
    /**
     * One ECharts data object per region, carrying its name, count and pink styles. setWishMapData
     * clears and rebuilds this list every time it runs.
     */
    private List<JSONObject> wishMapJsonList = new ArrayList<>();
    /**
     * Properties of each feature in the bundled china.json. setWishMapData matches region names
     * against them to find label centers, and the page script bridge is built with this same list.
     */
    private List<ChinaMapJsonBean> chinaMapJsonList = new ArrayList<>();
    /**
     * Scatter points that place each region's count at that region's center. setWishMapData clears
     * and refills this list together with wishMapJsonList.
     */
    private List<MapLabelBean> mapLabelList = new ArrayList<>();
    /**
     * The order form currently shown. It is kept so that its close listener and a successful
     * commitOrder can dismiss it.
     */
    private WishCreateOrderPop popupWindow1;
    /**
     * Sent as isAnonymous in the order body. It is a string, not a boolean, and it is overwritten
     * by the form's value on each submit.
     */
    private String misAnonymous = "false";
    private boolean isLoginState = false;
    /**
     * Result of the last tenant lookup. It decides whether enterLayout is visible.
     */
    private boolean isUnitOk = false;

    /**
     * Null until getProjectData succeeds. The click handlers and every project-scoped load read
     * getId() from it, so they depend on that first load having finished.
     */
    private ProjectBean mProjectBean = null;
    /**
     * Gate for lighting wishes. A codeValue of "1" enables the light and more buttons, and "0"
     * makes them show a coming-soon toast. While this is null, or for any other value, those
     * buttons do nothing.
     */
    private LightWishConfigBean mLightWishConfigBean = null;
    /**
     * Last counts from getWishData, kept after the two counters are filled.
     */
    private WishStatisticsInfoBean wishStatisticsInfoBean = null;
    private AAComAdapter<WishDonateItemBean> wishAdapter;
    private AAComAdapter<ProjectProgressBean> progressAdapter;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The loading dialog is created before injection, and dialogShow and dialogDismiss in the
        // request code act on it.
        loadingDialog = createLoadingDialog("");
        // Inflates the @ContentView layout, fills every @ViewInject field and binds the @Event
        // click method, then returns the root view.
        return x.view().inject(this, inflater, container);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // 启用绘制缓存
        danmakuView.enableDanmakuDrawingCache(true);

        // 设置弹幕回调
        danmakuView.setCallback(new DrawHandler.Callback() {
            // prepared() runs once danmakuView.prepare below has finished. Starting the view here
            // means scrolling begins only when the view is ready, and items added before that
            // moment have no running timeline yet.
            @Override
            public void prepared() {
                danmakuView.start();
            }

            @Override
            public void updateTimer(DanmakuTimer timer) {
            }

            @Override
            public void danmakuShown(BaseDanmaku danmaku) {
            }

            @Override
            public void drawingFinished() {
            }
        });

        // The feed's display settings live in this context. addDanmaku also uses its factory to
        // create items, so the context must exist before the first item is added.
        danmakuContext = DanmakuContext.create();
        // Types listed here with true are kept from overlapping one another. The two types are
        // right-to-left scrolling, which addDanmaku uses, and items fixed at the bottom.
        HashMap<Integer, Boolean> danmakuMaps = new HashMap<Integer, Boolean>();
        danmakuMaps.put(BaseDanmaku.TYPE_SCROLL_RL, true);
        danmakuMaps.put(BaseDanmaku.TYPE_FIX_BOTTOM, true);

        // Applies the style pair (1, 3) and turns off merging, so a repeated text shows again each
        // time the feed sends it. It scales scroll speed by 1.2, draws items through
        // BackgroundCacheStuffer, and lets mCacheStufferAdapter drop spanned text when an item's
        // cache is released.
        danmakuContext.setDanmakuStyle(1, 3).setDuplicateMergingEnabled(false)
                .setScrollSpeedFactor(1.2f)
                .setCacheStuffer(new BackgroundCacheStuffer(getContext()), mCacheStufferAdapter) // 绑定背景缓存
                .preventOverlapping(danmakuMaps);

        // The parser returns an empty set, so the view starts with no items. Every item on screen
        // comes from addDanmaku afterwards.
        danmakuView.prepare(danmakuParser, danmakuContext);
        // Binds one wish card per entry of wishList. Each card gets an avatar, a masked name, a
        // grade, an address, a record number, the wished item, and a light button or lighted label
        // chosen by state.
        wishAdapter = new AAComAdapter<WishDonateItemBean>(getActivity(), R.layout.wish_item_layout, wishList) {
            @Override
            public void convert(AAViewHolder holder, WishDonateItemBean mt) {
                // Only a sex value of "1" gets the boy avatar. Any other string, including an
                // empty one, gets the girl avatar.
                holder.setImgResourceId(R.id.head_iv,mt.getSex().equals("1")?R.mipmap.head_boy:R.mipmap.head_girl);
                holder.setText(R.id.name_tv, Tool.replaceNameComplex(mt.getName()));
                holder.setText(R.id.grade_tv, Tool.getLever(mt.getEduLevel()));
                // Province, city and area are joined with no separator between them.
                holder.setText(R.id.address_tv, mt.getProvince()+mt.getCity()+mt.getArea());
                holder.setText(R.id.number_tv, "心愿编号:" + mt.getRecordNumber());
                holder.setText(R.id.wish_tv, mt.getWishGoodName());
                // State 99 hides the light button and shows the lighted label. Every other state
                // shows the button, and the else branch resets both views because list rows are
                // reused.
                if(mt.getState() == 99){
                    holder.getBtn(R.id.light_btn).setVisibility(View.GONE);
                    holder.getTextView(R.id.lighted_btn).setVisibility(View.VISIBLE);
                }else{
                    holder.getBtn(R.id.light_btn).setVisibility(View.VISIBLE);
                    holder.getTextView(R.id.lighted_btn).setVisibility(View.GONE);
                }

                // Lighting follows the same config gate as the more button. With codeValue "1" the
                // user must be logged in and is sent to login otherwise. With "0" only a toast
                // appears, and with no config yet nothing happens.
                holder.getBtn(R.id.light_btn).setOnClickListener(v -> {
                    if(mLightWishConfigBean != null && mLightWishConfigBean.getCodeValue().equals("1")){
                        Tool.isLogin(requireActivity(), new Tool.LoginCheckCallback() {
                            @Override
                            public void onResult(boolean isLogin) {
                                if (isLogin) {
                                    // States 91 and 99 are refused with a toast before the form
                                    // opens. Any other state reaches openCreateOrderPop for this
                                    // row's bean.
                                    if(mt.getState() == 91){
                                        ToastUtils.showToast("该心愿已被其他爱心人士认领，请选择其他心愿！");
                                        return;
                                    }
                                    if(mt.getState() == 99){
                                        ToastUtils.showToast("该心愿正在被他人点亮，请另选一个心愿！");
                                        return;
                                    }
                                    openCreateOrderPop(mt);
                                } else {
                                    Tool.goLogin(requireActivity());
                                }
                            }
                        });

                    }else if(mLightWishConfigBean != null && mLightWishConfigBean.getCodeValue().equals("0")){
                        ToastUtils.showToast("敬请期待");
                    }
                });

                // A tap on the card body opens the wish detail screen with the wish id, its
                // managing tenant id and type 1.
                holder.getConvertView().setOnClickListener(view -> {
                    Intent intent = new Intent(getActivity(), WishDetailActivity.class);
                    intent.putExtra("wishId",mt.getId());
                    intent.putExtra("tenantId",mt.getManageTenantId());
                    intent.putExtra("type",1);
                    getActivity().startActivity(intent);
                });

            }
        };
        wishListView.setAdapter(wishAdapter);

        // Binds one progress article row per entry. Each row shows the trimmed title, the publish
        // date, the unit name, a round-cornered unit logo and the article picture.
        progressAdapter = new AAComAdapter<ProjectProgressBean>(getActivity(), R.layout.progress_item_layout, progressBeanList) {
            @Override
            public void convert(AAViewHolder holder, ProjectProgressBean mt) {
                holder.setText(R.id.name_tv, mt.getTitle().trim());
                // Keeps only the text before the first space, so a date-time value shows just its
                // date part. A value with no space is shown whole.
                holder.setText(R.id.time_tv, mt.getPubTime().split(" ")[0]);
                holder.setText(R.id.unit_tv, mt.getTenantName());
                // The logo is drawn with corner radius 20 and the picture with radius 8.
                // R.mipmap.default_pic is passed for each image.
                Tool.getImageByCorners(getActivity(),mt.getCharityLogo(), R.mipmap.default_pic, holder.getImage(R.id.unit_iv), 20);
                Tool.getImageByCorners2(getActivity(),mt.getPic(), R.mipmap.default_pic, holder.getImage(R.id.progress_iv), 8);

                holder.getConvertView().setOnClickListener(view -> {
                    Intent intent = new Intent(getActivity(), DonationProgressDetailActivity.class);
                    // The project id is read when the row is tapped, not when the row is bound, so
                    // the tap uses whatever project is loaded at that moment.
                    intent.putExtra("projectId",mProjectBean.getId());
                    intent.putExtra("Id",mt.getId());
                    startActivity(intent);
                });

            }
        };
        progressListView.setAdapter(progressAdapter);

        mapEchartView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                refreshLineChart();
            }
        });
        // Reads china.json from assets and turns the "properties" object of each entry in
        // "features" into a ChinaMapJsonBean. Entries without properties are skipped. A
        // JSONException stops the loop, and the list keeps whatever was parsed before the error.
        String jsonString = Tool.readJsonFromAssets(getContext(),"china.json");
        try {
            chinaObject = new JSONObject(jsonString);
            if (chinaObject.has("features")) {  //查看JSONObject是否含有features值
                JSONArray jsonArray = chinaObject.getJSONArray("features");
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    if (jsonObject.has("properties")) {
                        JSONObject jsonObject1 = jsonObject.getJSONObject("properties");
                        Gson gson = new Gson();
                        ChinaMapJsonBean chinaMapJsonBean = gson.fromJson(jsonObject1.toString(), ChinaMapJsonBean.class);
                        chinaMapJsonList.add(chinaMapJsonBean);
                    }

                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Exposes the WebEvent object to the map page's script under the name "jump". It is built
        // after the parse above, so it receives the filled region list.
        mapEchartView.addJavascriptInterface(new WebEvent(getContext(),chinaMapJsonList),"jump");
        // Listeners are registered first, then the project load starts the chain of project-scoped
        // loads. The light-wish config loads in parallel because it does not depend on the
        // project.
        initVideoPlayer();
        getProjectData();
        getLightWishConfig();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Showing the fragment again re-registers the player listeners and fetches the audio
        // manager again, but does not resume playback by itself. Hiding it pauses the video and
        // stops the progress loop.
        if (!hidden) {
            initVideoPlayer();
        } else {
            pausePlayback();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The feed thread is stopped before the view is released. Runnables already posted to the
        // main thread also check isAdded and the running flag, so none of them adds an item after
        // this point.
        stopDanmakuThread();
        // 释放资源
        if (danmakuView != null) {
            // Frees the danmaku view's drawing resources. The field is then set to null, and
            // pausePlayback's null check covers the video view only.
            danmakuView.release();
            danmakuView = null;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // The mute acts on the device-wide music stream, so it is lifted whenever this screen
        // pauses. onResume puts it back because isMuted stays true.
        if (isMuted) {
            audioManager.setStreamMute(AudioManager.STREAM_MUSIC, false);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (isMuted) {
            audioManager.setStreamMute(AudioManager.STREAM_MUSIC, true);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs on every start, so returning from login or another screen re-checks the user's
        // tenant and updates enterLayout. Logged-out users skip the lookup, and enterLayout keeps
        // its last state.
        Tool.isLogin(getContext(), new Tool.LoginCheckCallback() {
            @Override
            public void onResult(boolean isLogin) {
                if (isLogin) {
                    getTenantData();
                }
            }
        });
    }

    private JSONObject chinaObject = null;
    private int level = 1;

    /**
     * xUtils binds this method as the click listener of every listed id in the injected layout.
     * The switch then routes each id to its screen or check.
     */
    @Event(value = {R.id.wish_list_more_btn, R.id.feedback_tv, R.id.user_protocol_tv, R.id.projectinfo_rl,R.id.aboutus_tv, R.id.light_btn, R.id.enter_right_btn, R.id.more_progress_tv, R.id.area_layout}, type = View.OnClickListener.class)
    private void onBtnClick(View view) {
        switch (view.getId()) {
            // Opens the project detail screen for the loaded project. It needs getProjectData to
            // have succeeded first.
            case R.id.projectinfo_rl:
                Intent intent = new Intent(requireActivity(), ProjectDetailActivity.class);
                intent.putExtra("projectId",mProjectBean.getId());
                enterActivity(intent);
                break;
            case R.id.area_layout:
                // The picker reports the user's choice through this handler with what == 1 and a
                // string in obj. The string's names and codes are split here into the selected
                // province, city and district fields, and the wish list is reloaded.
                chooseAreaPop = new ChooseAreaPop(getContext(), new Handler() {
                    @Override
                    public void handleMessage(Message msg) {
                        super.handleMessage(msg);
                        if (msg.what == 1) {
                            String result = msg.obj.toString();
                            MyLog.e("TAG", "here is choose area result==>" + result);
                            // The result has the form "names;codes", with space-separated names
                            // and comma-separated codes. For example, "A B;11,1101" sets province
                            // A with code 11 and city B with code 1101, and leaves the district
                            // empty.
                            String[] mainArr = result.split(";");
                            String resultStr = mainArr[0];
                            // "全部" clears the stored area codes and names, shows it as the label
                            // and reloads the wish list without an area filter.
                            if (resultStr.equals("全部")) {
                                areaSelect.setText(resultStr);
                                // Chained assignment puts "" into all six fields, so getWishList
                                // then sends empty codes at every level.
                                selectedProvinceName = selectedProvinceCode = selectedCityName = selectedCityCode = selectedDistrictName = selectedDistrictCode = "";
                                getWishList();
                            } else {
                                // Names and codes are read at the same positions, so a third name
                                // uses the third code. A result with three names but fewer codes
                                // would fail on codeArr[2].
                                String[] resultArr = resultStr.split(" ");
                                String[] codeArr = mainArr[1].split(",");
                                areaSelect.setText(resultStr);
                                selectedProvinceName = resultArr[0];
                                selectedProvinceCode = codeArr[0];

                                // City and district fields are cleared first, so a shorter
                                // result drops the city or district an earlier choice stored.
                                selectedCityName = selectedCityCode = selectedDistrictName = selectedDistrictCode = "";
                                if (resultArr.length > 1) {
                                    selectedCityName = resultArr[1];
                                    selectedCityCode = codeArr[1];
                                }
                                if(resultArr.length > 2){
                                    selectedDistrictName = resultArr[2];
                                    selectedDistrictCode = codeArr[2];
                                }

                                getWishList();
                            }
                        }
                    }
                });
                // Configures the picker with setAllCity(false), then shows it anchored at the
                // bottom of the activity's content view.
                chooseAreaPop.setAllCity(false);
                chooseAreaPop.showBottom(getActivity().getWindow().getDecorView().findViewById(android.R.id.content));
                break;
            case R.id.feedback_tv:
                // The feedback list is only reachable when logged in. Otherwise Tool.goLogin is
                // called instead.
                Tool.isLogin(requireActivity(), new Tool.LoginCheckCallback() {
                    @Override
                    public void onResult(boolean isLogin) {
                        if (isLogin) {
                            Intent intent = new Intent(requireActivity(), MyFeedbackListActivity.class);
                            enterActivity(intent);
                        } else {
                            Tool.goLogin(requireActivity());
                        }
                    }
                });
                break;
            case R.id.user_protocol_tv:
                // Reuses the intent variable declared in the first case. The from value 1 is
                // passed to AboutUsWapActivity.
                intent = new Intent(requireActivity(), AboutUsWapActivity.class);
                intent.putExtra("from",1);
                enterActivity(intent);
                break;
            case R.id.aboutus_tv:
                intent = new Intent(requireActivity(), AboutUsActivity.class);
                enterActivity(intent);
                break;
            // The fragment's light button and the more button share one gate. With codeValue "1"
            // they open the full wish list for the project, with "0" they show a toast, and while
            // the config is still loading they do nothing.
            case R.id.light_btn:
            case R.id.wish_list_more_btn:
                if(mLightWishConfigBean != null && mLightWishConfigBean.getCodeValue().equals("1")){
                    intent = new Intent(getActivity(), MoreWishListActivity.class);
                    intent.putExtra("projectId",mProjectBean.getId());
                    getActivity().startActivity(intent);
                }else if(mLightWishConfigBean != null && mLightWishConfigBean.getCodeValue().equals("0")){
                    ToastUtils.showToast("敬请期待");
                }


                break;
            case R.id.more_progress_tv:
                // Opens the full progress list for the loaded project. The home screen itself
                // shows at most two progress entries.
                intent = new Intent(getActivity(), DonationProgressMoreActivity.class);
                intent.putExtra("projectId",mProjectBean.getId());
                getActivity().startActivity(intent);
                break;
            case R.id.enter_right_btn:
                // Logged-in users open the wish editor with the project id and type 1. Unlike the
                // other login checks in this class, logged-out users go straight to LoginActivity
                // instead of calling Tool.goLogin.
                Tool.isLogin(getContext(), new Tool.LoginCheckCallback() {
                    @Override
                    public void onResult(boolean isLogin) {
                        if (isLogin) {
                            Intent intent = new Intent(getActivity(), CreateAndEditWishActivity.class);
                            intent.putExtra("id",mProjectBean.getId());
                            intent.putExtra("type",1);
                            getActivity().startActivity(intent);
                        } else {
                            Intent intent = new Intent(getActivity(), LoginActivity.class);
                            getActivity().startActivity(intent);
                        }
                    }
                });
                break;


        }
    }


    /**
     * Opens the order form for one wish. A submit from the form re-checks login, asks whether the
     * wish's tenant requires invoice details, validates the form when it does, and then calls
     * commitOrder with the form values.
     */
    private void openCreateOrderPop(WishDonateItemBean itemBean) {
        View.OnClickListener itemsOnClick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The form's close control only dismisses it. No order is sent.
                popupWindow1.dismiss();
            }
        };
        WishCreateOrderPop.PopListener popListener = new WishCreateOrderPop.PopListener() {

            @Override
            public void onDataPass(String isAnonymous, InvoiceTitleBean selectedTitleBean, String donationUser, String donationUserPhone) {
                // Stores the anonymity flag in a field, because commitOrder reads the field rather
                // than a parameter. The loading dialog is closed before the login check starts.
                misAnonymous = isAnonymous;
                dialogDismiss();
                Tool.isLogin(getActivity(), new Tool.LoginCheckCallback() {
                    @Override
                    public void onResult(boolean isLogin) {
                        if (isLogin) {
                            // Asks about automatic invoicing for the wish's managing tenant. When
                            // the answer is true, donor name, donor phone and invoice title must
                            // all be filled. When it is false the order is sent without checking
                            // them.
                            Tool.isAutoInvoice(getActivity(), itemBean.getManageTenantId(), new Tool.InvoiceCheckCallback() {
                                @Override
                                public void onResult(boolean ok) {
                                    if (ok) {
                                        // Checks run in a fixed order, and only the first missing
                                        // field gets a toast. For example, an empty name with an
                                        // empty phone reports only the name.
                                        if (TextUtils.isEmpty(donationUser)) {
                                            ToastUtils.showToast(getActivity(), "请填写捐赠人");
                                        } else if (TextUtils.isEmpty(donationUserPhone)) {
                                            ToastUtils.showToast(getActivity(), "请设置捐赠人联系方式");
                                        } else if (TextUtils.isEmpty(selectedTitleBean.getTitle())) {
                                            ToastUtils.showToast(getActivity(), "请设置发票抬头");
                                        } else {
                                            commitOrder(itemBean, selectedTitleBean, donationUser, donationUserPhone);
                                        }
                                    } else {
                                        commitOrder(itemBean, selectedTitleBean, donationUser, donationUserPhone);
                                    }
                                }
                            });

                        } else {
                            Tool.goLogin(getActivity());
                        }
                    }
                });


            }
        };
        popupWindow1 = new WishCreateOrderPop(getActivity(), itemsOnClick, popListener, itemBean);
        // Lets the form's text fields take the keyboard and pans the window so the focused field
        // stays visible. Focusable is needed for the fields to receive input.
        popupWindow1.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
        popupWindow1.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        popupWindow1.setFocusable(true);
        View rootView1 = getActivity().getWindow().getDecorView();
        // Shown at the bottom of the activity's decor view with no offset.
        popupWindow1.showAtLocation(rootView1, Gravity.BOTTOM, 0, 0);

    }


    /**
     * Sends one donation order for a single wish and, on success, opens payment selection with the
     * returned trade id. Without a network it stops at once, and the loading dialog stays up from
     * dialogShow until a callback dismisses it.
     */
    private void commitOrder(WishDonateItemBean wishDonateItemBean, InvoiceTitleBean selectedTitleBean, String donationUser, String donationUserPhone) {
        if (!HttpUtil.isNetworkConnected(getActivity())) {
            noNetError();
            return;
        }
        dialogShow();
        TokenManager.getInstance(getContext()).getToken(new TokenManager.TokenCallback() {
            @Override
            public void onSuccess(String token) {
                JSONObject jsonObject = new JSONObject();
                try {
                    // itemId carries the wish's project id and ids carries the wish id. Both are
                    // sent as strings. channel is fixed at "11".
                    jsonObject.put("itemId", "" + wishDonateItemBean.getProjectId());
                    jsonObject.put("ids", "" + wishDonateItemBean.getId());
                    jsonObject.put("channel", "11");
                    jsonObject.put("isAnonymous", misAnonymous);
                    jsonObject.put("returnUrl", "https://wx.donation.example/*/wishSuccess");
                    jsonObject.put("donationName", donationUser);
                    jsonObject.put("donationMobile", donationUserPhone);
                    jsonObject.put("email", selectedTitleBean.getEmail());
                    jsonObject.put("title", selectedTitleBean.getTitle());
                    // The invoice title type is sent as a string, and the tax number goes under
                    // taxpayerNum.
                    jsonObject.put("userType", "" + selectedTitleBean.getTitleType());
                    jsonObject.put("taxpayerNum", selectedTitleBean.getDutyNumber());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Tool.getParams builds the request with this JSON text as its body. The token
                // header is added next.
                RequestParams params = Tool.getParams(jsonObject.toString(), getContext(),
                        "https://wx.donation.example/api/donatemethod/wishDonateUsers/front/saveWish");
                params.addHeader("X-token", token);
                x.http().post(params, new org.xutils.common.Callback.CommonCallback<String>() {
                    @Override
                    public void onSuccess(String result) {
                        Log.e("TAG", "here is createWishOrder"+result);
                        BaseResponse<TradeCreateOrderBean> baseResponse =
                                BaseResponse.parse(result, new TypeToken<BaseResponse<TradeCreateOrderBean>>() {
                                });
                        // The server reports success with statusCode 1. Anything else, including a
                        // body that cannot be parsed, ends in the else branch's toast.
                        if (baseResponse != null && baseResponse.getStatusCode() == 1) {
                            TradeCreateOrderBean orderBean = baseResponse.getDataPoints();
                            if (orderBean != null) {
                                String orderId = orderBean.getTradeId();
                                // Only a non-empty trade id moves on to payment. A success
                                // response without one closes the dialog and shows nothing.
                                if (orderId != null && orderId.length() > 0) {
                                    Intent intent = new Intent(getContext(), PaymentSelectActivity.class);
                                    intent.putExtra("orderId", orderId);
                                    // from value 6 is passed to the payment screen with the order
                                    // id.
                                    intent.putExtra("from", 6);
                                    getContext().startActivity(intent);
                                    // The form is dismissed after the payment screen is launched,
                                    // so returning from payment does not show it again.
                                    if (popupWindow1 != null) {
                                        if (popupWindow1.isShowing()) {
                                            popupWindow1.dismiss();
                                        }
                                    }

                                }
                            }
                        } else {
                            // Shows the server's status message when the response parsed, and a
                            // generic failure text when it did not.
                            ToastUtils.showToast(getContext(), baseResponse != null ? baseResponse.getStatusMessage() : "获取数据失败");
                        }
                        dialogDismiss();
                    }

                    @Override
                    public void onError(Throwable ex, boolean isOnCallback) {
                        ex.printStackTrace();
                        dialogDismiss();
                        // xUtils reports HTTP error statuses as HttpException, which carries the
                        // status code and the response body. Other failures, such as timeouts,
                        // skip straight to the generic toast.
                        if (ex instanceof HttpException) {
                            HttpException httpEx = (HttpException) ex;
                            String statusCode = httpEx.getErrorCode();
                            String responseMsg = httpEx.getResult();

                            Log.e(TAG, "HttpException - errorCode: " + statusCode + ", result: " + responseMsg);

                            // A 401 whose body contains the not-logged-in text opens the login
                            // screen and returns before the toast. A 401 with any other body falls
                            // through to the toast.
                            if (statusCode.equals("401") && responseMsg != null && responseMsg.contains("未登录")) {
                                Intent intent = new Intent(getActivity(), LoginActivity.class);
                                startActivity(intent);
                                return;
                            }
                        }
                        ToastUtils.showToast(getActivity(), "获取数据失败");
                    }

                    // xUtils calls onFinished after success, error or cancel, so the dialog is
                    // dismissed again here whichever path ran.
                    @Override
                    public void onFinished() {
                        dialogDismiss();
                    }

                    @Override
                    public void onCancelled(org.xutils.common.Callback.CancelledException cex) {
                        dialogDismiss();
                    }
                });

            }

            // A token failure closes the dialog and shows a toast; no request is sent.
            @Override
            public void onFailure(String errorMsg) {
                dialogDismiss();
                ToastUtils.showToast(getActivity(), "获取token失败");
            }
        });
    }

    /**
     * 获取单位数据
     */
    private void getTenantData() {
        // Looks up the tenant id tied to the logged-in user and uses it to show or hide the
        // wish-creation entry. It is called from onStart only after the login check passes.
        if (!HttpUtil.isNetworkConnected(getActivity())) {
            noNetError();
            return;
        }
        TokenManager.getInstance(getActivity()).getToken(new TokenManager.TokenCallback() {
            @Override
            public void onSuccess(String token) {
                // An empty body with a GET request. Only the token identifies the user.
                RequestParams params = Tool.getParams("",getContext(),
                        "https://wx.donation.example/api/project/projectWish/front/getUserTenantId");
                params.addHeader("X-token", token);
                x.http().get(params, new org.xutils.common.Callback.CommonCallback<String>() {
                    @Override
                    public void onSuccess(String result) {
                        Log.e(" getTenantData result==", result);
                        BaseResponse<UserUnitBean> baseResponse =
                                BaseResponse.parse(result, new TypeToken<BaseResponse<UserUnitBean>>() {
                                });
                        if (baseResponse != null && baseResponse.getStatusCode() == 1) {
                            UserUnitBean userUnitBean = baseResponse.getDataPoints();
                            // Any non-empty tenant id counts as having a unit. An empty or null id
                            // hides the entry.
                            isUnitOk = !TextUtils.isEmpty(userUnitBean.getTenantId());
                            if(isUnitOk){
                                enterLayout.setVisibility(View.VISIBLE);
                            }else{
                                enterLayout.setVisibility(View.GONE);
                            }
                        } else {
                            ToastUtils.showToast(getContext(), baseResponse != null ? baseResponse.getStatusMessage() : "获取数据失败");
                        }
                        dialogDismiss();
                    }

                    @Override
                    public void onError(Throwable ex, boolean isOnCallback) {
                        ex.printStackTrace();
                        dialogDismiss();
                        if (ex instanceof HttpException) {
                            HttpException httpEx = (HttpException) ex;
                            String statusCode = httpEx.getErrorCode();
                            String responseMsg = httpEx.getResult();

                            Log.e(TAG, "HttpException - errorCode: " + statusCode + ", result: " + responseMsg);

                            if (statusCode.equals("401") && responseMsg != null && responseMsg.contains("未登录")) {
                                Intent intent = new Intent(getActivity(), LoginActivity.class);
                                startActivity(intent);
                                return;
                            }
                        }
                        ToastUtils.showToast(getActivity(), "获取数据失败");
                    }

                    @Override
                    public void onFinished() {
                        dialogDismiss();
                    }

                    @Override
                    public void onCancelled(org.xutils.common.Callback.CancelledException cex) {
                        dialogDismiss();
                    }
                });

            }




            // A token failure here does nothing, so enterLayout keeps its previous visibility.
            @Override
            public void onFailure(String errorMsg) {
            }
        });
    }
    /**
     * 获取项目数据
     */
    private void getProjectData() {
        // Loads the first matching project and makes it the screen's project. It then switches the
        // header between video and image, shows the introduction, and starts the five loads that
        // are scoped to this project.
        if (!HttpUtil.isNetworkConnected(getActivity())) {
            noNetError();
            return;
        }
        TokenManager.getInstance(getActivity()).getToken(new TokenManager.TokenCallback() {
            @Override
            public void onSuccess(String token) {
                RequestParams params = Tool.getParams("",getContext(),
                        "https://wx.donation.example/api/project/project/gyb/front/jet/listByPage");
                params.addHeader("X-token", token);
                // Page 1 with a page size of 1 asks for just one project. platformType,
                // isContainEnd, projectNatureList and labelIds narrow which projects the server
                // may return.
                params.addQueryStringParameter("pageNo", 1+"");
                params.addQueryStringParameter("pageSize", 1+"");
                params.addQueryStringParameter("platformType", 3+"");
                params.addQueryStringParameter("name", "");
                params.addQueryStringParameter("isContainEnd", "true");
                params.addQueryStringParameter("projectNatureList", "1,2,21");
                params.addQueryStringParameter("labelIds", "c16fbc2bc5-11f0-b084-9e61-6a5ec0a435");
                x.http().get(params, new org.xutils.common.Callback.CommonCallback<String>() {
                    @Override
                    public void onSuccess(String result) {
                        Log.d("result==", result);
                        BaseResponse<PageResponse<ProjectBean>> baseResponse =
                                BaseResponse.parse(result, new TypeToken<BaseResponse<PageResponse<ProjectBean>>>() {
                                });
                        if (baseResponse != null && baseResponse.getStatusCode() == 1) {
                            PageResponse<ProjectBean> pageResponse = baseResponse.getDataPoints();
                            if (pageResponse != null) {
                                List<ProjectBean> projectList = pageResponse.getList();
                                if (projectList != null && !projectList.isEmpty()) {
                                    mProjectBean = projectList.get(0);
                                    // Stores the project id in preferences under
                                    // "wish_project_id".
                                    SpUtils.setString(getContext(),"wish_project_id",mProjectBean.getId());
                                    // Any current playback is paused before the header changes
                                    // source, so the progress loop stops with it.
                                    pausePlayback();
                                    // No video URL shows the project image with corner radius 15
                                    // and hides the video area. Otherwise the video area is shown
                                    // and the image is hidden.
                                    if(TextUtils.isEmpty(mProjectBean.getVideoUrl())){
                                        videoRl.setVisibility(View.GONE);
                                        projectImgIv.setVisibility(View.VISIBLE);
                                        Tool.getImageByCorners(getActivity(),mProjectBean.getImage(),R.mipmap.default_ic,projectImgIv,15);
                                    }else{
                                        videoRl.setVisibility(View.VISIBLE);
                                        projectImgIv.setVisibility(View.GONE);
                                        String videoPath = mProjectBean.getVideoUrl();
                                        // Preparation runs asynchronously, and the prepared
                                        // listener from initVideoPlayer sets the duration and
                                        // starts playback.
                                        videoView.setVideoPath(videoPath);
                                    }
                                    infoTv.setText(mProjectBean.getIntroduction());
                                    // These loads all read mProjectBean.getId(), so they start
                                    // only after it is set. Each one fetches its own token and
                                    // finishes independently, in any order.
                                    getWishMapData();
                                    getWishData();
                                    getWishList();
                                    getProgressList();
                                    getBoBaoList();
                                }
                            }
                        } else {
                            ToastUtils.showToast(getContext(), baseResponse != null ? baseResponse.getStatusMessage() : "获取数据失败");
                        }
                        dialogDismiss();
                    }

                    @Override
                    public void onError(Throwable ex, boolean isOnCallback) {
                        ex.printStackTrace();
                        dialogDismiss();
                        if (ex instanceof HttpException) {
                            HttpException httpEx = (HttpException) ex;
                            String statusCode = httpEx.getErrorCode();
                            String responseMsg = httpEx.getResult();

                            Log.e(TAG, "HttpException - errorCode: " + statusCode + ", result: " + responseMsg);

                            if (statusCode.equals("401") && responseMsg != null && responseMsg.contains("未登录")) {
                                Intent intent = new Intent(getActivity(), LoginActivity.class);
                                startActivity(intent);
                                return;
                            }
                        }
                        ToastUtils.showToast(getActivity(), "获取数据失败");
                    }

                    @Override
                    public void onFinished() {
                        dialogDismiss();
                    }

                    @Override
                    public void onCancelled(org.xutils.common.Callback.CancelledException cex) {
                        dialogDismiss();
                    }
                });

            }


            @Override
            public void onFailure(String errorMsg) {
            }
        });
    }



    /**
     * 获取统计数据
     */
    private void getWishData() {
        // Fetches the project's lighted and unlit wish counts into the two counters.
        if (!HttpUtil.isNetworkConnected(getActivity())) {
            noNetError();
            return;
        }
        TokenManager.getInstance(getActivity()).getToken(new TokenManager.TokenCallback() {
            @Override
            public void onSuccess(String token) {
                RequestParams params = Tool.getParams("",getContext(),
                        "https://wx.donation.example/api/donatemethod/wishDonateUsers/front/getCount");
                params.addHeader("X-token", token);

                params.addQueryStringParameter("projectId", mProjectBean.getId());

                x.http().get(params, new org.xutils.common.Callback.CommonCallback<String>() {
                    @Override
                    public void onSuccess(String result) {
                        Log.d("result==", result);
                        BaseResponse<WishStatisticsInfoBean> baseResponse =
                                BaseResponse.parse(result, new TypeToken<BaseResponse<WishStatisticsInfoBean>>() {
                                });
                        if (baseResponse != null && baseResponse.getStatusCode() == 1) {
                            wishStatisticsInfoBean = baseResponse.getDataPoints();
                            // A null count shows "0". For example, lightedNum null and lightNum 5
                            // show "0" lighted and "5" unlit.
                            lightedWishNumTv.setText(wishStatisticsInfoBean.getLightedNum()==null?0+"":wishStatisticsInfoBean.getLightedNum()+"");
                            unlightWishNumTv.setText(wishStatisticsInfoBean.getLightNum()!=null?wishStatisticsInfoBean.getLightNum()+"":0+"");
                        } else {
                            ToastUtils.showToast(getContext(), "获取数据失败");
                        }

                        dialogDismiss();
                    }


                    @Override
                    public void onError(Throwable ex, boolean isOnCallback) {
                        ex.printStackTrace();
                        dialogDismiss();
                        if (ex instanceof HttpException) {
                            HttpException httpEx = (HttpException) ex;
                            String statusCode = httpEx.getErrorCode();
                            String responseMsg = httpEx.getResult();

                            Log.e(TAG, "HttpException - errorCode: " + statusCode + ", result: " + responseMsg);

                            if (statusCode.equals("401") && responseMsg != null && responseMsg.contains("未登录")) {
                                Intent intent = new Intent(getActivity(), LoginActivity.class);
                                startActivity(intent);
                                return;
                            }
                        }
                        ToastUtils.showToast(getActivity(), "获取数据失败");
                    }

                    @Override
                    public void onFinished() {
                        dialogDismiss();
                    }

                    @Override
                    public void onCancelled(org.xutils.common.Callback.CancelledException cex) {

                        dialogDismiss();
                    }
                });

            }

            @Override
            public void onFailure(String errorMsg) {
            }
        });
    }

    /**
     * 获取心愿数据
     */
    private void getWishList() {
        // Loads the first six wishes for the project under the current area filter. It is called
        // after the project loads and again after every area choice.
        if (!HttpUtil.isNetworkConnected(getActivity())) {
            noNetError();
            return;
        }
        TokenManager.getInstance(getActivity()).getToken(new TokenManager.TokenCallback() {
            @Override
            public void onSuccess(String token) {
                RequestParams params = Tool.getParams("",getContext(),
                        "https://wx.donation.example/api/donatemethod/wishDonateUsers/front/getListByPage");
                params.addHeader("X-token", token);

                params.addQueryStringParameter("pageNo", 1 + "");
                // states "50,99" limits the list to those two wish states. State 99 rows show the
                // lighted label in the adapter.
                params.addQueryStringParameter("pageSize", 6 + "");
                params.addQueryStringParameter("states", "50,99");
                params.addQueryStringParameter("projectId", mProjectBean.getId());
                // Empty codes are still sent as parameters whenever a level is not selected.
                params.addQueryStringParameter("provinceCode", selectedProvinceCode);
                params.addQueryStringParameter("cityCode", selectedCityCode);
                params.addQueryStringParameter("areaCode", selectedDistrictCode);

                x.http().get(params, new org.xutils.common.Callback.CommonCallback<String>() {
                    @Override
                    public void onSuccess(String result) {
                        Log.d("result==", result);
                        BaseResponse<PageResponse<WishDonateItemBean>> baseResponse =
                                BaseResponse.parse(result, new TypeToken<BaseResponse<PageResponse<WishDonateItemBean>>>() {
                                });
                        if (baseResponse != null && baseResponse.getStatusCode() == 1) {
                            PageResponse<WishDonateItemBean> pageResponse = baseResponse.getDataPoints();
                            if (pageResponse != null) {
                                List<WishDonateItemBean> wishItems = pageResponse.getList();
                                // An empty result empties the shown wishes.
                                if (wishItems != null) {
                                    wishList = wishItems;
                                    // A null page or list leaves the current rows untouched.
                                    setWishList();
                                }
                            }
                        } else {
                            ToastUtils.showToast(getContext(), baseResponse != null ? baseResponse.getStatusMessage() : "获取数据失败");
                        }

                        dialogDismiss();
                    }

                    @Override
                    public void onError(Throwable ex, boolean isOnCallback) {
                        ex.printStackTrace();
                        dialogDismiss();
                        if (ex instanceof HttpException) {
                            HttpException httpEx = (HttpException) ex;
                            String statusCode = httpEx.getErrorCode();
                            String responseMsg = httpEx.getResult();

                            Log.e(TAG, "HttpException - errorCode: " + statusCode + ", result: " + responseMsg);

                            if (statusCode.equals("401") && responseMsg != null && responseMsg.contains("未登录")) {
                                Intent intent = new Intent(getActivity(), LoginActivity.class);
                                startActivity(intent);
                                return;
                            }
                        }
                        ToastUtils.showToast(getActivity(), "获取数据失败");
                    }

                    @Override
                    public void onFinished() {
                        dialogDismiss();
                    }

                    @Override
                    public void onCancelled(org.xutils.common.Callback.CancelledException cex) {

                        dialogDismiss();
                    }
                });

            }

            @Override
            public void onFailure(String errorMsg) {
            }
        });
    }



    /**
     * 获取心愿地图数据
     */
    private void getWishMapData() {
        // Fetches per-region wish counts for the project and redraws the map from them.
        if (!HttpUtil.isNetworkConnected(getActivity())) {
            noNetError();
            return;
        }
        TokenManager.getInstance(getActivity()).getToken(new TokenManager.TokenCallback() {
            @Override
            public void onSuccess(String token) {
                RequestParams params = Tool.getParams("",getContext(),
                        "https://wx.donation.example/api/donatemethod/wishDonateUsers/front/getWishUserByMap");
                params.addHeader("X-token", token);
                // The map uses one more state, 100, than the wish list's "50,99".
                params.addQueryStringParameter("states", "50,99,100");
                params.addQueryStringParameter("projectId", mProjectBean.getId());

                x.http().get(params, new org.xutils.common.Callback.CommonCallback<String>() {
                    @Override
                    public void onSuccess(String result) {
                        Log.d("result==", result);
                        BaseResponse<List<WishMapDataBean>> baseResponse =
                                BaseResponse.parse(result, new TypeToken<BaseResponse<List<WishMapDataBean>>>() {
                                });
                        if (baseResponse != null && baseResponse.getStatusCode() == 1) {
                            List<WishMapDataBean> projectList = baseResponse.getDataPoints();
                            // Only a non-empty list replaces wishMapList and redraws the map. An
                            // empty response keeps the previous map as drawn.
                            if (projectList != null && !projectList.isEmpty()) {
                                wishMapList = projectList;
                                setWishMapData();
                            }

                        } else {
                            ToastUtils.showToast(getContext(), baseResponse != null ? baseResponse.getStatusMessage() : "获取数据失败");
                        }

                        dialogDismiss();
                    }

                    @Override
                    public void onError(Throwable ex, boolean isOnCallback) {
                        ex.printStackTrace();
                        dialogDismiss();
                        if (ex instanceof HttpException) {
                            HttpException httpEx = (HttpException) ex;
                            String statusCode = httpEx.getErrorCode();
                            String responseMsg = httpEx.getResult();

                            Log.e(TAG, "HttpException - errorCode: " + statusCode + ", result: " + responseMsg);

                            if (statusCode.equals("401") && responseMsg != null && responseMsg.contains("未登录")) {
                                Intent intent = new Intent(getActivity(), LoginActivity.class);
                                startActivity(intent);
                                return;
                            }
                        }
                        ToastUtils.showToast(getActivity(), "获取数据失败");
                    }

                    @Override
                    public void onFinished() {
                        dialogDismiss();
                    }

                    @Override
                    public void onCancelled(org.xutils.common.Callback.CancelledException cex) {
                        dialogDismiss();
                    }
                });

            }

            @Override
            public void onFailure(String errorMsg) {
            }
        });
    }

    /**
     * Builds a full ECharts option from wishMapList and pushes it to the web view. A scatter
     * series places each region's count at its center, and a map series fills regions that have
     * wishes. Both lists are cleared first, so a redraw never keeps regions from the previous
     * response.
     */
    private void setWishMapData() {
        wishMapJsonList.clear();
        mapLabelList.clear();
        for (int i = 0; i < wishMapList.size(); i++) {
            WishMapDataBean wishMapDataBean = wishMapList.get(i);
            // Each region is compared by exact name with every china.json entry. A region whose
            // name matches nothing still gets map data below but gets no count label.
            for (int j = 0; j < chinaMapJsonList.size(); j++) {
                if (wishMapDataBean.getName().equals(chinaMapJsonList.get(j).getName())) {
                    MapLabelBean mapLabelBean = new MapLabelBean();
                    // The label's name is the count and its value is the region center taken from
                    // china.json. For example, a region with 12 wishes becomes a scatter point
                    // named "12" at that center.
                    mapLabelBean.setName(wishMapDataBean.getWishUserNum() + "");
                    mapLabelBean.setValue(chinaMapJsonList.get(j).getCenter());
                    mapLabelList.add(mapLabelBean);
                }
            }
            try {
                // Each region's data object carries its name and count and a pink fill, border and
                // label. The emphasis style repeats the fill, so hovering does not change its
                // look.
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("name", wishMapDataBean.getName());
                jsonObject.put("value", wishMapDataBean.getWishUserNum());
                JSONObject itemObject = new JSONObject();
                itemObject.put("areaColor", "#FC9CAC");
                itemObject.put("borderColor", "#FD728A");
                itemObject.put("borderWidth", 1);
                jsonObject.put("itemStyle", itemObject);

                JSONObject emphasisObject = new JSONObject();
                JSONObject emphasisItemObject = new JSONObject();
                emphasisItemObject.put("areaColor", "#FC9CAC");
                emphasisItemObject.put("borderColor", "#FD728A");
                emphasisItemObject.put("borderWidth", 1);
                emphasisObject.put("itemStyle", emphasisItemObject);
                jsonObject.put("emphasis", emphasisObject);

                JSONObject labelObject = new JSONObject();
                labelObject.put("show", true);
                labelObject.put("fontSize", 8);
                labelObject.put("color", "#951414");
                jsonObject.put("label", labelObject);
                Log.e("jsonObject==", "jsonObject=====>" + jsonObject.toString());
                wishMapJsonList.add(jsonObject);

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // geo declares the "china" map with panning and zoom off. The scatter series uses it as
        // its coordinate system.
        try {
            JSONObject option = new JSONObject();
            JSONObject geo = new JSONObject();
            geo.put("map", "china");
            geo.put("roam", false);
            option.put("geo", geo);
            // 显示示控的label标签
            // series 中定义了多个
            // 1 指的上面显示label标签的，可以定义一组数据集，data type={type:"scatter",}
            // 2 定义也是地图，但是显示区域设置颜色，
            JSONArray series = new JSONArray();
            JSONObject series0 = new JSONObject();
            // The scatter markers are fully transparent and silent, so only their labels show and
            // they ignore pointer events.
            series0.put("type", "scatter");
            series0.put("coordinateSystem", "geo");
            series0.put("color", "#00000000");
            series0.put("silent", true);
            JSONObject labelLabelxx0 = new JSONObject();
            labelLabelxx0.put("show", true);
            labelLabelxx0.put("position", "top");
            labelLabelxx0.put("fontSize", 8);
            labelLabelxx0.put("color", "#EA111F");
            // "{b}" prints each data item's name, which setWishMapData sets to the wish count.
            labelLabelxx0.put("formatter", "{b}");
            labelLabelxx0.put("backgroundColor", "#FDD0A9");
            labelLabelxx0.put("padding", 3);
            labelLabelxx0.put("borderRadius", 2);
            series0.put("label", labelLabelxx0);
            JSONArray data0 = new JSONArray();
            for (int i = 0; i < mapLabelList.size(); i++) {
                data0.put(mapLabelList.get(i).toJSONObject());
            }
            series0.put("data", data0);
            series.put(series0);

            // The map series draws every region white with a thin border. Regions listed in its
            // data take their own pink style, and emphasis turns to white with a label.
            JSONObject series1 = new JSONObject();
            series1.put("type", "map");
            series1.put("map", "china");
            series1.put("roam", false);
            series1.put("nameProperty", "name");
            JSONObject emphasis1 = new JSONObject();
            JSONObject emphasis_itemStyle1 = new JSONObject();
            emphasis_itemStyle1.put("areaColor", "#ffffff");
            emphasis_itemStyle1.put("borderColor", "#FD728A");
            emphasis_itemStyle1.put("borderWidth", 1);
            emphasis1.put("itemStyle", emphasis_itemStyle1);
            JSONObject emphasis_label1 = new JSONObject();
            emphasis_label1.put("show", true);
            emphasis_label1.put("fontSize", 8);
            emphasis_label1.put("color", "#951414");
            emphasis1.put("label", emphasis_label1);
            series1.put("emphasis", emphasis1);

            JSONObject select1 = new JSONObject();
            JSONObject select_itemStyle1 = new JSONObject();
            select_itemStyle1.put("areaColor", "#FC9CAC");
            select_itemStyle1.put("borderColor", "#FD728A");
            select_itemStyle1.put("borderWidth", 1);
            // Selection is disabled, so tapping a region does not switch it to the select style.
            select1.put("disabled", true);
            select1.put("itemStyle", select_itemStyle1);
            series1.put("select", select1);

            JSONObject itemStyle1 = new JSONObject();

            itemStyle1.put("areaColor", "#ffffff");
            itemStyle1.put("borderColor", "#FD728A");
            itemStyle1.put("borderWidth", 0.5);
            series1.put("itemStyle", itemStyle1);


            JSONArray listData = new JSONArray();
            for (int i = 0; i < wishMapJsonList.size(); i++) {
                listData.put(wishMapJsonList.get(i));
            }
            series1.put("data", listData);

            series.put(series1);
            option.put("series", series);
            // The whole option is replaced on each call, not merged into the previous one.
            mapEchartView.refreshEchartsWithOption(option);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取项目进度数据
     */
    private void getProgressList() {
        // Loads the project's two newest progress articles into the list on the home screen.
        if (!HttpUtil.isNetworkConnected(getActivity())) {
            noNetError();
            return;
        }
        TokenManager.getInstance(getActivity()).getToken(new TokenManager.TokenCallback() {
            @Override
            public void onSuccess(String token) {
                RequestParams params = Tool.getParams("",getContext(),
                        "https://wx.donation.example/api/cms/article/front/jet/listPage");
                params.addHeader("X-token", token);

                params.addQueryStringParameter("projectId", mProjectBean.getId());
                params.addQueryStringParameter("pageNo", 1 + "");
                // Page size 2 caps the list. projectType 1 is sent with the project id.
                params.addQueryStringParameter("pageSize", 2 + "");
                params.addQueryStringParameter("projectType", 1 + "");

                x.http().get(params, new org.xutils.common.Callback.CommonCallback<String>() {
                    @Override
                    public void onSuccess(String result) {
                        Log.d("result==", result);
                        BaseResponse<PageResponse<ProjectProgressBean>> baseResponse =
                                BaseResponse.parse(result, new TypeToken<BaseResponse<PageResponse<ProjectProgressBean>>>() {
                                });
                        if (baseResponse != null && baseResponse.getStatusCode() == 1) {
                            PageResponse<ProjectProgressBean> pageResponse = baseResponse.getDataPoints();
                            if (pageResponse != null) {
                                List<ProjectProgressBean> projectList = pageResponse.getList();
                                // An empty or null list leaves earlier rows in place.
                                if (projectList != null && !projectList.isEmpty()) {
                                    setProgressData(projectList);
                                }
                            }

                        } else {
                            ToastUtils.showToast(getContext(), "获取数据失败");
                        }

                        dialogDismiss();
                    }

                    @Override
                    public void onError(Throwable ex, boolean isOnCallback) {
                        ex.printStackTrace();
                        dialogDismiss();
                        if (ex instanceof HttpException) {
                            HttpException httpEx = (HttpException) ex;
                            String statusCode = httpEx.getErrorCode();
                            String responseMsg = httpEx.getResult();

                            Log.e(TAG, "HttpException - errorCode: " + statusCode + ", result: " + responseMsg);

                            if (statusCode.equals("401") && responseMsg != null && responseMsg.contains("未登录")) {
                                Intent intent = new Intent(getActivity(), LoginActivity.class);
                                startActivity(intent);
                                return;
                            }
                        }
                        ToastUtils.showToast(getActivity(), "获取数据失败");
                    }

                    @Override
                    public void onFinished() {
                        dialogDismiss();
                    }

                    @Override
                    public void onCancelled(org.xutils.common.Callback.CancelledException cex) {

                        dialogDismiss();
                    }
                });

            }

            @Override
            public void onFailure(String errorMsg) {
            }
        });
    }

    /**
     * 获取播报数据
     */
    private void getBoBaoList() {
        // Loads up to 20 recent trades for the project and feeds their display text into the
        // scrolling danmaku feed.
        if (!HttpUtil.isNetworkConnected(getActivity())) {
            noNetError();
            return;
        }
        TokenManager.getInstance(getActivity()).getToken(new TokenManager.TokenCallback() {
            @Override
            public void onSuccess(String token) {
                RequestParams params = Tool.getParams("",getContext(),
                        "https://wx.donation.example/api/trade/trade/es/gyb/front/getIndexByGyb");
                params.addHeader("X-token", token);
                params.addQueryStringParameter("projectId", mProjectBean.getId());
                params.addQueryStringParameter("pageNo", 1 + "");
                // The query asks for trade type 10, pay state 1 and a minimum balance of 0, first
                // page with size 20.
                params.addQueryStringParameter("pageSize", 20 + "");
                params.addQueryStringParameter("tradeType", 10 + "");
                params.addQueryStringParameter("payState", 1 + "");
                params.addQueryStringParameter("minBalance", 0 + "");
                x.http().get(params, new org.xutils.common.Callback.CommonCallback<String>() {
                    @Override
                    public void onSuccess(String result) {
                        Log.d("result==", result);
                        BaseResponse<PageResponse<WishBoBaoBean>> baseResponse =
                                BaseResponse.parse(result, new TypeToken<BaseResponse<PageResponse<WishBoBaoBean>>>() {
                                });
                        if (baseResponse != null && baseResponse.getStatusCode() == 1) {
                            PageResponse<WishBoBaoBean> pageResponse = baseResponse.getDataPoints();
                            if (pageResponse != null) {
                                List<WishBoBaoBean> projectList = pageResponse.getList();
                                if (projectList != null && !projectList.isEmpty()) {
                                    // Starts the feed thread only for a non-empty list, so the
                                    // thread never indexes an empty list.
                                    setWishBoBaoData(projectList);
                                }
                            }

                        } else {
                            ToastUtils.showToast(getContext(), "获取数据失败");
                        }

                        dialogDismiss();
                    }

                    @Override
                    public void onError(Throwable ex, boolean isOnCallback) {
                        ex.printStackTrace();
                        dialogDismiss();
                        if (ex instanceof HttpException) {
                            HttpException httpEx = (HttpException) ex;
                            String statusCode = httpEx.getErrorCode();
                            String responseMsg = httpEx.getResult();

                            Log.e(TAG, "HttpException - errorCode: " + statusCode + ", result: " + responseMsg);

                            if (statusCode.equals("401") && responseMsg != null && responseMsg.contains("未登录")) {
                                Intent intent = new Intent(getActivity(), LoginActivity.class);
                                startActivity(intent);
                                return;
                            }
                        }
                        ToastUtils.showToast(getActivity(), "获取数据失败");
                    }

                    @Override
                    public void onFinished() {
                        dialogDismiss();
                    }

                    @Override
                    public void onCancelled(org.xutils.common.Callback.CancelledException cex) {

                        dialogDismiss();
                    }
                });

            }

            @Override
            public void onFailure(String errorMsg) {
            }
        });
    }

    /**
     * 获取认领心愿配置
     */
    private void getLightWishConfig() {
        // Reads the light-wish switch from a dictionary lookup by pCode. Until this returns,
        // mLightWishConfigBean is null and the light and more buttons do nothing.
        if (!HttpUtil.isNetworkConnected(getActivity())) {
            noNetError();
            return;
        }
        TokenManager.getInstance(getActivity()).getToken(new TokenManager.TokenCallback() {
            @Override
            public void onSuccess(String token) {
                RequestParams params = Tool.getParams("",getContext(),
                        "https://wx.donation.example/api/dict/dictValue/getDictValueByPcode");
                params.addHeader("X-token", token);
                params.addQueryStringParameter("pCode", "00010911");
                x.http().get(params, new org.xutils.common.Callback.CommonCallback<String>() {
                    @Override
                    public void onSuccess(String result) {
                        Log.d("result==", result);
                        BaseResponse<List<LightWishConfigBean>> baseResponse =
                                BaseResponse.parse(result, new TypeToken<BaseResponse<List<LightWishConfigBean>>>() {
                                });
                        if (baseResponse != null && baseResponse.getStatusCode() == 1) {
                            List<LightWishConfigBean> projectList = baseResponse.getDataPoints();
                            if (projectList != null) {

                                if (projectList != null && !projectList.isEmpty()) {
                                    // Only the first dictionary entry is used. An empty list
                                    // leaves the config null.
                                    mLightWishConfigBean = projectList.get(0);
                                }
                            }

                        } else {
                            ToastUtils.showToast(getContext(), baseResponse != null ? baseResponse.getStatusMessage() : "获取数据失败");
                        }

                        dialogDismiss();
                    }

                    @Override
                    public void onError(Throwable ex, boolean isOnCallback) {
                        ex.printStackTrace();
                        dialogDismiss();
                        if (ex instanceof HttpException) {
                            HttpException httpEx = (HttpException) ex;
                            String statusCode = httpEx.getErrorCode();
                            String responseMsg = httpEx.getResult();

                            Log.e(TAG, "HttpException - errorCode: " + statusCode + ", result: " + responseMsg);

                            if (statusCode.equals("401") && responseMsg != null && responseMsg.contains("未登录")) {
                                Intent intent = new Intent(getActivity(), LoginActivity.class);
                                startActivity(intent);
                                return;
                            }
                        }
                        ToastUtils.showToast(getActivity(), "获取数据失败");
                    }

                    @Override
                    public void onFinished() {
                        dialogDismiss();
                    }

                    @Override
                    public void onCancelled(org.xutils.common.Callback.CancelledException cex) {

                        dialogDismiss();
                    }
                });

            }

            @Override
            public void onFailure(String errorMsg) {
            }
        });
    }

    /**
     * Supplies an empty item set to prepare, so the view starts blank and fills only through
     * addDanmaku.
     */
    private BaseDanmakuParser danmakuParser = new BaseDanmakuParser() {
        @Override
        protected IDanmakus parse() {
            return new Danmakus();
        }
    };
    /**
     * Shared position in the feed list. It is not reset between feed starts, so a new feed
     * continues from the old index and wraps if that index is past the end.
     */
    int danmakuIndex = 0;
    String danmakuText = "";
    /**
     * Hooks called by the cache stuffer while it draws and releases items. Only release does any
     * work.
     */
    private BaseCacheStuffer.Proxy mCacheStufferAdapter = new BaseCacheStuffer.Proxy() {
        @Override
        public void prepareDrawing(BaseDanmaku danmaku, boolean fromWorkerThread) {
        }

        @Override
        public void releaseResource(BaseDanmaku danmaku) {
            // 清理和释放缓存资源
            if (danmaku.text instanceof Spanned) {
                // Replacing spanned text with "" when an item's cache is released stops the item
                // from holding its spans afterwards.
                danmaku.text = "";
            }
        }
    };
    /**
     * Loop condition for the feed thread and for the main-thread runnables it posts.
     * stopDanmakuThread clears it.
     */
    private boolean isDanmakuRunning = false;
    private Thread danmakuThread = null;

    /**
     * Starts a background loop that takes the next feed entry, posts an item for it to the main
     * thread and sleeps a random time, until stopped or interrupted. The list passed in is read on
     * that thread.
     */
    private void setWishBoBaoData(List<WishBoBaoBean> boBaoBeanList) {
        // 使用线程管理弹幕逻辑
        isDanmakuRunning = true;
        danmakuThread = new Thread(new Runnable() {
            @Override
            public void run() {
                while (isDanmakuRunning) {
                    try {
                        // The index is incremented before it is read and wraps when it reaches the
                        // size. For example, with three entries and the index starting at 0, the
                        // order is 1, 2, 0, 1. With one entry the index resets to 0 every pass.
                        danmakuIndex++;
                        if (danmakuIndex >= boBaoBeanList.size()) {
                            danmakuIndex = 0; // 重置索引
                        }

                        String danmakuText = boBaoBeanList.get(danmakuIndex).getShowContent();
                        Random random = new Random();
                        // The gap between items is 0 to 499 ms, drawn fresh on each pass.
                        int sleepTime = random.nextInt(500);

                        // 切回主线程添加弹幕
                        if (getActivity() != null) {
                            // addDanmaku touches views, so it runs on the main looper. The text is
                            // captured in a local variable, so later passes do not change it.
                            new Handler(Looper.getMainLooper()).post(() -> {
                                // Checked again on the main thread, because the fragment may
                                // detach or the feed may stop between posting and running.
                                if (isAdded() && isDanmakuRunning) {
                                    addDanmaku(danmakuText, true);
                                }
                            });
                        }

                        // An interrupt during this sleep lands in the InterruptedException branch,
                        // which restores the interrupt flag and leaves the loop.
                        Thread.sleep(sleepTime); // 随机间隔后再发下一条
                    } catch (InterruptedException e) {
                        // 如果线程被中断，恢复中断标志并退出
                        Thread.currentThread().interrupt();
                        break;
                    } catch (Exception e) {
                        e.printStackTrace();
                        // 退出循环以防止更多错误
                        break;
                    }
                }
            }
        });

        danmakuThread.start();

    }

    /**
     * Clears the running flag first, so the loop and any runnables still queued see it. The
     * interrupt then wakes a sleeping thread so it exits at once instead of after its pause.
     */
    private void stopDanmakuThread() {
        // 停止弹幕线程的方法
        isDanmakuRunning = false;
        if (danmakuThread != null) {
            danmakuThread.interrupt();
            danmakuThread = null;
        }
    }



    /**
     * 向弹幕View中添加一条弹幕
     *
     * @param content      弹幕的具体内容
     * @param withBorder   弹幕是否有边框（当前未使用）
     */
    private void addDanmaku(String content, boolean withBorder) {
        // Creates a right-to-left scrolling item in 13 sp text with the blue_black color and adds
        // it to the view. The withBorder argument is not read here.
        BaseDanmaku danmaku = danmakuContext.mDanmakuFactory.createDanmaku(BaseDanmaku.TYPE_SCROLL_RL);
        danmaku.text = content;
        danmaku.textSize = sp2px(13);
        danmaku.textColor = getContext().getColor(R.color.blue_black);
        // Scheduled 200 ms after the view's current time, so the item enters shortly after it is
        // added.
        danmaku.setTime(danmakuView.getCurrentTime() + 200);
        danmakuView.addDanmaku(danmaku);
    }

    private void generateSomeDanmaku() {
        // 可以把弹幕理解成View绘制出来，然后移动的。弹幕View中不同类型的显示效果都定义为了一个BaseDanmaku的子类。
        new Thread(
                        new Runnable() {
                            @Override
                            public void run() {
                                while (true) {

                                    danmakuIndex++;
                                    if (danmakuIndex == 1) {
                                        danmakuText = "这件商品很好!";
                                    }

                                    if (danmakuIndex == 2) {
                                        danmakuText = "下次还来.";
                                    }

                                    if (danmakuIndex == 3) {
                                        danmakuText = "商品非常好,已经介绍给我的朋友了!";
                                    }

                                    if (danmakuIndex == 4) {
                                        danmakuText = "if有点多了,该还原了,附加:还要买!买!买!";
                                        danmakuIndex = 1;
                                    }

                                    Random random = new Random();
                                    int sleepTime = random.nextInt(1000);
                                    String danmakuTextNow = danmakuText + sleepTime;
                                    addDanmaku(danmakuTextNow, true);

                                    try {
                                        Thread.sleep(sleepTime);
                                        // 这样使线程睡眠, 出现出现视频弹幕的效果.
                                    } catch (InterruptedException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        })
                .start();
    }

    /**
     * Converts sp to pixels with the display's scaled density and rounds half up. For example, 13
     * sp at a scaled density of 3.0 gives 39 + 0.5 = 39.5, which truncates to 39.
     */
    public int sp2px(float paramFloat) {
        DisplayMetrics localDisplayMetrics = getResources().getDisplayMetrics();
        return (int) (paramFloat * localDisplayMetrics.scaledDensity + 0.5F);
    }

    /**
     * Sets rounded corners on the video and registers the prepared, error, completion, play, seek,
     * mute and panel-toggle listeners. It can run again on each show, and each call replaces the
     * earlier listeners.
     */
    private void initVideoPlayer() {

        // The outline provider with radius 30, together with clipping to the outline, rounds the
        // video's corners.
        videoView.setOutlineProvider(new TextureVideoViewOutlineProvider(30)); //设置圆角
        videoView.setClipToOutline(true);

        // Taken from the activity, so the fragment must be attached when this runs. The mute
        // button and the lifecycle callbacks use this same manager.
        audioManager = (AudioManager) getActivity().getSystemService(Context.AUDIO_SERVICE);
        // 设置视频准备监听
        videoView.setOnPreparedListener(mediaPlayer -> {
            // Duration arrives in milliseconds and becomes the seek bar max. Playback then starts
            // automatically and the control panel is hidden.
            int duration = videoView.getDuration();
            progressBar.setMax(duration);
            totalTimeTv.setText(formatTime(duration));
            startPlayback();
            controlPanel.setVisibility(View.GONE);
            Log.d("VideoPlayback", "Video prepared and started. Duration: " + duration);
        });

        // 设置视频错误监听
        videoView.setOnErrorListener((mediaPlayer, what, extra) -> {
            // Returning true marks the error as handled, so VideoView shows no dialog of its own
            // and does not call the completion listener.
            Log.e("VideoError", "Error code: " + what + ", extra: " + extra);
            ToastUtils.showToast("视频播放失败: " + what);
            return true; // 处理了异常
        });

        // 设置视频播放完成监听
        videoView.setOnCompletionListener(mediaPlayer -> {
            // Clearing isPlaying ends the progress loop on its next tick. The bar and label reset
            // to zero, but the video position itself is not sought back.
            isPlaying = false;
            playBtn.setImageResource(R.mipmap.ic_play);
            progressBar.setProgress(0);
            currentTimeTv.setText("00:00");
        });

        // 播放/暂停按钮点击监听
        playBtn.setOnClickListener(v -> {
            // Toggles on the isPlaying flag, not on the player's own state.
            if (isPlaying) {
                pausePlayback();
            } else {
                startPlayback();
            }
        });

        // 进度条拖动监听
        progressBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only user drags seek. Programmatic updates from the progress loop pass fromUser
                // false, so they do not seek and feed back into the player.
                if (fromUser) {
                    videoView.seekTo(progress);  // 拖动时跳转到相应位置
                    currentTimeTv.setText(formatTime(progress));
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // Pausing during a drag stops the progress loop from pulling the thumb back while
                // the user moves it.
                pausePlayback();
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Releasing the thumb always starts playback, even if the video was paused before
                // the drag.
                startPlayback();
            }
        });

        // 静音按钮点击监听
        volumeBtn.setOnClickListener(v -> {
            // The flag flips before the stream call, so onPause and onResume see the new state
            // right away.
            isMuted = !isMuted;
            if (isMuted) {
                // setStreamMute acts on the device-wide music stream, not just this VideoView.
                // Other apps using that stream are muted too until it is toggled back or this
                // fragment pauses.
                audioManager.setStreamMute(AudioManager.STREAM_MUSIC, true);
                volumeBtn.setImageResource(R.mipmap.ic_volume_off);
            } else {
                audioManager.setStreamMute(AudioManager.STREAM_MUSIC, false);
                volumeBtn.setImageResource(R.mipmap.ic_volume_on);
            }
        });

        // Tapping the video area shows or hides the control panel in turn.
        videoRl.setOnClickListener(view -> {
            controlPanel.setVisibility(controlPanel.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
        });
    }

    /**
     * Marks playing, swaps in the pause icon and sends message 0 at once, so the bar updates right
     * away and then every second.
     */
    private void startPlayback() {
        videoView.start();
        isPlaying = true;
        playBtn.setImageResource(R.mipmap.ic_pause);
        progressHandler.sendEmptyMessage(0);  // 开始更新进度条
    }

    /**
     * Acts only when the view is playing. If it is already paused or stopped, the flags, the icon
     * and pending ticks stay as they are.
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
     * Whole minutes are not capped at 59. For example, 3725000 ms gives 3725 seconds, which is 62
     * minutes and 5 seconds, shown as "62:05".
     */
    private String formatTime(int milliSeconds) {
        int seconds = milliSeconds / 1000;
        int minutes = seconds / 60;
        seconds = seconds % 60;
        return String.format("%02d:%02d", minutes, seconds);  // 格式化为 "00:00"
    }

    private void setWishList() {
        // Hands the current wishList reference to the adapter and redraws the rows.
        wishAdapter.resetData(wishList);
        wishAdapter.notifyDataSetChanged();
    }


    private void setProgressData(List<ProjectProgressBean> progressList) {
        // Replaces the progress rows with the given list and redraws them.
        progressAdapter.resetData(progressList);
        progressAdapter.notifyDataSetChanged();
    }


    private void refreshLineChart() {
    }
}

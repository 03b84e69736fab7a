/*
 * Shows one search screen that posts the typed term and a page number to a home-search endpoint
 * and lists three kinds of results together: service people, notices and guide entries. Pressing
 * Enter in the field or pulling down starts at page 1 through search, which checks the term first.
 * Pulling up to load more raises page and calls getData directly. Each successful response tags
 * its rows with allType (3, 1 or 2), so the adapter's convert and the item click listener can pick
 * a layout and a destination for each row. page is shared by the refresh callbacks, getData and
 * its response handlers, which undo a load more's step whenever a request does not succeed.
 */
package com.selvavio.andr.activity;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;
import com.selvavio.andr.R;
import com.selvavio.andr.adapter.AAComAdapter;
import com.selvavio.andr.adapter.AAViewHolder;
import com.selvavio.andr.bean.AllSearchBaseBean;
import com.selvavio.andr.bean.AllSearchBean;
import com.selvavio.andr.bean.BaseBean;
import com.selvavio.andr.bean.NoticeBean;
import com.selvavio.andr.bean.ServerTypeBean;
import com.selvavio.andr.util.HttpUtil;
import com.selvavio.andr.util.TimeHelper;
import com.selvavio.andr.util.ToastUtils;
import com.selvavio.andr.util.Tool;
import com.selvavio.andr.views.LinkagePopupWindow;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_all_search)
public class AllSearchActivity extends BaseActivity {

    private static final String TAG = AllSearchActivity.class.getName();

    @ViewInject(R.id.listview)
    private ListView mListview;

    @ViewInject(R.id.refresh)
    private TwinklingRefreshLayout mRefresh;

    @ViewInject(R.id.search_edit)
    private EditText search_edit;

    /**
     * Holds rows from all three result groups in one flat list; the item click listener reads it
     * by list position, so it must stay in step with what the adapter shows.
     */
    private ArrayList<AllSearchBean> mList =new ArrayList<>();

    private ArrayList<ServerTypeBean> mServerList =new ArrayList<>();

    /**
     * 1-based page sent with each request; search resets it to 1, load more raises it, and every
     * failed or cancelled request lowers it again unless it is already 1.
     */
    private int page=1;

    private int mFrom;


    private AAComAdapter mGoodAdapter;

    /**
     * Last parsed response data; each successful load overwrites it.
     */
    private AllSearchBaseBean mBean;

    private LinkagePopupWindow experiencePop,serverTypePop;

    private String  serviceType,experienceType;

    /**
     * Package names of four map apps, tried in this order when a guide row with code "3" is
     * clicked; the first one installed is launched.
     */
    private String aMapPkg ="com.autonavi.minimap";
    private String bMapPkg ="com.baidu.BaiduMap";
    private String tMapPkg ="com.tencent.map";
    private String gMapPkg ="com.google.android.apps.maps";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Fills the @ViewInject fields and binds onBtnClick; it has to run before initView and the
        // listener setup below, which use those fields.
        x.view().inject(this);
        initView();
        // Pulling down restarts from page 1 through search, so an empty term or one with emoji
        // shows a toast instead of sending a request.
        mRefresh.setOnRefreshListener(new RefreshListenerAdapter() {
            @Override
            public void onRefresh(TwinklingRefreshLayout refreshLayout) {
                super.onRefresh(refreshLayout);
                search();
            }

            @Override
            public void onLoadMore(TwinklingRefreshLayout refreshLayout) {
                super.onLoadMore(refreshLayout);
                // Raises page before the request; e.g. from page 2, load more asks for page 3, and
                // a failure puts page back to 2.
                page++;
                getData();
            }
        });
        loadingDialog = createLoadingDialog(context, null);
        // Acts on key down only, so the matching key up does not start a second search; returning
        // false lets the field still handle the key as usual.
        search_edit.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int i, KeyEvent keyEvent) {

                if (keyEvent.getKeyCode() == KeyEvent.KEYCODE_ENTER  && keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
                    search();

                }else if (keyEvent.getKeyCode() == KeyEvent.KEYCODE_BACK  && keyEvent.getAction() == KeyEvent.ACTION_DOWN){
                    finish();
                }
                return false;
            }
        });
        // Loads at once only if the field already holds text when the screen is created; otherwise
        // the list stays empty until a search.
        if (!TextUtils.isEmpty(search_edit.getText().toString().trim())){
            getData();
        }
    }

    /**
     * Checks the trimmed term before any request: an empty term shows a prompt and a term with
     * emoji is rejected; otherwise page is reset to 1 so the response replaces the current rows.
     */
    public void search(){
        String searchKey = search_edit.getText().toString().trim();
        if (TextUtils.isEmpty(searchKey)){
            ToastUtils.showToast("请输入搜索词");
        }else if (containsEmoji(searchKey)){
            ToastUtils.showToast(this,"搜索词不支持表情符");
        }else {
            dialogShow();
            String searchContent = search_edit.getText().toString();
            page=1;
            getData();
        }
    }

    @Override
    protected void initView() {
        super.initView();
        // Binds each row by item.getAllType(): 1 is a notice, 2 a guide entry and any other value
        // a service person; getData sets these tags.
        mGoodAdapter = new AAComAdapter<AllSearchBean>(AllSearchActivity.this, R.layout.list_item_all_search,
                mList) {
            @Override
            public void convert(AAViewHolder helper, AllSearchBean item) {
                // Each row layout holds two sections: msg_rl for notices and guide entries, and
                // sever_rl for service people.
                RelativeLayout rela = helper.getRela(R.id.msg_rl);
                RelativeLayout severRela = helper.getRela(R.id.sever_rl);

                // Row views are recycled across row types, so each branch sets the visibility of
                // both layouts and of the time and address fields, and the row's taps, itself; a view
                // left without a listener is made unclickable so the list's item click still runs.
                if (item.getAllType() == 1){
                    rela.setVisibility(View.VISIBLE);
                    severRela.setVisibility(View.GONE);
                    TextView nameView = helper.getTextView(R.id.name_tv);
                    TextView typeView = helper.getTextView(R.id.type_tv);
                    TextView timerView = helper.getTextView(R.id.time_tv);
                    TextView addressView = helper.getTextView(R.id.address_tv);
                    addressView.setVisibility(View.GONE);
                    timerView.setVisibility(View.VISIBLE);
                    typeView.setOnClickListener(null);
                    typeView.setClickable(false);

                    // Clears the time when createDate is empty, so a recycled row does not keep an
                    // earlier item's time.
                    if (!TextUtils.isEmpty(item.getCreateDate())){
                        timerView.setText(TimeHelper.getCurrentTimeFromGMTUnix(item.getCreateDate()));
                    }else {
                        timerView.setText("");
                    }

                    nameView.setText(item.getTitle());
                    typeView.setText(item.getType_name());

                    // Notice rows open the detail screen themselves with the item's id; the list's
                    // item click listener does nothing for allType 1.
                    rela.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                                NoticeBean noticeBean = new NoticeBean();
                                Intent intent = new Intent();
                                intent.setClass(AllSearchActivity.this, NoticeDetaiActivity.class);
                                intent.putExtra("id", item.getId());
                                startActivity(intent);
                        }
                    });
                }else if (item.getAllType() == 2){
                    rela.setVisibility(View.VISIBLE);
                    severRela.setVisibility(View.GONE);
                    TextView nameView = helper.getTextView(R.id.name_tv);
                    TextView typeView = helper.getTextView(R.id.type_tv);
                    TextView timerView = helper.getTextView(R.id.time_tv);
                    TextView addressView = helper.getTextView(R.id.address_tv);
                    timerView.setVisibility(View.GONE);
                    addressView.setVisibility(View.GONE);
                    // Guide rows start with no row listener; code "2" adds one below, and other
                    // codes leave the row unclickable so a tap reaches onItemClick.
                    rela.setOnClickListener(null);
                    rela.setClickable(false);
                    typeView.setOnClickListener(null);
                    typeView.setClickable(false);
                    nameView.setText(item.getTitle());
                    typeView.setText(item.getType_name());
                    // Code "4" rows reuse the type field for the phone number and make it tappable
                    // to call; a tap elsewhere on the row still goes to onItemClick.
                    if (item.getCode().equals("4")){
                        addressView.setVisibility(View.VISIBLE);
                        typeView.setText("电话："+item.getTel());
                        addressView.setText("地址："+item.getAddress());
                        typeView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                if (!TextUtils.isEmpty(item.getTel())){
                                    Tool.callPhone(AllSearchActivity.this,item.getTel());
                                }
                            }
                        });
                    }else if (item.getCode().equals("2")){
                        // Once it has a listener the row takes the tap itself, so it looks up its
                        // own list position and replays the tap as an item click; INVALID_POSITION
                        // means the view is not attached to a visible row, and then nothing
                        // happens.
                        rela.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                int position = mListview.getPositionForView(rela);
                                if (position != AdapterView.INVALID_POSITION){
                                    mListview.performItemClick(rela, position, mListview.getItemIdAtPosition(position));
                                }
                            }
                        });
                    }
                }else {
                    rela.setVisibility(View.GONE);
                    severRela.setVisibility(View.VISIBLE);
                    TextView instation = helper.getTextView(R.id.list_item_title);
                    ImageView img = helper.getImage(R.id.list_item_img);
                    TextView phone = helper.getTextView(R.id.list_item_phone);
                    TextView serviceType = helper.getTextView(R.id.list_item_type);
                    TextView sex = helper.getTextView(R.id.list_item_date);
                    TextView createDate = helper.getTextView(R.id.list_item_des);

                    instation.setText(item.getName());
                    phone.setText(item.getPhone());
                    createDate.setText(item.getRemark());


                    // Maps experience_type 1–4 to year ranges. Any other value clears the text.
                    if (item.getExperience_type() == 1){
                        sex.setText("1-3年");
                    }else if (item.getExperience_type()==2){
                        sex.setText("3-5年");
                    }else if (item.getExperience_type()==3){
                        sex.setText("5-10年");
                    }else if (item.getExperience_type()==4){
                        sex.setText("10年以上");
                    }else {
                        sex.setText("");
                    }

                    Tool.getImage(AllSearchActivity.this, item.getImg(), R.mipmap.default_head, img,true);
                    serviceType.setText(item.getType());

                    // Dials the number as currently shown in the view and skips an empty one.
                    phone.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (!TextUtils.isEmpty(phone.getText().toString())){
                                Tool.callPhone(AllSearchActivity.this,phone.getText().toString());
                            }
                        }
                    });
                }
            }
        };
        mListview.setAdapter(mGoodAdapter);
        // Only allType 2 rows act here, chosen by code: "2" and "1" open the guide page with type
        // 2 or 1 and the entry's name, "3" launches a map app, and any other code opens the guide
        // page with type 5, the title and the content.
        mListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                if (mList.get(i).getAllType() == 2){
                    if (mList.get(i).getCode().equals("2")){
                        // A code "2" entry with this name only shows an upgrade notice and opens
                        // nothing.
                        if (mList.get(i).getName().equals("预约办理")){
                            ToastUtils.showToast("升级中···");
                        }else {
                            Intent intent = new Intent();
                            intent.putExtra("id", mList.get(i).getId());
                            intent.putExtra("type", 2);
                            intent.putExtra("name", mList.get(i).getName());
                            intent.setClass(AllSearchActivity.this, WorkGuideWapActivity.class);
                            startActivity(intent);
                        }
                    }else if (mList.get(i).getCode().equals("1")){
                        Intent intent = new Intent();
                        intent.putExtra("id", mList.get(i).getId());
                        intent.putExtra("type", 1);
                        intent.putExtra("name", mList.get(i).getName());
                        intent.setClass(AllSearchActivity.this, WorkGuideWapActivity.class);
                        startActivity(intent);
                    }else if (mList.get(i).getCode().equals("3")){
                        // Tries the four map packages in field order and launches the first one
                        // installed; if none is installed, a toast asks the user to download one.
                        if(isAvilible(AllSearchActivity.this, aMapPkg)){
                            openAppWithPackageName(AllSearchActivity.this,aMapPkg);
                        }else if (isAvilible(AllSearchActivity.this, bMapPkg)){
                            openAppWithPackageName(AllSearchActivity.this,bMapPkg);
                        }else if (isAvilible(AllSearchActivity.this, tMapPkg)){
                            openAppWithPackageName(AllSearchActivity.this,tMapPkg);
                        }else if (isAvilible(AllSearchActivity.this, gMapPkg)){
                            openAppWithPackageName(AllSearchActivity.this,gMapPkg);
                        }else {
                            ToastUtils.showToast("未检测到地图导航软件，请下载后重试");
                        }
                    }else {
                        Intent intent = new Intent();
                        intent.putExtra("id", mList.get(i).getId());
                        intent.putExtra("type", 5);
                        intent.putExtra("name", mList.get(i).getTitle());
                        intent.putExtra("content",mList.get(i).getContent());
                        intent.setClass(AllSearchActivity.this, WorkGuideWapActivity.class);
                        startActivity(intent);
                    }
                }
            }
        });
    }

    /**
     * Launches an installed app's launcher activity. getPackageInfo throws when the package is
     * absent, which leaves pi null and returns. Otherwise it queries launcher activities limited
     * to that package and starts the first match through an explicit component. An app with no
     * launcher activity is left unopened.
     */
    public static void openAppWithPackageName(Context c,String packageName){
        PackageInfo pi = null;
        try {
            pi = c.getPackageManager().getPackageInfo(packageName, 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if  (pi == null) {
            return;
        }

        Intent resolveIntent = new Intent(Intent.ACTION_MAIN, null);
        resolveIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        resolveIntent.setPackage(pi.packageName);

        PackageManager pManager = c.getPackageManager();
        List apps = pManager.queryIntentActivities(resolveIntent, 0);

        ResolveInfo ri = apps.isEmpty() ? null : (ResolveInfo) apps.iterator().next();
        if (ri != null ) {
            String className = ri.activityInfo.packageName;
            String className2 = ri.activityInfo.name;
            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_LAUNCHER);
            ComponentName cn = new ComponentName(className,className2);
            intent.setComponent(cn);
            c.startActivity(intent);
        }
    }

    /**
     * Scans every installed package the PackageManager returns and compares names without regard
     * to case; an empty list gives false.
     */
    public static boolean isAvilible(Context context,String PACKAGE_NAME) {
        final PackageManager packageManager = context.getPackageManager();
        List<PackageInfo> pinfo = packageManager.getInstalledPackages(0);
        for (int i = 0; i < pinfo.size(); i++) {
            if (pinfo.get(i).packageName.equalsIgnoreCase(PACKAGE_NAME))
                return true;
        }
        return false;
    }

    @Event(type = View.OnClickListener.class, value = {R.id.back, R.id.experience_layout, R.id.service_layout})
    private void onBtnClick(View view) {
        switch (view.getId()) {
            case R.id.back:
                finish();
                break;

        }
    }

    /**
     * Returns true at the first char for which isEmojiCharacter is false, since that helper
     * returns true for accepted chars. E.g. "ab" gives false; a code point above 0xFFFF is stored
     * as two chars from 0xD800–0xDFFF, and the first of them falls outside every accepted range,
     * so the result is true. Control chars other than tab, LF and CR, and 0xFFFE–0xFFFF, also give
     * true.
     */
    public static boolean containsEmoji(String source) {
        int len = source.length();
        for (int i = 0; i < len; i++) {
            char codePoint = source.charAt(i);
            if (!isEmojiCharacter(codePoint)) //如果不能匹配,则该字符是Emoji表情
            {
                return true;
            }
        }

        return false;
    }

    /**
     * Requests one page of results for the raw, untrimmed field text; the response handlers decide
     * whether the rows replace the list or extend it.
     */
    private void getData() {
        // Without a network connection no request is made: the no-network handler runs, a load
        // more's page step is undone and both indicators are stopped.
        if (!HttpUtil.isNetworkConnected(this)){
            noNetError();
            if (page > 1) page--;
            mRefresh.finishRefreshing();
            mRefresh.finishLoadmore();
        }else{
            dialogShow();
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("page", page);
                jsonObject.put("search", search_edit.getText().toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // Tool.getParams receives the JSON text, this screen and the endpoint, and returns the
            // xUtils request that is posted.
            RequestParams params = Tool.getParams(jsonObject.toString(), this, "https://service.example/rest/appUser/homesSearch");


            x.http().post(params, new org.xutils.common.Callback.CommonCallback<String>() {
                @Override
                public void onSuccess(String result) {
                    dialogDismiss();

                    // A null result from praseJSONObject is treated as an unreadable response.
                    BaseBean baseBean = BaseBean.praseJSONObject(result);
                    if (baseBean != null) {
                        // Only ret == 1 counts as success. Any other value shows the server's
                        // message, undoes a load more's page step and leaves the list as it was.
                        if (baseBean.getRet() == 1){
                            Gson gson = new Gson();
                            // The data field is parsed again with Gson into the three result
                            // groups.
                            mBean = gson.fromJson(baseBean.getData(),AllSearchBaseBean.class);
                            ArrayList<AllSearchBean> notice = mBean.getNotices();
                            ArrayList<AllSearchBean> lifeService = mBean.getLifeService();
                            ArrayList<AllSearchBean> guide = mBean.getGuide();

                            // The first page builds a fresh list and replaces the old one; a
                            // later page is added to the rows shown. The adapter was built with
                            // the previous list reference, so setData must hand it the new one
                            // through resetData.
                            if (page == 1) mList = new ArrayList<>();

                            // Groups are appended in a fixed order, service people (3), then
                            // notices (1), then guide entries (2), so each page lists them in that
                            // order. E.g. a first page with 2 services, 3 notices and 1 guide
                            // entry gives rows 0–1 tagged 3, rows 2–4 tagged 1 and row 5 tagged 2.
                            for (int i = 0; i<lifeService.size(); i++) {
                                AllSearchBean listBean = new AllSearchBean();
                                listBean = lifeService.get(i);
                                listBean.setAllType(3);
                                mList.add(listBean);
                            }

                            for (int i = 0; i<notice.size(); i++) {
                                AllSearchBean listBean = new AllSearchBean();
                                listBean = notice.get(i);
                                listBean.setAllType(1);
                                mList.add(listBean);
                            }

                            for (int i = 0; i<guide.size(); i++) {
                                AllSearchBean listBean = new AllSearchBean();
                                listBean = guide.get(i);
                                listBean.setAllType(2);
                                mList.add(listBean);
                            }

                            // The indicators are not stopped here; onFinished does that.
                            setData();
                        }else {
                            if (page > 1) page--;
                            ToastUtils.showToast(baseBean.getMsg());
                        }
                    } else {
                        if (page > 1) page--;
                        ToastUtils.showToast("服务器返回数据解析失败");
                    }

                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    ex.printStackTrace();
                    httpError(ex);
                    if (page > 1) page--;
                    dialogDismiss();
                    mRefresh.finishRefreshing();
                    mRefresh.finishLoadmore();
                }

                @Override
                public void onCancelled(CancelledException cex) {
                    if (page > 1) page--;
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
    }

    /**
     * Redraws the list from mList after each successful load, on the first page and on later pages
     * alike.
     */
    private void setData() {
        mGoodAdapter.resetData(mList);
        mGoodAdapter.notifyDataSetChanged();
    }

    /**
     * Returns true for chars in the accepted ranges: NUL, tab, LF, CR, 0x20–0xD7FF and
     * 0xE000–0xFFFD.
     */
    private static boolean isEmojiCharacter(char codePoint)
    {
        return (codePoint == 0x0) ||
                (codePoint == 0x9) ||
                (codePoint == 0xA) ||
                (codePoint == 0xD) ||
                ((codePoint >= 0x20) && (codePoint <= 0xD7FF)) ||
                ((codePoint >= 0xE000) && (codePoint <= 0xFFFD)) ||
                ((codePoint >= 0x10000) && (codePoint <= 0x10FFFF));
    }
}

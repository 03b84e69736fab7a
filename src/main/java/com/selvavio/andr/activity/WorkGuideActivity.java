/*
 * Lists service-guide categories, each with a grid of entries, and routes a tapped entry by its
 * code. onCreate calls initView to build a two-level adapter over mList, then creates the loading
 * dialog and calls getData. getData posts to the guide type-list endpoint, converts each element
 * of the reply's data array into a WorkGuideBaseBean with Gson and appends it to mList; setData
 * then refreshes the list. Entry taps open WorkGuideListActivity, WorkGuideWapActivity or an
 * installed map app. The static helpers isAvilible and openAppWithPackageName check for that app
 * and launch it by package name.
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
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.selvavio.andr.R;
import com.selvavio.andr.adapter.AAComAdapter;
import com.selvavio.andr.adapter.AAViewHolder;
import com.selvavio.andr.bean.BaseBean;
import com.selvavio.andr.bean.WorkGuideBaseBean;
import com.selvavio.andr.bean.WorkGuideBean;
import com.selvavio.andr.util.HttpUtil;
import com.selvavio.andr.util.ToastUtils;
import com.selvavio.andr.util.Tool;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 办事指南
 */
@ContentView(R.layout.activity_work_guide)
public class WorkGuideActivity extends BaseActivity {
    private final static String TAG = WorkGuideActivity.class.getName();

    @ViewInject(R.id.title)
    private TextView title;//标题
    @ViewInject(R.id.listview)
    private ListView mListview;

    /**
     * Backs the outer adapter. getData only appends to it and never clears it.
     */
    private ArrayList<WorkGuideBaseBean> mList = new ArrayList<>();
    private AAComAdapter mGoodAdapter;

    private WorkGuideBaseBean mBean;

    /**
     * These are the candidate map apps for code "3". They are tried in field order, and the first
     * one installed is launched.
     */
    private String aMapPkg = "com.autonavi.minimap";
    private String bMapPkg = "com.baidu.BaiduMap";
    private String tMapPkg = "com.tencent.map";
    private String gMapPkg = "com.google.android.apps.maps";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        x.view().inject(this);
        //初始化界面
        initView();
        // Created after initView and before getData, which shows it while the request runs.
        loadingDialog = createLoadingDialog(context, null);
        getData();
    }

    @Override
    protected void initView() {
        super.initView();
        title.setText("办事指南");
        // The outer adapter has one row per category showing its name, with a nested grid adapter
        // over that category's getTypeList().
        mGoodAdapter =
                new AAComAdapter<WorkGuideBaseBean>(WorkGuideActivity.this, R.layout.workguide_list_item, mList) {
                    @Override
                    public void convert(final AAViewHolder holder, WorkGuideBaseBean mt) {
                        TextView name_tv = holder.getTextView(R.id.name_tv);

                        name_tv.setText(mt.getName());
                        holder.getNoScrollGridView(R.id.gridview).setAdapter(new AAComAdapter<WorkGuideBean>(WorkGuideActivity.this, R.layout.work_guide_grid_item
                                , mt.getTypeList()) {
                            @Override
                            public void convert(final AAViewHolder holder, final WorkGuideBean mt) {
                                TextView action_tv = holder.getTextView(R.id.action_tv);
                                ImageView img = holder.getImage(R.id.iv);
                                RelativeLayout rela = holder.getRela(R.id.item_rl);
                                action_tv.setText(mt.getName());
                                // The icon is loaded only when attr1 is non-empty; default_head is
                                // passed to Tool.getImage as the placeholder resource.
                                if (!TextUtils.isEmpty(mt.getAttr1())) {
                                    Tool.getImage(WorkGuideActivity.this, mt.getAttr1(), R.mipmap.default_head, img, false);

                                }
                                // A tap dispatches on the entry's code string, which must not be
                                // null. "0" and "4" open WorkGuideListActivity with id, name and
                                // code. "1" and "2" open WorkGuideWapActivity with the matching
                                // type. "3" starts a map app. Any other code does nothing.
                                rela.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        //跳转
                                        if (mt.getCode().equals("0")) {

                                            // Codes "0" and "4" build identical intents;
                                            // WorkGuideListActivity reads the code extra to choose
                                            // between showing the creation time and showing
                                            // address and phone.
                                            Intent mIntent = new Intent();
                                            mIntent.putExtra("id", mt.getId());
                                            mIntent.putExtra("name", mt.getName());
                                            mIntent.putExtra("code", mt.getCode());
                                            mIntent.setClass(WorkGuideActivity.this, WorkGuideListActivity.class);
                                            startActivity(mIntent);
                                        } else if (mt.getCode().equals("4")) {
                                            Intent mIntent = new Intent();
                                            mIntent.putExtra("id", mt.getId());
                                            mIntent.putExtra("name", mt.getName());
                                            mIntent.putExtra("code", mt.getCode());
                                            mIntent.setClass(WorkGuideActivity.this, WorkGuideListActivity.class);
                                            startActivity(mIntent);
                                        } else if (mt.getCode().equals("2")) {
                                            // Under code "2", the entry named "预约办理" only shows a
                                            // toast instead of opening a page.
                                            if (mt.getName().equals("预约办理")) {
                                                ToastUtils.showToast("升级中···");
                                            } else {
                                                Intent mIntent = new Intent();
                                                mIntent.putExtra("id", mt.getId());
                                                // Code "2" sends type 2 and code "1" sends type 1;
                                                // WorkGuideListActivity sends type 5 to the same
                                                // page.
                                                mIntent.putExtra("type", 2);
                                                mIntent.putExtra("name", mt.getName());
                                                mIntent.setClass(WorkGuideActivity.this, WorkGuideWapActivity.class);
                                                startActivity(mIntent);
                                            }

                                        } else if (mt.getCode().equals("1")) {
                                            Intent mIntent = new Intent();
                                            mIntent.putExtra("id", mt.getId());
                                            mIntent.putExtra("type", 1);
                                            mIntent.putExtra("name", mt.getName());
                                            mIntent.setClass(WorkGuideActivity.this, WorkGuideWapActivity.class);
                                            startActivity(mIntent);
                                        } else if (mt.getCode().equals("3")) {//地图导航
                                            // The packages are checked in the order of the four
                                            // fields. If none is installed, a toast asks the user
                                            // to install a navigation app.
                                            if (isAvilible(WorkGuideActivity.this, aMapPkg)) {
                                                openAppWithPackageName(WorkGuideActivity.this, aMapPkg);
                                            } else if (isAvilible(WorkGuideActivity.this, bMapPkg)) {
                                                openAppWithPackageName(WorkGuideActivity.this, bMapPkg);
                                            } else if (isAvilible(WorkGuideActivity.this, tMapPkg)) {
                                                openAppWithPackageName(WorkGuideActivity.this, tMapPkg);
                                            } else if (isAvilible(WorkGuideActivity.this, gMapPkg)) {
                                                openAppWithPackageName(WorkGuideActivity.this, gMapPkg);
                                            } else {
                                                ToastUtils.showToast("未检测到地图导航软件，请下载后重试");
                                            }
                                        }

                                    }
                                });

                            }
                        });
                    }
                };
        mListview.setAdapter(mGoodAdapter);
        mListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {


            }
        });

    }


    /**
     * 点击事件
     *
     * @param view
     */
    @Event(type = View.OnClickListener.class, value = {R.id.back})
    private void onBtnClick(View view) {
        // Only the back button is registered; it closes the screen.
        switch (view.getId()) {
            case R.id.back:
                finish();
                break;
        }
    }

    private void getData() {
        // Without a network connection, noNetError reports it and no request or dialog is started.
        if (!HttpUtil.isNetworkConnected(this)) {
            noNetError();
            return;
        }
        dialogShow();
        JSONObject jsonObject = new JSONObject();

        // The body is an empty JSON object; Tool.getParams combines it with the type-list
        // endpoint.
        RequestParams params = Tool.getParams(jsonObject.toString(), this, "https://api.example/rest/guide/typeList");
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                dialogDismiss();
                BaseBean bean = BaseBean.praseJSONObject(result);
                if (bean != null) {
                    // This endpoint signals success with ret 1; any other value shows the server's
                    // msg.
                    if (bean.getRet() == 1) {
                        try {
                            // The raw result is parsed again to reach the "data" array. If that
                            // array is missing or not an array, getJSONArray throws a
                            // JSONException, which leads to the parse-failure toast.
                            JSONObject json = new JSONObject(result);
                            JSONArray jsonArray = json.getJSONArray("data");

                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject object = jsonArray.getJSONObject(i);
                                // Each element is turned back into a string so Gson can map it to
                                // WorkGuideBaseBean, including the type list the nested grid
                                // shows.
                                WorkGuideBaseBean item = new Gson().fromJson(object.toString(), WorkGuideBaseBean.class);
                                mList.add(item);
                            }
                            // Called once after all elements are appended, so the list refreshes a
                            // single time.
                            setData();
                        } catch (JSONException e) {
                            e.printStackTrace();
                            ToastUtils.showToast("服务器返回数据解析失败");
                        }
                    } else {
                        ToastUtils.showToast(bean.getMsg());
                    }
                } else {
                    ToastUtils.showToast("服务器返回数据解析失败");
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                ex.printStackTrace();
                httpError(ex);
                dialogDismiss();
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
                dialogDismiss();
            }

            @Override
            public void onFinished() {
                dialogDismiss();
            }
        });
    }

    private void setData() {
        // resetData receives mList itself, the same list the adapter was built with;
        // notifyDataSetChanged then redraws the rows.
        mGoodAdapter.resetData(mList);
        mGoodAdapter.notifyDataSetChanged();
    }

    /**
     * 按包名启动指定应用
     */
    public static void openAppWithPackageName(Context context, String packageName) {
        PackageInfo packageInfo = null;
        try {
            // getPackageInfo throws when the package is not installed. The exception is caught and
            // packageInfo stays null, so the method returns below without launching anything.
            packageInfo = context.getPackageManager().getPackageInfo(packageName, 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (packageInfo == null) {
            return;
        }

        // 通过getPackageManager()的queryIntentActivities方法遍历
        Intent intent = new Intent(Intent.ACTION_MAIN, null);
        // A MAIN action with the LAUNCHER category, limited to this package, matches the app's
        // launcher activities.
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        intent.setPackage(packageInfo.packageName);

        // Only the first match returned by queryIntentActivities is used.
        ResolveInfo resolveInfo = context.getPackageManager()
                .queryIntentActivities(intent, 0).iterator().next();
        if (resolveInfo != null) {
            // packagename = 参数packname
            String packageNames = resolveInfo.activityInfo.packageName;
            // 这个就是我们要找的该APP的LAUNCHER的Activity[组织形式：packagename.mainActivityname]
            String className = resolveInfo.activityInfo.name;

            // LAUNCHER Intent
            Intent intents = new Intent(Intent.ACTION_MAIN);
            intents.addCategory(Intent.CATEGORY_LAUNCHER);

            // 设置ComponentName参数1:packagename参数2:MainActivity路径
            ComponentName componentName = new ComponentName(packageNames,
                    className);
            // The explicit ComponentName makes the start intent target exactly that launcher
            // activity.
            intents.setComponent(componentName);
            context.startActivity(intents);
        }
    }

    /**
     * 检查手机上是否安装了指定的软件
     *
     * @param context
     * @param packageName ：应用包名
     * @return
     */
    public static boolean isAvilible(Context context, String packageName) {
        PackageManager packageManager = context.getPackageManager();// 获取packagemanager
        // Scans every installed package and compares names ignoring case. It returns true on the
        // first match and false when nothing matches, including when the list is empty.
        List<PackageInfo> packageInfos = packageManager.getInstalledPackages(0);// 获取所有已安装程序的包信息
        for (int i = 0; i < packageInfos.size(); i++) {
            // 循环判断是否存在指定包名
            if (packageInfos.get(i).packageName.equalsIgnoreCase(packageName))
                return true;
        }
        return false;
    }

}

/*
 * Runs a form for adding or editing one farm machine or implement, and posts it to the server. The
 * intent extras "from" and "detail" pick the labels, the visible rows and whether the fields,
 * crops, photos and status switches are filled from a passed bean. The picker's type list is
 * fetched on every resume. Selected photos come back in onActivityResult, are compressed, appended
 * to photos and uploaded one by one, and each local path is swapped for the returned URL. toSubmit
 * checks the fields in a fixed order, and submitContent posts them with the photos joined by
 * semicolons; photos, index, num and type are shared across these callbacks.
 */
package com.selvavio.andr.activity;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import cn.qqtheme.framework.picker.SinglePicker;
import cn.qqtheme.framework.util.ConvertUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.google.gson.Gson;
import com.luck.picture.lib.basic.PictureSelector;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.config.SelectMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.entity.MediaExtraInfo;
import com.luck.picture.lib.utils.MediaUtils;
import com.previewlibrary.GPreviewBuilder;
import com.selvavio.andr.R;
import com.selvavio.andr.bean.BaseBean;
import com.selvavio.andr.bean.DictTypeBean;
import com.selvavio.andr.bean.FileBaseBean;
import com.selvavio.andr.bean.MachineToolBean;
import com.selvavio.andr.bean.UserBean;
import com.selvavio.andr.bean.UserViewInfo;
import com.selvavio.andr.util.HttpUtil;
import com.selvavio.andr.util.MyLog;
import com.selvavio.andr.util.SqlUtil;
import com.selvavio.andr.util.ToastUtils;
import com.selvavio.andr.util.Tool;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.common.util.KeyValue;
import org.xutils.http.RequestParams;
import org.xutils.http.body.MultipartBody;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

import top.zibin.luban.Luban;
import top.zibin.luban.OnCompressListener;

/**
 * 新增/编辑农机、农具
 */
@ContentView(R.layout.activity_add_machine_tool)
public class AddMachineToolActivity extends BaseActivity {
    private static final String TAG = AddMachineToolActivity.class.getName();
    /**
     * 照片选择模式，1 为多图片选择
     */
    private int type = 1;
    /**
     * 设置图片选择类型
     */
    private int types = 0;
    /**
     * 照相权限
     */
    private static final int CAMERA_PERMISSIONS_REQUEST_CODE = 0x03;
    private static final int STORAGE_PERMISSIONS_REQUEST_CODE = 0x04;

    @ViewInject(R.id.title)
    private TextView title;
    @ViewInject(R.id.sure_tv)
    private TextView sure_tv;
    /**
     * Shows the crop chips and is also a click target (see onBtnClick) that opens crop selection.
     */
    @ViewInject(R.id.crops_layout)
    private LinearLayout crops_layout;
    @ViewInject(R.id.photo_layout)
    private LinearLayout photoLayout;
    /**
     * Turning this on hides task_ly, so a machine can't be marked as both busy with a task and
     * faulty at the same time.
     */
    @ViewInject(R.id.fault_switch)
    private Switch fault_switch;
    @ViewInject(R.id.task_switch)
    private Switch task_switch;
    @ViewInject(R.id.name_tv)
    private TextView name_tv;
    @ViewInject(R.id.name_et)
    private EditText name_et;
    @ViewInject(R.id.name_tv0)
    private TextView name_tv0;
    /**
     * A read-only TextView, unlike the other value fields: it is filled only by the type picker
     * opened from rl0 or by the bean in edit mode.
     */
    @ViewInject(R.id.name_et0)
    private TextView name_et0;
    @ViewInject(R.id.rl)
    private RelativeLayout rl;
    @ViewInject(R.id.name_tv1)
    private TextView name_tv1;
    @ViewInject(R.id.name_et1)
    private EditText name_et1;
    @ViewInject(R.id.rl1)
    private RelativeLayout rl1;
    @ViewInject(R.id.name_tv6)
    private TextView name_tv6;
    @ViewInject(R.id.name_et6)
    private EditText name_et6;
    @ViewInject(R.id.rl6)
    private RelativeLayout rl6;
    @ViewInject(R.id.name_tv2)
    private TextView name_tv2;
    @ViewInject(R.id.name_et2)
    private EditText name_et2;
    @ViewInject(R.id.name_tv7)
    private TextView name_tv7;
    @ViewInject(R.id.name_et7)
    private EditText name_et7;
    @ViewInject(R.id.rl7)
    private RelativeLayout rl7;
    @ViewInject(R.id.name_tv3)
    private TextView name_tv3;
    @ViewInject(R.id.falt_ly)
    private LinearLayout falt_ly;
    @ViewInject(R.id.task_ly)
    private LinearLayout task_ly;
    /**
     * Holds the two status switches and is shown only in edit mode; in add mode no status is sent.
     */
    @ViewInject(R.id.open_ly)
    private LinearLayout open_ly;

    @ViewInject(R.id.request_tv)
    private TextView request_tv;
    @ViewInject(R.id.request_tv1)
    private TextView request_tv1;
    @ViewInject(R.id.request_tv2)
    private TextView request_tv2;
    @ViewInject(R.id.request_tv3)
    private TextView request_tv3;
    @ViewInject(R.id.request_tv4)
    private TextView request_tv4;
    @ViewInject(R.id.request_tv5)
    private TextView request_tv5;
    private int mFrom;//1-农具 其他-农机
    private int misDetail;//0-详情 其他-新增
    private UserBean userBean;
    private int selectedBugIndex = 0;

    /**
     * These mirror the two switches through their listeners and are read only by submitContent to
     * derive the status code.
     */
    private boolean isTask;
    private boolean isFault;

    /**
     * Stays 1 until the end of initView computes the real tile width, so any layout built before
     * then uses tiny tiles.
     */
    private int imageWidth = 1;
    /**
     * Crop names split from mCrops on commas; toSubmit refuses to submit while this is empty.
     */
    private ArrayList<String> list = new ArrayList<>();
    /**
     * Labels for the type picker, replaced as a whole on each successful dictionary fetch.
     */
    private ArrayList<String> mDictList = new ArrayList<>();
    private String mCrops = "";
    private String mMachineTools = "";
    private MachineToolBean mMachineToolBean;
    private MachineToolBean.Picture picBean;

    /**
     * 照片设置开始
     */

    private List<String> photos = new ArrayList<>();
    /**
     * Real paths of the current picker selection only; they are replaced one by one with
     * compressed paths and then merged into photos and cleared.
     */
    List<String> localPhotos = new ArrayList<>();//本地图片地址

    /**
     * Remaining photo slots, recomputed as maxNum minus photos.size() each time the grid is
     * rebuilt; it controls whether an add tile is shown and is passed to the picker as its limit.
     */
    private int num = 0;
    private int maxNum = 8;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        x.view().inject(this);
        initView();
    }

    @Override
    protected void initView() {
        super.initView();
        // Starts with an empty message; uploadFiles replaces it with a dialog that names the file
        // number.
        loadingDialog = createLoadingDialog(context, "");
        // Both extras default to 0, so a missing "detail" extra takes the edit branch, which reads
        // the "bean" extra.
        mFrom = getIntent().getIntExtra("from", 0);
        misDetail = getIntent().getIntExtra("detail", 0);
        if (misDetail == 0) {
            mMachineToolBean = (MachineToolBean) getIntent().getSerializableExtra("bean");
            // Images are stored as one semicolon-separated string, the same format submitContent
            // builds when it joins photos.
            String[] itemImg = mMachineToolBean.getImgs().split(";");
            photos = new ArrayList<>(itemImg.length);
            Collections.addAll(photos, itemImg);
            // This early call lays out the saved photos with the default imageWidth of 1; the call
            // at the end of initView redraws them at the computed size.
            setImageLayout();
            mCrops = mMachineToolBean.getCrops();
            // Crops are comma-separated, the same format the crop selection screen returns in its
            // "cropstring" extra.
            String[] itemCrop = mCrops.split(",");
            list = new ArrayList<>(itemCrop.length);
            Collections.addAll(list, itemCrop);
            setCropsLayout(list);
            // Implement mode hides the horsepower, licence plate and daily volume rows, which only
            // machines fill in.
            if (mFrom == 1) {
                rl1.setVisibility(View.GONE);
                rl6.setVisibility(View.GONE);
                rl7.setVisibility(View.GONE);
                title.setText("农具详情");
                name_tv0.setText("农具类型");
                name_tv.setText("农具型号");
                name_tv2.setText("作业幅宽");
                name_et0.setText(mMachineToolBean.getMachineType());
                name_et.setText(mMachineToolBean.getModel());
                name_et2.setText(mMachineToolBean.getWide());
            } else {
                rl1.setVisibility(View.VISIBLE);
                rl6.setVisibility(View.VISIBLE);
                rl7.setVisibility(View.VISIBLE);
                title.setText("农机详情");
                name_tv0.setText("车辆类型");
                name_tv.setText("农机型号");
                name_tv6.setText("车牌号码");
                name_tv1.setText("农机马力");
                name_tv2.setText("作业幅宽");
                name_tv7.setText("日作业量");
                name_et0.setText(mMachineToolBean.getMachineType());
                name_et.setText(mMachineToolBean.getModel());
                name_et6.setText(mMachineToolBean.getLicense());
                name_et1.setText(mMachineToolBean.getHorsepower());
                name_et2.setText(mMachineToolBean.getWide());
                name_et7.setText(mMachineToolBean.getWorkvolume());
            }
            open_ly.setVisibility(View.VISIBLE);
            // The listeners are attached before the status is applied below, so setChecked fires
            // them and sets isTask, isFault and task_ly visibility to match the saved status.
            task_switch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    isTask = isChecked;
                }
            });
            fault_switch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    isFault = isChecked;
                    if (isFault) {
                        task_ly.setVisibility(View.GONE);
                    } else {
                        task_ly.setVisibility(View.VISIBLE);
                    }
                }
            });
            // Status "1" leaves both switches off, "2" turns on the task switch and "3" the fault
            // switch; any other value leaves the switches as they are. submitContent maps them
            // back the same way.
            if (mMachineToolBean.getStatus().equals("1")) {
                task_switch.setChecked(false);
                fault_switch.setChecked(false);
            } else if (mMachineToolBean.getStatus().equals("2")) {
                task_switch.setChecked(true);
                fault_switch.setChecked(false);
            } else if (mMachineToolBean.getStatus().equals("3")) {
                task_switch.setChecked(false);
                fault_switch.setChecked(true);
            }
        } else {
            // Add mode only sets labels and hints; every field starts empty.
            open_ly.setVisibility(View.GONE);
            if (mFrom == 1) {
                rl1.setVisibility(View.GONE);
                rl6.setVisibility(View.GONE);
                rl7.setVisibility(View.GONE);
                title.setText("新增农具");
                name_tv0.setText("农具类型");
                name_et0.setHint("请填写农具类型");
                name_tv.setText("农具型号");
                name_et.setHint("请填写农具型号");
                name_tv2.setText("作业幅宽");
                name_et2.setHint("请填写作业幅宽");
            } else {
                rl1.setVisibility(View.VISIBLE);
                rl6.setVisibility(View.VISIBLE);
                rl7.setVisibility(View.VISIBLE);
                title.setText("新增农机");
                name_tv0.setText("车辆类型");
                name_et0.setHint("请填写车辆类型");
                name_tv.setText("农机型号");
                name_et.setHint("请填写农机型号");
                name_tv6.setText("车牌号码");
                name_et6.setHint("请填写车牌号码");
                name_tv1.setText("农机马力");
                name_et1.setHint("请填写农机马力");
                name_tv2.setText("作业幅宽");
                name_et2.setHint("请填写作业幅宽");
                name_tv7.setText("日作业量");
                name_et7.setHint("请填写日作业量");
            }
        }
        // Two tiles share a row after 80 dp of side space. For example, a 1080 px window with 80
        // dp equal to 240 px gives (1080 - 240) / 2 = 420 px per tile.
        imageWidth = (Tool.getwindowWidth(context) - Tool.dip2px(context, 80)) / 2;
        setImageLayout();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Fetching here rather than in onCreate refreshes the type list each time the screen
        // returns to the front, for example after the crop screen or the image picker closes.
        getserviceList();
    }

    /**
     * Rebuilds the whole photo grid from photos, two tiles per row, plus an add tile while slots
     * remain. With 3 photos num is 5: row one holds photos 0 and 1, row two holds photo 2 and the
     * add tile, and the odd count skips the final row. With 4 photos the add tile gets a row of
     * its own; with 8, num is 0 and no add tile appears.
     */
    private void setImageLayout() {
        num = maxNum - photos.size();
        photoLayout.removeAllViews();
        // The preview data is rebuilt on every layout, so its positions always match photos.
        List<UserViewInfo> datas = new ArrayList<>();
        for (int i = 0; i < photos.size(); i++) {
            String string = photos.get(i);
            UserViewInfo data = new UserViewInfo(string);
            datas.add(data);
        }
        for (int i = 0; i < photos.size(); i++) {
            //每行两张，偶数下标开新行
            if (i % 2 == 0) {
                LinearLayout linearLayout = new LinearLayout(context);
                linearLayout.setOrientation(LinearLayout.HORIZONTAL);
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                layoutParams.setMargins(0, Tool.dip2px(context, 10), 0, 0);
                linearLayout.setLayoutParams(layoutParams);
                setItemView(datas, i, linearLayout);
                if ((i + 1) < photos.size()) {
                    setItemView(datas, i + 1, linearLayout);
                } else if (num != 0) {
                    LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    View layout = inflater.inflate(R.layout.image, null, false);
                    ImageView imageView = layout.findViewById(R.id.imageView);
                    LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams(imageWidth, imageWidth);
                    linearParams.rightMargin = 15;
                    imageView.setLayoutParams(linearParams);
                    imageView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // type and types are set before the permission check because the
                            // picker call and onActivityResult both read them later.
                            type = 1;
                            types = SelectMimeType.ofImage();
                            autoObtainStoragePermission();
                        }
                    });
                    linearLayout.addView(layout);
                }
                photoLayout.addView(linearLayout);
            }
        }
        // Only an even count needs a separate add row; with an odd count the add tile has already
        // been placed beside the last photo.
        if ((photos.size() % 2) == 0 && num != 0) {
            LinearLayout linearLayout = new LinearLayout(context);
            linearLayout.setOrientation(LinearLayout.HORIZONTAL);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            layoutParams.setMargins(0, Tool.dip2px(context, 10), 0, 0);
            linearLayout.setLayoutParams(layoutParams);
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View layout = inflater.inflate(R.layout.image, null, false);
            ImageView imageView = layout.findViewById(R.id.imageView);
            LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams(imageWidth, imageWidth);
            linearParams.rightMargin = 15;
            imageView.setLayoutParams(linearParams);
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    type = 1;
                    types = SelectMimeType.ofImage();
                    autoObtainStoragePermission();
                }
            });
            linearLayout.addView(layout);
            photoLayout.addView(linearLayout);
        }

    }

    /**
     * Adds one photo tile with a delete button and a tap-to-preview action to the given row. The
     * tile is imageWidth minus a 10 dp margin on each side, so tile plus right margin fills the
     * same imageWidth slot as the add tile.
     */
    private void setItemView(List<UserViewInfo> infos, int i, LinearLayout linearLayout) {
        View layout = View.inflate(context, R.layout.layout_add_image_view, null);
        int margin = Tool.dip2px(context, 10);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(imageWidth - margin, imageWidth - margin);
        layoutParams.rightMargin = margin;
        layout.setLayoutParams(layoutParams);
        ImageView imageView = layout.findViewById(R.id.image_view);
        ImageView delete_iv = layout.findViewById(R.id.delete_iv);
        Glide.with(this).load(photos.get(i)).apply(new RequestOptions().centerCrop()).into(imageView);
        // The captured index stays valid because every removal rebuilds the grid through
        // setImageLayout, which rebinds all tiles to their new positions.
        int finalI = i;
        delete_iv.setOnClickListener(v -> {
            // The photo is removed only when the dialog's handler receives what 101; any other
            // message leaves the list unchanged.
            Tool.createNoticeDialog(AddMachineToolActivity.this, "确定", "取消", "提示", "确定要删除这张照片么？", "", new Handler() {
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);
                    switch (msg.what) {
                        case 101:
                            photos.remove(finalI);
                            setImageLayout();
                            break;
                    }
                }
            });
        });
        imageView.setOnClickListener(v -> {
            int[] location = new int[2];
            imageView.getLocationOnScreen(location);
            // Stores the tile's on-screen rectangle on the matching preview entry before the
            // preview opens at that same index.
            infos.get(finalI).setBounds(new Rect(location[0], location[1], location[0] + imageView.getWidth(), location[1] + imageView.getHeight()));
            GPreviewBuilder.from(AddMachineToolActivity.this)
                    .setData(infos)
                    .setCurrentIndex(finalI)
                    .setSingleFling(true)
                    .setDrag(false)
                    .setType(GPreviewBuilder.IndicatorType.Number)
                    .start();
        });
        linearLayout.addView(layout);
    }

    //+++++++++++++++++++++++++++++++照片设置结束+++++++++++++++++++++++++++++++++++

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Click handlers for the listed view ids are bound through the annotation rather than set in
     * code.
     */
    @Event(type = View.OnClickListener.class, value = {R.id.back, R.id.crops_layout, R.id.rl3, R.id.rl0, R.id.sure_tv})
    private void onBtnClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.rl0:
                // The picker shows mDictList as last fetched, so it is empty if the dictionary
                // request has not yet succeeded.
                SinglePicker<String> picker = new SinglePicker<>(this, mDictList);
                picker.setOffset(2);
                picker.setTextSize(14);
                picker.setCanceledOnTouchOutside(true);
                picker.setHeight(Tool.getwindowHeight(AddMachineToolActivity.this) * 2 / 5);
                picker.setDividerColor(getResources().getColor(R.color.line_gray1));
                picker.setCancelTextColor(getResources().getColor(R.color.text_blackh_80));
                picker.setSubmitTextColor(getResources().getColor(R.color.main_tab_select));
                picker.setTopLineColor(getResources().getColor(R.color.line_gray0));
                picker.setTextColor(getResources().getColor(R.color.black_ll));
                picker.setCancelTextSize(14);
                picker.setSubmitTextSize(14);
                picker.setTopHeight(50);
                picker.setLineSpaceMultiplier(3);
                picker.setTopPadding(ConvertUtils.toPx(this, 10));
                // Preselects and titles the first label only when there is one, to avoid an index
                // error on an empty list.
                if (mDictList.size() > 0) {
                    picker.setSelectedItem(mDictList.get(0));
                    picker.setTitleText(mDictList.get(0) + "");
                }
                picker.setOnItemPickListener(new SinglePicker.OnItemPickListener<String>() {
                    @Override
                    public void onItemPicked(int index, String item) {
                        // The chosen label becomes the value that toSubmit checks first and
                        // submitContent sends as machineType.
                        name_et0.setText(item.toString());
                    }
                });
                picker.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        picker.dismiss();
                    }
                });
                // Keeps the picker title in step with the item under the wheel while it scrolls.
                picker.setOnWheelListener(new SinglePicker.OnWheelListener<String>() {
                    @Override
                    public void onWheeled(int index, String item) {
                        picker.setTitleText(item.toString());
                    }
                });
                picker.show();
                break;
            case R.id.crops_layout:
            // Both open crop selection; its result is handled by the resultCode 101 branch of
            // onActivityResult, which does not look at the request code 2 used here.
            case R.id.rl3:
                Intent intent = new Intent();
                intent.setClass(this, CropSelectListActivity.class);
                startActivityForResult(intent, 2, new Bundle());
                break;
            case R.id.sure_tv:
                toSubmit();
                break;
        }
    }

    /**
     * Checks fields in screen order and stops at the first empty one with a toast. Implement mode
     * skips the licence, horsepower and daily volume checks, which apply only to the rows machine
     * mode shows; both modes require at least one crop and one photo.
     */
    private void toSubmit() {
        if (mFrom == 1) {
            if (TextUtils.isEmpty((name_et0).getText().toString())) {
                ToastUtils.showToast("请选择农具类型");
                return;
            }
            if (TextUtils.isEmpty((name_et).getEditableText().toString())) {
                ToastUtils.showToast("请填写农具型号");
                return;
            }
            if (TextUtils.isEmpty((name_et2).getEditableText().toString())) {
                ToastUtils.showToast("请输入作业幅宽");
                return;
            }
            if (list.size() == 0) {
                ToastUtils.showToast("请选择作物类型");
                return;
            }
            if (photos.size() == 0) {
                ToastUtils.showToast("请添加图片");
                return;
            }
            submitContent();
        } else {
            if (TextUtils.isEmpty((name_et0).getText().toString())) {
                ToastUtils.showToast("请选择车辆类型");
                return;
            }
            if (TextUtils.isEmpty((name_et).getEditableText().toString())) {
                ToastUtils.showToast("请填写农机型号");
                return;
            }
            if (TextUtils.isEmpty((name_et6).getEditableText().toString())) {
                ToastUtils.showToast("请输入车牌号码");
                return;
            }
            if (TextUtils.isEmpty((name_et1).getEditableText().toString())) {
                ToastUtils.showToast("请输入农机马力");
                return;
            }
            if (TextUtils.isEmpty((name_et2).getEditableText().toString())) {
                ToastUtils.showToast("请输入作业幅宽");
                return;
            }
            if (TextUtils.isEmpty((name_et7).getEditableText().toString())) {
                ToastUtils.showToast("请输入日作业量");
                return;
            }
            if (list.size() == 0) {
                ToastUtils.showToast("请选择作物类型");
                return;
            }
            if (photos.size() == 0) {
                ToastUtils.showToast("请添加图片");
                return;
            }
            submitContent();
        }
    }

    private void submitContent() {
        if (!HttpUtil.isNetworkConnected(this)) {
            noNetError();
            return;
        }
        userBean = SqlUtil.getUser();
        String itemPic = "";
        // Appends a semicolon after each entry and trims the last one once the final index is
        // reached, so ["a", "b"] becomes "a;b". An empty list stays "", which toSubmit already
        // rules out.
        for (int j = 0; j < photos.size(); j++) {
            itemPic += photos.get(j) + ";";
            if (j == (photos.size() - 1)) {
                itemPic = itemPic.substring(0, itemPic.length() - 1);
            }
        }
        JSONObject obj = new JSONObject();
        String path = "";
        try {
            // Every field is sent in both modes; in implement mode the hidden rows send whatever
            // text they hold.
            obj.put("number", 1);
            obj.put("imgs", itemPic);
            obj.put("machineType", (name_et0).getText().toString());
            // Implement mode (from 1) sends type 2, and machine mode with the default from of 0
            // sends type 1.
            obj.put("type", mFrom + 1);
            obj.put("crops", mCrops);
            obj.put("model", (name_et).getEditableText().toString());
            obj.put("license", (name_et6).getEditableText().toString());
            obj.put("horsepower", (name_et1).getEditableText().toString());
            obj.put("wide", (name_et2).getEditableText().toString());
            obj.put("workvolume", (name_et7).getEditableText().toString());
            // Edit mode adds the status and the bean's id and uses the edit endpoint; any other
            // detail value uses the add endpoint with neither field.
            if (misDetail == 0) {
                // Fault takes priority over task: fault on gives "3", task on alone gives "2",
                // both off gives "1", the inverse of the mapping in initView.
                obj.put("status", isFault ? "3" : isTask ? "2" : "1");
                path = "https://server.example/rest/machine/edit";
                obj.put("id", mMachineToolBean.getId());
            } else path = "https://server.example/rest/machine/add";

        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        RequestParams params = Tool.getParams(obj.toString(), this, path);

        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                MyLog.e("ss", "result ===>" + result);
                BaseBean bean = BaseBean.praseJSONObject(result);
                if (bean != null) {
                    // On ret 0 the result code 2 is set for the caller before finishing; any other
                    // ret keeps the form open and shows the server's message.
                    if (bean.getRet() == 0) {
                        ToastUtils.showToast("已提交");
                        setResult(2);
                        AddMachineToolActivity.this.finish();
                    } else {
                        ToastUtils.showToast(bean.getMsg());
                    }
                } else {
                    httpDataError();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                ex.printStackTrace();
                httpError(ex);
                // onFinished also dismisses the dialog, so a failed request closes it twice.
                dialogDismiss();
            }

            @Override
            public void onFinished() {
                dialogDismiss();
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }
        });
    }

    /**
     * Rebuilds the crop chips. Each chip's text is read from the list field rather than the
     * parameter, which matches only because every caller passes that field.
     */
    private void setCropsLayout(List<String> list) {
        crops_layout.removeAllViews();
        if (list.size() > 0) {
            for (int i = 0; i < list.size(); i++) {
                TextView textView = new TextView(context);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                params.rightMargin = Tool.dip2px(context, 10);
                textView.setBackgroundResource(R.drawable.kuang_green_bg3);
                textView.setPadding(20, 15, 20, 15);
                textView.setLayoutParams(params);
                textView.setText(this.list.get(i));
                crops_layout.addView(textView);
            }

        }
    }

    /**
     * Loads the type labels for the picker: implement mode asks for dictType "tool_type" and any
     * other mode for "machine_type". On ret 0 it replaces mDictList with each entry's label in
     * server order.
     */
    private void getserviceList() {
        if (!HttpUtil.isNetworkConnected(this)) {
            noNetError();
        } else {
            JSONObject obj = new JSONObject();
            try {
                if (mFrom == 1) {
                    obj.put("dictType", "tool_type");
                }else {
                    obj.put("dictType", "machine_type");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
            String path = "https://server.example/rest/user/getDictType";
            RequestParams params = Tool.getParams(obj.toString(), this, path);

            x.http().post(params, new Callback.CommonCallback<String>() {
                @Override
                public void onSuccess(String result) {
                    MyLog.e("ss", "result ===>" + result);
                    BaseBean bean = BaseBean.praseJSONObject(result);
                    if (bean != null) {
                        if (bean.getRet() == 0) {
                            // A new list is assigned rather than clearing the old one, so a picker
                            // already built keeps the labels it was given.
                            mDictList = new ArrayList<>();
                            JSONArray dictArray = JSON.parseArray(bean.getData());

                            for (int i = 0; i < dictArray.size(); i++) {
                                DictTypeBean dictTypeBean = dictArray.getObject(i, DictTypeBean.class);
                                mDictList.add(dictTypeBean.getDictLabel());
                            }
                        } else {
                            ToastUtils.showToast(bean.getMsg());
                        }
                    } else {
                        httpDataError();
                    }
                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    ex.printStackTrace();
                    httpError(ex);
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
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        //188 为图片选择器的请求码
        if (requestCode == 188 && resultCode == RESULT_OK) {
            List<LocalMedia> selectList = PictureSelector.obtainSelectorList(data);
            for (LocalMedia media : selectList) {
                // When the selector reports no size, it is read from the file itself, for images
                // or videos depending on the MIME type.
                if (media.getWidth() == 0 || media.getHeight() == 0) {
                    if (PictureMimeType.isHasImage(media.getMimeType())) {
                        MediaExtraInfo imageExtraInfo = MediaUtils.getImageSize(this, media.getPath());
                        media.setWidth(imageExtraInfo.getWidth());
                        media.setHeight(imageExtraInfo.getHeight());
                    } else if (PictureMimeType.isHasVideo(media.getMimeType())) {
                        MediaExtraInfo videoExtraInfo = MediaUtils.getVideoSize(this, media.getPath());
                        media.setWidth(videoExtraInfo.getWidth());
                        media.setHeight(videoExtraInfo.getHeight());
                    }
                }
                // Only the real file path is kept for compression; the width and height filled in
                // above are not stored.
                if (type == 1) {
                    localPhotos.add(media.getRealPath());
                }
            }
            // Compresses the whole selection, writes output to the app cache directory and leaves
            // small files as they are (ignoreBy takes a size in KB, here 1500). The listener is
            // called once for each index.
            if (type == 1) {
                //使用 Luban 压缩所选图片
                Luban.with(context)
                        .load(localPhotos) //传入要压缩的图片列表
                        .ignoreBy(1500)
                        .setTargetDir(getCacheDir().getAbsolutePath())
                        .setCompressListener(new OnCompressListener() { //设置回调
                            @Override
                            public void onStart() {
                                MyLog.e("TAG", "开始压缩");
                            }

                            @Override
                            public void onSuccess(int index, File file) {
                                //压缩成功，替换为压缩后的图片文件
                                localPhotos.set(index, file.getAbsolutePath());
                                MyLog.e("TAG", "压缩成功" + index);


                                // Photos are merged and uploaded only when the callback for the
                                // last index succeeds. If an earlier file fails, that entry keeps
                                // its original path. If the last file fails, onError passes its
                                // original file here, so the selection is still merged.
                                if (index == localPhotos.size() - 1) {
                                    // Merging before the clear lets the grid show the new local
                                    // paths at once; resetting index to 0 makes upload scan from
                                    // the first photo and skip entries that are already URLs.
                                    photos.addAll(localPhotos);
                                    localPhotos.clear();
                                    setImageLayout();
                                    AddMachineToolActivity.this.index = 0;
                                    upload();
                                }
                            }

                            @Override
                            public void onError(int index, Throwable e) {
                                MyLog.e("TAG", "压缩失败");
                                // The original file stands in for the compressed copy.
                                onSuccess(index, new File(localPhotos.get(index)));
                            }
                        }).launch();// 启动压缩

            }
        } else if (resultCode == 101) {
            // The crop screen reports through result code 101 with a comma-separated "cropstring";
            // an empty string keeps the previous crops.
            String cropString = data.getStringExtra("cropstring");
            if (!TextUtils.isEmpty(cropString)) {
                mCrops = cropString;
                String[] itemCrop = cropString.split(",");
                list = new ArrayList<String>(itemCrop.length);
                Collections.addAll(list, itemCrop);
                setCropsLayout(list);
            }
        }
    }

    //上传图片
    private int index = 0;

    /**
     * Walks photos from index and uploads the first entry that does not start with "http";
     * uploadFiles' success callback advances index and calls back here. For example, with [URL,
     * local] index 0 is skipped, the local file at index 1 is uploaded and replaced, index becomes
     * 2, and the finish toast shows with index reset to 0.
     */
    private void upload() {
        if (type == 1) {
            if (index < photos.size()) {
                String item = photos.get(index);
                if (item.startsWith("http")) {
                    index++;
                    upload();
                } else {
                    uploadFiles();
                }
            } else {
                index = 0;
                ToastUtils.showToast("文件上传完成");
            }
        }
    }

    //上传当前下标对应的本地图片
    private void uploadFiles() {
        if (!HttpUtil.isNetworkConnected(this)) {
            noNetError();
            return;
        }
        // The message number is 1-based, so index 1 shows as the second file.
        loadingDialog = createLoadingDialog(this, "开始上传第" + (index + 1) + "个文件");
        dialogShow();
        String url = "https://server.example/rest/user/upload";


        RequestParams params = new RequestParams(Tool.serverUrl(url));


        // 添加到multipart请求体
        List<KeyValue> list2 = new ArrayList<>();
        // The part name "file" must match the server's parameter name; the file is read from the
        // current local path.
        KeyValue keyValue = new KeyValue("file", new File(photos.get(index)));//第一个参数要和服务器端参数名字一一对应
        list2.add(keyValue);
        MultipartBody multipartBody = new MultipartBody(list2, "UTF-8");
        params.setRequestBody(multipartBody);
        MyLog.e(TAG, params.toString());

        x.http().post(params, new Callback.CommonCallback<String>() {

            @Override
            public void onSuccess(String result) {
                Log.e("请求成功", "getData成功" + result);

                // The dialog is closed before parsing, so it is gone even if the response cannot
                // be read.
                if (loadingDialog != null && loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
                FileBaseBean bean = new Gson().fromJson(result, FileBaseBean.class);

                if (bean != null) {
                    if (bean.getCode() == 0) {
                        if (type == 1) {
                            // The local path is replaced in place by the returned URL, so
                            // submitContent later sends only URLs. A non-zero code drops the
                            // photos not yet uploaded and shows a message.
                            photos.set(index, bean.getUrl());
                        }
                        // index is advanced only after a successful upload; the recursive call
                        // then moves on to the next local entry.
                        AddMachineToolActivity.this.index++;
                        upload();
                    } else {
                        ToastUtils.showToast("上传失败");
                        dropLocalPhotos();
                    }
                } else httpDataError();
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                ex.printStackTrace();
                // A network error also drops every photo not yet uploaded, so the grid and the
                // later submit hold only URLs.
                httpError(ex);
                if (loadingDialog != null && loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
                dropLocalPhotos();
            }

            @Override
            public void onCancelled(CancelledException cex) {
                // Cancelling only closes the dialog and leaves photos and index untouched.
                if (loadingDialog != null && loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
            }

            @Override
            public void onFinished() {

            }
        });

    }

    /**
     * Removes every entry that is still a local path and redraws the grid. The loop runs backwards
     * so that a removal doesn't shift entries not yet checked: for [URL, local, local] it removes
     * index 2 and then index 1.
     */
    private void dropLocalPhotos() {
        for (int i = photos.size() - 1; i >= 0; i--) {
            if (!photos.get(i).startsWith("http")) {
                photos.remove(i);
            }
        }
        // Reset so the next selection's upload starts scanning from the first photo.
        index = 0;
        setImageLayout();
    }

    //动态申请权限
    private void autoObtainStoragePermission() {
        // All three permissions must already be granted to open the picker directly; if any is
        // missing, all three are requested under the camera request code.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            // num limits the picker to the free slots.
            Tool.ChoosePhoto(this, num, types);
        } else {
            // 缺少拍照或读写存储的权限，去申请
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, CAMERA_PERMISSIONS_REQUEST_CODE);
        }
    }


    /**
     * 动态申请权限回调
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only the first grant result, which is the camera in the requested order, decides whether
        // the picker opens.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case CAMERA_PERMISSIONS_REQUEST_CODE:
                // 请求被取消时结果数组为空
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {// 被允许了
                    Tool.ChoosePhoto(AddMachineToolActivity.this, num, types);
                } else {// 被禁止了
                    // On refusal a dialog is shown, and its what 101 opens the system settings
                    // screen.
                    Tool.createNoticeDialog(AddMachineToolActivity.this, "确定", "取消", "提示", "相机、存储权限被禁用，请前往设置？", "", new Handler() {
                        public void handleMessage(Message msg) {
                            super.handleMessage(msg);
                            switch (msg.what) {
                                case 101:
                                    Intent intent = new Intent(Settings.ACTION_SETTINGS);
                                    startActivity(intent);
                                    break;
                            }
                        }
                    });
                }
            default:
                break;
        }
    }
}

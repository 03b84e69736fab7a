/*
 * Shows a full-screen bottom popup in which a donor confirms a wish-item donation, choosing
 * anonymity and entering a name, phone number and optional invoice title. The constructor builds
 * the views, fills in the item text, starts a fetch of the user's saved invoice titles and asks
 * Tool.isAutoInvoice whether the invoice section should appear. The fetched list feeds a nested
 * InvoiceTitlePop picker, whose callback writes into the shared selectedTitleBean. The name
 * field's watcher also rewrites that bean while invoicing is on. The confirm button hands the
 * anonymity string, that bean, the name and the phone to the caller's PopListener.
 */
package com.selvavio.andr.views;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.selvavio.andr.R;
import com.selvavio.andr.activity.AddEditInvoiceTitleActivity;
import com.selvavio.andr.activity.LoginActivity;
import com.selvavio.andr.bean.BaseResponse;
import com.selvavio.andr.bean.InvoiceConfigBean;
import com.selvavio.andr.bean.InvoiceTitleBean;
import com.selvavio.andr.bean.PageResponse;
import com.selvavio.andr.bean.WishDonateItemBean;
import com.selvavio.andr.util.HttpUtil;
import com.selvavio.andr.util.ToastUtils;
import com.selvavio.andr.util.TokenManager;
import com.selvavio.andr.util.Tool;

import java.util.ArrayList;
import java.util.List;

import org.xutils.common.Callback;
import org.xutils.ex.HttpException;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * Holds the popup's view references and the invoice state that the listeners below read and write
 * after construction.
 */
public class WishCreateOrderPop extends PopupWindow {
    private WishDonateItemBean bean;
    private Activity context;
    private RelativeLayout pop_linearlayout;
    private View mMenuView = null;

    private ImageView cancel_iv;
    private TextView sure_tv;
    private ImageView radio_view;
    private LinearLayout radioLy;
    private TextView tip_tv;
    private PopListener popListener;
    private EditText name_et, phone_et;
    private TextView title, title1;

    /**
     * Holds either the literal "false" or "true"; the confirm button passes this string on
     * unchanged.
     */
    private String isAnonymous;

    /**
     * The listener argument is wired only to the close icon, so dismissing is up to the caller.
     * The bean must be non-null, because its fields are read during construction.
     */
    public WishCreateOrderPop(Activity context, View.OnClickListener listener, PopListener popListener, WishDonateItemBean bean) {
        super(context);
        this.context = context;
        this.popListener=popListener;

        this.bean=bean;

        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        // 布局填充得到 view 对象
        mMenuView = inflater.inflate(R.layout.wish_pair_creat_order, null);

        // 得到根布局 ：
        pop_linearlayout = (RelativeLayout) mMenuView.findViewById(R.id.layout);

        title = (TextView) mMenuView.findViewById(R.id.title);
        title1 = (TextView) mMenuView.findViewById(R.id.title1);
        cancel_iv = (ImageView) mMenuView.findViewById(R.id.cancel_iv);
        sure_tv = (TextView) mMenuView.findViewById(R.id.sure_tv);
        radio_view = (ImageView) mMenuView.findViewById(R.id.radio_view);
        radioLy = (LinearLayout) mMenuView.findViewById(R.id.radio_ly);
        tip_tv = (TextView) mMenuView.findViewById(R.id.tip_tv);

        name_et = (EditText) mMenuView.findViewById(R.id.name_et);
        phone_et = (EditText) mMenuView.findViewById(R.id.phone_et);

        invoice_ly = (LinearLayout) mMenuView.findViewById(R.id.invoice_ly);
        invoice_title_et = (TextView) mMenuView.findViewById(R.id.invoice_title_et);
        invoice_number_rl = (RelativeLayout) mMenuView.findViewById(R.id.invoice_number_rl);
        invoice_number_tv = (TextView) mMenuView.findViewById(R.id.invoice_number_tv);
        invoice_title_rl = (RelativeLayout) mMenuView.findViewById(R.id.invoice_title_rl);



        // The popup width is the display width in pixels, while its height is left as
        // MATCH_PARENT.
        @SuppressWarnings("deprecation")
        int width = context.getWindowManager().getDefaultDisplay().getWidth();
        @SuppressWarnings("deprecation")
        int height = context.getWindowManager().getDefaultDisplay().getHeight();


        // 设置弹出窗体的View
        this.setContentView(mMenuView);
        // 设置弹出窗体的高
        this.setHeight(RelativeLayout.LayoutParams.MATCH_PARENT);
        // 设置弹出窗体的宽
        this.setWidth(width);
        // 设置弹出窗体可点击
        this.setFocusable(true);
        // 设置弹出窗体动画效果
        this.setAnimationStyle(R.style.BottomDialog_Animation);
        // 实例化一个ColorDrawable颜色为半透明
        ColorDrawable dw = new ColorDrawable(
                context.getResources().getColor(R.color.transparent_70));
        // 设置弹出窗体的背景
        this.setBackgroundDrawable(dw);

        // Every popup starts as non-anonymous, with the unselected icon to match.
        isAnonymous = "false";
        radio_view.setImageResource(R.mipmap.wish_pay_normal_ic);
        radioLy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each tap flips between the two literals and swaps the icon, so an even number of
                // taps leaves the donation non-anonymous.
                if (isAnonymous == "false") {
                    isAnonymous = "true";
                    radio_view.setImageResource(R.mipmap.wish_pay_selected_ic);
                } else {
                    isAnonymous = "false";
                    radio_view.setImageResource(R.mipmap.wish_pay_normal_ic);
                }
            }
        });

        tip_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only shows an explanation of what anonymity affects; the handler acts on no
                // message codes.
                Tool.createNoticeDialogOneRed(
                        context,
                        "知道了",
                        "提示",
                        "如果选择匿名捐赠，仅前端公示捐赠时展示匿名，其他不受影响(如捐赠证书，结对卡等)。",
                        "",
                        new Handler(){@Override public void handleMessage(Message msg) {
                            super.handleMessage(msg);
                            switch (msg.what) {

                            }

                        }});
            }
        });

        // Masking drops the alpha byte so the color formats as six hex digits; for example
        // 0xFFE53935 & 0xffffff gives 0xE53935, which formats as "#E53935".
        int intColor = context.getResources().getColor(R.color.red) & 0xffffff;
        String hexColor = String.format("#%06X", intColor);
        String wishGoodDesc = bean.getWishGoodDesc();
        // The unit word placed between the count and the item name falls back to "个" when the
        // bean's description is null or empty.
        String danweiStr = "个"; // 默认为“个”
        if (!TextUtils.isEmpty(wishGoodDesc)) {
            danweiStr = wishGoodDesc;
        }
        // The amount and the recipient name are wrapped in font tags with that color, and the
        // school name stays plain text.
        title.setText(Html.fromHtml("捐赠<font color=\"" + hexColor + "\">" + bean.getWishGoodAmount() + "</font>元，为" + bean.getSchoolName() + "<font color=\"" + hexColor + "\">" + bean.getName() + "</font>购买"));
        // The quantity is always shown as 1, followed by the unit and the item name.
        title1.setText( "1"+ danweiStr + bean.getWishGoodName());


        // 设置按钮监听
        cancel_iv.setOnClickListener(listener);
        // Confirm reports the current values but does not dismiss the popup; the caller decides
        // what happens next.
        sure_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popListener.onDataPass(isAnonymous, selectedTitleBean, name_et.getText().toString(), phone_et.getText().toString());
            }
        });
        // 设置按钮监听
        title1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Tapping the item line shows a price explanation dialog, which again ignores its
                // handler messages.
                Tool.createNoticeDialogOneRed(
                        context,
                        "知道了",
                        "提示",
                        "该金额低于京东电商平台相同品类自营产品售价（含项目管理经费）。",
                        "",
                        new Handler(){@Override public void handleMessage(Message msg) {
                            super.handleMessage(msg);
                            switch (msg.what) {

                            }

                        }});
            }
        });

        // Opens the invoice title picker over this popup.
        invoice_title_rl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openInvoiceSelectPop();
            }
        });

        name_et.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // With invoicing on, each edit replaces the selected title with a fresh personal
                // title (type 0) named after the typed text, and hides the tax number row. Any
                // title chosen earlier in the picker is discarded.
                if(isInvoice ){
                    selectedTitleBean = new InvoiceTitleBean();
                    selectedTitleBean.setTitle(s.toString());
                    selectedTitleBean.setTitleType(0);
                    invoice_number_rl.setVisibility(View.GONE);

                    invoice_ly.setVisibility(View.VISIBLE);
                    invoice_title_et.setText(selectedTitleBean.getTitle());
                } else {
                    // With invoicing off, each edit resets the selection to an empty bean.
                    selectedTitleBean = new InvoiceTitleBean();
                }
            }
        });

        // Fetching at construction lets the list usually be ready before the picker opens; if the
        // request has not finished, the picker gets the list as it stands then.
        getTitleList();

        //检查是否需要开具发票
        Tool.isAutoInvoice(context, bean.getManageTenantId(), new Tool.InvoiceCheckCallback() {
            @Override
            public void onResult(boolean flag) {
                // isInvoice stays false until this callback runs, so name edits made before then
                // do not build a title.
                if(flag) {
                    invoice_ly.setVisibility(View.VISIBLE);
                    isInvoice = true;
                } else {
                    invoice_ly.setVisibility(View.GONE);
                    isInvoice = false;
                }
            }
        });

    }

    /**
     * isAnonymous arrives as the string "true" or "false" rather than a boolean.
     */
    public interface PopListener {
        public void onDataPass(String isAnonymous, InvoiceTitleBean invoiceTitleBeanSelected,String name,String phone);
    }

    /**
     * Replaced wholesale on a successful fetch, not mutated, so a picker that is already open
     * keeps the list object it was given.
     */
    private List<InvoiceTitleBean> mTitleList = new ArrayList<>();

    // 发票信息
    private RelativeLayout invoice_number_rl, invoice_title_rl;
    private LinearLayout invoice_ly;
    private TextView invoice_title_et, invoice_number_tv;
    private InvoiceConfigBean invoiceConfigBean;
    /**
     * Shared by the name watcher, the picker callback and the confirm button. The watcher replaces
     * the object, while the picker callback edits it in place.
     */
    private InvoiceTitleBean selectedTitleBean = new InvoiceTitleBean(); // 选中的发票抬头
    /**
     * Set only by the isAutoInvoice callback and read by the name watcher.
     */
    private boolean isInvoice;
    /**
     * Recreated on every open; the cancel, add and select callbacks all dismiss whichever instance
     * was created last.
     */
    private InvoiceTitlePop invoicePopupWindow;

    /**
     * Without a network connection it returns silently, leaving the list empty. Otherwise it gets
     * a token, then requests one page of up to 1000 titles.
     */
    private void getTitleList() {
        if (!HttpUtil.isNetworkConnected(context)) {
            return;
        }
        TokenManager tokenManager = TokenManager.getInstance(context);
        tokenManager.getToken(new TokenManager.TokenCallback() {

            @Override
            public void onSuccess(String token) {
                String url = "https://app.donation.example/api/trade/invoiceTitleConfig/front/getListByPage";
                RequestParams params = Tool.getParams("", context, url);
                params.addHeader("X-token", token);
                params.addQueryStringParameter("pageNo", "1");
                params.addQueryStringParameter("pageSize", "1000");
                x.http().get(params, new Callback.CommonCallback<String>() {

                    @Override
                    public void onSuccess(String result) {
                        Log.d("result ===>", params + result);
                        BaseResponse<PageResponse<InvoiceTitleBean>> baseResponse =
                                BaseResponse.parse(result, new TypeToken<BaseResponse<PageResponse<InvoiceTitleBean>>>() {
                                });

                        // A status code other than 1 counts as failure and shows the server's
                        // message, or a generic one when parsing returned null.
                        if (baseResponse == null || baseResponse.getStatusCode() != 1) {
                            ToastUtils.showToast(context, baseResponse == null ? "获取数据失败" : baseResponse.getStatusMessage());
                            return;
                        }

                        PageResponse<InvoiceTitleBean> pageResponse = baseResponse.getDataPoints();
                        // A missing data block leaves the previous list in place.
                        if (pageResponse == null) {
                            return;
                        }

                        List<InvoiceTitleBean> list = pageResponse.getList();
                        // A missing list is stored as an empty list, so the picker always receives
                        // a non-null list.
                        if (list == null) {
                            list = new ArrayList<>();
                        }

                        List<InvoiceTitleBean> resultList = list;
                        mTitleList = resultList;


                    }

                    @Override
                    public void onError(Throwable ex, boolean isOnCallback) {
                        // Only a 401 whose body mentions "未登录" sends the user to login without a
                        // toast; any other error, including other 401s, shows the generic failure
                        // toast.
                        ex.printStackTrace();
                        if (ex instanceof HttpException) {
                            HttpException httpEx = (HttpException) ex;
                            String errorCode = httpEx.getErrorCode();
                            String json = httpEx.getResult();
                            // 登录授权失败，跳转到登录页面，重走登录流程
                            if (errorCode.equals("401")) {
                                if (json != null && json.contains("未登录")) {
                                    Intent intent = new Intent(context, LoginActivity.class);
                                    context.startActivity(intent);
                                    return;
                                }
                            }
                        }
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

            // A token failure is ignored, so the title list keeps its current contents.
            @Override
            public void onFailure(String message) {

            }
        });
    }

    /**
     * Each call builds a new picker from the current mTitleList, so titles fetched since the last
     * open show up.
     */
    private void openInvoiceSelectPop() {
        // 实例化发票抬头选择弹窗
        invoicePopupWindow = new InvoiceTitlePop(context, invoiceCancellistener, invoiceSureOnClick, invoicePopListener, mTitleList);
        //设置可以获取集点
        invoicePopupWindow.setFocusable(true);
        // The picker needs the soft keyboard, and panning keeps the focused field visible instead
        // of resizing the window.
        invoicePopupWindow.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
        invoicePopupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        // 以窗口的root view为parent，在底部弹出
        View rootview = context.getWindow().getDecorView();
        invoicePopupWindow.showAtLocation(rootview, Gravity.BOTTOM, 0, 0);
    }

    /**
     * Copies the picked values into the existing selectedTitleBean instead of replacing it.
     */
    InvoiceTitlePop.PopListener invoicePopListener = new InvoiceTitlePop.PopListener() {
        @Override
        public void onDataPass(String title, String number, int titleType,String email) {

            // An empty title leaves the displayed text as it was, although the bean still stores
            // the empty value below.
            if (invoice_title_et != null && !TextUtils.isEmpty(title)) {
                invoice_title_et.setText(title);
            }

            // The tax number row is shown only for a non-empty number; otherwise it is hidden and
            // cleared, as for a personal title.
            if (invoice_number_tv != null && !TextUtils.isEmpty(number)) {
                invoice_number_rl.setVisibility(View.VISIBLE);
                invoice_number_tv.setText(number);
            } else  {
                invoice_number_rl.setVisibility(View.GONE);
                invoice_number_tv.setText("");
            }

            selectedTitleBean.setTitle(title);
            selectedTitleBean.setTitleType(titleType);
            selectedTitleBean.setEmail(email);
            selectedTitleBean.setDutyNumber(number);

            invoicePopupWindow.dismiss();
        }
    };

    //取消按钮
    View.OnClickListener invoiceCancellistener = new View.OnClickListener() {
        // Closes only the picker; this confirmation popup stays open.
        public void onClick(View v) {
            invoicePopupWindow.dismiss();
        }
    };


    // 添加发票抬头按钮
    View.OnClickListener invoiceSureOnClick = new View.OnClickListener() {
        // Starts the add-title screen with from=1 and request code 1. The result goes to the host
        // activity's onActivityResult, not to this popup, and the picker closes at once.
        public void onClick(View v) {
            Intent intent = new Intent();
            intent.putExtra("from", 1);
            intent.setClass(context, AddEditInvoiceTitleActivity.class);
            context.startActivityForResult(intent, 1);
            invoicePopupWindow.dismiss();
        }
    };


}

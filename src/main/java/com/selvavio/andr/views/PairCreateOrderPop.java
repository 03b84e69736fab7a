/*
 * Bottom popup that gathers a donor's choices before a pairing donation order is placed: an
 * anonymity toggle, a name, a phone number and an invoice title. The constructor inflates the
 * layout, wires the listeners, and starts two independent async tasks: fetching the saved invoice
 * titles and checking whether the tenant issues invoices automatically. The invoice-title row
 * opens an InvoiceTitlePop built from the fetched list, and its choice is written back into
 * selectedTitleBean. The confirm text only hands isAnonymous, selectedTitleBean and the typed name
 * and phone to PopListener; it creates no order and does not dismiss the popup.
 */
package com.selvavio.andr.views;

import android.app.Activity;
import android.content.Context;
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
import com.selvavio.andr.bean.PairPersonBean;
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

public class PairCreateOrderPop extends PopupWindow {

    private Activity context;

    private View mMenuView = null;
    private RelativeLayout pop_linearlayout;
    private ImageView cancel_iv, radio_view;
    private TextView sure_tv, tip_tv, title;
    private EditText name_et,phone_et;
    private PairPersonBean bean;
    /**
     * Kept as the string "true" or "false" and passed unchanged to PopListener.onDataPass.
     */
    private String isAnonymous;
    private LinearLayout invoice_ly;
    private RelativeLayout invoice_title_rl, invoice_number_rl;
    private TextView invoice_title_et, invoice_number_tv;
    private InvoiceConfigBean invoiceConfigBean;
    /**
     * Written only by the isAutoInvoice callback in the constructor; until that answers, it stays
     * false and name edits blank the invoice title.
     */
    private boolean isInvoice = false;
    private InvoiceTitlePop invoicePopupWindow;
    /**
     * Replaced as a whole when the title fetch succeeds; a picker opened before then receives the
     * empty starting list.
     */
    private List<InvoiceTitleBean> mTitleList = new ArrayList<>();
    /**
     * Replaced by the name watcher on every edit and filled in place by invoicePopListener; the
     * confirm handler passes whichever instance is current.
     */
    private InvoiceTitleBean selectedTitleBean = new InvoiceTitleBean();

    public interface PopListener {
        void onDataPass(String isAnonymous,InvoiceTitleBean invoiceTitleBean,String name,String phone);
    }

    private PopListener popListener;

    /**
     * bean must be non-null, since getEduStage, getPairMoney, getName and getTenantId are called
     * on it without checks. itemsOnClick is attached only to the cancel icon, so dismissing on
     * cancel is up to the caller.
     */
    public PairCreateOrderPop(final Activity context,
                     View.OnClickListener itemsOnClick, PopListener popListener, PairPersonBean bean) {
        super(context);
        this.context = context;
        this.popListener = popListener;
        this.bean = bean;
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mMenuView = inflater.inflate(R.layout.pop_pair_creat_order, null);
        pop_linearlayout = (RelativeLayout) mMenuView.findViewById(R.id.layout);
        title = (TextView) mMenuView.findViewById(R.id.title);
        cancel_iv = mMenuView.findViewById(R.id.cancel_iv);
        sure_tv = mMenuView.findViewById(R.id.sure_tv);
        radio_view = mMenuView.findViewById(R.id.radio_view);
        tip_tv = mMenuView.findViewById(R.id.tip_tv);
        name_et = mMenuView.findViewById(R.id.name_et);
        phone_et = mMenuView.findViewById(R.id.phone_et);
        invoice_ly = mMenuView.findViewById(R.id.invoice_ly);
        invoice_title_et = mMenuView.findViewById(R.id.invoice_title_et);
        invoice_number_rl = mMenuView.findViewById(R.id.invoice_number_rl);
        invoice_number_tv = mMenuView.findViewById(R.id.invoice_number_tv);
        invoice_title_rl = mMenuView.findViewById(R.id.invoice_title_rl);
        // 设置弹出窗体的View
        this.setContentView(mMenuView);
        // 设置弹出窗体的宽
        WindowManager wm = context.getWindowManager();
        int width = wm.getDefaultDisplay().getWidth();
        int height = wm.getDefaultDisplay().getHeight();
        // 设置弹出窗体的高
        this.setHeight(RelativeLayout.LayoutParams.MATCH_PARENT);
        this.setWidth(width);
        // 设置弹出窗体可获取焦点及动画效果
        this.setFocusable(true);
        this.setAnimationStyle(R.style.BottomDialog_Animation);
        ColorDrawable dw = new ColorDrawable(context.getResources().getColor(R.color.transparent_70));
        // 设置弹出窗体的背景
        this.setBackgroundDrawable(dw);

        // A new popup starts as a non-anonymous donation.
        isAnonymous = "false";
        radio_view.setImageResource(R.mipmap.redio_noselected);
        radio_view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap flips between the two literal values and swaps the radio icon to match.
                if (isAnonymous == "false") {
                    isAnonymous = "true";
                    radio_view.setImageResource(R.mipmap.radio_selected);
                } else {
                    isAnonymous = "false";
                    radio_view.setImageResource(R.mipmap.redio_noselected);

                }
            }

        });

        // Masking with 0xFFFFFF drops the alpha byte so the colour fits a six-digit font tag, e.g.
        // 0xFFE64A19 gives "#E64A19".
        String sColor = String.format("#%06X", context.getResources().getColor(R.color.main_tab_select) & 0xFFFFFF);

        // With an education stage the headline promises a full school year of study and living
        // subsidy; otherwise it promises a living subsidy. In both, the amount and the child's
        // name are highlighted.
        if(!TextUtils.isEmpty(this.bean.getEduStage())) {
            title.setText(Html.fromHtml("捐赠<font color=\"" + sColor + "\">" + this.bean.getPairMoney() + "</font>元，为<font color=\"" + sColor + "\">" + this.bean.getName() + "</font>提供一学年学习生活补助"));
        } else {
            title.setText(Html.fromHtml("捐赠<font color=\"" + sColor + "\">" + this.bean.getPairMoney() + "</font>元，为<font color=\"" + sColor + "\">" + this.bean.getName() + "</font>提供生活补助"));
        }

        tip_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Explains that anonymity affects only the public donor listing, not certificates
                // or pairing cards; the handler ignores whatever message the dialog sends.
                Tool.createNoticeDialogOne(context, "知道了", "提示", "如果选择匿名捐赠，仅前端公示捐赠时展示匿名，其他不受影响(如捐赠证书，结对卡等)。", "", new Handler() {
                    @Override
                    public void handleMessage(Message msg) {
                        super.handleMessage(msg);
                        switch (msg.what) {
                            case 0:
                                break;

                            default:
                                break;
                        }
                    }
                });

            }
        });

        cancel_iv.setOnClickListener(itemsOnClick);
        sure_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the fields at tap time, so the listener gets the latest text and title
                // choice.
                popListener.onDataPass(isAnonymous,selectedTitleBean,name_et.getText().toString(),phone_et.getText().toString());
            }
        });

        invoice_title_rl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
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

            // When automatic invoicing is on, every name edit resets the invoice to a fresh
            // personal title (type 0) equal to the name, hides the tax-number row and overwrites
            // any title picked earlier. When it is off, the bean is emptied.
            @Override
            public void afterTextChanged(Editable s) {
                if (isInvoice) {
                    selectedTitleBean = new InvoiceTitleBean();
                    selectedTitleBean.setTitle(s.toString());
                    selectedTitleBean.setTitleType(0);
                    invoice_number_rl.setVisibility(View.GONE);
                    invoice_ly.setVisibility(View.VISIBLE);
                    invoice_title_et.setText(selectedTitleBean.getTitle());
                } else {
                    selectedTitleBean = new InvoiceTitleBean();
                }
            }
        });

        // The two requests run independently and may answer in either order.
        getTitleList();
        Tool.isAutoInvoice(context, bean.getTenantId(), new Tool.InvoiceCheckCallback() {
            @Override
            public void onResult(boolean isAutoInvoice) {
                // Shows or hides the invoice section and records the answer in isInvoice for the
                // name watcher.
                if (isAutoInvoice) {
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
     * Does nothing when offline. Otherwise it fetches a token and requests one page of up to 1000
     * saved invoice titles into mTitleList.
     */
    private void getTitleList() {

        if (!HttpUtil.isNetworkConnected(context)) {
            return;
        }

        TokenManager.getInstance(context).getToken(new TokenManager.TokenCallback() {
            @Override
            public void onSuccess(String token) {
                RequestParams params = Tool.getParams("", context, "https://charity.example/api/trade/invoiceTitleConfig/front/getListByPage");
                // The token goes in the X-token header, and paging is sent as query parameters.
                params.addHeader("X-token", token);
                params.addQueryStringParameter("pageNo", "1");
                params.addQueryStringParameter("pageSize", "1000");

                Callback.CommonCallback<String> callback = new Callback.CommonCallback<String>() {

                    @Override
                    public void onSuccess(String result) {
                        Log.d("result ===>", params + result);
                        BaseResponse<PageResponse<InvoiceTitleBean>> baseRet = BaseResponse.parse(result, new TypeToken<BaseResponse<PageResponse<InvoiceTitleBean>>>() {
                        });
                        // A status code of 1 means success; a null parse shows a generic failure
                        // toast, any other code shows the server's message.
                        if (baseRet == null || baseRet.getStatusCode() != 1) {
                            ToastUtils.showToast(context, baseRet == null ? "获取数据失败" : baseRet.getStatusMessage());
                            return;
                        }

                        PageResponse<InvoiceTitleBean> data = baseRet.getDataPoints();
                        if (data != null) {
                            List<InvoiceTitleBean> temp = data.getList();
                            // A missing list becomes empty so that the picker always gets a
                            // non-null list.
                            if (temp == null) {
                                temp = new ArrayList<>();
                            }
                            mTitleList = temp;
                        }
                    }

                    @Override
                    public void onError(Throwable e, boolean isOnCallback) {
                        e.printStackTrace();
                        if (e instanceof HttpException) {
                            HttpException ex = (HttpException) e;
                            String code = ex.getErrorCode();
                            String responseMsg = ex.getResult();
                            // A 401 whose body contains the not-logged-in message sends the user
                            // to LoginActivity with no toast; every other error shows the generic
                            // failure toast.
                            if (code.equals("401") && responseMsg != null && responseMsg.contains("未登录")) {
                                Intent intent = new Intent(context, LoginActivity.class);
                                context.startActivity(intent);
                                return;
                            }
                        }
                        ToastUtils.showToast(context, "获取数据失败");
                    }

                    @Override
                    public void onCancelled(Callback.CancelledException cex) {
                    }

                    @Override
                    public void onFinished() {
                    }
                };
                x.http().get(params, callback);
            }

            @Override
            public void onFailure(String error) {
            }
        });

    }


    //发票页面监听
    View.OnClickListener invoiceCancellistener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // invoicePopupWindow is assigned in openInvoiceSelectPop before this listener can be
            // triggered from that popup.
            invoicePopupWindow.dismiss();
        }
    };

    View.OnClickListener invoiceSureOnClick = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Opens the add-title screen with from=1 and request code 1; the result goes to the
            // host Activity, and nothing in this class reads it.
            Intent intent = new Intent();
            intent.putExtra("from", 1);
            intent.setClass(context, AddEditInvoiceTitleActivity.class);
            context.startActivityForResult(intent, 1);
            invoicePopupWindow.dismiss();
        }
    };

    //发票页面
    private void openInvoiceSelectPop() {
        // A new picker is built on each open, from the mTitleList in place at that moment.
        invoicePopupWindow = new InvoiceTitlePop(context, invoiceCancellistener, invoiceSureOnClick, invoicePopListener, mTitleList);
        // Lets the soft keyboard pan the picker instead of covering its fields.
        invoicePopupWindow.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
        invoicePopupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        invoicePopupWindow.setFocusable(true);
        View parent = context.getWindow().getDecorView();
        invoicePopupWindow.showAtLocation(parent, Gravity.BOTTOM, 0, 0);
    }

    //发票选择页面数据返回
    InvoiceTitlePop.PopListener invoicePopListener = new InvoiceTitlePop.PopListener() {

        @Override
        public void onDataPass(String title, String dutyNumber, int titleType, String email) {
            // The shown title changes only for a non-empty value, while selectedTitleBean below
            // takes the value as given.
            if (invoice_title_et != null && !TextUtils.isEmpty(title)) {
                invoice_title_et.setText(title);
            }

            // The tax-number row is visible only when the chosen title carries a duty number;
            // otherwise it is hidden and cleared.
            if (invoice_number_tv != null && !TextUtils.isEmpty(dutyNumber)) {
                invoice_number_rl.setVisibility(View.VISIBLE);
                invoice_number_tv.setText(dutyNumber);
            } else {
                invoice_number_rl.setVisibility(View.GONE);
                invoice_number_tv.setText("");
            }

            // Updates the current bean in place; a later name edit while isInvoice is true
            // replaces it with a name-only title.
            selectedTitleBean.setTitle(title);
            selectedTitleBean.setTitleType(titleType);
            selectedTitleBean.setEmail(email);
            selectedTitleBean.setDutyNumber(dutyNumber);

            invoicePopupWindow.dismiss();

        }
    };

}

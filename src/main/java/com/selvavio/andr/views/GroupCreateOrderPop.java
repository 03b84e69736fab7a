/*
 * Bottom-sheet popup where the user places a group donation order. It offers three preset amounts
 * built from the project amount and the group's first-donation ratio, or a typed amount. It also
 * takes an anonymity toggle, name, phone and an optional invoice title. The listeners keep shared
 * fields (mAmountStr, isAnonymous, selectedTitleBean, isInvoice) up to date, and the confirm
 * button hands their current values to PopListener. The constructor also starts fetching the
 * invoice title list, which InvoiceTitlePop shows when the title row is tapped. Tool.isAutoInvoice
 * decides whether the invoice section is visible.
 */
package com.selvavio.andr.views;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import com.selvavio.andr.bean.GroupConfigBean;
import com.selvavio.andr.bean.InvoiceConfigBean;
import com.selvavio.andr.bean.InvoiceTitleBean;
import com.selvavio.andr.bean.PageResponse;
import com.selvavio.andr.bean.PlanBean;
import com.selvavio.andr.bean.ProjectBean;
import com.selvavio.andr.util.HttpUtil;
import com.selvavio.andr.util.ToastUtils;
import com.selvavio.andr.util.TokenManager;
import com.selvavio.andr.util.Tool;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.List;

import org.xutils.common.Callback;
import org.xutils.ex.HttpException;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class GroupCreateOrderPop extends PopupWindow {

    private PopListener popListener;
    private Activity context;
    private View mMenuView = null;

    private RelativeLayout pop_linearlayout;
    private LinearLayout donation_amount_list;
    private TextView title,title1;
    private ProjectBean bean;
    private GroupConfigBean groupConfigBean;
    private ImageView cancel_iv;
    private TextView sure_tv;
    private ImageView radio_view;
    /**
     * Holds the string "true" or "false", never a boolean. It starts as "false", is flipped by the
     * radio icon and is passed unchanged to onDataPass.
     */
    private String isAnonymous;
    /**
     * Amount reported on confirm. setData first sets it to the first preset. Each edit of
     * amount_et replaces it with the typed text, and tapping a preset replaces it with that
     * preset. If the field loses focus while this is empty, it falls back to the first preset.
     */
    private String mAmountStr;
    private EditText name_et,phone_et,amount_et;
    private LinearLayout invoice_ly;
    private TextView invoice_title_et;
    private RelativeLayout invoice_number_rl;
    private TextView invoice_number_tv;
    private ProjectBean teamDonationInfo;
    private RelativeLayout invoice_title_rl;
    /**
     * A value of 1 makes the remaining amount come from teamDonationInfo. Any other value shows
     * the project's own amount.
     */
    private int mFrom;
    private List<InvoiceTitleBean> mTitleList = new ArrayList<>();
    /**
     * Invoice title passed on confirm. Each name edit replaces it with a new bean, and
     * invoicePopListener fills it in place.
     */
    private InvoiceTitleBean selectedTitleBean = new InvoiceTitleBean();
    private InvoiceTitlePop invoicePopupWindow;
    private InvoiceConfigBean invoiceConfigBean;
    /**
     * Set only by the Tool.isAutoInvoice callback. Until that callback arrives it is false, so
     * name edits made before then leave an empty title bean.
     */
    private boolean isInvoice = false;
    /**
     * The String parameter invoiceConfigBean shadows the field of the same name, and it is this
     * parameter that is passed to Tool.isAutoInvoice.
     */
    public GroupCreateOrderPop(final Activity context, final View.OnClickListener itemsOnClick,
                               final PopListener listener, ProjectBean bean, GroupConfigBean groupConfigBean, ProjectBean teamDonationInfo, int from, String invoiceConfigBean) {
        super(context);
        this.context = context;
        this.popListener = listener;
        this.bean = bean;
        this.groupConfigBean = groupConfigBean;
        this.teamDonationInfo = teamDonationInfo;
        this.mFrom = from;
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mMenuView = inflater.inflate(R.layout.pop_group_creat_order, null);
        pop_linearlayout = (RelativeLayout) mMenuView.findViewById(R.id.layout);

        donation_amount_list = (LinearLayout) mMenuView
                .findViewById(R.id.donation_amount_list);

        title = (TextView) mMenuView.findViewById(R.id.title);
        title1 = (TextView) mMenuView.findViewById(R.id.title1);
        amount_et = (EditText) mMenuView.findViewById(R.id.amount_et);

        cancel_iv = mMenuView.findViewById(R.id.cancel_iv);
        sure_tv = mMenuView.findViewById(R.id.sure_tv);
        radio_view = (ImageView) mMenuView.findViewById(R.id.radio_view);
        name_et = (EditText) mMenuView.findViewById(R.id.name_et);
        phone_et = (EditText) mMenuView.findViewById(R.id.phone_et);
        invoice_ly = mMenuView.findViewById(R.id.invoice_ly);
        invoice_title_et = mMenuView.findViewById(R.id.invoice_title_et);
        invoice_number_rl = mMenuView.findViewById(R.id.invoice_number_rl);
        invoice_number_tv = mMenuView.findViewById(R.id.invoice_number_tv);
        invoice_title_rl = mMenuView.findViewById(R.id.invoice_title_rl);
        // 获取屏幕的高宽
        int screenWidth = context.getWindowManager().getDefaultDisplay().getWidth();
        int screenHeigh = context.getWindowManager().getDefaultDisplay().getHeight();
        this.setContentView(mMenuView);
        this.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        this.setWidth(screenWidth);
        // Focusable so the EditTexts inside the popup can take keyboard input.
        this.setFocusable(true);
        this.setAnimationStyle(R.style.BottomDialog_Animation);
        ColorDrawable dw = new ColorDrawable(context.getResources().getColor(R.color.transparent_70));
        this.setBackgroundDrawable(dw);
        isAnonymous = "false";
        radio_view.setImageResource(R.mipmap.redio_noselected);


        radio_view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap flips between the two literals and swaps the radio icon to match, so
                // the icon always mirrors isAnonymous.
                if (isAnonymous == "false") {
                    isAnonymous = "true";
                    radio_view.setImageResource(R.mipmap.radio_selected);
                } else {
                    isAnonymous = "false";
                    radio_view.setImageResource(R.mipmap.redio_noselected);
                }
            }
        });
        // Presets are 1x, 2x and 3x the project amount times the first-donation ratio, each
        // rounded to two decimals with HALF_UP. For example, amount 50 and ratio 0.2 give
        // "10.00,20.00,30.00".
        PlanBean planBean = new PlanBean();
        planBean.setMoneyDefault(bean.getAmount().doubleValue());
        BigDecimal singleDonationBigDecimal = bean.getAmount();
        double shareRatio = groupConfigBean.getFirstDonateRatio();
        BigDecimal firstResult = singleDonationBigDecimal.multiply(BigDecimal.valueOf(shareRatio)).setScale(2, RoundingMode.HALF_UP);
        BigDecimal secondResult = singleDonationBigDecimal.multiply(new BigDecimal(2)).multiply(BigDecimal.valueOf(shareRatio)).setScale(2, RoundingMode.HALF_UP);
        BigDecimal thirdResult = singleDonationBigDecimal.multiply(new BigDecimal(3)).multiply(BigDecimal.valueOf(shareRatio)).setScale(2, RoundingMode.HALF_UP);
        String donationAmount = firstResult + "," + secondResult + "," + thirdResult;
        planBean.setMoneyValues(donationAmount);


        if (mFrom == 1) {
            // Remaining amount is team target minus current amount, both parsed as BigDecimal, e.g.
            // "1000" and "250.5" give 749.5.
            title1.setText("还差" + String.valueOf(new BigDecimal(teamDonationInfo.getTargetAmount()).subtract(new BigDecimal(teamDonationInfo.getCurrentAmount())).doubleValue()) + "元捐满");
        } else {
            // For any source other than 1, the full project amount is shown as the remaining
            // amount.
            title1.setText("还差" + bean.getAmount() + "元捐满");
        }
        // Builds the preset buttons and selects the first one, so mAmountStr is never null when
        // confirm is first tapped.
        setData(planBean);
        // 取消按钮
        cancel_iv.setOnClickListener(itemsOnClick);

        sure_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reports the current state as it stands; the amount string is neither parsed nor
                // checked here.
                listener.onDataPass(isAnonymous, mAmountStr, selectedTitleBean, name_et.getText().toString(), phone_et.getText().toString());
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

            @Override
            public void afterTextChanged(Editable s) {
                // With invoicing on, the typed name becomes a personal title (type 0) and the tax
                // number row is hidden. This discards any title picked earlier from
                // InvoiceTitlePop. With invoicing off, the title is reset to an empty bean.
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
        // Runs asynchronously; until it returns, mTitleList is the empty list from the field
        // initializer.
        getTitleList();
        // The result may arrive after the popup is shown, and it toggles both the invoice section
        // and isInvoice.
        Tool.isAutoInvoice(context, invoiceConfigBean, new Tool.InvoiceCheckCallback() {
            @Override
            public void onResult(boolean isAutoInvoice) {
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
     * Called once, from the constructor. It splits the comma-separated presets, adds one weighted
     * button per value and wires amount_et so that either a preset or the typed field is selected,
     * never both.
     */
    private void setData(PlanBean data) {
        amount_et.setVisibility(View.VISIBLE);
        donation_amount_list.removeAllViews();
        final String[] array = data.getMoneyValues().split(",");
        int margin = context.getResources().getDimensionPixelSize(R.dimen.mine_dimen_size_10);
        int padding = context.getResources().getDimensionPixelSize(R.dimen.mine_dimen_size_12);
        double defaultMoney = data.getMoneyDefault();

        // Every edit overwrites mAmountStr, including with an empty string when the field is
        // cleared.
        amount_et.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                mAmountStr = s.toString();
            }
        });

        amount_et.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Focusing the typed field captures its current text as the amount and deselects
                // every preset.
                if (hasFocus) {
                    mAmountStr = amount_et.getEditableText().toString().trim();
                    amount_et.setSelected(true);
                    for (int i = 0; i < donation_amount_list.getChildCount(); i++) {
                        LinearLayout layout = (LinearLayout) donation_amount_list.getChildAt(i);
                        TextView view = layout.findViewById(R.id.amount_tv);
                        view.setSelected(false);
                    }
                } else {
                    amount_et.setSelected(false);
                    // Leaving the field empty restores the first preset as both the highlight and
                    // the amount. Leaving it with text keeps the typed field highlighted.
                    if (TextUtils.isEmpty(mAmountStr) && array.length > 0) {
                        if (donation_amount_list.getChildCount() > 0) {
                            LinearLayout layout = (LinearLayout) donation_amount_list.getChildAt(0);
                            TextView view = layout.findViewById(R.id.amount_tv);
                            view.setSelected(true);
                            mAmountStr = array[0];
                        }

                    } else {
                        amount_et.setSelected(true);
                    }
                }
            }
        });


        // Each button gets weight 1 and zero width, so the presets share the row evenly; every
        // button after the first gets a left margin as the gap.
        for (int i = 0; i < array.length; i++) {
            LinearLayout layout = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.amount_choice, null);
            final TextView amount_tv = layout.findViewById(R.id.amount_tv);
            amount_tv.setText(array[i] + "元");
            amount_tv.setPadding(0, padding, 0, padding);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT);
            lp.weight = 1;
            if (array.length > 1 && i > 0) {
                lp.leftMargin = margin;
            }

            layout.setLayoutParams(lp);
            // The first preset is selected by default and its value becomes the initial amount.
            if (i == 0) {
                amount_tv.setSelected(true);
                mAmountStr = array[0];
            }
            final int index = i;
            amount_tv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Deselects every preset before selecting the tapped one, so only one stays
                    // highlighted.
                    for (int j = 0; j < donation_amount_list.getChildCount(); j++) {
                        LinearLayout layout = (LinearLayout) donation_amount_list.getChildAt(j);
                        TextView view = layout.findViewById(R.id.amount_tv);
                        view.setSelected(false);
                    }
                    amount_tv.setSelected(true);
                    mAmountStr = array[index];
                    // Clearing focus fires the focus listener's else branch, and because
                    // mAmountStr is now the non-empty preset, that branch re-selects amount_et.
                    // The setSelected(false) on the next line must come after it to undo that. Any
                    // typed text stays in the field but no longer counts as the amount.
                    amount_et.clearFocus();
                    amount_et.setSelected(false);
                }
            });
            donation_amount_list.addView(layout);
        }

    }


    /**
     * Loads the user's invoice titles into mTitleList. Without a network connection it returns at
     * once and the list stays empty.
     */
    private void getTitleList() {
        if (!HttpUtil.isNetworkConnected(context)) {
            return;
        }
        TokenManager.getInstance(context).getToken(new TokenManager.TokenCallback() {
            @Override
            public void onSuccess(String token) {
                String url = "https://api.donation.example/api/trade/invoiceTitleConfig/front/getListByPage";
                final RequestParams params = Tool.getParams("", context, url);
                params.addHeader("X-token", token);
                // A single request with page 1 and size 1000, so at most that many titles are
                // loaded.
                params.addQueryStringParameter("pageNo", "1");
                params.addQueryStringParameter("pageSize", "1000");
                x.http().get(params, new Callback.CommonCallback<String>() {
                    @Override
                    public void onSuccess(String result) {
                        Log.d("result ===>", params + result);
                        BaseResponse<PageResponse<InvoiceTitleBean>> response = BaseResponse.parse(result,
                                new TypeToken<BaseResponse<PageResponse<InvoiceTitleBean>>>() {
                                });
                        // Status code 1 is treated as success, and a null list is stored as an
                        // empty one. Any other status shows the server's message. A response that
                        // fails to parse (null) shows nothing.
                        if (response != null && response.getStatusCode() == 1) {
                            PageResponse<InvoiceTitleBean> dataPoints = response.getDataPoints();
                            if (dataPoints != null) {
                                List<InvoiceTitleBean> list = dataPoints.getList();
                                if (list == null) {
                                    list = new ArrayList<>();
                                }
                                mTitleList = list;
                            }
                        } else if (response != null) {
                            ToastUtils.showToast(context, response.getStatusMessage());
                        }

                    }

                    @Override
                    public void onError(Throwable ex, boolean isOnCallback) {
                        ex.printStackTrace();
                        if (ex instanceof HttpException) {
                            HttpException httpException = (HttpException) ex;
                            String code = httpException.getErrorCode();
                            String message = httpException.getResult();
                            // A 401 whose body contains the not-logged-in text opens LoginActivity
                            // and returns without the generic failure toast. Every other error
                            // falls through to that toast.
                            if (code.equals("401")) {
                                if (message != null && message.contains("未登录")) {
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

            // If no token can be obtained, nothing is requested and the list stays as it is.
            @Override
            public void onFailure(String token) {

            }
        });
    }

    /**
     * Callback for confirm. isradio carries the "true"/"false" anonymity string, amountStr carries
     * the raw amount string and the last two values are the typed name and phone.
     */
    public interface PopListener {
        void onDataPass(String isradio, String amountStr, InvoiceTitleBean selectedTitleBean, String name, String phone);
    }

    /**
     * Builds a new InvoiceTitlePop on each tap from whatever mTitleList holds at that moment. It
     * requests keyboard input with pan adjustment and anchors the popup to the bottom of the
     * activity's decor view.
     */
    private void openInvoiceSelectPop() {
        // 创建并显示PopupWindow
        invoicePopupWindow = new InvoiceTitlePop(context, invoiceCancellistener, invoiceSureOnClick, invoicePopListener, mTitleList);
        invoicePopupWindow.setInputMethodMode(INPUT_METHOD_NEEDED);
        invoicePopupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        //设置PopupWindow弹出窗体可点击
        invoicePopupWindow.setFocusable(true);
        // 显示窗口
        View rootView = context.getWindow().getDecorView();
        invoicePopupWindow.showAtLocation(rootView, Gravity.BOTTOM, 0, 0);
    }

    View.OnClickListener invoiceCancellistener = new View.OnClickListener() {
        public void onClick(View v) {
            invoicePopupWindow.dismiss();
        }
    };
    /**
     * Opens AddEditInvoiceTitleActivity with extra from=1 and request code 1, then closes the
     * picker. Nothing in this class reads the activity's result.
     */
    View.OnClickListener invoiceSureOnClick = new View.OnClickListener() {
        public void onClick(View v) {
            Intent intent = new Intent();
            intent.putExtra("from", 1);
            intent.setClass(context, AddEditInvoiceTitleActivity.class);
            context.startActivityForResult(intent, 1);
            invoicePopupWindow.dismiss();
        }
    };
    /**
     * Shows the picked title. The tax number row is visible only when dutyNumber is non-empty;
     * otherwise it is hidden and cleared. The title fields are copied into the existing
     * selectedTitleBean, so a later name edit while invoicing is on replaces this choice.
     */
    InvoiceTitlePop.PopListener invoicePopListener = new InvoiceTitlePop.PopListener() {
        @Override
        public void onDataPass(String title, String dutyNumber, int titleType, String email) {
            if (invoice_title_et != null && !TextUtils.isEmpty(title)) {
                invoice_title_et.setText(title);
            }
            if (invoice_number_tv != null && !TextUtils.isEmpty(dutyNumber)) {
                invoice_number_rl.setVisibility(View.VISIBLE);
                invoice_number_tv.setText(dutyNumber);
            } else {
                invoice_number_rl.setVisibility(View.GONE);
                invoice_number_tv.setText("");
            }

            selectedTitleBean.setTitle(title);
            selectedTitleBean.setTitleType(titleType);
            selectedTitleBean.setEmail(email);
            selectedTitleBean.setDutyNumber(dutyNumber);
            invoicePopupWindow.dismiss();
        }
    };

}

/*
 * Builds a modal dialog that shows the details of one invoice record and collects a free-text
 * entry, then hands that text to a confirm callback. The Builder constructor inflates the layout,
 * looks up the views and fills them from the data bean straight away, so the bean must be complete
 * when the Builder is created. The setters change title and button texts and store callbacks.
 * create() must be called last, because only it attaches the click handlers to the two buttons and
 * sets the content view.
 */
package com.selvavio.andr.views;

import android.app.Dialog;
import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selvavio.andr.R;
import com.selvavio.andr.bean.InvoiceRevokeDialogDataBean;
import com.selvavio.andr.util.TimeFormatter;

public class InvoiceRevokeDialog extends Dialog {

    /**
     * Private, so instances come only from Builder, which supplies the theme.
     */
    private InvoiceRevokeDialog(Context context, int theme){
        super(context,theme);
    }

    public static class Builder {
        private InvoiceRevokeDialog mDialog;
        private View mLayout;
        private TextView mTitle;
        private TextView mCancel;
        private TextView mConfirm;
        private View.OnClickListener mCancelClickListener;
        private OnCommentConfirmListener mConfirmClickListener;
        private View divider;
        private EditText content_et;
        private TextView hint_num_tv,time_tv,amount_tv,title_type_tv,title_name_tv,org_name_tv,invoice_type_tv,number_name_tv,number_tv,
                recipient_tv,contact_tv,address_tv,email_tv,remark_tv;
        /**
         * Read only inside the constructor, so later changes to this bean do not reach the views.
         */
        private InvoiceRevokeDialogDataBean invoiceRecodeBean;
        private LinearLayout recipient_ll,address_ll,remark_ll;
        public Builder(Context context,InvoiceRevokeDialogDataBean invoiceRecodeBean) {
            this.invoiceRecodeBean = invoiceRecodeBean;
            mDialog = new InvoiceRevokeDialog(context, R.style.MyDialogStyle);
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            mLayout = inflater.inflate(R.layout.invoice_revoke_dialog, null,false);
            mDialog.addContentView(mLayout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            divider = mLayout.findViewById(R.id.divier);
            mTitle = (TextView) mLayout.findViewById(R.id.title);
            content_et = (EditText) mLayout.findViewById(R.id.content_et);
            hint_num_tv = (TextView) mLayout.findViewById(R.id.hint_num_tv);
            mCancel = (TextView) mLayout.findViewById(R.id.cancel_btn);
            mConfirm = (TextView) mLayout.findViewById(R.id.save_btn);
            time_tv = (TextView) mLayout.findViewById(R.id.time_tv);
            amount_tv = (TextView) mLayout.findViewById(R.id.amount_tv);
            title_type_tv = (TextView) mLayout.findViewById(R.id.title_type_tv);
            title_name_tv = (TextView) mLayout.findViewById(R.id.title_name_tv);
            org_name_tv = (TextView) mLayout.findViewById(R.id.org_name_tv);
            invoice_type_tv = (TextView) mLayout.findViewById(R.id.invoice_type_tv);
            number_name_tv = (TextView) mLayout.findViewById(R.id.number_name_tv);
            number_tv = (TextView) mLayout.findViewById(R.id.number_tv);
            recipient_ll = (LinearLayout) mLayout.findViewById(R.id.recipient_ll);
            recipient_tv = (TextView) mLayout.findViewById(R.id.recipient_tv);
            contact_tv = (TextView) mLayout.findViewById(R.id.contact_tv);
            address_tv = (TextView) mLayout.findViewById(R.id.address_tv);
            email_tv = (TextView) mLayout.findViewById(R.id.email_tv);
            remark_tv = (TextView) mLayout.findViewById(R.id.remark_tv);
            address_ll = (LinearLayout) mLayout.findViewById(R.id.address_ll);
            remark_ll = (LinearLayout) mLayout.findViewById(R.id.remark_ll);

            // The address row shows only for invoiceType 0, the same value the invoice-type label
            // below treats as paper; any other value hides the row and leaves address_tv unset.
            if (invoiceRecodeBean.getInvoiceType() == 0){
                address_ll.setVisibility(View.VISIBLE);
                address_tv.setText(invoiceRecodeBean.getAddress());
            }else {
                address_ll.setVisibility(View.GONE);
            }

            // Null and empty remarks are treated alike and both hide the remark row.
            if (invoiceRecodeBean.getRemark() == null || invoiceRecodeBean.getRemark().isEmpty()){
                remark_ll.setVisibility(View.GONE);
            }else {
                remark_ll.setVisibility(View.VISIBLE);
                remark_tv.setText(invoiceRecodeBean.getRemark());
            }

            // userType 1 picks the enterprise label and every other value picks the personal one,
            // while the number caption below tests userType 0 for the ID-number caption and
            // otherwise shows the tax-number caption; a value such as 2 thus shows the personal
            // label with the tax-number caption.
            title_type_tv.setText(invoiceRecodeBean.getUserType() == 1 ?"企业开票":"个人开票");
            title_name_tv.setText(invoiceRecodeBean.getTitle());
            org_name_tv.setText(invoiceRecodeBean.getTenantName());
            invoice_type_tv.setText(invoiceRecodeBean.getInvoiceType() == 0?"纸质票据":"电子票据");
            number_name_tv.setText(invoiceRecodeBean.getUserType() == 0 ?"身份证号":"税号");
            number_tv.setText(invoiceRecodeBean.getTaxpayerNum());
            recipient_tv.setText(invoiceRecodeBean.getName());
            contact_tv.setText(invoiceRecodeBean.getMobile());
            email_tv.setText(invoiceRecodeBean.getEmail());
            time_tv.setText(TimeFormatter.getYMDhm(invoiceRecodeBean.getBillingTime()));
            // The amount is joined with the yuan suffix, so 12.5 displays as "12.5元"; the exact
            // text depends on the getter's type.
            amount_tv.setText(invoiceRecodeBean.getAmount() + "元");

            // The counter updates only after an edit, so it keeps the layout's initial text until
            // the first keystroke.
            content_et.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    // Shows the current length over 50; for example, typing 12 characters gives
                    // "12/50". This only reports the length and does not trim the input.
                    String ss = s.toString().length() + "/50";
                    hint_num_tv.setText(ss);
                }
            });
        }


        /**
         * The title view is made visible whenever a title is set.
         */
        public Builder setTitle(String title) {
            mTitle.setText(title);
            mTitle.setVisibility(View.VISIBLE);
            return this;
        }

        /**
         * The listener is read from the field at click time, so it may be set before or after
         * create(); null just skips the callback.
         */
        public Builder setCancelButton(String text, View.OnClickListener listener) {
            mCancel.setText(text);
            this.mCancelClickListener = listener;
            return this;
        }

        /**
         * The callback receives the entered text, but the dialog stays open on confirm, so the
         * callback must dismiss it if that is wanted.
         */
        public Builder setConfirmButton(String text, OnCommentConfirmListener listener) {
            mConfirm.setText(text);
            this.mConfirmClickListener = listener;
            return this;
        }


        /**
         * Hides the divider together with the cancel button, so no stray separator is left beside
         * the confirm button.
         */
        public Builder setCancelGone() {
            mCancel.setVisibility(View.GONE);
            divider.setVisibility(View.GONE);
            return this;
        }


        public InvoiceRevokeDialog create(){
            mConfirm.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The text is read at click time, so the callback gets whatever is typed at
                    // that moment, possibly an empty string.
                    String content = content_et.getText().toString();
                    if (mConfirmClickListener != null){
                        mConfirmClickListener.onConfirm(content);
                    }
                }
            });
            mCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The dialog is dismissed before the caller's cancel listener runs.
                    mDialog.dismiss();
                    if (mCancelClickListener != null) {
                        mCancelClickListener.onClick(view);
                    }
                }
            });
            mDialog.setContentView(mLayout);
            // The back key can cancel the dialog, but a touch outside it cannot.
            mDialog.setCancelable(true);
            mDialog.setCanceledOnTouchOutside(false);
            return mDialog;
        }
    }

    /**
     * Confirm-button callback that receives the text typed into the dialog.
     */
    public interface OnCommentConfirmListener {
        void onConfirm(String msg);
    }
}

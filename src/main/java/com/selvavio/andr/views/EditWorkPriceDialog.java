/*
 * Builds a dialog around one inflated layout: the Builder owns the dialog, the list adapter and
 * the tick state, and create() wires the two buttons and installs the layout. Ticking a row
 * toggles its id in the shared set and at once reports the current selection and price, so the
 * listener hears of every tick as well as of each confirm tap. setList replaces the rows and drops
 * every tick. Cancel dismisses before it runs the caller's listener.
 */
package com.selvavio.andr.views;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.selvavio.andr.R;
import com.selvavio.andr.adapter.AAComAdapter;
import com.selvavio.andr.adapter.AAViewHolder;
import com.selvavio.andr.bean.DropdownBoxBean;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Dialog for a new work price: the work types (several may be ticked) and a price per mu. The
 * ticked types and the price go to DialogListener before the confirm button's listener runs; the
 * dialog stays open on confirm, so the caller closes it once the input passes its checks.
 */
public class EditWorkPriceDialog extends Dialog {

    /**
     * Private, so instances come only from Builder, which also gives them their content view.
     */
    private EditWorkPriceDialog(Context context, int theme) {
        super(context, theme);
    }

    public interface DialogListener {
        /**
         * data holds the ticked beans in list order and may be empty; price is the trimmed field
         * text, empty when nothing was typed.
         */
        void onDataPass(ArrayList<DropdownBoxBean> data, String price);
    }

    public static class Builder {

        private final EditWorkPriceDialog mDialog;
        private final View mLayout;
        private final ListView mListView;
        private final EditText mPriceEt;
        private final TextView mCancel;
        private final TextView mConfirm;
        private final DialogListener mListener;
        /**
         * setList refills this same instance, which passData walks to keep row order.
         */
        private final List<DropdownBoxBean> mList = new ArrayList<>();
        /**
         * Ids of the ticked types.
         */
        private final Set<Integer> mChecked = new HashSet<>();
        private AAComAdapter<DropdownBoxBean> mAdapter;
        /**
         * Both are read when a button is tapped, so they take effect even if set after create().
         */
        private View.OnClickListener mCancelClickListener, mConfirmClickListener;

        public Builder(Activity context, DialogListener listener) {
            mListener = listener;
            mDialog = new EditWorkPriceDialog(context, R.style.MyDialogStyle);
            // Inflated with no parent, so the root's own layout params are not applied; create()
            // supplies them through setContentView instead.
            mLayout = LayoutInflater.from(context).inflate(R.layout.dialog_edit_work_price, null, false);
            mListView = (ListView) mLayout.findViewById(R.id.type_listview);
            mPriceEt = (EditText) mLayout.findViewById(R.id.price_et);
            mCancel = (TextView) mLayout.findViewById(R.id.cancel_btn);
            mConfirm = (TextView) mLayout.findViewById(R.id.save_btn);
            mAdapter = new AAComAdapter<DropdownBoxBean>(context, R.layout.dropdown_box_worktype_item, mList, "text") {
                @Override
                public void convert(AAViewHolder holder, final DropdownBoxBean item) {
                    holder.getTextView(R.id.name).setText(item.getName());
                    RadioButton radioButton = holder.getRadioButton(R.id.radioButton);
                    // The button state is set from mChecked on every bind, so the set, not the
                    // widget, decides what appears ticked.
                    radioButton.setChecked(mChecked.contains(item.getId()));
                    radioButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Set.remove returns false when the id was absent, so one tap toggles:
                            // ticked ids are removed and others added. Rows that share an id share
                            // one entry and toggle together.
                            if (!mChecked.remove(item.getId())) {
                                mChecked.add(item.getId());
                            }
                            passData();
                            // Redraws every row from mChecked; a RadioButton cannot uncheck itself
                            // by a click, so without this an unticked row would still look
                            // checked.
                            mAdapter.notifyDataSetChanged();
                        }
                    });
                }
            };
            mListView.setAdapter(mAdapter);
        }

        /**
         * Copies the rows in and clears all ticks, so ids left from an earlier list never count as
         * ticked. A null list throws at addAll.
         */
        public Builder setList(ArrayList<DropdownBoxBean> list) {
            mList.clear();
            mList.addAll(list);
            mChecked.clear();
            mAdapter.resetData(mList);
            return this;
        }

        public Builder setCancelButton(String text, View.OnClickListener listener) {
            mCancel.setText(text);
            mCancelClickListener = listener;
            return this;
        }

        public Builder setConfirmButton(String text, View.OnClickListener listener) {
            mConfirm.setText(text);
            mConfirmClickListener = listener;
            return this;
        }

        /**
         * Hands the ticked types (in list order) and the price text to the listener.
         */
        private void passData() {
            // Walks mList rather than the HashSet, whose iteration order is unrelated to the rows,
            // so the result keeps row order.
            ArrayList<DropdownBoxBean> selected = new ArrayList<>();
            for (DropdownBoxBean bean : mList) {
                if (mChecked.contains(bean.getId())) {
                    selected.add(bean);
                }
            }
            if (mListener != null) {
                // The price field is read on each call, so a tick reports whatever price is typed
                // at that moment.
                mListener.onDataPass(selected, mPriceEt.getText().toString().trim());
            }
        }

        /**
         * Must run before the dialog is shown: until then neither button has a click handler and
         * the dialog has no content view.
         */
        public EditWorkPriceDialog create() {
            mConfirm.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    passData();
                    if (mConfirmClickListener != null) {
                        mConfirmClickListener.onClick(v);
                    }
                }
            });
            mCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Dismissed first, so the caller's cancel listener runs with the dialog
                    // already closed.
                    mDialog.dismiss();
                    if (mCancelClickListener != null) {
                        mCancelClickListener.onClick(v);
                    }
                }
            });
            mDialog.setContentView(mLayout, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            // The back key cancels the dialog while a touch outside it does not; that path runs
            // neither passData nor the cancel button's listener.
            mDialog.setCancelable(true);
            mDialog.setCanceledOnTouchOutside(false);
            return mDialog;
        }
    }
}

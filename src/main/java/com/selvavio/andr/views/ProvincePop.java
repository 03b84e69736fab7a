/*
 * Shows a full-height popup with one list of provinces. Tapping a row records its position for
 * highlighting, along with its name and code, and the confirm label passes the name and code to
 * the caller's PopListener. Both values stay null until a row is tapped. What the close image does
 * comes entirely from the listener the caller passes in.
 */
package com.selvavio.andr.views;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selvavio.andr.R;
import com.selvavio.andr.adapter.AAComAdapter;
import com.selvavio.andr.adapter.AAViewHolder;
import com.selvavio.andr.bean.ProvinceBean;

import java.util.ArrayList;
import java.util.List;

public class ProvincePop extends PopupWindow {
    private PopListener popListener;
    private View mMenuView = null;
    private RelativeLayout pop_linearlayout;
    private ImageView cancel_iv;
    private TextView sure_tv;
    private AAComAdapter mGoodAdapter;
    private List<ProvinceBean> mProvinceList;
    ListView mListview;
    /**
     * Stays -1 until a row is tapped, so no row starts highlighted.
     */
    private int selectedProvincePos = -1;
    /**
     * Name and code of the tapped province; the confirm label passes both unchanged.
     */
    private String province;
    private String code;
    private Context context;

    @SuppressLint("InflateParams")
    public ProvincePop(final Activity context, View.OnClickListener cancelListener, PopListener popListener, List<ProvinceBean> mProvinceList) {
        super(context);
        List<ProvinceBean> list = new ArrayList<ProvinceBean>();

        this.context = context;
        this.popListener = popListener;
        this.mProvinceList = mProvinceList;
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mMenuView = inflater.inflate(R.layout.pop_province, null);
        pop_linearlayout = mMenuView.findViewById(R.id.layout);
        cancel_iv = (ImageView) mMenuView.findViewById(R.id.cancel_iv);
        sure_tv = (TextView) mMenuView.findViewById(R.id.sure_tv);
        mListview = (ListView) mMenuView.findViewById(R.id.plistview);
        WindowManager manager = context.getWindowManager();
        //Gets the device screen width and length
        int width = manager.getDefaultDisplay().getWidth();
        int height = manager.getDefaultDisplay().getHeight();

        this.setContentView(mMenuView);
        // Full screen height and width. Focusable so the popup receives touch and key input; the
        // background color comes from the transparent_70 resource.
        this.setHeight(WindowManager.LayoutParams.MATCH_PARENT);
        this.setWidth(width);
        this.setFocusable(true);
        this.setAnimationStyle(R.style.BottomDialog_Animation);
        ColorDrawable dw = new ColorDrawable(context.getResources().getColor(R.color.transparent_70));
        this.setBackgroundDrawable(dw);

        cancel_iv.setOnClickListener(cancelListener);
        sure_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both arguments are null if the user confirms without choosing a row.
                popListener.onDataPass(province, code);
            }
        });

        mGoodAdapter = new AAComAdapter<ProvinceBean>(context, R.layout.item_text, mProvinceList) {

            @Override
            public void convert(AAViewHolder holder, ProvinceBean mGood) {
                TextView tvText = holder.getTextView(R.id.tv);
                tvText.setText(mGood.getName());
                // Matching on position highlights only the row last tapped and clears the
                // highlight on any recycled row.
                int position = holder.getPosition();
                if (selectedProvincePos == position) {
                    tvText.setSelected(true);
                } else {
                    tvText.setSelected(false);
                }
            }
        };

        mListview.setAdapter(mGoodAdapter);
        mListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                selectedProvincePos = position;
                province = mProvinceList.get(position).getName();
                // Name and code are read from the same list entry, so they always describe one
                // province.
                code = mProvinceList.get(position).getCode();
                // Rebinding all rows moves the highlight to the tapped position.
                mGoodAdapter.notifyDataSetChanged();
            }

        });
    }

    /**
     * Callback for the confirm action: the first argument is the display name, the second the
     * code.
     */
    public interface PopListener {
        void onDataPass(String province, String code);
    }
}

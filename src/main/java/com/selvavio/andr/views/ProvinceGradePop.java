/*
 * Shows a full-height popup over the activity in which the user picks a province and a grade
 * category from two lists, switched by two tab labels. Tapping a row stores its position, used for
 * highlighting, and its code or category in fields. The confirm label then hands the current pair
 * to the caller's PopListener. Each value is null until its list has been tapped, and nothing in
 * this class calls dismiss, so closing is left to the listeners and the PopupWindow itself.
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
import com.selvavio.andr.bean.PairDetailBean;
import com.selvavio.andr.bean.ProvinceBean;

import java.util.ArrayList;
import java.util.List;

public class ProvinceGradePop extends PopupWindow {
    /**
     * Receives the chosen province code and grade category when the confirm label is tapped.
     */
    private PopListener popListener;
    private View mMenuView = null;
    private RelativeLayout pop_linearlayout;
    private ImageView cancel_iv;
    private TextView sure_tv;
    private AAComAdapter mGoodAdapter;
    private AAComAdapter mGoodAdapter1;
    private List<ProvinceBean> mProvinceList;
    private List<PairDetailBean.PairDonateAmountsBean> mGradeList = new ArrayList<PairDetailBean.PairDonateAmountsBean>();
    TextView grade_tv;
    TextView province_tv;
    ListView mListview;
    ListView mListview1;
    /**
     * Position of the highlighted row in each list; -1 means nothing is chosen yet, so no row
     * starts selected.
     */
    private int selectedProvincePos = -1;
    private int selectedGradePos = -1;
    /**
     * Province code and grade category of the last tapped rows, passed on by the confirm label.
     */
    private String province;
    private String grade;
    private Context context;

    @SuppressLint("InflateParams")
    public ProvinceGradePop(final Activity context, View.OnClickListener cancelListener, PopListener popListener, List<ProvinceBean> mProvinceList, List<PairDetailBean.PairDonateAmountsBean> mGradeList) {
        super(context);
        List<ProvinceBean> list = new ArrayList<ProvinceBean>();

        this.context = context;
        this.popListener = popListener;
        this.mGradeList = mGradeList;
        this.mProvinceList = mProvinceList;
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mMenuView = inflater.inflate(R.layout.pop_province_grade, null);
        pop_linearlayout = mMenuView.findViewById(R.id.layout);
        province_tv = mMenuView.findViewById(R.id.province_tv);
        cancel_iv = (ImageView) mMenuView.findViewById(R.id.cancel_iv);
        sure_tv = (TextView) mMenuView.findViewById(R.id.sure_tv);
        grade_tv = (TextView) mMenuView.findViewById(R.id.grade_tv);
        mListview = (ListView) mMenuView.findViewById(R.id.plistview);
        mListview1 = (ListView) mMenuView.findViewById(R.id.glistview);
        WindowManager manager = context.getWindowManager();
        //Gets the device screen width and length
        int width = manager.getDefaultDisplay().getWidth();
        int height = manager.getDefaultDisplay().getHeight();

        this.setContentView(mMenuView);
        // Covers the full screen height and width, with the color behind the content taken from
        // the transparent_70 resource. Focusable so the popup receives touch and key input.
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
                // Sends whatever is stored at this moment; if no rows were tapped, both arguments
                // are null.
                popListener.onDataPass(province, grade);
            }
        });

        mGoodAdapter = new AAComAdapter<ProvinceBean>(context, R.layout.item_text, mProvinceList) {

            @Override
            public void convert(AAViewHolder holder, ProvinceBean mGood) {
                TextView tvText = holder.getTextView(R.id.tv);
                tvText.setText(mGood.getName());
                // The highlight is decided by position, so a recycled row view is cleared unless
                // it is bound to the chosen position.
                int position = holder.getPosition();
                if (selectedProvincePos == position) {
                    tvText.setSelected(true);
                } else {
                    tvText.setSelected(false);
                }
            }
        };
        mGoodAdapter1 = new AAComAdapter<PairDetailBean.PairDonateAmountsBean>(context, R.layout.item_text, mGradeList) {

            @Override
            public void convert(AAViewHolder holder, PairDetailBean.PairDonateAmountsBean mGood) {
                TextView tvText = holder.getTextView(R.id.tv);
                // getCategory must be non-null here. Rows of the "all" category show only the
                // name; every other row appends its pairing money in yuan per school year.
                if(mGood.getCategory().equals("all")){
                    tvText.setText(mGood.getCategoryName());
                }else{
                    tvText.setText(mGood.getCategoryName()+"    (结对标准：" + mGood.getPairMoney()+"元/学年" + ")");
                }
                int position = holder.getPosition();
                if (selectedGradePos == position) {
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
                // Stores the province code, not the name that is shown.
                province = mProvinceList.get(position).getCode();
                // Rebinding every row moves the highlight from the old position to the new one.
                mGoodAdapter.notifyDataSetChanged();
            }

        });

        mListview1.setAdapter(mGoodAdapter1);
        mListview1.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                selectedGradePos = position;
                // Stores the category key rather than the displayed name.
                grade = mGradeList.get(position).getCategory();
                mGoodAdapter1.notifyDataSetChanged();
            }

        });
        //pop select current province
        province_tv.setSelected(true);
        grade_tv.setSelected(false);
        province_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                province_tv.setSelected(true);
                grade_tv.setSelected(false);
                mListview.setVisibility(View.VISIBLE);
                mListview1.setVisibility(View.GONE);

                // Resets the adapter with the same list it already holds and rebinds it, so the
                // stored highlight shows again when the tab is reopened.
                mGoodAdapter.resetData(mProvinceList);
                mGoodAdapter.notifyDataSetChanged();
            }
        });
        //pop select current grade info
        grade_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                province_tv.setSelected(false);
                grade_tv.setSelected(true);
                mListview.setVisibility(View.GONE);
                mListview1.setVisibility(View.VISIBLE);

                mGoodAdapter1.resetData(mGradeList);
                mGoodAdapter1.notifyDataSetChanged();
            }
        });
    }

    /**
     * Callback that receives the province code and grade category, either of which may be null.
     */
    public interface PopListener {
        void onDataPass(String province, String grade);
    }
}

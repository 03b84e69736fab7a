/*
 * A bottom popup that lets the user pick a province, city and area from one flat list of
 * LocalAreaBean records linked by parent id. The constructor loads that list through
 * Tool.getLocalAreas and opens straight onto the city level, prefilled with the records whose
 * parent id is 17. Each level has its own RecyclerView, and only one is visible at a time. Tapping
 * a city refills areaList and moves to the area level. Picking an area, or tapping a city that has
 * no areas, reports the stored province, city and area to onCitySelect and dismisses the window.
 */
package com.selvavio.andr.views;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.selvavio.andr.R;
import com.selvavio.andr.adapter.AreaAdapter;
import com.selvavio.andr.adapter.CityAdapter;
import com.selvavio.andr.adapter.ProvinceAdapter;
import com.selvavio.andr.bean.LocalAreaBean;
import com.selvavio.andr.util.Tool;

import java.util.ArrayList;
import java.util.List;

public class JDCityPicker1 extends PopupWindow {
    /**
     * Working lists for the three levels; setData2 and setData3 clear and refill them in place
     * rather than replacing the list objects.
     */
    List<LocalAreaBean> provinceList = new ArrayList<>();
    List<LocalAreaBean> cityList = new ArrayList<>();
    List<LocalAreaBean> areaList = new ArrayList<>();
    /**
     * The current choice at each level; province is only assigned by a province row tap, so it
     * stays null while the picker starts at the city level.
     */
    LocalAreaBean province;
    LocalAreaBean city;
    LocalAreaBean area;
    Context mContext;
    /**
     * Every record from Tool.getLocalAreas; each level is derived from it by matching getParentId
     * against the chosen parent's id.
     */
    private List<LocalAreaBean> list = new ArrayList<>();
    ProvinceAdapter mProvinceAdapter;
    CityAdapter mCityAdapter;
    AreaAdapter mAreaAdapter;

    RecyclerView mRvProvince;
    RecyclerView mRvCity;
    RecyclerView mRvArea;
    TextView mTvProvince;
    TextView mTvCity;
    TextView mTvArea;
    LinearLayout mLlSelect;
    View view;
    ImageView mImgClose;
    View.OnClickListener cancelOnClick;
    /**
     * Receives the final selection, called right before dismiss on both finishing paths.
     */
    onCitySelect citySelect;

    public interface onCitySelect {
        void onSelect(LocalAreaBean province, LocalAreaBean city, LocalAreaBean area);
    }

    /**
     * Builds the whole popup at construction time, so the caller only has to show it; citySelect
     * must be non-null because both finishing paths call it without a check.
     */
    public JDCityPicker1(Context context, onCitySelect citySelect, View.OnClickListener cancelOnClick) {
        super(context);
        this.mContext = context;
        this.citySelect = citySelect;
        this.cancelOnClick = cancelOnClick;
        init(context);
    }

    /**
     * PopupWindow初始化
     */
    private void init(Context context) {
        view = LayoutInflater.from(context).inflate(R.layout.dialog_city_picker, null);
        mRvProvince = view.findViewById(R.id.rv_province);
        mRvCity = view.findViewById(R.id.rv_city);
        mRvArea = view.findViewById(R.id.rv_area);
        mTvProvince = view.findViewById(R.id.tv_province);
        mTvCity = view.findViewById(R.id.tv_city);
        mTvArea = view.findViewById(R.id.tv_area);
        mLlSelect = view.findViewById(R.id.ll_select);
        mImgClose = view.findViewById(R.id.img_close);

        setContentView(view);
        setBackgroundDrawable(new BitmapDrawable());
        WindowManager m = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        // The popup takes half the default display height, truncated to an int: a 1920-pixel tall
        // display gives 960.
        int popuHeight = (int) (m.getDefaultDisplay().getHeight() * 0.5);
        this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);// 设置宽高
        this.setHeight(popuHeight);
        this.setFocusable(true);// 设置是否获得焦点
        this.setClippingEnabled(false);//不裁剪，允许超出屏幕范围
        this.setOutsideTouchable(false);//设置外部是否可触摸
        this.setAnimationStyle(R.style.PopupWindow); // 添加动画

        // The data must be loaded before setData2, which scans this list, and cityList must be
        // filled before initCity builds its adapter from it.
        list = Tool.getLocalAreas(mContext);
        setData2(17);

        initCity();

        // The close icon runs the caller's cancel listener directly; this class does not dismiss
        // itself on that tap.
        mImgClose.setOnClickListener(cancelOnClick);
        mTvProvince.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        mTvCity.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
    }

    /**
     * Shows only the province list and wires its adapter; a tap marks the row selected, reloads
     * cityList with that province's children, records and displays the province, then switches to
     * the city level.
     */
    private void initProvince() {
        mRvProvince.setVisibility(View.VISIBLE);
        mRvCity.setVisibility(View.GONE);
        mRvArea.setVisibility(View.GONE);
        mProvinceAdapter = new ProvinceAdapter(provinceList);
        LinearLayoutManager manager = new LinearLayoutManager(mContext);
        manager.setOrientation(LinearLayoutManager.VERTICAL);
        mRvProvince.setLayoutManager(manager);
        mRvProvince.setAdapter(mProvinceAdapter);
        mProvinceAdapter.setOnItemListener(new ProvinceAdapter.onItemClick() {
            @Override
            public void onClick(int pos, LocalAreaBean area) {
                mProvinceAdapter.setSelection(pos);
                mProvinceAdapter.notifyDataSetChanged();
                // setData2 has to run before initCity, since initCity builds the city adapter over
                // cityList as it stands.
                setData2(area.getId());
                province = area;
                mTvProvince.setVisibility(View.VISIBLE);
                mTvProvince.setText(province.getName());
                initCity();
            }
        });
        mProvinceAdapter.notifyDataSetChanged();
    }

    /**
     * Shows only the city list over the current cityList; a fresh adapter and layout manager are
     * created on every call.
     */
    private void initCity() {
        mRvProvince.setVisibility(View.GONE);
        mRvCity.setVisibility(View.VISIBLE);
        mRvArea.setVisibility(View.GONE);
        mCityAdapter = new CityAdapter(cityList);
        LinearLayoutManager manager = new LinearLayoutManager(mContext);
        manager.setOrientation(LinearLayoutManager.VERTICAL);
        mRvCity.setLayoutManager(manager);
        mRvCity.setAdapter(mCityAdapter);
        mCityAdapter.setOnItemListener(new CityAdapter.onItemClick() {
            @Override
            public void onClick(int pos, LocalAreaBean bean) {
                // areaList is refilled before initArea builds its adapter, and its size afterwards
                // decides whether a third level exists.
                setData3(bean.getId());
                city = bean;
                mTvCity.setVisibility(View.VISIBLE);
                mTvCity.setText(city.getName());
                initArea();
                //没有了就结束
                if (areaList.size() == 0) {
                    // With no areas under this city the pick ends here, and area is passed as it
                    // stands, which is null unless an area was picked earlier.
                    mLlSelect.setVisibility(View.GONE);
                    citySelect.onSelect(province, city, area);
                    dismiss();
                }

            }
        });
        mCityAdapter.notifyDataSetChanged();
    }

    /**
     * Shows only the area list; tapping an area records and displays it, hides the selection row,
     * reports all three choices and closes the popup.
     */
    private void initArea() {

        mRvProvince.setVisibility(View.GONE);
        mRvCity.setVisibility(View.GONE);
        mRvArea.setVisibility(View.VISIBLE);
        mAreaAdapter = new AreaAdapter(areaList);
        LinearLayoutManager manager = new LinearLayoutManager(mContext);
        manager.setOrientation(LinearLayoutManager.VERTICAL);
        mRvArea.setLayoutManager(manager);
        mRvArea.setAdapter(mAreaAdapter);
        mAreaAdapter.setOnItemListener(new AreaAdapter.onItemClick() {
            @Override
            public void onClick(int pos, LocalAreaBean area) {
                // The qualified name is needed because the listener parameter, also called area,
                // hides the field.
                JDCityPicker1.this.area = area;
                mTvArea.setVisibility(View.VISIBLE);
                mTvArea.setText(JDCityPicker1.this.area.getName());
                mLlSelect.setVisibility(View.GONE);
                citySelect.onSelect(province, city, JDCityPicker1.this.area);
                dismiss();
            }
        });
        mAreaAdapter.notifyDataSetChanged();
    }


    /**
     * Collects records whose parent id is 0 into provinceList, appending without clearing it
     * first.
     */
    private List<LocalAreaBean> setData() {

        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).getParentId() == 0) {
                provinceList.add(list.get(i));
            }
        }
        return provinceList;
    }

    /**
     * Rebuilds cityList from records whose parent id equals province_id, in list order; an id with
     * no children leaves it empty. For example, setData2(17) keeps every record whose
     * getParentId() returns 17.
     */
    private List<LocalAreaBean> setData2(int province_id) {
        cityList.clear();
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).getParentId() == province_id) {
                cityList.add(list.get(i));
            }
        }
        return cityList;
    }

    /**
     * Same filter for the area level; an empty result is what makes the city tap handler finish
     * without an area step.
     */
    private List<LocalAreaBean> setData3(int city_id) {
        areaList.clear();
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).getParentId() == city_id) {
                areaList.add(list.get(i));
            }
        }
        return areaList;
    }
}

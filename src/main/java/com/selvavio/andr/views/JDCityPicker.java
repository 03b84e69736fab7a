/*
 * Pops up a half-screen, three-step picker for province, city and area built from one flat region
 * list, and reports the chosen path to an onCitySelect callback. init loads every region through
 * Tool.getLocalAreas, keeps those with parentId 0 as provinces, and shows the province step first.
 * Each tap filters the flat list by parentId into the next level's list and rebuilds that level's
 * adapter, so the steps run in province, city, area order. The header labels let the user step
 * back, and the popup dismisses itself once a final choice is made.
 */
package com.selvavio.andr.views;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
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

public class JDCityPicker extends PopupWindow {

    RecyclerView mRvProvince;
    RecyclerView mRvCity;
    RecyclerView mRvArea;
    ProvinceAdapter mProvinceAdapter;
    CityAdapter mCityAdapter;
    AreaAdapter mAreaAdapter;
    TextView mTvArea;
    TextView mTvCity;
    TextView mTvProvince;
    LinearLayout mLlSelect;
    ImageView mImgClose;


    /**
     * Each level list is refilled from list by parentId, and the adapters hold these same list
     * objects.
     */
    List<LocalAreaBean> provinceList = new ArrayList<>();
    List<LocalAreaBean> cityList = new ArrayList<>();
    List<LocalAreaBean> areaList = new ArrayList<>();

    /**
     * All regions, each linked to its parent through parentId matching the parent's id.
     */
    private List<LocalAreaBean> list = new ArrayList<>();

    /**
     * The path chosen so far; the header back actions reset province and city to empty beans, not
     * null.
     */
    LocalAreaBean province,city,area;

    View view;
    Context mContext;
    onCitySelect citySelect;
    View.OnClickListener cancelOnClick;


    public JDCityPicker(Context context,onCitySelect citySelect,View.OnClickListener cancelOnClick) {
        super(context);
        this.mContext = context;
        this.citySelect = citySelect;
        this.cancelOnClick = cancelOnClick;
        init(context);
    }

    private void init(Context context) {
        view = LayoutInflater.from(context).inflate(R.layout.dialog_city_picker, null);
        mRvProvince = (RecyclerView) view.findViewById(R.id.rv_province);
        mRvCity = (RecyclerView) view.findViewById(R.id.rv_city);
        mRvArea = (RecyclerView) view.findViewById(R.id.rv_area);
        mTvProvince = (TextView) view.findViewById(R.id.tv_province);
        mTvCity = (TextView) view.findViewById(R.id.tv_city);
        mTvArea = (TextView) view.findViewById(R.id.tv_area);
        mLlSelect = (LinearLayout) view.findViewById(R.id.ll_select);
        mImgClose = (ImageView) view.findViewById(R.id.img_close);
        setContentView(view);
        setBackgroundDrawable(new BitmapDrawable());
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);

        // Half the display height; for example, a 1920 px display gives 960.
        int popheight = (int) (wm.getDefaultDisplay().getHeight() * 0.5);
        setWidth(WindowManager.LayoutParams.MATCH_PARENT);
        setHeight(popheight);
        setFocusable(true);
        setClippingEnabled(false);
        setOutsideTouchable(false);
        setAnimationStyle(R.style.PopupWindow);
        // setData must fill provinceList before initProvince binds an adapter to it.
        list = Tool.getLocalAreas(context);
        setData();
        initProvince();

        mImgClose.setOnClickListener(cancelOnClick);
        // Going back to the province step replaces province and city with empty beans, hides both
        // header labels, empties cityList and shows only the province list.
        mTvProvince.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                province = new LocalAreaBean();
                city = new LocalAreaBean();
                mTvCity.setVisibility(View.GONE);
                mTvProvince.setVisibility(View.GONE);
                mLlSelect.setVisibility(View.VISIBLE);
                mRvProvince.setVisibility(View.VISIBLE);
                mRvCity.setVisibility(View.GONE);
                mRvArea.setVisibility(View.GONE);
                cityList.clear();
            }
        });
        // Going back to the city step clears city and areaList and shows the city list again,
        // whose adapter still holds the chosen province's cities.
        mTvCity.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                city = new LocalAreaBean();
                mTvCity.setVisibility(View.GONE);
                areaList.clear();
                mRvProvince.setVisibility(View.GONE);
                mRvCity.setVisibility(View.VISIBLE);
                mRvArea.setVisibility(View.GONE);
            }
        });
    }
    private void initProvince() {
        mRvProvince.setVisibility(View.VISIBLE);
        mRvCity.setVisibility(View.GONE);
        mRvArea.setVisibility(View.GONE);
        mProvinceAdapter = new ProvinceAdapter(provinceList);
        LinearLayoutManager layoutManager = new LinearLayoutManager(mContext);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mRvProvince.setLayoutManager(layoutManager);
        mRvProvince.setAdapter(mProvinceAdapter);
        mProvinceAdapter.setOnItemListener(new ProvinceAdapter.onItemClick() {
            @Override
            public void onClick(int pos, LocalAreaBean localAreaBean) {
                mProvinceAdapter.setSelection(pos);
                mProvinceAdapter.notifyDataSetChanged();

                // Fills cityList with this province's children before initCity builds the city
                // adapter over it.
                setData2(localAreaBean.getId());
                province = localAreaBean;
                mTvProvince.setVisibility(View.VISIBLE);
                mTvProvince.setText(localAreaBean.getName());

                initCity();
            }
        });
        mProvinceAdapter.notifyDataSetChanged();
    }
    private void initCity() {
        mRvProvince.setVisibility(View.GONE);
        mRvCity.setVisibility(View.VISIBLE);
        mRvArea.setVisibility(View.GONE);
        mCityAdapter = new CityAdapter(cityList);
        LinearLayoutManager layoutManager = new LinearLayoutManager(mContext);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mRvCity.setLayoutManager(layoutManager);
        mRvCity.setAdapter(mCityAdapter);
        mCityAdapter.setOnItemListener(new CityAdapter.onItemClick() {
            @Override
            public void onClick(int pos, LocalAreaBean localAreaBean) {
                // areaList must be filled before initArea binds it and before the size check below
                // reads it.
                setData3(localAreaBean.getId());
                city = localAreaBean;

                mTvCity.setVisibility(View.VISIBLE);
                mTvCity.setText(city.getName());
                initArea();

                // A city with no children ends the selection here: area is passed as it stands,
                // null unless an earlier area tap set it, and the popup closes.
                if (areaList.size() == 0){
                    mLlSelect.setVisibility(View.GONE);
                    citySelect.onSelect(province, city, area);
                    dismiss();
                }
            }
        });
        mCityAdapter.notifyDataSetChanged();
    }
    private void initArea() {
        mRvProvince.setVisibility(View.GONE);
        mRvCity.setVisibility(View.GONE);
        mRvArea.setVisibility(View.VISIBLE);
        mAreaAdapter = new AreaAdapter(areaList);
        LinearLayoutManager layoutManager = new LinearLayoutManager(mContext);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mRvArea.setLayoutManager(layoutManager);
        mRvArea.setAdapter(mAreaAdapter);
        mAreaAdapter.setOnItemListener(new AreaAdapter.onItemClick() {
            @Override
            public void onClick(int pos, LocalAreaBean localAreaBean) {
                // An area tap completes the path, so the popup hides the selection row, reports
                // all three levels and dismisses.
                area = localAreaBean;

                mTvArea.setVisibility(View.VISIBLE);
                mTvArea.setText(area.getName());
                mLlSelect.setVisibility(View.GONE);
                citySelect.onSelect(province, city, area);
                dismiss();
            }
        });
        mAreaAdapter.notifyDataSetChanged();
    }
    /** 初始化第一层数据 **/

    private List<LocalAreaBean> setData() {
        // Appends without clearing, so repeated calls would duplicate provinces; only init calls
        // it, once.
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).getParentId() == 0) {
                provinceList.add(list.get(i));
            }
        }
        return provinceList;
    }

    /** 点击第一层的省的时候加载 第二层的数据 **/
    private List<LocalAreaBean> setData2(int parentId) {
        // Clearing first makes repeated taps replace the list rather than add to it; for example,
        // province id 11 collects every entry whose parentId is 11, and an id with no matches
        // leaves the list empty.
        cityList.clear();
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).getParentId() == parentId) {
                cityList.add(list.get(i));
            }
        }
        return cityList;
    }

    /** 点击第二层的市的时候加载 第三层的数据 **/
    private List<LocalAreaBean> setData3(int parentId) {
        // Same filter one level down; an empty result is what lets a city tap finish without an
        // area step.
        areaList.clear();
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).getParentId() == parentId) {
                areaList.add(list.get(i));
            }
        }
        return areaList;
    }
    /**
     * Called once per completed selection; area can be null when the chosen city has no children.
     */
    public interface onCitySelect{
        void onSelect(LocalAreaBean province,LocalAreaBean city,LocalAreaBean area);
    }
}

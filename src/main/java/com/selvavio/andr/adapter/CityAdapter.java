package com.selvavio.andr.adapter;

import com.selvavio.andr.bean.LocalAreaBean;

import java.util.List;

/**
 * City column of the city picker: a column like the province one.
 */
public class CityAdapter extends ProvinceAdapter {

    public CityAdapter(List<LocalAreaBean> list) {
        super(list);
    }
}

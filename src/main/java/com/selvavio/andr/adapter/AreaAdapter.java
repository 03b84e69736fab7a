package com.selvavio.andr.adapter;

import com.selvavio.andr.bean.LocalAreaBean;

import java.util.List;

/**
 * Area column of the city picker: a column like the province one.
 */
public class AreaAdapter extends ProvinceAdapter {

    public AreaAdapter(List<LocalAreaBean> list) {
        super(list);
    }
}

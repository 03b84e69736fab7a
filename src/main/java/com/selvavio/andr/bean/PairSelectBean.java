package com.selvavio.andr.bean;

import java.util.List;

/**
 * The choices offered when pairing: the provinces.
 */
public class PairSelectBean {
    private List<ProvinceBean> provinces;

    public List<ProvinceBean> getProvinces() {
        return provinces;
    }
}

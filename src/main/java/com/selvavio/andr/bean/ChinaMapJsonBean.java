package com.selvavio.andr.bean;

import java.util.List;

/**
 * Properties of one feature of the map file china.json: center is [longitude, latitude].
 */
public class ChinaMapJsonBean {

    private String name;
    private String fullname;
    private String code;
    private List<Double> center;

    public String getName() {
        return name;
    }

    public String getFullname() {
        return fullname;
    }

    public String getCode() {
        return code;
    }

    public List<Double> getCenter() {
        return center;
    }
}

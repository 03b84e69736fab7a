package com.selvavio.andr.bean;

/**
 * A province that can be chosen.
 */
public class ProvinceBean {
    private String name;
    private String code;

    public String getName() {
        return name;
    }

    public String getCode() {
        return code;
    }
}

package com.selvavio.andr.bean;

/**
 * Region entry (province, city, county or town) from the region lookup.
 */
public class AreaBean {

    private String name;
    private String code;

    public String getName() {
        return name;
    }

    public String getCode() {
        return code;
    }
}

package com.selvavio.andr.bean;

/**
 * One work progress entry of a service order: date and area worked.
 */
public class ProgressBean {
    private String dates;
    private String areas; // 亩

    public String getDates() {
        return dates;
    }

    public String getAreas() {
        return areas;
    }
}

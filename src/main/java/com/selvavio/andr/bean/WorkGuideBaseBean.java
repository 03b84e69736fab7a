/*
 * Pairs a group name with its list of work guide entries; both fields are read through getters
 * only.
 */
package com.selvavio.andr.bean;

import java.util.List;

/**
 * A group of work guide entries.
 */
public class WorkGuideBaseBean {
    private String name;
    private List<WorkGuideBean> typeList;

    public String getName() {
        return name;
    }

    public List<WorkGuideBean> getTypeList() {
        return typeList;
    }
}

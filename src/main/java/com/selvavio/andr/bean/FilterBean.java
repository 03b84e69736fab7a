package com.selvavio.andr.bean;

import java.util.List;

/**
 * Entry of a filter popup list, with its child entries for the next level.
 */
public class FilterBean {

    private String name;
    private List<FilterBean> childList;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public List<FilterBean> getChildList() {
        return childList;
    }
}

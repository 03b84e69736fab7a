/*
 * Describes one category attribute: its name, an integer sort key and its list of values. Nothing
 * here sorts by cateAttrSort or checks the list.
 */
package com.selvavio.andr.bean;

import java.util.List;

/**
 * 功能描述: 商品分类属性
 */

public class CategoryAttrBean {

    private String cateAttrName; //属性名称
    private int cateAttrSort; //名称排序
    private List<String> cateAttrValList; //属性值数组

    public List<String> getCateAttrValList() {
        return cateAttrValList;
    }

    /**
     * Keeps the given list itself, null included, so changes the caller makes later stay visible.
     */
    public void setCateAttrValList(List<String> cateAttrValList) {
        this.cateAttrValList = cateAttrValList;
    }

    public String getCateAttrName() {
        return cateAttrName;
    }

    public void setCateAttrName(String cateAttrName) {
        this.cateAttrName = cateAttrName;
    }

    public int getCateAttrSort() {
        return cateAttrSort;
    }

    public void setCateAttrSort(int cateAttrSort) {
        this.cateAttrSort = cateAttrSort;
    }
}

/*
 * Holds a category's id, name and icon plus its nested label list. id and categoryName also have
 * setters; icon and labels are filled only by parsing.
 */
package com.selvavio.andr.bean;

import java.util.List;

/**
 * First-level project category with its second-level labels.
 */
public class CategoryBean {

    private String id;
    private String categoryName;
    private String icon;
    /**
     * Null when the reply has no labels key, so callers must check before iterating.
     */
    private List<CategoryLabelBean> labels;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getCategoryName() {
        return categoryName;
    }

    public void setCategoryName(String categoryName) {
        this.categoryName = categoryName;
    }

    public String getIcon() {
        return icon;
    }

    public List<CategoryLabelBean> getLabels() {
        return labels;
    }
}

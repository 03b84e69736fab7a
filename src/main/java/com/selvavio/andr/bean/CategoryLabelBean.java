/*
 * Holds a label's id and name, plus the id that links it to its parent, all as read-only strings.
 */
package com.selvavio.andr.bean;

/**
 * Second-level project category; platCategoryId names its first-level category.
 */
public class CategoryLabelBean {

    private String id;
    private String labelName;
    private String platCategoryId;

    public String getId() {
        return id;
    }

    public String getLabelName() {
        return labelName;
    }

    public String getPlatCategoryId() {
        return platCategoryId;
    }
}

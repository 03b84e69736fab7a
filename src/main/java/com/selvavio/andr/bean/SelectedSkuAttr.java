package com.selvavio.andr.bean;

import java.io.Serializable;

/**
 * One chosen attribute of a goods SKU (name and value, e.g. "颜色" and "红色").
 */
public class SelectedSkuAttr implements Serializable {
    private String attrName;
    private String attrValue;

    public String getAttrName() {
        return attrName;
    }

    public void setAttrName(String attrName) {
        this.attrName = attrName;
    }

    public String getAttrValue() {
        return attrValue;
    }

    public void setAttrValue(String attrValue) {
        this.attrValue = attrValue;
    }
}

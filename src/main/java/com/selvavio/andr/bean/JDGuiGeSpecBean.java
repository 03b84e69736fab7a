package com.selvavio.andr.bean;

/**
 * One value of a goods specification; defaultSelected is "true" for the preset value.
 */
public class JDGuiGeSpecBean {

    private String specName;
    private String specValue;
    private String defaultSelected;

    public String getSpecName() {
        return specName;
    }

    public String getSpecValue() {
        return specValue;
    }

    public String getDefaultSelected() {
        return defaultSelected;
    }
}

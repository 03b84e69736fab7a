/*
 * A specification name with its list of value entries; with no setters, both fields are filled
 * only reflectively.
 */
package com.selvavio.andr.bean;

import java.util.List;

/**
 * A goods specification with its values.
 */
public class JDGuiGeBean {

    private String specName;
    private List<JDGuiGeSpecBean> specList;

    public String getSpecName() {
        return specName;
    }

    public List<JDGuiGeSpecBean> getSpecList() {
        return specList;
    }
}

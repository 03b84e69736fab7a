/*
 * Holds a goods type's code and name with the goods listed under it; no setters exist, so the
 * fields are filled reflectively.
 */
package com.selvavio.andr.bean;

import java.util.List;

/**
 * Goods type with the goods listed under it.
 */
public class JDTypeBean {

    private String typeCode;
    private String typeName;
    private List<JDGoodBean> goodNames;

    public String getTypeCode() {
        return typeCode;
    }

    public String getTypeName() {
        return typeName;
    }

    public List<JDGoodBean> getGoodNames() {
        return goodNames;
    }

    @Override
    public String toString() {
        // Prints the goods count rather than each entry, and 0 when the list is null.
        return "JDTypeBean{typeCode='" + typeCode + "', typeName='" + typeName + "', goods="
                + (goodNames == null ? 0 : goodNames.size()) + "}";
    }
}

package com.selvavio.andr.bean;

/**
 * A work guide entry; its code says what it opens.
 */
public class WorkGuideBean {
    private String id;
    private String name;
    private String code; // "0", "4" list; "1", "2" page; "3" map
    private String attr1; // 图标地址

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getCode() {
        return code;
    }

    public String getAttr1() {
        return attr1;
    }
}

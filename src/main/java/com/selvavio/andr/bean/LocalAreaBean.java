package com.selvavio.andr.bean;

/**
 * Region entry from the local area file; parentId is 0 for a province.
 */
public class LocalAreaBean {

    private int id;
    private int parentId;
    private String name;
    private String code;

    public int getId() {
        return id;
    }

    public int getParentId() {
        return parentId;
    }

    public String getName() {
        return name;
    }

    public String getCode() {
        return code;
    }
}

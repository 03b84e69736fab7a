/*
 * Holds one search result row whatever its kind. A notice, a guide and a life service each use a
 * different subset of these fields. Only allType has a setter. The other fields are filled by JSON
 * mapping under these exact names, snake_case ones included, and stay null, or 0 for ints, when
 * the reply lacks them.
 */
package com.selvavio.andr.bean;

/**
 * One row of the combined search: a notice, a guide or a life service. allType is set by the
 * screen (1 notice, 2 guide, 3 life service), not by the server.
 */
public class AllSearchBean {

    /**
     * Stays 0 until the screen sets it, so a row with no assigned kind reads as 0, which is none
     * of the three kinds.
     */
    private int allType;
    private String id;
    private String code;
    private String title;
    private String type_name;
    private String createDate;
    private String content;
    private String tel;
    private String address;
    private String name;
    private String phone;
    private String remark;
    /**
     * An int that is 0 when the key is absent.
     */
    private int experience_type;
    private String img;
    private String type;

    public int getAllType() {
        return allType;
    }

    public void setAllType(int allType) {
        this.allType = allType;
    }

    public String getId() {
        return id;
    }

    public String getCode() {
        return code;
    }

    public String getTitle() {
        return title;
    }

    public String getType_name() {
        return type_name;
    }

    public String getCreateDate() {
        return createDate;
    }

    public String getContent() {
        return content;
    }

    public String getTel() {
        return tel;
    }

    public String getAddress() {
        return address;
    }

    public String getName() {
        return name;
    }

    public String getPhone() {
        return phone;
    }

    public String getRemark() {
        return remark;
    }

    public int getExperience_type() {
        return experience_type;
    }

    public String getImg() {
        return img;
    }

    public String getType() {
        return type;
    }
}

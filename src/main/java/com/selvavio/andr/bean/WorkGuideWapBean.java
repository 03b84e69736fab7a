/*
 * Holds one article or office of a work guide entry: title, content and date, plus an address and
 * phone for offices.
 */
package com.selvavio.andr.bean;

/**
 * An article or office of a work guide entry.
 */
public class WorkGuideWapBean {
    private String id;
    private String title;
    private String content;
    /**
     * The date is kept as the string received, with no parsing.
     */
    private String createDate;
    private String address;
    private String tel;

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public String getCreateDate() {
        return createDate;
    }

    public String getAddress() {
        return address;
    }

    public String getTel() {
        return tel;
    }
}

package com.selvavio.andr.bean;

/**
 * A notice of a charity.
 */
public class NoticeBean {
    private String id;
    private String title;
    private String sendContent;
    private String charityName;
    private String createTime;

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getSendContent() {
        return sendContent;
    }

    public String getCharityName() {
        return charityName;
    }

    public String getCreateTime() {
        return createTime;
    }

    /**
     * The title, which is what a text switcher of notices shows.
     */
    @Override
    public String toString() {
        return title;
    }
}

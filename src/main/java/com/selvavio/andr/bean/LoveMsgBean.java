/*
 * Holds a donor's message: author, avatar, text and creation time.
 */
package com.selvavio.andr.bean;

/**
 * Message left by a donor.
 */
public class LoveMsgBean {

    private String creator;
    private String customerLogo;
    private String content;
    /**
     * Kept as text; nothing here parses it.
     */
    private String createTime;

    public String getCreator() {
        return creator;
    }

    public String getCustomerLogo() {
        return customerLogo;
    }

    public String getContent() {
        return content;
    }

    public String getCreateTime() {
        return createTime;
    }
}

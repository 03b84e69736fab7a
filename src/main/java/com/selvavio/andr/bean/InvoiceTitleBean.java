/*
 * Holds one invoice title. title, titleType, dutyNumber and email have setters, so app code can
 * fill those four on an object it builds. id, address and theDefault come only from parsing.
 */
package com.selvavio.andr.bean;

/**
 * Invoice title: titleType 0 personal, 1 company.
 */
public class InvoiceTitleBean {

    private String id;
    private String title;
    /**
     * An int that is 0 when unset, which reads as the personal type.
     */
    private int titleType;
    private String dutyNumber;
    private String email;
    private String address;
    /**
     * False unless the reply marks this title as the default.
     */
    private boolean theDefault;

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getTitleType() {
        return titleType;
    }

    public void setTitleType(int titleType) {
        this.titleType = titleType;
    }

    public String getDutyNumber() {
        return dutyNumber;
    }

    public void setDutyNumber(String dutyNumber) {
        this.dutyNumber = dutyNumber;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getAddress() {
        return address;
    }

    public boolean isTheDefault() {
        return theDefault;
    }
}

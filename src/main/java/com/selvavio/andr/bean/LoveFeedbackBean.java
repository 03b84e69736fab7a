package com.selvavio.andr.bean;

/**
 * Donation feedback entry with its picture.
 */
public class LoveFeedbackBean {

    private String name;
    private String logo;

    public String getName() {
        return name;
    }

    public String getLogo() {
        return logo;
    }
}

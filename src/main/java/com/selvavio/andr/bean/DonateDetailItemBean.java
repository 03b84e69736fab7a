/*
 * Holds one trade record of a project, read only: its kind, amount, anonymity flag, extra donor
 * name and mobile, title and pay time.
 */
package com.selvavio.andr.bean;

/**
 * One donation or transfer record of a project.
 */
public class DonateDetailItemBean {

    private String id;
    /**
     * A numeric code for the record kind; it is 0 when the key is absent.
     */
    private int tradeType;
    /**
     * Held as a double, so sums of many amounts can carry binary rounding error.
     */
    private double amount;
    /**
     * False unless the reply sets it.
     */
    private boolean anonymous;
    private String donationNameExt;
    private String donationMobileExt;
    private String title;
    private String payTime;

    public String getId() {
        return id;
    }

    public int getTradeType() {
        return tradeType;
    }

    public double getAmount() {
        return amount;
    }

    public boolean isAnonymous() {
        return anonymous;
    }

    public String getDonationNameExt() {
        return donationNameExt;
    }

    public String getDonationMobileExt() {
        return donationMobileExt;
    }

    public String getTitle() {
        return title;
    }

    public String getPayTime() {
        return payTime;
    }
}

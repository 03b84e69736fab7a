/*
 * Holds one broadcast donation: who gave, how much, when, and the text to show.
 */
package com.selvavio.andr.bean;

import java.math.BigDecimal;

/**
 * One donation shown in the donation broadcast.
 */
public class LoveBroadcastBean {

    /**
     * A primitive, so it reads false when never set.
     */
    private boolean anonymous;
    private String donationNameExt;
    private String userPhoto;
    /**
     * Stays null when never set, unlike the primitive flag above.
     */
    private BigDecimal amount;
    private String payTime;
    private String showContent;

    public boolean isAnonymous() {
        return anonymous;
    }

    public String getDonationNameExt() {
        return donationNameExt;
    }

    public String getUserPhoto() {
        return userPhoto;
    }

    public BigDecimal getAmount() {
        return amount;
    }

    public String getPayTime() {
        return payTime;
    }

    public String getShowContent() {
        return showContent;
    }
}

/*
 * Carries one joined donor entry, with name, phone, joined amount and month count, set and read
 * through plain accessors.
 */
package com.selvavio.andr.bean;

import java.io.Serializable;

/**
 * 结对后的列表
 */
public class PairJoinBean implements Serializable {

    private String donateName;//捐赠人姓名
    private String donateTel;//捐赠人电话
    private double joinAmount;//参与应助金额
    private int donateNum;//助学月数

    public String getDonateName() {
        return donateName;
    }

    public void setDonateName(String donateName) {
        this.donateName = donateName;
    }

    public String getDonateTel() {
        return donateTel;
    }

    public void setDonateTel(String donateTel) {
        this.donateTel = donateTel;
    }

    /**
     * The amount is a binary double, so sums round: 0.1 + 0.2 yields 0.30000000000000004 before
     * any display formatting.
     */
    public double getJoinAmount() {
        return joinAmount;
    }

    public void setJoinAmount(double joinAmount) {
        this.joinAmount = joinAmount;
    }

    public int getDonateNum() {
        return donateNum;
    }

    public void setDonateNum(int donateNum) {
        this.donateNum = donateNum;
    }
}

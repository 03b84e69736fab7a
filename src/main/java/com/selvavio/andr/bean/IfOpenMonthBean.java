/*
 * Serializable holder for an id and an integer type for monthly donation.
 */
package com.selvavio.andr.bean;

import java.io.Serializable;

/**
 * 功能描述: 是否开通了月定捐赠
 */

public class IfOpenMonthBean implements Serializable {
    private String monthDonateId;
    //月定捐赠类型:1手动捐赠2自动捐赠
    private int monthDonateType;

    public String getMonthDonateId() {
        return monthDonateId;
    }

    public void setMonthDonateId(String monthDonateId) {
        this.monthDonateId = monthDonateId;
    }

    public int getMonthDonateType() {
        return monthDonateType;
    }

    /**
     * Any int is stored unchecked; an unset type reads 0, matching neither 1 nor 2.
     */
    public void setMonthDonateType(int monthDonateType) {
        this.monthDonateType = monthDonateType;
    }
}

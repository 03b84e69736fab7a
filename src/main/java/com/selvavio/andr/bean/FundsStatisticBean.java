/*
 * Holds three donation amounts as BigDecimal, which keeps decimal amounts exact where a double
 * would round. Each starts as null rather than zero, so any sum of them must handle a missing
 * amount first.
 */
package com.selvavio.andr.bean;

import java.io.Serializable;
import java.math.BigDecimal;

/**
 * 功能描述: 捐赠资金统计
 */

public class FundsStatisticBean implements Serializable {
    //个人捐赠
    private BigDecimal pairAmount;
    //团体捐赠
    private BigDecimal teamAmount;
    //共同捐赠
    private BigDecimal togetherAmount;

    public BigDecimal getPairAmount() {
        return pairAmount;
    }

    /**
     * Null is accepted and stored as is.
     */
    public void setPairAmount(BigDecimal pairAmount) {
        this.pairAmount = pairAmount;
    }

    public BigDecimal getTeamAmount() {
        return teamAmount;
    }

    public void setTeamAmount(BigDecimal teamAmount) {
        this.teamAmount = teamAmount;
    }

    public BigDecimal getTogetherAmount() {
        return togetherAmount;
    }

    public void setTogetherAmount(BigDecimal togetherAmount) {
        this.togetherAmount = togetherAmount;
    }
}

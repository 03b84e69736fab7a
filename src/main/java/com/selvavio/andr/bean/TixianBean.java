/*
 * Holds one withdrawal row as received: when it was made, its review state as a string code, and
 * the amount.
 */
package com.selvavio.andr.bean;

/**
 * One withdrawal.
 */
public class TixianBean {
    private String createTime;
    private String state; // "0" 审核中, "1" 已到账
    private double amount;

    public String getCreateTime() {
        return createTime;
    }

    public String getState() {
        return state;
    }

    public double getAmount() {
        return amount;
    }
}

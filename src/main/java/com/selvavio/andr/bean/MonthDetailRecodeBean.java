/*
 * Holds one deduction record: its status code, amount and three timestamps.
 */
package com.selvavio.andr.bean;

/**
 * One deduction record of a monthly donation.
 */
public class MonthDetailRecodeBean {
    private int status; // 1, 3, 4 or 5
    private double amount;
    private String createTime;
    /**
     * Each timestamp is kept as text and stays null when never set.
     */
    private String applyTime;
    private String payTime;

    public int getStatus() {
        return status;
    }

    public double getAmount() {
        return amount;
    }

    public String getCreateTime() {
        return createTime;
    }

    public String getApplyTime() {
        return applyTime;
    }

    public String getPayTime() {
        return payTime;
    }
}

package com.selvavio.andr.bean;

/**
 * One settlement of a service order (parsed with fastjson, hence the setters).
 */
public class SettleBean {
    private String settleTime;
    private double settleAmount;

    public String getSettleTime() {
        return settleTime;
    }

    public void setSettleTime(String settleTime) {
        this.settleTime = settleTime;
    }

    public double getSettleAmount() {
        return settleAmount;
    }

    public void setSettleAmount(double settleAmount) {
        this.settleAmount = settleAmount;
    }
}

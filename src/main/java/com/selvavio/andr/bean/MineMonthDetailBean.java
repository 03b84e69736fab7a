/*
 * Holds one monthly donation's project, account and progress figures together with its monthly
 * amount and deduction day. No setters exist, so the fields are filled reflectively.
 */
package com.selvavio.andr.bean;

/**
 * Detail of one of the user's monthly donations.
 */
public class MineMonthDetailBean {
    private String projectId;
    private String projectName;
    private String projectLogo;
    private String accountId;
    private int status; // -1, 1, 2 or 3
    /**
     * A primitive int, so it reads 0 when the value was never set.
     */
    private int finishNumber;
    /**
     * Kept apart from the monthly amount below; this class does not relate the two.
     */
    private double donateAmount;
    private double amount; // 每月金额
    private int deductionDate; // 每月扣款日

    public String getProjectId() {
        return projectId;
    }

    public String getProjectName() {
        return projectName;
    }

    public String getProjectLogo() {
        return projectLogo;
    }

    public String getAccountId() {
        return accountId;
    }

    public int getStatus() {
        return status;
    }

    public int getFinishNumber() {
        return finishNumber;
    }

    public double getDonateAmount() {
        return donateAmount;
    }

    public double getAmount() {
        return amount;
    }

    public int getDeductionDate() {
        return deductionDate;
    }
}

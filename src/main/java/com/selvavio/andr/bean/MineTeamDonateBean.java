/*
 * Holds one team the user started, with its project, company, running totals, invoice value, state
 * and a boolean flag. The fields have only getters.
 */
package com.selvavio.andr.bean;

/**
 * One "together" team the user has started.
 */
public class MineTeamDonateBean {
    private String id;
    private String projectId;
    private String projectName;
    private String companyName;
    /**
     * Running total and head count, both primitives, so each reads 0 when never set.
     */
    private double currentAmount;
    private int currentCount;
    private String createTime;
    private String description;
    /**
     * An int code whose values are not interpreted here.
     */
    private int togetherTeamInvoice;
    /**
     * Reads false when never set.
     */
    private boolean wechatApply;
    private int state;

    public String getId() {
        return id;
    }

    public String getProjectId() {
        return projectId;
    }

    public String getProjectName() {
        return projectName;
    }

    public String getCompanyName() {
        return companyName;
    }

    public double getCurrentAmount() {
        return currentAmount;
    }

    public int getCurrentCount() {
        return currentCount;
    }

    public String getCreateTime() {
        return createTime;
    }

    public String getDescription() {
        return description;
    }

    public int getTogetherTeamInvoice() {
        return togetherTeamInvoice;
    }

    public boolean isWechatApply() {
        return wechatApply;
    }

    public int getState() {
        return state;
    }
}

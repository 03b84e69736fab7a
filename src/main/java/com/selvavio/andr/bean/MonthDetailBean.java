package com.selvavio.andr.bean;

/**
 * A monthly donation as answered after paying for it; also the data of the monthly share cards.
 */
public class MonthDetailBean {
    private String projectId;
    private String projectName;
    private String projectLogo;
    private String accountId;
    private String poolId;
    private String tenantId;
    private int estimatedMonths;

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

    public String getPoolId() {
        return poolId;
    }

    public String getTenantId() {
        return tenantId;
    }

    public int getEstimatedMonths() {
        return estimatedMonths;
    }
}

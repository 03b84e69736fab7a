/*
 * Holds one of the user's monthly donations: project, charity, progress, amount, status and the
 * pool ids tied to it. It is Serializable, so it can be passed as an extra.
 */
package com.selvavio.andr.bean;

import java.io.Serializable;
import java.util.List;

/**
 * One of the user's monthly donations.
 */
public class MyMonthDonationBean implements Serializable {
    private String id;
    private String projectId;
    private String projectName;
    private String projectLogo;
    private String tenantId;
    /**
     * Reads 0 when never set.
     */
    private int finishNumber;
    private double donateAmount;
    private int status; // -1, 1, 2 or 3
    /**
     * The declared type List is not Serializable by itself, so serializing this object only works
     * when the actual list object is.
     */
    private List<String> poolIds;

    public String getId() {
        return id;
    }

    public String getProjectId() {
        return projectId;
    }

    public String getProjectName() {
        return projectName;
    }

    public String getProjectLogo() {
        return projectLogo;
    }

    public String getTenantId() {
        return tenantId;
    }

    public int getFinishNumber() {
        return finishNumber;
    }

    public double getDonateAmount() {
        return donateAmount;
    }

    public int getStatus() {
        return status;
    }

    public List<String> getPoolIds() {
        return poolIds;
    }
}

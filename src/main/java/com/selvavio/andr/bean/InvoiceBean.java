/*
 * Holds a project's id, name, photo, managing organisation name and the amount still to invoice,
 * all read only.
 */
package com.selvavio.andr.bean;

import java.math.BigDecimal;

/**
 * Project with donations not yet invoiced.
 */
public class InvoiceBean {

    private String projectId;
    private String projectName;
    private String projectPhoto;
    private String projectManageOrgname;
    /**
     * BigDecimal, so the amount left to invoice stays exact.
     */
    private BigDecimal uninvoicedAmount;

    public String getProjectId() {
        return projectId;
    }

    public String getProjectName() {
        return projectName;
    }

    public String getProjectPhoto() {
        return projectPhoto;
    }

    public String getProjectManageOrgname() {
        return projectManageOrgname;
    }

    public BigDecimal getUninvoicedAmount() {
        return uninvoicedAmount;
    }
}

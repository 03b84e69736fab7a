/*
 * Holds one invoice as parsed, read only. Its fields fall into groups: the invoice and project
 * ids, three numeric codes for state, invoice type and user type, tenant and user identity, the
 * title and taxpayer number, contact details, billing time and amount, and a cancel reason. No
 * field has a setter, so an instance carries exactly what was parsed into it.
 */
package com.selvavio.andr.bean;

import java.math.BigDecimal;

/**
 * Invoice details shown before it is voided, and sent with the void request.
 */
public class InvoiceRevokeDialogDataBean {

    private String id;
    private String invoiceNo;
    private String proId;
    private String content;
    /**
     * These three codes are 0 when their key is absent.
     */
    private int state;
    private int invoiceType;
    private int userType;
    private String title;
    private String tenantId;
    private String tenantName;
    private String taxpayerNum;
    private String userId;
    private String userName;
    private String name;
    private String mobile;
    private String email;
    private String address;
    private String remark;
    private String billingTime;
    /**
     * Kept as BigDecimal so the amount shown matches the invoice exactly.
     */
    private BigDecimal amount;
    /**
     * Null unless the reply carries a reason.
     */
    private String cancelReason;

    public String getId() {
        return id;
    }

    public String getInvoiceNo() {
        return invoiceNo;
    }

    public String getProId() {
        return proId;
    }

    public String getContent() {
        return content;
    }

    public int getState() {
        return state;
    }

    public int getInvoiceType() {
        return invoiceType;
    }

    public int getUserType() {
        return userType;
    }

    public String getTitle() {
        return title;
    }

    public String getTenantId() {
        return tenantId;
    }

    public String getTenantName() {
        return tenantName;
    }

    public String getTaxpayerNum() {
        return taxpayerNum;
    }

    public String getUserId() {
        return userId;
    }

    public String getUserName() {
        return userName;
    }

    public String getName() {
        return name;
    }

    public String getMobile() {
        return mobile;
    }

    public String getEmail() {
        return email;
    }

    public String getAddress() {
        return address;
    }

    public String getRemark() {
        return remark;
    }

    public String getBillingTime() {
        return billingTime;
    }

    public BigDecimal getAmount() {
        return amount;
    }

    public String getCancelReason() {
        return cancelReason;
    }
}

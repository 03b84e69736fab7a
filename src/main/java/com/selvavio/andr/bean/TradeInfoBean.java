/*
 * Holds one paid trade as received, with the data a receipt screen needs: trade number, project,
 * tenant, amount, pay time and payment method, plus the certificate image and the thank-you image
 * and text. All fields are read through getters, and paymentmethodKey is the only one with a
 * setter.
 */
package com.selvavio.andr.bean;

/**
 * A paid trade: project, amount, time, and the certificate and thank-you letter that go with it.
 */
public class TradeInfoBean {
    private String id;
    private String tradeNo;
    private String projectId;
    private String projectTitle;
    private String tenantId;
    private String tenantName;
    /**
     * Amount as a double, so format it for display rather than printing the raw value.
     */
    private double amount;
    private String payTime;
    private String paymentmethodKey;
    private String physicalPath; // 证书图片
    private String thanksImage;
    private String thanksContent;

    public String getId() {
        return id;
    }

    public String getTradeNo() {
        return tradeNo;
    }

    public String getProjectId() {
        return projectId;
    }

    public String getProjectTitle() {
        return projectTitle;
    }

    public String getTenantId() {
        return tenantId;
    }

    public String getTenantName() {
        return tenantName;
    }

    public double getAmount() {
        return amount;
    }

    public String getPayTime() {
        return payTime;
    }

    public String getPaymentmethodKey() {
        return paymentmethodKey;
    }

    /**
     * The only setter, so the payment method can be filled in or replaced on the client after the
     * trade is read.
     */
    public void setPaymentmethodKey(String paymentmethodKey) {
        this.paymentmethodKey = paymentmethodKey;
    }

    public String getPhysicalPath() {
        return physicalPath;
    }

    public String getThanksImage() {
        return thanksImage;
    }

    public String getThanksContent() {
        return thanksContent;
    }
}

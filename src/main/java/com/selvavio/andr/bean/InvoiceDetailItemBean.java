/*
 * Holds the project title, pay time and exact amount of one covered donation.
 */
package com.selvavio.andr.bean;

import java.math.BigDecimal;

/**
 * One donation covered by an invoice.
 */
public class InvoiceDetailItemBean {

    private String projectTitle;
    private String payTime;
    private BigDecimal amount;

    public String getProjectTitle() {
        return projectTitle;
    }

    public String getPayTime() {
        return payTime;
    }

    public BigDecimal getAmount() {
        return amount;
    }
}

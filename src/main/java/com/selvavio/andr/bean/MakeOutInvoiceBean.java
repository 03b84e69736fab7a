package com.selvavio.andr.bean;

/**
 * One donation record that can be chosen for a receipt.
 */
public class MakeOutInvoiceBean {
    private String id;
    private String payTime;
    private double amount;
    private String invoiceLimit; // "true" when the record can be invoiced

    public String getId() {
        return id;
    }

    public String getPayTime() {
        return payTime;
    }

    public double getAmount() {
        return amount;
    }

    public String isInvoiceLimit() {
        return invoiceLimit;
    }
}

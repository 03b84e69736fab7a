/*
 * Holds the summary period, the total amount as an exact BigDecimal and a disclosure count, all
 * read only.
 */
package com.selvavio.andr.bean;

import java.math.BigDecimal;

/**
 * Summary of a project's financial disclosures.
 */
public class FinancialCountBean {

    private String startTime;
    private String endTime;
    private BigDecimal amount;
    /**
     * 0 when the key is absent.
     */
    private int lastDisclosureCount;

    public String getStartTime() {
        return startTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public BigDecimal getAmount() {
        return amount;
    }

    public int getLastDisclosureCount() {
        return lastDisclosureCount;
    }
}

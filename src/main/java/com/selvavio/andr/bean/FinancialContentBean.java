/*
 * Holds a two-level category name pair and an exact BigDecimal amount for one spending line.
 */
package com.selvavio.andr.bean;

import java.math.BigDecimal;

/**
 * One spending line of a financial disclosure.
 */
public class FinancialContentBean {

    private String categoryOneName;
    private String categoryTwoName;
    private BigDecimal amount;

    public String getCategoryOneName() {
        return categoryOneName;
    }

    public String getCategoryTwoName() {
        return categoryTwoName;
    }

    public BigDecimal getAmount() {
        return amount;
    }
}

/*
 * Holds one record's order number, name, amount, remark and creation time, read only.
 */
package com.selvavio.andr.bean;

/**
 * One income or deduction record.
 */
public class IncomeBean {

    private String orderno;
    private String name;
    /**
     * A double, while some other amount fields here are BigDecimal.
     */
    private double amount;
    private String remark;
    private String createTime;

    public String getOrderno() {
        return orderno;
    }

    public String getName() {
        return name;
    }

    public double getAmount() {
        return amount;
    }

    public String getRemark() {
        return remark;
    }

    public String getCreateTime() {
        return createTime;
    }
}

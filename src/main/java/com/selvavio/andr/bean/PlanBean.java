package com.selvavio.andr.bean;

import java.math.BigDecimal;

/**
 * A donation plan of a project and the settings of its method: preset amounts, default amount,
 * whether a custom amount is allowed, and for monthly plans the deduction day.
 */
public class PlanBean {
    private String methodId;
    private String projectName;
    private String tenantId;
    private String moneyValues; // 固定金额，逗号分隔
    private double moneyDefault; // 默认金额
    private boolean allowCustomization; // 是否允许自定义金额
    private String moneyAppoint; // 月捐固定金额，逗号分隔
    private BigDecimal defaultAmount; // 月捐默认金额
    private String deductionDate; // 每月扣款日

    public String getMethodId() {
        return methodId;
    }

    public String getProjectName() {
        return projectName;
    }

    public String getTenantId() {
        return tenantId;
    }

    public String getMoneyValues() {
        return moneyValues;
    }

    public void setMoneyValues(String moneyValues) {
        this.moneyValues = moneyValues;
    }

    public double getMoneyDefault() {
        return moneyDefault;
    }

    public void setMoneyDefault(double moneyDefault) {
        this.moneyDefault = moneyDefault;
    }

    public boolean isAllowCustomization() {
        return allowCustomization;
    }

    public String getMoneyAppoint() {
        return moneyAppoint;
    }

    public BigDecimal getDefaultAmount() {
        return defaultAmount;
    }

    public String getDeductionDate() {
        return deductionDate;
    }
}

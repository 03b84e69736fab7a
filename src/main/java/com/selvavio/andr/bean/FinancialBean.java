/*
 * Holds one disclosure read only: its period as two time strings, the total as a BigDecimal, a
 * text, the spending lines and the attached files.
 */
package com.selvavio.andr.bean;

import java.math.BigDecimal;
import java.util.List;

/**
 * One financial disclosure of a project: period, amount, spending details and attached files.
 */
public class FinancialBean {

    private String startTime;
    private String endTime;
    /**
     * BigDecimal keeps the decimal amount exact as sent, unlike the double fields of other beans.
     */
    private BigDecimal amount;
    private String content;
    /**
     * Both lists are null when their key is absent.
     */
    private List<FinancialContentBean> detailList;
    private List<FinancialFileBean> materials;

    public String getStartTime() {
        return startTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public BigDecimal getAmount() {
        return amount;
    }

    public String getContent() {
        return content;
    }

    public List<FinancialContentBean> getDetailList() {
        return detailList;
    }

    public List<FinancialFileBean> getMaterials() {
        return materials;
    }
}

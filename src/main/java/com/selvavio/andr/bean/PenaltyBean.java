package com.selvavio.andr.bean;

/**
 * Penalty rule for cancelling a service order.
 */
public class PenaltyBean {
    private int days;
    private String penalty; // 元/亩

    public int getDays() {
        return days;
    }

    public String getPenalty() {
        return penalty;
    }
}

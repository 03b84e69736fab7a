/*
 * Carries a monthly donation summary made of a total amount, a pair count and a list of per-user
 * entries, each with plain accessors; the totals are stored values and are not computed from the
 * list.
 */
package com.selvavio.andr.bean;

import java.io.Serializable;
import java.util.List;

public class MyMonthDonationDetailBean implements Serializable {
    /**
     * These package-private fields default to 0.0 and 0, while pairUserList has no initializer and
     * stays null until set.
     */
    double totalAmount;
    int totalPairNum;


    public double getTotalAmount() {
        return totalAmount;
    }

    public void setTotalAmount(double totalAmount) {
        this.totalAmount = totalAmount;
    }

    public int getTotalPairNum() {
        return totalPairNum;
    }

    public void setTotalPairNum(int totalPairNum) {
        this.totalPairNum = totalPairNum;
    }

    private List<MyMonthDinationDetailOneBean> pairUserList;
    public List<MyMonthDinationDetailOneBean> getPairUserList() {
        return pairUserList;
    }

    public void setPairUserList(List<MyMonthDinationDetailOneBean> pairUserList) {
        this.pairUserList = pairUserList;
    }

}

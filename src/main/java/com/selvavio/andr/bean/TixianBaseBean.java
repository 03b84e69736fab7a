package com.selvavio.andr.bean;

import java.util.ArrayList;

/**
 * A page of the user's withdrawals, with the total withdrawn.
 */
public class TixianBaseBean {
    private double total; // 累计提现金额
    private ListBean list;

    public double getTotal() {
        return total;
    }

    public ListBean getList() {
        return list;
    }

    /**
     * The rows of the page.
     */
    public static class ListBean {
        private ArrayList<TixianBean> row;

        public ArrayList<TixianBean> getRow() {
            return row;
        }
    }
}

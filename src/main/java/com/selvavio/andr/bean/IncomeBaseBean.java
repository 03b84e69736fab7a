package com.selvavio.andr.bean;

import java.util.ArrayList;

/**
 * Income or deduction records of one period: total is the summed amount, list holds the page of
 * records and their count.
 */
public class IncomeBaseBean {

    private double total;

    private IncomeList list;

    public double getTotal() {
        return total;
    }

    public IncomeList getList() {
        return list;
    }

    /**
     * A page of records: row holds the records, total the number of records.
     */
    public static class IncomeList {

        private ArrayList<IncomeBean> row;

        private int total;

        public ArrayList<IncomeBean> getRow() {
            return row;
        }

        public int getTotal() {
            return total;
        }
    }
}

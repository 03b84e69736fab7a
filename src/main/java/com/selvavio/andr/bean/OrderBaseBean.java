/*
 * Wraps an ArrayList of OrderBean held in the field row but exposed through getList and setList,
 * null until set.
 */
package com.selvavio.andr.bean;

import java.util.ArrayList;

public class OrderBaseBean {
    private ArrayList<OrderBean> row;

    public ArrayList<OrderBean> getList() {
        return row;
    }

    public void setList(ArrayList<OrderBean> row) {
        this.row = row;
    }
}

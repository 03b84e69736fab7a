package com.selvavio.andr.bean;

import java.util.ArrayList;

/**
 * The "list" object of a work progress page: its rows.
 */
public class ProgressBaseBean {
    private ArrayList<ProgressBean> row;

    public ArrayList<ProgressBean> getRow() {
        return row;
    }
}

package com.selvavio.andr.bean;

import java.util.ArrayList;

/**
 * The "list" object of a machine and tool page: its rows.
 */
public class MachineToolItemBean {
    private ArrayList<MachineToolBean> row;

    public ArrayList<MachineToolBean> getRow() {
        return row;
    }
}

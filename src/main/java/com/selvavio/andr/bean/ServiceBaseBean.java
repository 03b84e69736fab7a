/*
 * Pairs a list of ServiceBean entries with a list of ServerTypeBean entries; both stay null until
 * set, and each setter keeps the caller's list, not a copy.
 */
package com.selvavio.andr.bean;

import java.util.ArrayList;

public class ServiceBaseBean {
    private ArrayList<ServiceBean> list;
    private ArrayList<ServerTypeBean> type;


    public ArrayList<ServiceBean> getList() {
        return list;
    }

    public void setList(ArrayList<ServiceBean> list) {
        this.list = list;
    }

    public ArrayList<ServerTypeBean> getType() {
        return type;
    }

    public void setType(ArrayList<ServerTypeBean> type) {
        this.type = type;
    }
}

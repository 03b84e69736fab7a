/*
 * Wraps one list of DictTypeBean entries; getList returns null until setList is called.
 */
package com.selvavio.andr.bean;

import java.util.ArrayList;

public class DictTypeBaseBean {
    private ArrayList<DictTypeBean> list;

    public ArrayList<DictTypeBean> getList() {
        return list;
    }

    public void setList(ArrayList<DictTypeBean> list) {
        this.list = list;
    }
}

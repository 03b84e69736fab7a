/*
 * Wraps an ArrayList of NoticeBean under the property name list, which stays null until setList is
 * called.
 */
package com.selvavio.andr.bean;

import java.util.ArrayList;

public class NoticeBaseBean {
    private ArrayList<NoticeBean> list;

    public ArrayList<NoticeBean> getList() {
        return list;
    }

    public void setList(ArrayList<NoticeBean> list) {
        this.list = list;
    }
}

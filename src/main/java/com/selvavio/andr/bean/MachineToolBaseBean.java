/*
 * Holds three int counts, alls, able and unable, each 0 until set, plus a single
 * MachineToolItemBean in list, which is one object rather than a collection. No relation among the
 * counts is enforced.
 */
package com.selvavio.andr.bean;

public class MachineToolBaseBean {

    private int alls;
    private int unable;
    private int able;
    private MachineToolItemBean list;

    public int getUnable() {
        return unable;
    }

    public void setUnable(int unable) {
        this.unable = unable;
    }

    public int getAlls() {
        return alls;
    }

    public void setAlls(int alls) {
        this.alls = alls;
    }

    public int getAble() {
        return able;
    }

    public void setAble(int able) {
        this.able = able;
    }

    public MachineToolItemBean getList() {
        return list;
    }

    public void setList(MachineToolItemBean list) {
        this.list = list;
    }
}

/*
 * Serializable holder for two integer counts; each is 0 until set, so an unset count reads the
 * same as a real zero.
 */
package com.selvavio.andr.bean;

import java.io.Serializable;

/**
 * 功能描述: 捐赠统计
 */

public class DonationStatisticBean implements Serializable {
    //区域人数
    private int areaNum;
    //区域捐赠
    private int bdNum;

    public int getAreaNum() {
        return areaNum;
    }

    public void setAreaNum(int areaNum) {
        this.areaNum = areaNum;
    }

    public int getBdNum() {
        return bdNum;
    }

    public void setBdNum(int bdNum) {
        this.bdNum = bdNum;
    }
}

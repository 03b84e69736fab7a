/*
 * Serializable configuration with an agreement text, an integer day limit, an id and a ratio.
 * Unset numbers read as 0 and unset strings as null.
 */
package com.selvavio.andr.bean;

import java.io.Serializable;

/**
 * 功能描述: 组团配置
 */

public class GroupConfigBean implements Serializable {
    //协议内容
    private String agreementContent;
    //协议已勾选有效天数
    private int dayLimit;
    //id
    private String id;
    //组团首次捐赠比例
    private double firstDonateRatio;

    public String getAgreementContent() {
        return agreementContent;
    }

    public void setAgreementContent(String agreementContent) {
        this.agreementContent = agreementContent;
    }

    public int getDayLimit() {
        return dayLimit;
    }

    public void setDayLimit(int dayLimit) {
        this.dayLimit = dayLimit;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public double getFirstDonateRatio() {
        return firstDonateRatio;
    }

    /**
     * The ratio is a double, so a value such as 0.1 is held only as its nearest binary fraction,
     * and no range check applies here.
     */
    public void setFirstDonateRatio(double firstDonateRatio) {
        this.firstDonateRatio = firstDonateRatio;
    }
}

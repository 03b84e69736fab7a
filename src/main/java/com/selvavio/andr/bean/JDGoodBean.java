/*
 * Holds one goods entry as private fields, each with a getter and setter that only read or write
 * that field and apply no checks. Unlike the mostly boxed fields in InvoiceRecodeBean, amount and
 * wxShow are primitives, so an unset bean reports 0.0 and false, and a missing value cannot be
 * told apart from a real zero or false. It is Serializable with no serialVersionUID, so the
 * runtime derives one from the field layout, and changing the fields breaks reading earlier
 * serialized copies.
 */
package com.selvavio.andr.bean;

import java.io.Serializable;

public class JDGoodBean implements Serializable {

    private String id;
    private String settingId;
    private String goodTypeCode;
    private String goodType;
    private String name;
    private String spec;
    /**
     * A float keeps about seven significant decimal digits, so 12345.67 is stored as the nearest
     * float and prints as 12345.669921875 once widened to double.
     */
    private float amount;
    private String goodNo;
    /**
     * Held as a String, so any ordering done on it is lexical: "10" sorts before "9" unless the
     * caller parses the text into a number first.
     */
    private String sort;
    private String goodDesc;
    private String goodDemand;
    private String buyType;
    private String skuid;
    private boolean wxShow;
    private String goodUrl;
    private String tenantId;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getSettingId() {
        return settingId;
    }

    public void setSettingId(String settingId) {
        this.settingId = settingId;
    }

    public String getGoodTypeCode() {
        return goodTypeCode;
    }

    public void setGoodTypeCode(String goodTypeCode) {
        this.goodTypeCode = goodTypeCode;
    }

    public String getGoodType() {
        return goodType;
    }

    public void setGoodType(String goodType) {
        this.goodType = goodType;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getSpec() {
        return spec;
    }

    public void setSpec(String spec) {
        this.spec = spec;
    }

    public float getAmount() {
        return amount;
    }

    public void setAmount(float amount) {
        this.amount = amount;
    }

    public String getGoodNo() {
        return goodNo;
    }

    public void setGoodNo(String goodNo) {
        this.goodNo = goodNo;
    }

    public String getSort() {
        return sort;
    }

    public void setSort(String sort) {
        this.sort = sort;
    }

    public String getGoodDesc() {
        return goodDesc;
    }

    public void setGoodDesc(String goodDesc) {
        this.goodDesc = goodDesc;
    }

    public String getGoodDemand() {
        return goodDemand;
    }

    public void setGoodDemand(String goodDemand) {
        this.goodDemand = goodDemand;
    }

    public String getBuyType() {
        return buyType;
    }

    public void setBuyType(String buyType) {
        this.buyType = buyType;
    }

    public String getSkuid() {
        return skuid;
    }

    public void setSkuid(String skuid) {
        this.skuid = skuid;
    }

    /**
     * This boolean getter uses the is prefix, so bean-style tools find the wxShow property through
     * isWxShow rather than getWxShow.
     */
    public boolean isWxShow() {
        return wxShow;
    }

    public void setWxShow(boolean wxShow) {
        this.wxShow = wxShow;
    }

    public String getGoodUrl() {
        return goodUrl;
    }

    public void setGoodUrl(String goodUrl) {
        this.goodUrl = goodUrl;
    }

    public String getTenantId() {
        return tenantId;
    }

    public void setTenantId(String tenantId) {
        this.tenantId = tenantId;
    }
}

/*
 * Holds either a good that can be wished for or a type of goods: type name and code, name, spec,
 * description, demand and price. The descriptive fields have setters, so a selected good can be
 * filled or edited on the client.
 */
package com.selvavio.andr.bean;

/**
 * A good that can be wished for, or a type of goods.
 */
public class WishGoodAndTypeBean {
    private String goodType;
    private String goodTypeCode;
    private String name;
    private String spec;
    private String goodDesc;
    private String goodDemand;
    /**
     * Amount and goodType have no setters, so they always keep the values they were read with.
     */
    private double amount;

    public String getGoodType() {
        return goodType;
    }

    public String getGoodTypeCode() {
        return goodTypeCode;
    }

    public void setGoodTypeCode(String goodTypeCode) {
        this.goodTypeCode = goodTypeCode;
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

    public double getAmount() {
        return amount;
    }
}

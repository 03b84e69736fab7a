/*
 * Serializable carrier of SKU details in which every field, including skuImgList and
 * categoryAttrList, is a single String. Any list these names suggest exists only as encoded text
 * that a reader has to split or parse.
 */
package com.selvavio.andr.bean;

import java.io.Serializable;

/**
 * 功能描述: spu服务传递参数用的
 */

public class GoodsSkuDetailBean implements Serializable {
    private String skuImgList;
    private String skuName;
    private String skuid;
    private String simpleImgUrl;
    private String jdSpec;
    private String categoryAttrList; //这个字段前端自拼
    private String introduce; //这个字段前端自拼

    public String getCategoryAttrList() {
        return categoryAttrList;
    }

    /**
     * Stores the text unchanged; nothing here builds or validates it.
     */
    public void setCategoryAttrList(String categoryAttrList) {
        this.categoryAttrList = categoryAttrList;
    }

    public String getIntroduce() {
        return introduce;
    }

    public void setIntroduce(String introduce) {
        this.introduce = introduce;
    }

    public String getSkuName() {
        return skuName;
    }

    public void setSkuName(String skuName) {
        this.skuName = skuName;
    }

    /**
     * The accessors follow the field's spelling, so JavaBeans introspection sees the property
     * skuid, not skuId.
     */
    public String getSkuid() {
        return skuid;
    }

    public void setSkuid(String skuid) {
        this.skuid = skuid;
    }

    public String getSkuImgList() {
        return skuImgList;
    }

    public void setSkuImgList(String skuImgList) {
        this.skuImgList = skuImgList;
    }

    /**
     * Returns the stored string; no URL check happens here.
     */
    public String getSimpleImgUrl() {
        return simpleImgUrl;
    }

    public void setSimpleImgUrl(String simpleImgUrl) {
        this.simpleImgUrl = simpleImgUrl;
    }

    public String getJdSpec() {
        return jdSpec;
    }

    public void setJdSpec(String jdSpec) {
        this.jdSpec = jdSpec;
    }
}

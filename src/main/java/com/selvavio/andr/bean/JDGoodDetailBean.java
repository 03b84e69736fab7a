/*
 * Groups the detail values for a single item: text fields plus two lists, one of CategoryAttrBean
 * entries and one of image strings. Unlike JDGoodBean, it is not Serializable.
 */
package com.selvavio.andr.bean;

import java.util.List;

public class JDGoodDetailBean {

    private List<CategoryAttrBean> categoryAttrList;
    private String introduce;
    private String skuName;
    private String skuid;
    private String jdSpec;
    private List<String> skuImgList;
    private String simpleImgUrl;

    private String id;

    /**
     * Returns the stored list reference, not a copy, so adding or removing entries through it
     * changes this bean; it is null until a list is set.
     */
    public List<CategoryAttrBean> getCategoryAttrList() {
        return categoryAttrList;
    }

    /**
     * Keeps the caller's list exactly as given, so later changes to that list show through
     * getCategoryAttrList.
     */
    public void setCategoryAttrList(List<CategoryAttrBean> categoryAttrList) {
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

    public String getSkuid() {
        return skuid;
    }

    public void setSkuid(String skuid) {
        this.skuid = skuid;
    }

    /**
     * The same reference sharing applies here: the getter and setter hand over the list object
     * itself.
     */
    public List<String> getSkuImgList() {
        return skuImgList;
    }

    public void setSkuImgList(List<String> skuImgList) {
        this.skuImgList = skuImgList;
    }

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

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }
}

/*
 * Holds one wish as read from a response: project and tenant, the person making the wish with
 * address and school, the wished good and its price, the recipient and delivery address, the
 * donor, the review note and the logistics orders. Every field is read through a getter and none
 * has a setter, so screens only read this object. Several fields encode more than one value in one
 * string, so they must be split before display, as their comments show. Numeric codes are kept
 * mostly as strings, with state as the one int code.
 */
package com.selvavio.andr.bean;

import java.util.List;

/**
 * A wish: the person who makes it, the good wished for, its recipient and its state.
 */
public class WishDonateItemBean {
    private String id;
    private String projectId;
    private String projectName;
    private String projectUrl;
    private String tenantId;
    private String tenantName;
    private String manageTenantId;
    private String recordNumber;
    /**
     * Compared as an int against the listed codes; a value not in the list falls outside any
     * branch that checks these codes.
     */
    private int state; // 1, 10, 40, 50, 91, 99, 100
    private String createTime;
    private String name;
    /**
     * A string code, so compare it with "1" as a string.
     */
    private String sex; // "1" 男
    /**
     * Age is a string, so parse it before doing arithmetic with it.
     */
    private String age;
    private String idNum;
    private String tel;
    private String province;
    private String provinceCode;
    private String city;
    private String cityCode;
    private String area;
    private String areaCode;
    private String address;
    private String schoolName;
    private String eduStage;
    /**
     * Split on "-" to get the stage and the grade, for example "A-B" gives stage "A" and grade
     * "B"; a value without "-" gives one part only.
     */
    private String eduLevel; // "学段-年级"
    private String applicationReason;
    /**
     * Split on "," to get the codes, for example "3,7" gives "3" and "7"; an empty or null value
     * has no labels.
     */
    private String labels; // dict codes, comma separated
    /**
     * Split on "," like labels to show the tag names one by one.
     */
    private String labelsName; // comma separated
    /**
     * A string code, so compare it with "0" or "1" as a string; it decides which kind of good the
     * wish fields describe.
     */
    private String buyType; // "0" 自选物品, "1" 京东商品
    private String wishGoodId;
    private String wishGoodName;
    private String wishGoodType;
    private String wishGoodTypeCode;
    private String wishGoodSpec;
    private String wishGoodDesc;
    /**
     * Split first on "," and then each piece on ":", for example "size:L,colour:red" gives two
     * pairs, size to L and colour to red.
     */
    private String wishGoodDemand; // "name:value,name:value" for JD goods
    /**
     * The price of the good and the money of the wish are separate doubles; neither is derived
     * from the other in this class.
     */
    private double wishGoodAmount;
    private double wishMoney;
    private String settingId;
    private String simpleImgUrl;
    private String principal;
    private String principalPhone;
    /**
     * A string code, compared with "1", "2" or "3" as strings.
     */
    private String recipientType; // "1", "2", "3"
    private String recipientName;
    private String recipientPhone;
    private String recipientProvince;
    private String recipientProvinceCode;
    private String recipientCity;
    private String recipientCityCode;
    private String recipientArea;
    private String recipientAreaCode;
    /**
     * The recipient address has a street level with its code, one step finer than the applicant's
     * address.
     */
    private String recipientStreet;
    private String recipientStreetCode;
    private String recipientAddress;
    private String donateUserId;
    private String donateUserName;
    private String reviewDesc;
    /**
     * Read through isOrderOk, the boolean getter form, not getOrderOk.
     */
    private boolean orderOk;
    /**
     * Stays null when nothing fills it, so check for null before listing logistics.
     */
    private List<LogisticsInfoBean> orderInfoList;

    public String getId() {
        return id;
    }

    public String getProjectId() {
        return projectId;
    }

    public String getProjectName() {
        return projectName;
    }

    public String getProjectUrl() {
        return projectUrl;
    }

    public String getTenantId() {
        return tenantId;
    }

    public String getTenantName() {
        return tenantName;
    }

    public String getManageTenantId() {
        return manageTenantId;
    }

    public String getRecordNumber() {
        return recordNumber;
    }

    public int getState() {
        return state;
    }

    public String getCreateTime() {
        return createTime;
    }

    public String getName() {
        return name;
    }

    public String getSex() {
        return sex;
    }

    public String getAge() {
        return age;
    }

    public String getIdNum() {
        return idNum;
    }

    public String getTel() {
        return tel;
    }

    public String getProvince() {
        return province;
    }

    public String getProvinceCode() {
        return provinceCode;
    }

    public String getCity() {
        return city;
    }

    public String getCityCode() {
        return cityCode;
    }

    public String getArea() {
        return area;
    }

    public String getAreaCode() {
        return areaCode;
    }

    public String getAddress() {
        return address;
    }

    public String getSchoolName() {
        return schoolName;
    }

    public String getEduStage() {
        return eduStage;
    }

    public String getEduLevel() {
        return eduLevel;
    }

    public String getApplicationReason() {
        return applicationReason;
    }

    public String getLabels() {
        return labels;
    }

    public String getLabelsName() {
        return labelsName;
    }

    public String getBuyType() {
        return buyType;
    }

    public String getWishGoodId() {
        return wishGoodId;
    }

    public String getWishGoodName() {
        return wishGoodName;
    }

    public String getWishGoodType() {
        return wishGoodType;
    }

    public String getWishGoodTypeCode() {
        return wishGoodTypeCode;
    }

    public String getWishGoodSpec() {
        return wishGoodSpec;
    }

    public String getWishGoodDesc() {
        return wishGoodDesc;
    }

    public String getWishGoodDemand() {
        return wishGoodDemand;
    }

    public double getWishGoodAmount() {
        return wishGoodAmount;
    }

    public double getWishMoney() {
        return wishMoney;
    }

    public String getSettingId() {
        return settingId;
    }

    public String getSimpleImgUrl() {
        return simpleImgUrl;
    }

    public String getPrincipal() {
        return principal;
    }

    public String getPrincipalPhone() {
        return principalPhone;
    }

    public String getRecipientType() {
        return recipientType;
    }

    public String getRecipientName() {
        return recipientName;
    }

    public String getRecipientPhone() {
        return recipientPhone;
    }

    public String getRecipientProvince() {
        return recipientProvince;
    }

    public String getRecipientProvinceCode() {
        return recipientProvinceCode;
    }

    public String getRecipientCity() {
        return recipientCity;
    }

    public String getRecipientCityCode() {
        return recipientCityCode;
    }

    public String getRecipientArea() {
        return recipientArea;
    }

    public String getRecipientAreaCode() {
        return recipientAreaCode;
    }

    public String getRecipientStreet() {
        return recipientStreet;
    }

    public String getRecipientStreetCode() {
        return recipientStreetCode;
    }

    public String getRecipientAddress() {
        return recipientAddress;
    }

    public String getDonateUserId() {
        return donateUserId;
    }

    public String getDonateUserName() {
        return donateUserName;
    }

    public String getReviewDesc() {
        return reviewDesc;
    }

    public boolean isOrderOk() {
        return orderOk;
    }

    public List<LogisticsInfoBean> getOrderInfoList() {
        return orderInfoList;
    }
}

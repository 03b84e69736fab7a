/*
 * Holds a person who can be paired, with their charity, location, school stage and level, family,
 * contact and ID data, wish and hobby, pairing amount, state, item, and pairing counts. The same
 * shape serves as a row of the user's own pair donations. All fields have only getters.
 */
package com.selvavio.andr.bean;

/**
 * A person who can be paired with a donor; also one row of the user's pair donations.
 */
public class PairPersonBean {
    private String id;
    private String tenantId;
    /**
     * Charity id and display name are stored separately.
     */
    private String tenantName;
    private String name;
    private String sex; // "1" 男
    private String province;
    private String city;
    private String area;
    private String schoolName;
    private String eduStage;
    private String eduLevel; // "学段-年级", e.g. "1-1"
    private String familyInfo;
    /**
     * Phone and ID number are kept as plain Strings.
     */
    private String tel;
    private String idNum;
    private String wish;
    private String hobby;
    /**
     * A primitive double, so it reads 0.0 when never set.
     */
    private double pairMoney;
    /**
     * Unset, it reads 0, which is one of the listed values, so a missing state looks the same as
     * state 0.
     */
    private int state; // 0, 11; 99 已支付
    /**
     * Item id, name and image are separate fields with no consistency check.
     */
    private String itemId;
    private String itemName;
    private String itemImage;
    private String createTime;
    /**
     * Reads 0 when never set.
     */
    private int pairUserCount;
    /**
     * A String that stays null when the person has no donor id set.
     */
    private String pairDonateUserId;

    public String getId() {
        return id;
    }

    public String getTenantId() {
        return tenantId;
    }

    public String getTenantName() {
        return tenantName;
    }

    public String getName() {
        return name;
    }

    public String getSex() {
        return sex;
    }

    public String getProvince() {
        return province;
    }

    public String getCity() {
        return city;
    }

    public String getArea() {
        return area;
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

    public String getFamilyInfo() {
        return familyInfo;
    }

    public String getTel() {
        return tel;
    }

    public String getIdNum() {
        return idNum;
    }

    public String getWish() {
        return wish;
    }

    public String getHobby() {
        return hobby;
    }

    public double getPairMoney() {
        return pairMoney;
    }

    public int getState() {
        return state;
    }

    public String getItemId() {
        return itemId;
    }

    public String getItemName() {
        return itemName;
    }

    public String getItemImage() {
        return itemImage;
    }

    public String getCreateTime() {
        return createTime;
    }

    public int getPairUserCount() {
        return pairUserCount;
    }

    public String getPairDonateUserId() {
        return pairDonateUserId;
    }
}

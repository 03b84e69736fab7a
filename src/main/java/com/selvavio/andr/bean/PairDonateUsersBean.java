/*
 * Holds the paired person's name, sex, location and school data with the pairing amount, and the
 * donor's name and phone, for one certificate. It is Serializable, so it can be passed whole
 * between screens.
 */
package com.selvavio.andr.bean;

import java.io.Serializable;

/**
 * The paired person and the donor on a pair donation certificate.
 */
public class PairDonateUsersBean implements Serializable {
    private String name;
    private String sex; // "1" 男
    private String province;
    private String city;
    private String area;
    private String schoolName;
    private String eduStage;
    private String eduLevel;
    /**
     * A primitive double, so it reads 0.0 when never set.
     */
    private double pairMoney;
    /**
     * Donor fields are kept apart from the paired person's fields above.
     */
    private String donateUserName;
    private String donateUserTel;
    /**
     * Kept as text; nothing here parses it.
     */
    private String createTime;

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

    public double getPairMoney() {
        return pairMoney;
    }

    public String getDonateUserName() {
        return donateUserName;
    }

    public String getDonateUserTel() {
        return donateUserTel;
    }

    public String getCreateTime() {
        return createTime;
    }
}

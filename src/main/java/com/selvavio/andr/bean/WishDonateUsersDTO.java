/*
 * Holds the data printed on a wish certificate: the person who made the wish with region, school
 * and grade, the good with its spec and price, the donor's name and phone, and the tenant name.
 * All fields are read-only.
 */
package com.selvavio.andr.bean;

/**
 * The person and the donor on a wish certificate.
 */
public class WishDonateUsersDTO {
    /**
     * The name here is the person making the wish; the donor's name is in donateUserName.
     */
    private String name;
    private String sex; // "1" 男
    private String province;
    private String city;
    private String area;
    private String schoolName;
    private String eduLevel;
    private String wishGoodName;
    private String wishGoodSpec;
    /**
     * The price as a double, so format it for display.
     */
    private double wishGoodAmount;
    private String donateUserName;
    private String donateUserTel;
    private String tenantName;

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

    public String getEduLevel() {
        return eduLevel;
    }

    public String getWishGoodName() {
        return wishGoodName;
    }

    public String getWishGoodSpec() {
        return wishGoodSpec;
    }

    public double getWishGoodAmount() {
        return wishGoodAmount;
    }

    public String getDonateUserName() {
        return donateUserName;
    }

    public String getDonateUserTel() {
        return donateUserTel;
    }

    public String getTenantName() {
        return tenantName;
    }
}

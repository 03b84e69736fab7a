/*
 * Holds one paired person of a monthly donation: identity, location, school stage and level,
 * family info, pairing amount and the funding pool behind it. It is Serializable, so it can be
 * passed whole as an extra or written to a stream.
 */
package com.selvavio.andr.bean;

import java.io.Serializable;

/**
 * One person paired through a monthly donation.
 */
public class MyMonthDinationDetailOneBean implements Serializable {
    private String id;
    private String tenantId;
    private String name;
    private String sex; // "1" 男
    private String age;
    private String province;
    private String city;
    private String area;
    private String schoolName;
    private String eduStage;
    private String eduLevel;
    private String familyInfo;
    /**
     * A primitive double, so it reads 0.0 when never set.
     */
    private double pairMoney;
    private String itemName;
    /**
     * Serializing this object also writes this field when it is non-null, so PairFundingPoolBean
     * must be Serializable too, or writing fails with NotSerializableException.
     */
    private PairFundingPoolBean pairFundingPool;

    public String getId() {
        return id;
    }

    public String getTenantId() {
        return tenantId;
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

    public double getPairMoney() {
        return pairMoney;
    }

    public String getItemName() {
        return itemName;
    }

    public PairFundingPoolBean getPairFundingPool() {
        return pairFundingPool;
    }
}

/*
 * Holds a machine operator's profile: names, avatar, owners, and a three-level region of province,
 * city and district. Every field is a String with only a getter, so values are filled
 * reflectively.
 */
package com.selvavio.andr.bean;

/**
 * Profile of a machine operator, as shown and edited on the user info screen.
 */
public class MachinistBean {
    private String nickName;
    private String realName;
    private String userName;
    private String avatar;
    private String owners;
    /**
     * Each region level is kept as two separate fields, an id and its display name. Nothing in
     * this class keeps the id and name of a level consistent with each other.
     */
    private String provinceId;
    private String province;
    private String cityId;
    private String city;
    private String districtId;
    private String district;

    public String getNickName() {
        return nickName;
    }

    public String getRealName() {
        return realName;
    }

    public String getUserName() {
        return userName;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getOwners() {
        return owners;
    }

    public String getProvinceId() {
        return provinceId;
    }

    public String getProvince() {
        return province;
    }

    public String getCityId() {
        return cityId;
    }

    public String getCity() {
        return city;
    }

    public String getDistrictId() {
        return districtId;
    }

    public String getDistrict() {
        return district;
    }
}

/*
 * Holds the unit a user belongs to: tenant id and name, the buy type, a province, city and area
 * address with codes, a street address and a principal with phone. All values are read-only
 * strings.
 */
package com.selvavio.andr.bean;

/**
 * The unit (organisation) a user belongs to, with its address and contact.
 */
public class UserUnitBean {
    private String tenantId;
    private String tenantName;
    /**
     * A string code, so compare it with "0" or "1" as strings, not as numbers.
     */
    private String buyType; // "0" 自选物品, "1" 京东商品
    private String province;
    /**
     * Each place name has a code field beside it; pass the code when a lookup needs it and the
     * name for display.
     */
    private String provinceCode;
    private String city;
    private String cityCode;
    private String area;
    private String areaCode;
    private String address;
    private String principal;
    private String principalPhone;

    public String getTenantId() {
        return tenantId;
    }

    public String getTenantName() {
        return tenantName;
    }

    public String getBuyType() {
        return buyType;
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

    public String getPrincipal() {
        return principal;
    }

    public String getPrincipalPhone() {
        return principalPhone;
    }
}

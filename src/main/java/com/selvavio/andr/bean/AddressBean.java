/*
 * Holds one address as parsed strings: contact name and phone, four region levels each with a
 * matching code field, the street address, an id and a default flag. Every field except def has
 * only a getter. Because all fields are Strings or a boolean, the whole object can go into an
 * Intent extra through Serializable.
 */
package com.selvavio.andr.bean;

import java.io.Serializable;

/**
 * Delivery address of the signed-in user, handed between screens in an Intent.
 */
public class AddressBean implements Serializable {

    private String id;
    private String name;
    private String phone;
    /**
     * Each region name from province to town pairs with the code field of the same level below.
     */
    private String province;
    private String city;
    private String county;
    private String town;
    private String address;
    private String provinceCode;
    private String cityCode;
    private String countyCode;
    private String townCode;
    /**
     * The one field app code can change, through setDef, for example to mark this address as
     * default locally.
     */
    private boolean def;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getPhone() {
        return phone;
    }

    public String getProvince() {
        return province;
    }

    public String getCity() {
        return city;
    }

    public String getCounty() {
        return county;
    }

    public String getTown() {
        return town;
    }

    public String getAddress() {
        return address;
    }

    public String getProvinceCode() {
        return provinceCode;
    }

    public String getCityCode() {
        return cityCode;
    }

    public String getCountyCode() {
        return countyCode;
    }

    public String getTownCode() {
        return townCode;
    }

    public boolean isDef() {
        return def;
    }

    public void setDef(boolean def) {
        this.def = def;
    }
}

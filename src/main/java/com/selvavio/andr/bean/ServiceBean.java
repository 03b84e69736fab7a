/*
 * Holds one life service provider: name, phone, remark, image, type and experience range code.
 */
package com.selvavio.andr.bean;

/**
 * A life service provider.
 */
public class ServiceBean {
    private String name;
    private String phone;
    private String remark;
    private String img;
    private String type;
    /**
     * Unset, it reads 0, which matches none of the four ranges.
     */
    private int experience_type; // 1: 1-3年, 2: 3-5年, 3: 5-10年, 4: 10年以上

    public String getName() {
        return name;
    }

    public String getPhone() {
        return phone;
    }

    public String getRemark() {
        return remark;
    }

    public String getImg() {
        return img;
    }

    public String getType() {
        return type;
    }

    public int getExperience_type() {
        return experience_type;
    }
}

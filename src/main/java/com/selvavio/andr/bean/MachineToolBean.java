package com.selvavio.andr.bean;

import java.io.Serializable;
import java.math.BigDecimal;

/**
 * A farm machine or tool of the user, and a priced service offered with it: one row of the
 * machine and tool lists (Gson) and of the work price list (fastjson, hence the setters of the
 * fields that list reads).
 * Passed to AddMachineToolActivity as a Serializable extra.
 */
public class MachineToolBean implements Serializable {
    private int id;
    private String machineType; // 农机/农具类型
    private String model;
    private String wide; // 作业幅宽（米）
    private String license;
    private String horsepower;
    private String workvolume;
    private String crops; // 适合作物，逗号分隔
    private String imgs; // 图片地址，分号分隔
    private String status; // "1", "2" or "3"
    private String type; // 作业类型名称
    private BigDecimal price; // 元/亩
    private String state; // "1" 启用

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getMachineType() {
        return machineType;
    }

    public String getModel() {
        return model;
    }

    public String getWide() {
        return wide;
    }

    public String getLicense() {
        return license;
    }

    public String getHorsepower() {
        return horsepower;
    }

    public String getWorkvolume() {
        return workvolume;
    }

    public String getCrops() {
        return crops;
    }

    public String getImgs() {
        return imgs;
    }

    public String getStatus() {
        return status;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public BigDecimal getPrice() {
        return price;
    }

    public void setPrice(BigDecimal price) {
        this.price = price;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    /**
     * One picture of a machine or tool.
     */
    public static class Picture implements Serializable {
    }
}

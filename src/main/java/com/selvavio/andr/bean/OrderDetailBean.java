/*
 * Holds one service order: customer, job type, schedule, land and location, area, prices,
 * payments, settlement counts and rating. Every field has only a getter. Money and areas are
 * doubles, except the total area, which is kept as a String.
 */
package com.selvavio.andr.bean;

import java.io.Serializable;

/**
 * A service order: one job ordered by a farmer, with its settlement counts.
 * Passed between the order screens as a Serializable extra.
 */
public class OrderDetailBean implements Serializable {
    private String id;
    private String orderNo;
    private String userId;
    private String name;
    private String phone;
    private String state; // "00", "11", "21", "22", "31", "32"
    private String type;
    private String createTime;
    /**
     * Start date as text; the job length is the separate day count below.
     */
    private String beginDate;
    private int days;
    /**
     * The underscored name is matched by getLand_name; renaming the field means renaming the
     * getter with it.
     */
    private String land_name;
    private String address;
    /**
     * Coordinates are primitives, so a missing location reads as 0.0, 0.0 rather than null.
     */
    private double lat;
    private double lng;
    /**
     * Text while finishedAreas is a double, so comparing them needs this value parsed first; a
     * null or non-numeric value would fail there.
     */
    private String areas; // 亩
    private double finishedAreas;
    private double price; // 元/亩
    /**
     * Order amount and amount paid are separate doubles; nothing here checks that one stays within
     * the other.
     */
    private double amount;
    private double paidAmount;
    /**
     * Two separate counts; this class enforces no relation between them.
     */
    private int payCount;
    private int paidCount;
    private String remark;
    /**
     * A double that reads 0.0 when never set.
     */
    private double score;
    private int serviceJudged; // 0 待评价

    public String getId() {
        return id;
    }

    public String getOrderNo() {
        return orderNo;
    }

    public String getUserId() {
        return userId;
    }

    public String getName() {
        return name;
    }

    public String getPhone() {
        return phone;
    }

    public String getState() {
        return state;
    }

    public String getType() {
        return type;
    }

    public String getCreateTime() {
        return createTime;
    }

    public String getBeginDate() {
        return beginDate;
    }

    public int getDays() {
        return days;
    }

    public String getLand_name() {
        return land_name;
    }

    public String getAddress() {
        return address;
    }

    public double getLat() {
        return lat;
    }

    public double getLng() {
        return lng;
    }

    public String getAreas() {
        return areas;
    }

    public double getFinishedAreas() {
        return finishedAreas;
    }

    public double getPrice() {
        return price;
    }

    public double getAmount() {
        return amount;
    }

    public double getPaidAmount() {
        return paidAmount;
    }

    public int getPayCount() {
        return payCount;
    }

    public int getPaidCount() {
        return paidCount;
    }

    public String getRemark() {
        return remark;
    }

    public double getScore() {
        return score;
    }

    public int getServiceJudged() {
        return serviceJudged;
    }
}

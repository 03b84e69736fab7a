/*
 * Holds wish counts by state, a total, and per-creator figures as nullable wrappers, read and
 * written through plain accessors with no sums between them.
 */
package com.selvavio.andr.bean;

public class WishStatisticsInfoBean {

    /**
     * 待审核许愿数
     */
    private Integer pendingNum;

    /**
     * 已下线许愿数
     */
    private Integer offlineNum;

    /**
     * 进行中许愿数
     */
    private Integer lightNum;

    /**
     * 已点亮许愿数
     */
    private Integer lightedNum;

    /**
     * 总可用许愿数
     */
    private Integer allNum;

    /**
     * 独立创建人许愿捐款金额
     */
    private Double donateAmount;

    /**
     * 独立创建人已点亮的许愿数
     */
    private Integer createLightedNum;

    /**
     * Every count is an Integer, so an unset value is null, and int n = getPendingNum() throws
     * NullPointerException on unboxing.
     */
    public Integer getPendingNum() {
        return pendingNum;
    }

    public void setPendingNum(Integer pendingNum) {
        this.pendingNum = pendingNum;
    }

    public Integer getOfflineNum() {
        return offlineNum;
    }

    public void setOfflineNum(Integer offlineNum) {
        this.offlineNum = offlineNum;
    }

    public Integer getLightNum() {
        return lightNum;
    }

    public void setLightNum(Integer lightNum) {
        this.lightNum = lightNum;
    }

    public Integer getLightedNum() {
        return lightedNum;
    }

    public void setLightedNum(Integer lightedNum) {
        this.lightedNum = lightedNum;
    }

    /**
     * allNum is stored, not computed, so nothing here makes it equal the sum of the state counts.
     */
    public Integer getAllNum() {
        return allNum;
    }

    public void setAllNum(Integer allNum) {
        this.allNum = allNum;
    }

    /**
     * donateAmount is a binary Double, so summed amounts carry rounding, e.g. 0.1 + 0.2 gives
     * 0.30000000000000004.
     */
    public Double getDonateAmount() {
        return donateAmount;
    }

    public void setDonateAmount(Double donateAmount) {
        this.donateAmount = donateAmount;
    }

    public Integer getCreateLightedNum() {
        return createLightedNum;
    }

    public void setCreateLightedNum(Integer createLightedNum) {
        this.createLightedNum = createLightedNum;
    }
}

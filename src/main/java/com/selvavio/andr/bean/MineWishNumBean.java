/*
 * Holds counters as boxed Integer fields, plus donateAmount as a Double, all starting at 0 or 0.0,
 * so a fresh bean reads zeros rather than null.
 */
package com.selvavio.andr.bean;

public class MineWishNumBean {

    private Integer pendingNum = 0;
    private Integer offlineNum = 0;
    private Integer lightNum = 0;
    private Integer lightedNum = 0;
    private Integer allNum = 0;
    /**
     * The setters accept null and overwrite these zero defaults, so after such a call the plain
     * getters return null.
     */
    private Double donateAmount = 0.0;
    private Integer createLightedNum = 0;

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
        // Only this getter and getLightedNum turn null into 0. After setLightNum(null) this
        // returns 0, while after setPendingNum(null), getPendingNum returns null.
        if(lightNum == null){
            return 0;
        }
        return lightNum;
    }

    public void setLightNum(Integer lightNum) {
        this.lightNum = lightNum;
    }

    public Integer getLightedNum() {
        if(lightedNum == null){
            return 0;
        }
        return lightedNum;
    }

    public void setLightedNum(Integer lightedNum) {
        this.lightedNum = lightedNum;
    }

    public Integer getAllNum() {
        return allNum;
    }

    public void setAllNum(Integer allNum) {
        this.allNum = allNum;
    }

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

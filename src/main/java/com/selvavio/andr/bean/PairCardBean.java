/*
 * Holds the data for one card as a plain mutable record of two nested beans and six strings. Each
 * getter and setter returns or stores its value directly. Unset fields are null, and serializing
 * an instance also requires the nested beans to be Serializable.
 */
package com.selvavio.andr.bean;

import java.io.Serializable;

public class PairCardBean implements Serializable {
    /**
     * These simple names resolve to top-level classes in this package. They are not the empty
     * nested classes of the same names inside PairCertBean, which would need a PairCertBean.
     * prefix or an import.
     */
    private PairJoinBean pairJoin;
    private PairDonateUsersBean pairDonateUsers;

    private String tradeNo;
    private String logo;
    private String createTime;
    private String tenantName;
    private String cardContent;
    private String cardImage;

    public PairJoinBean getPairJoin() {
        return pairJoin;
    }

    public void setPairJoin(PairJoinBean pairJoin) {
        this.pairJoin = pairJoin;
    }

    public PairDonateUsersBean getPairDonateUsers() {
        return pairDonateUsers;
    }

    public void setPairDonateUsers(PairDonateUsersBean pairDonateUsers) {
        this.pairDonateUsers = pairDonateUsers;
    }

    public String getTradeNo() {
        return tradeNo;
    }

    public void setTradeNo(String tradeNo) {
        this.tradeNo = tradeNo;
    }

    public String getLogo() {
        return logo;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public String getTenantName() {
        return tenantName;
    }

    public void setTenantName(String tenantName) {
        this.tenantName = tenantName;
    }

    public String getCardContent() {
        return cardContent;
    }

    public void setCardContent(String cardContent) {
        this.cardContent = cardContent;
    }

    public String getCardImage() {
        return cardImage;
    }

    public void setCardImage(String cardImage) {
        this.cardImage = cardImage;
    }
}

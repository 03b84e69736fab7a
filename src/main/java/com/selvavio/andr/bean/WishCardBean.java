/*
 * Holds one wish card's image, text, tenant name, creation time, logo and trade number, plus donor
 * data in three fields, all passed through plain accessors.
 */
package com.selvavio.andr.bean;

public class WishCardBean {

    private String cardImage;

    private String cardContent;

    private String tenantName;

    /**
     * createTime is text, so ordering cards by it compares characters, not instants.
     */
    private String createTime;

    private String logo;

    private String tradeNo;
    /**
     * pairDonateUsers and pairJoin are typed Object, so their runtime type is whatever the setter
     * received; callers need an instanceof check before casting, or a ClassCastException follows.
     */
    private Object pairDonateUsers;
    /**
     * Unlike the two Object fields, this one is typed, so the compiler checks what goes in.
     */
    private WishDonateUsersDTO wishDonateUsersDTO;
    private Object pairJoin;

    public String getCardImage() {
        return cardImage;
    }

    public void setCardImage(String cardImage) {
        this.cardImage = cardImage;
    }

    public String getCardContent() {
        return cardContent;
    }

    public void setCardContent(String cardContent) {
        this.cardContent = cardContent;
    }

    public String getTenantName() {
        return tenantName;
    }

    public void setTenantName(String tenantName) {
        this.tenantName = tenantName;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public String getLogo() {
        return logo;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }

    public String getTradeNo() {
        return tradeNo;
    }

    public void setTradeNo(String tradeNo) {
        this.tradeNo = tradeNo;
    }

    public Object getPairDonateUsers() {
        return pairDonateUsers;
    }

    public void setPairDonateUsers(Object pairDonateUsers) {
        this.pairDonateUsers = pairDonateUsers;
    }

    public WishDonateUsersDTO getWishDonateUsersDTO() {
        return wishDonateUsersDTO;
    }

    public void setWishDonateUsersDTO(WishDonateUsersDTO wishDonateUsersDTO) {
        this.wishDonateUsersDTO = wishDonateUsersDTO;
    }

    public Object getPairJoin() {
        return pairJoin;
    }

    public void setPairJoin(Object pairJoin) {
        this.pairJoin = pairJoin;
    }


}

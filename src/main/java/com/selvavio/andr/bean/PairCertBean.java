/*
 * Holds the details for one certificate as a plain mutable record of personal, school, location
 * and donor strings plus amounts. Each getter and setter returns or stores its value directly and
 * checks nothing. Unset strings and beans are null and the numbers are 0. The two nested static
 * classes declared here are empty, so the pairJoin and pairDonateUsers fields carry no data beyond
 * being null or not.
 */
package com.selvavio.andr.bean;

import java.io.Serializable;

public class PairCertBean implements Serializable {
    private String cardContent;
    private String cardImage;
    /**
     * eduStage and eduLevel are separate strings, and neither setter updates the other.
     */
    private String eduStage;//学段
    /**
     * Inside this class the simple name PairDonateUsersBean resolves to the nested class declared
     * at the bottom, which shadows any same-named type in the package. This field is therefore a
     * different type from PairCardBean's pairDonateUsers.
     */
    private PairDonateUsersBean pairDonateUsers;
    private String name;
    private String sex;
    private String schoolName;
    private String eduLevel;
    private String province;
    private String city;
    private String area;
    private PairJoinBean pairJoin;
    private String donateName;
    private String donateTel;
    /**
     * joinAmount and pairMoney are doubles, so decimal sums can drift: 0.1 + 0.2 evaluates to
     * 0.30000000000000004. Equality tests on them need a tolerance or a conversion to BigDecimal.
     */
    private double joinAmount;
    private double pairMoney;
    /**
     * donateNum is a primitive int, so an unset count reads as 0.
     */
    private int donateNum;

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

    public String getEduStage() {
        return eduStage;
    }

    public void setEduStage(String eduStage) {
        this.eduStage = eduStage;
    }

    public PairDonateUsersBean getPairDonateUsers() {
        return pairDonateUsers;
    }

    public void setPairDonateUsers(PairDonateUsersBean pairDonateUsers) {
        this.pairDonateUsers = pairDonateUsers;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getSex() {
        return sex;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public String getSchoolName() {
        return schoolName;
    }

    public void setSchoolName(String schoolName) {
        this.schoolName = schoolName;
    }

    public String getEduLevel() {
        return eduLevel;
    }

    public void setEduLevel(String eduLevel) {
        this.eduLevel = eduLevel;
    }

    public String getProvince() {
        return province;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getArea() {
        return area;
    }

    public void setArea(String area) {
        this.area = area;
    }

    public PairJoinBean getPairJoin() {
        return pairJoin;
    }

    public void setPairJoin(PairJoinBean pairJoin) {
        this.pairJoin = pairJoin;
    }

    public String getDonateName() {
        return donateName;
    }

    public void setDonateName(String donateName) {
        this.donateName = donateName;
    }

    public String getDonateTel() {
        return donateTel;
    }

    public void setDonateTel(String donateTel) {
        this.donateTel = donateTel;
    }

    public double getJoinAmount() {
        return joinAmount;
    }

    public void setJoinAmount(double joinAmount) {
        this.joinAmount = joinAmount;
    }

    public double getPairMoney() {
        return pairMoney;
    }

    public void setPairMoney(double pairMoney) {
        this.pairMoney = pairMoney;
    }

    public int getDonateNum() {
        return donateNum;
    }

    public void setDonateNum(int donateNum) {
        this.donateNum = donateNum;
    }

    /**
     * This class is static and empty, so it can be created without a PairCertBean instance.
     * Serializing it writes only its class description and no field data.
     */
    public static class PairDonateUsersBean implements Serializable {

    }

    public static class PairJoinBean implements Serializable {

    }
}

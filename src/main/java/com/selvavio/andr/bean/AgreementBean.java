/*
 * Holds four agreement texts as plain strings, each read and written through a getter and setter
 * with no checks. It implements Serializable so the whole bean can be passed as one object, and
 * each field is null until set.
 */
package com.selvavio.andr.bean;

import java.io.Serializable;

/**
 * 功能描述: 协议
 */

public class AgreementBean implements Serializable {
    //委托协议
    private String entrustAgreement;
    //捐赠协议
    private String donateAgreement;
    //注册协议
    private String regAgreement;
    //隐私协议
    private String privacyAgreement;

    public String getEntrustAgreement() {
        return entrustAgreement;
    }

    /**
     * Stores whatever is passed, including null or an empty string.
     */
    public void setEntrustAgreement(String entrustAgreement) {
        this.entrustAgreement = entrustAgreement;
    }

    public String getDonateAgreement() {
        return donateAgreement;
    }

    public void setDonateAgreement(String donateAgreement) {
        this.donateAgreement = donateAgreement;
    }

    public String getRegAgreement() {
        return regAgreement;
    }

    public void setRegAgreement(String regAgreement) {
        this.regAgreement = regAgreement;
    }

    public String getPrivacyAgreement() {
        return privacyAgreement;
    }

    public void setPrivacyAgreement(String privacyAgreement) {
        this.privacyAgreement = privacyAgreement;
    }
}

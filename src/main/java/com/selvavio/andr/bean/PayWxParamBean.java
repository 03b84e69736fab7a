/*
 * Holds the six values a WeChat payment request needs: partner, prepay id, package, nonce,
 * timestamp and signature. They are kept as Strings with only getters.
 */
package com.selvavio.andr.bean;

/**
 * The parameters of a WeChat payment request.
 */
public class PayWxParamBean {
    private String partnerId;
    private String prepayId;
    /**
     * A field cannot be called package, a reserved word in Java, so this value uses another name.
     */
    private String packageValue;
    private String nonceStr;
    /**
     * Kept as a String, not a number.
     */
    private String timeStamp;
    private String sign;

    public String getPartnerId() {
        return partnerId;
    }

    public String getPrepayId() {
        return prepayId;
    }

    public String getPackageValue() {
        return packageValue;
    }

    public String getNonceStr() {
        return nonceStr;
    }

    public String getTimeStamp() {
        return timeStamp;
    }

    public String getSign() {
        return sign;
    }
}

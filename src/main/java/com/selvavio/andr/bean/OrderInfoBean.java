package com.selvavio.andr.bean;

/**
 * The payment already chosen for an order.
 */
public class OrderInfoBean {
    private int payType; // 10 WeChat, 20 Alipay
    private String payMethodId;

    public int getPayType() {
        return payType;
    }

    public String getPayMethodId() {
        return payMethodId;
    }
}

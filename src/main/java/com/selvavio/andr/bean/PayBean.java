package com.selvavio.andr.bean;

/**
 * One payment method offered for an order.
 */
public class PayBean {
    private String id;
    private int payType; // 10 WeChat, 20 Alipay

    public String getId() {
        return id;
    }

    public int getPayType() {
        return payType;
    }
}

package com.selvavio.andr.bean;

/**
 * Reply to creating a pair donation order: the trade to pay.
 */
public class CreatOrderBean {

    private String tradeId;

    public String getTradeId() {
        return tradeId;
    }
}

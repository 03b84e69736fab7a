package com.selvavio.andr.bean;

/**
 * The trade created for an order.
 */
public class TradeCreateOrderBean {
    private String tradeId;

    public String getTradeId() {
        return tradeId;
    }
}

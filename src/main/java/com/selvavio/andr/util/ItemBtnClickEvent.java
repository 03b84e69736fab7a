package com.selvavio.andr.util;

/**
 * EventBus event: type tells the subscriber what happened (10008 reload, 10009 settle,
 * 10001-10003 weather data ready), msg carries a text such as "ok" or an amount.
 */
public class ItemBtnClickEvent {

    private String msg;
    private int type;

    public ItemBtnClickEvent(String msg, int type) {
        this.msg = msg;
        this.type = type;
    }

    public String getMsg() {
        return msg;
    }

    public int getType() {
        return type;
    }
}

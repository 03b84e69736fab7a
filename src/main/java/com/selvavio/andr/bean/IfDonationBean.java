/*
 * Serializable reply holding two strings and a boolean flag, each changed only through its setter.
 */
package com.selvavio.andr.bean;

import java.io.Serializable;

/**
 * 功能描述: 组团时是否可捐赠 team/isreceivedonate
 */

public class IfDonationBean implements Serializable {
    private String endState;
    private String isReceiveMsg;
    private boolean isReceiveDonate;

    public String getEndState() {
        return endState;
    }

    public void setEndState(String endState) {
        this.endState = endState;
    }

    public String getIsReceiveMsg() {
        return isReceiveMsg;
    }

    public void setIsReceiveMsg(String isReceiveMsg) {
        this.isReceiveMsg = isReceiveMsg;
    }

    /**
     * Accessors drop the field's is prefix, so JavaBeans introspection sees the property
     * receiveDonate while the field stays isReceiveDonate.
     */
    public boolean isReceiveDonate() {
        return isReceiveDonate;
    }

    public void setReceiveDonate(boolean receiveDonate) {
        isReceiveDonate = receiveDonate;
    }
}

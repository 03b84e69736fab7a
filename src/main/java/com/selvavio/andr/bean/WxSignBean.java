/*
 * Holds an id, a monthDonatePlanId and an int status, serializable, with plain accessors.
 */
package com.selvavio.andr.bean;

import java.io.Serializable;

public class WxSignBean implements Serializable {
    private String id;
    private String monthDonatePlanId;
    /**
     * As a primitive, an unset status reads 0, so it cannot be told apart from a status of 0.
     */
    private int status;

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getMonthDonatePlanId() {
        return monthDonatePlanId;
    }

    public void setMonthDonatePlanId(String monthDonatePlanId) {
        this.monthDonatePlanId = monthDonatePlanId;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }
}

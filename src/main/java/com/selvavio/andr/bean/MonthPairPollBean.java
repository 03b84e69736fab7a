/*
 * A Serializable holder for one int, maximumParticipants, which reads 0 until set and is not
 * range-checked.
 */
package com.selvavio.andr.bean;

import java.io.Serializable;

public class MonthPairPollBean implements Serializable{

    private int maximumParticipants;

    public int getMaximumParticipants() {
        return maximumParticipants;
    }

    public void setMaximumParticipants(int maximumParticipants) {
        this.maximumParticipants = maximumParticipants;
    }
}

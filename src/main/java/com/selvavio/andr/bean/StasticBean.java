/*
 * Holds three amount and count pairs, labelled current, sub and total, as a serializable record
 * with plain accessors and no arithmetic between them.
 */
package com.selvavio.andr.bean;

import java.io.Serializable;
import java.math.BigDecimal;

public class StasticBean  implements Serializable {
   /**
    * Amounts are BigDecimal, so equality checks need compareTo: new BigDecimal("1.0").equals(new
    * BigDecimal("1.00")) is false while compareTo returns 0.
    */
   private BigDecimal currentAmount;
   private BigDecimal subAmount;
   /**
    * Counts are primitive ints, so an unset count reads as 0, the same as a real zero.
    */
   private int currentCount;
   private int  subCount;
   private int totalCount;
   private BigDecimal totalAmount;

    public BigDecimal getCurrentAmount() {
        return currentAmount;
    }

    public void setCurrentAmount(BigDecimal currentAmount) {
        this.currentAmount = currentAmount;
    }

    public BigDecimal getSubAmount() {
        return subAmount;
    }

    public void setSubAmount(BigDecimal subAmount) {
        this.subAmount = subAmount;
    }

    public int getCurrentCount() {
        return currentCount;
    }

    public void setCurrentCount(int currentCount) {
        this.currentCount = currentCount;
    }

    public int  getSubCount() {
        return subCount;
    }

    public void setSubCount(int  subCount) {
        this.subCount = subCount;
    }

    public int getTotalCount() {
        return totalCount;
    }

    public void setTotalCount(int totalCount) {
        this.totalCount = totalCount;
    }

    public BigDecimal getTotalAmount() {
        return totalAmount;
    }

    public void setTotalAmount(BigDecimal totalAmount) {
        this.totalAmount = totalAmount;
    }
}

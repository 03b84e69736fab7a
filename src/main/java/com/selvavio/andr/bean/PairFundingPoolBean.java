/*
 * Holds one pool record as a plain serializable object: scheme and pool identifiers, province and
 * its code, education stage, planned month count, target amount, next-period months, participant
 * cap and current count, and a donation amount. Every field is read and written only through its
 * getter and setter, with no checks and no value computed from another.
 */
package com.selvavio.andr.bean;

import java.io.Serializable;
import java.math.BigDecimal;

/**
 * @desc 结对资金池
 */
public class PairFundingPoolBean implements Serializable {


    /**
     * Fixing the UID at 1 lets Java serialization read older streams after compatible field
     * changes; fields added later come back as null or 0 rather than failing.
     */
    private static final long serialVersionUID = 1L;

    /**
     * 主键
     */
    private String pairSchemeId;

    /**
     * 省份
     */
    private String province;
    /**
     * 省份编码
     */
    private String provinceCode;
    /**
     * 教育阶段
     */
    private String eduStage;
    /**
     * 预计帮扶月数
     */
    private int estimatedMonths;

    /**
     * 目标
     */
    private BigDecimal targetAmount;

    /**
     *下期开始应助月数
     */
    private String nextMonths;
    /**
     * 限制最大结对人数
     */
    private String maximumParticipants;
    /**
     * 当前结对人数
     */
    private int currentParticipants;


    /*资金池子id*/
    private String poolId;

    //捐款金额
    private BigDecimal amount;


    /**
     * The only constructor leaves object fields null and int fields 0, so a pool built here and
     * never filled reports zero months and zero participants.
     */
    public PairFundingPoolBean() {
    }


    public String getPairSchemeId() {
        return pairSchemeId;
    }

    public void setPairSchemeId(String pairSchemeId) {
        this.pairSchemeId = pairSchemeId;
    }

    public String getProvince() {
        return province;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public String getProvinceCode() {
        return provinceCode;
    }

    public void setProvinceCode(String provinceCode) {
        this.provinceCode = provinceCode;
    }

    public String getEduStage() {
        return eduStage;
    }

    public void setEduStage(String eduStage) {
        this.eduStage = eduStage;
    }

    public int getEstimatedMonths() {
        return estimatedMonths;
    }

    public void setEstimatedMonths(int estimatedMonths) {
        this.estimatedMonths = estimatedMonths;
    }

    public BigDecimal getTargetAmount() {
        return targetAmount;
    }

    public void setTargetAmount(BigDecimal targetAmount) {
        this.targetAmount = targetAmount;
    }

    public String getNextMonths() {
        return nextMonths;
    }

    public void setNextMonths(String nextMonths) {
        this.nextMonths = nextMonths;
    }

    /**
     * The cap is text while currentParticipants is an int, so comparing them needs parsing first,
     * e.g. Integer.parseInt("10") against 8; an empty or null cap makes parseInt throw
     * NumberFormatException.
     */
    public String getMaximumParticipants() {
        return maximumParticipants;
    }

    public void setMaximumParticipants(String maximumParticipants) {
        this.maximumParticipants = maximumParticipants;
    }

    public int getCurrentParticipants() {
        return currentParticipants;
    }

    public void setCurrentParticipants(int currentParticipants) {
        this.currentParticipants = currentParticipants;
    }

    public String getPoolId() {
        return poolId;
    }

    public void setPoolId(String poolId) {
        this.poolId = poolId;
    }

    public BigDecimal getAmount() {
        return amount;
    }

    public void setAmount(BigDecimal amount) {
        this.amount = amount;
    }
}

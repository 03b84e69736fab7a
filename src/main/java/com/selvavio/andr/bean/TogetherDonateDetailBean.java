/*
 * Holds one "together" donation team as read from a response: identity and parent team, company,
 * project and tenant, goal and deadline, progress counters and the list of levels. Every field is
 * private and read through a getter, and only avaterStr has a setter, so it is the one value a
 * caller can replace after the object is filled. The same class serves both the team detail and
 * the team totals, so on any one response some fields can stay at their defaults: null for
 * references, 0 or false for primitives.
 */
package com.selvavio.andr.bean;

import java.math.BigDecimal;
import java.util.List;

/**
 * A "together" donation team: its parent team, project, progress and levels; the same shape
 * also answers the team totals.
 */
public class TogetherDonateDetailBean {
    private String id;
    private String pid; // 上级团队
    private String pName;
    private String code;
    private String companyName;
    private String companyCode;
    private String logo;
    private String avaterStr; // 分享卡片用的头像
    private String description;
    private String districeName;
    private String expirationDate;
    /**
     * The target is a BigDecimal while currentAmount and sumCurrentAmount are doubles, so
     * comparing progress with the target needs one side converted first.
     */
    private BigDecimal targetAmount;
    private String projectId;
    private String projectName;
    private String tenantId;
    /**
     * Numeric state, unlike the string state codes used elsewhere in these beans; compare it as an
     * int.
     */
    private int state;
    private int level;
    private boolean created;
    private int count;
    private int total;
    private int currentCount;
    private double currentAmount;
    /**
     * The sum fields sit beside count and currentCount; read the sum pair for the team totals and
     * the plain pair for the team itself.
     */
    private int sumCurrentCount;
    private double sumCurrentAmount;
    /**
     * Stays null when nothing fills it, so check for null before iterating.
     */
    private List<TogetherLeverBean> levels;

    public String getId() {
        return id;
    }

    public String getPid() {
        return pid;
    }

    public String getPName() {
        return pName;
    }

    public String getCode() {
        return code;
    }

    public String getCompanyName() {
        return companyName;
    }

    public String getCompanyCode() {
        return companyCode;
    }

    public String getLogo() {
        return logo;
    }

    public String getAvaterStr() {
        return avaterStr;
    }

    /**
     * The only setter, so a caller can put a different avatar on the share card without touching
     * the rest of the team data.
     */
    public void setAvaterStr(String avaterStr) {
        this.avaterStr = avaterStr;
    }

    public String getDescription() {
        return description;
    }

    public String getDistriceName() {
        return districeName;
    }

    public String getExpirationDate() {
        return expirationDate;
    }

    public BigDecimal getTargetAmount() {
        return targetAmount;
    }

    public String getProjectId() {
        return projectId;
    }

    public String getProjectName() {
        return projectName;
    }

    public String getTenantId() {
        return tenantId;
    }

    public int getState() {
        return state;
    }

    public int getLevel() {
        return level;
    }

    public boolean isCreated() {
        return created;
    }

    public int getCount() {
        return count;
    }

    public int getTotal() {
        return total;
    }

    public int getCurrentCount() {
        return currentCount;
    }

    public double getCurrentAmount() {
        return currentAmount;
    }

    public int getSumCurrentCount() {
        return sumCurrentCount;
    }

    public double getSumCurrentAmount() {
        return sumCurrentAmount;
    }

    public List<TogetherLeverBean> getLevels() {
        return levels;
    }
}

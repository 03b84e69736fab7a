/*
 * Holds one team that helps a "together" team: its id, company name, two logos and the summed
 * count and amount.
 */
package com.selvavio.andr.bean;

/**
 * A team that helps a "together" team, with its totals.
 */
public class ZhuliBean {
    private String id;
    private String companyName;
    private String logo;
    private String userLogo;
    private int sumCurrentCount;
    /**
     * The summed amount is a double, so format it before display.
     */
    private double sumCurrentAmount;

    public String getId() {
        return id;
    }

    public String getCompanyName() {
        return companyName;
    }

    public String getLogo() {
        return logo;
    }

    public String getUserLogo() {
        return userLogo;
    }

    public int getSumCurrentCount() {
        return sumCurrentCount;
    }

    public double getSumCurrentAmount() {
        return sumCurrentAmount;
    }
}

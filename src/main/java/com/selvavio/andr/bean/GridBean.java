/*
 * Holds three read-only strings that locate a worker's grid.
 */
package com.selvavio.andr.bean;

/**
 * Community grid of the signed-in worker.
 */
public class GridBean {

    private String country;
    private String street;
    private String scope;

    public String getCountry() {
        return country;
    }

    public String getStreet() {
        return street;
    }

    public String getScope() {
        return scope;
    }
}

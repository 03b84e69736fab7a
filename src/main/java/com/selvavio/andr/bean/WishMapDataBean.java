package com.selvavio.andr.bean;

/**
 * Number of wishes of one province.
 */
public class WishMapDataBean {
    private String name;
    private int wishUserNum;

    public String getName() {
        return name;
    }

    public int getWishUserNum() {
        return wishUserNum;
    }
}

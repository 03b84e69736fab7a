package com.selvavio.andr.bean;

/**
 * One line of the wish broadcast.
 */
public class WishBoBaoBean {
    private String showContent;

    public String getShowContent() {
        return showContent;
    }
}

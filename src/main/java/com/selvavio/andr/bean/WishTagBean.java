package com.selvavio.andr.bean;

/**
 * A tag that can be put on a wish.
 */
public class WishTagBean {
    private String dictCode;
    private String dictName;

    public String getDictCode() {
        return dictCode;
    }

    public String getDictName() {
        return dictName;
    }
}

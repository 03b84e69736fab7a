package com.selvavio.andr.bean;

/**
 * Wish feature setting: codeValue "1" or "0".
 */
public class LightWishConfigBean {

    private String codeValue;

    public String getCodeValue() {
        return codeValue;
    }
}

package com.selvavio.andr.bean;

/**
 * A type of life service.
 */
public class ServerTypeBean {
    private String name;

    public String getName() {
        return name;
    }
}

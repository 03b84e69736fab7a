package com.selvavio.andr.bean;

/**
 * The "together" settings of a project.
 */
public class TogetherSettingBean {
    private String description;

    public String getDescription() {
        return description;
    }
}

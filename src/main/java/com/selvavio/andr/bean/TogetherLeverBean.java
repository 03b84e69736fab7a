/*
 * Holds a tsId with a level and its levelName, all as strings, serializable, with no checks in the
 * accessors.
 */
package com.selvavio.andr.bean;

import java.io.Serializable;

public class TogetherLeverBean implements Serializable {
    private String tsId;
    /**
     * level is text, so ordering levels needs parsing first; as strings "10" sorts before "9".
     */
    private String level;
    private String levelName;

    public String getLevel() {
        return level;
    }

    public void setLevel(String level) {
        this.level = level;
    }

    public String getTsId() {
        return tsId;
    }

    public void setTsId(String tsId) {
        this.tsId = tsId;
    }

    public String getLevelName() {
        return levelName;
    }

    public void setLevelName(String levelName) {
        this.levelName = levelName;
    }
}

/*
 * Holds one project progress report: title, content, picture, publish time, author, charity name
 * and logo, and read count.
 */
package com.selvavio.andr.bean;

/**
 * A progress report of a project.
 */
public class ProjectProgressBean {
    private String id;
    private String title;
    private String content;
    /**
     * A single String field.
     */
    private String pic;
    /**
     * Publish time kept as text; nothing here parses it.
     */
    private String pubTime;
    private String creator;
    private String tenantName;
    private String charityLogo;
    /**
     * Reads 0 when never set.
     */
    private int hits; // 阅读数

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public String getPic() {
        return pic;
    }

    public String getPubTime() {
        return pubTime;
    }

    public String getCreator() {
        return creator;
    }

    public String getTenantName() {
        return tenantName;
    }

    public String getCharityLogo() {
        return charityLogo;
    }

    public int getHits() {
        return hits;
    }
}

/*
 * Holds one released app version: version string, release notes, download address and an int flag
 * that marks an upgrade as forced.
 */
package com.selvavio.andr.bean;

/**
 * A released version of the app.
 */
public class VersionBean {
    private String version;
    private String remark;
    private String createBy; // 下载地址
    private int compel; // 1 强制升级

    public String getVersion() {
        return version;
    }

    public String getRemark() {
        return remark;
    }

    public String getCreateBy() {
        return createBy;
    }

    public int getCompel() {
        return compel;
    }
}

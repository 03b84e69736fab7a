package com.selvavio.andr.bean;

/**
 * Switch of one app function (moduleCode) and its edit audit state.
 */
public class FunctionBean {

    private String moduleCode;
    private boolean invoke;
    private int auditStatus;
    private String againUpdateTime;

    public String getModuleCode() {
        return moduleCode;
    }

    public boolean isInvoke() {
        return invoke;
    }

    public int getAuditStatus() {
        return auditStatus;
    }

    public String getAgainUpdateTime() {
        return againUpdateTime;
    }
}

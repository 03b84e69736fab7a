package com.selvavio.andr.bean;

/**
 * The donation method configured for a project, and its certificate image.
 */
public class ProjectMethodConfig {
    private String methodId;
    private String physicalPath;

    public String getMethodId() {
        return methodId;
    }

    public String getPhysicalPath() {
        return physicalPath;
    }
}

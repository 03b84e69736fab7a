package com.selvavio.andr.bean;

/**
 * Uploaded file as the upload service returns it.
 */
public class FileBean {

    private String newFullPath;

    public String getNewFullPath() {
        return newFullPath;
    }
}

package com.selvavio.andr.bean;

/**
 * Reply of the file upload: code 0 on success, with the stored file's url.
 */
public class FileBaseBean {

    private int code;
    private String url;

    public int getCode() {
        return code;
    }

    public String getUrl() {
        return url;
    }
}

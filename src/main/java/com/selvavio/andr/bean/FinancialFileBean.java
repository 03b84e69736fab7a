package com.selvavio.andr.bean;

/**
 * File attached to a financial disclosure; type is the file kind, such as "pdf".
 */
public class FinancialFileBean {

    private String type;
    private String name;
    private String url;

    public String getType() {
        return type;
    }

    public String getName() {
        return name;
    }

    public String getUrl() {
        return url;
    }
}

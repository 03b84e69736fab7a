package com.selvavio.andr.bean;

import java.util.List;

/**
 * One page of a list answered by the server: {"list":[...],"total":n,"pages":n}.
 */
public class PageResponse<T> {
    private List<T> list;
    private int total; // number of items over all pages
    private int pages; // number of pages

    public List<T> getList() {
        return list;
    }

    public int getTotal() {
        return total;
    }

    public int getPages() {
        return pages;
    }
}

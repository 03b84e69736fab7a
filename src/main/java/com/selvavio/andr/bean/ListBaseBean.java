/*
 * Wraps one paged response: int counters describing the page, plus two raw Gson JsonArray fields,
 * list and row, that stay undecoded until a caller asks for typed items. getGsonRow and
 * getGsonList(Class) turn the matching array into a List of the class passed in by decoding each
 * element separately, creating a new Gson on each call. The type parameter T only shapes those
 * return types, so the caller must pass a Class<T> that matches the JSON elements.
 */
package com.selvavio.andr.bean;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

public class ListBaseBean<T> {


    /**
     * All counters are primitive ints and read 0 when the source leaves them out; the bean does
     * not relate pageNo, page, pageSize, pageTotal or total to one another.
     */
    private int pageNo;
    private int pageTotal;
    private int pageSize;
    private int page;
    private JsonArray list;
    private int total;

    public int getPageNo() {
        return pageNo;
    }

    public void setPageNo(int pageNo) {
        this.pageNo = pageNo;
    }

    public int getPageTotal() {
        return pageTotal;
    }

    public void setPageTotal(int pageTotal) {
        this.pageTotal = pageTotal;
    }

    public int getPageSize() {
        return pageSize;
    }

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }

    public int getPage() {
        return page;
    }

    public void setPage(int page) {
        this.page = page;
    }

    public JsonArray getList() {
        return list;
    }

    public void setList(JsonArray list) {
        this.list = list;
    }

    private JsonArray row;

    public JsonArray getRow() {
        return row;
    }

    public void setRow(JsonArray row) {
        this.row = row;
    }


    public List<T> getGsonList() {
        Gson gson = new Gson();
        List<T> baseBeansList;
        baseBeansList = gson.fromJson(list, new TypeToken<List<T>>() {
        }.getType());
        return baseBeansList;
    }

    /**
     * Decodes row one element at a time with clz. A null or empty row yields a new empty
     * ArrayList, never null, and a row of two objects yields a two-item list in the same order.
     */
    public List<T> getGsonRow(Class<T> clz) {
        List<T> baseBeansList;
        baseBeansList = new ArrayList<>();
        Gson gson = new Gson();
        if (row == null || row.size() == 0) {
            return baseBeansList;

        }
        for (JsonElement jsonElement : row) {
            baseBeansList.add(gson.fromJson(jsonElement, clz));
        }
        return baseBeansList;
    }
    /**
     * Runs the same loop as getGsonRow but over list, so the two arrays are decoded independently
     * of each other.
     */
    public List<T> getGsonList(Class<T> clz) {
        List<T> baseBeansList;
        baseBeansList = new ArrayList<>();
        Gson gson = new Gson();
        if (list == null || list.size() == 0) {
            return baseBeansList;
        }
        for (JsonElement jsonElement : list) {
            baseBeansList.add(gson.fromJson(jsonElement, clz));
        }
        return baseBeansList;
    }

    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }
}

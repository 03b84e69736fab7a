/*
 * Groups three AllSearchBean result lists and only stores and returns them.
 */
package com.selvavio.andr.bean;

import java.util.ArrayList;

/**
 * 功能描述: 总的搜索结果的
 */

public class AllSearchBaseBean {

    /**
     * These fields have package access, so classes in this package can bypass the accessors.
     */
    ArrayList<AllSearchBean> notices;//动态公告的
    ArrayList<AllSearchBean> lifeService;//生活服务的
    ArrayList<AllSearchBean> guide;//指南

    public ArrayList<AllSearchBean> getNotices() {
        return notices;
    }

    /**
     * Keeps the caller's list itself, so its later changes show through getNotices.
     */
    public void setNotices(ArrayList<AllSearchBean> notices) {
        this.notices = notices;
    }

    public ArrayList<AllSearchBean> getLifeService() {
        return lifeService;
    }

    public void setLifeService(ArrayList<AllSearchBean> lifeService) {
        this.lifeService = lifeService;
    }

    public ArrayList<AllSearchBean> getGuide() {
        return guide;
    }

    public void setGuide(ArrayList<AllSearchBean> guide) {
        this.guide = guide;
    }
}

/*
 * Bundles three ArrayLists, notices, banner and lifeService, each null until set. The setters keep
 * the caller's list itself, so later changes to that list show through the getters.
 */
package com.selvavio.andr.bean;

import java.util.ArrayList;

/**
 * 主页面数据
 */
public class MainBean {

    private ArrayList<NoticeBean> notices;
    private ArrayList<BannerBean> banner;
    private ArrayList<ServiceBean> lifeService;

    public ArrayList<NoticeBean>  getNotices() {
        return notices;
    }

    public void setNotices(ArrayList<NoticeBean>  notices) {
        this.notices = notices;
    }

    public ArrayList<BannerBean>  getBanner() {
        return banner;
    }

    public void setBanner(ArrayList<BannerBean>  banner) {
        this.banner = banner;
    }

    public ArrayList<ServiceBean>  getLifeService() {
        return lifeService;
    }

    public void setLifeService(ArrayList<ServiceBean>  lifeService) {
        this.lifeService = lifeService;
    }

}

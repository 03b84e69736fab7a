package com.selvavio.andr.bean;

/**
 * 主页面轮播图 (the element type of MainBean's banner list; nothing reads its fields).
 */
public class BannerBean {
}

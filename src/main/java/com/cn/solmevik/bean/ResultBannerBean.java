/*
 * Wraps a list of BannerBean; the getter returns null until the list is set.
 */
package com.cn.solmevik.bean;

import java.util.List;

/**
 * 首页轮播图列表
 */
public class ResultBannerBean {
    private List<BannerBean> bannerList;

    public List<BannerBean> getBannerList() {
        return bannerList;
    }
}

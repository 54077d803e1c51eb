/*
 * Getter-only data for one banner; id, title, path and classType are all kept as strings.
 */
package com.cn.solmevik.bean;

/**
 * 一张轮播图
 */
public class BannerBean {
    private String id;
    private String title;
    private String path;
    private String classType;

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getPath() {
        return path;
    }

    public String getClassType() {
        return classType;
    }
}

/*
 * Pairs a tag id with its title, both plain strings read through getters only.
 */
package com.cn.solmevik.bean;

/**
 * 分类下的一个专业标签
 */
public class ProfessionBean {
    private String id;
    private String title;

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }
}

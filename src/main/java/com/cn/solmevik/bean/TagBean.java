/*
 * Pairs a tag id with its name, both strings with getters only.
 */
package com.cn.solmevik.bean;

/**
 * 一个搜索标签
 */
public class TagBean {
    private String tagId;
    private String tagName;

    public String getTagId() {
        return tagId;
    }

    public String getTagName() {
        return tagName;
    }
}

/*
 * Wraps the list of TagBean, returned as is.
 */
package com.cn.solmevik.bean;

import java.util.List;

/**
 * 搜索标签列表
 */
public class TagResult {
    private List<TagBean> tag;

    public List<TagBean> getTag() {
        return tag;
    }
}

/*
 * Holds a category name and, in tagName, a list of ProfessionBean objects rather than plain
 * strings.
 */
package com.cn.solmevik.bean;

import java.util.List;

/**
 * 分类结果：类别名与其下的专业标签
 */
public class ResultSortBean {
    private String typeName;
    private List<ProfessionBean> tagName;

    public String getTypeName() {
        return typeName;
    }

    public List<ProfessionBean> getTagName() {
        return tagName;
    }
}

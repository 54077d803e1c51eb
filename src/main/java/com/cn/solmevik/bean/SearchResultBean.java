/*
 * Wraps one page of SearchVideoBean under dataList, returned as is.
 */
package com.cn.solmevik.bean;

import java.util.List;

/**
 * 按标签搜索的结果（一页）
 */
public class SearchResultBean {
    private List<SearchVideoBean> dataList;

    public List<SearchVideoBean> getDataList() {
        return dataList;
    }
}

/*
 * Wraps one page of AlbumBean entries, returned as is.
 */
package com.cn.solmevik.bean;

import java.util.List;

/**
 * 分类下的专辑列表（一页）
 */
public class ResultVideoListBean {
    private List<AlbumBean> albumlist;

    public List<AlbumBean> getAlbumlist() {
        return albumlist;
    }
}

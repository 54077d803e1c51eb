/*
 * Wraps a list of IndexAlbumBean, returned as is, null when unset.
 */
package com.cn.solmevik.bean;

import java.util.List;

/**
 * 发现页的专辑列表
 */
public class ResultIndexBean {
    private List<IndexAlbumBean> albumlist;

    public List<IndexAlbumBean> getAlbumlist() {
        return albumlist;
    }
}

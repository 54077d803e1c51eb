/*
 * The recommend page reply: a heading and its IndexAlbumBean items; albumlist is not replaced with
 * an empty list when null.
 */
package com.cn.solmevik.bean;

import java.util.List;

/**
 * 推荐页数据：大标题与专辑列表
 */
public class IndexBean {
    private String bigtitle;
    private List<IndexAlbumBean> albumlist;

    public String getBigtitle() {
        return bigtitle;
    }

    public List<IndexAlbumBean> getAlbumlist() {
        return albumlist;
    }
}

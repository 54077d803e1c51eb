/*
 * Pairs one AlbumInfoBean with the list of its videos; either getter returns null when that part
 * was never set.
 */
package com.cn.solmevik.bean;

import java.util.List;

/**
 * 专辑详情：专辑信息与视频目录
 */
public class ResultPlayBean {
    private AlbumInfoBean albumInfo;
    private List<PlayListDataBean> listData;

    public AlbumInfoBean getAlbumInfo() {
        return albumInfo;
    }

    public List<PlayListDataBean> getListData() {
        return listData;
    }
}

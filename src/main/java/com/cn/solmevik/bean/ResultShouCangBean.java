/*
 * Wraps a list of ShouCangBean under the name albumlist, returned as is.
 */
package com.cn.solmevik.bean;

import java.util.List;

/**
 * 收藏列表
 */
public class ResultShouCangBean {
    private List<ShouCangBean> albumlist;

    public List<ShouCangBean> getAlbumlist() {
        return albumlist;
    }
}

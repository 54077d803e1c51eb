/*
 * Wraps the bought list; isBought treats a null albumlist as nothing bought.
 */
package com.cn.solmevik.bean;

import java.util.List;

/**
 * 已购课程列表
 */
public class BuyResult {
    private List<BuyBean> albumlist;

    public List<BuyBean> getAlbumlist() {
        return albumlist;
    }
}

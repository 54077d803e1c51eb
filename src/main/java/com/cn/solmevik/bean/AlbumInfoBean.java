/*
 * Album details from the album reply.
 */
package com.cn.solmevik.bean;

/**
 * 专辑信息；iscollect 为数字文本，1 表示已收藏
 */
public class AlbumInfoBean {
    private String albumTitle;
    private String album_intro;
    /**
     * This may be null; AlbumActivity checks it before reading the price and otherwise keeps 0.
     */
    private PriceBean mzprice;
    private String iscollect;
    /**
     * AlbumActivity uses this as the picture when the Intent gave none.
     */
    private String small_ids;

    public String getAlbumTitle() {
        return albumTitle;
    }

    public String getAlbum_intro() {
        return album_intro;
    }

    public PriceBean getMzprice() {
        return mzprice;
    }

    public String getIscollect() {
        return iscollect;
    }

    public String getSmall_ids() {
        return small_ids;
    }
}

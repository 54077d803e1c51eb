/*
 * One bought course. AlbumActivity.isBought compares its trimmed id with the album's aid and skips
 * beans whose id is null.
 */
package com.cn.solmevik.bean;

/**
 * 一门已购课程
 */
public class BuyBean {
    private String id;
    private String cid;
    private String title;
    private String intro;
    private String pic;

    public String getId() {
        return id;
    }

    public String getCid() {
        return cid;
    }

    public String getTitle() {
        return title;
    }

    public String getIntro() {
        return intro;
    }

    public String getPic() {
        return pic;
    }
}

/*
 * Favourite entry whose other fields are read-only while sign alone has a setter, so a list can
 * switch items between normal and edit mode in place.
 */
package com.cn.solmevik.bean;

/**
 * 一条收藏；oid 是收藏记录的 id。sign 只在本地用：1 普通，2 编辑
 */
public class ShouCangBean {
    private String oid;
    private String cid;
    private String aid;
    private String title;
    private String intro;
    private String pic;
    /**
     * 0 until set, which is neither 1 nor 2.
     */
    private int sign;

    public String getOid() {
        return oid;
    }

    public String getCid() {
        return cid;
    }

    public String getAid() {
        return aid;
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

    public int getSign() {
        return sign;
    }

    public void setSign(int sign) {
        this.sign = sign;
    }
}

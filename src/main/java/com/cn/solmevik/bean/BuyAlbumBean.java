/*
 * The purchase reply: AlbumActivity shows success on result 1 and error otherwise.
 */
package com.cn.solmevik.bean;

/**
 * 购买专辑结果：result 为 1 表示成功
 */
public class BuyAlbumBean {
    private int result;
    private String success;
    private String error;

    public int getResult() {
        return result;
    }

    public String getSuccess() {
        return success;
    }

    public String getError() {
        return error;
    }
}

/*
 * Balance and profile data. AlbumActivity compares balance with the album price, and inviteCode
 * reaches CreateErWeiMaActivity as an Intent extra.
 */
package com.cn.solmevik.bean;

/**
 * 我的页面数据：余额、消息标记、头像、邀请码
 */
public class HomeResult {
    private int balance;
    private String newSign;
    private String faceUrl;
    private String inviteCode;

    public int getBalance() {
        return balance;
    }

    public String getNewSign() {
        return newSign;
    }

    public String getFaceUrl() {
        return faceUrl;
    }

    public String getInviteCode() {
        return inviteCode;
    }
}

/*
 * Holds only a username string, read through its getter.
 */
package com.cn.solmevik.bean;

/**
 * 登录返回的用户信息
 */
public class UserDetail {
    private String username;

    public String getUsername() {
        return username;
    }
}

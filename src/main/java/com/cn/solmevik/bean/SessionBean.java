/*
 * Holds a key and a val string, read through getters and never set here.
 */
package com.cn.solmevik.bean;

/**
 * 登录返回的会话：key 存为 mid，val 为用户标识
 */
public class SessionBean {
    private String key;
    private String val;

    public String getKey() {
        return key;
    }

    public String getVal() {
        return val;
    }
}

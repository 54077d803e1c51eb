/*
 * Read-only reply holding an int result, an error text, a UserDetail and a SessionBean; result is
 * 0 until set, which is not the success value 1.
 */
package com.cn.solmevik.bean;

/**
 * 登录/注册结果：result 为 1 表示成功
 */
public class RegResultBean {
    private int result;
    private String error;
    private UserDetail m;
    private SessionBean session;

    public int getResult() {
        return result;
    }

    public String getError() {
        return error;
    }

    public UserDetail getM() {
        return m;
    }

    public SessionBean getSession() {
        return session;
    }
}

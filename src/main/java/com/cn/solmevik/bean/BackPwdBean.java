/*
 * A getter-only reply for the password reset, with a message for success and one for error.
 */
package com.cn.solmevik.bean;

/**
 * 找回密码结果：result 为 1 表示成功
 */
public class BackPwdBean {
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

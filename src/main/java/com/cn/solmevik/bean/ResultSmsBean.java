/*
 * Holds an int code and an error text; code is 0 when unset, which reads as an error.
 */
package com.cn.solmevik.bean;

/**
 * 短信验证码结果：code 为 0 表示出错
 */
public class ResultSmsBean {
    private int code;
    private String error;

    public int getCode() {
        return code;
    }

    public String getError() {
        return error;
    }
}

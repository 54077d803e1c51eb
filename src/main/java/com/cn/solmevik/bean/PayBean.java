/*
 * Carries three strings through getters only; nothing in the class assigns them, so a fresh
 * instance returns null from every getter.
 */
package com.cn.solmevik.bean;

/**
 * 充值下单结果：error 为空表示成功，sign 与 orderstring 交给支付宝
 */
public class PayBean {
    private String error;
    private String sign;
    private String orderstring;

    public String getError() {
        return error;
    }

    public String getSign() {
        return sign;
    }

    public String getOrderstring() {
        return orderstring;
    }
}

/*
 * Holds result as an Integer, so it stays null when unset, not 0.
 */
package com.cn.solmevik.bean;

/**
 * 只带 result 的简单结果（删除收藏、解绑推送）
 */
public class SimpleBean {
    private Integer result;

    public Integer getResult() {
        return result;
    }
}

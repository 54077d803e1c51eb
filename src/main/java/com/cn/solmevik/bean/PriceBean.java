/*
 * Holds a single int price with a getter; it is 0 when unset.
 */
package com.cn.solmevik.bean;

/**
 * 专辑价格
 */
public class PriceBean {
    private int price;

    public int getPrice() {
        return price;
    }
}

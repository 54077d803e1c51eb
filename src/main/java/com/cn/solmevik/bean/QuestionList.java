/*
 * Groups an error text, the cid and aid strings and a LinkedList of QuestionListItem; the getter
 * hands out the list itself, so a caller's changes to it show up in this object.
 */
package com.cn.solmevik.bean;

import java.util.LinkedList;

/**
 * 问答列表
 */
public class QuestionList {
    private String error;
    private String cid;
    private String aid;
    private LinkedList<QuestionListItem> datalist;

    public String getError() {
        return error;
    }

    public String getCid() {
        return cid;
    }

    public String getAid() {
        return aid;
    }

    public LinkedList<QuestionListItem> getDatalist() {
        return datalist;
    }
}

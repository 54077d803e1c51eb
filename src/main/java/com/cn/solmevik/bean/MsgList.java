/*
 * The message list reply: an error text and an ArrayList of MsgListItem.
 */
package com.cn.solmevik.bean;

import java.util.ArrayList;

/**
 * 消息列表
 */
public class MsgList {
    private String error;
    private ArrayList<MsgListItem> qidlist;

    public String getError() {
        return error;
    }

    public ArrayList<MsgListItem> getQidlist() {
        return qidlist;
    }
}

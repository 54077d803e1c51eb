/*
 * Mutable record of one question or reply that callers build field by field through setters; type,
 * parent_id and strtime can be written but have no getter, so nothing reads them back through this
 * class.
 */
package com.cn.solmevik.bean;

/**
 * 一条问答；ctime 为秒数文本
 */
public class QuestionListItem {
    private String id;
    private String type;
    private String uid;
    private String username;
    private String qst_description;
    /**
     * Kept as text; turning it into a number is left to the caller, and a non-numeric value is not
     * rejected here.
     */
    private String ctime;
    private String parent_id;
    private String strtime;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getQst_description() {
        return qst_description;
    }

    public void setQst_description(String qst_description) {
        this.qst_description = qst_description;
    }

    public String getCtime() {
        return ctime;
    }

    public void setCtime(String ctime) {
        this.ctime = ctime;
    }

    public void setParent_id(String parent_id) {
        this.parent_id = parent_id;
    }

    public void setStrtime(String strtime) {
        this.strtime = strtime;
    }
}

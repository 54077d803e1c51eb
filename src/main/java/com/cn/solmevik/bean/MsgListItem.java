/*
 * One message, with its question, album and asker fields kept as strings.
 */
package com.cn.solmevik.bean;

/**
 * 一条消息；ctime 为秒数文本
 */
public class MsgListItem {
    private String qid;
    private String cid;
    private String aid;
    private String uname;
    private String qst_description;
    /**
     * The text must be parsed and multiplied by 1000 for millisecond dates: "60" gives 60000.
     */
    private String ctime;
    private String album_title;

    public String getQid() {
        return qid;
    }

    public String getCid() {
        return cid;
    }

    public String getAid() {
        return aid;
    }

    public String getUname() {
        return uname;
    }

    public String getQst_description() {
        return qst_description;
    }

    public String getCtime() {
        return ctime;
    }

    public String getAlbum_title() {
        return album_title;
    }
}

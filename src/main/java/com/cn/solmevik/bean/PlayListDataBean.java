/*
 * Holds a video's id, title and its start and end times as plain strings; the class parses nothing
 * and has getters only.
 */
package com.cn.solmevik.bean;

/**
 * 专辑目录中的一个视频
 */
public class PlayListDataBean {
    private String video_id;
    private String title;
    private String starttime;
    private String endtime;

    public String getVideo_id() {
        return video_id;
    }

    public String getTitle() {
        return title;
    }

    public String getStarttime() {
        return starttime;
    }

    public String getEndtime() {
        return endtime;
    }
}

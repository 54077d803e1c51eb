/*
 * Fully mutable record of one played video, built field by field through setters; ids, title,
 * start and end times and pic are all strings, and sign is the only int, used locally to switch
 * between normal and edit mode.
 */
package com.cn.solmevik.bean;

/**
 * 播放记录（表 videoId_record）中的一个视频。sign 只在本地用：1 普通，2 编辑
 */
public class VideoIdBean {
    private String videoId;
    private String aid;
    private String cid;
    private String title;
    /**
     * Kept as text; no format is enforced here, and the same holds for endTime.
     */
    private String startTime;
    private String endTime;
    private String pic;
    /**
     * Defaults to 0, which is neither of the two local values, until setSign is called.
     */
    private int sign;

    public String getVideoId() {
        return videoId;
    }

    public void setVideoId(String videoId) {
        this.videoId = videoId;
    }

    public String getAid() {
        return aid;
    }

    public void setAid(String aid) {
        this.aid = aid;
    }

    public String getCid() {
        return cid;
    }

    public void setCid(String cid) {
        this.cid = cid;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getStartTime() {
        return startTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public String getPic() {
        return pic;
    }

    public void setPic(String pic) {
        this.pic = pic;
    }

    public int getSign() {
        return sign;
    }

    public void setSign(int sign) {
        this.sign = sign;
    }
}

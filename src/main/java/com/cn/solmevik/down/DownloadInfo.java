/*
 * Immutable snapshot of one download: every field is set in the constructor and only read
 * afterwards, so a change of progress or status means saving a new instance with the same videoId.
 */
package com.cn.solmevik.down;

import java.util.Date;

/**
 * 一条视频下载记录
 */
public class DownloadInfo {
    /** 下载完成 */
    public static final int FINISH = 400;

    private String videoId;
    private int progress; // 进度 0-100
    private String progressText; // 进度文字
    private int status; // 状态：100 等待，400 完成
    /**
     * DataSet stores a null createTime as 0, so after init it comes back as the epoch, not as
     * null.
     */
    private Date createTime;

    public DownloadInfo(String videoId, int progress, String progressText, int status, Date createTime) {
        this.videoId = videoId;
        this.progress = progress;
        this.progressText = progressText;
        this.status = status;
        this.createTime = createTime;
    }

    public String getVideoId() {
        return videoId;
    }

    public int getProgress() {
        return progress;
    }

    public String getProgressText() {
        return progressText;
    }

    public int getStatus() {
        return status;
    }

    public Date getCreateTime() {
        return createTime;
    }
}

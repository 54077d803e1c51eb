// Stand-in for the video cloud SDK's download callbacks (outside video SDK, not available here).
// Called by the stand-in Downloader from its download thread.
package com.bokecc.sdk.mobile.download;

import com.bokecc.sdk.mobile.exception.DreamwinException;

public interface DownloadListener {
    /** 进度：已下载字节数、总字节数 */
    void handleProcess(long finished, long total, String videoId);

    /** 状态改变：100 等待，200 下载中，300 停止，400 完成 */
    void handleStatus(String videoId, int status);

    /** 下载出错，status 为出错后的状态 */
    void handleException(DreamwinException e, int status);

    /** 下载被取消 */
    void handleCancel(String videoId);
}

// Stand-in for the video cloud SDK's downloader (outside video SDK, not available here).
// Really downloads Contracts.URL + "video/" + videoId + ".mp4" into the given file on its own
// thread, reporting progress, status (100 waiting, 200 downloading, 300 stopped, 400 finished),
// errors and cancel to the DownloadListener. A download that does not finish leaves no file.
package com.bokecc.sdk.mobile.download;

import com.bokecc.sdk.mobile.exception.DreamwinException;
import com.bokecc.sdk.mobile.exception.ErrorCode;
import com.cn.solmevik.contract.Contracts;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class Downloader {
    private static final int WAIT = 100;
    private static final int DOWNLOAD = 200;
    private static final int PAUSE = 300;
    private static final int FINISH = 400;

    private final File file;
    private final String videoId;
    private DownloadListener listener;
    private volatile int status = WAIT;
    private volatile boolean cancelled = false;

    /**
     * userId and apiKey are ignored, whereas the CC video SDK uses them to authorize the download
     * against the account.
     */
    public Downloader(File file, String videoId, String userId, String apiKey) {
        this.file = file;
        this.videoId = videoId;
    }

    public void setDownloadListener(DownloadListener listener) {
        this.listener = listener;
    }

    /** 在新线程中下载 */
    public void start() {
        listener.handleStatus(videoId, WAIT);
        new Thread("Downloader-" + videoId) {
            @Override
            public void run() {
                download();
            }
        }.start();
    }

    /**
     * 取消下载：停止下载并回调 handleCancel；已完成或已停止的下载不受影响
     */
    public void cancel() {
        if (status == FINISH || status == PAUSE || cancelled) {
            return;
        }
        cancelled = true;
        listener.handleCancel(videoId);
    }

    private void download() {
        if (file == null) {
            fail(ErrorCode.PROCESS_FAIL, "no file to save " + videoId);
            return;
        }
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(Contracts.URL + "video/" + videoId + ".mp4")
                    .openConnection();
            int code = conn.getResponseCode();
            if (code != HttpURLConnection.HTTP_OK) {
                fail(ErrorCode.INVALID_REQUEST, "HTTP " + code + " for " + videoId);
                return;
            }
            long total = conn.getContentLength();
            long finished = 0;
            int lastPercent = -1;
            if (cancelled) {
                return;
            }
            status = DOWNLOAD;
            listener.handleStatus(videoId, DOWNLOAD);
            InputStream in = conn.getInputStream();
            OutputStream out = new FileOutputStream(file);
            try {
                byte[] buf = new byte[8192];
                int n;
                while (!cancelled && (n = in.read(buf)) != -1) {
                    out.write(buf, 0, n);
                    finished += n;
                    // 进度只在整百分比变化时回调；总长未知时不报，结束时补报
                    int percent = total > 0 ? (int) (finished * 100 / total) : -1;
                    if (percent != lastPercent && percent >= 0 && finished < total) {
                        lastPercent = percent;
                        listener.handleProcess(finished, total, videoId);
                    }
                }
            } finally {
                out.close();
                in.close();
            }
            if (cancelled) {
                file.delete();
                return;
            }
            if (total > 0 && finished != total) {
                fail(ErrorCode.NETWORK_ERROR, "got " + finished + " of " + total + " bytes");
                return;
            }
            status = FINISH;
            listener.handleProcess(finished, finished, videoId);
            listener.handleStatus(videoId, FINISH);
        } catch (Exception e) {
            fail(ErrorCode.NETWORK_ERROR, e.toString());
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    /** 出错：删掉不完整的文件，状态改为停止，回调 handleException 与 handleStatus */
    private void fail(ErrorCode errorCode, String message) {
        if (file != null) {
            file.delete();
        }
        if (cancelled) {
            return;
        }
        status = PAUSE;
        listener.handleException(new DreamwinException(errorCode, message), PAUSE);
        listener.handleStatus(videoId, PAUSE);
    }
}

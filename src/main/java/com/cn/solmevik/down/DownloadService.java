/*
 * Runs downloads one at a time from the records in DataSet. startNext takes the first record that
 * is waiting or still marked downloading, marks it downloading and starts a Downloader; the
 * listener writes progress back and, when the current video finishes, pauses or is cancelled,
 * calls next, which clears the busy flag and scans again. The stop flag plus the synchronized
 * methods keep two downloads from starting together, and the service stops itself once nothing is
 * left.
 */
package com.cn.solmevik.down;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;

import com.bokecc.sdk.mobile.download.DownloadListener;
import com.bokecc.sdk.mobile.download.Downloader;
import com.bokecc.sdk.mobile.exception.DreamwinException;
import com.cn.solmevik.play.MediaUtil;
import com.cn.solmevik.utils.DataSet;

import java.io.File;

/**
 * 下载队列服务：按加入的先后逐个下载 DataSet 中等待的视频。
 * 收到 demo.service.downloading 广播时重新查看队列，下载完成时发出 demo.service.downloaded 广播。
 */
public class DownloadService extends Service {
	/** 状态：等待、下载中、暂停、完成 */
	private static final int WAIT = 100;
	private static final int DOWNLOAD = 200;
	private static final int PAUSE = 300;
	private static final int FINISH = 400;
	/**
	 * Checked in handleStatus and handleCancel so callbacks about any other video are ignored.
	 */
	private String downloadingId; // 正在下载的视频
	/** 队列空闲（没有正在下载的视频） */
	private volatile boolean stop = true;
	private DownloadBinder binder = new DownloadBinder();
	private BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// 有新的视频加入队列，或上一个出错结束
			startNext();
		}
	};

	public class DownloadBinder extends Binder {
		/** 是否没有正在下载的视频 */
		public boolean isStop() {
			return stop;
		}
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Removed again in onDestroy; handleException also sends this action, which triggers a
		// rescan.
		registerReceiver(receiver, new IntentFilter("demo.service.downloading"));
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// 调用方已把视频加入 DataSet，这里只需查看队列
		startNext();
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}

	@Override
	public void onDestroy() {
		unregisterReceiver(receiver);
		super.onDestroy();
	}

	/**
	 * 空闲时开始下载队列中第一个等待的视频；没有等待的视频时停止服务
	 */
	private synchronized void startNext() {
		// Busy: the running download calls next when it ends, and that rescans.
		if (!stop) {
			return;
		}
		// 空闲时仍为下载中的记录是上次未下完的（应用被关闭），与等待的一样重新下载
		for (DownloadInfo info : DataSet.getDownloadInfos()) {
			if (info.getStatus() == WAIT || info.getStatus() == DOWNLOAD) {
				File file = MediaUtil.createFile(info.getVideoId());
				// 没有外部存储
				if (file == null) {
					// Leaves the loop, so the service stops with the record unchanged.
					break;
				}
				stop = false;
				downloadingId = info.getVideoId();
				// Keeps the current progress and only changes the status, so this loop matches the
				// record again if the service restarts.
				save(info, info.getProgress(), info.getProgressText(), DOWNLOAD);
				Downloader downloader = new Downloader(file, downloadingId,
						"YOUR_USER_ID", "YOUR_API_KEY");
				downloader.setDownloadListener(downloadListener);
				downloader.start();
				return;
			}
		}
		stopSelf();
	}

	/** 当前视频结束（完成、暂停或取消），接着下载下一个 */
	private synchronized void next() {
		// Clears the flag first; otherwise startNext would return at its busy check.
		stop = true;
		startNext();
	}

	/** DownloadInfo 不可改，保存一条同一视频的新记录 */
	private static void save(DownloadInfo info, int progress, String progressText, int status) {
		DataSet.saveOneItem(new DownloadInfo(info.getVideoId(), progress,
				progressText, status, info.getCreateTime()));
	}

	private DownloadListener downloadListener = new DownloadListener() {
		// 下载进度回调
		@Override
		public void handleProcess(long finished, long total, String videoId) {
			// Example: 512 of 2048 bytes gives 0.25 * 100 = 25; the double cast keeps the
			// fraction, where long division would give 0 until done.
			int progress = (int) (((double) (finished) / (double) total) * 100);
			// Saves only when the whole percent changes, so the database sees about one write per
			// percent.
			DownloadInfo info = DataSet.findDownVideoById(videoId);
			// 记录已被删除时不再写回
			if (info != null && info.getProgress() != progress) {
				save(info, progress, progress + "%", DOWNLOAD);
			}
		}

		// 下载状态改变回调：完成或停止（出错）时接着下载下一个
		@Override
		public void handleStatus(String videoId, int status) {
			Log.i("downloadService", "handleStatus " + videoId + " " + status);
			// Statuses other than finish or pause, and callbacks for a video that is no longer
			// current, end here without starting a rescan.
			if ((status != FINISH && status != PAUSE) || !videoId.equals(downloadingId)) {
				return;
			}
			DownloadInfo info = DataSet.findDownVideoById(videoId);
			if (info != null) {
				if (status == FINISH) {
					save(info, 100, "100%", FINISH);
				} else {
					save(info, info.getProgress(), info.getProgressText(), PAUSE);
				}
			}
			if (status == FINISH) {
				sendBroadcast(new Intent("demo.service.downloaded"));
			}
			next();
		}

		// 下载异常回调（随后回调停止状态）：广播错误码，播放界面据此提示
		@Override
		public void handleException(DreamwinException e, int status) {
			Log.i("downloadService", "exception " + status + " " + e.getMessage());
			Intent intent = new Intent("demo.service.downloading");
			intent.putExtra("errorCode", e.getErrorCode().Value());
			sendBroadcast(intent);
		}

		// 取消下载回调
		@Override
		public void handleCancel(String videoId) {
			if (videoId.equals(downloadingId)) {
				next();
			}
		}
	};
}

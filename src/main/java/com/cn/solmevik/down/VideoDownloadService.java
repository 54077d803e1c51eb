/*
 * Runs video downloads inside a started service. Each start intent either stops the active
 * download for its videoId or creates a Downloader that writes to the file from MediaUtil and
 * starts it. Two lists hold the active ids and their downloaders at matching positions, and a map
 * keeps each id's album bean so a finished download can be written to the database. One shared
 * listener turns every downloader callback into a "demo.service.downloading" broadcast whose
 * "progress" extra is a percentage, or -1 on cancel and -2 on an error.
 */
package com.cn.solmevik.down;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.bokecc.sdk.mobile.download.DownloadListener;
import com.bokecc.sdk.mobile.download.Downloader;
import com.bokecc.sdk.mobile.exception.DreamwinException;
import com.cn.solmevik.bean.IndexAlbumBean;
import com.cn.solmevik.play.MediaUtil;
import com.cn.solmevik.sqlite.DBSqliteDao;
import com.cn.solmevik.utils.DataSet;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 视频下载服务
 * 
 */
public class VideoDownloadService extends Service {
	private List<Downloader> downLoaderList; // 下载器集合
	/**
	 * Parallel to downLoaderList: the id at index i belongs to the downloader at index i, and
	 * removeDownloadTask depends on that pairing to cancel the right one.
	 */
	private List<String> downloadList; // 正在下载
	private DBSqliteDao dao;
	/**
	 * Album bean per videoId, read when progress reaches 100 so the finished download can be
	 * stored with its album data.
	 */
	private Map<String, IndexAlbumBean> indexBeans;

	@Override
	public void onCreate() {
		super.onCreate();
		downLoaderList = new ArrayList<Downloader>();
		downloadList = new ArrayList<String>();
		dao = new DBSqliteDao(this);
		indexBeans = new HashMap<String, IndexAlbumBean>();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
			String videoId = intent.getStringExtra("videoId");
			IndexAlbumBean indexBean = (IndexAlbumBean) intent
					.getSerializableExtra("indexBean");
			// Stored before the toggle check, so a repeated id replaces the earlier bean even when
			// this intent only cancels. A null videoId is also accepted as a HashMap key.
			indexBeans.put(videoId, indexBean);

			// 已在下载则取消该任务，否则开始下载
			boolean notDownloading = removeDownloadTask(videoId);
			// removeDownloadTask returns false when the id was already active and has just been
			// cancelled, so a second intent for the same id stops that download instead of
			// starting another. A null or empty id never starts anything.
			if (notDownloading && videoId != null && !videoId.isEmpty()) {
				downloadList.add(videoId);

				File file = MediaUtil.createFile(videoId);
				Downloader downloader = new Downloader(file, videoId,
						"YOUR_USER_ID", "YOUR_API_KEY");
				downLoaderList.add(downloader);
				downloader.setDownloadListener(downloadListener);
				downloader.start();

			}
		}
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

	}

	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}

	private DownloadListener downloadListener = new DownloadListener() {
		// 下载信息回调
		@Override
		public void handleProcess(long finished, long total, String videoId) {
			// Integer percent, truncated toward zero: 512 of 1024 gives 50, and 1023 of 1024 gives
			// 99 rather than 100. With total 0 and finished 0 the division is NaN, and the cast
			// turns that into 0.
			int progress = (int) (((double) (finished) / (double) total) * 100);
			// The database record and the DataSet entry are written on every callback that
			// computes exactly 100.
			if (progress == 100) {
				dao.addDownPlay(indexBeans.get(videoId));
				DownloadInfo info = new DownloadInfo(videoId, 100, "",
						DownloadInfo.FINISH, new Date());
				DataSet.saveOneItem(info);
			}
			Intent intent = new Intent("demo.service.downloading");
			intent.putExtra("videoId", videoId);
			intent.putExtra("progress", progress);
			sendBroadcast(intent);
			Log.i("downService", "Process " + videoId + " " + progress);
		}

		// 下载状态改变回调
		@Override
		public void handleStatus(String videoId, int status) {
			Log.i("downService", "handleStatus " + videoId + " " + status);
			// Statuses 300 and 400 both drop the task from the two lists, but only 300 also
			// broadcasts progress -2.
			switch (status) {
			case 300: {
				removeDownloadTask(videoId);
				Intent intent = new Intent("demo.service.downloading");
				intent.putExtra("progress", -2);
				intent.putExtra("videoId", videoId);
				sendBroadcast(intent);
				break;
			}
			case 400: {
				removeDownloadTask(videoId);

				break;
			}
			default:
				break;
			}
		}

		// 下载异常回调
		@Override
		public void handleException(DreamwinException e, int code) {
			Log.i("downService", "exception " + code + " " + e.getMessage());
			// This broadcast has no videoId extra, so a receiver sees -2 and the message under
			// "extra" without knowing which download failed.
			Intent intent = new Intent("demo.service.downloading");
			intent.putExtra("progress", -2);
			intent.putExtra("extra", e.getMessage());
			sendBroadcast(intent);
		}

		// 删除下载回调
		@Override
		public void handleCancel(String videoId) {
			Log.i("downService", "cancel " + videoId);
			Intent intent = new Intent("demo.service.downloading");
			intent.putExtra("videoId", videoId);
			intent.putExtra("progress", -1);
			sendBroadcast(intent);
		}
	};

	/**
	 * 删除下载任务列表
	 * 
	 * @param videoId
	 *            视频ID
	 * @return 已经存在返回false；不存在，返回true
	 */
	private boolean removeDownloadTask(String videoId) {
		// Linear search by equals. On a match it cancels the downloader at the same index and
		// removes both entries. Removing the id by value deletes its first occurrence, which is
		// index i because the loop stops at the first match.
		for (int i = 0; i < downloadList.size(); i++) {
			if (downloadList.get(i).equals(videoId)) {
				// 找到 则 停止下载操作
				downLoaderList.get(i).cancel();
				downloadList.remove(videoId);
				if (i < downLoaderList.size()) {
					downLoaderList.remove(i);
				}
				return false;
			}
		}

		return true;
	}
}

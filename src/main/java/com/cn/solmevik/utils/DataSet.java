/*
 * Keeps download records twice: a LinkedHashMap keyed by videoId that every read uses, and the
 * download_info table that every write and delete also updates. init must run before use; until
 * then helper is null and changes stay in memory only. Map order is insertion order and a replaced
 * key keeps its place, which is the order DownloadService scans. All public methods lock on the
 * class, so map and table change together.
 */
package com.cn.solmevik.utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.cn.solmevik.down.DownloadInfo;

import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 下载记录：内存中按 videoId 保存一份，同时写入 download.db，应用重启后由 init 读回
 */
public class DataSet {
    private static final Map<String, DownloadInfo> infos = new LinkedHashMap<String, DownloadInfo>();
    private static DownloadDBHelper helper;

    /**
     * 打开数据库并读回所有下载记录
     */
    public static synchronized void init(Context context) {
        helper = new DownloadDBHelper(context.getApplicationContext());
        // Clears before loading so a second init does not keep stale entries.
        infos.clear();
        SQLiteDatabase db = helper.getReadableDatabase();
        // Ordered by id so the map is rebuilt in the order rows were first inserted.
        Cursor cursor = db.rawQuery("select videoId,progress,progressText,status,createTime "
                + "from download_info order by id", null);
        while (cursor.moveToNext()) {
            DownloadInfo info = new DownloadInfo(cursor.getString(0), cursor.getInt(1),
                    cursor.getString(2), cursor.getInt(3), new Date(cursor.getLong(4)));
            // If a videoId repeats in the table, the later row replaces the earlier value but
            // keeps the first position.
            infos.put(info.getVideoId(), info);
        }
        cursor.close();
        db.close();
    }

    /** 是否已有此视频的下载记录（任意状态） */
    public static synchronized boolean hasDownloadInfo(String videoId) {
        return infos.containsKey(videoId);
    }

    /** 添加一条下载记录 */
    public static void addDownloadInfo(DownloadInfo info) {
        saveOneItem(info);
    }

    /** 保存一条下载记录，已有同一视频的记录时替换它 */
    public static synchronized void saveOneItem(DownloadInfo info) {
        infos.put(info.getVideoId(), info);
        if (helper != null) {
            SQLiteDatabase db = helper.getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put("videoId", info.getVideoId());
            values.put("progress", info.getProgress());
            values.put("progressText", info.getProgressText());
            values.put("status", info.getStatus());
            // Stored as milliseconds so init can rebuild it with new Date(long).
            values.put("createTime", info.getCreateTime() == null ? 0 : info.getCreateTime().getTime());
            // Update first and insert only when no row matched, so each videoId keeps one row and
            // its original id.
            if (db.update("download_info", values, "videoId = ?", new String[] { info.getVideoId() }) == 0) {
                db.insert("download_info", null, values);
            }
            db.close();
        }
    }

    /** 此视频是否已下载完成 */
    public static synchronized boolean findDownVideoByVid(String videoId) {
        DownloadInfo info = infos.get(videoId);
        return info != null && info.getStatus() == DownloadInfo.FINISH;
    }

    /** 按视频 id 查找下载记录，没有时为 null */
    public static synchronized DownloadInfo findDownVideoById(String videoId) {
        return infos.get(videoId);
    }

    /** 所有下载记录，按加入的先后 */
    public static synchronized List<DownloadInfo> getDownloadInfos() {
        // A copy, so callers can loop while other threads save records without a concurrent
        // modification error.
        return new ArrayList<DownloadInfo>(infos.values());
    }

    /** 删除此视频的下载记录 */
    public static synchronized void deleteDown(String videoId) {
        infos.remove(videoId);
        if (helper != null) {
            SQLiteDatabase db = helper.getWritableDatabase();
            db.delete("download_info", "videoId = ?", new String[] { videoId });
            db.close();
        }
    }

    /**
     * 下载记录数据库 download.db
     */
    private static class DownloadDBHelper extends SQLiteOpenHelper {

        DownloadDBHelper(Context context) {
            // Version 1; onUpgrade is empty, so raising this number would leave the existing table
            // as it is.
            super(context, "download.db", null, 1);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL("CREATE TABLE download_info (id integer primary key autoincrement,"
                    + "videoId CHAR(50), progress integer, progressText CHAR(50),"
                    + "status integer, createTime integer)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }
}

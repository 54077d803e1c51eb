/*
 * Creates and migrates the SQLite file video.db that DBSqliteDao reads and writes. The framework
 * calls onCreate when the file has no schema version yet, and onUpgrade when the stored version is
 * below VERSION. Both paths build the tag and play-history tables and create videoId_record.
 * Column types such as CHAR(50) only give SQLite TEXT affinity, so stored strings are not cut to
 * that length.
 */
package com.cn.solmevik.sqlite;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 数据库操作辅助类
 */
public class DBOpenHelper extends SQLiteOpenHelper {

	private static final String DBNAME = "video.db";
	/**
	 * Raising this number makes the framework run onUpgrade on existing files the next time one is
	 * opened. With 4 here, a file stored at version 1, 2 or 3 gets upgraded.
	 */
	private static final int VERSION = 4;
	/** The play history table that DBSqliteDao's addHistory, deleteHistory and findHistory use. */
	private static final String HISTORY_SQL = "CREATE TABLE IF NOT EXISTS tigerjoys_history ("
			+ "id integer primary key autoincrement,video_time CHAR(50),video_name CHAR(50),"
			+ "video_url CHAR(200),video_position CHAR(50))";
	
	/**
	 * Nothing is opened or created here. The file is built on the first getWritableDatabase call,
	 * which DBSqliteDao makes in every method.
	 */
	public DBOpenHelper(Context context) {
		super(context, DBNAME, null, VERSION);
	}
	
	@Override
	public void onCreate(SQLiteDatabase db) {
		// 播放记录
		StringBuffer play_sql = new StringBuffer();
		// play_record, down_record and video_record share one column layout, so play and download
		// rows map onto the same IndexAlbumBean fields.
		play_sql.append("CREATE TABLE play_record (");
		play_sql.append("id integer primary key autoincrement,");
		play_sql.append("videoId CHAR(50),");
		play_sql.append("title CHAR(50), ");
		play_sql.append("intro CHAR(50), ");
		play_sql.append("pic CHAR(200),");
		play_sql.append("category CHAR(50),");
		play_sql.append("score CHAR(50), ");
		play_sql.append("push CHAR(50), ");
		play_sql.append("qnum CHAR(50))");
		db.execSQL(play_sql.toString());
		// 下载记录
		StringBuffer down_sql = new StringBuffer();
		down_sql.append("CREATE TABLE down_record (");
		down_sql.append("id integer primary key autoincrement,");
		down_sql.append("videoId CHAR(50),");
		down_sql.append("title CHAR(50), ");
		down_sql.append("intro CHAR(50), ");
		down_sql.append("pic CHAR(200),");
		down_sql.append("category CHAR(50),");
		down_sql.append("score CHAR(50), ");
		down_sql.append("push CHAR(50), ");
		down_sql.append("qnum CHAR(50))");
		db.execSQL(down_sql.toString());
		// 存放视频记录
		StringBuffer video_sql = new StringBuffer();
		video_sql.append("CREATE TABLE video_record (");
		video_sql.append("id integer primary key autoincrement,");
		video_sql.append("videoId CHAR(50),");
		video_sql.append("title CHAR(50), ");
		video_sql.append("intro CHAR(50), ");
		video_sql.append("pic CHAR(200),");
		video_sql.append("category CHAR(50),");
		video_sql.append("score CHAR(50), ");
		video_sql.append("push CHAR(50), ");
		video_sql.append("qnum CHAR(50))");
		db.execSQL(video_sql.toString());
		// 数据库版本为0时创建视频ID存储表
		if (db.getVersion() == 0) {
			StringBuffer videoId_sql = new StringBuffer();
			videoId_sql.append("CREATE TABLE IF NOT EXISTS videoId_record (");
			videoId_sql.append("id integer primary key autoincrement,");
			videoId_sql.append("videoId CHAR(50),");
			videoId_sql.append("aid CHAR(50),");
			videoId_sql.append("cid CHAR(50),");
			videoId_sql.append("title CHAR(50),");
			videoId_sql.append("startTime CHAR(50),");
			videoId_sql.append("endTime CHAR(50),");
			videoId_sql.append("pic CHAR(200))");
			db.execSQL(videoId_sql.toString());
		}
		// 存放aid
		StringBuffer aid_sql = new StringBuffer();
		// aid has no unique constraint, so adding the same aid twice stores two rows.
		aid_sql.append("CREATE TABLE aid_record (");
		aid_sql.append("id integer primary key autoincrement,");
		aid_sql.append("aid CHAR(50))");
		db.execSQL(aid_sql.toString());
		// 存放切割标签
		StringBuffer tag_sql = new StringBuffer();
		tag_sql.append("CREATE TABLE tag_record (");
		tag_sql.append("id integer primary key autoincrement,");
		tag_sql.append("tag CHAR(50))");
		db.execSQL(tag_sql.toString());
		// 播放历史记录
		db.execSQL(HISTORY_SQL);
	}

	/**
	 * Every older version gets the same steps. tag_record and tigerjoys_history are added if
	 * absent, videoId_record is rebuilt and loses all its rows, and the other tables keep their
	 * data.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		if (newVersion > oldVersion) {
			// 添加切割标签表
			StringBuffer tag_sql = new StringBuffer();
			tag_sql.append("CREATE TABLE IF NOT EXISTS tag_record (");
			tag_sql.append("id integer primary key autoincrement,");
			tag_sql.append("tag CHAR(50))");
			db.execSQL(tag_sql.toString());
			// HISTORY_SQL uses IF NOT EXISTS, so a file that already has tigerjoys_history keeps
			// that table and its rows.
			db.execSQL(HISTORY_SQL);
			// 升级视频ID存储表
			db.execSQL("DROP TABLE videoId_record");
			StringBuffer videoId_sql = new StringBuffer();
			videoId_sql.append("CREATE TABLE IF NOT EXISTS videoId_record (");
			videoId_sql.append("id integer primary key autoincrement,");
			videoId_sql.append("videoId CHAR(50),");
			videoId_sql.append("aid CHAR(50),");
			videoId_sql.append("cid CHAR(50),");
			videoId_sql.append("title CHAR(50),");
			videoId_sql.append("startTime CHAR(50),");
			videoId_sql.append("endTime CHAR(50),");
			videoId_sql.append("pic CHAR(200))");
			db.execSQL(videoId_sql.toString());
		}
	}
}

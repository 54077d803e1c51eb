/*
 * Wraps the tables defined by DBOpenHelper in one method per operation, covering play history,
 * play and download records, stored video IDs, watched aids and cut tags. Every method asks the
 * shared helper for the writable database and runs one parameterised statement or query. It then
 * closes the cursor and the database, so no connection or cursor is held between calls. Inserts
 * never check for an existing row. The find methods report whether at least one matching row
 * exists, and a caller can use them first to avoid duplicates.
 */
package com.cn.solmevik.sqlite;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.cn.solmevik.bean.IndexAlbumBean;
import com.cn.solmevik.bean.VideoIdBean;

import java.util.ArrayList;

/**
 * 数据库操作数据类
 */
public class DBSqliteDao {
	
	/**
	 * The single helper for this object. Each method reopens the database through it because the
	 * previous method closed it.
	 */
	private DBOpenHelper db;
	private Context context;		// 上下文对象

	public DBSqliteDao(Context context) {
		this.context = context;
		db = new DBOpenHelper(context);
	}
	
	/**
	 * 播放历史记录
	 */
	public void addHistory(String video_time, String video_name, String video_url, String video_position) {
		// The four values are bound as parameters rather than spliced into the SQL, so quotes in a
		// video name cannot break the statement. A null argument is stored as NULL.
		SQLiteDatabase sd = db.getWritableDatabase();
		sd.execSQL("insert into tigerjoys_history (video_time,video_name,video_url,video_position) "
				+ "values (?,?,?,?)", new Object[] { video_time, video_name, video_url, video_position });
		sd.close();
	}

	public void deleteHistory(String video_time, String video_name) {
		SQLiteDatabase sd = db.getWritableDatabase();
		// Rows are matched on time and name together, and every row with that pair is removed. A
		// null argument binds NULL, which "=" never matches, so nothing is deleted.
		sd.execSQL("delete from tigerjoys_history where video_time=? and video_name=?", 
				new Object[] { video_time, video_name }); 
		sd.close();
	}

	public boolean findHistory(String video_time, String video_name) {
		boolean b = false;
		SQLiteDatabase sd = db.getWritableDatabase();
		// Only whether a first row exists matters: on an empty result moveToNext returns false and
		// b stays false. rawQuery binds its arguments as strings and rejects a null element with
		// IllegalArgumentException.
		Cursor cursor = sd.rawQuery("select * from tigerjoys_history where video_time=? and video_name=?", 
				new String[] { video_time, video_name });
		if (cursor.moveToNext()) {
			b = true;
		}
		cursor.close();
		sd.close();
		return b;
	}
	
	/**
	 * 视频播放记录
	 */
	public void addPlay(IndexAlbumBean albumBean) {
		SQLiteDatabase sd = db.getWritableDatabase();
		// getId() goes into the videoId column, which findPlay, deletePlay and findAllPlay use as
		// their key.
		sd.execSQL("insert into play_record (videoId,title,intro,pic,category,score,push,qnum) "
				+ "values (?,?,?,?,?,?,?,?)", new Object[] { albumBean.getId(), albumBean.getTitle(), 
				albumBean.getIntro(), albumBean.getPic(), albumBean.getCategory(), 
				albumBean.getScore(), albumBean.getPush(), albumBean.getQnum() });
		sd.close();
	}

	public void addDownPlay(IndexAlbumBean bean) {
		SQLiteDatabase sd = db.getWritableDatabase();
		// Only four columns are written. category, score, push and qnum stay NULL, so
		// findAllDownPlay hands back null in those bean fields.
		sd.execSQL("insert into down_record (videoId,title,intro,pic) "
				+ "values (?,?,?,?)", new Object[] { bean.getId(), bean.getTitle(), 
				bean.getIntro(), bean.getPic() });
		sd.close();
	}

	public void addVideoId(VideoIdBean videoBean) {
		SQLiteDatabase sd = db.getWritableDatabase();
		// Relies on the seven-column videoId_record that DBOpenHelper creates on install and
		// rebuilds on upgrade.
		sd.execSQL("insert into videoId_record (videoId,aid,cid,title,startTime,endTime,pic) "
				+ "values (?,?,?,?,?,?,?)", new Object[] { videoBean.getVideoId(), videoBean.getAid(), 
				videoBean.getCid(), videoBean.getTitle(), videoBean.getStartTime(), 
				videoBean.getEndTime(), videoBean.getPic() });
		sd.close();
	}
	
	// 添加切割标签
	public void addTagRecord(String tag) {
		SQLiteDatabase sd = db.getWritableDatabase();
		sd.execSQL("insert into tag_record (tag) values (?)", new Object[]{tag});
		sd.close();
	}
		
	// 删除所有的切割标签
	public void deleteAllTag() {
		SQLiteDatabase sd = db.getWritableDatabase();
		// A delete without WHERE empties the table. SQLite keeps the AUTOINCREMENT counter in
		// sqlite_sequence, so new ids continue past the old highest one.
		sd.execSQL("delete from tag_record", new Object[0]);
		sd.close();
	}
	
	// 查找所有的标签
	public ArrayList<String> findAllTag() {
		ArrayList<String> tagList = new ArrayList<String>();
		SQLiteDatabase sd = db.getWritableDatabase();
		// If the database is not open, the query is skipped and an empty list is returned.
		if (sd.isOpen()) {
			// There is no ORDER BY, so tags come back in whatever order SQLite scans them. A tag
			// added twice appears twice.
			Cursor cursor = sd.rawQuery("select * from tag_record", null);
			while (cursor.moveToNext()) {
				tagList.add(cursor.getString(cursor.getColumnIndex("tag")));
			}
			cursor.close();
		}
		sd.close();
		return tagList;
	}
		
	// 判断是否存在此字符
	public boolean findTag(String tag) {
		boolean exist=false;
		SQLiteDatabase sd = db.getWritableDatabase();
		if(sd.isOpen()){
			// The comparison is exact and case-sensitive under SQLite's default BINARY collation,
			// so "Tag" and "tag" count as different.
			Cursor cursor = sd.rawQuery("select * from tag_record where tag = ?", new String[]{tag});
			if(cursor.moveToNext()){
				exist=true;
			}
			cursor.close();
		}
		sd.close();
		return exist;
	}
		
	// 添加已经观看的视频AID
	public void addVideoAid(String aid) {
		SQLiteDatabase sd = db.getWritableDatabase();
		sd.execSQL("insert into aid_record (aid) values (?)", new Object[] { aid });
		sd.close();
	}

	// 删除所有aid
	public void deleteAllAid() {
		SQLiteDatabase sd = db.getWritableDatabase();
		sd.execSQL("delete from aid_record", new Object[0]);
		sd.close();
	}
	
	// 根据aid删除记录
	public void deleteAllAidByaid(String aid) {
		SQLiteDatabase sd = db.getWritableDatabase();
		// Removes every row with this aid, not just one, since the table allows duplicates.
		sd.execSQL("delete from aid_record where aid = ?", new Object[]{aid});
		sd.close();
	}
	
	// 查找是否存在AID
	public boolean findVideoAid(String aid) {
		boolean b = false;
		SQLiteDatabase sd = db.getWritableDatabase();
		Cursor cursor = sd.rawQuery("select * from aid_record where aid= ?", new String[] { aid });
		if (cursor.moveToNext()) {
			b = true;
		}
		cursor.close();
		sd.close();
		return b;
	}
	
	// 查找所有AID
	public ArrayList<String> findAllAid() {
		ArrayList<String> aidList = new ArrayList<String>();
		SQLiteDatabase sd = db.getWritableDatabase();
		if (sd.isOpen()) {
			Cursor cursor = sd.rawQuery("select * from aid_record", null);
			while (cursor.moveToNext()) {
				aidList.add(cursor.getString(cursor.getColumnIndex("aid")));
			}
			cursor.close();
		}
		sd.close();
		return aidList;
	}
	
	// 删除所有视频ID
	public void deleteAllVideoId() {
		SQLiteDatabase sd = db.getWritableDatabase();
		sd.execSQL("delete from videoId_record", new Object[0]);
		sd.close();
	}
	
	// 根据VID删除所有视频ID
	public void deleteAllVideoByVideoId(String videoId) {
		SQLiteDatabase sd = db.getWritableDatabase();
		sd.execSQL("delete from videoId_record where videoId= ?", new Object[]{videoId});
		sd.close();
	}
	
	// 查找是否存在视频ID
	public boolean findVideoId(String videoId) {
		boolean b = false;
		SQLiteDatabase sd = db.getWritableDatabase();
		Cursor cursor = sd.rawQuery("select * from videoId_record where videoId = ?", new String[] { videoId });
		if (cursor.moveToNext()) {
			b = true;
		}
		cursor.close();
		sd.close();
		return b;
	}

	// 查找所有视频ID
	public ArrayList<VideoIdBean> findAllVideoId() {
		ArrayList<VideoIdBean> videoList = new ArrayList<VideoIdBean>();
		SQLiteDatabase sd = db.getWritableDatabase();
		if (sd.isOpen()) {
			Cursor cursor = sd.rawQuery("select * from videoId_record", null);
			while (cursor.moveToNext()) {
				VideoIdBean videoBean = new VideoIdBean();
				// Each column is looked up by name, so the mapping does not depend on column
				// order. A name absent from the table would make getColumnIndex return -1 and the
				// read fail.
				videoBean.setVideoId(cursor.getString(cursor.getColumnIndex("videoId")));
				videoBean.setAid(cursor.getString(cursor.getColumnIndex("aid")));
				videoBean.setCid(cursor.getString(cursor.getColumnIndex("cid")));
				videoBean.setTitle(cursor.getString(cursor.getColumnIndex("title")));
				videoBean.setStartTime(cursor.getString(cursor.getColumnIndex("startTime")));
				videoBean.setEndTime(cursor.getString(cursor.getColumnIndex("endTime")));
				videoBean.setPic(cursor.getString(cursor.getColumnIndex("pic")));
				videoList.add(videoBean);
			}
			cursor.close();
		}
		sd.close();
		return videoList;
	}
	
	// 删除某条播放记录
	public void deletePlay(String videoId) {
		SQLiteDatabase sd = db.getWritableDatabase();
		// Deletes every play_record row with this videoId. deleteAllPlayByVideoId runs the same
		// statement.
		sd.execSQL("delete from play_record where videoId=?", 
				new Object[] { videoId });
		sd.close();
	}
	
	// 删除所有播放记录
	public void deleteAllPlay() {
		SQLiteDatabase sd = db.getWritableDatabase();
		sd.execSQL("delete from play_record", new Object[0]);
		sd.close();
	}
	
	// 根据VIDEOID删除所有播放记录
	public void deleteAllPlayByVideoId(String videoId) {
		SQLiteDatabase sd = db.getWritableDatabase();
		sd.execSQL("delete from play_record where videoId= ?", new Object[]{videoId});
		sd.close();
	}
	
	// 查找是否存在此播放记录
	public boolean findPlay(String videoId) {
		boolean b = false;
		SQLiteDatabase sd = db.getWritableDatabase();
		Cursor cursor = sd.rawQuery("select * from play_record where videoId= ?", new String[] { videoId });
		if (cursor.moveToNext()) {
			b = true;
		}
		cursor.close();
		sd.close();
		return b;
	}

	// 查找全部播放记录
	public ArrayList<IndexAlbumBean> findAllPlay() {
		ArrayList<IndexAlbumBean> albumList = new ArrayList<IndexAlbumBean>();
		SQLiteDatabase sd = db.getWritableDatabase();
		if (sd.isOpen()) {
			Cursor cursor = sd.rawQuery("select * from play_record", null);
			while (cursor.moveToNext()) {
				IndexAlbumBean item = new IndexAlbumBean();
				// videoId is copied into the bean's id, the reverse of addPlay, so a saved and
				// reloaded bean keeps the same id.
				item.setId(cursor.getString(cursor.getColumnIndex("videoId")));
				item.setTitle(cursor.getString(cursor.getColumnIndex("title")));
				item.setIntro(cursor.getString(cursor.getColumnIndex("intro")));
				item.setPic(cursor.getString(cursor.getColumnIndex("pic")));
				item.setCategory(cursor.getString(cursor.getColumnIndex("category")));
				item.setScore(cursor.getString(cursor.getColumnIndex("score")));
				item.setPush(cursor.getString(cursor.getColumnIndex("push")));
				item.setQnum(cursor.getString(cursor.getColumnIndex("qnum")));
				albumList.add(item);
			}
			cursor.close();
		}
		// The beans hold strings copied out of the cursor, so they stay usable after the cursor
		// and database are closed.
		sd.close();
		return albumList;
	}
	
	// 删除所有下载记录
	public void deleteAllDown() {
		SQLiteDatabase sd = db.getWritableDatabase();
		sd.execSQL("delete from down_record", new Object[0]);
		sd.close();
	}
	
	// 删除下载记录
	public void deleteDownByVid(String videoId) {
		SQLiteDatabase sd = db.getWritableDatabase();
		sd.execSQL("delete from down_record where videoId = ?", new Object[] { videoId });
		sd.close();
	}
	
	// 查找是否存在此下载记录
	public boolean findDownVideoId(String videoId) {
		boolean b = false;
		SQLiteDatabase sd = db.getWritableDatabase();
		Cursor cursor = sd.rawQuery("select * from down_record where videoId= ?", new String[] { videoId });
		if (cursor.moveToNext()) {
			b = true;
		}
		cursor.close();
		sd.close();
		return b;
	}
	
	// 查找所有下载记录
	public ArrayList<IndexAlbumBean> findAllDownPlay() {
		ArrayList<IndexAlbumBean> albumList = new ArrayList<IndexAlbumBean>();
		SQLiteDatabase sd = db.getWritableDatabase();
		if (sd.isOpen()) {
			Cursor cursor = sd.rawQuery("select * from down_record", null);
			while (cursor.moveToNext()) {
				IndexAlbumBean item = new IndexAlbumBean();
				// Same mapping as findAllPlay. Rows written by addDownPlay fill only id, title,
				// intro and pic.
				item.setId(cursor.getString(cursor.getColumnIndex("videoId")));
				item.setTitle(cursor.getString(cursor.getColumnIndex("title")));
				item.setIntro(cursor.getString(cursor.getColumnIndex("intro")));
				item.setPic(cursor.getString(cursor.getColumnIndex("pic")));
				item.setCategory(cursor.getString(cursor.getColumnIndex("category")));
				item.setScore(cursor.getString(cursor.getColumnIndex("score")));
				item.setPush(cursor.getString(cursor.getColumnIndex("push")));
				item.setQnum(cursor.getString(cursor.getColumnIndex("qnum")));
				albumList.add(item);
			}
			cursor.close();
		}
		sd.close();
		return albumList;
	}
}

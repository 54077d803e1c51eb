/*
 * Lists albums for one category in a pull-to-refresh grid, fetched twelve at a time from a server
 * by the cid and pid passed in the starting intent. onCreate and onFooterRefresh each post a
 * request on a pool thread, parse the reply and send it to mHandler as a VIDEOLISTSIGN message.
 * mHandler appends the albums on the UI thread and advances page. A tapped album is recorded in
 * the local database unless already there, then opened in AlbumActivity. Pulling the header only
 * stamps a refresh time and reloads nothing.
 */
package com.cn.solmevik;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cn.solmevik.adapter.MySortClickGrid;
import com.cn.solmevik.bean.AlbumBean;
import com.cn.solmevik.bean.IndexAlbumBean;
import com.cn.solmevik.bean.ResultVideoListBean;
import com.cn.solmevik.contract.Contracts;
import com.cn.solmevik.http.HttpApi;
import com.cn.solmevik.interfaces.ThreadPool;
import com.cn.solmevik.parser.JsonTools;
import com.cn.solmevik.pool.ThreadPools;
import com.cn.solmevik.sqlite.DBSqliteDao;
import com.cn.solmevik.utils.DrRequestUser;
import com.cn.solmevik.view.PullToRefreshView;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class MyPubProClass extends BaseActivity implements View.OnClickListener,
		AdapterView.OnItemClickListener, PullToRefreshView.OnHeaderRefreshListener,
		PullToRefreshView.OnFooterRefreshListener {

	/**
	 * nullTips is shown, and the refresh view hidden, only when a reply brings no albums while the
	 * grid is still empty.
	 */
	private TextView title_back, class_name, nullTips;

	private EditText title_center_iv;
	private LinearLayout class_top_bg;
	private GridView pubpro_gridview;
	private PullToRefreshView mPullToRefreshView;

	// 接收值
	private String cid, pid;
	// 数据库
	private DBSqliteDao dao;

	/**
	 * Backing list shared with the adapter; mHandler only appends to it, so earlier pages stay in
	 * place.
	 */
	private List<AlbumBean> albumlist;
	private MySortClickGrid adapter;

	// 分页
	private int page = 1;
	/**
	 * Header tint from the class_color extra, black when absent, also handed to the adapter.
	 */
	private int classColor;

	// 等待框
	private DrRequestUser requestUser;
	/**
	 * Message code for a parsed album-list reply, whether from the first load or from a footer
	 * pull.
	 */
	private static final int VIDEOLISTSIGN = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.myclass_pro_pub);
		// 等待框
		requestUser = new DrRequestUser(this);

		class_top_bg = (LinearLayout) findViewById(R.id.class_top_bg);
		title_center_iv = (EditText) findViewById(R.id.title_center_iv);
		class_name = (TextView) findViewById(R.id.class_name);
		title_back = (TextView) findViewById(R.id.title_back);

		// 显示
		title_center_iv.setVisibility(View.VISIBLE);
		title_back.setVisibility(View.VISIBLE);

		// 返回监听
		findViewById(R.id.title_left).setOnClickListener(this);
		title_center_iv.setOnClickListener(this);
		// 获取颜色值
		classColor = getIntent().getIntExtra("class_color", Color.BLACK);

		nullTips = (TextView) findViewById(R.id.null_tips);
		class_top_bg.setBackgroundColor(classColor);

		class_name.setText(getIntent().getStringExtra("class_name"));

		pubpro_gridview = (GridView) findViewById(R.id.pubpro_gridview);
		mPullToRefreshView = (PullToRefreshView) findViewById(R.id.pub_pull_refresh_view);

		pubpro_gridview.setOnItemClickListener(this);

		mPullToRefreshView.setOnHeaderRefreshListener(this);
		mPullToRefreshView.setOnFooterRefreshListener(this);
		mPullToRefreshView.setLastUpdated(new Date().toLocaleString());

		// 数据库
		dao = new DBSqliteDao(this);
		// Both extras are trimmed before every request, so both must be present in the intent.
		cid = getIntent().getStringExtra("cid");
		pid = getIntent().getStringExtra("pid");
		Log.e("main", "pid==" + pid);
		// 判断网络是否连接
		if (isConnected()) {
			// The wait dialog stays up until mHandler receives the reply, whatever it contains.
			requestUser.showWaitDialog("正在加载");
			ThreadPools.startThread(new ThreadPool() {

				@Override
				public void start() {
					// 提交数据
					HashMap<String, String> map = new HashMap<String, String>();
					// The first load always asks for page 1 with 12 items; page is not touched
					// here, only mHandler moves it on.
					map.put("cid", cid.trim());
					map.put("pid", pid.trim());
					map.put("page", 1 + "");
					map.put("totle", "12");

					// The network call and JSON parsing run on the pool thread, and only the
					// result crosses back to the UI thread.
					String backVal = HttpApi.sendDataByHttpClientPost(
							Contracts.VIDEOLISTURL, map);

					ResultVideoListBean videoListResult = JsonTools
							.videoListResult(backVal);
					Message msg = mHandler.obtainMessage();
					msg.obj = videoListResult;
					msg.what = VIDEOLISTSIGN;
					mHandler.sendMessage(msg);

				}
			});
		} else {
			// Offline, no request is made and no dialog shown, so the grid stays empty and
			// nullTips stays hidden.
			Toast.makeText(this, "请先设置网络", Toast.LENGTH_SHORT).show();
		}
		// gridview
		albumlist = new ArrayList<AlbumBean>();
		adapter = new MySortClickGrid(this, displayWidth, classColor,
				albumlist);
		pubpro_gridview.setAdapter(adapter);

	}

	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		// Waits one second before loading; the page value read when the runnable runs is the one
		// requested.
		mPullToRefreshView.postDelayed(new Runnable() {

			@Override
			public void run() {

				// 判断网络是否连接
				if (isConnected()) {
					ThreadPools.startThread(new ThreadPool() {

						@Override
						public void start() {

							// 提交数据
							HashMap<String, String> map = new HashMap<String, String>();
							map.put("cid", cid.trim());
							map.put("pid", pid.trim());
							// After the first non-empty load page is 2, so the first footer pull
							// asks for page 2 and the next for page 3.
							map.put("page", page + "");
							map.put("totle", "12");

							String backVal = HttpApi.sendDataByHttpClientPost(
									Contracts.VIDEOLISTURL, map);

							ResultVideoListBean videoListResult = JsonTools
									.videoListResult(backVal);
							Message msg = mHandler.obtainMessage();
							msg.obj = videoListResult;
							msg.what = VIDEOLISTSIGN;
							mHandler.sendMessage(msg);

						}
					});

				} else {
					Toast.makeText(MyPubProClass.this, "请先设置网络",
							Toast.LENGTH_SHORT).show();
					// The footer is closed here because no reply will reach mHandler to close it.
					mPullToRefreshView.onFooterRefreshComplete();
				}

			}
		}, 1000);
	}

	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		// After one second only the header text is updated with a 24-hour timestamp; the albums
		// already shown are kept and nothing is fetched.
		mPullToRefreshView.postDelayed(new Runnable() {

			@Override
			public void run() {
				DateFormat format = new SimpleDateFormat(
						"yyyy-MM-dd HH:mm:ss");
				String reTime = format.format(new Date());
				mPullToRefreshView.onHeaderRefreshComplete("更新于:" + reTime);

			}
		}, 1000);
	}

	/**
	 * Built on the UI thread, so handleMessage runs there and may change views and albumlist.
	 */
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case VIDEOLISTSIGN:
				ThreadPools.endThread();
				requestUser.closeDialog();
				// Every reply closes both the wait dialog and the footer, as one path serves the
				// first load and footer pulls.
				mPullToRefreshView.onFooterRefreshComplete();
				ResultVideoListBean videoListResult = (ResultVideoListBean) msg.obj;
				// A null parse result changes nothing beyond closing the dialog and footer.
				if (videoListResult != null) {

					// 加载下一页
					if (videoListResult.getAlbumlist() == null
							|| videoListResult.getAlbumlist().isEmpty()) {
						// 没有任何数据时才显示提示
						if (albumlist.isEmpty()) {
							// Reached only when nothing is listed yet; an empty later page leaves
							// the grid and page as they are, so the next pull asks for that page
							// again.
							nullTips.setVisibility(View.VISIBLE);
							mPullToRefreshView.setVisibility(View.GONE);
						}
					} else {
						// page advances only on a non-empty reply.
						page++;
						Log.e("main", videoListResult.toString());

						for (AlbumBean albumBean : videoListResult
								.getAlbumlist()) {
							albumlist.add(albumBean);
						}

						adapter.notifyDataSetChanged();
					}

				}
				break;
			}
		}
	};

	@Override
	public void onClick(View v) {

		switch (v.getId()) {

		case R.id.title_left:
			finish();
			break;

		// The title's EditText acts as a button that opens SearchActivity.
		case R.id.title_center_iv:
			Intent intent = new Intent(this, SearchActivity.class);
			startActivity(intent);
			break;

		}

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

		if (isConnected()) {

			AlbumBean albumBean = (AlbumBean) parent.getItemAtPosition(position);
			if (albumBean != null) {
				// Copies the album into an IndexAlbumBean for the play-record table, storing score
				// and push as strings.
				IndexAlbumBean indexBean = new IndexAlbumBean();
				indexBean.setId(albumBean.getId());
				indexBean.setTitle(albumBean.getTitle());
				indexBean.setIntro(albumBean.getIntro());
				indexBean.setPic(albumBean.getPic());
				indexBean.setCategory(albumBean.getCategory());
				indexBean.setScore(String.valueOf(albumBean.getScore()));
				indexBean.setPush(String.valueOf(albumBean.getPush()));
				indexBean.setQnum(albumBean.getQnum());

				// 添加专辑
				if (!dao.findPlay(albumBean.getId())) {
					// findPlay keeps a second tap on the same album from adding another record.
					dao.addPlay(indexBean);
				}

				dao.findDownVideoId(indexBean.getId());

				// AlbumActivity receives the category cid together with the album's id, picture
				// and intro.
				Intent intent = new Intent(this, AlbumActivity.class);
				intent.putExtra("cid", cid);
				intent.putExtra("aid", albumBean.getId());
				intent.putExtra("pic", albumBean.getPic());
				intent.putExtra("intro", albumBean.getIntro());
				startActivity(intent);

				Log.w("main", "cid=" + cid + ";aid=" + albumBean.getId()
						+ ";id=" + id);

			}

		} else {
			Toast.makeText(this, "请先设置网络", Toast.LENGTH_SHORT).show();
		}
	}

}

/*
 * Shows a grid of course albums fetched in pages of 16 from Contracts.REEXAMURL and appends each
 * page to list, which ListAdapter reads. onCreate requests with an empty page value and caches the
 * raw answer in shared preferences under "recommend"; each footer pull requests the current page
 * counter. Every fetch runs on a pool thread, is parsed into an IndexBean and reaches mHandler as
 * VIDEOLISTSIGN. The handler ends the footer refresh, appends the albums and raises page. Tapping
 * an album records it in the play table if absent and opens AlbumActivity with a cid chosen from
 * its class type.
 */
package com.cn.solmevik;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cn.solmevik.adapter.MyGridBaseAdapter;
import com.cn.solmevik.bean.IndexAlbumBean;
import com.cn.solmevik.bean.IndexBean;
import com.cn.solmevik.contract.Contracts;
import com.cn.solmevik.http.HttpApi;
import com.cn.solmevik.interfaces.ThreadPool;
import com.cn.solmevik.parser.JsonTools;
import com.cn.solmevik.pool.ThreadPools;
import com.cn.solmevik.sqlite.DBSqliteDao;
import com.cn.solmevik.utils.MyUtils;
import com.cn.solmevik.view.PullToRefreshView;
import com.cn.solmevik.view.PullToRefreshView.OnFooterRefreshListener;
import com.cn.solmevik.view.PullToRefreshView.OnHeaderRefreshListener;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * 首页更多界面 */
public class MoreIndexActivity extends BaseActivity implements OnClickListener,
		OnItemClickListener, OnHeaderRefreshListener, OnFooterRefreshListener {

	private PullToRefreshView mPullToRefreshView;
	private DBSqliteDao dao;
	private ListAdapter mAdapter;
	/**
	 * Backing store shared by mAdapter and, through getItemAtPosition, by onItemClick. This class
	 * only appends to it and never clears it, so pages pile up in order.
	 */
	private List<IndexAlbumBean> list;
	private final static int VIDEOLISTSIGN = 1;
	/**
	 * Progress view shown for the first load; the handler hides it on every result.
	 */
	private LinearLayout loadLayout;
	private GridView pubpro_gridview; // 推荐 视频
	/**
	 * ssLayout and searLayout swap visibility only when a result is empty and nothing is loaded
	 * yet.
	 */
	private RelativeLayout ssLayout;
	private TextView searLayout;
	private TextView title_center_text;
	private TextView title_back;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.more_index);
		dao = new DBSqliteDao(this);
		title_center_text = (TextView) findViewById(R.id.title_center_text);
		title_back = (TextView) findViewById(R.id.title_back);
		searLayout = (TextView) findViewById(R.id.search_pub_txt);
		title_center_text.setText("复试课");
		title_back.setVisibility(View.VISIBLE);
		findViewById(R.id.title_left).setOnClickListener(this);
		title_center_text.setOnClickListener(this);
		ssLayout = (RelativeLayout) findViewById(R.id.search_tag_relayout);
		loadLayout = (LinearLayout) findViewById(R.id.search_progress_background);
		pubpro_gridview = (GridView) findViewById(R.id.pubpro_gridview);
		mPullToRefreshView = (PullToRefreshView) findViewById(R.id.pub_pull_refresh_view);
		pubpro_gridview.setOnItemClickListener(this);
		list = new ArrayList<IndexAlbumBean>();
		mAdapter = new ListAdapter();
		pubpro_gridview.setAdapter(mAdapter);
		mPullToRefreshView.setOnHeaderRefreshListener(this);
		mPullToRefreshView.setOnFooterRefreshListener(this);
		// Seeds the header's last-updated label with the current local time.
		mPullToRefreshView.setLastUpdated(new Date().toLocaleString());

		if (isConnected()) {
			loadLayout.setVisibility(View.VISIBLE);
			ThreadPools.startThread(new ThreadPool() {
				@Override
				public void start() {
					HashMap<String, String> map = new HashMap<String, String>();
					// The first request sends an empty page value; "totle" asks for 16 items per
					// page.
					map.put("page", "");
					map.put("totle", "16");
					String backVal = HttpApi.sendDataByHttpClientPost(
							Contracts.REEXAMURL, map);
					// commit writes synchronously, which is acceptable here because this runs on
					// the pool thread, not the main thread.
					SharedPreferences.Editor edit = sp.edit();
					edit.putString("recommend", backVal);
					edit.commit();
					IndexBean videoListResult = JsonTools
							.indexNewResult(backVal);
					// Taking the message from mHandler ties it to the main-thread handler that
					// sendMessage then delivers to.
					Message msg = mHandler.obtainMessage();
					msg.obj = videoListResult;
					msg.what = VIDEOLISTSIGN;
					mHandler.sendMessage(msg);
				}
			});
		} else {
			Toast.makeText(this, "请先设置网络", Toast.LENGTH_SHORT).show();
		}

	}

	/**
	 * Page counter: the page the next footer pull asks for. It starts at 1 and is raised in mHandler
	 * after each non-empty page, so after the first load the first footer pull asks for page 2.
	 */
	private int page = 1;

	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		// After a one-second delay the runnable runs on the UI thread and only then starts the
		// worker.
		mPullToRefreshView.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (isConnected()) {
					ThreadPools.startThread(new ThreadPool() {
						@Override
						public void start() {
							HashMap<String, String> map = new HashMap<String, String>();
							// page is read when the worker runs, after the handler has raised it
							// for the last non-empty page.
							map.put("page", page + "");
							map.put("totle", "16");
							String backVal = HttpApi.sendDataByHttpClientPost(
									Contracts.REEXAMURL, map);
							IndexBean videoListResult = JsonTools
									.indexNewResult(backVal);
							Message msg = mHandler.obtainMessage();
							msg.obj = videoListResult;
							msg.what = VIDEOLISTSIGN;
							mHandler.sendMessage(msg);
						}
					});
				} else {
					Toast.makeText(MoreIndexActivity.this, "请先设置网络",
							Toast.LENGTH_SHORT).show();
					// Offline, no handler message will come, so the footer indicator is closed
					// here or it would keep spinning.
					mPullToRefreshView.onFooterRefreshComplete();
				}

			}
		}, 1000);
	}

	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		// The header pull fetches no data; after one second it only sets the label to a prefix
		// plus a yyyy-MM-dd HH:mm:ss timestamp.
		mPullToRefreshView.postDelayed(new Runnable() {
			@Override
			public void run() {
				SimpleDateFormat format = new SimpleDateFormat(
						"yyyy-MM-dd HH:mm:ss");
				String reTime = format.format(new Date());
				mPullToRefreshView.onHeaderRefreshComplete("更新于:" + reTime);
			}
		}, 1000);
	}

	private Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case VIDEOLISTSIGN:
				loadLayout.setVisibility(View.GONE);
				ThreadPools.endThread();
				// Runs for the first load too, where no footer refresh is active, and for every
				// footer result.
				mPullToRefreshView.onFooterRefreshComplete();
				IndexBean videoListResult = (IndexBean) msg.obj;
				// A null result, as when parsing fails, changes nothing beyond hiding the progress
				// view.
				if (videoListResult != null) {
					// If the first load returns 16 albums, page goes from 1 to 2 and list grows to
					// 16, so the next pull asks for page 2. An empty page leaves page unchanged,
					// so the next pull asks for the same page again.
					if (videoListResult.getAlbumlist().size() > 0) {
						page++;
						for (IndexAlbumBean iab : videoListResult
								.getAlbumlist()) {
							list.add(iab);
						}
						mAdapter.notifyDataSetChanged();
					} else if (list.isEmpty()) {
						searLayout.setVisibility(View.VISIBLE);
						ssLayout.setVisibility(View.GONE);
					}

				}
				break;
			}
		};
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_left:
			finish();
			break;
		// Tapping the title opens SearchActivity.
		case R.id.title_center_text:
			Intent intent = new Intent(this, SearchActivity.class);
			startActivity(intent);
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		if (isConnected()) {
			IndexAlbumBean indexBean = (IndexAlbumBean) parent
					.getItemAtPosition(position);
			if (indexBean != null) {
				// The album is added to the play table only if findPlay does not find its id, so
				// repeat taps add no duplicates.
				if (!dao.findPlay(indexBean.getId())) {
					dao.addPlay(indexBean);
				}
				dao.findDownVideoId(indexBean.getId());
				String cid;
				// The class type is trimmed before comparing. "special " becomes "special" and
				// gives cid "2"; "common" gives "4"; any other type also gives "2".
				if ("special".equals(indexBean.getClassType().trim())) {
					cid = "2";
				} else if ("common".equals(indexBean.getClassType().trim())) {
					cid = "4";
				} else {
					cid = "2";
				}

				Intent intent = new Intent(this, AlbumActivity.class);
				intent.putExtra("cid", cid);
				intent.putExtra("aid", indexBean.getId());
				intent.putExtra("pic", indexBean.getPic());
				intent.putExtra("intro", indexBean.getIntro());
				startActivity(intent);
			}
		} else {
			Toast.makeText(this, "请先设置网络", Toast.LENGTH_SHORT).show();
		}

	}

	/**
	 * Reads the outer list directly, so notifyDataSetChanged after appending is enough to show new
	 * albums. getItemId simply returns the position.
	 */
	public class ListAdapter extends MyGridBaseAdapter {

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			System.out.println("getView");
			ListItemView listItemView = null;
			// A row is inflated and its child views looked up once; the holder is kept in the
			// view's tag and reused when the grid recycles the view.
			if (convertView == null) {
				listItemView = new ListItemView();
				convertView = LayoutInflater.from(MoreIndexActivity.this)
						.inflate(R.layout.down_load_listviewitem_item, null);
				listItemView.pic = (ImageView) convertView
						.findViewById(R.id.play_down_pic);
				listItemView.title = (TextView) convertView
						.findViewById(R.id.play_down_title);
				listItemView.intro = (TextView) convertView
						.findViewById(R.id.play_down_intro);
				convertView.setTag(listItemView);
			} else {
				listItemView = (ListItemView) convertView.getTag();
			}
			listItemView.title.setText(list.get(position).getTitle());
			listItemView.intro.setText(list.get(position).getIntro());
			// The intro text is set on every bind but kept hidden in this grid.
			listItemView.intro.setVisibility(View.GONE);
			// The placeholder is set before MyUtils.getLoadImage is asked for this item's picture,
			// so a reused view first shows the default image rather than the previous row's
			// picture.
			listItemView.pic.setImageResource(R.drawable.default_pic);
			MyUtils.getLoadImage(Contracts.cache, list.get(position).getPic(),
					listItemView.pic);

			return convertView;
		}
	}

	/**
	 * Holds the three child views found once per inflated row, so later binds skip findViewById.
	 */
	private class ListItemView {
		private TextView title;
		private ImageView pic;
		private TextView intro;
	}
}

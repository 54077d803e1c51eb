/*
 * Shows the videos recorded as downloaded in the local database and lets the user play or delete
 * them. initData calls DataSet.init and sends DOWNSIGN to mHandler, which rebuilds tempList from
 * dao.findAllDownPlay, makes a new adapter and switches between the list and the empty-result
 * layout. A receiver for the "demo.service.downloaded" broadcast runs the same reload, and it is
 * unregistered in onDestroy. The title's right button toggles sign and copies it into every bean.
 * Long-press deletion works only while sign is 1. A tap plays the video from DataSet's
 * DownloadInfo with isLocalPlay set.
 */
package com.cn.solmevik;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Pair;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.cn.solmevik.adapter.DownLoadRecordListViewAdapter;
import com.cn.solmevik.bean.IndexAlbumBean;
import com.cn.solmevik.down.DownloadInfo;
import com.cn.solmevik.play.MediaPlayActivity;
import com.cn.solmevik.play.MediaUtil;
import com.cn.solmevik.sqlite.DBSqliteDao;
import com.cn.solmevik.utils.DataSet;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 下载记录
 */
public class DownLoadRecordActivity extends BaseActivity {
	/**
	 * 1 is the normal mode and 2 is set by tapping title_right; each shown bean gets the same
	 * value through setSign.
	 */
	private int sign = 1;
	private static final int DOWNSIGN = 1;
	private ListView listView;
	private TextView back, set, titleCenter;
	private DownLoadRecordListViewAdapter downAdapter;
	private LinearLayout noResultLayout;
	private List<Pair<String, Integer>> pairs;
	private DBSqliteDao dao;
	/**
	 * mHandler replaces this list on every reload and passes it to a new adapter; deletion and the
	 * trash toggle change it in place.
	 */
	private List<IndexAlbumBean> tempList;
	private DownloadedReceiver receiver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.download_record_activity);
		receiver = new DownloadedReceiver();
		// Registered before the first load, so a broadcast arriving during startup still triggers
		// a reload.
		registerReceiver(receiver, new IntentFilter("demo.service.downloaded"));
		dao = new DBSqliteDao(this);
		initView();
		initData();
		listView.setOnItemClickListener(onItemClickListener);
		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Returning true consumes the long press in both modes.
				if (sign == 1) {
					IndexAlbumBean bean = (IndexAlbumBean) parent
							.getItemAtPosition(position);
					if (bean != null) {
						showDialog(bean);
					}
				}
				return true;
			}
		});
	}

	public void showDialog(final IndexAlbumBean indexBean) {
		final View viewDialog = LayoutInflater.from(this).inflate(
				R.layout.delete_dialog, null);
		// Not cancelable, so the back key or an outside tap leaves it open; only the two buttons
		// dismiss it.
		final Dialog dialog = new Dialog(this, R.style.loginDialogTheme);
		dialog.setCancelable(false);
		TextView dialogRightsure = (TextView) viewDialog
				.findViewById(R.id.login_right_sure);
		TextView dialogCancel = (TextView) viewDialog
				.findViewById(R.id.login_cancel_but);
		dialogCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				dialog.dismiss();
			}
		});
		dialogRightsure.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The entry is removed from the database, from DataSet, from the shown list and
				// its video file from disk. When the list becomes empty, the empty-result view is
				// swapped in.
				dao.deleteDownByVid(indexBean.getId());
				// The path comes from MediaUtil by video id; DeleteFile removes either a single
				// file or a whole directory.
				DeleteFile(new File(MediaUtil.getVideoPath(indexBean.getId())));
				DataSet.deleteDown(indexBean.getId());
				tempList.remove(indexBean);
				if (tempList.isEmpty()) {
					noResultLayout.setVisibility(View.VISIBLE);
					listView.setVisibility(View.GONE);
				}
				downAdapter.notifyDataSetChanged();
				dialog.dismiss();
			}
		});
		dialog.setContentView(viewDialog);
		dialog.show();
	}

	private void initView() {
		listView = (ListView) findViewById(R.id.download_record_listview);
		noResultLayout = (LinearLayout) findViewById(R.id.search_pub_txt);
		back = (TextView) findViewById(R.id.title_back);
		set = (TextView) findViewById(R.id.title_set);
		findViewById(R.id.title_right).setOnClickListener(new ViewClick());
		set.setBackgroundResource(R.drawable.dustbin_off);
		set.setVisibility(View.VISIBLE);
		titleCenter = (TextView) findViewById(R.id.title_center_text);
		back.setVisibility(View.VISIBLE);
		titleCenter.setText("离线下载");
		findViewById(R.id.title_left).setOnClickListener(new ViewClick());
	}

	private void initData() {
		DataSet.init(this);
		// The rebuild is deferred to a later pass of the main looper through DOWNSIGN, not done
		// inline.
		Message msg = mHandler.obtainMessage();
		msg.what = DOWNSIGN;
		mHandler.sendMessage(msg);
	}

	private class DownloadedReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// The current adapter is refreshed here, and the DOWNSIGN message queued by initData
			// then replaces it with one built from a fresh query.
			initData();
			downAdapter.notifyDataSetChanged();
			listView.invalidate();
		}
	}

	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case DOWNSIGN:
				// Rows are copied one by one into a new ArrayList; an empty result shows
				// noResultLayout and hides the list, while the adapter is still set.
				List<IndexAlbumBean> listVal = dao.findAllDownPlay();
				tempList = new ArrayList<IndexAlbumBean>();
				for (int i = 0; i < listVal.size(); i++) {
					tempList.add(listVal.get(i));
				}
				if (tempList.size() != 0) {
					listView.setVisibility(View.VISIBLE);
					noResultLayout.setVisibility(View.GONE);
				} else {
					noResultLayout.setVisibility(View.VISIBLE);
					listView.setVisibility(View.GONE);
				}
				downAdapter = new DownLoadRecordListViewAdapter(
						DownLoadRecordActivity.this, tempList,
						DownLoadRecordActivity.this);
				listView.setAdapter(downAdapter);
				break;
			}
		}
	};
	AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			IndexAlbumBean bean = (IndexAlbumBean) parent.getItemAtPosition(position);
			if (bean != null) {
				// Playback starts only if DataSet knows the id and its DownloadInfo has a non-null
				// videoId; otherwise the tap does nothing.
				DownloadInfo downInfo = DataSet.findDownVideoById(bean.getId());
				if (downInfo != null) {
					String videoId = downInfo.getVideoId();
					if (videoId != null) {
						Intent intent = new Intent(
								DownLoadRecordActivity.this,
								MediaPlayActivity.class);
						intent.putExtra("videoId", videoId.trim());
						intent.putExtra("title", bean.getTitle());
						intent.putExtra("isLocalPlay", true);
						startActivity(intent);
					}
				}
			}
		}
	};
	View.OnCreateContextMenuListener onCreateContextMenuListener = new View.OnCreateContextMenuListener() {
		@Override
		public void onCreateContextMenu(ContextMenu menu, View v,
				ContextMenu.ContextMenuInfo menuInfo) {
			menu.setHeaderTitle("操作");
			// Adds one "删除" item with item id 0 under group 20000001.
			menu.add(20000001, 0, 0, "删除");
		}
	};

	private class ViewClick implements View.OnClickListener {
		@Override
		public void onClick(View view) {
			switch (view.getId()) {
			case R.id.title_left:
				DownLoadRecordActivity.this.finish();
				break;
			case R.id.title_right:
				// 1 to 2 marks every bean 2 and shows dustbin_on; 2 to 1 reverses both. The
				// adapter is refreshed either way so rows redraw for the new mode.
				if (sign == 1) {
					sign = 2;
					if (tempList.size() != 0) {
						for (IndexAlbumBean iBean : tempList) {
							iBean.setSign(2);
						}
					}
					set.setBackgroundResource(R.drawable.dustbin_on);
					downAdapter.notifyDataSetChanged();
				} else {
					sign = 1;
					if (tempList.size() != 0) {
						for (IndexAlbumBean iBean : tempList) {
							iBean.setSign(1);
						}
					}
					set.setBackgroundResource(R.drawable.dustbin_off);
					downAdapter.notifyDataSetChanged();
				}
				break;
			}
		}
	}

	@Override
	public void onDestroy() {
		// Pairs with registerReceiver in onCreate and runs before super.onDestroy.
		unregisterReceiver(receiver);
		super.onDestroy();
	}

	/**
	 * 删除文件
	 */
	public void DeleteFile(File file) {
		// Deletes depth-first: a file is removed directly; a directory has each child deleted
		// through this method and is then removed itself. For dir/sub/a.mp4 the order is a.mp4,
		// sub, dir. A missing path does nothing.
		if (file.exists()) {
			if (file.isFile()) {
				file.delete();
			} else if (file.isDirectory()) {
				File files[] = file.listFiles();
				if (files == null || files.length == 0) {
					file.delete();
				} else {
					for (File f : files) {
						DeleteFile(f);
					}
					file.delete();
				}
			}
		}
	}
}

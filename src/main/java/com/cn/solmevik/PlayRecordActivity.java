/*
 * Shows locally stored play records in a list, with a title-bar toggle between a read-only mode,
 * where a tap opens the album, and an edit mode, where a tap marks a record. The sign field holds
 * the mode (1 read-only, 2 edit). Each VideoIdBean carries its own sign, which the toggle resets
 * on every record and an edit-mode tap flips. Records are loaded from DBSqliteDao in mHandler
 * after onCreate posts PLAYSIGN. A long press in read-only mode asks for confirmation, then drops
 * the record from the list and deletes its rows by video id.
 */
package com.cn.solmevik;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.cn.solmevik.adapter.PlayRecordListViewAdapter;
import com.cn.solmevik.bean.VideoIdBean;
import com.cn.solmevik.sqlite.DBSqliteDao;

import java.util.List;

/**
 * @description: 播放纪录
 */
public class PlayRecordActivity extends BaseActivity {

	/**
	 * back and set are shown in initView; set's background is the dustbin icon for the current
	 * mode.
	 */
	private TextView back, set, titleCenter;
	// 数据集合
	private List<VideoIdBean> listVal;
	private DBSqliteDao dao;

	private LinearLayout noResultLayout;

	// listview
	private ListView listView;

	/**
	 * Rebuilt over listVal each time PLAYSIGN is handled.
	 */
	private PlayRecordListViewAdapter playAdapter;

	// 列表标记:1为只读，2为编辑
	private int sign = 1;

	/**
	 * Message code that triggers loading the records from the database.
	 */
	private static final int PLAYSIGN = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.play_record_layout);
		initView();
		// dao exists before the PLAYSIGN message runs, because that message is handled on this
		// thread only after onCreate returns.
		dao = new DBSqliteDao(this);
		// A hint of 0 (transparent) keeps the list's background visible while scrolling.
		listView.setCacheColorHint(0);
		// 数据库加载数据
		Message msg = mHandler.obtainMessage();
		msg.what = PLAYSIGN;
		// Loading is deferred to mHandler, so it happens after the listeners below are set.
		mHandler.sendMessage(msg);

		// 长按监听
		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					final int position, long id) {
				// 只读状态下长按可删除记录
				if (sign == 1) {
					VideoIdBean indexBean = (VideoIdBean) parent
							.getItemAtPosition(position);
					if (indexBean != null) {
						showDialog(indexBean);
					}
				}
				// Returning true consumes the long press, so the item click does not also fire.
				return true;
			}
		});

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				parent.setDescendantFocusability(ListView.FOCUS_AFTER_DESCENDANTS);

				VideoIdBean indexBean = (VideoIdBean) parent
						.getItemAtPosition(position);

				if (indexBean != null) {
					// In edit mode a tap only flips that record's mark, 1 to 2 or 2 to 1, and
					// redraws; no album opens.
					if (sign == 2) {
						if (indexBean.getSign() == 1) {
							indexBean.setSign(2);
						} else {
							indexBean.setSign(1);
						}
						playAdapter.notifyDataSetChanged();

					} else {
						Intent intent = new Intent(PlayRecordActivity.this,
								AlbumActivity.class);
						intent.putExtra("cid", indexBean.getCid());
						intent.putExtra("aid", indexBean.getAid());
						intent.putExtra("pic", indexBean.getPic());
						// Play records carry no intro, so an empty one is passed.
						intent.putExtra("intro", "");
						startActivity(intent);
					}
				}

			}
		});

	}

	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case PLAYSIGN:

				// listVal is replaced by the database result and its size is read right away.
				listVal = dao.findAllVideoId();

				if (listVal.size() != 0) {
					for (VideoIdBean videoIdBean : listVal) {
						// Every record starts unmarked, matching read-only mode.
						videoIdBean.setSign(1);
					}
					listView.setVisibility(View.VISIBLE);
					noResultLayout.setVisibility(View.GONE);
				} else {
					noResultLayout.setVisibility(View.VISIBLE);
					listView.setVisibility(View.GONE);
				}

				// The adapter is built even for an empty list, so later toggles and deletes have
				// one to notify.
				playAdapter = new PlayRecordListViewAdapter(
						PlayRecordActivity.this, listVal,
						PlayRecordActivity.this);
				listView.setAdapter(playAdapter);

				break;
			}
		};
	};

	public void showDialog(final VideoIdBean indexBean) {
		View viewDialog = LayoutInflater.from(PlayRecordActivity.this).inflate(
				R.layout.delete_dialog, null);
		final Dialog dialog = new Dialog(PlayRecordActivity.this,
				R.style.loginDialogTheme);

		// Not cancelable, so only the two buttons close it.
		dialog.setCancelable(false);
		TextView dialogRightsure = (TextView) viewDialog
				.findViewById(R.id.login_right_sure);
		TextView dialogCancel = (TextView) viewDialog
				.findViewById(R.id.login_cancel_but);

		// 取消
		dialogCancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				dialog.dismiss();
			}
		});
		// 确认删除
		dialogRightsure.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {

				// indexBean is the object taken from this list, so remove finds it.
				listVal.remove(indexBean);
				if (listVal.isEmpty()) {
					// Deleting the last record swaps the list for the empty layout.
					noResultLayout.setVisibility(View.VISIBLE);
					listView.setVisibility(View.GONE);
				}
				playAdapter.notifyDataSetChanged();
				// 删除数据库
				dao.deleteAllVideoByVideoId(indexBean.getVideoId());
				// 删除播放记录
				dao.deleteAllPlayByVideoId(indexBean.getVideoId());
				dialog.dismiss();
			}
		});

		dialog.setContentView(viewDialog);
		dialog.show();
	}

	private void initView() {

		listView = (ListView) findViewById(R.id.play_record_listview);
		noResultLayout = (LinearLayout) findViewById(R.id.search_pub_txt);

		back = (TextView) findViewById(R.id.title_back);
		set = (TextView) findViewById(R.id.title_set);
		titleCenter = (TextView) findViewById(R.id.title_center_text);

		// 显示back和set
		back.setVisibility(View.VISIBLE);
		set.setVisibility(View.VISIBLE);
		set.setBackgroundResource(R.drawable.dustbin_off);

		// The title_right area toggles the mode and the title_left area leaves the screen.
		findViewById(R.id.title_right).setOnClickListener(new ViewClick());
		titleCenter.setText("播放记录");
		// 设置监听
		findViewById(R.id.title_left).setOnClickListener(new ViewClick());
		set.setOnClickListener(new ViewClick());

	}

	private class ViewClick implements View.OnClickListener {

		@Override
		public void onClick(View view) {

			switch (view.getId()) {
			case R.id.title_left:
				finish();
				break;
			case R.id.title_right:

				// 编辑和取消状态
				if (sign == 1) {
					sign = 2;
					if (listVal.size() != 0) {
						for (VideoIdBean videoIdBean : listVal) {
							videoIdBean.setSign(2);
						}
					}

					set.setBackgroundResource(R.drawable.dustbin_on);
					playAdapter.notifyDataSetChanged();

				} else {
					sign = 1;
					if (listVal.size() != 0) {
						for (VideoIdBean videoIdBean : listVal) {
							videoIdBean.setSign(1);
						}
					}

					set.setBackgroundResource(R.drawable.dustbin_off);
					playAdapter.notifyDataSetChanged();
				}
				break;

			default:
				break;
			}
		}
	}
}

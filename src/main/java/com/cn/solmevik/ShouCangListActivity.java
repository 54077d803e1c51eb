/*
 * Shows the signed-in member's saved albums and lets the user open one or delete it from the
 * server. onCreate starts a pool job that posts the member value to the list URL. The parsed
 * result goes to mHandler, which builds the adapter on the main thread. A long-press shows a
 * confirm dialog, and deleteItem then runs a second pool job that reports back through the same
 * handler. albumlist, shouAdapter and sign are shared between these steps and are only read or
 * changed on the main thread. The title-bar right button flips sign between 1 and 2 and copies it
 * onto every loaded item.
 */
package com.cn.solmevik;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.cn.solmevik.adapter.ShouCangAdapter;
import com.cn.solmevik.bean.ResultShouCangBean;
import com.cn.solmevik.bean.ShouCangBean;
import com.cn.solmevik.bean.SimpleBean;
import com.cn.solmevik.contract.Contracts;
import com.cn.solmevik.http.HttpApi;
import com.cn.solmevik.interfaces.ThreadPool;
import com.cn.solmevik.parser.JsonTools;
import com.cn.solmevik.pool.ThreadPools;
import com.cn.solmevik.utils.DrRequestUser;
import com.cn.solmevik.utils.MyUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * @Description 收藏记录类
 */
public class ShouCangListActivity extends BaseActivity {

	private LinearLayout noResultLayout;// 没有收藏记录提示
	private TextView back, titleCenter, set;// 添加返回
	/**
	 * Holds the list from the last successful load and is null until then. The same list object is
	 * handed to the adapter, and a delete removes from it before notifyDataSetChanged.
	 */
	private List<ShouCangBean> albumlist;
	private ListView listView;
	private ShouCangAdapter shouAdapter;
	private LinearLayout loadLayout;// 加载动画
	/**
	 * The current mode, always 1 or 2. The title-bar right button toggles it, and long-press
	 * deletion works only while it is 1.
	 */
	private int sign = 1;
	private DrRequestUser requestUser;
	/**
	 * What codes for mHandler: a loaded list, a confirmed delete, and a failed delete.
	 */
	private static final int SHOUCANGSIGN = 1;
	private static final int SHOUCANGCLEARITEMSIGN = 2;
	private static final int COLLECT_FAIL = 3;
	/**
	 * Created as a field of the activity, so it runs on the main thread. Pool jobs post here
	 * instead of touching views themselves.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case SHOUCANGSIGN:
				loadLayout.setVisibility(View.GONE);
				ThreadPools.endThread();
				ResultShouCangBean shoucangBean = (ResultShouCangBean) msg.obj;
				// A null result (for example, a reply that could not be parsed) hides the loading
				// layer but shows neither the list nor the empty notice.
				if (shoucangBean != null) {
					Log.e("main", "shoucangBean==" + shoucangBean.toString());
					albumlist = shoucangBean.getAlbumlist();
					if (albumlist.size() != 0) {

						// New items take the current mode, so a switch to delete mode made before
						// the load shows on them too.
						for (ShouCangBean bean : albumlist) {
							bean.setSign(sign);
						}
						listView.setVisibility(View.VISIBLE);
						noResultLayout.setVisibility(View.GONE);
					} else {
						noResultLayout.setVisibility(View.VISIBLE);
						listView.setVisibility(View.GONE);
					}
					// A new adapter is built on every load, and for an empty list too, so later
					// notifyDataSetChanged calls have a target.
					shouAdapter = new ShouCangAdapter(ShouCangListActivity.this, albumlist, ShouCangListActivity.this);
					listView.setAdapter(shouAdapter);
					// Sets a transparent cache colour hint so scrolling does not paint a solid
					// background behind the rows.
					listView.setCacheColorHint(0);
				}
				break;
			// Reached only after a long-press on a listed item, so shouAdapter is already set. The
			// item is removed here, on the main thread that the list view reads albumlist on,
			// before the empty check.
			case SHOUCANGCLEARITEMSIGN:
				albumlist.remove(msg.obj);
				if (albumlist.size() == 0) {
					noResultLayout.setVisibility(View.VISIBLE);
					listView.setVisibility(View.GONE);
				}
				// Closes the wait dialog that deleteItem opened; the failure branch closes it as
				// well.
				requestUser.closeDialog();
				shouAdapter.notifyDataSetChanged();
				MyUtils.ShowToastShort(ShouCangListActivity.this, "删除成功");
				break;
			case COLLECT_FAIL:
				requestUser.closeDialog();
				MyUtils.ShowToastShort(ShouCangListActivity.this, "删除收藏记录失败");
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.shoucang_record_activity);
		initView();
		// A tap opens AlbumActivity with the tapped item's cid, aid, pic and intro as extras.
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> listview, View view, int position, long id) {
				ShouCangBean indexBean = (ShouCangBean) listview.getItemAtPosition(position);
				if (indexBean != null) {
					Intent intent = new Intent(ShouCangListActivity.this, AlbumActivity.class);
					intent.putExtra("cid", indexBean.getCid());
					intent.putExtra("aid", indexBean.getAid());
					intent.putExtra("pic", indexBean.getPic());
					intent.putExtra("intro", indexBean.getIntro());
					startActivity(intent);
				}
			}
		});
		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> listview, View view, int position, long id) {
				// In mode 2 a long-press does nothing. Returning true in both modes consumes the
				// event, so the tap listener does not also fire.
				if (sign == 1) {
					ShouCangBean indexBean = (ShouCangBean) listview.getItemAtPosition(position);
					if (indexBean != null) {
						showDialog(indexBean);
					}
				}
				return true;
			}
		});
		// Without a connection only a toast shows: the loading layer stays hidden and albumlist
		// stays null.
		if (isConnected()) {
			loadLayout.setVisibility(View.VISIBLE);
			ThreadPools.startThread(new ThreadPool() {
				@Override
				public void start() {
					Map<String, String> map = new HashMap<String, String>();
					// The member value is the trimmed "val" preference, or an empty string when it
					// is unset.
					map.put("mid", sp.getString("val", "").trim());
					String backVal = HttpApi.sendDataByHttpClientPost(Contracts.COLLECTLISTURL, map);
					// The parse result is posted even when null; the handler checks for that.
					ResultShouCangBean shoucangResult = JsonTools.shouCangResult(backVal);
					Message msg = mHandler.obtainMessage();
					msg.obj = shoucangResult;
					msg.what = SHOUCANGSIGN;
					mHandler.sendMessage(msg);
				}
			});
		} else {
			Toast.makeText(this, "请先设置网络", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * 初始化
	 */
	private void initView() {
		listView = (ListView) findViewById(R.id.download_record_listview);
		noResultLayout = (LinearLayout) findViewById(R.id.search_pub_txt);
		loadLayout = (LinearLayout) findViewById(R.id.shoucang_progress_background);
		back = (TextView) findViewById(R.id.title_back);
		set = (TextView) findViewById(R.id.title_set);
		titleCenter = (TextView) findViewById(R.id.title_center_text);
		back.setVisibility(View.VISIBLE);
		set.setVisibility(View.VISIBLE);
		// The icon starts as dustbin_off to match the initial sign of 1.
		set.setBackgroundResource(R.drawable.dustbin_off);
		// Both title-bar ends share one ViewClick, which tells them apart by view id.
		findViewById(R.id.title_right).setOnClickListener(new ViewClick());
		titleCenter.setText("收藏记录");
		findViewById(R.id.title_left).setOnClickListener(new ViewClick());
		requestUser = new DrRequestUser(this);
	}

	/**
	 * @Description 删除item数据
	 * @param shouCangBean
	 * @return void
	 */
	private void deleteItem(final ShouCangBean shouCangBean) {
		// Shows a wait dialog first; the handler closes it on both the success and the failure
		// message.
		if (isConnected()) {
			requestUser.showWaitDialog("正在删除");
			ThreadPools.startThread(new ThreadPool() {
				@Override
				public void start() {
					Map<String, String> map = new HashMap<String, String>();
					// The server is sent the item's oid as "id", with the same member value used
					// for loading.
					map.put("id", shouCangBean.getOid());
					map.put("mid", sp.getString("val", "").trim());
					String backVal = HttpApi.sendDataByHttpClientPost(Contracts.COLLECTCLEARITEMURL, map);
					SimpleBean bean = JsonTools.shouCangDeleteResult(backVal);
					// Only a result of 1 counts as success; any other value, or no answer, posts
					// COLLECT_FAIL.
					if (bean != null && bean.getResult().intValue() == 1) {
						mHandler.obtainMessage(SHOUCANGCLEARITEMSIGN, shouCangBean).sendToTarget();
					} else {
						mHandler.sendEmptyMessage(COLLECT_FAIL);
					}
				}
			});
		} else {
			Toast.makeText(ShouCangListActivity.this, "请先设置网络", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * The dialog is not cancelable, so only its two buttons close it. Confirming starts the delete
	 * and then dismisses.
	 */
	public void showDialog(final ShouCangBean indexBean) {
		View viewDialog = LayoutInflater.from(this).inflate(R.layout.delete_dialog, null);
		final Dialog dialog = new Dialog(this, R.style.loginDialogTheme);
		dialog.setCancelable(false);
		TextView dialogRightsure = (TextView) viewDialog.findViewById(R.id.login_right_sure);
		TextView dialogCancel = (TextView) viewDialog.findViewById(R.id.login_cancel_but);
		dialogCancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialogRightsure.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				deleteItem(indexBean);
				dialog.dismiss();
			}
		});
		dialog.setContentView(viewDialog);
		dialog.show();
	}

	// 标题栏点击事件
	private class ViewClick implements View.OnClickListener {
		@Override
		public void onClick(View view) {
			switch (view.getId()) {
			case R.id.title_left:
				finish();
				break;
			case R.id.title_right:
				if (sign == 1) {
					sign = 2;
					// The button can be pressed before the load finishes, when albumlist is still
					// null. The new mode is then applied to items as they arrive.
					if (albumlist != null && albumlist.size() != 0) {
						for (ShouCangBean shouCangBean : albumlist) {
							shouCangBean.setSign(2);
						}
					}
					set.setBackgroundResource(R.drawable.dustbin_on);
					// shouAdapter is null until the first load, so only the icon and sign change
					// before then.
					if (shouAdapter != null) {
						shouAdapter.notifyDataSetChanged();
					}
				} else {
					sign = 1;
					if (albumlist != null && albumlist.size() != 0) {
						for (ShouCangBean shouCangBean : albumlist) {
							shouCangBean.setSign(1);
						}
					}
					set.setBackgroundResource(R.drawable.dustbin_off);
					if (shouAdapter != null) {
						shouAdapter.notifyDataSetChanged();
					}
				}

			default:
				break;
			}
		}
	}

}

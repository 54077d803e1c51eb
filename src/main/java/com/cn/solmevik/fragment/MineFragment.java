/*
 * Shows the user's profile page. When connected at activity creation, a pool thread fetches the
 * message list and then the home data for the member id stored under "val", and posts the home
 * result as MINESIGN. A "com.cn.buy" broadcast triggers a second fetch of only the home data,
 * posted as BROADCAST. The handler fills in the balance, the message count and the avatar, saves
 * the balance to shared preferences and keeps the invite code for the QR screen. The receiver is
 * registered in onResume and unregistered in onDestroy, and each row tap opens a separate screen.
 */
package com.cn.solmevik.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cn.solmevik.BuyClassesActivity;
import com.cn.solmevik.CreateErWeiMaActivity;
import com.cn.solmevik.DownLoadRecordActivity;
import com.cn.solmevik.MessageActivity;
import com.cn.solmevik.PlayRecordActivity;
import com.cn.solmevik.R;
import com.cn.solmevik.SetActivity;
import com.cn.solmevik.ShouCangListActivity;
import com.cn.solmevik.bean.HomeResult;
import com.cn.solmevik.bean.MsgList;
import com.cn.solmevik.contract.Contracts;
import com.cn.solmevik.http.HttpApi;
import com.cn.solmevik.interfaces.ThreadPool;
import com.cn.solmevik.parser.JsonTools;
import com.cn.solmevik.pool.ThreadPools;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

public class MineFragment extends BaseFragment {
	/**
	 * Captured in onCreate and used both as the context for navigation and to look up the host's
	 * title views.
	 */
	private Activity activity;
	private TextView set;
	private TextView myAccount;
	private RelativeLayout setLayout;
	private TextView mineMsg;
	private TextView mineJinBi;
	private RelativeLayout minePlay;
	private RelativeLayout mineDown;
	private RelativeLayout mineBuy;
	private RelativeLayout mineErwei;
	private RelativeLayout shoucang;
	private ImageView touxiangView;
	/**
	 * The loader, its options and the first-display listener are set up in onCreateView before
	 * initView.
	 */
	public ImageLoader imageLoader;// IMG加载
	public DisplayImageOptions options;// IMG参数 设置
	public ImageLoadingListener animateFirstListener;// 是否第一次加载IMG
	private TextView back;
	/**
	 * Written by the pool thread before it sends MINESIGN and read by the handler, so the message
	 * count reflects that fetch.
	 */
	private MsgList list;
	/**
	 * Message codes: MINESIGN carries the first full load, and BROADCAST carries a refresh after a
	 * "com.cn.buy" broadcast.
	 */
	private static final int MINESIGN = 1;
	private static final int BROADCAST = 2;
	/**
	 * Stays null until a MINESIGN result arrives, so the QR screen receives null if it is opened
	 * before then.
	 */
	private String inviteCode;
	private TextView time;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activity = getActivity();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.mine, null);

		imageLoader = ImageLoader.getInstance();
		animateFirstListener = new AnimateFirstDisplayListener();
		// Images are cached in memory and on disk, respect EXIF orientation and have no
		// placeholder images. A RoundedBitmapDisplayer with radius 0 leaves the corners square.
		options = new DisplayImageOptions.Builder().cacheInMemory(true)
				.cacheOnDisk(true).considerExifParams(true)
				.showImageForEmptyUri(null).showImageOnFail(null)
				.showImageOnLoading(null)
				.displayer(new RoundedBitmapDisplayer(0)).build();
		initView(view);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		if (isConnected()) {
			ThreadPools.startThread(new ThreadPool() {

				@Override
				public void start() {
					HashMap<String, String> map1 = new HashMap<>();
					// The member id comes from preferences key "val". A missing key sends an empty
					// string.
					map1.put("mid", sp.getString("val", ""));
					String clientPost = HttpApi.sendDataByHttpClientPost(
							Contracts.MSGLIST, map1);
					// The message list is fetched first so that it is already set when the home
					// result reaches the handler.
					list = JsonTools.msgList(clientPost);

					HashMap<String, String> map = new HashMap<>();
					map.put("mid", sp.getString("val", ""));
					String backVal = HttpApi.sendDataByHttpClientPost(
							Contracts.HOMEURL, map);
					Log.e("qqq", "backVal:" + backVal);
					HomeResult homeResult = JsonTools.homeResult(backVal);
					Message msg = mHandler.obtainMessage();
					msg.obj = homeResult;
					msg.what = MINESIGN;
					mHandler.sendMessage(msg);

				}
			});

		}

	}

	@Override
	public void onResume() {

		super.onResume();
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.cn.buy");
		// The receiver is registered against the hosting activity and unregistered from that same
		// activity in onDestroy.
		activity.registerReceiver(receiver, filter);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		activity.unregisterReceiver(receiver);
	}

	private BroadcastReceiver receiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// A refresh fetches only the home data: the message list, avatar and invite code keep
			// their earlier values.
			if (isConnected()) {
				ThreadPools.startThread(new ThreadPool() {

					@Override
					public void start() {
						HashMap<String, String> map = new HashMap<>();
						map.put("mid", sp.getString("val", ""));
						String backVal = HttpApi.sendDataByHttpClientPost(
								Contracts.HOMEURL, map);
						HomeResult homeResult = JsonTools.homeResult(backVal);

						Message msg = mHandler.obtainMessage();
						msg.obj = homeResult;
						msg.what = BROADCAST;
						mHandler.sendMessage(msg);
					}
				});

			}
		}
	};
	private Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// Handles the first full load. It first shows newSign in the message view, then
			// replaces it with the message count whenever a list was parsed: three entries show
			// "3" and an empty list shows "0".
			case MINESIGN:
				ThreadPools.endThread();
				HomeResult homeResult = (HomeResult) msg.obj;
				if (homeResult != null) {
					Log.e("main", "index==" + homeResult.toString());
					mineJinBi.setText(String.valueOf(homeResult.getBalance()));
					inviteCode = homeResult.getInviteCode();
					mineMsg.setText(homeResult.getNewSign());
					imageLoader.displayImage(homeResult.getFaceUrl(),
							touxiangView);
					SharedPreferences.Editor edit = sp.edit();
					// The balance is saved so other screens can read it from preferences under
					// "balance".
					edit.putInt("balance", homeResult.getBalance());
					edit.commit();
					if (list != null && list.getQidlist() != null) {
						if (list.getQidlist().size() == 0) {
							mineMsg.setText("0");
						} else {
							mineMsg.setText(list.getQidlist().size() + "");
						}

					}

				}
				break;
			// Updates only the balance and the newSign text and saves the balance. With no break,
			// it continues into default, which only breaks.
			case BROADCAST:
				HomeResult homeResult1 = (HomeResult) msg.obj;
				if (homeResult1 != null) {
					mineJinBi.setText(String.valueOf(homeResult1.getBalance()));
					mineMsg.setText(homeResult1.getNewSign());
					SharedPreferences.Editor editor = sp.edit();
					editor.putInt("balance", homeResult1.getBalance());
					editor.commit();
				}

			default:
				break;
			}
		}
	};

	private void initView(View view) {
		// With no activity, no view is bound and no listener is attached.
		if (activity != null) {
			mineMsg = (TextView) view.findViewById(R.id.mine_message);
			mineJinBi = (TextView) view.findViewById(R.id.mine_jinbi_val);
			minePlay = (RelativeLayout) view
					.findViewById(R.id.mine_play_record);
			mineDown = (RelativeLayout) view
					.findViewById(R.id.mine_play_download);
			mineBuy = (RelativeLayout) view.findViewById(R.id.mine_buy);
			mineErwei = (RelativeLayout) view.findViewById(R.id.mine_erweima);
			shoucang = (RelativeLayout) view.findViewById(R.id.mine_play_shoucang);
			setLayout = (RelativeLayout) view.findViewById(R.id.set);
			// The back and set titles are looked up in the activity's layout, not in the inflated
			// fragment view.
			back = (TextView) activity.findViewById(R.id.title_back);
			set = (TextView) activity.findViewById(R.id.title_set);
			myAccount = (TextView) view.findViewById(R.id.mine_account);
			touxiangView = (ImageView) view.findViewById(R.id.mine_touxiang_icn);

			setLayout.setOnClickListener(new ViewClick());
			back.setOnClickListener(new ViewClick());
			set.setOnClickListener(new ViewClick());
			mineMsg.setOnClickListener(new ViewClick());
			minePlay.setOnClickListener(new ViewClick());
			mineDown.setOnClickListener(new ViewClick());
			mineBuy.setOnClickListener(new ViewClick());
			mineErwei.setOnClickListener(new ViewClick());
			shoucang.setOnClickListener(new ViewClick());

			// 取出用户登录的 用户名
			String userName = sp.getString("regname", null);
			if (userName != null) {
				myAccount.setText(userName.trim());
			}

		}
	}

	private class ViewClick implements View.OnClickListener {

		@Override
		public void onClick(View view) {
			switch (view.getId()) {
			case R.id.mine_message:
				Intent intentMsg = new Intent(activity, MessageActivity.class);
				// The message screen is opened with empty aid and cid extras.
				intentMsg.putExtra("aid", "");
				intentMsg.putExtra("cid", "");
				startActivity(intentMsg);

				break;
				
			case R.id.mine_play_shoucang://收藏
				Intent intentShouCang = new Intent(activity,ShouCangListActivity.class);
				startActivity(intentShouCang);
				break;
			case R.id.mine_play_record:
				Intent intentPlay = new Intent(activity,
						PlayRecordActivity.class);
				startActivity(intentPlay);

				break;
			case R.id.mine_play_download:
				Intent intent = new Intent(activity,
						DownLoadRecordActivity.class);
				startActivity(intent);

				break;
			case R.id.mine_buy:
				Intent intentBuy = new Intent(activity,
						BuyClassesActivity.class);
				startActivity(intentBuy);

				break;

			case R.id.mine_erweima:// 生成二维码
				Intent intentEwm = new Intent(activity,
						CreateErWeiMaActivity.class);
				intentEwm.putExtra("inviteCode", inviteCode);
				startActivity(intentEwm);

				break;
			case R.id.set:
				Intent intentSet = new Intent(activity, SetActivity.class);
				startActivity(intentSet);

				break;
			case R.id.title_back:
			case R.id.title_set:
				// The host's title icons: the tap goes on to the host's listener on their parent.
				((View) view.getParent()).performClick();
				break;

			default:
				break;
			}

		}

	}

	/**
	 * Fades in an image for 500 ms the first time its URI finishes loading. The list of shown URIs
	 * is static and synchronized, so it lasts as long as the process and is shared across fragment
	 * instances. It grows by one entry for each new URI.
	 */
	private static class AnimateFirstDisplayListener extends
			SimpleImageLoadingListener {

		static final List<String> displayedImages = Collections
				.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view,
				Bitmap loadedImage) {
			if (loadedImage != null) {
				ImageView imageView = (ImageView) view;
				// contains walks the linked list, so this check takes longer as more distinct
				// images are shown.
				boolean firstDisplay = !displayedImages.contains(imageUri);
				if (firstDisplay) {
					FadeInBitmapDisplayer.animate(imageView, 500);
					displayedImages.add(imageUri);
				}
			}
		}
	}
}

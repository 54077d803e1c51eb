/*
 * Shows one album, chosen by the cid and aid Intent extras, as three pager pages (intro, catalogue
 * and download) under a header with collect, share, buy and ask buttons. Every server call runs in
 * a ThreadPools task that posts a Message to mHandler. There, what selects the case and arg1
 * carries a side value: the bought flag for the album reply, or the missing amount after a failed
 * purchase. isBuy and isCollect are kept in step with their buttons by showBuy and by the collect
 * reply. Tapping a catalogue row records the video in the local database and then opens the
 * player.
 */
package com.cn.solmevik;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.cn.solmevik.adapter.CataAdapter;
import com.cn.solmevik.adapter.MyFragmentStatePagerAdapter;
import com.cn.solmevik.bean.AlbumInfoBean;
import com.cn.solmevik.bean.BuyAlbumBean;
import com.cn.solmevik.bean.BuyBean;
import com.cn.solmevik.bean.BuyResult;
import com.cn.solmevik.bean.HomeResult;
import com.cn.solmevik.bean.PlayListDataBean;
import com.cn.solmevik.bean.ResultPlayBean;
import com.cn.solmevik.bean.ResutlCollectBean;
import com.cn.solmevik.bean.VideoIdBean;
import com.cn.solmevik.contract.Contracts;
import com.cn.solmevik.http.HttpApi;
import com.cn.solmevik.interfaces.ThreadPool;
import com.cn.solmevik.parser.JsonTools;
import com.cn.solmevik.play.MediaPlayActivity;
import com.cn.solmevik.pool.ThreadPools;
import com.cn.solmevik.sqlite.DBSqliteDao;
import com.cn.solmevik.utils.DrRequestUser;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;

/**
 * @Description 专辑页：简介、目录（点击播放）、下载三页，标题栏收藏、分享，购买专辑与提问。
 * The pages are built only when the album reply arrives, because VideoIntroFragment and
 * FragmentDownLoad take their data before their views are created.
 */
public class AlbumActivity extends BaseActivity implements View.OnClickListener,
		AdapterView.OnItemClickListener {
	/** 专辑 详情 */
	private static final int ALBUMSIGN = 1;
	/** 收藏 成功 或者 失败 */
	private static final int COLLECTIONSIGN = 2;
	/** 购买 结果 */
	private static final int BUYSIGN = 3;
	/**
	 * These are Intent extras. onCreate turns any null into an empty string and trims cid and aid,
	 * so later code can call length() and equals() on them without null checks.
	 */
	private String cid, aid, pic, intro;
	/** 1 已收藏，0 未收藏，取自服务器的 iscollect */
	private int isCollect = 0;
	/** 是否已购买：只由服务器的已购列表或购买结果决定 */
	private boolean isBuy = false;
	/** 专辑 价格，余额不足时算差额 */
	private int price;
	private TextView title_back, title_center_text, collectText, buyText, priceText;
	private TextView[] tabs;
	private ImageView picImg;
	private ViewPager viewPager;
	private CataAdapter cataAdapter;
	/**
	 * It starts empty, so onItemClick and the adapter never see null; showAlbum replaces it only
	 * when the reply carries a list.
	 */
	private List<PlayListDataBean> listData = new ArrayList<PlayListDataBean>();
	/**
	 * It stays null until showAlbum runs, which is why showBuy checks it.
	 */
	private FragmentDownLoad downLoadFragment;
	private DBSqliteDao dbSqliteDao;
	private DrRequestUser requestUser;

	/**
	 * The handler is created on the main thread while the activity is constructed, so
	 * handleMessage runs there and may touch views; the worker tasks only send Messages.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case ALBUMSIGN:
				// The dialog is closed first, whatever the outcome, so a failed load does not
				// leave it showing.
				requestUser.closeDialog();
				ResultPlayBean playResult = (ResultPlayBean) msg.obj;
				// A null reply, or one without album info, leaves the pager with no adapter, so no
				// pages appear.
				if (playResult == null || playResult.getAlbumInfo() == null) {
					Toast.makeText(AlbumActivity.this, "加载失败", Toast.LENGTH_SHORT).show();
				} else if (!isFinishing()) {
					// msg.arg1 is 1 when the album is in the user's bought list.
					isBuy = msg.arg1 == 1;
					showAlbum(playResult);
				}
				break;
			case COLLECTIONSIGN:
				// It is re-enabled on every outcome, so the next tap can send another request.
				collectText.setEnabled(true);
				ResutlCollectBean collectBean = (ResutlCollectBean) msg.obj;
				if (collectBean == null) {
					Toast.makeText(AlbumActivity.this, "收藏失败...", Toast.LENGTH_SHORT).show();
				} else if (collectBean.getResult() == 1) {
					Toast.makeText(AlbumActivity.this, collectBean.getSuccess(), Toast.LENGTH_SHORT).show();
					// The flag flips only on a successful reply.
					isCollect = isCollect == 1 ? 0 : 1;
					collectText.setText(isCollect == 1 ? "已收藏" : "收藏");
				} else {
					Toast.makeText(AlbumActivity.this, collectBean.getError(), Toast.LENGTH_SHORT).show();
				}
				break;
			case BUYSIGN:
				requestUser.closeDialog();
				BuyAlbumBean buyBean = (BuyAlbumBean) msg.obj;
				if (buyBean == null) {
					Toast.makeText(AlbumActivity.this, "购买失败", Toast.LENGTH_SHORT).show();
				} else if (buyBean.getResult() == 1) {
					isBuy = true;
					showBuy();
					// MineFragment refreshes the balance on this broadcast.
					sendBroadcast(new Intent("com.cn.buy"));
					Toast.makeText(AlbumActivity.this, buyBean.getSuccess(), Toast.LENGTH_SHORT).show();
				} else {
					// The button is re-enabled only on failure; on success showBuy keeps it
					// disabled.
					buyText.setEnabled(true);
					Toast.makeText(AlbumActivity.this, buyBean.getError(), Toast.LENGTH_SHORT).show();
					// msg.arg1 is the amount missing from the balance, 0 when it is not short.
					if (msg.arg1 > 0) {
						// Example: price 30 and balance 12 give arg1 18, so AlipayActivity opens
						// with the extra pay set to "18".
						Intent intent = new Intent(AlbumActivity.this, AlipayActivity.class);
						intent.putExtra("pay", String.valueOf(msg.arg1));
						startActivity(intent);
					}
				}
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// super.onCreate must run first, because BaseActivity sets sp, displayWidth and
		// imageLoader there, and initView and the request below use them.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_video_player);
		cid = getIntent().getStringExtra("cid");
		aid = getIntent().getStringExtra("aid");
		pic = getIntent().getStringExtra("pic");
		intro = getIntent().getStringExtra("intro");
		cid = cid == null ? "" : cid.trim();
		aid = aid == null ? "" : aid.trim();
		pic = pic == null ? "" : pic;
		intro = intro == null ? "" : intro;
		dbSqliteDao = new DBSqliteDao(this);
		requestUser = new DrRequestUser(this);
		initView();
		// Without a network no request is made, so the pages are never built and only the header
		// is shown.
		if (isConnected()) {
			requestUser.showWaitDialog("正在加载");
			// The task sends ALBUMSIGN once. isBought makes a second request in the same task, so
			// the bought flag arrives together with the album.
			ThreadPools.startThread(new ThreadPool() {
				@Override
				public void start() {
					HashMap<String, String> map = new HashMap<String, String>();
					map.put("cid", cid);
					map.put("aid", aid);
					// No single video is asked for; "0" as FindFragment sends.
					map.put("id", "0");
					// mid is the value stored under "val" in the config preferences, or empty when
					// nothing is stored there.
					map.put("mid", sp.getString("val", ""));
					String backVal = HttpApi.sendDataByHttpClientPost(
							Contracts.VIDEOZHUANJIURL, map);
					ResultPlayBean playResult = JsonTools.videoZhuanJiResult(backVal);
					Message msg = mHandler.obtainMessage();
					msg.obj = playResult;
					msg.what = ALBUMSIGN;
					msg.arg1 = isBought() ? 1 : 0;
					mHandler.sendMessage(msg);
				}
			});
		} else {
			Toast.makeText(this, "请先设置网络!!", Toast.LENGTH_SHORT).show();
		}
	}

	private void initView() {
		title_back = (TextView) findViewById(R.id.title_back);
		title_back.setVisibility(View.VISIBLE);
		findViewById(R.id.title_left).setOnClickListener(this);
		title_center_text = (TextView) findViewById(R.id.title_center_text);
		title_center_text.setText("专辑");
		collectText = (TextView) findViewById(R.id.album_collect);
		buyText = (TextView) findViewById(R.id.album_buy);
		priceText = (TextView) findViewById(R.id.album_price);
		picImg = (ImageView) findViewById(R.id.album_pic);
		// Same box as the players: width * 9 / 20.
		ViewGroup.LayoutParams params = picImg.getLayoutParams();
		// The division runs first and drops the remainder: width 1081 gives 1081 / 20 = 54, then
		// 54 * 9 = 486.
		params.height = displayWidth / 20 * 9;
		// The Intent picture shows at once; showAlbum falls back to small_ids only when this one
		// is empty.
		if (pic.length() != 0) {
			imageLoader.displayImage(pic, picImg);
		}
		collectText.setOnClickListener(this);
		buyText.setOnClickListener(this);
		findViewById(R.id.album_share).setOnClickListener(this);
		findViewById(R.id.album_ask).setOnClickListener(this);
		tabs = new TextView[] { (TextView) findViewById(R.id.album_tab_intro),
				(TextView) findViewById(R.id.album_tab_list),
				(TextView) findViewById(R.id.album_tab_down) };
		for (TextView tab : tabs) {
			tab.setOnClickListener(this);
		}
		// This colours the intro tab before the pager exists, which works because selectTab
		// touches only the tab views.
		selectTab(0);
		viewPager = (ViewPager) findViewById(R.id.album_pager);
		// Swipes recolour the tabs through this listener; taps go through onClick.
		viewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				selectTab(position);
			}
		});
	}

	/**
	 * 是否在用户的已购列表中（BUYLISTURL，与已购课程页同一接口）；在工作线程调用
	 */
	private boolean isBought() {
		// It walks the bought list and returns on the first id that equals aid after trimming. A
		// failed request or a null list counts as not bought.
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("mid", sp.getString("val", ""));
		BuyResult buyResult = JsonTools.buyResult(HttpApi.sendDataByHttpClientPost(
				Contracts.BUYLISTURL, map));
		if (buyResult != null && buyResult.getAlbumlist() != null) {
			for (BuyBean bean : buyResult.getAlbumlist()) {
				if (bean.getId() != null && bean.getId().trim().equals(aid)) {
					return true;
				}
			}
		}
		return false;
	}

	/** 显示 专辑 信息，建立 三个 页面 */
	private void showAlbum(ResultPlayBean playResult) {
		AlbumInfoBean info = playResult.getAlbumInfo();
		String title = info.getAlbumTitle() == null ? "" : info.getAlbumTitle().trim();
		title_center_text.setText(title);
		// price stays 0 when mzprice is missing, and then buy never finds the balance short.
		if (info.getMzprice() != null) {
			price = info.getMzprice().getPrice();
		}
		priceText.setText("价格：" + price);
		// Only the text "1", after trimming, counts as collected; null, "0" or anything else gives
		// 0.
		isCollect = "1".equals(info.getIscollect() == null ? "" : info.getIscollect().trim()) ? 1 : 0;
		collectText.setText(isCollect == 1 ? "已收藏" : "收藏");
		if (pic.length() == 0 && info.getSmall_ids() != null) {
			imageLoader.displayImage(info.getSmall_ids(), picImg);
		}
		if (playResult.getListData() != null) {
			listData = playResult.getListData();
		}
		// The adapter must exist before the pager gets its pages, because CataFragment reads
		// cataAdapter from this activity when it builds its list.
		cataAdapter = new CataAdapter(this, displayWidth, listData, null);

		VideoIntroFragment introFragment = new VideoIntroFragment();
		introFragment.setTitle(title);
		introFragment.setAlbumInfo(info.getAlbum_intro());
		downLoadFragment = new FragmentDownLoad();
		// The download page gets the same listData object that the catalogue adapter shows.
		downLoadFragment.setList(listData);
		// PlayRecordActivity and the banners open this screen with an empty intro; the album's own
		// intro fills in.
		downLoadFragment.setIntro(intro.length() != 0 ? intro : info.getAlbum_intro());
		downLoadFragment.setPic(pic.length() != 0 ? pic : info.getSmall_ids());
		downLoadFragment.setBuy(isBuy);
		// This also sets the buy button's text and state from isBuy, which the handler set just
		// before this call.
		showBuy();
		List<Fragment> fragments = new ArrayList<Fragment>();
		fragments.add(introFragment);
		fragments.add(new CataFragment());
		fragments.add(downLoadFragment);
		viewPager.setAdapter(new MyFragmentStatePagerAdapter(getSupportFragmentManager(), fragments));
		// With three pages, a limit of 2 keeps every page alive whichever one is shown, so
		// switching tabs never tears down the download page that showBuy updates.
		viewPager.setOffscreenPageLimit(2);
	}

	/** 购买 状态：已购买 时 下载 页 可下载，购买 按钮 失效 */
	private void showBuy() {
		// Before showAlbum there is no download page; it receives the flag when it is built.
		if (downLoadFragment != null) {
			downLoadFragment.setBuy(isBuy);
		}
		buyText.setText(isBuy ? "已购买" : "购买专辑");
		// The button is disabled once bought, so a second purchase cannot be started from this
		// screen.
		buyText.setEnabled(!isBuy);
	}

	private void selectTab(int position) {
		for (int i = 0; i < tabs.length; i++) {
			// The selected tab is drawn green and the others gray.
			tabs[i].setTextColor(i == position ? Color.parseColor("#2fb36e") : Color.parseColor("#666666"));
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_left:
			finish();
			break;
		case R.id.album_tab_intro:
			// selectTab is also called here because setCurrentItem fires no page change when the
			// page is already current.
			viewPager.setCurrentItem(0);
			selectTab(0);
			break;
		case R.id.album_tab_list:
			viewPager.setCurrentItem(1);
			selectTab(1);
			break;
		case R.id.album_tab_down:
			viewPager.setCurrentItem(2);
			selectTab(2);
			break;
		case R.id.album_collect:
			collect();
			break;
		case R.id.album_share:
			share();
			break;
		case R.id.album_buy:
			buy();
			break;
		case R.id.album_ask:
			// The question screen gets the same cid and aid as this album.
			Intent intent = new Intent(this, ChatActivity.class);
			intent.putExtra("cid", cid);
			intent.putExtra("aid", aid);
			startActivity(intent);
			break;
		default:
			break;
		}
	}

	/** 收藏 或 取消 收藏，与播放页同一接口 */
	private void collect() {
		if (!isConnected()) {
			Toast.makeText(this, "请先设置网络!!", Toast.LENGTH_SHORT).show();
			return;
		}
		// Stays disabled until COLLECTIONSIGN, so only one request runs at a time.
		collectText.setEnabled(false);
		// type "1" is sent when the album is not yet collected and "0" when it is, so one tap adds
		// and the next removes.
		final String type = isCollect == 0 ? "1" : "0";
		ThreadPools.startThread(new ThreadPool() {
			@Override
			public void start() {
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("aid", aid);
				map.put("sctype", "1");
				map.put("type", type);
				map.put("mid", sp.getString("val", ""));
				map.put("cid", cid);
				String backVal = HttpApi.sendDataByHttpClientPost(Contracts.COLLECTADDURL, map);
				Message msg = mHandler.obtainMessage();
				msg.obj = JsonTools.collectResult(backVal);
				msg.what = COLLECTIONSIGN;
				mHandler.sendMessage(msg);
			}
		});
	}

	/**
	 * 购买 专辑：只有服务器的结果（result 为 1）算作已购买。失败时再问一次余额，
	 * 不够价格就带着差额去充值。
	 */
	private void buy() {
		if (!isConnected()) {
			Toast.makeText(this, "请先设置网络!!", Toast.LENGTH_SHORT).show();
			return;
		}
		// The button stays disabled until BUYSIGN arrives, so a purchase is not sent twice.
		buyText.setEnabled(false);
		requestUser.showWaitDialog("正在购买");
		ThreadPools.startThread(new ThreadPool() {
			@Override
			public void start() {
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("mid", sp.getString("val", ""));
				map.put("cid", cid);
				map.put("aid", aid);
				String backVal = HttpApi.sendDataByHttpClientPost(Contracts.BUYALBUMURL, map);
				BuyAlbumBean buyBean = JsonTools.buyAlbumResult(backVal);
				Message msg = mHandler.obtainMessage();
				// Only a parsed reply whose result is not 1 triggers the balance check; a null
				// reply goes to the handler with arg1 left at 0.
				if (buyBean != null && buyBean.getResult() != 1) {
					HashMap<String, String> homeMap = new HashMap<String, String>();
					homeMap.put("mid", sp.getString("val", ""));
					HomeResult home = JsonTools.homeResult(HttpApi.sendDataByHttpClientPost(
							Contracts.HOMEURL, homeMap));
					if (home != null && home.getBalance() < price) {
						// arg1 of an obtained Message starts at 0, so it stays 0 unless the
						// balance is below price.
						msg.arg1 = price - home.getBalance();
					}
				}
				msg.obj = buyBean;
				msg.what = BUYSIGN;
				mHandler.sendMessage(msg);
			}
		});
	}

	/** 分享 专辑（ShareSDK 一键分享） */
	private void share() {
		// The SDK is initialised before the share dialog is built.
		ShareSDK.initSDK(this);
		OnekeyShare oks = new OnekeyShare();
		oks.disableSSOWhenAuthorize();
		oks.setNotification(R.drawable.icon, getString(R.string.app_name));
		oks.setTitleUrl(Contracts.URL);
		// The text is the shown album title plus the Intent intro, which may be empty.
		oks.setText(title_center_text.getText() + " " + intro);
		// The image is the cached copy of pic, named by the part after the last "/", as the
		// recommend adapters share it.
		if (pic.length() != 0) {
			// Example: a pic ending in "/img/a.jpg" gives the cache directory plus "a.jpg"; when
			// pic is empty, no image is attached.
			oks.setImagePath(Contracts.cache + File.separator
					+ pic.substring(pic.lastIndexOf("/") + 1));
		}
		oks.setSilent(false);
		oks.show(this);
	}

	/**
	 * 点击 目录 中的 视频：记入 播放 记录（videoId_record，与本地播放页相同），再全屏播放
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// position indexes listData, the same list the catalogue adapter shows.
		PlayListDataBean bean = listData.get(position);
		if (bean.getVideo_id() == null) {
			Toast.makeText(this, "视频Id为空", Toast.LENGTH_SHORT).show();
			return;
		}
		String videoId = bean.getVideo_id().trim();
		// Written only when absent, so repeated taps add no duplicate rows.
		if (!dbSqliteDao.findVideoId(videoId)) {
			VideoIdBean videoIdBean = new VideoIdBean();
			videoIdBean.setVideoId(videoId);
			videoIdBean.setAid(aid);
			videoIdBean.setCid(cid);
			videoIdBean.setTitle(bean.getTitle());
			videoIdBean.setStartTime(bean.getStarttime());
			videoIdBean.setEndTime(bean.getEndtime());
			// The record takes the Intent pic, which is empty when the caller passed none.
			videoIdBean.setPic(pic);
			dbSqliteDao.addVideoId(videoIdBean);
		}
		Log.e("album", "play videoId=" + videoId);
		// The tapped position goes to the adapter, and the list is invalidated so its rows are
		// rebuilt.
		cataAdapter.setSelectedPosition(position);
		cataAdapter.notifyDataSetInvalidated();
		Intent intent = new Intent(this, MediaPlayActivity.class);
		intent.putExtra("videoId", videoId);
		intent.putExtra("title", bean.getTitle());
		startActivity(intent);
	}

	/**
	 * 目录 页：专辑 的 视频 列表，数据 与 点击 来自 宿主 AlbumActivity
	 */
	public static class CataFragment extends Fragment {
		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
			// The list takes its adapter and click listener from the host, so it works only inside
			// AlbumActivity after showAlbum has built cataAdapter.
			ListView listView = new ListView(getActivity());
			// A cache colour hint of 0 (transparent) lets the row backgrounds show while
			// scrolling.
			listView.setCacheColorHint(0);
			listView.setDivider(null);
			AlbumActivity activity = (AlbumActivity) getActivity();
			listView.setAdapter(activity.cataAdapter);
			listView.setOnItemClickListener(activity);
			return listView;
		}
	}
}

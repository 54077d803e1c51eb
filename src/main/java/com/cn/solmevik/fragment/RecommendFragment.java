/*
 * A fragment that shows a list of recommended albums above a banner carousel that turns on its
 * own. onActivityCreated fetches the album index on a pool thread, or parses a cached copy when
 * offline, and posts it to mHandler as INDEXSIGN. That branch lays out album tiles two per row,
 * then fetches banners, which come back as BANNER. The BANNER branch builds the pager pages and
 * tip dots and starts a timer. The timer's task posts message 3 to advance the pager. Tapping a
 * tile or a banner opens AlbumActivity with an id and a cid derived from the item's class type.
 */
package com.cn.solmevik.fragment;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cn.solmevik.AlbumActivity;
import com.cn.solmevik.MoreIndexActivity;
import com.cn.solmevik.R;
import com.cn.solmevik.bean.BannerBean;
import com.cn.solmevik.bean.IndexAlbumBean;
import com.cn.solmevik.bean.IndexBean;
import com.cn.solmevik.bean.ResultBannerBean;
import com.cn.solmevik.contract.Contracts;
import com.cn.solmevik.http.HttpApi;
import com.cn.solmevik.interfaces.ThreadPool;
import com.cn.solmevik.parser.JsonTools;
import com.cn.solmevik.pool.ThreadPools;
import com.cn.solmevik.sqlite.DBSqliteDao;
import com.cn.solmevik.utils.DrRequestUser;
import com.cn.solmevik.utils.MyUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class RecommendFragment extends BaseFragment implements
		ViewPager.OnPageChangeListener {
	/**
	 * Album items from the last index reply; the same list backs the tile rows and
	 * GridViewAdapter.
	 */
	private List<IndexAlbumBean> mList;
	
	private IndexBean indexResult;
	private DrRequestUser requestUser;
	/**
	 * Handler message codes; the timer tick uses the literal 3 instead of a named constant.
	 */
	private static final int INDEXSIGN = 1;
	private static final int BANNER = 2;
	private DBSqliteDao dao;
	private Activity activity;
	private LinearLayout tableLayout;

	private ViewPager viewPager;
	private ViewGroup tipsLayout;
	private List<BannerBean> mBannerList;
	/**
	 * Prebuilt banner page views, one per banner, which tipsAdapter hands to the pager as they
	 * are.
	 */
	private List<View> pageViewList = new ArrayList<View>();
	private TextView bannerTitle;
	private TextView mainTitle;
	private TextView more;
	/**
	 * Index of the next page the auto-advance will show; onPageSelected resets it to the page
	 * being shown.
	 */
	private int pageNum = 1;

	// imageloader
	public ImageLoader imageLoader;
	public DisplayImageOptions options;

	/**
	 * Handler created with no Looper argument, so it binds to the looper of the thread that builds
	 * the fragment; all view updates below run there, and worker threads only post messages.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case INDEXSIGN:
				// Each reply ends the pool thread that produced it before any other work.
				ThreadPools.endThread();
				indexResult = (IndexBean) msg.obj;
				if (indexResult != null) {
					mainTitle.setText(indexResult.getBigtitle());
					if (indexResult.getAlbumlist().size() > 0) {
						mList = indexResult.getAlbumlist();
						// two album items per row
						for (int i = 0; i < mList.size(); i += 2) {
							LinearLayout ly = new LinearLayout(activity);
							ViewGroup.MarginLayoutParams lp = new ViewGroup.MarginLayoutParams(
									ViewGroup.LayoutParams.MATCH_PARENT,
									ViewGroup.LayoutParams.WRAP_CONTENT);
							ly.setLayoutParams(lp);
							if (i>= mList.size()) {
								break;
							}
							ly.addView(getTableItemView(mList.get(i)));
							if (i+1 >= mList.size()) {
								tableLayout.addView(ly);
								break;
							} else {
								ly.addView(getTableItemView(mList.get(i+1)));
								tableLayout.addView(ly);
							}
						}
					}
				}
				// The banner request is chained after the index reply, so banners are only fetched
				// once the album section has been handled.
				if (isConnected()) {
					ThreadPools.startThread(new ThreadPool() {
						@Override
						public void start() {
							String backVal = HttpApi
									.sendDataByHttpClientPost(Contracts.BANNERURL);
							ResultBannerBean bannerBean = JsonTools
									.bannerResult(backVal);
							Message msgBanner = mHandler.obtainMessage();
							msgBanner.obj = bannerBean;
							msgBanner.what = BANNER;
							mHandler.sendMessage(msgBanner);
						}
					});
				} else {
					Toast.makeText(activity, "请先设置网络", Toast.LENGTH_SHORT).show();
				}
				break;
			case BANNER:
				ThreadPools.endThread();
				// Closes the wait dialog from onActivityCreated; this happens only after the
				// banner reply, not after the index reply.
				requestUser.closeDialog();
				ResultBannerBean bean = (ResultBannerBean) msg.obj;
				if (bean != null && bean.getBannerList().size() > 0 && isAdded()) {
					// Banners arriving after onDestroy (timer cancelled) are dropped. mBannerList is
					// empty until the first banners, which start the timer; banners for a view made
					// again (its pages emptied in onCreateView) find it running.
					boolean turning = !mBannerList.isEmpty();
					mBannerList = bean.getBannerList();

					for (int i = 0; i < mBannerList.size(); i++) {
						// Pages are appended in banner order, so page i always matches
						// mBannerList.get(i) for the click handler and onPageSelected.
						pageViewList.add(getBasePageView(i));
					}

					bannerTitle.setText(mBannerList.get(0).getTitle());

					// Makes the pager read the new count from pageViewList.
					tipsAdapter.notifyDataSetChanged();
					initCricleImg();
					// A TimerTask can be scheduled only once, and the timer is cancelled in
					// onDestroy. The first auto-advance comes after 2 s, then one every 4 s.
					if (!turning) {
						timer.scheduleAtFixedRate(timerTask, 2000, 4000);
					}
				}
				break;
			// Timer tick. With 3 banners and pageNum starting at 1, the ticks show 1, then 2, then
			// reset to 0 and show 0, and so on, looping forever.
			case 3:
				if (pageNum == mBannerList.size()) {
					pageNum = 0;
				}
				viewPager.setCurrentItem(pageNum, true);
				pageNum += 1;
				break;
			}
		}
	};

	/**
	 * Serves the prebuilt views directly: the page view is its own key object, which is why
	 * isViewFromObject compares by identity and destroyItem removes the object as a view.
	 */
	private PagerAdapter tipsAdapter = new PagerAdapter() {

		public int getCount() {
			return pageViewList == null ? 0 : pageViewList.size();
		}

		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}

		public Object instantiateItem(ViewGroup container, final int pos) {
			View view = pageViewList.get(pos);
			container.addView(view);

			// A new listener is set on every instantiation and replaces the old one; it reads the
			// banner at the captured position when clicked.
			view.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					String cid = null;
					// A class type of "common" maps to cid "4"; "special" and every other value
					// map to "2".
					if ("special".equals(mBannerList.get(pos).getClassType()
							.trim())) {
						cid = "2";
					} else if ("common".equals(mBannerList.get(pos)
							.getClassType().trim())) {
						cid = "4";
					} else {
						cid = "2";
					}

					Intent intent = new Intent(activity, AlbumActivity.class);
					intent.putExtra("cid", cid);
					intent.putExtra("aid", mBannerList.get(pos).getId());
					intent.putExtra("pic", mBannerList.get(pos).getPath());
					// Banners pass an empty intro, while album tiles pass the album's own intro.
					intent.putExtra("intro", "");
					startActivity(intent);
				}

			});

			return view;
		}
	};

	// 滑动Tips
	private void initCricleImg() {
		// Adds one dot per banner; the dots are appended, so they stay in the same order as the
		// pages.
		for (int i = 0; i < mBannerList.size(); i++) {
			tipsLayout.addView(getBaseTipView(i));
		}
	}

	// 滑动Page
	private View getBasePageView(int pagePos) {
		View pageView = LayoutInflater.from(activity).inflate(
				R.layout.banner_layout, null);
		ImageView imageView = (ImageView) pageView
				.findViewById(R.id.welcome_image);
		// 1.使用默认图片
		imageView.setImageResource(R.drawable.default_pic);
		// 2.联网请求图片
		String pic = mBannerList.get(pagePos).getPath();
		// A path that does not start with "http" is treated as relative and is prefixed with the
		// fixed upload base before loading.
		if (!pic.startsWith("http")) {
			pic = "http://www.campus-media.example/data/upload/" + pic;
		}
		MyUtils.getLoadImage(Contracts.cache, pic, imageView);
		return pageView;
	}

	// 滑动Tips, 点击效果
	private ImageView getBaseTipView(int i) {
		ImageView imageView = new ImageView(activity);
		// The string index is the lookup key that onPageSelected uses with findViewWithTag to
		// recolour the dots.
		imageView.setTag(String.valueOf(i));
		ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		imageView.setLayoutParams(layoutParams);
		// Dot 0 starts highlighted because the pager first shows page 0.
		if (i == 0) {
			imageView.setImageResource(R.drawable.banner_green);
		} else {
			imageView.setImageResource(R.drawable.banner_white);
		}
		// The same 20 value, converted by MyUtils.px2dp, is used as padding on all four sides,
		// which spaces the dots apart.
		int margin = MyUtils.px2dp(activity, 20);
		imageView.setPadding(margin, margin, margin, margin);
		return imageView;
	}

	private Timer timer = new Timer();

	/**
	 * Runs on the Timer's own thread, so it only posts to mHandler and never touches views
	 * directly.
	 */
	private TimerTask timerTask = new TimerTask() {

		@Override
		public void run() {

			mHandler.sendEmptyMessage(3);

		}
	};

	public RecommendFragment() {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Lists start empty here; the BANNER branch relies on mBannerList being empty to tell the
		// first banner reply from later ones.
		mList = new ArrayList<IndexAlbumBean>();
		mBannerList = new ArrayList<BannerBean>();
		imageLoader = ImageLoader.getInstance();

		options = new DisplayImageOptions.Builder().cacheInMemory(true)
				.cacheOnDisk(true).considerExifParams(true)
				.displayer(new RoundedBitmapDisplayer(0)).build();

		// May be null if the fragment is not yet attached; onResume retries, and requestUser is
		// only created when an activity exists.
		activity = getActivity();
		if (activity != null) {
			requestUser = new DrRequestUser(activity);
			Log.i("RecommendFragment", "onCreate");
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.recomm, null);
		tableLayout = (LinearLayout)view.findViewById(R.id.table_class);
		viewPager = (ViewPager) view.findViewById(R.id.viewPager);
		// Pages made for an earlier view stay in its pager; the next banners make them again.
		pageViewList.clear();
		viewPager.setAdapter(tipsAdapter);
		viewPager.setOnPageChangeListener(this);
		bannerTitle = (TextView) view.findViewById(R.id.title);
		mainTitle = (TextView) view.findViewById(R.id.main_title);
		more = (TextView) view.findViewById(R.id.more);
		more.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(activity, MoreIndexActivity.class);
				activity.startActivity(intent);
			}
		});
		tipsLayout = (ViewGroup) view.findViewById(R.id.tips_layout);
		Log.i("RecommendFragment", "onCreateView");
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		Log.i("RecommendFragment", "onActivityCreated");
		
		// Created before any tile exists, because tile clicks read and write play records through
		// it.
		dao = new DBSqliteDao(activity);
		// Requests page 1 with 8 items. A raw response that parses is stored under "recommend",
		// so a later offline start can rebuild the same screen.
		if (isConnected()) {
			requestUser.showWaitDialog("正在加载...");
			ThreadPools.startThread(new ThreadPool() {
				@Override
				public void start() {
					HashMap<String, String> map = new HashMap<String, String>();
					map.put("page", "1");
					// Keys "page" and "totle" are sent exactly as the request expects them.
					map.put("totle", "8");
					String backVal = HttpApi.sendDataByHttpClientPost(
							Contracts.REEXAMURL, map);
					IndexBean indexResult = JsonTools.indexNewResult(backVal);
					if (indexResult != null) {
						// commit() writes synchronously, which is acceptable here because this
						// code runs on the pool thread.
						SharedPreferences.Editor ed = sp.edit();
						ed.putString("recommend", backVal);
						ed.commit();
					}
					Message msg = mHandler.obtainMessage();
					msg.obj = indexResult;
					msg.what = INDEXSIGN;
					mHandler.sendMessage(msg);

				}
			});
		} else {
			// offline: fall back to the cached response
			if (!sp.getString("recommend", "").equals("")) {
				 // The offline path parses on the calling thread but still goes through INDEXSIGN,
				 // so online and offline starts build the screen the same way.
				 IndexBean indexResult = JsonTools.indexNewResult(sp.getString("recommend", ""));
				 Message msg = mHandler.obtainMessage();
				 msg.obj = indexResult;
				 msg.what = INDEXSIGN;
				 mHandler.sendMessage(msg);
			} else {
				Toast.makeText(activity, "请先设置网络", Toast.LENGTH_SHORT).show();
			}
		}
	}

	public void onResume() {
		super.onResume();
		Log.i("RecommendFragment", "onResume");
		if (activity == null) {
			activity = getActivity();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// A cancelled Timer cannot be scheduled again, so the auto-advance ends with this fragment
		// instance.
		timer.cancel();
		Log.i("RecommendFragment", "onDestroy");
	}

	@Override
	public void onPause() {
		super.onPause();
		Log.i("RecommendFragment", "onPause");
	}

	@Override
	public void onStart() {
		super.onStart();
		Log.i("RecommendFragment", "onStart");
	}

	@Override
	public void onStop() {
		super.onStop();
		Log.i("RecommendFragment", "onStop");
	}

	/**
	 * A list adapter over mList that recycles row views through ViewHolder and splits titles the
	 * same way as getTableItemView.
	 */
	private class GridViewAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return mList.size();
		}

		@Override
		public Object getItem(int positon) {
			return positon;
		}

		@Override
		public long getItemId(int positon) {
			return positon;
		}

		@Override
		public View getView(int positon, View contentView, ViewGroup parentView) {
			ViewHolder holder = null;
			if (contentView == null) {
				contentView = activity.getLayoutInflater().inflate(
						R.layout.gridview_item, null);
				holder = new ViewHolder();
				holder.img = (ImageView) contentView.findViewById(R.id.img);
				holder.title = (TextView) contentView.findViewById(R.id.title);
				holder.school = (TextView) contentView
						.findViewById(R.id.school);
				contentView.setTag(holder);
			} else {
				holder = (ViewHolder) contentView.getTag();
			}
			IndexAlbumBean bean = mList.get(positon);
			// Resets to the default picture before loading, so a recycled row never shows the
			// previous item's image while the new one loads.
			holder.img.setImageResource(R.drawable.default_pic);
			MyUtils.getLoadImage(Contracts.cache, bean.getPic(), holder.img);
			String title = bean.getTitle();
			holder.title
					.setText(title.substring(Math.max(title.lastIndexOf(' '), 0),
							title.length()));
			holder.school
					.setText(title.substring(0, Math.max(title.indexOf(' '), 0)));
			return contentView;
		}
	}

	private class ViewHolder {
		public ImageView img;
		public TextView title;
		public TextView school;
	}

	/**
	 * Inflates a new tile on every call, with no recycling. Width 0 with weight 1 lets two tiles
	 * split a row equally.
	 */
	public View getTableItemView(final IndexAlbumBean bean) {

		View contentView = activity.getLayoutInflater().inflate(
				R.layout.gridview_item, null);

		ViewHolder holder = new ViewHolder();
		holder.img = (ImageView) contentView.findViewById(R.id.img);
		holder.title = (TextView) contentView.findViewById(R.id.title);
		holder.school = (TextView) contentView.findViewById(R.id.school);
		MyUtils.getLoadImage(Contracts.cache, bean.getPic(), holder.img);
		// The text from the last space on becomes the title, with the space kept, and the text
		// before the first space becomes the school. For "Uni Dept Intro" that gives " Intro" and
		// "Uni". A title with no space shows whole, with no school.
		String title = bean.getTitle();
		holder.title.setText(title.substring(Math.max(title.lastIndexOf(' '), 0),
				title.length()));
		holder.school.setText(title.substring(0, Math.max(title.indexOf(' '), 0)));
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0,
				LinearLayout.LayoutParams.WRAP_CONTENT, 1);
		lp.setMargins(10, 10, 10, 10);
		contentView.setLayoutParams(lp);
		contentView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (bean != null) {
					// A play record is added only when one for this id does not already exist, so
					// tapping the same tile again adds no duplicate.
					if (!dao.findPlay(bean.getId())) {
						dao.addPlay(bean);
					}
					dao.findDownVideoId(bean.getId());
					String cid = null;
					if ("special".equals(bean.getClassType().trim())) {
						cid = "2";
					} else if ("common".equals(bean.getClassType().trim())) {
						cid = "4";
					} else {
						cid = "2";
					}

					Intent intent = new Intent(activity, AlbumActivity.class);
					intent.putExtra("cid", cid);
					intent.putExtra("aid", bean.getId());
					intent.putExtra("pic", bean.getPic());
					intent.putExtra("intro", bean.getIntro());
					startActivity(intent);
				}
			}
		});

		return contentView;
	}

	@Override
	public void onPageScrollStateChanged(int arg0) {

	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
	}

	@Override
	public void onPageSelected(int position) {
		// Keeps the auto-advance, the caption and the dots in step with whatever page is shown,
		// whether it was swiped to or moved by the timer.
		pageNum = position;
		bannerTitle.setText(mBannerList.get(position).getTitle());
		for (int j = 0; j < mBannerList.size(); j++) {
			if (j == position) {
				((ImageView) tipsLayout.findViewWithTag(String.valueOf(j)))
						.setImageResource(R.drawable.banner_green);
			} else {
				((ImageView) tipsLayout.findViewWithTag(String.valueOf(j)))
						.setImageResource(R.drawable.banner_white);
			}
		}
	}
}

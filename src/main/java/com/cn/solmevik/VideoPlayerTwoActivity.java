/*
 * Shows one course album: it loads the album and its question list over the network, plays a
 * chosen video on a surface, and lets the user collect the album, queue downloads and post
 * questions or replies. Every network call runs on a pool thread and hands its parsed result to
 * mHandler, which updates the views on the main thread, so fields such as ques_list and backVal
 * act as hand-offs between the two. Playback goes through initPlayInfo, an asynchronous prepare
 * and onPrepared, while a shared Timer ticks each second to move the seek bar. Downloads use a
 * bound DownloadService plus a broadcast, and DownloadedReceiver reports their errors.
 */
package com.cn.solmevik;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.bokecc.sdk.mobile.exception.ErrorCode;
import com.bokecc.sdk.mobile.play.DWMediaPlayer;
import com.cn.solmevik.adapter.CataAdapter;
import com.cn.solmevik.adapter.WechatAdapter;
import com.cn.solmevik.bean.PlayListDataBean;
import com.cn.solmevik.bean.QuestionList;
import com.cn.solmevik.bean.QuestionListItem;
import com.cn.solmevik.bean.ResultPlayBean;
import com.cn.solmevik.bean.ResutlCollectBean;
import com.cn.solmevik.bean.SimpleBean;
import com.cn.solmevik.bean.VideoIdBean;
import com.cn.solmevik.contract.Contracts;
import com.cn.solmevik.down.DownloadInfo;
import com.cn.solmevik.down.DownloadService;
import com.cn.solmevik.http.HttpApi;
import com.cn.solmevik.interfaces.ThreadPool;
import com.cn.solmevik.parser.JsonTools;
import com.cn.solmevik.play.MediaPlayActivity;
import com.cn.solmevik.play.PopMenu;
import com.cn.solmevik.pool.ThreadPools;
import com.cn.solmevik.sqlite.DBSqliteDao;
import com.cn.solmevik.utils.DataSet;
import com.cn.solmevik.view.ScreenObserver;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Serves as its own click, player, surface and list-item listener; the catalog list instead gets
 * an anonymous item listener in initBom, so the onItemClick below only handles the question list.
 */
public class VideoPlayerTwoActivity extends BaseActivity implements
		View.OnClickListener, MediaPlayer.OnBufferingUpdateListener,
		MediaPlayer.OnPreparedListener, MediaPlayer.OnErrorListener,
		SurfaceHolder.Callback, AdapterView.OnItemClickListener {
	/** 点击 播放 列表 */
	private static final int VIDEOPLAYSIGN = 1;
	/** 推送 用户 信息 */
	private static final int PUSH_BD = 2;
	/** 刷新 */
	private static final int PUSH_BD_QUES_LIST = 3;
	/** 收藏 成功 或者 失败 */
	private static final int COLLECTIONSIGN = 4;
	/** 收藏 标志 */
	private static int isCollect = 0;
	/** 目录 适配器 */
	private CataAdapter cataAdapter;
	/** 返回 、 标题 */
	private TextView title_back, title_center_text;
	/** json 数据 */
	private String ques_list;
	private int currentDefinition = 0;
	private String[] definitionArray;
	private PopMenu definitionMenu;
	private PopMenu subtitleMenu;
	/**
	 * Filled from the player in onPrepared, once a video is ready.
	 */
	private Map<String, Integer> definitionMap;
	private PopMenu screenSizeMenu;
	private int currentScreenSizeFlag = 1;
	/**
	 * One Timer for the activity's life; initPlayHander swaps its task and onDestroy cancels it.
	 */
	private Timer timer = new Timer();
	/** 放大 图片 */
	private ImageView fangDaImg, playDefaultImg;
	/** 进度条 */
	private ProgressBar videoProgressBar;
	/**
	 * True only between onPrepared and the next initPlayInfo or a surface loss while playing; it
	 * gates seeking, the play button and the progress ticks.
	 */
	private boolean isPrepared;
	/** 暂停 时 是否 正在 播放 */
	private boolean pausedPlaying;
	/** 准备 好 后 开始 的 位置 */
	private int playPosition;
	/**
	 * Created once on the first initPlayInfo and reused through reset for later videos; released
	 * and cleared in onDestroy.
	 */
	private DWMediaPlayer player;
	private ScreenObserver mScreenObserver;
	private TimerTask timerTask;
	/** 循环显示 线程 Handler */
	private Handler playerHandler;
	/** cid , aid */
	private String aid, cid, id;
	private DBSqliteDao dbSqliteDao;
	/** 收藏 按钮 */
	private Button shouCangBut;
	/** 播放 按钮 */
	private ImageView playOp;
	/** 聊天 评论 对话框 */
	private Dialog dialog;
	/** 聊天 提问 text */
	private EditText question_edit;
	/** 聊天 发表 取消 按钮 */
	private TextView question_cancel, question_ok;
	/** 底部 聊天 带疑问 */
	private RelativeLayout chat_dayi, cata_dayi, bofang_bom;
	/** 目录 布局 */
	private LinearLayout catalog_lin, coll_buy_lin;
	/** 微信 布局 */
	private LinearLayout wechat_dayi, wechat_lin;
	/** 视频 目录 listview */
	private ListView catalog_listview, chat_listview;
	/**
	 * Set when the question list reply is handled; stays null until then.
	 */
	private QuestionList ques;
	private SurfaceHolder surfaceHolder;
	private ServiceConnection serviceConnection = new ServiceConnection() {
		@Override
		public void onServiceDisconnected(ComponentName name) {
			Log.i("service disconnected", "" + name);
		}

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			// binder stays null until this runs, and the download click checks for that.
			binder = (DownloadService.DownloadBinder) service;
		}
	};
	private DownloadService.DownloadBinder binder;
	private Intent service;
	private SharedPreferences playIdShare;
	private boolean bottomBarHidden = false, questionSending = false;
	/**
	 * Both fields are looked up by the same id, so they hold the same view.
	 */
	private SurfaceView surfaceview, surfaceView;
	private FrameLayout surface_layout;
	private TextView videoTitle, videoIntro, videoPrice;
	private QuestionList list;
	/**
	 * Raw reply of the last question post, written by a pool thread.
	 */
	private String backVal;
	private DownloadedReceiver receiver;
	/**
	 * Turns seek bar steps into a play position in milliseconds, kept between callbacks in the
	 * progress field.
	 */
	SeekBar.OnSeekBarChangeListener onSeekBarChangeListener = new SeekBar.OnSeekBarChangeListener() {
		int progress = 0;

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
			// Seeks only when the finger lifts, to the value last stored by onProgressChanged, so
			// dragging does not seek at every step. Before a video is prepared there is nothing to
			// seek.
			if (isPrepared) {
				player.seekTo(progress);
			}
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
		}

		@Override
		public void onProgressChanged(SeekBar seekBar, int progress,
				boolean fromUser) {
			if (isPrepared) {
				// Scales the bar value to the video length; with a duration of 200000 ms, a max of
				// 100 and a bar value of 25 this gives 50000 ms.
				this.progress = player.getDuration() * progress
						/ seekBar.getMax();
			}
		}
	};
	private SeekBar skbProgress;
	private int currentPosition = 0;
	private boolean isDisplay = false;
	/**
	 * Built on the main thread, so every case below runs there and may touch views; pool threads
	 * only send messages to it.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case VIDEOPLAYSIGN:
				// The spinner is hidden even when the reply could not be parsed; a null result
				// leaves the page empty.
				videoProgressBar.setVisibility(View.GONE);
				ThreadPools.endThread();
				ResultPlayBean playResult = (ResultPlayBean) msg.obj;
				if (playResult != null) {
					videoTitle.setText(playResult.getAlbumInfo()
							.getAlbumTitle().trim());
					videoIntro.setText(playResult.getAlbumInfo()
							.getAlbum_intro().trim());
					videoPrice.setText(String.valueOf(playResult.getAlbumInfo()
							.getMzprice().getPrice()));
					// The server's collect flag seeds the toggle used by the collect button; a
					// non-numeric value would throw NumberFormatException here.
					isCollect = Integer.parseInt(playResult.getAlbumInfo()
							.getIscollect());
					// 设置 默认 专辑 图片
					playDefaultImg.setScaleType(ImageView.ScaleType.FIT_XY);
					imageLoader.displayImage(playResult.getAlbumInfo()
							.getSmall_ids(), playDefaultImg);
					Log.e("main", "playBean=" + playResult.getListData().toString());
					
					/**
					 * 播放 记录 idd video_id 
					 */
					ArrayList<VideoIdBean> allVideoList = dbSqliteDao.findAllVideoId();
					List<PlayListDataBean> listTempData = new ArrayList<PlayListDataBean>();
					// Keeps only the album's videos whose ID is in the database; an entry is added
					// once for each matching row, so duplicate rows give duplicate entries.
					for (int i = 0; i < playResult.getListData().size(); i++) {
						for (int j = 0; j < allVideoList.size(); j++) {
							if (playResult.getListData().get(i).getVideo_id().equals(allVideoList.get(j).getVideoId())) {
								listTempData.add(playResult.getListData().get(i));
							}
						}
					}
					
					// The adapter gets whatever binder the service connection has delivered so
					// far.
					cataAdapter = new CataAdapter(VideoPlayerTwoActivity.this,
							displayWidth, listTempData, binder);
					catalog_listview.setAdapter(cataAdapter);
				}
				break;
			case PUSH_BD:
				// Only a reply with result 1 means the question was posted. Otherwise the dialog
				// stays open with its text, to be submitted again.
				SimpleBean sendBean = (SimpleBean) msg.obj;
				if (sendBean == null || sendBean.getResult() == null || sendBean.getResult() != 1) {
					Toast.makeText(VideoPlayerTwoActivity.this, "提交失败", Toast.LENGTH_SHORT).show();
					questionSending = false;
					break;
				}
				QuestionListItem item = new QuestionListItem();
				item.setQst_description(question_edit.getText().toString()
						.trim());
				item.setType("ask");
				item.setUsername(sp.getString("username", ""));
				item.setCtime("");
				item.setId(aid);
				item.setParent_id("");
				item.setStrtime("");
				item.setUid("");
				// The new question is built from the local edit text, not from the server reply.
				// It goes at the head so it shows first without a refetch. With no list loaded (not
				// yet, or its request failed) there is none to add it to; the server keeps it.
				dialog.cancel();
				if (ques != null && ques.getDatalist() != null) {
					LinkedList<QuestionListItem> datalist = ques.getDatalist();
					datalist.addFirst(item);
					chat_listview.setAdapter(new WechatAdapter(VideoPlayerTwoActivity.this,
							displayWidth, datalist));
				}
				// Clearing questionSending here re-opens submission. Until this point, further taps on the
				// dialog's OK are ignored.
				questionSending = false;
				break;
			case PUSH_BD_QUES_LIST:
				// The reply text was stored in ques_list by the pool thread before it sent this
				// empty message, so parsing happens here on the main thread.
				ques = JsonTools.baiduQuestionList(ques_list);
				// ques is read later by PUSH_BD and by onItemClick. PUSH_BD adds to it only once it
				// has arrived. The list is replaced only when the reply parsed and its error is
				// empty.
				if (ques != null && ques.getError().equals("")) {
					chat_listview.setAdapter(new WechatAdapter(VideoPlayerTwoActivity.this,
							displayWidth, ques.getDatalist()));
				}
				break;
			case COLLECTIONSIGN:
				// Re-enabled here because the click disabled it until the reply came back.
				shouCangBut.setEnabled(true);
				ResutlCollectBean collectBean = (ResutlCollectBean) msg.obj;
				if (collectBean == null) {
					Toast.makeText(VideoPlayerTwoActivity.this, "收藏失败...",
							Toast.LENGTH_SHORT).show();
				} else {
					// A result of 1 flips the flag, so the next tap sends the opposite type; any
					// other result sets the flag to 1, so the next tap sends type 0.
					if (collectBean.getResult() == 1) {
						Toast.makeText(VideoPlayerTwoActivity.this,
								collectBean.getSuccess(), Toast.LENGTH_SHORT)
								.show();
						if (isCollect == 1) {
							isCollect = 0;
						} else {
							isCollect = 1;
						}
					} else {
						Toast.makeText(VideoPlayerTwoActivity.this,
								collectBean.getError(), Toast.LENGTH_SHORT)
								.show();
						isCollect = 1;
					}
				}
				break;
			default:
				break;
			}
		};
	};

	@Override
	public void onResume() {
		super.onResume();
		Log.e("video", "onresume......");
		// Resumes only playback that onPause paused.
		if (player != null && pausedPlaying) {
			player.start();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		// Records whether playback was running, so onResume restarts only what was paused here and
		// not a video the user had paused.
		pausedPlaying = player != null && isPrepared && player.isPlaying();
		if (pausedPlaying) {
			player.pause();
		}
	}

	@Override
	protected void onDestroy() {
		if (player != null) {
			// Nulling the player makes the progress handler return early if a tick is still
			// queued.
			player.release();
			player = null;
		}
		if (serviceConnection != null) {
			unbindService(serviceConnection);
		}
		unregisterReceiver(receiver);
		// Stops the progress ticks so no further task posts to playerHandler.
		timer.cancel();
		super.onDestroy();
		Log.e("video", "onDestroy......");
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.videoplayer);
		// These extras are trimmed on the pool threads, so each must be present.
		cid = getIntent().getStringExtra("cid");
		aid = getIntent().getStringExtra("aid");
		id = getIntent().getStringExtra("id");
		dbSqliteDao = new DBSqliteDao(this);
		list = new QuestionList();
		// The album and question requests are independent; either reply may arrive first, and each
		// is handled by its own case in mHandler.
		if (isConnected()) {
			ThreadPools.startThread(new ThreadPool() {
				@Override
				public void start() {
					HashMap<String, String> map = new HashMap<String, String>();
					map.put("cid", cid.trim());
					map.put("aid", aid.trim());
					map.put("id", id.trim());
					Log.e("main", "playTwoid====" + aid);
					// This local value is separate from the backVal field used by question posts.
					String backVal = HttpApi.sendDataByHttpClientPost(
							Contracts.VIDEOZHUANJIURL, map);
					ResultPlayBean playResult = JsonTools
							.videoZhuanJiResult(backVal);
					android.os.Message msg = mHandler.obtainMessage();
					msg.obj = playResult;
					msg.what = VIDEOPLAYSIGN;
					mHandler.sendMessage(msg);
				}
			});
		} else {
			Toast.makeText(this, "请先设置网络!!", Toast.LENGTH_SHORT).show();
		}
		if (isConnected()) {
			ThreadPools.startThread(new ThreadPool() {
				@Override
				public void start() {
					HashMap<String, String> map = new HashMap<String, String>();
					map.put("cid", cid.trim());
					map.put("aid", aid.trim());
					// The reply goes through the ques_list field instead of msg.obj.
					ques_list = HttpApi.sendDataByHttpClientPost(
							Contracts.BAIDU_PUSH_QUES_LIST, map);
					android.os.Message msg = android.os.Message.obtain();
					msg.what = PUSH_BD_QUES_LIST;
					mHandler.sendMessage(msg);
				};
			});
		} else {
			Toast.makeText(this, "请先设置网络!!", Toast.LENGTH_SHORT).show();
		}
		videoProgressBar = (ProgressBar) findViewById(R.id.video_buffer_progressbar);
		skbProgress = (SeekBar) this.findViewById(R.id.skbProgress);
		skbProgress.setOnSeekBarChangeListener(onSeekBarChangeListener);
		shouCangBut = (Button) findViewById(R.id.video_shoucang);
		playOp = (ImageView) findViewById(R.id.btnPlay);
		playOp.setOnClickListener(this);
		shouCangBut.setOnClickListener(this);
		title_back = (TextView) findViewById(R.id.title_back);
		fangDaImg = (ImageView) findViewById(R.id.video_fangda_img);
		playDefaultImg = (ImageView) findViewById(R.id.play_default_img);
		title_back.setVisibility(View.VISIBLE);
		title_back.setOnClickListener(this);
		title_center_text = (TextView) findViewById(R.id.title_center_text);
		videoTitle = (TextView) findViewById(R.id.video_play_title);
		videoIntro = (TextView) findViewById(R.id.video_play_intro);
		videoPrice = (TextView) findViewById(R.id.video_play_price);
		title_center_text.setText("视频播放");
		// 初始化 surfaceholder
		surfaceView = (SurfaceView) findViewById(R.id.surfaceview);
		surface_layout = (FrameLayout) findViewById(R.id.surface_layout);
		surfaceview = (SurfaceView) findViewById(R.id.surfaceview);
		// 初始化 布局 视频画面的大小 , 宽 ==》 屏幕的宽度 , 高 ==》 屏幕的宽度 * (9/20)
		ViewGroup.LayoutParams params = surface_layout.getLayoutParams();
		params.width = displayWidth;
		params.height = displayWidth / 20 * 9;
		surfaceHolder = surfaceView.getHolder();
		// surfaceCreated only restarts playback when a position was saved, so the first creation
		// does nothing.
		surfaceHolder.addCallback(this);
		surfaceView.setOnTouchListener(touchListener);
		// 初始化底部目录
		initBom();
		// 初始化hander
		initPlayHander();
		// 全屏展示 视频的 资源和名称
		fangDaImg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The ID is stored when a catalog video is played and removed on Back, so this
				// does nothing before a video is chosen.
				String videoId = sp.getString("videoId", null);
				if (videoId != null) {
					Intent intent = new Intent(VideoPlayerTwoActivity.this,
							MediaPlayActivity.class);
					intent.putExtra("videoId", videoId.trim());
					startActivity(intent);
				}
			}
		});
		// 初始化下载
		service = new Intent(this, DownloadService.class);
		// BIND_AUTO_CREATE creates the service if needed; the binder arrives later in
		// onServiceConnected.
		bindService(service, serviceConnection, Context.BIND_AUTO_CREATE);
		// 接收 结果
		receiver = new DownloadedReceiver();
		// This action is the same one the download click broadcasts to a running service, so that
		// broadcast also reaches this receiver.
		IntentFilter filter = new IntentFilter(
				"demo.service.downloading");
		registerReceiver(receiver, filter);
		// 监听屏幕状态
		mScreenObserver = new ScreenObserver(this);
		mScreenObserver
				.requestScreenStateUpdate(new ScreenObserver.ScreenStateListener() {
					@Override
					public void onScreenOn() {
						doSomethingOnScreenOn();
					}

					@Override
					public void onScreenOff() {
						doSomethingOnScreenOff();
					}
				});
	}

	private void doSomethingOnScreenOn() {

	}

	private void doSomethingOnScreenOff() {

	}

	/**  页面底部 (聊天、目录、购买专辑(收视费用)) 初始化 */
	private void initBom() {
		// 底部 佈局
		chat_dayi = (RelativeLayout) findViewById(R.id.chat_dayi);
		cata_dayi = (RelativeLayout) findViewById(R.id.cata_dayi);
		bofang_bom = (RelativeLayout) findViewById(R.id.bofang_bom);
		catalog_lin = (LinearLayout) findViewById(R.id.catalog_lin);
		coll_buy_lin = (LinearLayout) findViewById(R.id.coll_buy_lin);
		wechat_dayi = (LinearLayout) findViewById(R.id.wechat_dayi);
		wechat_lin = (LinearLayout) findViewById(R.id.wechat_lin);
		// 底部 播放列表 listview
		catalog_listview = (ListView) findViewById(R.id.catalog_listview);
		chat_listview = (ListView) findViewById(R.id.chat_listview);
		// A zero cache colour hint keeps the list background transparent while scrolling, and a
		// null divider removes row separators.
		catalog_listview.setCacheColorHint(0);
		catalog_listview.setDivider(null);
		chat_listview.setCacheColorHint(0);
		chat_listview.setDivider(null);
		// 底部 佈局 中 聊天 目录 购买专辑 等 监听
		initBomLiner();
		playIdShare = getSharedPreferences("playid.xml", Context.MODE_PRIVATE);
		// 播放 下载 点击 事件
		catalog_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					final int position, long arg3) {
				// Lets the row's child views take focus before the list, so their own click
				// listeners can receive taps.
				parent.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
				RelativeLayout imagePlay = (RelativeLayout) view
						.findViewById(R.id.category_play_img);
				RelativeLayout downPlay = (RelativeLayout) view
						.findViewById(R.id.category_play_down);
				TextView titleItem = (TextView) view
						.findViewById(R.id.video_catelog_item_title);
				PlayListDataBean playListDataBean = (PlayListDataBean) parent
						.getItemAtPosition(position);
				if (playListDataBean == null) {
					Toast.makeText(VideoPlayerTwoActivity.this, "视频Id为空",
							Toast.LENGTH_SHORT).show();
				} else {
					final String videoId = playListDataBean.getVideo_id()
							.trim();
					imagePlay.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// Order matters: the videoId saved to preferences is what the
							// full-screen button and surfaceCreated read back, and the spinner
							// shown here is hidden again in onPrepared.
							playDefaultImg.setVisibility(View.GONE);
							cataAdapter.setSelectedPosition(position);
							cataAdapter.notifyDataSetInvalidated();
							SharedPreferences.Editor videoEdit = sp.edit();
							videoEdit.putString("videoId", videoId);
							videoEdit.commit();
							initPlayInfo(videoId, 0);
							videoProgressBar.setVisibility(View.VISIBLE);
							skbProgress.setProgress(0);
						}
					});
					titleItem.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							playDefaultImg.setVisibility(View.GONE);
							cataAdapter.setSelectedPosition(position);
							cataAdapter.notifyDataSetInvalidated();
							SharedPreferences.Editor videoEdit = sp.edit();
							videoEdit.putString("videoId", videoId);
							videoEdit.commit();
							initPlayInfo(videoId, 0);
							videoProgressBar.setVisibility(View.VISIBLE);
							skbProgress.setProgress(0);
						}
					});
					downPlay.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// The download queue holds each video ID once; a repeat tap only shows
							// a toast.
							if (DataSet.hasDownloadInfo(videoId)) {
								Toast.makeText(VideoPlayerTwoActivity.this,
										"文件已存在", Toast.LENGTH_SHORT).show();
							} else {
								DataSet.addDownloadInfo(new DownloadInfo(
										videoId, 0, null, 100, new Date()));
								// With no bound service, or one that has stopped, the service is
								// started with the ID; otherwise a broadcast tells the running
								// service to take the new queue entry.
								if (binder == null || binder.isStop()) {
									Intent service = new Intent(
											VideoPlayerTwoActivity.this,
											DownloadService.class);
									service.putExtra("videoId", videoId);
									startService(service);
								} else {
									Intent intent = new Intent(
											"demo.service.downloading");
									sendBroadcast(intent);
								}
								Toast.makeText(VideoPlayerTwoActivity.this,
										"文件已加入下载队列", Toast.LENGTH_SHORT).show();
							}
						}
					});
				}
			}
		});
	}
	/** 底部 佈局 中 聊天 目录 购买专辑 等 初始化 */
	private void initBomLiner() {
		surfaceview.setOnClickListener(this);
		chat_dayi.setOnClickListener(this);
		cata_dayi.setOnClickListener(this);
		wechat_dayi.setOnClickListener(this);
		chat_listview.setOnItemClickListener(this);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_back:
			finish();
			break;
		case R.id.surfaceview:
			// Each tap on the surface hides or shows the bottom bar.
			if (!bottomBarHidden) {
				bofang_bom.setVisibility(View.GONE);
				bottomBarHidden = true;
			} else {
				bofang_bom.setVisibility(View.VISIBLE);
				bottomBarHidden = false;
			}
			break;
		case R.id.btnPlay:
			// Taps before onPrepared are ignored; the icon shows the action the next tap will
			// take.
			if (isPrepared) {
				if (player.isPlaying()) {
					player.pause();
					playOp.setImageResource(R.drawable.btn_play);

				} else {
					player.start();
					playOp.setImageResource(R.drawable.btn_pause);
				}
			}
			break;
		// Shows the question panel and hides the catalog and collect/buy rows; chat_dayi does the
		// reverse.
		case R.id.cata_dayi:
			catalog_lin.setVisibility(View.GONE);
			coll_buy_lin.setVisibility(View.GONE);
			wechat_lin.setVisibility(View.VISIBLE);
			break;
		case R.id.video_shoucang:
			if (isConnected()) {
				// Disabled until COLLECTIONSIGN is handled, so only one collect request is pending
				// at a time.
				shouCangBut.setEnabled(false);
				ThreadPools.startThread(new ThreadPool() {
					@Override
					public void start() {
						HashMap<String, String> map = new HashMap<String, String>();
						map.put("aid", aid.trim());
						map.put("sctype", "1");
						// Type 1 when not yet collected and 0 otherwise; isCollect is read on the
						// pool thread at send time.
						if (isCollect == 0) {
							map.put("type", "1");
						} else {
							map.put("type", "0");
						}
						map.put("mid", sp.getString("val", ""));
						map.put("cid", cid.trim());
						String backVal = HttpApi.sendDataByHttpClientPost(
								Contracts.COLLECTADDURL, map);
						ResutlCollectBean collectBean = JsonTools
								.collectResult(backVal);
						Log.e("main", "regBean=" + collectBean);
						android.os.Message msg = mHandler.obtainMessage();
						msg.obj = collectBean;
						msg.what = COLLECTIONSIGN;
						mHandler.sendMessage(msg);
					}
				});
			} else {
				Toast.makeText(this, "请先设置网络!!", Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.wechat_dayi:
			// Opens the dialog for a new question, sent with qid 0.
			pushMsg(cid, aid);
			break;
		case R.id.chat_dayi:
			catalog_lin.setVisibility(View.VISIBLE);
			coll_buy_lin.setVisibility(View.VISIBLE);
			wechat_lin.setVisibility(View.GONE);
			break;
		default:
			break;
		}
	}
	/** 百度 推送 */
	private void pushMsg(final String cid, final String aid) {
		// Each call builds a fresh dialog and rebinds question_edit and dialog, which is why
		// PUSH_BD reads the current ones.
		dialog = new Dialog(this, R.style.dialog);
		View view = View.inflate(this, R.layout.question_edit, null);
		question_edit = (EditText) view.findViewById(R.id.question_edit);
		question_cancel = (TextView) view.findViewById(R.id.question_cancel);
		question_ok = (TextView) view.findViewById(R.id.question_ok);
		question_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.cancel();
			}
		});
		question_ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String edit = question_edit.getText().toString().trim();
				if (edit.length() != 0) {
					if (isConnected()) {
						// questionSending blocks a second request while one is pending. It is cleared only
						// when PUSH_BD is handled.
						if (!questionSending) {
							questionSending = true;
							ThreadPools.startThread(new ThreadPool() {
								@Override
								public void start() {
									HashMap<String, String> map = new HashMap<String, String>();
									map.put("cid", cid);
									map.put("aid", aid);
									map.put("qid", "0");
									map.put("mid", sp.getString("val", ""));
									// The content is read again on the pool thread, so it is the
									// text in the box when the request runs.
									map.put("content", question_edit.getText()
											.toString().trim());
									backVal = HttpApi
											.sendDataByHttpClientPost(
													Contracts.BAIDU_PUSH_QUES,
													map);
									Log.e("push", "backVal=" + backVal);
									android.os.Message msg = android.os.Message
											.obtain();
									msg.obj = JsonTools.unBindResult(backVal);
									msg.what = PUSH_BD;
									mHandler.sendMessage(msg);
								}
							});
						}
					} else {
						Toast.makeText(VideoPlayerTwoActivity.this, "请先设置网络!!",
								Toast.LENGTH_SHORT).show();
					}
				} else {
					Toast.makeText(VideoPlayerTwoActivity.this, "请输入内容",
							Toast.LENGTH_SHORT).show();
				}
			}
		});
		dialog.setContentView(view);
		dialog.show();
	}

	/**
	 * Same flow as the new-question dialog, but it answers a listed entry: its ID becomes qid and
	 * its author appears in the hint.
	 */
	private void pushMsg(final String cid, final String aid,
			final QuestionListItem item) {
		dialog = new Dialog(this, R.style.dialog);
		View view = View.inflate(this, R.layout.question_edit, null);
		question_edit = (EditText) view.findViewById(R.id.question_edit);
		question_cancel = (TextView) view.findViewById(R.id.question_cancel);
		question_ok = (TextView) view.findViewById(R.id.question_ok);
		// Only the part before the first @ is shown, so "user@host" gives the hint "回复:user".
		if (item.getUsername().contains("@")) {
			String[] split = item.getUsername().split("@");
			question_edit.setHint("回复:" + split[0]);
		} else {
			question_edit.setHint("回复:" + item.getUsername());
		}
		question_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.cancel();
			}
		});
		question_ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String edit = question_edit.getText().toString().trim();
				if (edit.length() != 0) {
					if (isConnected()) {
						if (!questionSending) {
							questionSending = true;
							ThreadPools.startThread(new ThreadPool() {
								@Override
								public void start() {
									HashMap<String, String> map = new HashMap<String, String>();
									map.put("cid", cid);
									map.put("aid", aid);
									map.put("qid", item.getId());
									map.put("mid", sp.getString("val", ""));
									map.put("content", question_edit.getText()
											.toString().trim());
									backVal = HttpApi
											.sendDataByHttpClientPost(
													Contracts.BAIDU_PUSH_QUES,
													map);
									Log.e("push", "backVal=" + backVal);
									android.os.Message msg = android.os.Message
											.obtain();
									msg.obj = JsonTools.unBindResult(backVal);
									msg.what = PUSH_BD;
									mHandler.sendMessage(msg);
								}
							});
						}
					} else {
						Toast.makeText(VideoPlayerTwoActivity.this, "请先设置网络!!",
								Toast.LENGTH_SHORT).show();
					}
				} else {
					Toast.makeText(VideoPlayerTwoActivity.this, "请输入内容",
							Toast.LENGTH_SHORT).show();
				}
			}
		});
		dialog.setContentView(view);
		dialog.show();
	}
	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		// Returning false means the error is not handled here; under MediaPlayer rules the
		// completion listener would be called next, and none is set in this class.
		return false;
	}
	@Override
	public void onPrepared(MediaPlayer mp) {
		isPrepared = true;
		// A player may seek only once prepared, so the start position waits until now.
		if (playPosition > 0) {
			player.seekTo(playPosition);
		}
		// Playback starts as soon as preparation ends, whether or not the user pressed play.
		player.start();
		videoProgressBar.setVisibility(View.GONE);
		definitionMap = player.getDefinitions();
	}
	@Override
	public void onBufferingUpdate(MediaPlayer mp, int percent) {
		// The buffered percent goes straight into the bar's secondary progress.
		skbProgress.setSecondaryProgress(percent);
	}
	/**
	 * 初始化 视频信息
	 */
	private void initPlayInfo(String videoId, int playPosition) {
		// A blank ID changes nothing, so the current video keeps playing.
		if (videoId.trim().length() != 0) {
			surfaceHolder = surfaceView.getHolder();
			surfaceHolder.addCallback(this);
			surfaceView.setOnTouchListener(touchListener);
			// Cleared before reset so the ticker, seek bar and play button ignore the player until
			// the new video is prepared.
			isPrepared = false;
			if (player == null) {
				player = new DWMediaPlayer();
			}
			// A failure while attaching the surface or listeners is only logged; setup goes on
			// with reset and prepare.
			try {
				player.setDisplay(surfaceHolder);
				player.setAudioStreamType(AudioManager.STREAM_MUSIC);
				player.setOnBufferingUpdateListener(this);
				player.setOnPreparedListener(this);
			} catch (Exception e) {
				Log.e("videoPlayer", "error", e);
			}
			// reset returns the player to its idle state, so a new video source can be set even
			// while another one is loaded.
			player.reset();
			player.setOnErrorListener(this);
			player.setVideoPlayInfo(videoId, "YOUR_USER_ID",
					"YOUR_API_KEY", this);
			/** 不适用同步加载使用异步加载 */
			this.playPosition = playPosition;
			player.prepareAsync();
			// Replaces the ticker task and its handler for the new video.
			initPlayHander();
		}
	}

	private void initPlayHander() {
		// Converts the player position into a seek bar value; the duration check avoids dividing
		// by zero before the length is known.
		playerHandler = new Handler() {
			@Override
			public void handleMessage(android.os.Message msg) {
				if (player == null) {
					return;
				}
				int position = player.getCurrentPosition();
				int duration = player.getDuration();
				if (duration > 0) {
					// With a max of 100, a position of 30000 ms and a duration of 120000 ms the
					// bar is set to 25.
					long pos = skbProgress.getMax() * position / duration;
					skbProgress.setProgress((int) pos);
				}
			}
		};
		// Cancelling the old task keeps one ticker running, since the shared Timer would otherwise
		// run every task scheduled on it.
		if (timerTask != null) {
			timerTask.cancel();
		}
		timerTask = new TimerTask() {
			@Override
			public void run() {
				// Runs on the Timer thread, so it only posts to the handler, which reads the
				// player on the main thread.
				if (isPrepared) {
					playerHandler.sendEmptyMessage(0);
				}
			}
		};
		// First tick at once, then one every 1000 ms.
		timer.schedule(timerTask, 0, 1000);
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
		holder.setFixedSize(width, height);
		if (player != null) {
			// Reattaches the player to the resized surface.
			player.setDisplay(holder);
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		// A position saved when the surface was lost means the video was playing; it is reloaded
		// from the stored videoId and resumed there, and the saved value is cleared so later
		// creations do nothing.
		if (currentPosition > 0) {
			initPlayInfo(sp.getString("videoId", ""), currentPosition);
			currentPosition = 0;
		}
		Log.i("videoPlayer", "surface created");
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		if (player != null) {
			if (player == null) {
				return;
			}
			// Only a playing video saves its position; a paused one is neither stopped nor
			// restarted later.
			if (player.isPlaying()) {
				currentPosition = player.getCurrentPosition();
				player.stop();
				isPrepared = false;
			}
		}
		
	}

	/**
	 * The visibility argument is not read; isDisplay flips only once the player knows a duration.
	 */
	private void setLayoutVisibility(int visibility, boolean isDisplay) {
		if (player == null) {
			return;
		}
		if (player.getDuration() > 0) {
			this.isDisplay = isDisplay;
		}
	}

	private View.OnTouchListener touchListener = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			if (isPrepared && event.getAction() == MotionEvent.ACTION_DOWN) {
				if (isDisplay) {
					setLayoutVisibility(View.GONE, false);
				} else {
					setLayoutVisibility(View.VISIBLE, true);
				}
			}
			// Returning false leaves the event to the view, so onClick still toggles the bottom
			// bar.
			return false;
		}
	};

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret = true;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// Removing videoId means the full-screen button and a later surface restore find no
			// video.
			SharedPreferences.Editor videoEdit = sp.edit();
			videoEdit.remove("videoId");
			videoEdit.commit();
			finish();
			break;
		default:
			// Other keys keep their default handling and result.
			ret = super.onKeyDown(keyCode, event);
			break;
		}
		return ret;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Positions match ques's list because the question adapter is built from that same list.
		QuestionListItem item = ques.getDatalist().get(position);
		// Entries posted under the user's own name open no reply dialog.
		if (!item.getUsername().equals(sp.getString("regname", ""))) {
			pushMsg(ques.getCid(), ques.getAid(), item);
		}
	}

	private class DownloadedReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// -1 is the default when the intent carries no error code.
			int errorCode = intent.getIntExtra("errorCode", -1);
			if (errorCode == ErrorCode.NETWORK_ERROR.Value()) {
				Toast.makeText(context, "网络异常，请检查", Toast.LENGTH_SHORT).show();
			} else if (errorCode == ErrorCode.PROCESS_FAIL.Value()) {
				Toast.makeText(context, "下载失败，请重试", Toast.LENGTH_SHORT).show();
			} else if (errorCode == ErrorCode.INVALID_REQUEST.Value()) {
				Toast.makeText(context, "下载失败，请检查帐户信息",
						Toast.LENGTH_SHORT).show();
			}
		}
	}
}

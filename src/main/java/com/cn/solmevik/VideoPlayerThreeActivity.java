/*
 * Plays downloaded album videos from local storage in a SurfaceView, alongside album details, a
 * catalog of downloaded videos and a question-and-answer chat list. onCreate starts two background
 * requests, one for album info and one for the question list. Each posts its result to mHandler on
 * the main thread under its own message code, and the album reply fills the catalog. Tapping a
 * catalog row's play area or title saves the video id to sp and the database. initPlayInfo then
 * points the DWMediaPlayer at the matching local file and prepares it asynchronously, and
 * onPrepared starts playback. A one-second timer posts through playerHandler to move the seek bar,
 * while lifecycle and surface callbacks pause, stop and resume playback through pausedPlaying and
 * currentPosition.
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
import android.content.SharedPreferences.Editor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnBufferingUpdateListener;
import android.media.MediaPlayer.OnErrorListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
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

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * The activity is its own listener for clicks, buffering, preparation, errors, surface life and
 * chat item clicks. These are wired in onCreate, initBomLiner and initPlayInfo.
 */
public class VideoPlayerThreeActivity extends BaseActivity implements OnClickListener,
		OnBufferingUpdateListener, OnPreparedListener, OnErrorListener, SurfaceHolder.Callback,
		OnItemClickListener {
	/**
	 * surfaceView and surfaceview are both looked up from R.id.surfaceview, so they are the same
	 * view. surfaceView gets the holder callback and touch listener, and surfaceview gets the
	 * click listener.
	 */
	private SurfaceView surfaceView;
	private SurfaceHolder surfaceHolder;
	/**
	 * Created on the first initPlayInfo call, then reset and reused for each later video.
	 * onDestroy releases it and sets it to null.
	 */
	private DWMediaPlayer player;

	private SurfaceView surfaceview;
	private RelativeLayout cata_dayi;
	private RelativeLayout chat_dayi;
	private RelativeLayout bofang_bom;
	private LinearLayout catalog_lin;
	private LinearLayout coll_buy_lin;
	private LinearLayout wechat_dayi;
	private LinearLayout wechat_lin;
	private FrameLayout surface_layout;
	private ListView catalog_listview;
	private ListView chat_listview;
	private CataAdapter cataAdapter;
	private ImageView playDefaultImg;
	/**
	 * Filled in onPrepared from the player once a source is prepared.
	 */
	private Map<String, Integer> definitionMap;
	private PopMenu subtitleMenu;
	private PopMenu definitionMenu;
	private String cid;
	private String aid;
	private String id;
	private String pic;
	private PopMenu screenSizeMenu;
	private DBSqliteDao dbSqliteDao;
	private QuestionList list;
	private ProgressBar videoProgressBar;
	private SeekBar skbProgress;
	private Button shouCangBut;
	private ImageView playOp;
	private TextView title_back;
	private ImageView fangDaImg;
	private TextView title_center_text;
	private TextView videoTitle;
	private TextView videoIntro;
	private TextView videoPrice;
	private ScreenObserver mScreenObserver;
	private SharedPreferences playIdShare;
	/**
	 * Set true only in onPrepared. initPlayInfo and the stop in surfaceDestroyed set it false
	 * again. The play button, seek bar, touch listener and timer task act only while it is true.
	 */
	private boolean isPrepared;
	/** Whether onPause paused a playing video. */
	private boolean pausedPlaying;
	/** Where playback starts once the player is prepared. */
	private int playPosition;

	private String[] definitionArray;
	private int currentDefinition = 0;
	private int currentScreenSizeFlag = 1;
	private Handler playerHandler;
	private TimerTask timerTask;
	/**
	 * A single Timer serves the whole activity. initPlayHander swaps its task, and onDestroy
	 * cancels it.
	 */
	private Timer timer = new Timer();
	private EditText question_edit;
	private TextView question_cancel;
	private TextView question_ok;
	private String backVal;

	/**
	 * Message codes handled by mHandler: PUSH_BD is a question post reply, PUSH_BD_QUES_LIST the
	 * question list, COLLECTIONSIGN the collect toggle reply and VIDEOPLAYSIGN the album reply.
	 */
	private static final int PUSH_BD = 2;
	private static final int PUSH_BD_QUES_LIST = 3;
	private static final int COLLECTIONSIGN = 4;
	private static final int VIDEOPLAYSIGN = 1;
	private Dialog dialog;
	/**
	 * Static, so the value is shared by every instance and outlives this activity. The album reply
	 * sets it, and the collect request sends type 1 when it is 0.
	 */
	private static int isCollect = 0;

	@Override
	public void onResume() {
		super.onResume();
		Log.e("video", "onresume......");
		// Restarts only playback that onPause paused.
		if (player != null && pausedPlaying) {
			player.start();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		// Stays false when the video is not prepared or was already paused by the user, so a user
		// pause survives a trip through onPause and onResume.
		pausedPlaying = player != null && isPrepared && player.isPlaying();
		if (pausedPlaying) {
			player.pause();
		}
	}

	@Override
	protected void onDestroy() {
		// The player is released before super.onDestroy. It is nulled so the timer's handler and
		// other callbacks see no player.
		if (player != null) {
			player.release();
			player = null;
		}
		// serviceConnection is always assigned in onCreate before bindService. This unbind and the
		// following unregister undo the bind and register done there.
		if(serviceConnection!=null)
			unbindService(serviceConnection);
		unregisterReceiver(receiver);
		// Stops the periodic progress task so no further progress messages are posted.
		timer.cancel();
		super.onDestroy();
		Log.e("video", "onDestroy......");

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.videoplayer);
		// The background requests call trim on cid, aid and id, so these extras must be present
		// whenever the network is available.
		cid = getIntent().getStringExtra("cid");
		aid = getIntent().getStringExtra("aid");
		id = getIntent().getStringExtra("id");
		pic = getIntent().getStringExtra("pic");
		dbSqliteDao = new DBSqliteDao(this);
		list = new QuestionList();

		// 视频播放
		if (isConnected()) {
			// Runs off the main thread and posts the parsed ResultPlayBean, which may be null, as
			// VIDEOPLAYSIGN. The views are updated only in mHandler.
			ThreadPools.startThread(new ThreadPool() {
				@Override
				public void start() {
					HashMap<String, String> map = new HashMap<String, String>();
					map.put("cid", cid.trim());
					map.put("aid", aid.trim());
					map.put("id", id.trim());
					Log.e("main", "playTwoid====" + aid);
					// This local backVal is separate from the backVal field that the question
					// dialogs write.
					String backVal = HttpApi.sendDataByHttpClientPost(
							Contracts.VIDEOZHUANJIURL, map);

					ResultPlayBean playResult = JsonTools
							.videoZhuanJiResult(backVal);

					Message msg = mHandler.obtainMessage();
					msg.obj = playResult;
					msg.what = VIDEOPLAYSIGN;
					mHandler.sendMessage(msg);

				}

			});
		} else {
			Toast.makeText(this, "请先设置网络!!", Toast.LENGTH_SHORT).show();
		}

		/* 获取问答列表 */
		if (this.isConnected()) {
			// Stores the raw reply in the ques_list field and sends a message with no object. The
			// PUSH_BD_QUES_LIST branch parses ques_list on the main thread.
			ThreadPools.startThread(new ThreadPool() {
				@Override
				public void start() {
					HashMap<String, String> map = new HashMap<String, String>();
					map.put("cid", cid.trim());
					map.put("aid", aid.trim());
					ques_list = HttpApi.sendDataByHttpClientPost(
							Contracts.BAIDU_PUSH_QUES_LIST, map);
					Message msg = Message.obtain();
					msg.what = PUSH_BD_QUES_LIST;
					mHandler.sendMessage(msg);
				}
			});
		} else {
			Toast.makeText(this, "请先设置网络!!", Toast.LENGTH_SHORT).show();
		}

		videoProgressBar = (ProgressBar) this
				.findViewById(R.id.video_buffer_progressbar);
		skbProgress = (SeekBar) VideoPlayerThreeActivity.this
				.findViewById(R.id.skbProgress);
		skbProgress.setOnSeekBarChangeListener(onSeekBarChangeListener);
		shouCangBut = (Button) findViewById(R.id.video_shoucang);
		playOp = (ImageView) this.findViewById(R.id.btnPlay);
		playOp.setOnClickListener(this);
		shouCangBut.setOnClickListener(this);
		title_back = (TextView) this.findViewById(R.id.title_back);
		fangDaImg = (ImageView) this.findViewById(R.id.video_fangda_img);
		playDefaultImg = (ImageView) this.findViewById(R.id.play_default_img);
		title_back.setVisibility(View.VISIBLE);
		title_back.setOnClickListener(this);
		title_center_text = (TextView) this.findViewById(R.id.title_center_text);
		videoTitle = (TextView) this.findViewById(R.id.video_play_title);
		videoIntro = (TextView) this.findViewById(R.id.video_play_intro);
		videoPrice = (TextView) this.findViewById(R.id.video_play_price);
		title_center_text.setText("视频播放");
		surfaceView = (SurfaceView) this.findViewById(R.id.surfaceview);
		surface_layout = (FrameLayout) this.findViewById(R.id.surface_layout);
		surfaceview = (SurfaceView) this.findViewById(R.id.surfaceview);
		ViewGroup.LayoutParams params = surface_layout.getLayoutParams();
		params.width = displayWidth;
		// The width is divided by 20 before multiplying by 9, so the remainder is lost first. A
		// width of 1080 gives 54 * 9 = 486, and 1079 gives 53 * 9 = 477.
		params.height = displayWidth / 20 * 9;
		surfaceHolder = surfaceView.getHolder();
		surfaceHolder.addCallback(this);
		surfaceView.setOnTouchListener(touchListener);
		initBom();
		// Starts the timer before any video exists. Its task posts only while isPrepared is true,
		// so nothing moves yet.
		initPlayHander();
		// Opens MediaPlayActivity for the video id last saved in sp. Nothing happens if no catalog
		// entry has been played or the back key removed the id.
		fangDaImg.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				String videoId = sp.getString("videoId", null);
				if (videoId != null) {
					Intent intent = new Intent(VideoPlayerThreeActivity.this,
							MediaPlayActivity.class);
					intent.putExtra("videoId", videoId.trim());
					intent.putExtra("isLocalPlay", true);
					startActivity(intent);
				}
			}
		});

		/* 下载 */
		// 绑定下载服务，获取DownloadBinder实例
		service = new Intent(this, DownloadService.class);
		serviceConnection = new ServiceConnection() {
			@Override
			public void onServiceDisconnected(ComponentName name) {
				Log.i("service disconnected", name + "");
			}

			@Override
			public void onServiceConnected(ComponentName name, IBinder service) {
				binder = (DownloadService.DownloadBinder) service;
			}
		};
		bindService(service, serviceConnection, Context.BIND_AUTO_CREATE);
		// Registered for the "demo.service.downloading" action and unregistered in onDestroy.
		receiver = new DownloadedReceiver();
		registerReceiver(receiver, new IntentFilter(
				"demo.service.downloading"));
		mScreenObserver = new ScreenObserver(this);
		// Both screen state handlers call methods whose bodies are empty.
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

	/**
	 * Looks up the bottom panel views, removes list dividers and cache color hints, and wires the
	 * catalog item click.
	 */
	private void initBom() {
		chat_dayi = (RelativeLayout) this.findViewById(R.id.chat_dayi);
		cata_dayi = (RelativeLayout) this.findViewById(R.id.cata_dayi);
		bofang_bom = (RelativeLayout) this.findViewById(R.id.bofang_bom);
		catalog_lin = (LinearLayout) this.findViewById(R.id.catalog_lin);
		coll_buy_lin = (LinearLayout) this.findViewById(R.id.coll_buy_lin);

		wechat_dayi = (LinearLayout) this.findViewById(R.id.wechat_dayi);
		wechat_lin = (LinearLayout) this.findViewById(R.id.wechat_lin);
		catalog_listview = (ListView) this.findViewById(R.id.catalog_listview);
		chat_listview = (ListView) this.findViewById(R.id.chat_listview);
		catalog_listview.setCacheColorHint(0);
		catalog_listview.setDivider(null);
		chat_listview.setCacheColorHint(0);
		chat_listview.setDivider(null);
		initBomLiner();
		playIdShare = getSharedPreferences("playid.xml", MODE_PRIVATE);
		// A row click does not play anything itself. It installs click listeners on that row's
		// play area and title, so playback starts on a later tap of either. Each install replaces
		// the listeners that view had before.
		catalog_listview.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					final int position, long id) {
				// Lets the row's child views take focus, so their own click listeners can receive
				// taps.
				parent.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
				final RelativeLayout imagePlay = (RelativeLayout) view
						.findViewById(R.id.category_play_img);
				RelativeLayout layout = (RelativeLayout) view
						.findViewById(R.id.category_play_down);
				TextView titleItem = (TextView) view
						.findViewById(R.id.video_catelog_item_title);
				final PlayListDataBean playListDataBean = (PlayListDataBean) parent
						.getItemAtPosition(position);
				if (playListDataBean == null) {
					Toast.makeText(VideoPlayerThreeActivity.this, "视频Id为空",Toast.LENGTH_SHORT).show();
				} else {
					// Trimmed once and shared by both listeners below.
					final String videoId = playListDataBean.getVideo_id().trim();
					imagePlay.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							playDefaultImg.setVisibility(View.GONE);
							// The findVideoId check keeps one database record per video id. A
							// missing pic extra is stored as an empty string.
							boolean result = dbSqliteDao
									.findVideoId(videoId);
							if (!result) {
								Log.e("main", "video...title...="
										+ playListDataBean.getTitle());
								VideoIdBean videoIdBean = new VideoIdBean();
								videoIdBean.setVideoId(videoId);
								videoIdBean.setAid(aid);
								videoIdBean.setCid(cid);
								videoIdBean.setTitle(playListDataBean.getTitle());
								videoIdBean.setStartTime(playListDataBean.getStarttime());
								videoIdBean.setEndTime(playListDataBean.getEndtime());
								if (pic == null) {
									videoIdBean.setPic("");
								} else {
									videoIdBean.setPic(pic);
								}
								dbSqliteDao.addVideoId(videoIdBean);
							}
							// Marks the tapped row as selected. notifyDataSetInvalidated then
							// redraws the list so the highlight moves.
							cataAdapter.setSelectedPosition(position);
							cataAdapter.notifyDataSetInvalidated();
							// commit writes synchronously. The saved id is read by fangDaImg and
							// surfaceCreated and removed by the back key.
							Editor videoEdit = sp.edit();
							videoEdit.putString("videoId", videoId);
							videoEdit.commit();
							// Position 0 makes onPrepared skip the seek and play from the start.
							initPlayInfo(videoId, 0);
							videoProgressBar.setVisibility(View.VISIBLE);
							skbProgress.setProgress(0);
						}
					});
					
					// A title tap runs the same steps as a tap on the play area.
					titleItem.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							playDefaultImg.setVisibility(View.GONE);
							boolean result = dbSqliteDao
									.findVideoId(videoId);
							if (!result) {
								Log.e("main", "video...title...="
										+ playListDataBean.getTitle());
								VideoIdBean videoIdBean = new VideoIdBean();
								videoIdBean.setVideoId(videoId);
								videoIdBean.setAid(aid);
								videoIdBean.setCid(cid);
								videoIdBean.setTitle(playListDataBean.getTitle());
								videoIdBean.setStartTime(playListDataBean.getStarttime());
								videoIdBean.setEndTime(playListDataBean.getEndtime());
								if (pic == null) {
									videoIdBean.setPic("");
								} else {
									videoIdBean.setPic(pic);
								}
								dbSqliteDao.addVideoId(videoIdBean);
							}
							cataAdapter.setSelectedPosition(position);
							cataAdapter.notifyDataSetInvalidated();
							Editor videoEdit = sp.edit();
							videoEdit.putString("videoId", videoId);
							videoEdit.commit();
							initPlayInfo(videoId, 0);
							videoProgressBar.setVisibility(View.VISIBLE);
							skbProgress.setProgress(0);
						}
					});
				}
			}
		});
	}

	/**
	 * Surface taps, both tabs and the ask button go to onClick, and chat row taps go to
	 * onItemClick.
	 */
	private void initBomLiner() {
		surfaceview.setOnClickListener(this);
		chat_dayi.setOnClickListener(this);
		cata_dayi.setOnClickListener(this);
		wechat_dayi.setOnClickListener(this);
		chat_listview.setOnItemClickListener(this);
	}

	/* 获取百度推送的问答列表 */
	private QuestionList ques;
	/**
	 * Written by a pool thread and read on the main thread only after its message arrives.
	 */
	private String ques_list;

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
			// Ignored until prepared. The button image shows the action the next tap will take.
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
		// cata_dayi shows the chat panel and hides the catalog and collect bar, and chat_dayi
		// reverses this.
		case R.id.cata_dayi:
			catalog_lin.setVisibility(View.GONE);
			coll_buy_lin.setVisibility(View.GONE);
			wechat_lin.setVisibility(View.VISIBLE);
			break;

		case R.id.video_shoucang:
			if (this.isConnected()) {
				// Disabled until the COLLECTIONSIGN branch re-enables it, which keeps taps from
				// sending overlapping requests.
				shouCangBut.setEnabled(false);
				ThreadPools.startThread(new ThreadPool() {
					@Override
					public void start() {
						HashMap<String, String> map = new HashMap<String, String>();
						map.put("aid", aid.trim());

						map.put("sctype", "1");
						// For example, isCollect 0 sends type 1, and after a successful reply
						// isCollect becomes 1, so the next tap sends type 0.
						if (isCollect == 0) {
							map.put("type", "1");
						} else {
							map.put("type", "0");
						}

						// mid is the "val" entry in sp, or an empty string when absent.
						map.put("mid", sp.getString("val", ""));
						map.put("cid", cid.trim());
						String backVal = HttpApi.sendDataByHttpClientPost(
								Contracts.COLLECTADDURL, map);
						ResutlCollectBean collectBean = JsonTools
								.collectResult(backVal);
						Log.e("main", "regBean=" + collectBean);
						Message msg = mHandler.obtainMessage();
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
			pushMsg(cid, aid);
			break;
		case R.id.chat_dayi:
			catalog_lin.setVisibility(View.VISIBLE);
			coll_buy_lin.setVisibility(View.VISIBLE);
			wechat_lin.setVisibility(View.GONE);
			break;
		}
	}

	/* 提问对话框 */
	private void pushMsg(final String cid, final String aid) {
		dialog = new Dialog(this, R.style.dialog);
		View view = View.inflate(this, R.layout.question_edit, null);
		question_edit = (EditText) view.findViewById(R.id.question_edit);
		question_cancel = (TextView) view.findViewById(R.id.question_cancel);
		question_ok = (TextView) view.findViewById(R.id.question_ok);
		question_cancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.cancel();
			}
		});
		question_ok.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (question_edit.getText().toString().trim().length() != 0) {
					if (VideoPlayerThreeActivity.this.isConnected()) {
						// questionSending blocks a second question while one is being sent. The PUSH_BD
						// branch clears it after the reply.
						if (!questionSending) {
							questionSending = true;
							ThreadPools.startThread(new ThreadPool() {
								@Override
								public void start() {
									HashMap<String, String> map = new HashMap<String, String>();
									map.put("cid", cid);
									map.put("aid", aid);
									map.put("qid", "0");
									map.put("mid",
											sp.getString("val", ""));
									// The text is read from the EditText on the pool thread, at
									// send time.
									map.put("content", question_edit.getText()
											.toString().trim());

									backVal = HttpApi
											.sendDataByHttpClientPost(
													Contracts.BAIDU_PUSH_QUES,
													map);
									Log.e("push", "backVal=" + backVal);

									Message msg = Message.obtain();
									// unBindResult turns the reply into the SimpleBean that the
									// PUSH_BD branch checks.
									msg.obj = JsonTools.unBindResult(backVal);
									msg.what = PUSH_BD;
									mHandler.sendMessage(msg);
								}
							});
						}
					} else {
						Toast.makeText(VideoPlayerThreeActivity.this, "请先设置网络!!",
								Toast.LENGTH_SHORT).show();
					}
				} else {
					Toast.makeText(VideoPlayerThreeActivity.this, "请输入内容",
							Toast.LENGTH_SHORT).show();
				}
			}
		});
		dialog.setContentView(view);
		dialog.show();
	}

	/**
	 * Same flow as the new-question dialog, but qid is the chosen item's id and the hint names its
	 * author.
	 */
	private void pushMsg(final String cid, final String aid,
			final QuestionListItem item) {
		dialog = new Dialog(this, R.style.dialog);
		View view = View.inflate(this, R.layout.question_edit, null);
		question_edit = (EditText) view.findViewById(R.id.question_edit);
		question_cancel = (TextView) view.findViewById(R.id.question_cancel);
		question_ok = (TextView) view.findViewById(R.id.question_ok);

		// Only the part before the first "@" is shown. For example, "name@host" gives the hint
		// "回复:name".
		if (item.getUsername().contains("@")) {
			String[] split = item.getUsername().split("@");
			question_edit.setHint("回复:" + split[0]);
		} else {
			question_edit.setHint("回复:" + item.getUsername());
		}
		question_cancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.cancel();
			}
		});
		question_ok.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (question_edit.getText().toString().trim().length() != 0) {
					if (VideoPlayerThreeActivity.this.isConnected()) {
						if (!questionSending) {
							questionSending = true;
							ThreadPools.startThread(new ThreadPool() {
								@Override
								public void start() {
									HashMap<String, String> map = new HashMap<String, String>();
									map.put("cid", cid);
									map.put("aid", aid);
									map.put("qid", item.getId());
									map.put("mid",
											sp.getString("val", ""));
									map.put("content", question_edit.getText()
											.toString().trim());

									backVal = HttpApi
											.sendDataByHttpClientPost(
													Contracts.BAIDU_PUSH_QUES,
													map);
									Log.e("push", "backVal=" + backVal);

									Message msg = Message.obtain();
									msg.obj = JsonTools.unBindResult(backVal);
									msg.what = PUSH_BD;
									mHandler.sendMessage(msg);
								}
							});
						}
					} else {
						Toast.makeText(VideoPlayerThreeActivity.this, "请先设置网络!!",
								Toast.LENGTH_SHORT).show();
					}
				} else {
					Toast.makeText(VideoPlayerThreeActivity.this, "请输入内容",
							Toast.LENGTH_SHORT).show();
				}
			}
		});
		dialog.setContentView(view);
		dialog.show();
	}

	/**
	 * Returning false reports the error as not handled here.
	 */
	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		return false;
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		isPrepared = true;
		// A player may seek only once prepared, so the start position waits until now.
		if (playPosition > 0) {
			player.seekTo(playPosition);
		}
		player.start();
		videoProgressBar.setVisibility(View.GONE);
		// Definitions are read only after preparation, when the player has them.
		definitionMap = player.getDefinitions();
	}

	@Override
	public void onBufferingUpdate(MediaPlayer mp, int percent) {
		// The buffered percentage is used directly as the secondary progress value.
		skbProgress.setSecondaryProgress(percent);
	}

	/**
	 * A blank id does nothing. Otherwise isPrepared is cleared before reset, so the timer, play
	 * button and seek bar stop touching the player while it changes source.
	 */
	private void initPlayInfo(String videoId, int playPosition) {
		if (videoId.trim().length() != 0) {
			surfaceHolder = surfaceView.getHolder();
			surfaceHolder.addCallback(this);
			surfaceView.setOnTouchListener(touchListener);
			isPrepared = false;
			if (player == null) {
				player = new DWMediaPlayer();
			}
			try {
				player.setDisplay(surfaceHolder);
				player.setAudioStreamType(AudioManager.STREAM_MUSIC);
				player.setOnBufferingUpdateListener(this);
				player.setOnPreparedListener(this);
			} catch (Exception e) {
				Log.e("videoPlayer", "error", e);
			}
			// reset returns the reused player to its idle state so a new data source can be set.
			player.reset();
			player.setOnErrorListener(this);
			// 播放本地文件
			try {
				if (Environment.MEDIA_MOUNTED.equals(Environment
						.getExternalStorageState())) {
					// For video id "abc" the path is the external storage directory followed by
					// "/CCDownload/abc.mp4".
					String localPath = Environment
							.getExternalStorageDirectory()
							+ "/"
							+ "CCDownload".concat("/").concat(videoId)
									.concat(".mp4");
					// 判断本地文件是否存在
					File file = new File(localPath);
					// Only files already downloaded into CCDownload on external storage are
					// played. If storage is not mounted, or the file is missing or cannot be
					// read, the method returns before prepareAsync, so onPrepared never runs and
					// isPrepared stays false.
					if(!file.exists()){
						return;
					}
					player.setDataSource(localPath);
				} else {
					return;
				}
			} catch (Exception e) {
				e.printStackTrace();
				return;
			}
			// The start position is stored only after a source is set, just before prepareAsync.
			// onPrepared reads it.
			this.playPosition = playPosition;
			player.prepareAsync();
			// Replaces the timer task, which sets playerHandler again.
			initPlayHander();
		}
	}

	/**
	 * playerHandler is created on the main thread, so progress updates that the Timer thread posts
	 * run on the UI thread.
	 */
	private void initPlayHander() {
		playerHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (player != null) {
					int position = player.getCurrentPosition();
					int duration = player.getDuration();
					if (duration > 0) {
						// The position is scaled to the bar's range. With max 100, position 30000
						// ms and duration 120000 ms, the result is 100 * 30000 / 120000 = 25.
						long pos = skbProgress.getMax() * position / duration;
						skbProgress.setProgress((int) pos);
					}
				}
			}
		};
		// A cancelled TimerTask cannot be scheduled again, so the old task is cancelled and a
		// fresh one created each call.
		if (timerTask != null) {
			timerTask.cancel();
		}
		timerTask = new TimerTask() {
			@Override
			public void run() {
				if (isPrepared) {
					playerHandler.sendEmptyMessage(0);
				}
			}
		};
		// Fires at once and then every 1000 ms until cancelled.
		timer.schedule(timerTask, 0, 1000);
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
		// Fixes the surface buffer to the new size and re-attaches it to the player.
		holder.setFixedSize(width, height);
		if (player != null) {
			player.setDisplay(holder);
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		// Resumes only when surfaceDestroyed saved a position. The saved video id is reloaded and
		// onPrepared seeks to that position. The position is reset so a later surface creation
		// does not repeat it.
		if (currentPosition > 0) {
			initPlayInfo(sp.getString("videoId", ""), currentPosition);
			currentPosition = 0;
		}
		Log.i("videoPlayer", "surface created");
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		if (player != null) {
			// Only a playing video saves its position and stops, and a paused one keeps its state.
			// Stopping also clears isPrepared, so controls wait for the next preparation.
			if (player != null && player.isPlaying()) {
				currentPosition = player.getCurrentPosition();
				player.stop();
				isPrepared = false;
			}
		}
	}

	/**
	 * Records the new isDisplay state only after the player reports a positive duration. The
	 * visibility argument does not affect the result.
	 */
	private void setLayoutVisibility(int visibility, boolean isDisplay) {
		if (player != null && player.getDuration() > 0) {
			this.isDisplay = isDisplay;
		}
	}

	/**
	 * progress holds the seek target in milliseconds. With duration 200000 and bar progress 50 of
	 * 100, it is 200000 * 50 / 100 = 100000, and releasing the thumb seeks there.
	 */
	OnSeekBarChangeListener onSeekBarChangeListener = new OnSeekBarChangeListener() {
		int progress = 0;

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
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
				// fromUser is not checked, so timer-driven setProgress calls also refresh the
				// stored target.
				this.progress = player.getDuration()
						* progress / seekBar.getMax();
			}
		}

	};
	private DownloadService.DownloadBinder binder;
	private ServiceConnection serviceConnection;
	/**
	 * Flipped on each surface tap to hide or show the bottom bar.
	 */
	private boolean bottomBarHidden = false;
	private boolean questionSending = false;
	private Intent service;
	private DownloadedReceiver receiver;
	/**
	 * Saved by surfaceDestroyed and consumed by surfaceCreated.
	 */
	private int currentPosition = 0;
	private boolean isDisplay = false;
	/**
	 * Flips isDisplay on each press once prepared. It returns false so the event is not consumed
	 * and the surface's click listener still runs.
	 */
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
			return false;
		}
	};
	/**
	 * Created as a field on the main thread, so messages from pool threads are handled on the UI
	 * thread.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case VIDEOPLAYSIGN:
				videoProgressBar.setVisibility(View.GONE);

				ThreadPools.endThread();
				ResultPlayBean playResult = (ResultPlayBean) msg.obj;
				// A null reply leaves the title, intro, price and catalog unchanged.
				if (playResult != null) {
					videoTitle.setText(playResult.getAlbumInfo().getAlbumTitle()
							.trim());
					videoIntro.setText(playResult.getAlbumInfo().getAlbum_intro()
							.trim());
					videoPrice.setText(String.valueOf(playResult.getAlbumInfo()
							.getMzprice().getPrice()));
					// isCollect is taken from the album's iscollect string.
					isCollect = Integer.parseInt(playResult.getAlbumInfo()
							.getIscollect());
					playDefaultImg.setScaleType(ScaleType.FIT_XY);
					imageLoader.displayImage(playResult.getAlbumInfo().getSmall_ids(),
							playDefaultImg);

					Log.e("main", "playBean=" + playResult.getListData().toString());
					List<PlayListDataBean> listTempData = new ArrayList<PlayListDataBean>();
					List<DownloadInfo> downloadInfos = DataSet.getDownloadInfos();
					// Keeps album entries whose video id matches a download info id, in album
					// order. If the album lists A, B, C and downloads hold C and A, the catalog
					// shows A, C. An entry matched by two download entries is added twice.
					for (int i = 0; i < playResult.getListData().size(); i++) {
						for (int j = 0; j < downloadInfos.size(); j++) {
							if (playResult.getListData().get(i).getVideo_id()
									.equals(downloadInfos.get(j).getVideoId())) {
								listTempData.add(playResult.getListData().get(i));
							}
						}
					}
					// binder is passed as it stands, which is null if the service has not
					// connected yet.
					cataAdapter = new CataAdapter(VideoPlayerThreeActivity.this, displayWidth, listTempData,
							binder);
					catalog_listview.setAdapter(cataAdapter);
				}
				break;
			case PUSH_BD:
				// Only a reply with result 1 means the question was posted. Otherwise the dialog
				// stays open with its text, to be submitted again.
				SimpleBean sendBean = (SimpleBean) msg.obj;
				if (sendBean == null || sendBean.getResult() == null || sendBean.getResult() != 1) {
					Toast.makeText(VideoPlayerThreeActivity.this, "提交失败", Toast.LENGTH_SHORT).show();
					questionSending = false;
					break;
				}
				// 将新的Msg添加到List的顶部
				QuestionListItem item = new QuestionListItem();
				// Reads question_edit from the current dialog before the dialog is cancelled.
				item.setQst_description(question_edit.getText().toString()
						.trim());
				item.setType("ask");
				item.setUsername(sp.getString("username", ""));
				item.setCtime("");
				item.setId(aid);
				item.setParent_id("");
				item.setStrtime("");
				item.setUid("");
				// With no list loaded (not yet, or its request failed) there is none to add it to;
				// the server keeps it.
				dialog.cancel();
				if (ques != null && ques.getDatalist() != null) {
					LinkedList<QuestionListItem> datalist = ques.getDatalist();
					datalist.addFirst(item);
					chat_listview.setAdapter(new WechatAdapter(
							VideoPlayerThreeActivity.this, displayWidth, datalist));
				}
				questionSending = false;
				break;
			case PUSH_BD_QUES_LIST:
				// Each list reply replaces ques, so a later reply discards items added locally.
				ques = JsonTools.baiduQuestionList(ques_list);
				// The list is shown only when the reply parsed and its error field is empty.
				// Otherwise the chat list keeps whatever adapter it had.
				if (ques != null && ques.getError().equals("")) {
					chat_listview.setAdapter(new WechatAdapter(
							VideoPlayerThreeActivity.this, displayWidth, ques
									.getDatalist()));
				}
				break;
			case COLLECTIONSIGN:
				// Re-enables the button for every reply, successful or not.
				shouCangBut.setEnabled(true);
				ResutlCollectBean collectBean = (ResutlCollectBean) msg.obj;
				if (collectBean == null) {
					Toast.makeText(VideoPlayerThreeActivity.this, "收藏失败...",
							Toast.LENGTH_SHORT).show();
				} else if (collectBean.getResult() == 1) {
					Toast.makeText(VideoPlayerThreeActivity.this,
							collectBean.getSuccess(), Toast.LENGTH_SHORT)
							.show();
					if (isCollect == 1) {
						isCollect = 0;
					} else {
						isCollect = 1;
					}
				} else {
					Toast.makeText(VideoPlayerThreeActivity.this,
							collectBean.getError(), Toast.LENGTH_SHORT).show();
					isCollect = 1;
				}
				break;
			}
		}
	};

	/**
	 * Shows a toast for three known download error codes. Other codes, and intents without the
	 * extra (which default to -1), show nothing.
	 */
	private class DownloadedReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			int errorCode = intent.getIntExtra("errorCode", -1);
			if (errorCode == ErrorCode.NETWORK_ERROR.Value()) {
				Toast.makeText(context, "网络异常，请检查", Toast.LENGTH_SHORT)
						.show();
			} else if (errorCode == ErrorCode.PROCESS_FAIL.Value()) {
				Toast.makeText(context, "下载失败，请重试", Toast.LENGTH_SHORT)
						.show();
			} else if (errorCode == ErrorCode.INVALID_REQUEST.Value()) {
				Toast.makeText(context, "下载失败，请检查帐户信息", Toast.LENGTH_SHORT)
						.show();
			}
		}
	}

	/**
	 * The back key removes the saved video id, so fangDaImg finds none after leaving, then
	 * finishes. Other keys go to the default handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Editor videoEdit = sp.edit();
			videoEdit.remove("videoId");
			videoEdit.commit();
			finish();
			result = true;
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The chat adapter is built from this same datalist, so the row position indexes it
		// directly.
		QuestionListItem item = ques.getDatalist().get(position);
		if (!item.getUsername().equals(sp.getString("regname", ""))) { // 若是自己发的就不回复了
			pushMsg(ques.getCid(), ques.getAid(), item);
		}
	}
}

/*
 * Plays one video full screen. onCreate reads videoId, title and isLocalPlay from the intent,
 * wires the views and prepares the player asynchronously from a local path or from online play
 * info; onPrepared sets isPrepared and starts playback, and every control checks that flag first.
 * A one-second timer posts to playerHandler, which updates the seek bar and elapsed time on the
 * main thread; onDestroy stops the timer before releasing the player.
 */
package com.cn.solmevik.play;

import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.bokecc.sdk.mobile.play.DWMediaPlayer;
import com.cn.solmevik.BaseActivity;
import com.cn.solmevik.R;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 全屏播放：在线视频按 videoId 经 DWMediaPlayer 播放，本地视频（isLocalPlay）播放 CCDownload 下的文件
 */
public class MediaPlayActivity extends BaseActivity implements
		View.OnClickListener, MediaPlayer.OnPreparedListener,
		MediaPlayer.OnErrorListener, SurfaceHolder.Callback {
	private DWMediaPlayer player;
	private SurfaceView surfaceView;
	/** 播放 按钮 */
	private ImageView playOp;
	private SeekBar skbProgress;
	/** 已播放 、 总时长 、 标题 */
	private TextView playDuration, videoDuration, videoTitle;
	private boolean isPrepared;
	private Timer timer = new Timer();
	/** 每秒 刷新 进度 */
	private Handler playerHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Ticks can arrive before preparation or after release; both are skipped.
			if (player == null || !isPrepared) {
				return;
			}
			int position = player.getCurrentPosition();
			int duration = player.getDuration();
			if (duration > 0) {
				// Computed in long so large positions do not overflow int: with a max of 100,
				// 30000 of 120000 ms gives 25.
				long pos = (long) skbProgress.getMax() * position / duration;
				skbProgress.setProgress((int) pos);
			}
			playDuration.setText(formatTime(position));
		}
	};
	private SeekBar.OnSeekBarChangeListener onSeekBarChangeListener = new SeekBar.OnSeekBarChangeListener() {
		// Target position in milliseconds, updated while the bar moves and used when the finger
		// lifts.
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
			// 进度条位置换算为播放位置（毫秒），松手时再跳转
			if (isPrepared) {
				// Example: 120000 ms and 25 of 100 give 30000 ms. fromUser is not checked, so the
				// timer's setProgress calls also update this value.
				this.progress = (int) ((long) player.getDuration() * progress / seekBar.getMax());
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.media_play);
		String videoId = getIntent().getStringExtra("videoId");
		boolean isLocalPlay = getIntent().getBooleanExtra("isLocalPlay", false);
		findViewById(R.id.media_back).setOnClickListener(this);
		videoTitle = (TextView) findViewById(R.id.media_title);
		videoTitle.setText(getIntent().getStringExtra("title"));
		playOp = (ImageView) findViewById(R.id.media_play_btn);
		playOp.setImageResource(R.drawable.btn_play);
		playOp.setOnClickListener(this);
		skbProgress = (SeekBar) findViewById(R.id.media_seekbar);
		skbProgress.setOnSeekBarChangeListener(onSeekBarChangeListener);
		playDuration = (TextView) findViewById(R.id.media_played_time);
		videoDuration = (TextView) findViewById(R.id.media_total_time);
		surfaceView = (SurfaceView) findViewById(R.id.media_surface);
		surfaceView.getHolder().addCallback(this);

		player = new DWMediaPlayer();
		player.setAudioStreamType(AudioManager.STREAM_MUSIC);
		player.setOnPreparedListener(this);
		player.setOnErrorListener(this);
		// Online play without a network stops here, so nothing is prepared and the timer below is
		// never scheduled.
		if (!isLocalPlay && !isConnected()) {
			Toast.makeText(this, "请先设置网络!!", Toast.LENGTH_SHORT).show();
			return;
		}
		try {
			if (isLocalPlay) {
				// 播放本地文件
				player.setDataSource(MediaUtil.getVideoPath(videoId));
			} else {
				player.setVideoPlayInfo(videoId, "YOUR_USER_ID",
						"YOUR_API_KEY", this);
			}
			/** 不适用同步加载使用异步加载 */
			player.prepareAsync();
		} catch (Exception e) {
			Log.e("mediaPlay", "error", e);
			Toast.makeText(this, "视频无法播放", Toast.LENGTH_SHORT).show();
		}
		// The TimerTask runs on the timer's own thread, so it only posts a message and the handler
		// touches the views.
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				playerHandler.sendEmptyMessage(0);
			}
		}, 0, 1000);
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		isPrepared = true;
		player.start();
		playOp.setImageResource(R.drawable.btn_pause);
		videoDuration.setText(formatTime(player.getDuration()));
	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		Toast.makeText(this, "视频无法播放", Toast.LENGTH_SHORT).show();
		// Returning false leaves the error unhandled, so MediaPlayer goes on to call its
		// completion listener; none is set here.
		return false;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.media_back:
			finish();
			break;
		case R.id.media_play_btn:
			// 准备好之前点击无效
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
		default:
			break;
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		// Pausing here is not undone on return; playback resumes only when play is pressed.
		if (isPrepared && player.isPlaying()) {
			player.pause();
			playOp.setImageResource(R.drawable.btn_play);
		}
	}

	@Override
	protected void onDestroy() {
		// Timer first so no new tick is queued after release; removeMessages drops ticks already
		// queued.
		timer.cancel();
		playerHandler.removeMessages(0);
		if (player != null) {
			isPrepared = false;
			player.release();
			player = null;
		}
		super.onDestroy();
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		if (player != null) {
			// The surface can be created after onCreate has built the player, so the display is
			// attached once the surface exists.
			player.setDisplay(holder);
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		if (player != null) {
			player.setDisplay(null);
		}
	}

	/**
	 * 毫秒转为 mm:ss，如 83000 为 01:23
	 */
	private static String formatTime(int ms) {
		// Partial seconds are dropped, so 83999 also gives 01:23; minutes keep counting past an
		// hour, e.g. 3723000 gives 62:03.
		int seconds = ms / 1000;
		return String.format("%02d:%02d", seconds / 60, seconds % 60);
	}
}

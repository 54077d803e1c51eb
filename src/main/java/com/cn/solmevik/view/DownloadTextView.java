package com.cn.solmevik.view;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.TextView;

import com.cn.solmevik.R;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 自定义View - TextView <br><br>
 * 
 * 作用: 实现一个动画,表征正在下载 
 *
 */
public class DownloadTextView extends TextView {

	public static final int DOANLOADING = 1; 
	public static final int DOANLOAD_FINISH = 2;
	public static final int DOANLOAD_CANCEL = 3;
	
	private Timer timer;
	
	private TimerTask task;
	
	/**
	 * Twelve frames; at one frame per 200 ms a full cycle takes 2.4 s.
	 */
	private int[] frames = {R.drawable.jt0001, R.drawable.jt0005, 
			R.drawable.jt0009, R.drawable.jt0013, R.drawable.jt0017, R.drawable.jt0021, 
			R.drawable.jt0025, R.drawable.jt0029, R.drawable.jt0033, R.drawable.jt0037, 
			R.drawable.jt0041, R.drawable.jt0045};
	
	
	private int frameIndex = 0;
	
	private boolean isRunning = false;
	
	
	
	/**
	 * Bound to the looper of the thread that creates the view, so frames are set on that thread,
	 * not the timer thread.
	 */
	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// A frame still queued when the timer is cancelled is dropped, so it cannot cover the
			// idle background that stopDownload or cancelDownload has just set.
			if (msg.what == DOANLOADING && isRunning) {
				// The timer thread resets frameIndex but this thread increments it, so the index is
				// clamped again before use.
				setBackgroundResource(frames[frameIndex < frames.length ? frameIndex : 0]);
				frameIndex++;
			}
			
		}
	};
	
	
	
	public DownloadTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public DownloadTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public DownloadTextView(Context context) {
		super(context);
	}
	
	public void stopDownload() {
		setBackgroundResource(R.drawable.grid_item_text);
		cancelTimer();
	}
	
	public void cancelDownload() {
		setBackgroundResource(R.drawable.grid_item_text);
		cancelTimer();
	}
	
	/**
	 * A cancelled Timer cannot be rescheduled, so both fields are cleared to let startDownload
	 * create new ones.
	 */
	private void cancelTimer() {
		if (null != timer) {
			isRunning = false;
			timer.cancel();
			task.cancel();
			timer = null;
			task = null;
		}
	}
	
	
	public synchronized void startDownload() {
		// Calls made while the timer is running do nothing. frameIndex is not reset, so the
		// animation resumes from its last frame.
		if (null == timer) {
			isRunning = true;
			Log.e("DownloadTextView", "timer run");
			timer = new Timer();
			task = new TimerTask() {
				
				@Override
				public void run() {
					
					if (frameIndex >= frames.length) {
						frameIndex = 0;
					}
					handler.sendEmptyMessage(DOANLOADING);
				}
			};
			// First frame after 100 ms, then one every 200 ms.
			timer.schedule(task, 100, 200);
		}
		
	}

	public boolean isRunning() {
		return isRunning;
	}
	
}

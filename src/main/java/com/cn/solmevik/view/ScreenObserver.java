/*
 * Forwards the system's screen-on and screen-off broadcasts to a single listener. The caller
 * builds it with a context and then calls requestScreenStateUpdate, which stores the listener and
 * registers the receiver for both actions. From then on, each broadcast becomes a call to
 * onScreenOn or onScreenOff.
 */
package com.cn.solmevik.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

/**
 * 监听屏幕状态: reports screen on / screen off through a BroadcastReceiver.
 */
public class ScreenObserver {

	private Context mContext;
	private ScreenStateListener mScreenStateListener;
	private BroadcastReceiver mScreenReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (Intent.ACTION_SCREEN_ON.equals(intent.getAction())) {
				mScreenStateListener.onScreenOn();
			} else if (Intent.ACTION_SCREEN_OFF.equals(intent.getAction())) {
				mScreenStateListener.onScreenOff();
			}
		}
	};

	public ScreenObserver(Context context) {
		mContext = context;
	}

	/**
	 * Registers the receiver; later screen changes go to the listener.
	 */
	public void requestScreenStateUpdate(ScreenStateListener listener) {
		// The listener is stored before registerReceiver, so the receiver never runs before it is
		// set.
		mScreenStateListener = listener;
		IntentFilter filter = new IntentFilter();
		filter.addAction(Intent.ACTION_SCREEN_ON);
		filter.addAction(Intent.ACTION_SCREEN_OFF);
		mContext.registerReceiver(mScreenReceiver, filter);
	}

	/** 屏幕状态的回调 **/
	public interface ScreenStateListener {
		void onScreenOn();

		void onScreenOff();
	}
}

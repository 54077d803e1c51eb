/*
 * Sets sp, displayWidth and a saved context in onAttach, so subclasses can use them only after
 * attach; isConnected reads the active network through that context and is true only when one
 * exists and is connected.
 */
package com.cn.solmevik.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.app.Fragment;

/**
 * 所有碎片的父类：配置文件、屏幕宽度与网络状态
 */
public class BaseFragment extends Fragment {
    /** 配置文件 config */
    protected SharedPreferences sp;
    /** 屏幕宽度（像素） */
    protected int displayWidth;
    private Context context;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The application context rather than the activity is kept, so this field does not hold
        // the activity.
        context = activity.getApplicationContext();
        sp = activity.getSharedPreferences("config", Context.MODE_PRIVATE);
        displayWidth = activity.getResources().getDisplayMetrics().widthPixels;
    }

    /**
     * 是否有可用网络
     */
    public boolean isConnected() {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}

/*
 * Base for the app's activities. onCreate loads the "config" preferences, reads the screen size in
 * pixels, fetches the shared ImageLoader and registers the activity with App so that App.exitApp
 * can finish it; onDestroy removes it again. Subclasses must call super.onCreate before they use
 * these fields.
 */
package com.cn.solmevik;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.DisplayMetrics;

import com.cn.solmevik.app.App;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * 所有界面的父类：配置文件、屏幕尺寸、图片加载器、网络与版本信息
 */
public class BaseActivity extends FragmentActivity {
    /** 配置文件 config */
    protected SharedPreferences sp;
    /** 屏幕宽高（像素） */
    protected int displayWidth;
    protected int displayHeight;
    protected ImageLoader imageLoader;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Subclasses read the user value stored under "val" from these preferences.
        sp = getSharedPreferences("config", MODE_PRIVATE);
        DisplayMetrics dm = getResources().getDisplayMetrics();
        displayWidth = dm.widthPixels;
        displayHeight = dm.heightPixels;
        imageLoader = ImageLoader.getInstance();
        // Registering here lets App.exitApp finish every open screen at once.
        App.addActivity(this);
    }

    @Override
    protected void onDestroy() {
        // The activity is removed before the parent's teardown, so exitApp never finishes a
        // destroyed screen.
        App.removeActivity(this);
        super.onDestroy();
    }

    /**
     * 是否有可用网络
     */
    public boolean isConnected() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        // getActiveNetworkInfo returns null when no network is active, which counts as not
        // connected.
        return info != null && info.isConnected();
    }

    /**
     * 版本号，取不到时为0
     */
    public int getVersionCode() {
        try {
            return getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }

    /**
     * 版本名称，取不到时为空串
     */
    public String getVersion() {
        try {
            return getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }
}

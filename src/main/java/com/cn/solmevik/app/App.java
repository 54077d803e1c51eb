/*
 * The Application class. At start it sets up the shared ImageLoader and creates the cache
 * directory. It also keeps a static list of open activities so that exitApp can finish them all.
 */
package com.cn.solmevik.app;

import android.app.Activity;
import android.app.Application;

import com.cn.solmevik.contract.Contracts;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 应用入口：初始化图片加载器与缓存目录，并记录打开的界面以便一次退出
 */
public class App extends Application {
    /** 当前打开的界面 */
    private static final List<Activity> activityList = new ArrayList<Activity>();

    @Override
    public void onCreate() {
        super.onCreate();
        // The isInited guard keeps the loader from being initialised a second time.
        if (!ImageLoader.getInstance().isInited()) {
            ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
        }
        // mkdirs also creates any missing parent directories; it does nothing when the directory
        // exists, and its result is ignored.
        new File(Contracts.cache).mkdirs();
    }

    public static void addActivity(Activity activity) {
        activityList.add(activity);
    }

    public static void removeActivity(Activity activity) {
        activityList.remove(activity);
    }

    /**
     * 关闭所有打开的界面
     */
    public static void exitApp() {
        // It iterates over a copy, so removeActivity calls made while finishing cannot change the
        // list being walked.
        for (Activity activity : new ArrayList<Activity>(activityList)) {
            activity.finish();
        }
        activityList.clear();
    }
}

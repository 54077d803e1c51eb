/*
 * Fetches one image from the URL given as the first execute argument: onPreExecute and
 * onPostExecute call back on the main thread, and doInBackground downloads and decodes on a worker
 * thread. Any failure, including a non-200 reply, a timeout or undecodable data, reaches the
 * callback as null.
 */
package com.cn.solmevik.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 下载一张网络图片，结果（失败时为 null）交给回调
 */
public class LoadImageAsyncTask extends AsyncTask<String, Void, Bitmap> {

    public interface LoadImageAsynTaskCallBack {
        /** 开始下载前，在主线程调用 */
        void beforeImageLoad();

        /** 下载结束后，在主线程调用；失败时 bitmap 为 null */
        void onImageLoaded(Bitmap bitmap);
    }

    private LoadImageAsynTaskCallBack callBack;

    public LoadImageAsyncTask(LoadImageAsynTaskCallBack callBack) {
        this.callBack = callBack;
    }

    @Override
    protected void onPreExecute() {
        callBack.beforeImageLoad();
    }

    @Override
    protected Bitmap doInBackground(String... params) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(params[0]).openConnection();
            // 5 s to connect and 10 s per read, so a stalled server ends as null instead of
            // blocking the task.
            conn.setConnectTimeout(5000);
            conn.setReadTimeout(10000);
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            InputStream is = conn.getInputStream();
            Bitmap bitmap = BitmapFactory.decodeStream(is);
            is.close();
            return bitmap;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            // Runs on every path, including the early null return.
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    @Override
    protected void onPostExecute(Bitmap result) {
        callBack.onImageLoaded(result);
    }
}

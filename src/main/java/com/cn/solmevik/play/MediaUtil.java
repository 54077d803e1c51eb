/*
 * Grabs a video frame by calling MediaMetadataRetriever through reflection, and builds paths for
 * .mp4 files named by an id inside a CCDownload folder on external storage. createFile and
 * getVideoPath compute the same path; the first returns a File, or null when storage is not
 * mounted, and the second a String, or an empty one. Both create the folder when it is missing,
 * but neither creates the file.
 */
package com.cn.solmevik.play;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;

import java.io.File;
import java.lang.reflect.Method;

public class MediaUtil {
    // Uses MediaMetadataRetriever through reflection to grab a frame from the video
    public static Bitmap getVideoFirstFrame(Context context, Uri uri) {
        Object retriever = null;
        Method getFrameAtTime = null;
        Method release = null;
        Method setDataSource = null;
        Bitmap bitmap = null;
        try {
            retriever = Class.forName("android.media.MediaMetadataRetriever")
                    .newInstance();
            // release is looked up right after the instance is made, so whenever release is
            // non-null retriever is too, and the finally block can free it even if a later step
            // throws.
            release = Class.forName("android.media.MediaMetadataRetriever")
                    .getMethod("release");
            setDataSource = Class
                    .forName("android.media.MediaMetadataRetriever").getMethod(
                            "setDataSource", Context.class, Uri.class);
            setDataSource.invoke(retriever, context, uri);
            getFrameAtTime = Class.forName("android.media.MediaMetadataRetriever")
                    .getMethod("getFrameAtTime");
            // Runs only after setDataSource succeeded and uses the no-argument overload. A failure
            // in any step leaves bitmap null.
            bitmap = (Bitmap) getFrameAtTime.invoke(retriever);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (release != null) {
                try {
                    release.invoke(retriever);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return bitmap;
    }
    /**
     * 创建视频文件存储路径
     */
	public static File createFile(String vid){
		File destDir=null;
		File videoFile=null;
		String videoPath=null;
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())){
			destDir=Environment.getExternalStorageDirectory();
			File videoDir = new File(destDir+"/CCDownload");
			if (!videoDir.exists()) {
				videoDir.mkdir();
			}
			// For vid "abc" this gives <external storage>/CCDownload/abc.mp4.
			videoPath = videoDir +"/"+ vid +".mp4";
			videoFile = new File(videoPath);
		}
		return videoFile;
	}
	/**
	 * 返回创建的文件路径
	 */
	public static String getVideoPath(String vid){
		File destDir=null;
		// Stays empty when storage is not mounted, so callers should check for an empty path.
		String path ="";
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())){
			destDir=Environment.getExternalStorageDirectory();
			File videoDir = new File(destDir+"/CCDownload");
			if (!videoDir.exists()) {
				videoDir.mkdir();
			}
			 path = videoDir + "/" + vid + ".mp4";
		}
		return path;
	}
}

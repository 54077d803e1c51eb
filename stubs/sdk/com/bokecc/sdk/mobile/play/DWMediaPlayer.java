// Stand-in for the video cloud SDK's player (outside video SDK, not available here).
// A MediaPlayer that plays a video id from the app's server: Contracts.URL + "video/" + id + ".mp4".
package com.bokecc.sdk.mobile.play;

import android.content.Context;
import android.media.MediaPlayer;
import android.util.Log;

import com.cn.solmevik.contract.Contracts;

import java.io.IOException;
import java.util.Collections;
import java.util.Map;

public class DWMediaPlayer extends MediaPlayer {

    /**
     * 设置要播放的视频：以服务器上该视频的地址为数据源（userId、apiKey 不用）
     */
    public void setVideoPlayInfo(String videoId, String userId, String apiKey, Context context) {
        try {
            setDataSource(Contracts.URL + "video/" + videoId + ".mp4");
        } catch (IOException e) {
            Log.e("DWMediaPlayer", "setDataSource", e);
        }
    }

    /**
     * 清晰度名称到编号：服务器的视频只有一种清晰度
     */
    public Map<String, Integer> getDefinitions() {
        return Collections.singletonMap("标清", 1);
    }
}

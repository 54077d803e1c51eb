// Stand-in for the Baidu push service SDK (outside push service, not available here).
// startWork registers nothing; no push message ever arrives.
package com.baidu.android.pushservice;

import android.content.Context;

public class PushManager {

    /** 启动推送服务：替身中不做任何事 */
    public static void startWork(Context context, int loginType, String apiKey) {
    }
}

// Stand-in for the Umeng analytics SDK (outside analytics service, not available here).
// Nothing is collected or sent.
package com.umeng.analytics;

import android.content.Context;

public class MobclickAgent {

    /** 更新在线参数：替身中不做任何事 */
    public static void updateOnlineConfig(Context context) {
    }
}

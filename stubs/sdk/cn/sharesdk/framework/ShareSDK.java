// Stand-in for ShareSDK (outside sign-in/share SDK, not available here).
// Here it only hands out a Platform by name; there is nothing to initialise.
package cn.sharesdk.framework;

import android.content.Context;

public class ShareSDK {

    /** 无需初始化 */
    public static void initSDK(Context context) {
    }

    /** 按名称（QQ.NAME、SinaWeibo.NAME）取得平台 */
    public static Platform getPlatform(String name) {
        return new Platform(name);
    }
}

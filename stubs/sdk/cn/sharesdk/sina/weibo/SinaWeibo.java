// Stand-in for ShareSDK's Sina Weibo platform (outside sign-in SDK, not available here).
// Only the platform name, which LoginActivity passes to ShareSDK.getPlatform and compares.
package cn.sharesdk.sina.weibo;

public class SinaWeibo {
    public static final String NAME = "SinaWeibo";
}

// Stand-in for ShareSDK's QQ platform (outside sign-in SDK, not available here).
// Only the platform name, which LoginActivity passes to ShareSDK.getPlatform and compares.
package cn.sharesdk.tencent.qq;

public class QQ {
    public static final String NAME = "QQ";
}

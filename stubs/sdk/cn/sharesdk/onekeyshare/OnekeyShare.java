// Stand-in for ShareSDK's OnekeyShare share panel (outside share SDK, not available here).
// Takes the share settings the adapters give and does nothing: show() opens no panel and shares nothing.
package cn.sharesdk.onekeyshare;

import android.content.Context;

public class OnekeyShare {

    public void disableSSOWhenAuthorize() {
    }

    public void setNotification(int icon, String title) {
    }

    public void setTitleUrl(String titleUrl) {
    }

    public void setText(String text) {
    }

    public void setImagePath(String imagePath) {
    }

    public void setSilent(boolean silent) {
    }

    /** 不打开分享面板 */
    public void show(Context context) {
    }
}

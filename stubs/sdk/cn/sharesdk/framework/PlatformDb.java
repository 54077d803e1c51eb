// Stand-in for ShareSDK's per-platform user record (outside sign-in SDK, not available here).
// Holds the fixed stand-in user that Platform.showUser signs in; the id carries the platform name.
package cn.sharesdk.framework;

public class PlatformDb {
    private final String platformName;

    PlatformDb(String platformName) {
        this.platformName = platformName;
    }

    public String getUserId() {
        return platformName.toLowerCase() + "-standin-user";
    }

    public String getUserName() {
        return "替身用户";
    }

    /** 头像地址（替身用户没有头像，空串） */
    public String getUserIcon() {
        return "";
    }

    /** m 男，f 女 */
    public String getUserGender() {
        return "m";
    }

    /**
     * The token is fixed even before showUser runs, whereas ShareSDK's PlatformDb holds what an
     * authorization stored.
     */
    public String getToken() {
        return platformName.toLowerCase() + "-standin-token";
    }

    public String getTokenSecret() {
        return platformName.toLowerCase() + "-standin-secret";
    }
}

// Stand-in for ShareSDK's Platform (outside sign-in SDK, not available here).
// showUser authorizes at once, on the calling thread, as a fixed stand-in user of this platform.
package cn.sharesdk.framework;

import java.util.HashMap;

public class Platform {
    /** onComplete 的 action：取得了用户信息 */
    public static final int ACTION_USER_INFOR = 8;

    private final String name;
    private final PlatformDb db;
    private PlatformActionListener listener;

    Platform(String name) {
        this.name = name;
        this.db = new PlatformDb(name);
    }

    public String getName() {
        return name;
    }

    /** 授权后的用户信息 */
    public PlatformDb getDb() {
        return db;
    }

    public void setPlatformActionListener(PlatformActionListener listener) {
        this.listener = listener;
    }

    /** 单点登录设置，替身中不起作用 */
    public void SSOSetting(boolean disabled) {
    }

    /** 授权并取得用户信息：直接以替身用户回调 onComplete */
    public void showUser(String account) {
        if (listener == null) {
            return;
        }
        HashMap<String, Object> res = new HashMap<String, Object>();
        res.put("id", db.getUserId());
        res.put("nickname", db.getUserName());
        res.put("icon", db.getUserIcon());
        res.put("gender", db.getUserGender());
        // Only onComplete is ever called here, unlike ShareSDK, where a failed or cancelled
        // sign-in reports through onError or onCancel.
        listener.onComplete(this, ACTION_USER_INFOR, res);
    }
}

// Stand-in for the Baidu location SDK's client (outside location service, not available here).
// start() delivers one fixed stand-in location ("北京市海淀区") to the registered listeners
// on the main looper; stop() drops a delivery not yet made.
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {
    /** 替身位置的地址 */
    static final String ADDRESS = "北京市海淀区";

    private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable deliver = new Runnable() {
        @Override
        public void run() {
            BDLocation location = new BDLocation(ADDRESS);
            for (BDLocationListener listener : new ArrayList<BDLocationListener>(listeners)) {
                listener.onReceiveLocation(location);
            }
        }
    };

    public LocationClient(Context context) {
    }

    public void registerLocationListener(BDLocationListener listener) {
        listeners.add(listener);
    }

    /** 选项不影响替身的结果 */
    public void setLocOption(LocationClientOption option) {
    }

    /** 开始定位：在主线程送出一次位置 */
    public void start() {
        // Each call posts exactly one delivery, whereas Baidu's client keeps reporting at the scan
        // span until stop().
        handler.post(deliver);
    }

    /** 停止定位：撤回还没送出的位置 */
    public void stop() {
        handler.removeCallbacks(deliver);
    }
}

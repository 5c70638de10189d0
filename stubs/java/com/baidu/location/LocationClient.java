// Stand-in for the Baidu Location SDK's LocationClient (not served): the location engine is absent, so no fix is ever found.
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Without the Baidu location engine no position can be found: each start reports one location of
 * type {@link BDLocation#TypeCriteriaException} (no usable fix) to the listeners, on the main thread.
 */
public final class LocationClient {
    private static boolean agreePrivacy;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<BDAbstractLocationListener> listeners = new CopyOnWriteArrayList<>();
    private LocationClientOption option = new LocationClientOption();
    private boolean started;

    public LocationClient(Context context) {
        if (!agreePrivacy) {
            throw new IllegalStateException("LocationClient.setAgreePrivacy(true) must be called first");
        }
    }

    public static void setAgreePrivacy(boolean agree) {
        agreePrivacy = agree;
    }

    public void registerLocationListener(BDAbstractLocationListener listener) {
        listeners.add(listener);
    }

    public void unRegisterLocationListener(BDAbstractLocationListener listener) {
        listeners.remove(listener);
    }

    public void setLocOption(LocationClientOption option) {
        this.option = option;
    }

    public boolean isStarted() {
        return started;
    }

    public void start() {
        started = true;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (!started) {
                    return;
                }
                BDLocation noFix = new BDLocation(BDLocation.TypeCriteriaException);
                for (BDAbstractLocationListener listener : listeners) {
                    listener.onReceiveLocation(noFix);
                }
                // A scan span of 1000 ms or more leaves the client started but reports nothing
                // more, while the Baidu client keeps locating at that interval.
                if (option.scanSpan < 1000) {
                    started = false;
                }
            }
        });
    }

    public void stop() {
        started = false;
    }
}

/*
 * Keeps the last known service level and, on a level-changed broadcast, reads the old and new int
 * extras, maps them to ServiceLevel values and invokes the callback only when the new level is
 * valid and differs from the stored one. The stored level is updated before the callback runs, so
 * repeated broadcasts of the same level fire once.
 */
package com.evernote.android.multishotcamera;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.evernote.android.arch.log.compat.Logger;
import com.evernote.android.multishotcamera.util.EvernoteAppHelper;
import com.evernote.edam.type.ServiceLevel;

/**
 * Notifies the callback when the broadcast service level differs from the known one.
 */
public class ServiceLevelReceiver extends BroadcastReceiver {

    public static final String ACTION_SERVICE_LEVEL_CHANGED = "com.obnevio.everconnection.action.ACTION_SERVICE_LEVEL_CHANGED";
    public static final String EXTRA_SERVICE_LEVEL_OLD = "EXTRA_SERVICE_LEVEL_OLD";
    public static final String EXTRA_SERVICE_LEVEL_NEW = "EXTRA_SERVICE_LEVEL_NEW";

    private EvernoteAppHelper.Callback mCallback;
    private ServiceLevel mServiceLevel;

    public ServiceLevelReceiver(ServiceLevel serviceLevel, EvernoteAppHelper.Callback callback) {
        mServiceLevel = serviceLevel;
        mCallback = callback;
        Logger.d("Create with initial level: %s", serviceLevel);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (!ACTION_SERVICE_LEVEL_CHANGED.equals(action)) {
            return;
        }

        // A missing extra yields -1, which findByValue does not map to a level.
        int oldValue = intent.getIntExtra(EXTRA_SERVICE_LEVEL_OLD, -1);
        int newValue = intent.getIntExtra(EXTRA_SERVICE_LEVEL_NEW, -1);

        ServiceLevel oldLevel = ServiceLevel.findByValue(oldValue);
        ServiceLevel newlevel = ServiceLevel.findByValue(newValue);
        Logger.d("Service level changed, new = %s, old = %s", newlevel, oldLevel);

        // Only the new level is required; an unknown old level still reaches the callback, as
        // null.
        if (newlevel == null) {
            return;
        }

        // When the initial level was null, any valid new level counts as a change; the callback is
        // optional and may be null.
        if (!newlevel.equals(mServiceLevel)) {
            mServiceLevel = newlevel;
            if (mCallback != null) {
                mCallback.onServiceLevelChanged(newlevel, oldLevel);
            }
        }
    }

}

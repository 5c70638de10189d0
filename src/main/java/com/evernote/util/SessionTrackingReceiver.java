package com.evernote.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

/**
 * A broadcast receiver that listens for session tracking events.
 */
public class SessionTrackingReceiver extends BroadcastReceiver {

    public static final String TAG = "SessionTrackingReceiver";

    /**
     * Action to receive this receiver and log activity to session tracking.
     */
    public static final String ACTION_SESSION_EVENT_BROADCAST = "com.evernote.session.SESSION_EVENT";

    /**
     * Extra key to be sent with the {@link #ACTION_SESSION_EVENT_BROADCAST}.
     * The value of this extra should be the String package name of the sender application.
     */
    public static final String EXTRA_CALLING_APP_PACKAGE_NAME = "packageName";

    @Override
    public void onReceive(Context context, Intent intent) {
        // The broadcast is acted on only when it carries a non-empty package name extra and
        // EDAMUsage is available. Otherwise the error is logged and it returns.
        Log.d(TAG, "onReceive() action=" + intent.getAction());
        Bundle extras = intent.getExtras();
        if (extras != null && extras.containsKey(EXTRA_CALLING_APP_PACKAGE_NAME)) {
            // Any exception is logged here, so it never escapes onReceive().
            try {
                String packageName = extras.getString(EXTRA_CALLING_APP_PACKAGE_NAME);
                if (TextUtils.isEmpty(packageName)) {
                    Log.e(TAG, "Package name is empty");
                    return;
                }
                EDAMUsage usage = EDAMUsage.getInstance();
                if (usage == null) {
                    Log.e(TAG, "EDAMUsage is null");
                    return;
                }

                usage.event(packageName);
            } catch (Exception exception) {
                Log.e(TAG, "error updating session count", exception);
            }
        } else {
            Log.e(TAG, "no extra, must include EXTRA_CALLING_APP_PACKAGE_NAME extra");
        }
    }
}

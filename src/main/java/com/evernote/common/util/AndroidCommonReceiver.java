/*
 * Handles install and upgrade broadcasts shared between apps, and acts only when the calling app
 * id in the extras maps to the app this receiver runs in. An install request asks MarketUtils to
 * install the app named by EXTRA_APP_ID. An upgrade request asks MarketUtils to update the current
 * app. Every rejected broadcast is only logged.
 */
package com.evernote.common.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.evernote.android.arch.log.compat.Logger;

public class AndroidCommonReceiver extends BroadcastReceiver {

    public static final String TAG = "AndroidCommonReceiver";
    /**
     * The action strings and extra keys are the contract with senders, so a change here stops
     * broadcasts that use the old values from matching.
     */
    public static final String ACTION_INSTALL_BROADCAST = "com.evernote.common.ACTION_INSTALL_BROADCAST";
    public static final String ACTION_UPGRADE_BROADCAST = "com.evernote.common.ACTION_UPGRADE_BROADCAST";
    public static final String EXTRA_CALLING_APP_ID = "EXTRA_CALLING_APP_ID";
    public static final String EXTRA_APP_ID = "EXTRA_APP_ID";

    public AndroidCommonReceiver() {
        super();
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        Logger.v("onReceive() action=" + action);
        Bundle extras = intent.getExtras();

        // Without the calling app id the receiver cannot tell which app the broadcast targets, so
        // it ignores the broadcast.
        if (extras != null && extras.containsKey(EXTRA_CALLING_APP_ID)) {
            try {
                int callingAppId = extras.getInt(EXTRA_CALLING_APP_ID);
                // Any IllegalArgumentException raised while mapping ids falls to the catch below,
                // so a malformed broadcast is only logged.
                MarketUtils.App app = MarketUtils.App.intToApp(callingAppId);
                // Broadcasts from or for any other app are ignored.
                if (app == MarketUtils.getCurrentApp(context)) {
                    if (action != null) {
                        if (action.equals(ACTION_INSTALL_BROADCAST)) {
                            // An install request that names no target app id does nothing.
                            if (extras.containsKey(EXTRA_APP_ID)) {
                                int appId = extras.getInt(EXTRA_APP_ID);
                                MarketUtils.App installApp = MarketUtils.App.intToApp(appId);

                                // A null mapping means the id named no known app, so nothing is
                                // installed.
                                if (installApp != null) {
                                    if (action.equals(ACTION_INSTALL_BROADCAST)) {
                                        MarketUtils.installApp(context, installApp);
                                    }
                                }
                            }
                        } else if (action.equals(ACTION_UPGRADE_BROADCAST)) {
                            MarketUtils.updateCurrentApp(context);
                        }
                    }
                } else {
                    Logger.v("received common broadcast but was from/for another app");
                }
            } catch (IllegalArgumentException e) {
                Logger.v("error parsing app id", e);
            }
        } else {
            Logger.v("no extras!");
        }
    }

}

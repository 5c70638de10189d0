/*
 * Starts WebClipperService for an account on three broadcasts: an uploaded note of the web-clip
 * content class, a finished sync that is not a foreground sync, and app start. The account is
 * looked up from the intent with getAccountOrActive. A null intent or action is logged and
 * ignored, and other actions do nothing.
 */
package com.evernote.clipper;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.evernote.android.arch.log.compat.Logger;
import com.evernote.client.AppAccount;
import com.evernote.client.SyncService;
import com.evernote.publicinterface.thirdpartyapps.ContentClass;
import com.evernote.util.Global;

public class ClipperBroadcastReceiver extends BroadcastReceiver {

    public static final Logger LOGGER = Logger.getLogger(ClipperBroadcastReceiver.class);

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null) {
            LOGGER.error("onReceive - intent is null; aborting");
            return;
        }
        String action = intent.getAction();
        LOGGER.debug("onReceive action = " + action);
        if (action == null) {
            LOGGER.error("onReceive - action is null; aborting");
            return;
        }

        switch (action) {
            case "com.obnevio.everconnection.action.NOTE_UPLOADED":
                ContentClass contentClass = ContentClass.of(intent);
                // Uploads of other content classes leave the service alone.
                if (contentClass.equals(ContentClass.WEB_CLIP)) {
                    final AppAccount account = Global.accountManager().getAccountOrActive(intent);
                    WebClipperService.start(account);
                }
                break;
            case "com.obnevio.everconnection.action.SYNC_DONE":
                int syncType = intent.getIntExtra("sync_type", -1);
                // A missing sync_type reads as -1 and starts the service; only a value equal to
                // the FOREGROUND ordinal skips it.
                if (syncType == -1 || syncType != SyncService.SyncType.FOREGROUND.ordinal()) {
                    WebClipperService.start(Global.accountManager().getAccountOrActive(intent));
                }
                break;
            case "com.obnevio.everconnection.action.APP_STARTED":
                WebClipperService.start(Global.accountManager().getAccountOrActive(intent));
                break;
        }
    }


}

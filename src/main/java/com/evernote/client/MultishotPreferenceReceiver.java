/*
 * Broadcast receiver that passes a logout-done broadcast on to MagicPref.onLogout; broadcasts with
 * any other action, or none, are ignored.
 */
package com.evernote.client;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.evernote.android.multishotcamera.magic.data.MagicPref;

public class MultishotPreferenceReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        if ("com.obnevio.everconnection.action.LOGOUT_DONE.V2".equals(intent.getAction())) {
            MagicPref.onLogout(context);
        }
    }
}

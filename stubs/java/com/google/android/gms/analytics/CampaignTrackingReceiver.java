// Stand-in for Google Analytics' CampaignTrackingReceiver (GMS, not served).
package com.google.android.gms.analytics;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/** Receives the install referrer broadcast; with no analytics service the referrer is not reported. */
public class CampaignTrackingReceiver extends BroadcastReceiver {
    /**
     * Empty, where the GMS receiver passes the referrer on to CampaignTrackingService.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
    }
}

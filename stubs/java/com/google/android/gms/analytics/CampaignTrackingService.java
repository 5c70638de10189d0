// Stand-in for Google Analytics' CampaignTrackingService (GMS, not served).
package com.google.android.gms.analytics;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/** Would report the install referrer; with no analytics service it stops at once. */
public class CampaignTrackingService extends Service {
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}

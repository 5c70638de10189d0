/*
 * Holds the MarkupTrackerHelper the markup screens should use and replaces it whole whenever the
 * service binding connects or drops. Callers should therefore fetch it through getTrackingHelper
 * each time instead of keeping one.
 */
package com.evernote.markup.appservice;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Gives the markup screens access to the app: tracking goes through the given app service, or
 * through the bound {@link MarkupAppService} once connected, or directly in this process until then.
 */
public class MarkupEvernoteAppHelper {

    /**
     * Written by the ServiceConnection callbacks on the main thread and read by whatever thread
     * calls getTrackingHelper; volatile makes each replacement visible without locking.
     */
    private volatile MarkupTrackerHelper mTrackingHelper;

    /**
     * @param service       an app service that is already connected, or null
     * @param bindToService true to bind to {@link MarkupAppService} when no service is given
     */
    public MarkupEvernoteAppHelper(Context context, IMarkupEvernoteAppService service, boolean bindToService) {
        mTrackingHelper = new MarkupTrackerHelper(service);
        if (service == null && bindToService) {
            // Bound through the application context, so the connection does not depend on the
            // lifetime of the context passed in. Until onServiceConnected runs, the helper built
            // just above tracks in this process.
            context.getApplicationContext().bindService(new Intent(context, MarkupAppService.class),
                    new ServiceConnection() {
                        @Override
                        public void onServiceConnected(ComponentName name, IBinder binder) {
                            mTrackingHelper = new MarkupTrackerHelper(
                                    IMarkupEvernoteAppService.Stub.asInterface(binder));
                        }

                        @Override
                        public void onServiceDisconnected(ComponentName name) {
                            // Falls back to in-process tracking instead of keeping a helper over a
                            // binder whose calls would now fail.
                            mTrackingHelper = new MarkupTrackerHelper(null);
                        }
                    }, Context.BIND_AUTO_CREATE);
        }
    }

    public MarkupTrackerHelper getTrackingHelper() {
        return mTrackingHelper;
    }
}

/*
 * One process-wide instance, made by create and fetched by instance, holds the best fix seen so
 * far. recordLocationSafe registers a single listener with each enabled network and GPS provider
 * and first seeds the best fix from that provider's last known location. Updates arrive on the
 * main looper and pass through isBetterLocation before they replace the fix. All state is guarded
 * by the instance monitor, so the listener and callers of getLocation see a consistent fix.
 */
package com.evernote.android.camera.util;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.evernote.android.arch.log.compat.Logger;

/**
 * Records the device location while the camera preview runs, so captured pictures can carry a GPS position.
 */
public final class LocationHandler {

    /** A fix older than this is replaced by a newer one even if it is less accurate. */
    private static final long MAX_AGE_MS = 2 * 60 * 1000;

    private static LocationHandler sInstance;

    /**
     * Later calls return the existing instance and ignore their context.
     */
    public static synchronized LocationHandler create(@NonNull Context context) {
        if (sInstance == null) {
            sInstance = new LocationHandler(context.getApplicationContext());
        }
        return sInstance;
    }

    public static synchronized LocationHandler instance() {
        if (sInstance == null) {
            throw new IllegalStateException("call create() first");
        }
        return sInstance;
    }

    private final LocationManager mLocationManager;
    private final LocationListener mListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            updateLocation(location);
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
            // nothing to do
        }

        @Override
        public void onProviderEnabled(String provider) {
            // nothing to do
        }

        @Override
        public void onProviderDisabled(String provider) {
            // nothing to do
        }
    };

    private Location mLocation;
    private boolean mRecording;

    private LocationHandler(Context context) {
        mLocationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    /**
     * @return the best known location, {@code null} if there is none
     */
    @Nullable
    public synchronized Location getLocation() {
        return mLocation;
    }

    /**
     * Starts or stops the location updates. A missing permission or provider is logged, never thrown.
     */
    public synchronized void recordLocationSafe(@NonNull Context context, boolean record) {
        // Without a location service there is nothing to record, and asking for the state already
        // in effect does nothing.
        if (mLocationManager == null || record == mRecording) {
            return;
        }
        try {
            if (record) {
                for (String provider : new String[]{LocationManager.NETWORK_PROVIDER, LocationManager.GPS_PROVIDER}) {
                    if (mLocationManager.isProviderEnabled(provider)) {
                        updateLocation(mLocationManager.getLastKnownLocation(provider));
                        // Requests an update at most once a second with no minimum distance,
                        // delivered on the main looper.
                        mLocationManager.requestLocationUpdates(provider, 1000, 0, mListener, Looper.getMainLooper());
                        // Set for each provider, so that if a later provider throws, the handler
                        // still counts as recording and a stop call removes the listener that was
                        // already registered.
                        mRecording = true;
                    }
                }
            } else {
                mLocationManager.removeUpdates(mListener);
            }
            mRecording = record;
        } catch (SecurityException | IllegalArgumentException e) {
            Logger.w(e, "Could not change location updates");
        }
    }

    private synchronized void updateLocation(@Nullable Location location) {
        if (location != null && isBetterLocation(location, mLocation)) {
            mLocation = location;
        }
    }

    /**
     * A newer fix wins if the old one is too old or the new one is at least as accurate.
     */
    static boolean isBetterLocation(@NonNull Location location, @Nullable Location current) {
        if (current == null) {
            return true;
        }
        long timeDelta = location.getTime() - current.getTime();
        // Two minutes is 120,000 ms. A fix more than that newer always wins, and one more than
        // that older always loses, whatever the accuracy.
        if (timeDelta > MAX_AGE_MS) {
            return true;
        }
        if (timeDelta < -MAX_AGE_MS) {
            return false;
        }
        if (!location.hasAccuracy() || !current.hasAccuracy()) {
            return timeDelta > 0;
        }
        float accuracyDelta = location.getAccuracy() - current.getAccuracy();
        // Example: the current fix is 10 m and a fix one minute newer is 150 m. The delta of 140
        // is within 200, so the new fix wins, while at 250 m it would lose. An older fix within
        // two minutes wins only if it is more accurate, so a 20 m fix replaces a 50 m one.
        return accuracyDelta < 0 || (accuracyDelta == 0 && timeDelta > 0) || (timeDelta > 0 && accuracyDelta <= 200);
    }
}

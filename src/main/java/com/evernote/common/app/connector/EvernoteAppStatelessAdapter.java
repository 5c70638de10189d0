/*
 * Declares the calls that shared code makes into the host app without keeping state: analytics
 * tracking, exception reporting, intents for the business card and trial screens, copying account
 * data between intents, and screen launches. Holder caches one adapter per process, which the
 * application object creates in its role as Factory.
 */
package com.evernote.common.app.connector;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public interface EvernoteAppStatelessAdapter {
    void trackDataWarehouseEvent(@NonNull String categoryKey, @NonNull String labelKey, @NonNull String actionKey);

    void trackEvent(@NonNull String categoryKey, @NonNull String labelKey, @NonNull String actionKey, long start);

    void trackPageView(@NonNull String pageKey);

    void reportException(@NonNull Throwable t, boolean fatal);

    void reportNativeException(@NonNull String exception);

    @NonNull
    Intent getBusinessCardIntent(@NonNull Context context);

    @NonNull
    Intent getFreeTrialInterstitialIntent(@NonNull Context context);

    /**
     * Unlike the other intent getters, this method's return value has no NonNull annotation, and
     * both arguments may be null.
     */
    Intent copyAccount(@Nullable Intent from, @Nullable Intent to);

    void launchNewNoteActivity(@NonNull Activity activity, @Nullable Bundle bundle);

    void launchSettingsCamera(@NonNull Activity activity, int importImageToNewNoteId);

    void launchConnectWithLinkedIn(@NonNull Activity activity, int addLinkedInContactId);

    void launchUpSell(@NonNull Activity activity, @NonNull String message);

    interface Factory {

        @NonNull
        EvernoteAppStatelessAdapter createEvernoteAppStatelessAdapter();
    }

    /**
     * Static holder. The constructor is public but always throws, so no instance can be made.
     */
    final class Holder {

        /**
         * The field is public, so a value assigned directly wins over lazy creation, because the
         * getter below only creates an adapter while this field is null.
         */
        public static EvernoteAppStatelessAdapter statelessAdapter;

        public Holder() {
            throw new UnsupportedOperationException();
        }

        /**
         * Same result as getEvernoteStateAdapterLazily, under a shorter name.
         */
        public static EvernoteAppStatelessAdapter get(Context context) {
            return getEvernoteStateAdapterLazily(context);
        }

        public static EvernoteAppStatelessAdapter getEvernoteStateAdapterLazily(Context context) {
            if (statelessAdapter == null) {
                // The application object must implement Factory, or the cast throws
                // ClassCastException. The adapter is created on the first call and the same
                // instance is returned afterwards.
                statelessAdapter = ((Factory) context.getApplicationContext()).createEvernoteAppStatelessAdapter();
            }
            return statelessAdapter;
        }
    }
}

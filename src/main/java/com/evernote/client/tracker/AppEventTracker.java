/*
 * Decides whether analytics events may be written to Google Analytics, and forwards every tracking
 * call to GATracker. The enabled flag is cached in two preferences: one holds the time of the next
 * allowed check, the other holds the last answer. When the check is due, the answer comes from the
 * account's session if the account is valid. Otherwise it comes from a config value fetched from
 * the utility service of the current bootstrap profile. The check runs on the RxJava io scheduler
 * because that fetch blocks on the network.
 */
package com.evernote.client.tracker;

import androidx.annotation.NonNull;

import com.evernote.Pref;
import com.evernote.android.arch.common.util.Clock;
import com.evernote.android.edam.EDAMUtil;
import com.evernote.client.AppAccount;
import com.evernote.edam.error.EDAMSystemException;
import com.evernote.edam.error.EDAMUserException;
import com.evernote.edam.userstore.BootstrapProfile;
import com.evernote.edam.utility.ConfigValuesRequest;
import com.evernote.edam.utility.Utility;
import com.evernote.thrift.TException;
import com.evernote.ui.helper.Login;
import com.evernote.util.http.EvernoteOkHttpClient;

import io.reactivex.Single;
import io.reactivex.schedulers.Schedulers;

import java.util.Random;
import java.util.concurrent.TimeUnit;

import javax.inject.Inject;
import javax.inject.Singleton;

import org.json.JSONException;
import org.json.JSONObject;

@Singleton
public class AppEventTracker implements EventTracker {

    /**
     * Source of the random part of the delay between checks; it is injected so the timing can be
     * controlled.
     */
    public final Random mRandom;
    /**
     * Gives the current time both for deciding whether a check is due and for stamping the next
     * one.
     */
    public final Clock mClock;

    @Inject
    public AppEventTracker(Random random, Clock clock) {
        mRandom = random;
        mClock = clock;
    }

    @Override
    public Single<Boolean> isWriteEventsToGoogleAnalyticsEnabled(@NonNull AppAccount account) {
        return Single.<Boolean>fromCallable(() -> {
            Pref.LongPref pref = Pref.WRITE_EVENTS_TO_GA_CHECKED_TIMESTAMP;
            // The preference holds the earliest time of the next check, not the time of the last
            // one. While now is before it, the cached flag is returned.
            if (pref.getValue() < mClock.currentTimeMillis()) {
                // next check after a random delay of up to one day
                long delay = (long) (mRandom.nextInt(10000) / 10000.0 * TimeUnit.DAYS.toMillis(1));
                // The next-check time is written before the lookup runs. If the lookup throws, the
                // Single emits the error, the old cached flag stays, and no new check happens
                // until the delay has passed. Example: nextInt gives 5000, so 0.5 × 86,400,000 ms
                // puts the next check 12 hours ahead.
                pref.setValue(mClock.currentTimeMillis() + delay);

                boolean enabled;
                if (account.isValid()) {
                    enabled = account.session().isWriteEventsToGoogleAnalyticsEnabled();
                } else {
                    enabled = isWriteEventsToGoogleAnalyticsEnabledNoOpAccount();
                }
                Pref.WRITE_EVENTS_TO_GA_ENABLED.setValue(enabled);
                return enabled;

            } else {
                return Pref.WRITE_EVENTS_TO_GA_ENABLED.getValue();
            }
        })
        .subscribeOn(Schedulers.io());
    }

    public final boolean isWriteEventsToGoogleAnalyticsEnabledNoOpAccount() throws TException, EDAMUserException, EDAMSystemException,
            JSONException {
        // Blocks until the bootstrap profile stream emits its first value. It fails if that stream
        // completes without one.
        BootstrapProfile bootstrapProfile = Login
                .getInstance()
                .observeBootstrapProfileChanges()
                .firstOrError()
                .blockingGet();

        final String urlString = ("https://"
                + bootstrapProfile.getSettings().getServiceHost()
                + "/utility");

        Utility.Client utilityStore = EDAMUtil.getUtilityClient_v2(urlString,
                EvernoteOkHttpClient.getEvernoteUserAgent());
        ConfigValuesRequest request = new ConfigValuesRequest();
        request.addToKeys("en.clients.writeEventsToGoogleAnalytics");
        String valuesJSON = utilityStore.getConfigValuesAsJSON(null, request);
        JSONObject values = new JSONObject(valuesJSON);
        // A missing or non-boolean value for the key counts as enabled.
        return values.optBoolean("en.clients.writeEventsToGoogleAnalytics", true);
    }

    @Override
    public void track(@NonNull String category, @NonNull String action, @NonNull String label) {
        // A plain event is sent with a value of 0.
        track(category, action, label, 0);
    }

    @Override
    public void track(@NonNull String category, @NonNull String action, @NonNull String label, long value) {
        GATracker.trackEvent(category, action, label, value);
    }

    @Override
    public void trackDataWarehouseEvent(@NonNull String category, @NonNull String action, @NonNull String label) {
        GATracker.trackDataWarehouseEvent(category, action, label);
    }

    @Override
    public void trackDataWarehouseEvent(@NonNull String category, @NonNull String action, @NonNull String label, long value) {
        GATracker.trackDataWarehouseEvent(category, action, label, value);
    }

    @Override
    public void trackPageView(@NonNull String screenName) {
        GATracker.trackPageView(screenName);
    }
}

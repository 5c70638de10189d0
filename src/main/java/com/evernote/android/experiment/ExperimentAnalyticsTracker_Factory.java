/*
 * Builds ExperimentAnalyticsTracker objects for Dagger from three providers: preferences, a Google
 * Analytics tracker and a clock. get() passes the stored providers to provideInstance, which
 * resolves each one and calls the constructor. newExperimentAnalyticsTracker does the same from
 * values that are already resolved. The factory holds no tracker instance, so each get()
 * constructs a new one.
 */
package com.evernote.android.experiment;

import android.content.SharedPreferences;

import com.evernote.android.arch.common.util.Clock;
import com.evernote.android.tracker.google.GoogleAnalyticsTracker;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class ExperimentAnalyticsTracker_Factory implements Factory<ExperimentAnalyticsTracker> {
    public final Provider<Clock> clockProvider;
    public final Provider<SharedPreferences> prefsProvider;
    public final Provider<GoogleAnalyticsTracker> trackerProvider;

    /**
     * The parameter order (prefs, tracker, clock) differs from the field declaration order. create
     * and provideInstance follow the parameter order, so arguments must be passed in that
     * sequence.
     */
    public ExperimentAnalyticsTracker_Factory(Provider<SharedPreferences> prefsProvider, Provider<GoogleAnalyticsTracker> trackerProvider, Provider<Clock> clockProvider) {
        this.prefsProvider = prefsProvider;
        this.trackerProvider = trackerProvider;
        this.clockProvider = clockProvider;
    }

    @Override
    public ExperimentAnalyticsTracker get() {
        // Passes the fields in constructor order rather than declaration order; swapping two
        // providers of different types would fail to compile, but the order still has to match
        // provideInstance.
        return provideInstance(this.prefsProvider, this.trackerProvider, this.clockProvider);
    }

    public static ExperimentAnalyticsTracker provideInstance(Provider<SharedPreferences> prefsProvider, Provider<GoogleAnalyticsTracker> trackerProvider, Provider<Clock> clockProvider) {
        // Java evaluates arguments left to right, so the preferences provider is resolved first,
        // then the tracker, then the clock.
        return new ExperimentAnalyticsTracker(prefsProvider.get(), trackerProvider.get(), clockProvider.get());
    }

    public static ExperimentAnalyticsTracker_Factory create(Provider<SharedPreferences> prefsProvider, Provider<GoogleAnalyticsTracker> trackerProvider, Provider<Clock> clockProvider) {
        return new ExperimentAnalyticsTracker_Factory(prefsProvider, trackerProvider, clockProvider);
    }

    public static ExperimentAnalyticsTracker newExperimentAnalyticsTracker(SharedPreferences prefs, GoogleAnalyticsTracker tracker, Clock clock) {
        return new ExperimentAnalyticsTracker(prefs, tracker, clock);
    }
}

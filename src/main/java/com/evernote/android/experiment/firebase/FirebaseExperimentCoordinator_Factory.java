/*
 * Builds FirebaseExperimentCoordinator objects for Dagger from six providers held in public final
 * fields. get() passes those fields to provideInstance, which resolves five dependencies right
 * away and wraps only the remote-config provider in a Lazy, so no FirebaseRemoteConfig is obtained
 * while the coordinator is being constructed. create wires a factory from providers, while
 * newFirebaseExperimentCoordinator takes already resolved values and skips the providers entirely.
 */
package com.evernote.android.experiment.firebase;

import android.content.Context;

import com.evernote.android.arch.releasetype.ReleaseType;
import com.evernote.android.experiment.ExperimentAnalyticsTracker;
import com.evernote.android.firebase.GooglePlayServicesResolver;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import dagger.Lazy;
import dagger.internal.DoubleCheck;
import dagger.internal.Factory;

import io.reactivex.Scheduler;

import javax.inject.Provider;

public final class FirebaseExperimentCoordinator_Factory implements Factory<FirebaseExperimentCoordinator> {
  public final Provider<Context> contextProvider;

  public final Provider<FirebaseRemoteConfig> remoteConfigProvider;

  public final Provider<GooglePlayServicesResolver> resolverProvider;

  public final Provider<ExperimentAnalyticsTracker> trackerProvider;

  public final Provider<Scheduler> ioSchedulerProvider;

  public final Provider<ReleaseType> releaseTypeProvider;

  public FirebaseExperimentCoordinator_Factory(Provider<Context> contextProvider,
      Provider<FirebaseRemoteConfig> remoteConfigProvider,
      Provider<GooglePlayServicesResolver> resolverProvider,
      Provider<ExperimentAnalyticsTracker> trackerProvider,
      Provider<Scheduler> ioSchedulerProvider,
      Provider<ReleaseType> releaseTypeProvider) {
    this.contextProvider = contextProvider;
    this.remoteConfigProvider = remoteConfigProvider;
    this.resolverProvider = resolverProvider;
    this.trackerProvider = trackerProvider;
    this.ioSchedulerProvider = ioSchedulerProvider;
    this.releaseTypeProvider = releaseTypeProvider;
  }

  @Override
  public FirebaseExperimentCoordinator get() {
    // No instance is cached here: every call resolves the providers again and constructs a new
    // coordinator.
    return provideInstance(contextProvider, remoteConfigProvider, resolverProvider, trackerProvider, ioSchedulerProvider, releaseTypeProvider);
  }

  public static FirebaseExperimentCoordinator provideInstance(
      Provider<Context> contextProvider,
      Provider<FirebaseRemoteConfig> remoteConfigProvider,
      Provider<GooglePlayServicesResolver> resolverProvider,
      Provider<ExperimentAnalyticsTracker> trackerProvider,
      Provider<Scheduler> ioSchedulerProvider,
      Provider<ReleaseType> releaseTypeProvider) {
    // DoubleCheck.lazy puts off remoteConfigProvider.get() until the coordinator first calls get()
    // on the Lazy, then keeps that value, so later calls on the same Lazy return the same
    // FirebaseRemoteConfig; because each call here makes a new Lazy, two coordinators from this
    // factory each make their own provider call.
    return new FirebaseExperimentCoordinator(contextProvider.get(), DoubleCheck.lazy(remoteConfigProvider), resolverProvider.get(), trackerProvider.get(), ioSchedulerProvider.get(), releaseTypeProvider.get());
  }

  public static FirebaseExperimentCoordinator_Factory create(
      Provider<Context> contextProvider,
      Provider<FirebaseRemoteConfig> remoteConfigProvider,
      Provider<GooglePlayServicesResolver> resolverProvider,
      Provider<ExperimentAnalyticsTracker> trackerProvider,
      Provider<Scheduler> ioSchedulerProvider,
      Provider<ReleaseType> releaseTypeProvider) {
    return new FirebaseExperimentCoordinator_Factory(contextProvider, remoteConfigProvider, resolverProvider, trackerProvider, ioSchedulerProvider, releaseTypeProvider);
  }

  /**
   * The caller passes the Lazy itself, so any deferral or reuse of the remote config depends on
   * what they supply.
   */
  public static FirebaseExperimentCoordinator newFirebaseExperimentCoordinator(Context context,
      Lazy<FirebaseRemoteConfig> remoteConfig, GooglePlayServicesResolver resolver,
      ExperimentAnalyticsTracker tracker, Scheduler ioScheduler, ReleaseType releaseType) {
    return new FirebaseExperimentCoordinator(context, remoteConfig, resolver, tracker, ioScheduler, releaseType);
  }
}

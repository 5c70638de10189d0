/*
 * Supplies the FirebaseRemoteConfig binding by passing the current Context and ReleaseType to
 * FirebaseExperimentModule.provideFirebaseRemoteConfig. get() resolves both providers on each call
 * and routes through provideInstance to the proxy method, which enforces a non-null result.
 */
package com.evernote.android.experiment.firebase;

import android.content.Context;

import com.evernote.android.arch.releasetype.ReleaseType;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class FirebaseExperimentModule_ProvideFirebaseRemoteConfigFactory implements Factory<FirebaseRemoteConfig> {
  public final Provider<Context> contextProvider;

  public final Provider<ReleaseType> releaseTypeProvider;

  public FirebaseExperimentModule_ProvideFirebaseRemoteConfigFactory(
      Provider<Context> contextProvider, Provider<ReleaseType> releaseTypeProvider) {
    this.contextProvider = contextProvider;
    this.releaseTypeProvider = releaseTypeProvider;
  }

  @Override
  public FirebaseRemoteConfig get() {
    return provideInstance(contextProvider, releaseTypeProvider);
  }

  public static FirebaseRemoteConfig provideInstance(Provider<Context> contextProvider,
      Provider<ReleaseType> releaseTypeProvider) {
    // Both providers are queried on every get(), and this factory keeps no instance of its own.
    return proxyProvideFirebaseRemoteConfig(contextProvider.get(), releaseTypeProvider.get());
  }

  public static FirebaseExperimentModule_ProvideFirebaseRemoteConfigFactory create(
      Provider<Context> contextProvider, Provider<ReleaseType> releaseTypeProvider) {
    return new FirebaseExperimentModule_ProvideFirebaseRemoteConfigFactory(contextProvider, releaseTypeProvider);
  }

  public static FirebaseRemoteConfig proxyProvideFirebaseRemoteConfig(Context context,
      ReleaseType releaseType) {
    // If the module method returns null, checkNotNull throws a NullPointerException with this
    // message instead of returning null to the injection site.
    return Preconditions.checkNotNull(FirebaseExperimentModule.provideFirebaseRemoteConfig(context, releaseType), "Cannot return null from a non-@Nullable @Provides method");
  }
}

/*
 * Dagger factory that builds AppFeatureUtil in two steps: it calls the three-argument constructor
 * with values from the context, executor and Play services providers, then sets the biometrics
 * field through AppFeatureUtil_MembersInjector. provideInstance carries out that order and get
 * delegates to it, while newAppFeatureUtil only constructs and leaves the injected field unset.
 */
package com.evernote.util;

import android.content.Context;

import com.evernote.android.arch.common.MainThreadExecutor;
import com.evernote.android.firebase.GooglePlayServicesResolver;
import com.evernote.android.ui.pinlock.biometrics.BiometricsAuthenticator;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class AppFeatureUtil_Factory implements Factory<AppFeatureUtil> {
  public final Provider<Context> contextProvider;

  public final Provider<MainThreadExecutor> mainThreadExecutorProvider;

  public final Provider<GooglePlayServicesResolver> resolverProvider;

  public final Provider<BiometricsAuthenticator> mBiometricsAuthenticatorProvider;

  public AppFeatureUtil_Factory(
      Provider<Context> contextProvider,
      Provider<MainThreadExecutor> mainThreadExecutorProvider,
      Provider<GooglePlayServicesResolver> resolverProvider,
      Provider<BiometricsAuthenticator> mBiometricsAuthenticatorProvider) {
    this.contextProvider = contextProvider;
    this.mainThreadExecutorProvider = mainThreadExecutorProvider;
    this.resolverProvider = resolverProvider;
    this.mBiometricsAuthenticatorProvider = mBiometricsAuthenticatorProvider;
  }

  /**
   * Each call builds a new instance and pulls fresh values from all four providers.
   */
  @Override
  public AppFeatureUtil get() {
    AppFeatureUtil instance = provideInstance(contextProvider, mainThreadExecutorProvider, resolverProvider, mBiometricsAuthenticatorProvider);
    return instance;
  }

  public static AppFeatureUtil_Factory create(
      Provider<Context> contextProvider,
      Provider<MainThreadExecutor> mainThreadExecutorProvider,
      Provider<GooglePlayServicesResolver> resolverProvider,
      Provider<BiometricsAuthenticator> mBiometricsAuthenticatorProvider) {
    return new AppFeatureUtil_Factory(
    contextProvider, mainThreadExecutorProvider, resolverProvider, mBiometricsAuthenticatorProvider);
  }

  /**
   * Skips member injection, so mBiometricsAuthenticator stays unset and the FINGERPRINT check
   * would dereference it unset.
   */
  public static AppFeatureUtil newAppFeatureUtil(
      Context context, MainThreadExecutor mainThreadExecutor,
      GooglePlayServicesResolver playServicesResolver) {
    return new AppFeatureUtil(context, mainThreadExecutor, playServicesResolver);
  }

  public static AppFeatureUtil provideInstance(
      Provider<Context> contextProvider,
      Provider<MainThreadExecutor> mainThreadExecutorProvider,
      Provider<GooglePlayServicesResolver> resolverProvider,
      Provider<BiometricsAuthenticator> mBiometricsAuthenticatorProvider) {
    // The constructor must run first; the biometrics field can only be assigned once the instance
    // exists.
    AppFeatureUtil instance = new AppFeatureUtil(contextProvider.get(), mainThreadExecutorProvider.get(), resolverProvider.get());
    AppFeatureUtil_MembersInjector.injectMBiometricsAuthenticator(instance, mBiometricsAuthenticatorProvider.get());
    return instance;
  }
}

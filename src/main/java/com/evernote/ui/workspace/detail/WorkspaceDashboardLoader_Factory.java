/*
 * Builds WorkspaceDashboardLoader objects for Dagger from five providers, one for each constructor
 * argument. The constructor stores the providers. Each get() call passes them to provideInstance,
 * which asks every provider for a value and calls the loader constructor, so every call yields a
 * new loader. create wraps providers in a factory, and newWorkspaceDashboardLoader builds a loader
 * from values already in hand.
 */
package com.evernote.ui.workspace.detail;

import com.evernote.android.arch.common.util.Clock;
import com.evernote.android.arch.common.util.IdGenerator;
import com.evernote.client.AppAccountManager;
import com.evernote.util.CookieUtil;
import com.evernote.util.FeatureUtil;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class WorkspaceDashboardLoader_Factory implements Factory<WorkspaceDashboardLoader> {
  public final Provider<AppAccountManager> accountManagerProvider;

  public final Provider<CookieUtil> cookieUtilProvider;

  public final Provider<Clock> clockProvider;

  public final Provider<IdGenerator> idGeneratorProvider;

  public final Provider<FeatureUtil> featureUtilProvider;

  public WorkspaceDashboardLoader_Factory(Provider<AppAccountManager> accountManagerProvider,
      Provider<CookieUtil> cookieUtilProvider, Provider<Clock> clockProvider,
      Provider<IdGenerator> idGeneratorProvider, Provider<FeatureUtil> featureUtilProvider) {
    this.accountManagerProvider = accountManagerProvider;
    this.cookieUtilProvider = cookieUtilProvider;
    this.clockProvider = clockProvider;
    this.idGeneratorProvider = idGeneratorProvider;
    this.featureUtilProvider = featureUtilProvider;
  }

  @Override
  public WorkspaceDashboardLoader get() {
    // Delegates to provideInstance. The providers are read on each call rather than at
    // construction, so a value that changes between calls reaches the next loader built.
    return provideInstance(accountManagerProvider, cookieUtilProvider, clockProvider, idGeneratorProvider, featureUtilProvider);
  }

  public static WorkspaceDashboardLoader_Factory create(
      Provider<AppAccountManager> accountManagerProvider,
      Provider<CookieUtil> cookieUtilProvider, Provider<Clock> clockProvider,
      Provider<IdGenerator> idGeneratorProvider, Provider<FeatureUtil> featureUtilProvider) {
    return new WorkspaceDashboardLoader_Factory(accountManagerProvider, cookieUtilProvider, clockProvider, idGeneratorProvider, featureUtilProvider);
  }

  public static WorkspaceDashboardLoader newWorkspaceDashboardLoader(
      AppAccountManager accountManager, CookieUtil cookieUtil, Clock clock, IdGenerator idGenerator,
      FeatureUtil featureUtil) {
    // Takes ready values, so no provider is touched; the arguments go to the constructor unchanged
    // and in the same order as provideInstance.
    return new WorkspaceDashboardLoader(accountManager, cookieUtil, clock, idGenerator, featureUtil);
  }

  public static WorkspaceDashboardLoader provideInstance(
      Provider<AppAccountManager> accountManagerProvider,
      Provider<CookieUtil> cookieUtilProvider, Provider<Clock> clockProvider,
      Provider<IdGenerator> idGeneratorProvider, Provider<FeatureUtil> featureUtilProvider) {
    // Values are fetched in constructor order: account manager, cookie util, clock, id generator,
    // feature util. If any provider throws, no loader is built.
    return new WorkspaceDashboardLoader(accountManagerProvider.get(), cookieUtilProvider.get(), clockProvider.get(), idGeneratorProvider.get(), featureUtilProvider.get());
  }
}

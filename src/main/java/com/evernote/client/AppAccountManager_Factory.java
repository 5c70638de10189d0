/*
 * Dagger factory that builds an AppAccountManager from seven injected dependencies. Each get()
 * call resolves every provider once, in constructor order, and constructs a new manager; this
 * factory keeps no instance. create() wraps the providers into a factory, while
 * newAppAccountManager() skips providers entirely and takes values that are already resolved.
 */
package com.evernote.client;

import android.content.Context;

import com.evernote.android.account.AccountManager;
import com.evernote.messaging.ClaimContactUtil;
import com.evernote.notifications.Channels;
import com.evernote.storage.StorageUtils;
import com.evernote.util.CookieUtil;
import com.evernote.util.FileSupport;

import dagger.internal.Factory;

import javax.inject.Provider;

/**
 * Holds only providers; no dependency is resolved until get() or provideInstance() runs.
 */
public final class AppAccountManager_Factory implements Factory<AppAccountManager> {
  public final Provider<Context> contextProvider;

  public final Provider<ClaimContactUtil> claimContactUtilProvider;

  public final Provider<StorageUtils> storageUtilsProvider;

  /**
   * Supplies the account library's AccountManager, not android.accounts.AccountManager.
   */
  public final Provider<AccountManager> newAccountManagerProvider;

  public final Provider<Channels> channelsProvider;

  public final Provider<FileSupport> fileSupportProvider;

  public final Provider<CookieUtil> cookieUtilProvider;

  public AppAccountManager_Factory(Provider<Context> contextProvider,
      Provider<ClaimContactUtil> claimContactUtilProvider,
      Provider<StorageUtils> storageUtilsProvider,
      Provider<AccountManager> newAccountManagerProvider, Provider<Channels> channelsProvider,
      Provider<FileSupport> fileSupportProvider, Provider<CookieUtil> cookieUtilProvider) {
    this.contextProvider = contextProvider;
    this.claimContactUtilProvider = claimContactUtilProvider;
    this.storageUtilsProvider = storageUtilsProvider;
    this.newAccountManagerProvider = newAccountManagerProvider;
    this.channelsProvider = channelsProvider;
    this.fileSupportProvider = fileSupportProvider;
    this.cookieUtilProvider = cookieUtilProvider;
  }

  @Override
  public AppAccountManager get() {
    // Forwards to the static builder, so the instance path and the static path share one
    // construction sequence.
    return provideInstance(
        contextProvider,
        claimContactUtilProvider,
        storageUtilsProvider,
        newAccountManagerProvider,
        channelsProvider,
        fileSupportProvider,
        cookieUtilProvider);
  }

  public static AppAccountManager provideInstance(
      Provider<Context> contextProvider,
      Provider<ClaimContactUtil> claimContactUtilProvider,
      Provider<StorageUtils> storageUtilsProvider,
      Provider<AccountManager> newAccountManagerProvider,
      Provider<Channels> channelsProvider,
      Provider<FileSupport> fileSupportProvider,
      Provider<CookieUtil> cookieUtilProvider) {
    // The provider get() calls run left to right, in the same order as the AppAccountManager
    // constructor parameters.
    return new AppAccountManager(
        contextProvider.get(),
        claimContactUtilProvider.get(),
        storageUtilsProvider.get(),
        newAccountManagerProvider.get(),
        channelsProvider.get(),
        fileSupportProvider.get(),
        cookieUtilProvider.get());
  }

  public static AppAccountManager_Factory create(
      Provider<Context> contextProvider,
      Provider<ClaimContactUtil> claimContactUtilProvider,
      Provider<StorageUtils> storageUtilsProvider,
      Provider<AccountManager> newAccountManagerProvider,
      Provider<Channels> channelsProvider,
      Provider<FileSupport> fileSupportProvider,
      Provider<CookieUtil> cookieUtilProvider) {
    // Only stores the providers; no dependency is created at this point.
    return new AppAccountManager_Factory(
        contextProvider,
        claimContactUtilProvider,
        storageUtilsProvider,
        newAccountManagerProvider,
        channelsProvider,
        fileSupportProvider,
        cookieUtilProvider);
  }

  public static AppAccountManager newAppAccountManager(
      Context context,
      ClaimContactUtil claimContactUtil,
      StorageUtils storageUtils,
      AccountManager newAccountManager,
      Channels channels,
      FileSupport fileSupport,
      CookieUtil cookieUtil) {
    // Builds straight from resolved values, for callers that already hold them.
    return new AppAccountManager(
        context,
        claimContactUtil,
        storageUtils,
        newAccountManager,
        channels,
        fileSupport,
        cookieUtil);
  }
}

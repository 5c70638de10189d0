/*
 * Sets the crash handler's two injected fields from providers passed in at creation. Each call to
 * injectMembers takes a fresh get() from both providers, pref cleaner first and then log setup,
 * and assigns them through the static setters, which other code can also call directly.
 */
package com.evernote.util.crash;

import com.evernote.android.log.LogSetup;
import com.evernote.preferences.PrefCleaner;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class ApplicationCrashHandler_MembersInjector implements MembersInjector<ApplicationCrashHandler> {
  public final Provider<PrefCleaner> mPrefCleanerProvider;

  public final Provider<LogSetup> mLogSetupProvider;

  public ApplicationCrashHandler_MembersInjector(Provider<PrefCleaner> mPrefCleanerProvider,
      Provider<LogSetup> mLogSetupProvider) {
    this.mPrefCleanerProvider = mPrefCleanerProvider;
    this.mLogSetupProvider = mLogSetupProvider;
  }

  public static MembersInjector<ApplicationCrashHandler> create(
      Provider<PrefCleaner> mPrefCleanerProvider, Provider<LogSetup> mLogSetupProvider) {
    return new ApplicationCrashHandler_MembersInjector(mPrefCleanerProvider, mLogSetupProvider);
  }

  @Override
  public void injectMembers(ApplicationCrashHandler instance) {
    // Because get() is called on every injection, whether instances are shared depends on each
    // provider.
    injectMPrefCleaner(instance, mPrefCleanerProvider.get());
    injectMLogSetup(instance, mLogSetupProvider.get());
  }

  public static void injectMPrefCleaner(ApplicationCrashHandler instance, PrefCleaner mPrefCleaner) {
    instance.mPrefCleaner = mPrefCleaner;
  }

  public static void injectMLogSetup(ApplicationCrashHandler instance, LogSetup mLogSetup) {
    instance.mLogSetup = mLogSetup;
  }
}

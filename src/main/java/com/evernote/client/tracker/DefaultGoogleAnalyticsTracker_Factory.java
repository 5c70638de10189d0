package com.evernote.client.tracker;

import com.evernote.android.arch.appstart.Process;

import dagger.internal.Factory;

import javax.inject.Provider;

/**
 * Builds DefaultGoogleAnalyticsTracker instances from a Process provider.
 */
public final class DefaultGoogleAnalyticsTracker_Factory implements Factory<DefaultGoogleAnalyticsTracker> {
  public final Provider<Process> processProvider;

  public DefaultGoogleAnalyticsTracker_Factory(Provider<Process> processProvider) {
    this.processProvider = processProvider;
  }

  @Override
  public DefaultGoogleAnalyticsTracker get() {
    // Each call reads the provider again and returns a new tracker, so no instance is cached here.
    return provideInstance(processProvider);
  }

  public static DefaultGoogleAnalyticsTracker provideInstance(Provider<Process> processProvider) {
    return new DefaultGoogleAnalyticsTracker(processProvider.get());
  }

  /**
   * Only stores the provider; the Process is first asked for on get().
   */
  public static DefaultGoogleAnalyticsTracker_Factory create(Provider<Process> processProvider) {
    return new DefaultGoogleAnalyticsTracker_Factory(processProvider);
  }

  /**
   * Builds a tracker straight from an existing Process.
   */
  public static DefaultGoogleAnalyticsTracker newDefaultGoogleAnalyticsTracker(Process process) {
    return new DefaultGoogleAnalyticsTracker(process);
  }
}

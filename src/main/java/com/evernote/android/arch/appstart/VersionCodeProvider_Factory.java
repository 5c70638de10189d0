/*
 * Creates VersionCodeProvider instances for Dagger from two injected Providers, one for the
 * Android Context and one for the Process value. get() resolves both providers and passes them to
 * a new VersionCodeProvider on every call. newVersionCodeProvider takes both values directly.
 */
package com.evernote.android.arch.appstart;

import android.content.Context;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class VersionCodeProvider_Factory implements Factory<VersionCodeProvider> {
  public final Provider<Context> contextProvider;

  public final Provider<Process> processProvider;

  public VersionCodeProvider_Factory(Provider<Context> contextProvider,
      Provider<Process> processProvider) {
    this.contextProvider = contextProvider;
    this.processProvider = processProvider;
  }

  @Override
  public VersionCodeProvider get() {
    return provideInstance(contextProvider, processProvider);
  }

  public static VersionCodeProvider provideInstance(Provider<Context> contextProvider,
      Provider<Process> processProvider) {
    // The Context is fetched before the Process, so any work either provider does on get() happens
    // in that order on every call.
    return new VersionCodeProvider(contextProvider.get(), processProvider.get());
  }

  public static VersionCodeProvider_Factory create(Provider<Context> contextProvider,
      Provider<Process> processProvider) {
    return new VersionCodeProvider_Factory(contextProvider, processProvider);
  }

  public static VersionCodeProvider newVersionCodeProvider(Context context, Process process) {
    return new VersionCodeProvider(context, process);
  }
}

/*
 * Dagger factory that supplies the map from Process to log File by calling provideLogFiles on a
 * LogModule.Companion instance with a Context taken from its provider. Each get asks for a fresh
 * Context and calls the module again, so nothing is cached here.
 */
package com.evernote.android.log;

import android.content.Context;

import com.evernote.android.arch.appstart.Process;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import java.io.File;
import java.util.Map;

import javax.inject.Provider;

public final class LogModule_Companion_ProvideLogFilesFactory implements Factory<Map<Process, File>> {
  public final LogModule.Companion module;

  public final Provider<Context> contextProvider;

  public LogModule_Companion_ProvideLogFilesFactory(LogModule.Companion module,
      Provider<Context> contextProvider) {
    this.module = module;
    this.contextProvider = contextProvider;
  }

  @Override
  public Map<Process, File> get() {
    return provideInstance(module, contextProvider);
  }

  public static LogModule_Companion_ProvideLogFilesFactory create(LogModule.Companion module,
      Provider<Context> contextProvider) {
    return new LogModule_Companion_ProvideLogFilesFactory(module, contextProvider);
  }

  public static Map<Process, File> provideInstance(LogModule.Companion module,
      Provider<Context> contextProvider) {
    return proxyProvideLogFiles(module, contextProvider.get());
  }

  /**
   * Lets a caller that already holds a Context use the same null check without a provider.
   */
  public static Map<Process, File> proxyProvideLogFiles(LogModule.Companion instance,
      Context context) {
    // A null map from provideLogFiles makes checkNotNull throw with this message, so get never
    // returns null.
    return Preconditions.checkNotNull(instance.provideLogFiles(context), "Cannot return null from a non-@Nullable @Provides method");
  }
}

/*
 * Dagger factory that supplies the map from Process to log File through the static
 * LogModule.provideLogFiles, with a Context taken from its provider on every get. Nothing is
 * cached between calls.
 */
package com.evernote.android.log;

import android.content.Context;

import com.evernote.android.arch.appstart.Process;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import java.io.File;
import java.util.Map;

import javax.inject.Provider;

public final class LogModule_ProvideLogFilesFactory implements Factory<Map<Process, File>> {
  public final Provider<Context> contextProvider;

  public LogModule_ProvideLogFilesFactory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public Map<Process, File> get() {
    return provideInstance(contextProvider);
  }

  public static LogModule_ProvideLogFilesFactory create(Provider<Context> contextProvider) {
    return new LogModule_ProvideLogFilesFactory(contextProvider);
  }

  public static Map<Process, File> provideInstance(Provider<Context> contextProvider) {
    return proxyProvideLogFiles(contextProvider.get());
  }

  public static Map<Process, File> proxyProvideLogFiles(Context context) {
    // A null result makes checkNotNull throw with the given message instead of passing null on.
    return Preconditions.checkNotNull(LogModule.provideLogFiles(context), "Cannot return null from a non-@Nullable @Provides method");
  }
}

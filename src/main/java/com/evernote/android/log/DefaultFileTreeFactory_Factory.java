/*
 * Dagger factory that builds a DefaultFileTreeFactory from the current Process and a map from
 * Process to log File. It keeps the two providers passed to create. Each get reads both providers
 * once and hands their values to a new instance, so nothing is cached between calls.
 */
package com.evernote.android.log;

import com.evernote.android.arch.appstart.Process;

import dagger.internal.Factory;

import java.io.File;
import java.util.Map;

import javax.inject.Provider;

public final class DefaultFileTreeFactory_Factory implements Factory<DefaultFileTreeFactory> {
  public final Provider<Process> processProvider;

  public final Provider<Map<Process, File>> logFilesProvider;

  public DefaultFileTreeFactory_Factory(Provider<Process> processProvider,
      Provider<Map<Process, File>> logFilesProvider) {
    this.processProvider = processProvider;
    this.logFilesProvider = logFilesProvider;
  }

  @Override
  public DefaultFileTreeFactory get() {
    return provideInstance(processProvider, logFilesProvider);
  }

  public static DefaultFileTreeFactory_Factory create(Provider<Process> processProvider,
      Provider<Map<Process, File>> logFilesProvider) {
    return new DefaultFileTreeFactory_Factory(processProvider, logFilesProvider);
  }

  /**
   * The process provider is read before the log files provider, matching the constructor's
   * argument order. newDefaultFileTreeFactory skips the providers when the values are already at
   * hand.
   */
  public static DefaultFileTreeFactory provideInstance(Provider<Process> processProvider,
      Provider<Map<Process, File>> logFilesProvider) {
    return new DefaultFileTreeFactory(processProvider.get(), logFilesProvider.get());
  }

  public static DefaultFileTreeFactory newDefaultFileTreeFactory(Process process,
      Map<Process, File> logFiles) {
    return new DefaultFileTreeFactory(process, logFiles);
  }
}

/*
 * Dagger factory for LogSetup, which needs five dependencies: a Context, a FileTreeFactory, a
 * ReleaseType, the map from Process to log File and an io Scheduler. The constructor and create
 * only store the five providers. Each get resolves all five and builds a new LogSetup, so nothing
 * is cached between calls. newLogSetup takes already resolved values for callers that hold them.
 */
package com.evernote.android.log;

import android.content.Context;

import com.evernote.android.arch.appstart.Process;
import com.evernote.android.arch.releasetype.ReleaseType;

import dagger.internal.Factory;

import io.reactivex.Scheduler;

import java.io.File;
import java.util.Map;

import javax.inject.Provider;

public final class LogSetup_Factory implements Factory<LogSetup> {
  public final Provider<Context> contextProvider;

  public final Provider<FileTreeFactory> fileTreeFactoryProvider;

  public final Provider<ReleaseType> releaseTypeProvider;

  public final Provider<Map<Process, File>> logFilesProvider;

  /**
   * Scheduler handed to LogSetup as its io scheduler; the factory itself never runs work on it.
   */
  public final Provider<Scheduler> ioSchedulerProvider;

  public LogSetup_Factory(Provider<Context> contextProvider,
      Provider<FileTreeFactory> fileTreeFactoryProvider,
      Provider<ReleaseType> releaseTypeProvider, Provider<Map<Process, File>> logFilesProvider,
      Provider<Scheduler> ioSchedulerProvider) {
    this.contextProvider = contextProvider;
    this.fileTreeFactoryProvider = fileTreeFactoryProvider;
    this.releaseTypeProvider = releaseTypeProvider;
    this.logFilesProvider = logFilesProvider;
    this.ioSchedulerProvider = ioSchedulerProvider;
  }

  @Override
  public LogSetup get() {
    return provideInstance(contextProvider, fileTreeFactoryProvider, releaseTypeProvider, logFilesProvider, ioSchedulerProvider);
  }

  public static LogSetup_Factory create(Provider<Context> contextProvider,
      Provider<FileTreeFactory> fileTreeFactoryProvider,
      Provider<ReleaseType> releaseTypeProvider, Provider<Map<Process, File>> logFilesProvider,
      Provider<Scheduler> ioSchedulerProvider) {
    return new LogSetup_Factory(contextProvider, fileTreeFactoryProvider, releaseTypeProvider, logFilesProvider, ioSchedulerProvider);
  }

  /**
   * Resolves the providers in the constructor's argument order, context first and ioScheduler
   * last. If any provider throws, no LogSetup is built.
   */
  public static LogSetup provideInstance(Provider<Context> contextProvider,
      Provider<FileTreeFactory> fileTreeFactoryProvider,
      Provider<ReleaseType> releaseTypeProvider, Provider<Map<Process, File>> logFilesProvider,
      Provider<Scheduler> ioSchedulerProvider) {
    return new LogSetup(contextProvider.get(), fileTreeFactoryProvider.get(), releaseTypeProvider.get(), logFilesProvider.get(), ioSchedulerProvider.get());
  }

  /**
   * Builds the LogSetup directly from the given values, with no provider lookup.
   */
  public static LogSetup newLogSetup(Context context, FileTreeFactory fileTreeFactory,
      ReleaseType releaseType, Map<Process, File> logFiles, Scheduler ioScheduler) {
    return new LogSetup(context, fileTreeFactory, releaseType, logFiles, ioScheduler);
  }
}

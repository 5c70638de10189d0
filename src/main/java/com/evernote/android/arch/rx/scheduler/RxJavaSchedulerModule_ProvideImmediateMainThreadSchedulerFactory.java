/*
 * Supplies the immediate main-thread Scheduler from the static
 * RxJavaSchedulerModule.provideImmediateMainThreadScheduler. The factory holds no fields, so one
 * shared INSTANCE is handed out, and each get calls the module method anew.
 */
package com.evernote.android.arch.rx.scheduler;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import io.reactivex.Scheduler;

public final class RxJavaSchedulerModule_ProvideImmediateMainThreadSchedulerFactory implements Factory<Scheduler> {
  /**
   * One instance can be shared because the factory has no per-instance state.
   */
  public static final RxJavaSchedulerModule_ProvideImmediateMainThreadSchedulerFactory INSTANCE = new RxJavaSchedulerModule_ProvideImmediateMainThreadSchedulerFactory();

  @Override
  public Scheduler get() {
    return provideInstance();
  }

  public static Scheduler provideInstance() {
    return proxyProvideImmediateMainThreadScheduler();
  }

  public static Scheduler proxyProvideImmediateMainThreadScheduler() {
    // If the module returns null, checkNotNull throws a NullPointerException with this message.
    return Preconditions.checkNotNull(RxJavaSchedulerModule.provideImmediateMainThreadScheduler(), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static RxJavaSchedulerModule_ProvideImmediateMainThreadSchedulerFactory create() {
    // Every call returns the same INSTANCE.
    return INSTANCE;
  }
}

/*
 * Supplies the io Scheduler from the static RxJavaSchedulerModule.provideIoScheduler. With no
 * fields to hold, a single INSTANCE is shared, and each get calls the module method again.
 */
package com.evernote.android.arch.rx.scheduler;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import io.reactivex.Scheduler;

public final class RxJavaSchedulerModule_ProvideIoSchedulerFactory implements Factory<Scheduler> {
  /**
   * The factory is stateless, so one shared instance is sufficient.
   */
  public static final RxJavaSchedulerModule_ProvideIoSchedulerFactory INSTANCE = new RxJavaSchedulerModule_ProvideIoSchedulerFactory();

  @Override
  public Scheduler get() {
    return provideInstance();
  }

  public static Scheduler provideInstance() {
    return proxyProvideIoScheduler();
  }

  public static Scheduler proxyProvideIoScheduler() {
    // A null return causes a NullPointerException with this message.
    return Preconditions.checkNotNull(RxJavaSchedulerModule.provideIoScheduler(), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static RxJavaSchedulerModule_ProvideIoSchedulerFactory create() {
    // Returns the shared INSTANCE instead of a new object.
    return INSTANCE;
  }
}

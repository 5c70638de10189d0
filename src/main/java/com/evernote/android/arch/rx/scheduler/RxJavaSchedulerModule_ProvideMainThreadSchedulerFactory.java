/*
 * Supplies the main-thread Scheduler from the static
 * RxJavaSchedulerModule.provideMainThreadScheduler. The factory has no fields, so one shared
 * INSTANCE is handed out, and each get calls the module method again.
 */
package com.evernote.android.arch.rx.scheduler;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import io.reactivex.Scheduler;

public final class RxJavaSchedulerModule_ProvideMainThreadSchedulerFactory implements Factory<Scheduler> {
  /**
   * The factory is stateless, so a single shared instance serves all callers.
   */
  public static final RxJavaSchedulerModule_ProvideMainThreadSchedulerFactory INSTANCE = new RxJavaSchedulerModule_ProvideMainThreadSchedulerFactory();

  @Override
  public Scheduler get() {
    return provideInstance();
  }

  public static Scheduler provideInstance() {
    return proxyProvideMainThreadScheduler();
  }

  public static Scheduler proxyProvideMainThreadScheduler() {
    // A null Scheduler is rejected with a NullPointerException carrying this message.
    return Preconditions.checkNotNull(RxJavaSchedulerModule.provideMainThreadScheduler(), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static RxJavaSchedulerModule_ProvideMainThreadSchedulerFactory create() {
    // Returns the shared INSTANCE instead of building a new factory.
    return INSTANCE;
  }
}

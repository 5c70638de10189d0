/*
 * Supplies the computation Scheduler from the static
 * RxJavaSchedulerModule.provideComputationScheduler. The factory holds no fields, so one shared
 * INSTANCE serves all callers, and each get calls the module method again.
 */
package com.evernote.android.arch.rx.scheduler;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import io.reactivex.Scheduler;

public final class RxJavaSchedulerModule_ProvideComputationSchedulerFactory implements Factory<Scheduler> {
  /**
   * A single shared instance is enough because the factory keeps no state.
   */
  public static final RxJavaSchedulerModule_ProvideComputationSchedulerFactory INSTANCE = new RxJavaSchedulerModule_ProvideComputationSchedulerFactory();

  @Override
  public Scheduler get() {
    return provideInstance();
  }

  public static Scheduler provideInstance() {
    return proxyProvideComputationScheduler();
  }

  public static Scheduler proxyProvideComputationScheduler() {
    // A null Scheduler triggers a NullPointerException with this message.
    return Preconditions.checkNotNull(RxJavaSchedulerModule.provideComputationScheduler(), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static RxJavaSchedulerModule_ProvideComputationSchedulerFactory create() {
    // Hands back the shared INSTANCE instead of allocating a new factory.
    return INSTANCE;
  }
}

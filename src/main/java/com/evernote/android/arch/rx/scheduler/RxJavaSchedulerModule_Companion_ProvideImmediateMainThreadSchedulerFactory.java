/*
 * Supplies the immediate main-thread Scheduler from provideImmediateMainThreadScheduler on the
 * held Companion module instance. Control runs get, then provideInstance, then
 * proxyProvideImmediateMainThreadScheduler. Each get calls the module method again, because no
 * result is stored.
 */
package com.evernote.android.arch.rx.scheduler;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import io.reactivex.Scheduler;

public final class RxJavaSchedulerModule_Companion_ProvideImmediateMainThreadSchedulerFactory implements Factory<Scheduler> {
  public final RxJavaSchedulerModule.Companion module;

  public RxJavaSchedulerModule_Companion_ProvideImmediateMainThreadSchedulerFactory(
      RxJavaSchedulerModule.Companion module) {
    this.module = module;
  }

  @Override
  public Scheduler get() {
    return provideInstance(module);
  }

  public static Scheduler provideInstance(RxJavaSchedulerModule.Companion module) {
    // There are no dependencies to resolve, so this only forwards the module.
    return proxyProvideImmediateMainThreadScheduler(module);
  }

  public static Scheduler proxyProvideImmediateMainThreadScheduler(
      RxJavaSchedulerModule.Companion instance) {
    // If the module returns null, checkNotNull throws a NullPointerException with this message.
    return Preconditions.checkNotNull(instance.provideImmediateMainThreadScheduler(), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static RxJavaSchedulerModule_Companion_ProvideImmediateMainThreadSchedulerFactory create(
      RxJavaSchedulerModule.Companion module) {
    // Each call builds a fresh factory around the supplied module.
    return new RxJavaSchedulerModule_Companion_ProvideImmediateMainThreadSchedulerFactory(module);
  }
}

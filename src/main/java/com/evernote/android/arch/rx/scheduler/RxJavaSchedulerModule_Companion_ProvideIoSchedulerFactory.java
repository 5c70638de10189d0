/*
 * Supplies the io Scheduler from provideIoScheduler on the held Companion module instance. Control
 * runs get, then provideInstance, then proxyProvideIoScheduler. No result is kept, so each get
 * calls the module again.
 */
package com.evernote.android.arch.rx.scheduler;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import io.reactivex.Scheduler;

public final class RxJavaSchedulerModule_Companion_ProvideIoSchedulerFactory implements Factory<Scheduler> {
  public final RxJavaSchedulerModule.Companion module;

  public RxJavaSchedulerModule_Companion_ProvideIoSchedulerFactory(
      RxJavaSchedulerModule.Companion module) {
    this.module = module;
  }

  @Override
  public Scheduler get() {
    return provideInstance(module);
  }

  public static Scheduler provideInstance(RxJavaSchedulerModule.Companion module) {
    // There is nothing to resolve beyond the module, so it is forwarded unchanged.
    return proxyProvideIoScheduler(module);
  }

  public static Scheduler proxyProvideIoScheduler(RxJavaSchedulerModule.Companion instance) {
    // A null return is rejected with a NullPointerException carrying this message.
    return Preconditions.checkNotNull(instance.provideIoScheduler(), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static RxJavaSchedulerModule_Companion_ProvideIoSchedulerFactory create(
      RxJavaSchedulerModule.Companion module) {
    // Returns a new factory bound to the given module.
    return new RxJavaSchedulerModule_Companion_ProvideIoSchedulerFactory(module);
  }
}

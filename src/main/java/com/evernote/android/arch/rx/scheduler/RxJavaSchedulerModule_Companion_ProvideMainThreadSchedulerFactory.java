/*
 * Supplies the main-thread Scheduler from provideMainThreadScheduler on the held Companion module
 * instance. Control runs get, then provideInstance, then proxyProvideMainThreadScheduler. No
 * result is stored, so each get calls the module again.
 */
package com.evernote.android.arch.rx.scheduler;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import io.reactivex.Scheduler;

public final class RxJavaSchedulerModule_Companion_ProvideMainThreadSchedulerFactory implements Factory<Scheduler> {
  public final RxJavaSchedulerModule.Companion module;

  public RxJavaSchedulerModule_Companion_ProvideMainThreadSchedulerFactory(
      RxJavaSchedulerModule.Companion module) {
    this.module = module;
  }

  @Override
  public Scheduler get() {
    return provideInstance(module);
  }

  public static Scheduler provideInstance(RxJavaSchedulerModule.Companion module) {
    // There are no dependencies here, so the module passes straight through.
    return proxyProvideMainThreadScheduler(module);
  }

  public static Scheduler proxyProvideMainThreadScheduler(RxJavaSchedulerModule.Companion instance) {
    // If the module yields null, a NullPointerException with this message is thrown.
    return Preconditions.checkNotNull(instance.provideMainThreadScheduler(), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static RxJavaSchedulerModule_Companion_ProvideMainThreadSchedulerFactory create(
      RxJavaSchedulerModule.Companion module) {
    // Returns a fresh factory bound to the given module on every call.
    return new RxJavaSchedulerModule_Companion_ProvideMainThreadSchedulerFactory(module);
  }
}

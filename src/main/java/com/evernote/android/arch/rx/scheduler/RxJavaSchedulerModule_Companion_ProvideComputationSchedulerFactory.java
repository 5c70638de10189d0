/*
 * Supplies the computation Scheduler by calling provideComputationScheduler on the held Companion
 * module instance. Control runs get, then provideInstance, then proxyProvideComputationScheduler.
 * Nothing is cached, so each get reaches the module method again.
 */
package com.evernote.android.arch.rx.scheduler;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import io.reactivex.Scheduler;

public final class RxJavaSchedulerModule_Companion_ProvideComputationSchedulerFactory implements Factory<Scheduler> {
  public final RxJavaSchedulerModule.Companion module;

  public RxJavaSchedulerModule_Companion_ProvideComputationSchedulerFactory(
      RxJavaSchedulerModule.Companion module) {
    this.module = module;
  }

  @Override
  public Scheduler get() {
    return provideInstance(module);
  }

  public static Scheduler provideInstance(RxJavaSchedulerModule.Companion module) {
    // There are no other dependencies to resolve, so the module is passed straight through.
    return proxyProvideComputationScheduler(module);
  }

  public static Scheduler proxyProvideComputationScheduler(RxJavaSchedulerModule.Companion instance) {
    // A null Scheduler from the module causes a NullPointerException carrying this message.
    return Preconditions.checkNotNull(instance.provideComputationScheduler(), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static RxJavaSchedulerModule_Companion_ProvideComputationSchedulerFactory create(
      RxJavaSchedulerModule.Companion module) {
    // Returns a new factory bound to the given module on every call.
    return new RxJavaSchedulerModule_Companion_ProvideComputationSchedulerFactory(module);
  }
}

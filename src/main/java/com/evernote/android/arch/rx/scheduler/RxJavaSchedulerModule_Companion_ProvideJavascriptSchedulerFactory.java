/*
 * Supplies the Javascript Scheduler from provideJavascriptScheduler on the held Companion module
 * instance. Control runs get, then provideInstance, then proxyProvideJavascriptScheduler. Each get
 * reaches the module method, since nothing is cached here.
 */
package com.evernote.android.arch.rx.scheduler;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import io.reactivex.Scheduler;

public final class RxJavaSchedulerModule_Companion_ProvideJavascriptSchedulerFactory implements Factory<Scheduler> {
  public final RxJavaSchedulerModule.Companion module;

  public RxJavaSchedulerModule_Companion_ProvideJavascriptSchedulerFactory(
      RxJavaSchedulerModule.Companion module) {
    this.module = module;
  }

  @Override
  public Scheduler get() {
    return provideInstance(module);
  }

  public static Scheduler provideInstance(RxJavaSchedulerModule.Companion module) {
    // With no dependencies, this step only forwards the module to the proxy.
    return proxyProvideJavascriptScheduler(module);
  }

  public static Scheduler proxyProvideJavascriptScheduler(RxJavaSchedulerModule.Companion instance) {
    // Null from the module makes checkNotNull throw a NullPointerException with this message.
    return Preconditions.checkNotNull(instance.provideJavascriptScheduler(), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static RxJavaSchedulerModule_Companion_ProvideJavascriptSchedulerFactory create(
      RxJavaSchedulerModule.Companion module) {
    // Each call creates a new factory around the supplied module.
    return new RxJavaSchedulerModule_Companion_ProvideJavascriptSchedulerFactory(module);
  }
}

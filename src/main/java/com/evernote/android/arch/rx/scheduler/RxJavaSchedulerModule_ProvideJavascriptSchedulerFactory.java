/*
 * Supplies the Javascript Scheduler from the static
 * RxJavaSchedulerModule.provideJavascriptScheduler. The factory holds no fields, so one shared
 * INSTANCE serves every caller, and each get calls the module method anew.
 */
package com.evernote.android.arch.rx.scheduler;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import io.reactivex.Scheduler;

public final class RxJavaSchedulerModule_ProvideJavascriptSchedulerFactory implements Factory<Scheduler> {
  /**
   * One shared instance is enough because the factory carries no state.
   */
  public static final RxJavaSchedulerModule_ProvideJavascriptSchedulerFactory INSTANCE = new RxJavaSchedulerModule_ProvideJavascriptSchedulerFactory();

  @Override
  public Scheduler get() {
    return provideInstance();
  }

  public static Scheduler provideInstance() {
    return proxyProvideJavascriptScheduler();
  }

  public static Scheduler proxyProvideJavascriptScheduler() {
    // Null from the module makes checkNotNull throw a NullPointerException with this message.
    return Preconditions.checkNotNull(RxJavaSchedulerModule.provideJavascriptScheduler(), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static RxJavaSchedulerModule_ProvideJavascriptSchedulerFactory create() {
    // Every call returns the same INSTANCE rather than allocating.
    return INSTANCE;
  }
}

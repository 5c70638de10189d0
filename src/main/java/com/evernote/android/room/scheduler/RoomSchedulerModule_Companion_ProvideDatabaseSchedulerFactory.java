/*
 * Supplies an RxJava Scheduler to Dagger by asking the companion module's
 * provideDatabaseScheduler. get, provideInstance and proxyProvideDatabaseScheduler form one chain,
 * and the last one rejects a null result instead of passing it on.
 */
package com.evernote.android.room.scheduler;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import io.reactivex.Scheduler;

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class RoomSchedulerModule_Companion_ProvideDatabaseSchedulerFactory implements Factory<Scheduler> {
  // Nothing is cached here, so every get() call asks this same module instance again.
  public final RoomSchedulerModule.Companion module;

  public RoomSchedulerModule_Companion_ProvideDatabaseSchedulerFactory(
      RoomSchedulerModule.Companion module) {
    this.module = module;
  }

  @Override
  public Scheduler get() {
    return provideInstance(module);
  }

  public static RoomSchedulerModule_Companion_ProvideDatabaseSchedulerFactory create(
      RoomSchedulerModule.Companion module) {
    return new RoomSchedulerModule_Companion_ProvideDatabaseSchedulerFactory(module);
  }

  public static Scheduler provideInstance(RoomSchedulerModule.Companion module) {
    return proxyProvideDatabaseScheduler(module);
  }

  public static Scheduler proxyProvideDatabaseScheduler(RoomSchedulerModule.Companion instance) {
    return Preconditions.checkNotNull(instance.provideDatabaseScheduler(), "Cannot return null from a non-@Nullable @Provides method");
  }
}

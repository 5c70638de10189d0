/*
 * Supplies the database Scheduler from RoomSchedulerModule's static provideDatabaseScheduler. The
 * class holds no state, so every create() call returns the one shared INSTANCE.
 */
package com.evernote.android.room.scheduler;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import io.reactivex.Scheduler;

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class RoomSchedulerModule_ProvideDatabaseSchedulerFactory implements Factory<Scheduler> {
  public static final RoomSchedulerModule_ProvideDatabaseSchedulerFactory INSTANCE = new RoomSchedulerModule_ProvideDatabaseSchedulerFactory();

  @Override
  public Scheduler get() {
    return provideInstance();
  }

  public static RoomSchedulerModule_ProvideDatabaseSchedulerFactory create() {
    return INSTANCE;
  }

  public static Scheduler provideInstance() {
    return proxyProvideDatabaseScheduler();
  }

  // A null from the module method fails here with a NullPointerException carrying the message
  // below, rather than reaching the caller.
  public static Scheduler proxyProvideDatabaseScheduler() {
    return Preconditions.checkNotNull(RoomSchedulerModule.provideDatabaseScheduler(), "Cannot return null from a non-@Nullable @Provides method");
  }
}

/*
 * Dagger factory for AppSyncEventSender: create returns the one shared factory instance, while
 * get, provideInstance and newAppSyncEventSender each build a new sender.
 */
package com.evernote.client;

import dagger.internal.Factory;

public final class AppSyncEventSender_Factory implements Factory<AppSyncEventSender> {
  public static final AppSyncEventSender_Factory INSTANCE = new AppSyncEventSender_Factory();

  @Override
  public AppSyncEventSender get() {
    return provideInstance();
  }

  public static AppSyncEventSender_Factory create() {
    return INSTANCE;
  }

  public static AppSyncEventSender provideInstance() {
    return new AppSyncEventSender();
  }

  public static AppSyncEventSender newAppSyncEventSender() {
    return new AppSyncEventSender();
  }
}

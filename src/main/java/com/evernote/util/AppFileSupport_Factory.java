/*
 * Dagger factory for AppFileSupport: create() returns the shared INSTANCE, while get,
 * provideInstance and newAppFileSupport each construct a fresh object that needs no dependencies.
 */
package com.evernote.util;

import dagger.internal.Factory;

public final class AppFileSupport_Factory implements Factory<AppFileSupport> {
  public static final AppFileSupport_Factory INSTANCE = new AppFileSupport_Factory();

  @Override
  public AppFileSupport get() {
    return provideInstance();
  }

  public static AppFileSupport provideInstance() {
    return new AppFileSupport();
  }

  public static AppFileSupport_Factory create() {
    return INSTANCE;
  }

  public static AppFileSupport newAppFileSupport() {
    return new AppFileSupport();
  }
}

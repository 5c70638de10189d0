package com.evernote.messaging.notesoverview;

import dagger.internal.Factory;

/**
 * Dependency-free factory for SharedWithMePrefs. create always hands back the one shared INSTANCE,
 * while get builds a new prefs object on each call.
 */
public final class SharedWithMePrefs_Factory implements Factory<SharedWithMePrefs> {
  public static final SharedWithMePrefs_Factory INSTANCE = new SharedWithMePrefs_Factory();

  @Override
  public SharedWithMePrefs get() {
    return provideInstance();
  }

  public static SharedWithMePrefs_Factory create() {
    return INSTANCE;
  }

  public static SharedWithMePrefs provideInstance() {
    return new SharedWithMePrefs();
  }

  public static SharedWithMePrefs newSharedWithMePrefs() {
    return new SharedWithMePrefs();
  }
}

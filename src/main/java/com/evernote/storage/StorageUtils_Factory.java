/*
 * Dagger factory for StorageUtils. create always returns the one shared INSTANCE, while every get,
 * provideInstance or newStorageUtils call constructs a separate StorageUtils through its
 * no-argument constructor.
 */
package com.evernote.storage;

import dagger.internal.Factory;

public final class StorageUtils_Factory implements Factory<StorageUtils> {
  public static final StorageUtils_Factory INSTANCE = new StorageUtils_Factory();

  public static StorageUtils_Factory create() {
    return INSTANCE;
  }

  public static StorageUtils newStorageUtils() {
    return new StorageUtils();
  }

  public static StorageUtils provideInstance() {
    return new StorageUtils();
  }

  @Override
  public StorageUtils get() {
    return provideInstance();
  }
}

/*
 * Supplies DefaultFileSharingAppAdapter objects to Dagger through one shared, stateless factory,
 * where get, provideInstance and newDefaultFileSharingAppAdapter each call the no-argument
 * constructor, so every request yields a new adapter.
 */
package com.evernote.android.permission.sharing;

import dagger.internal.Factory;

public final class DefaultFileSharingAppAdapter_Factory implements Factory<DefaultFileSharingAppAdapter> {
  /**
   * A single shared instance is enough because the factory keeps no fields.
   */
  public static final DefaultFileSharingAppAdapter_Factory INSTANCE = new DefaultFileSharingAppAdapter_Factory();

  public static DefaultFileSharingAppAdapter_Factory create() {
    return INSTANCE;
  }

  public static DefaultFileSharingAppAdapter newDefaultFileSharingAppAdapter() {
    return new DefaultFileSharingAppAdapter();
  }

  public static DefaultFileSharingAppAdapter provideInstance() {
    return new DefaultFileSharingAppAdapter();
  }

  @Override
  public DefaultFileSharingAppAdapter get() {
    return provideInstance();
  }
}

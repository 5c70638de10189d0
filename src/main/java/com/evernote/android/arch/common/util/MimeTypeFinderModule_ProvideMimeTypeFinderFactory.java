/*
 * Shared, stateless factory for the static MimeTypeFinderModule.provideMimeTypeFinder. Because
 * there are no fields, create always returns INSTANCE. Each get still calls the module method
 * again, so any reuse of a finder is up to that method. A null result throws a
 * NullPointerException.
 */
package com.evernote.android.arch.common.util;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class MimeTypeFinderModule_ProvideMimeTypeFinderFactory implements Factory<MimeTypeFinder> {
  public static final MimeTypeFinderModule_ProvideMimeTypeFinderFactory INSTANCE = new MimeTypeFinderModule_ProvideMimeTypeFinderFactory();

  @Override
  public MimeTypeFinder get() {
    return provideInstance();
  }

  public static MimeTypeFinderModule_ProvideMimeTypeFinderFactory create() {
    return INSTANCE;
  }

  public static MimeTypeFinder provideInstance() {
    return proxyProvideMimeTypeFinder();
  }

  public static MimeTypeFinder proxyProvideMimeTypeFinder() {
    return Preconditions.checkNotNull(
        MimeTypeFinderModule.provideMimeTypeFinder(), "Cannot return null from a non-@Nullable @Provides method");
  }
}

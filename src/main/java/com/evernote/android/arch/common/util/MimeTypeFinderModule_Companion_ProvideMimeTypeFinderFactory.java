/*
 * Supplies a MimeTypeFinder through provideMimeTypeFinder on a held MimeTypeFinderModule.Companion
 * instance. The static create and proxy methods let callers build the factory, or call the module
 * method directly, without an instance of this class. get just chains to them. A null return is
 * turned into a NullPointerException.
 */
package com.evernote.android.arch.common.util;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class MimeTypeFinderModule_Companion_ProvideMimeTypeFinderFactory implements Factory<MimeTypeFinder> {
  public final MimeTypeFinderModule.Companion module;

  public MimeTypeFinderModule_Companion_ProvideMimeTypeFinderFactory(
      MimeTypeFinderModule.Companion module) {
    this.module = module;
  }

  @Override
  public MimeTypeFinder get() {
    return provideInstance(module);
  }

  public static MimeTypeFinderModule_Companion_ProvideMimeTypeFinderFactory create(
      MimeTypeFinderModule.Companion module) {
    return new MimeTypeFinderModule_Companion_ProvideMimeTypeFinderFactory(module);
  }

  public static MimeTypeFinder provideInstance(MimeTypeFinderModule.Companion module) {
    return proxyProvideMimeTypeFinder(module);
  }

  public static MimeTypeFinder proxyProvideMimeTypeFinder(MimeTypeFinderModule.Companion instance) {
    // The message states the rule being enforced: the module method is not marked nullable.
    return Preconditions.checkNotNull(
        instance.provideMimeTypeFinder(), "Cannot return null from a non-@Nullable @Provides method");
  }
}

/*
 * Supplies the ReleaseType from ReleaseTypeModule's static provideReleaseType through one
 * stateless shared INSTANCE.
 */
package com.evernote.android.arch.releasetype;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class ReleaseTypeModule_ProvideReleaseTypeFactory implements Factory<ReleaseType> {
  public static final ReleaseTypeModule_ProvideReleaseTypeFactory INSTANCE = new ReleaseTypeModule_ProvideReleaseTypeFactory();

  @Override
  public ReleaseType get() {
    return provideInstance();
  }

  public static ReleaseType provideInstance() {
    return proxyProvideReleaseType();
  }

  /**
   * Every call returns the same INSTANCE.
   */
  public static ReleaseTypeModule_ProvideReleaseTypeFactory create() {
    return INSTANCE;
  }

  public static ReleaseType proxyProvideReleaseType() {
    // A null from provideReleaseType becomes a NullPointerException with this message rather than
    // a null ReleaseType.
    return Preconditions.checkNotNull(
        ReleaseTypeModule.provideReleaseType(), "Cannot return null from a non-@Nullable @Provides method");
  }
}

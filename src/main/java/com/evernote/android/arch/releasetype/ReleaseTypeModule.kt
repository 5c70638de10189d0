/*
 * Dagger module supplying ReleaseType.CURRENT wherever a ReleaseType is injected.
 */
package com.evernote.android.arch.releasetype

import dagger.Module
import dagger.Provides

@Module
object ReleaseTypeModule {
  @JvmStatic
  @Provides
  fun provideReleaseType() = ReleaseType.CURRENT
}

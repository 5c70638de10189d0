package com.evernote.android.arch.releasetype

/**
 * If you want to override how ReleaseType is determined, bind your own implementation of ReleaseTypeProvider that
 * returns a release type based on your own criteria.
 */
object DefaultReleaseTypeProvider : ReleaseTypeProvider {
  /**
   * Looks up by string value, so this resolves to PUBLIC and throws if nothing matches.
   */
  override val releaseType: ReleaseType = ReleaseType.values().first { it.value == "public" }
}

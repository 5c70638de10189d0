/*
 * Contract for anything that reports which ReleaseType the build uses.
 */
package com.evernote.android.arch.releasetype

interface ReleaseTypeProvider {
  val releaseType: ReleaseType
}

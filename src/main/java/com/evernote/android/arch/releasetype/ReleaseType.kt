/*
 * Release types, each carrying a string value and an internal-build flag; CURRENT picks the entry
 * whose value is "public", which is PUBLIC.
 */
package com.evernote.android.arch.releasetype

enum class ReleaseType(internal val value: String, val isInternalBuild: Boolean) {
  AUTOMATION("automation", true),
  BETA("prerelease", false),
  CI("continuous_integration", true),
  DEV("development", true),
  PUBLIC("public", false);

  companion object {
    @JvmField
    val CURRENT = values().first { it.value == "public" }
  }
}

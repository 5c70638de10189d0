/*
 * Checks workspace titles against length and character rules, and descriptions against a
 * 300-character limit.
 */
package com.evernote.ui.workspace

object WorkspaceValidator {
    val titleRegex = "^[^\\p{Cc}\\p{Z}]([^\\p{Cc}\\p{Zl}\\p{Zp}]{0,98}[^\\p{Cc}\\p{Z}])?$".toRegex()

    fun validTitle(title: CharSequence) = title.length in 1..100 && titleRegex.matches(title)

    fun validDescription(description: CharSequence) = description.length <= 300

}

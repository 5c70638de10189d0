/*
 * Holds a code block language's name and alias, both required strings.
 */
package com.evernote.android.ce.event

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class CodeBlockLanguage(
  val name: String,
  val alias: String
)

/*
 * Lists option styles for an options popup, serialized as normal or destructive.
 */
package com.evernote.android.ce.binding

import com.squareup.moshi.Json

public enum class OptionsPopupOptionType {
  @Json(name = "normal") NORMAL,
  @Json(name = "destructive") DESTRUCTIVE,
}

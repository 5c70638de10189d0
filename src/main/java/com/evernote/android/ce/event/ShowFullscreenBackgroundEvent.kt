/*
 * Moshi-serializable event with no fields, so its JSON form is an empty object.
 */
package com.evernote.android.ce.event

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
class ShowFullscreenBackgroundEvent() : CeEvent()

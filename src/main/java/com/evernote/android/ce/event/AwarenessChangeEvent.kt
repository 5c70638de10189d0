/*
 * Editor event carrying the current user list, mapped to "awarenessChange".
 */
package com.evernote.android.ce.event

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
class AwarenessChangeEvent(
    var userList: List<UserInfo>
) : CeEvent()

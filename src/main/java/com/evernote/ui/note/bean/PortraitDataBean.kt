/*
 * Wraps an optional user profile whose fields are all nullable except userId.
 */
package com.evernote.ui.note.bean

import androidx.annotation.Keep

@Keep
class PortraitDataBean {
    var userProfile: UserProfile? = null

    @Keep
    class UserProfile {
        var avatarUrl: String? = null
        var backgroundImageUrl: String? = null
        var encryptedUserId: String? = null
        var introduction: String? = null
        var nickname: String? = null
        var registerTime: String? = null
        /**
         * Defaults to zero when no value is set.
         */
        var userId: Long = 0
    }
}

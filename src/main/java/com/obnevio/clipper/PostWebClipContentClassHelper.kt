/*
 * Provides one shared IntentSyncAppHelper that tags notes with the POST_WECHAT_WEB_CLIP content
 * class. It resolves save conflicts by overwriting with the latest version and treats any app
 * version as compatible.
 */
package com.obnevio.clipper

import android.content.Context

import com.evernote.note.composer.draft.Draft
import com.evernote.publicinterface.thirdpartyapps.ContentClass
import com.evernote.publicinterface.thirdpartyapps.IntentSyncAppHelper

class PostWebClipContentClassHelper: IntentSyncAppHelper() {
    override fun getContentClass(): ContentClass {
        return ContentClass.POST_WECHAT_WEB_CLIP
    }

    override fun getConflictResolutionPolicy(): Draft.ConflictResolution {
        return Draft.ConflictResolution.OVERWRITE_WITH_LATEST
    }

    override fun hasCompatibleAppVersion(context: Context?): Boolean {
        return true
    }

    companion object {
        private val instance = PostWebClipContentClassHelper()
        @JvmStatic
        fun getInstance() = instance
    }
}

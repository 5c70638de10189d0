/*
 * Provides one shared IntentSyncAppHelper for web clips whose content class marks auto-abstract
 * generation as disabled. It resolves save conflicts by overwriting with the latest version and
 * accepts every app version, including a null context.
 */
package com.obnevio.clipper

import android.content.Context

import com.evernote.note.composer.draft.Draft
import com.evernote.publicinterface.thirdpartyapps.ContentClass
import com.evernote.publicinterface.thirdpartyapps.IntentSyncAppHelper

class PostWebClipWithoutAbstractContentClassHelper: IntentSyncAppHelper() {
    override fun getContentClass(): ContentClass {
        return ContentClass.POST_WECHAT_WEB_CLIP_WITH_AUTO_ABSTRACT_DISABLED
    }

    override fun getConflictResolutionPolicy(): Draft.ConflictResolution {
        return Draft.ConflictResolution.OVERWRITE_WITH_LATEST
    }

    override fun hasCompatibleAppVersion(context: Context?): Boolean {
        return true
    }

    companion object {
        private val instance = PostWebClipWithoutAbstractContentClassHelper()
        @JvmStatic
        fun getInstance() = instance
    }
}

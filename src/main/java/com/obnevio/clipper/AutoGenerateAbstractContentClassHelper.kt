/*
 * Registers the auto-generate-abstract content class with the intent sync helper as one shared
 * instance: its drafts resolve conflicts by overwriting with the latest version, and every app
 * version counts as compatible.
 */
package com.obnevio.clipper

import android.content.Context
import com.evernote.note.composer.draft.Draft
import com.evernote.publicinterface.thirdpartyapps.ContentClass
import com.evernote.publicinterface.thirdpartyapps.IntentSyncAppHelper

class AutoGenerateAbstractContentClassHelper : IntentSyncAppHelper() {
    companion object {
        @JvmStatic
        val instance: AutoGenerateAbstractContentClassHelper = AutoGenerateAbstractContentClassHelper()
    }

    override fun getConflictResolutionPolicy(): Draft.ConflictResolution = Draft.ConflictResolution.OVERWRITE_WITH_LATEST

    override fun getContentClass(): ContentClass = ContentClass.AUTO_GENERATE_ABSTRACT

    override fun hasCompatibleAppVersion(context: Context?): Boolean = true
}

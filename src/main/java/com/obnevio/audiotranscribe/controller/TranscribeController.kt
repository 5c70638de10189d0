/*
 * Base for transcription controllers tied to one fragment. The companion check decides whether the
 * feature is shown at all, and isAudioTranscribeEnable decides whether the current note may be
 * transcribed, reporting a refusal through result. Subclasses supply start, stop, destroy and
 * status-code handling.
 */
package com.obnevio.audiotranscribe.controller

import com.evernote.util.accountManager
import com.evernote.client.AppAccount
import com.evernote.ui.EvernoteFragment
import com.evernote.ui.NewNoteFragment
import com.evernote.ui.cooperation.RoleEnum
import com.obnevio.audiotranscribe.result.ITranscribeResult
import com.obnevio.everconnection.R

abstract class TranscribeController(open val fragment: EvernoteFragment) {

    /**
     * Optional callback, and when it is null a refusal only shows as a false return.
     */
    var result: ITranscribeResult? = null

    companion object {
        fun isAudioTranscribeVisible(): Boolean {
            val account: AppAccount = accountManager().account
            val isLoggedIn = account.isLoggedIn
            val isChinaProfile = account.info().isChinaProfile
            return isLoggedIn && isChinaProfile
        }
    }

    open fun isAudioTranscribeEnable(): Boolean {
        // The local copy lets the type check below smart-cast the open property.
        val fragment = fragment
        if (fragment !is NewNoteFragment<*>) {
            return false
        }
        if (fragment.isDetached) {
            return false
        }
        val headerView = fragment.mNoteHeaderView ?: return false
        // Space notes need the OWNER role, and other notes need share ownership as reported by the
        // header view.
        return if (fragment.isSpaceNote) {
            val hasPermission = fragment.coSpaceRole == RoleEnum.OWNER.role
            if (!hasPermission) {
                result?.cannotTranscribe(fragment.getString(R.string.only_owner_of_space_can_transcribe))
            }
            hasPermission
        } else {
            val hasPermission = headerView.isOwnerOfNormalShare()
            if (!hasPermission) {
                result?.cannotTranscribe(fragment.getString(R.string.only_owner_of_note_can_transcribe))
            }
            hasPermission
        }
    }

    /**
     * 开始转写
     */
    abstract fun startTranscribe(vararg anys: Any)

    /**
     * 停止转写
     */
    abstract fun stopTranscribe(vararg anys: Any)

    /**
     * ui界面销毁回调
     */
    abstract fun onDestroy()

    /**
     * 状态码处理
     */
    abstract fun handleStatusCode(vararg anys: Any)

}

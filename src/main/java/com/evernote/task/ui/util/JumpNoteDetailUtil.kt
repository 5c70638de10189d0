/*
 * Decides whether a note guid still points to an active note, then opens it or shows a toast.
 * checkNoteActive asks the co-space helper first and, for other notes, the account's note store.
 * jumpNoteViewActivity runs that check off the main thread before starting the viewer, while
 * checkAccess runs it synchronously on the caller's thread for a parsed note link.
 */
package com.evernote.task.ui.util

import android.content.Context
import android.content.Intent
import android.net.Uri
import com.evernote.publicinterface.NoteLinkHelper
import com.evernote.ui.phone.NavigationManager
import com.evernote.util.Global
import com.evernote.util.ToastUtils
import com.obnevio.cospace.dbhelper.CoSpaceNoteHelper
import com.obnevio.everconnection.R
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

object JumpNoteDetailUtil {

    @JvmStatic
    fun jumpNoteViewActivity(context: Context?, noteGuid: String?) {
        val account = Global.accountManager().account
        // checkNoteActive runs on an io thread when the Single is subscribed. Only the result is
        // delivered on the main thread.
        Single.fromCallable<Boolean> { checkNoteActive(noteGuid) }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .onErrorReturnItem(false)
            .subscribe { isActive: Boolean ->
                if (isActive) {
                    // With a null context an active note is not opened and no toast is shown.
                    context?.let {
                        var intent = account.notes().getViewNoteIntent(noteGuid, true, true)
                        // When the note store gives no view intent, a fallback explicit intent
                        // targets the standalone note view activity with the guid as an extra.
                        // CLEAR_TOP closes activities above an existing instance of it.
                        if (intent == null) {
                            intent = Intent("com.obnevio.everconnection.action.VIEW_NOTE")
                            intent.setClass(context, NavigationManager.NoteView.getAloneActivityClass())
                            intent.putExtra("note_guid", noteGuid)
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                        }
                        it.startActivity(intent)
                    }
                } else {
                    ToastUtils.showToast(R.string.task_linked_note_is_not_active)
                }
            }
    }

    fun checkAccess(uri: Uri?): Boolean {
        val account = Global.accountManager().account
        // A uri that is not a note link gives null and is allowed, so only links to inactive notes
        // are refused.
        val noteLinkInfo = NoteLinkHelper.getNoteLinkInfo(account, uri)
        if (noteLinkInfo != null) {
            if (!checkNoteActive(noteLinkInfo.guid)) {
                ToastUtils.showToast(R.string.note_not_found_ensure_access)
                return false
            }
        }
        return true
    }

    fun checkNoteActive(noteGuid: String?): Boolean {
        val isActive: Boolean
        val coSpaceNoteHelper = CoSpaceNoteHelper()
        val account = Global.accountManager().account
        val isSpaceNote = try {
            // blockingSingle(false) returns false if the stream ends empty, and any exception also
            // counts as not a space note.
            coSpaceNoteHelper.guidContainsInCoSpaceNote(noteGuid).blockingSingle(false)
        } catch (e: Exception) {
            false
        }
        if (isSpaceNote) {
            // Unlike the lookup above, a failure here is not caught and reaches the caller.
            isActive = coSpaceNoteHelper.isNoteActive(noteGuid).blockingSingle(false)
        } else {
            isActive = try {
                // The linked flag comes from the note store. If either call throws, the note is
                // checked again as non-linked, and an exception from that retry propagates.
                if (account.notes().isNoteActive(noteGuid, account.notes().isLinkedNote(noteGuid))) {
                    true
                } else {
                    false
                }
            } catch (e: Exception) {
                // Fall back to looking the note up as a non-linked note
                if (account.notes().isNoteActive(noteGuid, false)) {
                    true
                } else {
                    false
                }
            }
        }
        return isActive
    }
}

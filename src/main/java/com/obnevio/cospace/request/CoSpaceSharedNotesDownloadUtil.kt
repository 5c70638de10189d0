/*
 * Downloads shared notes from spaces the current user does not own into local storage on a
 * background thread. Notes come in through enqueueNote, one at a time, in batches, or from a
 * database scan for shared notes with no local copy. They pass through a PublishSubject observed
 * on the IO scheduler and reach downloadCoSpaceNote. A concurrent map of guids stops a note from
 * being queued again until its download ends, and getSingleton rebuilds the account state when a
 * different user signs in.
 */
package com.obnevio.cospace.request

import android.database.Cursor
import android.text.TextUtils

import com.evernote.Evernote
import com.evernote.client.AppAccount
import com.evernote.client.EvernoteService
import com.evernote.client.EvernoteSession
import com.evernote.util.Global
import com.obnevio.cospace.dbhelper.CoSpaceHelper
import com.obnevio.cospace.module.CoSpaceNote

import io.reactivex.Single
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.PublishSubject

import java.util.concurrent.ConcurrentHashMap

import org.jetbrains.anko.AnkoLogger
import org.jetbrains.anko.info

class CoSpaceSharedNotesDownloadUtil : AnkoLogger {

    val tag: String = "CoSpaceSharedNotesDownloadUtil"

    lateinit var account: AppAccount

    lateinit var session: EvernoteSession

    lateinit var coSpaceHelper: CoSpaceHelper

    lateinit var publishSubject: PublishSubject<CoSpaceNote>

    lateinit var downloadCoSpaceNote: (CoSpaceNote) -> Unit

    /**
     * Used as a set of guids that are queued or downloading; a guid is removed once its download
     * attempt ends, whether it succeeded or failed.
     */
    var noteGuidSet = ConcurrentHashMap<String, String>()

    companion object {
        @JvmField
        val singleton = CoSpaceSharedNotesDownloadUtil()

        fun getSingleton(): CoSpaceSharedNotesDownloadUtil {
            // Called on every access, so a singleton built for an earlier user does not keep
            // downloading with that user's session.
            singleton.ensureAccountIsCurrent()
            return singleton
        }
    }

    init {
        initSubject()
        initAccountInfo()
        initObserver()
        subscribeSubject()
    }

    fun initObserver() {
        // Account and session are captured here, so a lambda built for one user keeps using that
        // user's client even after the fields are replaced.
        val noteAccount = account
        val noteSession = session
        downloadCoSpaceNote = { coSpaceNote ->
            info { "$tag:: start update local note guid is: " + coSpaceNote.guid + ", thread is: " + Thread.currentThread() }
            try {
                noteAccount.singleNoteShareClient().updateLocalSingleNote(coSpaceNote.guid, noteSession.getCoSpaceShareNoteSessionBySpaceId(coSpaceNote.spaceId), true, false, false)
            } catch (ex: Exception) {
                info { "$tag:: update local coSpace note got an exception: " + ex + ", guid: " + coSpaceNote.guid }
            } finally {
                // Removing the guid in finally lets a note whose download failed be queued again
                // on a later call.
                noteGuidSet.remove(coSpaceNote.guid)
            }
        }
    }

    fun subscribeSubject() {
        // observeOn delivers items one at a time, so downloads run in order on an IO worker rather
        // than in parallel.
        publishSubject.observeOn(Schedulers.io()).subscribe(downloadCoSpaceNote)
    }

    fun initSubject() {
        publishSubject = PublishSubject.create()
    }

    fun initAccountInfo() {
        account = Global.accountManager().account
        val context = Evernote.getEvernoteApplicationContext()
        session = EvernoteService.getSession(context, account.info())
        coSpaceHelper = CoSpaceHelper()
        noteGuidSet.clear()
    }

    fun ensureAccountIsCurrent() {
        if (account.userId != Global.accountManager().account.userId) {
            info { "$tag:: ensureAccountIsCurrent different user logged in app." }
            // Completing the subject ends the old subscription; enqueueNote then sees hasComplete,
            // creates a new subject and subscribes it to the observer rebuilt below.
            publishSubject.onComplete()
            initAccountInfo()
            initObserver()
        }
    }

    internal fun enqueueNotes(coSpaceSharedNoteList: List<CoSpaceNote>?) {
        coSpaceSharedNoteList?.let {
            coSpaceSharedNoteList.toMutableList().forEach { coSpaceNote ->
                enqueueNote(coSpaceNote)
            }
        }
    }

    fun enqueueNote(coSpaceNote: CoSpaceNote?) {
        if (coSpaceNote != null && !TextUtils.isEmpty(coSpaceNote.guid) && !TextUtils.isEmpty(coSpaceNote.spaceId)) {
            // Blocks the calling thread until the helper emits; if it completes without a value,
            // the note is treated as not owned.
            val isSpaceOwner = coSpaceHelper.isSpaceOwner(coSpaceNote.spaceId).blockingFirst(false)
            // Do not download self shared note.
            if (isSpaceOwner) {
                return
            }
            // Skip notes that are not active.
            if (coSpaceNote.isActive == false) {
                return
            }
            // put returns null only when the guid was absent, so enqueuing the same guid again
            // before its download ends emits nothing.
            if (noteGuidSet.put(coSpaceNote.guid!!, "") == null) {
                if (publishSubject.hasComplete() || publishSubject.hasThrowable()) {
                    initSubject()
                }
                if (!publishSubject.hasObservers()) {
                    subscribeSubject()
                }
                publishSubject.onNext(coSpaceNote)
            }
        }
    }

    internal fun fetchMissingCoSpaceNotes() {
        val noteGuidList = mutableListOf<CoSpaceNote>()
        Single.create<MutableList<CoSpaceNote>> { emitter ->
            var cursor: Cursor? = null
            try {
                val pdb = account.databaseHelper.readableDatabase
                // Shared notes of spaces owned by other users that have no local note yet.
                cursor = pdb.rawQuery("SELECT co_space_note.guid AS space_share_note_id , co_space_note.space_id AS space_share_note_space_id , notes.guid AS note_id, notes.usn FROM co_space_note LEFT JOIN notes ON co_space_note.guid=notes.guid JOIN co_space ON co_space_note.space_id=co_space.guid WHERE co_space.owner_user_id!=?;", arrayOf(account.userId.toString()))
                cursor?.let { noteCursor ->
                    info { "$tag:: fetchMissingCoSpaceNotes size " + noteCursor.count + "." }
                    while (noteCursor.moveToNext()) {
                        val noteGuid = noteCursor.getString(noteCursor.getColumnIndex("space_share_note_id"))
                        val actualNoteGuid = noteCursor.getString(noteCursor.getColumnIndex("note_id"))
                        if (!TextUtils.isEmpty(noteGuid) && TextUtils.isEmpty(actualNoteGuid)) {
                            val spaceGuid = noteCursor.getString(noteCursor.getColumnIndex("space_share_note_space_id"))
                            noteGuidList.add(CoSpaceNote(noteGuid, spaceGuid))
                        }
                    }
                }
            } catch (ex: Exception) {
                info { "$tag:: fetchNoteGuidMissingDownload got an exception: " + ex + "." }
            } finally {
                cursor?.close()
            }
            emitter.onSuccess(noteGuidList)
        }
                .subscribeOn(Schedulers.io())
                .onErrorReturnItem(noteGuidList)
                .subscribe(Consumer { finalNoteGuidList ->
                    info { "$tag:: fetchMissingCoSpaceNotes final size " + finalNoteGuidList.size + "." }
                    // Runs on the IO thread, so the blocking owner lookup in enqueueNote does not
                    // block the caller of this method.
                    enqueueNotes(finalNoteGuidList)
                })
    }
}

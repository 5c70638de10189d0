package com.obnevio.clipper

import android.util.Log

import com.evernote.Evernote
import com.evernote.client.AppAccount
import com.evernote.clipper.ClipInfo
import com.evernote.edam.type.Note
import com.evernote.note.composer.draft.Draft
import com.evernote.note.composer.draft.DraftEditNote
import com.evernote.note.composer.draft.DraftSaveInterfaceBaseClass
import com.evernote.note.composer.draft.MetaInfo
import com.evernote.publicinterface.thirdpartyapps.ContentClass

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import org.jetbrains.anko.AnkoLogger
import org.jetbrains.anko.error
import org.jetbrains.anko.info

class NoteAbstractGeneratorManager : AnkoLogger {
    /**
     * Guids currently being processed; every read and write happens inside synchronized(mLock).
     */
    @JvmField
    val mNoteGuids = mutableListOf<String>()
    @JvmField
    val mLock = Any()

    fun generateAbstractsForNotesIfNeeded(account: AppAccount) {
        try {
            val clipInfos = ClipDatabaseUtils.getInstance().queryAutoGenAbstractNeededNotes(account)

            //remove duplicated abstract generation request
            synchronized(mLock) {
                // Drops queried notes that are already in flight, for example in-flight [A] and
                // queried [A, B] leaves [B]; find removes only the first match per guid, and
                // remove needs a mutable result list.
                mNoteGuids.forEach { noteGuid ->
                    clipInfos.find { info ->
                        info.noteGuid == noteGuid
                    }?.apply {
                        info { "$noteGuid is being processed, so no need to process it, remove it from list." }
                        clipInfos.remove(this)
                    }
                }
            }

            //return if no abstract generation requests
            if (clipInfos.isEmpty()) {
                info { "no abstract requests, quit abstract generation." }
                return
            }

            info { "abstract generation task requested for account: ${account.userId}" }
            clipInfos.forEach { clipInfo ->
                info { "start generating abstract for note ${clipInfo.title}, ${clipInfo.noteGuid}" }
                // The guid is marked before the async shard lookup so a concurrent call skips it.
                // postAbstractGeneration unmarks it, or the shard lookup error handler does.
                synchronized(mLock) {
                    mNoteGuids.add(clipInfo.noteGuid)
                }
                // The shard id lookup completes later, and both callbacks run on the main thread.
                ClipDatabaseUtils.getInstance()
                        .queryShardIdOfNote(account, clipInfo.noteGuid)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe({ shardId ->
                            val shareKey = clipInfo.linkedNBGuid?.run {
                                account.notebooks().getNotebookInfo(this)?.mShareKey
                            }
                            info { "generateAbstractForNote ${clipInfo.noteGuid}, shard: $shardId, shareKey: $shareKey" }
                            // Both generator outcomes route to postAbstractGeneration, which
                            // unmarks the guid.
                            NoteAbstractGenerator.generateAbstractForNote(clipInfo.noteGuid, shardId, shareKey, object : NoteAbstractGenerator.INoteAbstractGenerator {
                                override fun success() {
                                    info { "Generate abstract for note ${clipInfo.noteGuid} successfully!" }
                                    postAbstractGeneration(true, account, clipInfo)
                                }

                                override fun failed(msg: String?) {
                                    info { "Failed to generate abstract for note ${clipInfo.noteGuid}, reason: $msg" }
                                    postAbstractGeneration(false, account, clipInfo)
                                }
                            })
                        }, {
                            info { "unable to generate abstract for note ${clipInfo.noteGuid} as shard id could not be retrieved." }
                            synchronized(mLock) {
                                mNoteGuids.remove(clipInfo.noteGuid)
                            }
                        })
            }

        } catch (e: Exception) {
            error("generateAbstractsForNotesIfNeeded failed", e)
        }
    }

    /**
     * Success only unmarks the guid. Failure first clears the note's content class and unmarks the
     * guid once that save finishes or throws.
     */
    fun postAbstractGeneration(success: Boolean, account: AppAccount, clipInfo: ClipInfo) {
        if (!success) {
            //clear CONTENT_CLASS property when abstract generation failed.
            Observable.fromCallable {
                try {
                    val noteGuid = clipInfo.noteGuid
                    val isSharedNote = account.notes().isLinkedNote(noteGuid)
                    val notebookGuid = account.notes().getNotebookGuidForNote(noteGuid, isSharedNote)
                    val usn = account.notes().getCurrentUsn(noteGuid)
                    // The save is built from the note's current notebook, linked state and USN, so
                    // it edits the note as it stands now.
                    DraftEditNote(Evernote.getEvernoteApplicationContext(), noteGuid, notebookGuid, isSharedNote,
                            object : DraftSaveInterfaceBaseClass() {
                                // Declines to respond to conflicts and reports the body as
                                // unchanged; only the meta info is altered, with the content class
                                // set to EMPTY.
                                override fun onConflictDetection(serverNote: Note): Draft.ConflictResolution {
                                    return Draft.ConflictResolution.NO_RESPONSE
                                }

                                override fun isContentChanged(): Boolean {
                                    return false
                                }

                                override fun getMetaInfo(metaInfo: MetaInfo) {
                                    metaInfo?.setContentClass(ContentClass.EMPTY)
                                }

                                // Unmarks the guid whatever error or done reports.
                                override fun onSaveFinish(error: String?, noteGuid: String?, done: Boolean) {
                                    synchronized(mLock) {
                                        mNoteGuids.remove(clipInfo.noteGuid)
                                    }
                                }
                            }, account, usn)
                            .saveAndExit()
                    info { "finish generating abstract for note ${clipInfo.title}, ${clipInfo.noteGuid}" }
                } catch (e: Exception) {
                    error("postAbstractGeneration failed", e)
                    // Unmarks here too, so an exception before or during the save does not leave
                    // the guid marked.
                    synchronized(mLock) {
                        mNoteGuids.remove(clipInfo.noteGuid)
                    }
                }
            }.subscribeOn(Schedulers.single()).observeOn(AndroidSchedulers.mainThread()).subscribe()
        } else {
            synchronized(mLock) {
                mNoteGuids.remove(clipInfo.noteGuid)
            }
        }
    }

    /**
     * One shared instance; the in-flight set belongs to it, so de-duplication covers only callers
     * using getInstance.
     */
    companion object {
        private val instance = NoteAbstractGeneratorManager()
        fun getInstance() = instance
    }
}

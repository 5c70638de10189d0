/*
 * Decides, when a co-space's permissions change for a user who does not own that space, whether
 * notes with unsynced local edits should be duplicated into the account's default notebook, and
 * starts that copy. The single-note and whole-notebook paths each build a one-shot Observable that
 * emits true and does its work in doOnNext on the main thread, so nothing runs until a caller
 * subscribes. Both paths share lastNoteGuidAndUSN, which stores a key for each note they have
 * already copied at a given USN so that it is skipped later.
 */
package com.obnevio.cospace.util

import android.os.AsyncTask
import com.evernote.asynctask.DuplicateNoteAsyncTask
import com.evernote.ui.cooperation.model.CooperationSpaceNoteItemInfo
import com.evernote.util.Global
import com.evernote.util.NotebookManager
import com.obnevio.cospace.bean.SpaceProto
import com.obnevio.cospace.dbhelper.CoSpaceNoteHelper
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers

object CoSpaceNoteUtil {

    fun isCoSpaceNote(coSpaceNoteGuid: String): Boolean {
        // Blocks the calling thread until the helper emits, and returns false if the helper
        // completes without a value.
        return CoSpaceNoteHelper().guidContainsInCoSpaceNote(coSpaceNoteGuid).blockingSingle(false)
    }

    /**
     * 权限变化时，判断是否需要进行复制粘贴笔记
     */
    var lastNoteGuidAndUSN = ArrayList<String>()

    /**
     * isFromTomb set to true skips the active-status check; the emitted true reports only that the
     * check ran, not whether a copy was made.
     */
    fun notePermissionChange(spaceProto: SpaceProto, noteGuid: String?, isFromTomb: Boolean = false): Observable<Boolean> {
        return Observable.create<Boolean> {
            it.onNext(true)
            it.onComplete()
        }.observeOn(AndroidSchedulers.mainThread()).subscribeOn(AndroidSchedulers.mainThread())
                .doOnNext {
                    val account = Global.accountManager().account
                    // Only users who are not the space owner get a copy; the owner id is compared
                    // as a string against the account's user id.
                    if (spaceProto.ownerId != account.userId.toString()) {
                        // blockingSingle has no default here, so an empty result throws inside
                        // doOnNext and reaches subscribers as onError.
                        val integer = CoSpaceNoteHelper().getSpaceNoteIsActive(noteGuid).blockingSingle()
                        if (integer == 1 || isFromTomb) {
                            val noteUtil = account.notes()
                            val noteUSN = noteUtil.getCurrentUsn(noteGuid)

                            // Only notes with local changes that are not yet synced are copied.
                            if (noteUtil.isNoteDirty(noteGuid, noteUtil.isLinkedNote(noteGuid))) {
                                var isCopy = false
                                lastNoteGuidAndUSN.forEach {
                                    // The key is the GUID followed directly by the USN, so GUID
                                    // "abc" at USN 42 gives "abc42"; a later USN makes a new key,
                                    // so the note can be copied again.
                                    if (it == noteGuid + noteUSN) {
                                        isCopy = true
                                    }
                                }

                                if (!isCopy) {
                                    // The key is recorded before the task starts, so a repeat call
                                    // for the same key is skipped even while the copy is still
                                    // running.
                                    lastNoteGuidAndUSN.add(noteGuid + noteUSN)
                                    //复制
                                    //目标
                                    val defaultNoteBookGuid = account.info().defaultNotebook
                                    //被复制者
                                    val randomNotebookGuid = NotebookManager.getInstance().getUpdatedGuid(account, noteGuid)
                                    val isTargetNoteBookLinked = false
                                    val targetCoSpaceId = ""
                                    val sourceNoteBook = noteUtil.getNotebookGuidForNote(noteGuid, noteUtil.isLinkedNote(noteGuid))
                                    // Copies the note from its own notebook into the default
                                    // notebook, which is marked as not linked, with an empty
                                    // co-space id, on AsyncTask's thread pool.
                                    DuplicateNoteAsyncTask(
                                            Global.visibility().activityOnScreen, randomNotebookGuid,
                                            sourceNoteBook,
                                            noteUtil.isLinkedNote(noteGuid),
                                            defaultNoteBookGuid, isTargetNoteBookLinked, targetCoSpaceId, "", null).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR)
                                }
                            }

                        }
                    }
                }
    }

    /**
     * 权限变化时，判断共享空间笔记本中的笔记是否需要复制粘贴
     */
    fun notebookPermissionChange(spaceProto: SpaceProto, noteBookGuid: String?): Observable<Boolean> {
        return Observable.create<Boolean> {
            it.onNext(true)
            it.onComplete()
        }.observeOn(AndroidSchedulers.mainThread()).subscribeOn(AndroidSchedulers.mainThread())
                .doOnNext {
                    val account = Global.accountManager().account
                    if (spaceProto.ownerId != account.userId.toString()) {
                        // Unlike notePermissionChange, there is no active-status check here; every
                        // note that the helper lists for the notebook is considered.
                        CoSpaceNoteHelper().listValidNoteDetailByNotebookId(noteBookGuid).subscribe { t ->
                            val noteUtil = account.notes()
                            for (j in 0 until t.size){
                                // Each item is cast to CooperationSpaceNoteItemInfo; an item of
                                // any other type throws ClassCastException.
                                val noteGuid =  (t[j] as CooperationSpaceNoteItemInfo).mGuid
                                if (noteUtil.isNoteDirty(noteGuid, noteUtil.isLinkedNote(noteGuid))) {
                                    val noteUSN = noteUtil.getCurrentUsn(noteGuid)
                                    var isCopy = false
                                    lastNoteGuidAndUSN.forEach {
                                        if (it == noteGuid + noteUSN) {
                                            isCopy = true
                                        }
                                    }

                                    // The same GUID-plus-USN check as in notePermissionChange,
                                    // sharing the same list, so a note copied by either path is
                                    // not copied again at that USN.
                                    if (!isCopy) {
                                        lastNoteGuidAndUSN.add(noteGuid + noteUSN)
                                        //复制
                                        //目标
                                        val defaultNoteBookGuid = account.info().defaultNotebook
                                        //被复制者
                                        val randomNotebookGuid = NotebookManager.getInstance().getUpdatedGuid(account, noteGuid)
                                        val isTargetNoteBookLinked = false
                                        val targetCoSpaceId = ""
                                        val sourceNoteBook = noteUtil.getNotebookGuidForNote(noteGuid, noteUtil.isLinkedNote(noteGuid))
                                        DuplicateNoteAsyncTask(
                                                Global.visibility().activityOnScreen, randomNotebookGuid,
                                                sourceNoteBook,
                                                noteUtil.isLinkedNote(noteGuid),
                                                defaultNoteBookGuid, isTargetNoteBookLinked, targetCoSpaceId, "", null).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR)
                                    }
                                }
                            }

                        }
                    }
                }
    }
}

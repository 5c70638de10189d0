/*
 * Exposes the collaboration-space database helpers as Observables for UI callers. Methods delegate
 * to newly created helpers, subscribe to them on the RxJava io scheduler, deliver on the Android
 * main thread and replace any error with a fixed fallback value, so subscribers see no onError.
 * Because onErrorReturnItem comes after observeOn, the fallback also arrives on the main thread.
 * The methods share no state and can be called in any order.
 */
package com.obnevio.cospace.dbhelperwrapper

import com.evernote.ui.cooperation.model.CooperationSpaceBaseInfo
import com.evernote.ui.cooperation.model.CooperationSpaceItemInfo
import com.obnevio.cospace.dbhelper.CoSpaceHelper
import com.obnevio.cospace.dbhelper.CoSpaceNoteHelper
import com.obnevio.cospace.dbhelper.CoSpaceNotebookHelper
import com.obnevio.cospace.module.BaseSearchInfo
import com.obnevio.cospace.module.ShareNoteInfo

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.BiFunction
import io.reactivex.schedulers.Schedulers

import java.util.Collections

object CoSpaceHelperWrapper {

    /**
     * The default of -1 is handed to the helper unchanged, and a failure emits false instead of an
     * error.
     */
    fun changeLocalUsnIfNeeded(monolithUsn: Int? = -1): Observable<Boolean> {
        return CoSpaceHelper().changeLocalUsnIfNeeded(monolithUsn)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .onErrorReturnItem(false)
    }

    /**
     * A failed count emits 0, which subscribers cannot tell apart from a real count of zero.
     */
    fun getCurrentUserSharedSpaceCount(): Observable<Int?> {
        return CoSpaceHelper().getCurrentUserSharedSpaceCount()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .onErrorReturnItem(0)
    }

    fun getJoinPermissionBySpaceId(spaceId: String?): Observable<Int?> {
        return CoSpaceHelper().getJoinPermissionBySpaceId(spaceId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .onErrorReturnItem(-1)
    }

    /**
     * Both shard id lookups, this one and the one below, emit an empty string on error.
     */
    fun getShardIdByNoteId(noteId: String?): Observable<String?> {
        return CoSpaceHelper().getShardIdByNoteId(noteId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .onErrorReturnItem("")
    }

    fun getShardIdBySpaceId(spaceId: String?): Observable<String?> {
        return CoSpaceHelper().getShardIdBySpaceId(spaceId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .onErrorReturnItem("")
    }

    /**
     * On error a newly constructed ShareNoteInfo is emitted, so subscribers still receive an
     * object.
     */
    fun getShareNoteInfoByNoteId(noteId: String?): Observable<ShareNoteInfo> {
        return CoSpaceHelper().getShareNoteInfoByNoteId(noteId)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .onErrorReturnItem(ShareNoteInfo())
    }

    fun getSpaceNameBySpaceId(spaceId: String?): Observable<String?> {
        return CoSpaceHelper().getSpaceNameBySpaceId(spaceId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .onErrorReturnItem("")
    }

    fun isSpaceOwner(spaceId: String?): Observable<Boolean> {
        return CoSpaceHelper().isSpaceOwner(spaceId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .onErrorReturnItem(false)
    }

    fun isSpaceSharedByNotebookId(notebookId: String?): Observable<Boolean> {
        return CoSpaceHelper().isSpaceSharedByNotebookId(notebookId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .onErrorReturnItem(false)
    }

    fun isSpaceSharedBySpaceId(spaceId: String?): Observable<Boolean> {
        return CoSpaceHelper().isSpaceSharedBySpaceId(spaceId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .onErrorReturnItem(false)
    }

    /**
     * A failed listing emits an empty list, the same as a successful listing with no spaces.
     */
    fun listCoSpaceInfo(): Observable<List<CooperationSpaceItemInfo>> {
        return CoSpaceHelper().listCoSpaceInfo()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .onErrorReturnItem(Collections.emptyList())
    }

    fun listInTrashCoSpace(): Observable<List<CooperationSpaceBaseInfo>> {
        return CoSpaceHelper().listInTrashCoSpaceInfo()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .onErrorReturnItem(Collections.emptyList())
    }

    fun moveToTrashBySpaceId(spaceId: String?): Observable<Boolean> {
        return CoSpaceHelper().moveToTrashBySpaceId(spaceId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .onErrorReturnItem(false)
    }

    fun restoreBySpaceId(spaceId: String?): Observable<Boolean?> {
        return CoSpaceHelper().restoreBySpaceId(spaceId)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .onErrorReturnItem(false)
    }

    /**
     * Results of the separate restore calls are merged as they arrive, possibly out of input
     * order, and are not combined into one value. A null list emits just false. An empty list
     * reaches defaultIfEmpty and emits true. An error from any restore makes the merged stream
     * emit false and complete, which drops any pending results. For example, with ["a","b"] where
     * "b" fails first, only false is emitted.
     */
    fun restoreBySpaceIds(spaceIds: List<String>?): Observable<Boolean?> {
        return spaceIds?.filterNotNull()
                ?.let { Observable.fromIterable(it) }
                ?.flatMap {
                    // These inner subscriptions happen on the io thread, because that is where
                    // fromIterable emits under the subscribeOn below.
                    CoSpaceHelper().restoreBySpaceId(it)
                }?.defaultIfEmpty(true)
                ?.subscribeOn(Schedulers.io())
                ?.observeOn(AndroidSchedulers.mainThread())
                ?.onErrorReturnItem(false)
                ?: Observable.just(false)
    }

    /**
     * Zips the first notebook list with the first note list into one list, with notebooks first.
     * For example, 2 notebooks and 3 notes give 5 entries, with the notebooks at indexes 0 and 1.
     */
    fun searchNotebookAndNoteBySpaceId(spaceId: String?, keyword: String?): Observable<List<BaseSearchInfo>> {
        // This list is both the combiner's result and the error fallback. On error, subscribers
        // get it with whatever the combiner has added by then, which is nothing if the combiner
        // never ran.
        val searchInfo = mutableListOf<BaseSearchInfo>()
        return Observable.zip(
                CoSpaceNotebookHelper().searchNotebookBySpaceId(spaceId, keyword),
                CoSpaceNoteHelper().searchNoteBySpaceId(spaceId, keyword),
                BiFunction<List<BaseSearchInfo>, List<BaseSearchInfo>, List<BaseSearchInfo>> { notebooks, notes ->
                    searchInfo.addAll(notebooks)
                    searchInfo.addAll(notes)
                    searchInfo
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .onErrorReturnItem(searchInfo)
    }

}

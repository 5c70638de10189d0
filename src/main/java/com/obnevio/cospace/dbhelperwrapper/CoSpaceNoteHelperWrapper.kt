/*
 * Wraps CoSpaceNoteHelper queries as Observables that subscribe on the io scheduler, deliver on
 * the main thread and replace any error with a fixed default item. Each call builds a new helper.
 * The multi-note methods load every space note as (note guid, space id) pairs. They then decide in
 * map through the pure helpers sameSpaceOf and partition.
 */
package com.obnevio.cospace.dbhelperwrapper

import com.evernote.ui.cooperation.model.CooperationSpaceNoteItemInfo
import com.obnevio.cospace.dbhelper.CoSpaceNoteHelper
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.util.Collections
import kotlin.jvm.JvmOverloads

/**
 * The error defaults match the empty answers in the docs, such as role 0, an empty space id or an
 * empty list, so a failed query looks like a note outside any space.
 */
object CoSpaceNoteHelperWrapper {

    /**
     * onErrorReturnItem comes last, so an error anywhere upstream arrives as default followed by
     * completion, and subscribers never get onError.
     */
    private fun <T> Observable<T>.onMainThread(default: T): Observable<T> =
        subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .onErrorReturnItem(default)

    /**
     * 根据空间ID,获取空间内有效笔记的状态
     *
     * @param spaceId 空间ID
     * @return 笔记ID和状态
     */
    fun listSpaceAllValidNoteStatus(spaceId: String?): Observable<List<Pair<String, Int>>> =
        CoSpaceNoteHelper().listSpaceAllValidNoteStatus(spaceId).onMainThread(Collections.emptyList())

    /**
     * 根据空间ID,获取废纸篓笔记
     *
     * @param spaceId 空间ID
     * @param includeNoteActive 是否包含笔记本已删除的笔记
     */
    @JvmOverloads
    fun listInTrashSpaceNoteDetail(spaceId: String?, includeNoteActive: Boolean = true):
        Observable<List<CooperationSpaceNoteItemInfo>> =
        CoSpaceNoteHelper().listInTrashNoteDetailBySpaceId(spaceId, includeNoteActive)
            .onMainThread(Collections.emptyList())

    /**
     * 根据空间ID,获取有效笔记
     */
    fun listValidSpaceNoteDetailBySpaceId(spaceId: String?): Observable<List<CooperationSpaceNoteItemInfo>> =
        CoSpaceNoteHelper().listValidNoteDetailBySpaceId(spaceId).onMainThread(Collections.emptyList())

    /**
     * 根据笔记本ID,获取废纸篓笔记
     */
    fun listInTrashNoteDetailByNotebookId(notebookGuid: String?): Observable<List<CooperationSpaceNoteItemInfo>> =
        CoSpaceNoteHelper().listInTrashNoteDetailByNotebookId(notebookGuid).onMainThread(Collections.emptyList())

    /**
     * 根据笔记本ID,获取有效笔记
     */
    fun listValidNoteDetailByNotebookId(notebookGuid: String?): Observable<List<CooperationSpaceNoteItemInfo>> =
        CoSpaceNoteHelper().listValidNoteDetailByNotebookId(notebookGuid).onMainThread(Collections.emptyList())

    /**
     * 笔记所在空间的成员总数
     */
    fun getTotalUserCountByNoteGuid(noteGuid: String?): Observable<Int> =
        CoSpaceNoteHelper().getTotalUserCountByNoteGuid(noteGuid).onMainThread(0)

    /**
     * 笔记所在空间的ID; 不是空间笔记时为""
     */
    fun getSpaceIdByNoteGuid(noteGuid: String?): Observable<String> =
        CoSpaceNoteHelper().getSpaceIdByNoteGuid(noteGuid).onMainThread("")

    /**
     * 当前用户在笔记所在空间的角色; 不是空间成员时为0
     */
    fun getRoleInSpaceByNoteId(noteId: String?): Observable<Int> =
        CoSpaceNoteHelper().getRoleInSpaceByNoteId(noteId).onMainThread(0)

    /**
     * 当前用户在笔记所在空间的角色和空间ID; 不是空间成员时为(0, "")
     */
    fun getRoleAndSpaceIdByNoteId(noteId: String?): Observable<Pair<Int, String>> =
        CoSpaceNoteHelper().getRoleInfoInSpaceByNoteId(noteId).onMainThread(Pair(0, ""))

    /**
     * 是否空间笔记
     */
    fun guidContainsInCoSpaceNote(guid: String?): Observable<Boolean> =
        CoSpaceNoteHelper().guidContainsInCoSpaceNote(guid).onMainThread(false)

    /**
     * 是否有任一笔记是(有效的)空间笔记
     */
    fun guidsContainsInCoSpaceNote(guids: List<String>?): Observable<Boolean> =
        CoSpaceNoteHelper().listAllNoteGuidsInCoSpace()
            .map { spaceNotes ->
                val spaceNoteGuids = spaceNotes.mapTo(HashSet()) { it.first }
                // The guids go into a HashSet for constant-time lookup, and a null or empty guids
                // list gives false.
                guids.orEmpty().any { it in spaceNoteGuids }
            }
            .onMainThread(false)

    /**
     * 所有笔记是否都是同一空间的(有效的)空间笔记: (true, 空间ID), 否则 (false, "")
     */
    fun allNoteGuidsFromSameSpace(guids: List<String>?): Observable<Pair<Boolean, String>> =
        CoSpaceNoteHelper().listAllNoteGuidsInCoSpace()
            .map { spaceNotes -> sameSpaceOf(guids.orEmpty(), spaceNotes.toMap()) }
            .onMainThread(Pair(false, ""))

    /**
     * 把选中的笔记(位置 -> 笔记ID)分成空间笔记(笔记ID -> 空间ID, 包括废纸篓中的)和普通笔记(位置 -> 笔记ID)
     */
    fun partitionSpaceAndNormalNoteGuid(selected: Map<Int, String>?):
        Observable<Pair<Map<String, String>, Map<Int, String>>> =
        CoSpaceNoteHelper().listAllNoteGuidsInCoSpace(null)
            .map { spaceNotes -> partition(selected.orEmpty(), spaceNotes.toMap()) }
            .onMainThread(Pair(emptyMap(), selected.orEmpty()))

    /**
     * 笔记的位置信息: 在空间笔记本中为(笔记本ID, 笔记本名, 1); 直接在空间中为(空间ID, 空间名, 0);
     * 不是空间笔记时为("", "", 1)
     */
    fun getSpaceInfoIfNotebookInfoIsEmptyByNoteGuid(noteGuid: String?): Observable<Triple<String, String, Int>> {
        // One helper serves both queries. The space lookup runs only when the notebook id is
        // empty, and an error in either query gives ("", "", 1).
        val helper = CoSpaceNoteHelper()
        return helper.getNotebookInfoByNoteGuid(noteGuid)
            .flatMap { notebookInfo ->
                if (notebookInfo.first.isNotEmpty()) {
                    Observable.just(Triple(notebookInfo.first, notebookInfo.second, 1))
                } else {
                    helper.getSpaceInfoByNoteGuid(noteGuid).map { spaceInfo ->
                        if (spaceInfo.first.isNotEmpty()) Triple(spaceInfo.first, spaceInfo.second, 0)
                        else Triple("", "", 1)
                    }
                }
            }
            .onMainThread(Triple("", "", 1))
    }

    /** (true, spaceId) when every guid (at least one) is a note of the same space in [spaceIdByNoteGuid]. */
    fun sameSpaceOf(guids: List<String>, spaceIdByNoteGuid: Map<String, String>): Pair<Boolean, String> {
        // For example, a->S1 and b->S1 give {S1} and (true, S1); if b is missing the set is {S1,
        // null}, and singleOrNull returns null.
        val spaceIds = guids.map { spaceIdByNoteGuid[it] }.toSet()
        val spaceId = spaceIds.singleOrNull()
        // An empty guids list, mixed spaces or a blank space id all give (false, "").
        return if (spaceId.isNullOrEmpty()) Pair(false, "") else Pair(true, spaceId)
    }

    /**
     * Splits each selected note by lookup; e.g. {0->a, 3->b} with a->S1 gives ({a->S1}, {3->b}).
     * Space notes are keyed by guid, so one guid at two positions gives a single entry, while
     * normal notes keep every position.
     */
    fun partition(selected: Map<Int, String>, spaceIdByNoteGuid: Map<String, String>):
        Pair<Map<String, String>, Map<Int, String>> {
        val spaceNotes = HashMap<String, String>()
        val normalNotes = HashMap<Int, String>()
        for ((position, guid) in selected) {
            val spaceId = spaceIdByNoteGuid[guid]
            // An empty space id counts as normal, in line with the error default of
            // partitionSpaceAndNormalNoteGuid, which treats every selected note as normal.
            if (spaceId.isNullOrEmpty()) normalNotes[position] = guid else spaceNotes[guid] = spaceId
        }
        return Pair(spaceNotes, normalNotes)
    }
}

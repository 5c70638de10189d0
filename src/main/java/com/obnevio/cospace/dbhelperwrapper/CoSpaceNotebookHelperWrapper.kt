/*
 * Exposes notebook and note queries and actions from the co-space helpers as Observables. Each one
 * subscribes on the RxJava io scheduler and delivers on the Android main thread. Every method
 * builds a new CoSpaceNotebookHelper or CoSpaceNoteHelper per call and keeps no state between
 * calls, so calls can come in any order. Each chain ends in onErrorReturnItem, which turns a
 * failure into a fallback item followed by completion. The fallback is an empty list for list and
 * search queries, an empty string for the name lookup, and false for trash, restore and ownership
 * checks. Callers therefore never receive onError and cannot tell a failure from an empty or
 * negative result.
 */
package com.obnevio.cospace.dbhelperwrapper

import com.evernote.ui.cooperation.model.CooperationSpaceNoteItemInfo
import com.obnevio.cospace.dbhelper.CoSpaceNoteHelper
import com.obnevio.cospace.dbhelper.CoSpaceNotebookHelper
import com.obnevio.cospace.module.BaseSearchInfo
import com.obnevio.cospace.module.CoSpaceNotebook
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.util.Collections
import kotlin.jvm.JvmOverloads

object CoSpaceNotebookHelperWrapper {

    /**
     * 根据空间ID,获取行云笔记本
     *
     * @param spaceId 空间ID
     * @return 行云笔记本
     */
    fun listValidSpaceNotebookDetail(spaceId: String? = null): Observable<List<CooperationSpaceNoteItemInfo>> =
            CoSpaceNotebookHelper().listValidSpaceNotebookDetail(spaceId)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .onErrorReturnItem(Collections.emptyList())

    /**
     * 根据空间ID,获取行云废纸篓笔记本
     *
     * @param spaceId 空间ID
     * @return 废纸篓笔记本列表
     */
    @JvmOverloads
    fun listInTrashSpaceNotebookDetail(spaceId: String? = null, includeNotebookActive: Boolean = true): Observable<List<CooperationSpaceNoteItemInfo>> =
            CoSpaceNotebookHelper().listInTrashSpaceNotebookDetail(spaceId, includeNotebookActive)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .onErrorReturnItem(Collections.emptyList())

    /**
     * 根据空间ID,获取行云笔记本
     *
     * @param spaceId 空间ID
     * @return 行云笔记本
     */
    fun listValidCoSpaceNotebookBySpaceId(spaceId: String?): Observable<List<CoSpaceNotebook>> =
            CoSpaceNotebookHelper().listValidSpaceNotebook(spaceId)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .onErrorReturnItem(Collections.emptyList())

    /**
     * 根据空间ID,获取行云废纸篓笔记本
     *
     * @param spaceId 空间ID
     * @return 废纸篓笔记本列表
     */
    fun listInTrashCoSpaceNotebookBySpaceId(spaceId: String?): Observable<List<CoSpaceNotebook>> =
            CoSpaceNotebookHelper().listInTrashSpaceNotebook(spaceId)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .onErrorReturnItem(Collections.emptyList())


    /**
     * 根据笔记本ID获取行云笔记本名称
     *
     * @param notebookGuid 笔记本ID
     * @return 行云笔记本名称
     */
    fun getNotebookNameByNotebookId(notebookGuid: String?): Observable<String> =
            CoSpaceNotebookHelper().getNotebookNameByNotebookId(notebookGuid)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .onErrorReturnItem("")

    /**
     * 根据笔记本ID,移动笔记本到废纸篓
     *
     * @param notebookGuid 笔记本ID
     * @return 是否移动成功
     */
    fun moveToTrashByNotebookGuid(notebookGuid: String?): Observable<Boolean> =
            CoSpaceNotebookHelper().moveToTrashByNotebookId(notebookGuid)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .onErrorReturnItem(false)

    /**
     * 根据笔记本ID,恢复笔记本
     *
     * @param notebookGuid 笔记本ID
     * @return 是否恢复成功
     */
    fun restoreByNotebookGuid(notebookGuid: String?): Observable<Boolean> =
            CoSpaceNotebookHelper().restoreByNotebookId(notebookGuid)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .onErrorReturnItem(false)

    /**
     * 根据笔记本ID,搜索笔记本中的笔记
     *
     * @param notebookId 笔记本ID
     * @param keyword 笔记标题关键字
     * @return 搜索的笔记列表
     */
    fun searchNoteByNotebookId(notebookId: String?, keyword: String?): Observable<List<BaseSearchInfo>> =
            CoSpaceNoteHelper().searchNoteByNotebookId(notebookId, keyword)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .onErrorReturnItem(Collections.emptyList())

    /**
     * 根据笔记本ID,判断是否为本人创建
     *
     * @param guid 笔记本ID
     * @return 是否创建者本人
     */
    fun isSpaceOwner(guid: String?): Observable<Boolean> =
            CoSpaceNotebookHelper().isSpaceOwner(guid)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .onErrorReturnItem(false)
}

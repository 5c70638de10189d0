/*
 * Syncs shared spaces between a REST server and the local database helpers. getSpaceList sends the
 * locally known space guids and copies out dirty notes of spaces the user has lost. It then
 * restores trashed spaces that are active again, stores the spaces and paywall limits, and hands
 * off to the paging getSpaceDataObservable. That method walks the spaces one index at a time,
 * recursing for further pages of notebooks, notes, members and tombstones, with running counts
 * held in a SpaceChildDataSize passed from call to call. Each request zips a session observable
 * with a body so both are ready before the Retrofit call, and callers learn results only through
 * IRetrofitAnyCallback because the subscribe handlers are empty.
 */
package com.obnevio.cospace.request

import android.os.AsyncTask
import com.evernote.asynctask.DuplicateNoteAsyncTask
import com.evernote.util.Global
import com.evernote.util.NotebookManager
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.obnevio.cospace.bean.CoSpaceRequestAllData
import com.obnevio.cospace.bean.SpaceProto
import com.obnevio.cospace.dbhelper.CoSpaceHelper
import com.obnevio.cospace.dbhelper.CoSpaceMemberHelper
import com.obnevio.cospace.dbhelper.CoSpaceNoteHelper
import com.obnevio.cospace.dbhelper.CoSpaceNotebookHelper
import com.obnevio.cospace.dbhelperwrapper.CoSpaceHelperWrapper
import com.obnevio.cospace.module.CoSpace
import com.obnevio.cospace.module.CoSpaceMember
import com.obnevio.cospace.module.CoSpaceNote
import com.obnevio.cospace.module.CoSpaceNotebook
import com.obnevio.cospace.util.CoSpaceNoteUtil
import com.obnevio.cospace.util.CoSpaceUtil
import com.obnevio.retrofit.bean.cospace.MemberListBean
import com.obnevio.retrofit.bean.cospace.NoteBookListBean
import com.obnevio.retrofit.bean.cospace.NotesMetadataListBean
import com.obnevio.retrofit.bean.cospace.SpaceBean
import com.obnevio.retrofit.callback.IRetrofitAnyCallback
import com.obnevio.retrofit.error.ExceptionHandler
import com.obnevio.retrofit.manager.RetrofitManager
import com.obnevio.rxbus.RxBus
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import org.jetbrains.anko.AnkoLogger
import org.jetbrains.anko.info

/**
 * Holds no fields of its own; all state for one sync run travels through method parameters, so
 * concurrent runs do not share counters.
 */
class CoSpaceRestfulRequest : CoSpaceBaseRequest(), ICoSpaceRestfulRequest {
    /**
     * Running totals of entities received so far for one space, sent back as clientReceiveCount
     * and compared with the server's totals to decide whether another page is needed: noteNookSize
     * for notebooks (type 2), noteSize for notes (3), memberSize for members (4), tombstoneSize
     * for tombstones (5).
     */
    class SpaceChildDataSize {
        var noteNookSize: Int = 0
        var noteSize: Int = 0
        var memberSize: Int = 0
        var tombstoneSize: Int = 0

        fun clear() {
            noteNookSize = 0
            noteSize = 0
            memberSize = 0
            tombstoneSize = 0
        }
    }

    companion object : AnkoLogger {
        private var mCoSpaceRestfulRequest: CoSpaceRestfulRequest? = null

        /**
         * Creates the shared instance on the first call and returns that same instance on later
         * calls.
         */
        fun getInstance(): CoSpaceRestfulRequest {
            if (mCoSpaceRestfulRequest == null) {
                synchronized(CoSpaceRestfulRequest::class.java) {
                    mCoSpaceRestfulRequest = CoSpaceRestfulRequest()
                }
            }
            return mCoSpaceRestfulRequest!!
        }
    }


    /**
     * Full sync entry point: refreshes the space list, then pages through every space's contents
     * before reporting success with the SpaceBean.
     */
    override fun getSpaceList(callback: IRetrofitAnyCallback?) {
        if (!isCoSpaceCanBeRequest(callback)) {
            return
        }
        // zip waits for both the session token and the list of locally stored space guids, pairing
        // them for the request.
        Observable.zip(
            sessionObservable(),
            CoSpaceHelper().listAllSpaceGuids()
        ) { session: String, spaceGuids: List<String> ->
            return@zip Pair(session, spaceGuids)
        }.flatMap { sessionSpaceGuidsPair ->
            val bodyJson = JsonObject()
            val spaces = JsonArray()
            sessionSpaceGuidsPair.second.forEach { id ->
                spaces.add(id)
            }
            // Body has the form {CLIENT_SPACE_IDS: [guid, ...]}; with no local spaces the array is
            // simply empty.
            bodyJson.add(CLIENT_SPACE_IDS, spaces)
            RetrofitManager.getSingleton().retrofitApiService.getSpaceList(
                sessionSpaceGuidsPair.first,
                bodyJson
            )
        }
            .observeOn(Schedulers.io())
            .subscribeOn(AndroidSchedulers.mainThread())
            .doOnNext{ s: SpaceBean ->
                val user = Global.accountManager().account
                val noteStoreClient = user.notes()
                val size = s.space.size
                if (size > 0) {
                    for (i in 0 until size) {
                        info { s.space[i].guid + s.space[i].name }
                        // Applies only to spaces the current user does not own (owner id compared
                        // with userId as a string) and that the server reports inactive.
                        if (s.space[i].ownerId!= user.userId.toString() && s.space[i].isActive == false){
                            // Reads the local active flag synchronously; a value of 1 means the
                            // space is still active locally, so access was lost since the last
                            // sync.
                            var state = CoSpaceHelper().getIsActiveBySpaceId(s.space[i].guid).blockingFirst()
                            if (state != null) {
                                if (state== 1){
                                    info { "不是空间owner，接口返回的isActive == false，本地数据库的isActive == true" }
                                    // Every still-valid note of that space is checked, and only
                                    // notes with local changes (dirty) are copied, into the user's
                                    // default notebook, before the space's data changes.
                                    var cooperationSpaceNoteItemInfoslist = CoSpaceNoteHelper().listValidNoteDetailBySpaceId(s.space[i].guid).blockingFirst()
                                    var sizez = cooperationSpaceNoteItemInfoslist.size
                                    if(sizez > 0){
                                        for (i in 0 until sizez) {
                                            var spaceitem = cooperationSpaceNoteItemInfoslist[i]
                                            if (noteStoreClient.isNoteDirty(spaceitem.mGuid, noteStoreClient.isLinkedNote(spaceitem.mGuid))){
                                                info { "空间中的笔记是Dirty:"+spaceitem.mGuid }
                                                val notebook = user.info().getDefaultNotebook()
                                                // The copy task is given the activity currently on
                                                // screen, the note's updated guid, its current
                                                // notebook guid and whether it is linked, targeting
                                                // the default notebook.
                                                val task = DuplicateNoteAsyncTask(
                                                    Global.visibility().activityOnScreen,
                                                    NotebookManager.getInstance().getUpdatedGuid(user,spaceitem.mGuid),
                                                    noteStoreClient.getNotebookGuidForNote(spaceitem.mGuid, noteStoreClient.isLinkedNote(spaceitem.mGuid)),
                                                    noteStoreClient.isLinkedNote(spaceitem.mGuid),
                                                    notebook,
                                                    false,
                                                    "",
                                                    "",
                                                    null
                                                )
                                                // AsyncTask must be started from the main thread, so
                                                // the start is posted there while the work itself
                                                // runs on the thread pool executor.
                                                AndroidSchedulers.mainThread().scheduleDirect { task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR) }
                                            }
                                        }
                                    }
                                }
                            }

                        }

                    }
                }
            }.observeOn(Schedulers.io())
            .subscribeOn(AndroidSchedulers.mainThread())
            .doOnNext { s ->
                CoSpaceHelper().listInTrashSpaces().blockingFirst().forEach {
                    // For each locally trashed space that the response also lists, the space is
                    // restored when it is inactive locally but active on the server;
                    // restoreBySpaceId is awaited so it finishes before the insert below.
                    s.space.forEach { sp ->
                        if (sp.guid == it.guid) {
                            if (it.isActive!! == false && sp.isActive!!){
                                CoSpaceHelperWrapper.restoreBySpaceId(sp.guid).blockingSubscribe()
                            }
                        }

                    }
                }
                // Stores the server's spaces after any restores, blocking so the paging step that
                // follows sees the stored rows.
                CoSpaceHelper().insert(SpaceBean.toCoSpaceList(s)).blockingSubscribe()
                // Paywall settings and the notebook limit from the same response are kept for
                // later checks.
                CoSpaceUtil.PayWallUtil.getInstance().setPayWalls(s.payWalls, s.notebookLimit)
            }.doOnNext { s: SpaceBean ->
                getSpaceDataObservable(
                    spaceBean = s,
                    position = 0,
                    callback = object : IRetrofitAnyCallback {
                        override fun failed(e: ExceptionHandler.ResponseThrowable?) {
                            callback?.success(s)
                        }

                        override fun success(vararg anys: Any) {
                            callback?.success(s)
                        }
                    },
                    spaceChildDataSize = SpaceChildDataSize(),
                    entityPairs = null,
                    loadDoneSpaceIdList = ArrayList()
                )
            }
            .doOnError { e: Throwable? ->
                if (callback != null) {
                    callback.failed(
                        ExceptionHandler.ResponseThrowable(
                            "",
                            1002
                        )
                    )
                }
            }
            .subscribe({ }, { }, { })
    }

    /**
     * Same request, restore and storage steps as getSpaceList, without the dirty-note copying or
     * content paging; the callback gets the SpaceBean right after storing.
     */
    fun getSpaceListOnly(callback: IRetrofitAnyCallback?) {
        if (!isCoSpaceCanBeRequest(callback)) {
            return
        }
        Observable.zip(
            sessionObservable(),
            CoSpaceHelper().listAllSpaceGuids()
        ) { session: String, spaceGuids: List<String> ->
            return@zip Pair(session, spaceGuids)
        }.flatMap { sessionSpaceGuidsPair ->
            val bodyJson = JsonObject()
            val spaces = JsonArray()
            sessionSpaceGuidsPair.second.forEach { id ->
                spaces.add(id)
            }
            bodyJson.add(CLIENT_SPACE_IDS, spaces)
            RetrofitManager.getSingleton().retrofitApiService.getSpaceList(
                sessionSpaceGuidsPair.first,
                bodyJson
            )
        }.doOnNext { s ->
            CoSpaceHelper().listInTrashSpaces().blockingFirst().forEach {
                s.space.forEach { sp ->
                    if (sp.guid == it.guid) {
                        if (it.isActive!! == false && sp.isActive!!){
                            CoSpaceHelperWrapper.restoreBySpaceId(sp.guid).blockingSubscribe()
                        }
                    }
                }
            }
            CoSpaceHelper().insert(SpaceBean.toCoSpaceList(s)).blockingSubscribe()
            CoSpaceUtil.PayWallUtil.getInstance().setPayWalls(s.payWalls, s.notebookLimit)
        }.doOnNext { s ->
            callback?.success(s)
        }.doOnError { e: Throwable? ->
            if (callback != null) {
                callback.failed(
                    ExceptionHandler.ResponseThrowable(
                        "",
                        1002
                    )
                )
            }
        }.subscribe({ }, { }, { })
    }

    /**
     * Sends an empty space id list and passes only monolithUsn from the response to the callback;
     * there is no isCoSpaceCanBeRequest check here.
     */
    fun getUSN(callback: IRetrofitAnyCallback?) {
        sessionObservable().flatMap { session ->
            val bodyJson = JsonObject()
            bodyJson.add(CLIENT_SPACE_IDS, JsonArray())
            RetrofitManager.getSingleton().retrofitApiService.getSpaceList(
                session,
                bodyJson
            )
        }.doOnNext { s ->
            callback?.success(s.monolithUsn!!)
        }.doOnError { e: Throwable? ->
            if (callback != null) {
                callback.failed(
                    ExceptionHandler.ResponseThrowable(
                        "",
                        1002
                    )
                )
            }
        }.subscribe({ }, { }, { })
    }

    /**
     * Builds the getSpaceData body when subscribed, so the stored space update count is read at
     * request time.
     */
    fun spaceDataBodyObservable(
        spaceId: String = "",
        spaceChildDataSize: SpaceChildDataSize,
        entityPairs: ArrayList<Pair<Int, Int?>>? = null
    ): Observable<JsonObject> {
        return Observable.create { emitter ->
            val entityList = JsonArray()
            // First page of a space: asks for types 2 to 5 from offset 0 with zero received
            // counts.
            if (entityPairs.isNullOrEmpty()) {
                // entity types 2 (notebook) .. 5 (tombstone)
                var entityType = 2
                while (entityType <= 5) {
                    val entityJson = JsonObject()
                    entityJson.addProperty("entityType", entityType)
                    entityJson.addProperty("offset", 0)
                    entityJson.addProperty("clientReceiveCount", 0)
                    entityList.add(entityJson)
                    entityType++
                }
            } else {
                // Later pages: only the unfinished types, each with the offset the server returned
                // last time and the running count, e.g. pair (3, 50) with noteSize 50 gives
                // {entityType: 3, offset: 50, clientReceiveCount: 50}; unknown types send count 0.
                entityPairs.forEach {
                    val entityJson = JsonObject()
                    entityJson.addProperty("entityType", it.first)
                    entityJson.addProperty("offset", it.second)
                    entityJson.addProperty(
                        "clientReceiveCount", when (it.first) {
                            2 -> spaceChildDataSize.noteNookSize
                            3 -> spaceChildDataSize.noteSize
                            4 -> spaceChildDataSize.memberSize
                            5 -> spaceChildDataSize.tombstoneSize
                            else -> 0
                        }
                    )
                    entityList.add(entityJson)
                }
            }
            // The body also carries the space id and its stored update count beside the entity
            // list.
            emitter.onNext(
                createBody(
                    Pair(SPACE_ID, spaceId),
                    Pair(UPDATE_COUNT, querySpaceItUpdateCount(spaceId)),
                    Pair(ENTITY_LIST_DATA, entityList)
                )
            )
            emitter.onComplete()
        }
    }

    // 获取数据
    @JvmOverloads
    fun getSpaceDataObservable(spaceId: String, callback: IRetrofitAnyCallback? = null) {
        // Wraps one space id in a one-entry SpaceBean, with the stored update count as its space
        // update count, so a single space uses the same paging path as a full list.
        val spaceBean = SpaceBean()
        val spaceProto = SpaceProto()
        spaceProto.guid = spaceId
        spaceProto.spaceUpdateCount = querySpaceItUpdateCount(spaceId)
        spaceBean.space.add(spaceProto)
        getInstance().getSpaceDataObservable(spaceBean = spaceBean, callback = callback, spaceChildDataSize = SpaceChildDataSize())
    }

    fun getSpaceDataObservable(
        spaceBean: SpaceBean? = null,
        position: Int? = 0,
        callback: IRetrofitAnyCallback?,
        spaceChildDataSize: SpaceChildDataSize,
        entityPairs: ArrayList<Pair<Int, Int?>>? = null,
        loadDoneSpaceIdList: ArrayList<String>? = ArrayList()
    ) {
        // Recursively pages through one space at a time. An empty space list has nothing to
        // sync and succeeds at once; otherwise position must be a valid index into spaceBean.space.
        // spaceChildDataSize carries running per-type counts across pages of the same space.
        // loadDoneSpaceIdList collects spaces that have finished.
        if (spaceBean!!.space.isEmpty()) {
            callback?.success()
            return
        }
        // Space at the current index; position must be within spaceBean.space, and each recursion
        // either keeps it or advances it by one.
        val it = spaceBean.space[position!!]
        // Body is built from the current entityPairs, so a continuing page only asks for the types
        // still unfinished.
        Observable.zip(
            sessionObservable(),
            spaceDataBodyObservable(it.guid, spaceChildDataSize, entityPairs)
        ) { session: String, bodyJson: JsonObject ->
            return@zip Pair(
                session,
                bodyJson
            )
        }.flatMap { sessionBodyJsonPair ->
            RetrofitManager.getSingleton().retrofitApiService.getSpaceData(
                sessionBodyJsonPair.first,
                sessionBodyJsonPair.second
            )
        }.doOnNext { s ->
            val list: ArrayList<Pair<Int, Int?>> = ArrayList()
            // tombstoneList 墓碑
            if (s.tombstoneList != null && s.tombstoneList!!.tombstones!!.isNotEmpty()) {
                // Notebook and note tombstones first trigger permission-change handling for this
                // space; these calls are started without waiting for them.
                s.tombstoneList!!.tombstones!!.forEach { tombstone ->
                    when (tombstone.type) {
                        2 -> {// notebook
                            CoSpaceNoteUtil.notebookPermissionChange(it, tombstone.guid).subscribe()
                        }
                        3 -> {// note
                            CoSpaceNoteUtil.notePermissionChange(it, tombstone.guid, true).subscribe()
                        }
                    }
                }
            }

            // 笔记
            if (s.noteList != null && s.noteList!!.noteMetadata != null && s.noteList!!.noteMetadata.size > 0) {
                // Adds this page's note count to the running total that is compared with
                // noteList.total below.
                spaceChildDataSize.noteSize += s.noteList?.noteMetadata?.size!!
                val size = s.noteList!!.noteMetadata.size
                if (size > 0) {
                    for (i in 0 until size) {
                        // Notes the server marks inactive get permission-change handling
                        // synchronously before the page's metadata is stored.
                        if (s.noteList!!.noteMetadata[i].isActive == false) {
                            CoSpaceNoteUtil.notePermissionChange(it, s.noteList!!.noteMetadata[i].guid).blockingSubscribe()
                        }
                    }
                }
                // Every note of the page is stored, waiting for the insert, and then queued for
                // content download.
                val coSpaceNotes = NotesMetadataListBean.toCoSpaceNote(s.noteList!!.noteMetadata)
                CoSpaceNoteHelper().insert(coSpaceNotes).blockingSubscribe()
                CoSpaceSharedNotesDownloadUtil.getSingleton().enqueueNotes(coSpaceNotes)
            }

            // 笔记本
            if (s.notebookList != null && s.notebookList!!.notebooks != null && s.notebookList!!.notebooks.size > 0) {
                // Notebook and member inserts are started without waiting, unlike the note insert.
                spaceChildDataSize.noteNookSize += s.notebookList?.notebooks?.size!!
                CoSpaceNotebookHelper().insert(NoteBookListBean.toCoSpaceNoteBookList(s.notebookList!!.notebooks)).subscribe()
            }

            // 成员
            if (s.memberList != null && s.memberList!!.members != null && s.memberList!!.members.size > 0) {
                spaceChildDataSize.memberSize += s.memberList?.members?.size!!
                CoSpaceMemberHelper().insert(MemberListBean.toCoSpacceMember(s.memberList!!.members)).subscribe()
            }

            // 墓碑
            if (s.tombstoneList != null && s.tombstoneList!!.tombstones != null && s.tombstoneList!!.tombstones!!.size > 0) {
                spaceChildDataSize.tombstoneSize += s.tombstoneList?.tombstones?.size!!
                // Inside this loop "it" is the tombstone, not the space; each known type 1 to 4 is
                // stored as a row of its entity kind built from the guid, with the space id for
                // notes and members, and other types are ignored.
                s.tombstoneList!!.tombstones!!.forEach {
                    when (it.type) {
                        1 -> {// space
                            CoSpaceHelper().insert(CoSpace(it.guid)).subscribe()
                        }
                        2 -> {// notebook
                            CoSpaceNotebookHelper().insert(CoSpaceNotebook(it.guid)).subscribe()
                        }
                        3 -> {// note
                            CoSpaceNoteHelper().insert(CoSpaceNote(it.guid, it.spaceId, true)).subscribe()
                        }
                        4 -> {// member
                            CoSpaceMemberHelper().insert(CoSpaceMember(it.guid, it.spaceId)).subscribe()
                        }
                    }
                }
            }


            // 判断数据是否同步完成
            var needContinue = false
            // Another note page is needed only if this page had notes, the running count is still
            // below the server total, and the space's notesUpdateCount is newer than the stored
            // one. With total 120 and pages of 50 the counts go 50, 100 (continue), then 120,
            // which is not below 120.
            if (s.noteList != null && s.noteList!!.noteMetadata != null && s.noteList!!.noteMetadata.size > 0 && spaceChildDataSize.noteSize > 0 && spaceChildDataSize.noteSize < s.noteList!!.total!! && it.notesUpdateCount > queryNotesUpdateCount(it.guid)) {
                needContinue = true
                list.add(Pair(3, s.noteList!!.offset))
            } else {
                // A finished type resets its count and stores its update count, which makes the
                // update-count test false on later pages of this space.
                spaceChildDataSize.noteSize = 0
                insertNotesUpdateCount(it.guid, it.notesUpdateCount)
            }
            if (s.notebookList != null && s.notebookList!!.notebooks != null && s.notebookList!!.notebooks.size > 0 && spaceChildDataSize.noteNookSize > 0 && spaceChildDataSize.noteNookSize < s.notebookList!!.total!! && it.notebooksUpdateCount > queryNoteBooksUpdateCount(it.guid)) {
                needContinue = true
                list.add(Pair(2, s.notebookList!!.offset))
            } else {
                spaceChildDataSize.noteNookSize = 0
                insertNoteBooksUpdateCount(it.guid, it.notebooksUpdateCount)
            }
            if (s.memberList != null && s.memberList!!.members != null && s.memberList!!.members.size > 0 && spaceChildDataSize.memberSize > 0 && spaceChildDataSize.memberSize < s.memberList!!.total!! && it.membersUpdateCount > queryMembersUpdateCount(it.guid)) {
                needContinue = true
                list.add(Pair(4, s.memberList!!.offset))
            } else {
                spaceChildDataSize.memberSize = 0
                insertMembersUpdateCount(it.guid, it.membersUpdateCount)
            }
            if (s.tombstoneList != null && s.tombstoneList!!.tombstones != null && s.tombstoneList!!.tombstones!!.size > 0 && spaceChildDataSize.tombstoneSize > 0 && spaceChildDataSize.tombstoneSize < s.tombstoneList!!.total!! && it.tombstoneUpdateCount > queryTombstoneUpdateCount(it.guid)) {
                needContinue = true
                list.add(Pair(5, s.tombstoneList!!.offset))
            } else {
                spaceChildDataSize.tombstoneSize = 0
                insertTombstoneUpdateCount(it.guid, it.tombstoneUpdateCount)
            }
            // Continues the same space index with only the unfinished types and the same running
            // counters.
            if (needContinue) {//继续同步
                getSpaceDataObservable(
                        spaceBean = spaceBean,
                        position = position,
                        callback = callback,
                        spaceChildDataSize = spaceChildDataSize,
                        entityPairs = list,
                        loadDoneSpaceIdList = loadDoneSpaceIdList
                )
            } else {
                // The space update count is stored only once all four types have finished for this
                // space.
                insertSpaceUpdateCount(it.guid, it.spaceUpdateCount)
                loadDoneSpaceIdList!!.add(it.guid)
                // All spaces are done once the done list is as long as the space list: report
                // success, broadcast CoSpaceRequestAllData and fetch any missing note contents;
                // otherwise move to the next index with fresh counters.
                if (loadDoneSpaceIdList.size >= spaceBean.space.size) {
                    info { "getSpaceList success" }
                    callback?.success()
                    RxBus.getInstance().post(CoSpaceRequestAllData())
                    CoSpaceSharedNotesDownloadUtil.getSingleton().fetchMissingCoSpaceNotes()
                } else {
                    getSpaceDataObservable(
                            spaceBean = spaceBean,
                            position = position + 1,
                            callback = callback,
                            spaceChildDataSize = SpaceChildDataSize(),
                            entityPairs = null,
                            loadDoneSpaceIdList = loadDoneSpaceIdList
                    )
                }
            }
        }.doOnError {
            // A failure ends this chain, so later pages and spaces are not requested; each
            // recursive call has its own subscription and reports its own failure with code 1002.
            callback?.failed(ExceptionHandler.ResponseThrowable("", 1002))
        }.subscribe({ }, { }, { })
    }

}

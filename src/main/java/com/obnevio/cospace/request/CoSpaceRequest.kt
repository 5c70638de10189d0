/*
 * Drives the co-space server API for creating, renaming, sharing, deleting, restoring and syncing
 * spaces, and copies each result into the local database helpers. Most calls first take the
 * account auth token from getSessionObservable on the io scheduler. They then post a JsonObject
 * through RetrofitManager's service and, when commonResponse.status is 0, write the returned beans
 * locally before reporting through an IRetrofitCallback on the main thread. Detail sync is a chain
 * of callbacks: notebooks, then notes, then members, then tombstones. Each list is paged by
 * calling itself again with the server's offset until offset reaches total, and only then records
 * the new update count, so a later call whose count is not above the stored one returns at once.
 * The per-space counts kept as JSON in SharedPreferences under SPACE_UPDATE_COUNT are read and
 * rewritten under a lock on CoSpaceBaseRequest, and methods that call loadingShow pair it with
 * loadingDismiss on their exit paths.
 */
package com.obnevio.cospace.request

import android.net.Uri
import android.text.TextUtils
import android.util.Log
import com.evernote.Evernote
import com.evernote.client.SyncService
import com.evernote.ui.helper.Utils
import com.evernote.util.Global
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.obnevio.cospace.bean.CoSpaceRequestAllData
import com.obnevio.cospace.bean.SpaceProto
import com.obnevio.cospace.dbhelper.BaseCoSpaceHelper
import com.obnevio.cospace.dbhelper.CoSpaceHelper
import com.obnevio.cospace.dbhelper.CoSpaceMemberHelper
import com.obnevio.cospace.dbhelper.CoSpaceNoteHelper
import com.obnevio.cospace.dbhelper.CoSpaceNotebookHelper
import com.obnevio.cospace.dbhelperwrapper.CoSpaceHelperWrapper
import com.obnevio.cospace.module.CoSpace
import com.obnevio.cospace.module.CoSpaceMember
import com.obnevio.cospace.module.CoSpaceNote
import com.obnevio.cospace.module.CoSpaceNotebook
import com.obnevio.cospace.util.CoSpaceUtil
import com.obnevio.retrofit.bean.cospace.CommonResponseBean
import com.obnevio.retrofit.bean.cospace.CreateSpaceBean
import com.obnevio.retrofit.bean.cospace.GenerateLinkResponseBean
import com.obnevio.retrofit.bean.cospace.MemberListBean
import com.obnevio.retrofit.bean.cospace.NoteBookListBean
import com.obnevio.retrofit.bean.cospace.NotesMetadataListBean
import com.obnevio.retrofit.bean.cospace.SpaceBean
import com.obnevio.retrofit.bean.cospace.SpaceLimitBean
import com.obnevio.retrofit.bean.cospace.SpaceResponse
import com.obnevio.retrofit.bean.cospace.TombstoneListResponse
import com.obnevio.retrofit.bean.cospace.TombstoneProto
import com.obnevio.retrofit.bean.cospace.UpdateDataBean
import com.obnevio.retrofit.callback.IRetrofitAnyCallback
import com.obnevio.retrofit.callback.IRetrofitCallback
import com.obnevio.retrofit.error.ExceptionHandler
import com.obnevio.retrofit.error.ExceptionHandler.ResponseThrowable
import com.obnevio.retrofit.manager.RetrofitManager
import com.obnevio.rxbus.RxBus
import com.obnevio.utils.SharedPrefUtils
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import org.jetbrains.anko.AnkoLogger

/**
 * Used through getInstance; each request method subscribes to its own chain and reports back on
 * the main thread through observeOn(AndroidSchedulers.mainThread()).
 */
class CoSpaceRequest : CoSpaceBaseRequest() {

    companion object : AnkoLogger {

        /**
         * Takes the class-object lock only when the field is still null and creates the instance
         * inside it; later calls return the stored instance, which the !! assumes the branch above
         * has set.
         */
        fun getInstance(): CoSpaceRequest {
            if (mCoSpaceRequest == null) {
                synchronized(CoSpaceRequest::class.java) {
                    mCoSpaceRequest = CoSpaceRequest()
                }
            }
            return mCoSpaceRequest!!
        }

        const val CO_SPACE = "sp_co_space"
        /**
         * SharedPreferences key for the JSON form of the per-space update counts, written by the
         * two delete methods below with beanToJson.
         */
        const val SPACE_UPDATE_COUNT = "sp_co_space_space_update_count"
        @JvmField
        var mCoSpaceRequest: CoSpaceRequest? = null
    }

    /**
     *@param name    创建的空间名字
     *创建空间
     */
    fun createSpace(name: String, callback: IRetrofitCallback?) {
        // The network check comes before any request, so when offline only NETWORK_CONNECT_ERROR
        // reaches the callback and nothing is sent.
        if (Utils.isNetworkUnreachable(Evernote.getEvernoteApplicationContext())) {
            callback?.failed(ResponseThrowable("", ExceptionHandler.ERROR.NETWORK_CONNECT_ERROR))
            return
        }
        // onComplete carries no value, so doOnNext stores the response here and doOnComplete reads
        // it afterwards.
        var entity: CreateSpaceBean? = null
        // The token is fetched on the io scheduler and flatMapped into the createSpace call with a
        // single spaceName property.
        getSessionObservable()
            .flatMap { session ->
                val params = JsonObject().apply {
                    addProperty("spaceName", name)
                }
                RetrofitManager.singleton.getRetrofitApiService()
                    .createSpace(session, params)
            }
            .doOnNext {
                entity = it
            }
            .subscribeOn(AndroidSchedulers.mainThread())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnComplete {
                // Status 0 marks success. The new space is then inserted locally, and only after a
                // true insert result are its update count stored and its member list fetched.
                if (entity?.commonResponse != null && entity?.commonResponse?.status == 0
                ) {
                    val helper: BaseCoSpaceHelper<CoSpace> = CoSpaceHelper()
                    helper.insert(CreateSpaceBean.toCoSpace(entity!!)).subscribe { t ->
                        if (t) {
                            // Stores the space's spaceUpdateCount so later requests can send the
                            // count the server last reported for this space.
                            insertSpaceUpdateCount(entity?.space!!.guid, entity?.space!!.spaceUpdateCount)
                            // The caller's callback is handed to requestMember, so success reaches
                            // the caller only when the member pages are stored and counted. If
                            // membersUpdateCount is not above the stored member count, success
                            // comes at once.
                            requestMember(entity?.space!!.guid, entity?.space!!.membersUpdateCount, callback = callback)
                        } else {
                            // A false insert result is reported as DATABASE_INSERT_ERROR, and no
                            // member request follows.
                            callback?.failed(ResponseThrowable("DATABASE_INSERT_ERROR", ExceptionHandler.ERROR.DATABASE_INSERT_ERROR))
                        }
                    }
                } else {
                    // A non-zero status passes the server's msg and status straight to the caller.
                    callback?.failed(ResponseThrowable(entity?.commonResponse!!.msg, entity?.commonResponse!!.status))
                }
            }
            .doOnError {
                // Network and parsing errors are converted by ExceptionHandler.handleException.
                // The empty error lambda in subscribe keeps RxJava from raising
                // OnErrorNotImplementedException for errors already reported here.
                callback?.failed(ExceptionHandler.handleException(it))
            }
            .subscribe({

            }, {

            })
    }

    /**
     *@param spaceName        空间名
     *@param notebookNames    笔记本
     *创建空间和笔记本
     */
    fun createSpaceAndNotebooks(spaceName: String, notebookNames: List<String>): Observable<UpdateDataBean?> =
        getSessionObservable().flatMap { session ->
            val params = JsonObject().apply {
                // Returns the cold Observable without subscribing, so nothing is sent until the
                // caller subscribes. Unlike createSpace, there is no network check and no local
                // write here.
                addProperty("spaceName", spaceName)
                val array = JsonArray()
                // Names go into the JSON array in list order; for example, ["A","B"] keeps A
                // first, and an empty list sends an empty array.
                notebookNames.forEach {
                    array.add(it)
                }
                add("notebookNames", array)
            }
            RetrofitManager.singleton.getRetrofitApiService()
                .createSpaceAndNotebooks(session, params)
        }

    /**
     * 删除空间时间戳
     */
    fun deleteCoSpaceUpdateCount(spaceId: String) {
        // Reads the stored update-count bean, removes the entry for spaceId and writes the whole
        // bean back as JSON.
        try {
            // The read, edit and write happen under one class lock, so this method and
            // deleteCoSpacesUpdateCount cannot interleave and drop each other's edits.
            synchronized(CoSpaceBaseRequest::class.java) {
            val spaceBean = querySpaceUpdateCount()
            for (index in spaceBean.spaces.indices) {
                // Only the first matching entry is removed. The break right after removeAt also
                // stops the loop from reading indices that shifted.
                if (spaceId == spaceBean.spaces[index].spaceId) {
                    spaceBean.spaces.removeAt(index)
                    break
                }
            }
            // The bean is written back even when no entry matched, which rewrites the same
            // content.
            SharedPrefUtils.putString(Evernote.getEvernoteApplicationContext(), SPACE_UPDATE_COUNT, beanToJson(spaceBean))
            }
        } catch (e: Exception) {
            // Any exception, such as a failed parse of the stored JSON, is only logged at INFO
            // level, and the caller gets no signal.
            if (Log.isLoggable(loggerTag, Log.INFO)) {
                Log.i(loggerTag, e.toString())
            }
        }
    }

    /**
     * 批量删除空间时间戳
     */
    fun deleteCoSpacesUpdateCount(spaceIds: Array<String>) {
        try {
            synchronized(CoSpaceBaseRequest::class.java) {
            val spaceBean = querySpaceUpdateCount()
            // Removes every entry whose spaceId appears in spaceIds, duplicates included. An empty
            // array removes nothing.
            spaceBean.spaces.removeAll { spaceIds.contains(it.spaceId) }
            SharedPrefUtils.putString(Evernote.getEvernoteApplicationContext(), SPACE_UPDATE_COUNT, beanToJson(spaceBean))
            }
        } catch (e: Exception) {
            if (Log.isLoggable(loggerTag, Log.INFO)) {
                Log.i(loggerTag, e.toString())
            }
        }
    }

    /**
     *@param spaceId    查询参数 空间id
     *删除空间
     */
    fun deleteSpace(spaceId: String, callback: IRetrofitCallback?) {
        if (Utils.isNetworkUnreachable(Evernote.getEvernoteApplicationContext())) {
            callback?.failed(ResponseThrowable("", ExceptionHandler.ERROR.NETWORK_CONNECT_ERROR))
            return
        }
        // The loading indicator shown here is dismissed at the end of doOnComplete or in
        // doOnError.
        CoSpaceUtil.UIUtil.loadingShow()
        var entity: UpdateDataBean? = null
        getSessionObservable().flatMap { session ->
            val params = JsonObject().apply {
                addProperty("spaceId", spaceId)
                // Sends the count stored for this space by querySpaceItUpdateCount together with
                // the id.
                addProperty("updateCount", querySpaceItUpdateCount(spaceId))
            }
            RetrofitManager.singleton.getRetrofitApiService()
                .deleteSpace(session, params)
        }.doOnNext {
            entity = it
        }
            .subscribeOn(AndroidSchedulers.mainThread())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnComplete {
                // A non-zero status skips the local trash move and reports the server's msg and
                // status.
                if (entity!!.commonResponse.status != 0) {
                    callback?.failed(ResponseThrowable(entity!!.commonResponse.msg, entity!!.commonResponse.status))
                } else {
                    // Moves the space's local data to trash. The caller's success and the
                    // CoSpaceRequestAllData event fire only in the completion lambda, so they wait
                    // for the local move to finish.
                    CoSpaceHelperWrapper.moveToTrashBySpaceId(spaceId).subscribe({
                    }, {
                    }) {
                        callback?.success()
                        // Posts a CoSpaceRequestAllData event on RxBus for its subscribers.
                        RxBus.getInstance().post(CoSpaceRequestAllData())
                    }
                }
                // This dismiss runs as soon as the branch above has started, before the local
                // trash move completes.
                CoSpaceUtil.UIUtil.loadingDismiss()
            }
            .doOnError {
                CoSpaceUtil.UIUtil.loadingDismiss()
                callback?.failed(ExceptionHandler.handleException(it))
            }
            .subscribe({}, {})
    }

    /**
     *@param guids    查询参数 空间id
     *彻底删除空间
     */
    fun expungeSpace(guids: Array<String>, callback: IRetrofitCallback?) {
        // Offline calls report NETWORK_CONNECT_ERROR without showing the loading indicator.
        if (Utils.isNetworkUnreachable(Evernote.getEvernoteApplicationContext())) {
            callback?.failed(ResponseThrowable("", ExceptionHandler.ERROR.NETWORK_CONNECT_ERROR))
            return
        }
        CoSpaceUtil.UIUtil.loadingShow()
        var entity: CommonResponseBean? = null
        getSessionObservable().flatMap { session ->
            val params = JsonObject().apply {
                val spaceIdArray = JsonArray()
                // Blank or empty ids are left out of the request; if every id is empty, an empty
                // spaceIds array is sent.
                for (spaceId in guids.indices) {
                    if (!TextUtils.isEmpty(guids[spaceId])) {
                        spaceIdArray.add(guids[spaceId])
                    }
                }
                add("spaceIds", spaceIdArray)
            }
            RetrofitManager.singleton.getRetrofitApiService()
                .expungeSpace(session, params)
        }.doOnNext {
            entity = it
        }
            .subscribeOn(AndroidSchedulers.mainThread())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnComplete {
                if (entity!!.commonResponse.status != 0) {
                    // On a non-zero status the indicator is closed here, because the success path
                    // closes it only after the local delete.
                    CoSpaceUtil.UIUtil.loadingDismiss()
                    callback?.failed(ResponseThrowable(entity!!.commonResponse.msg, entity!!.commonResponse.status))
                } else {
                    // The local cleanup loops over all of guids, including any empty ids skipped
                    // in the request. Each id becomes a CoSpace for the batch delete and loses its
                    // stored update count.
                    val expungeIds = ArrayList<CoSpace>()
                    guids.forEach {
                        expungeIds.add(CoSpace(it))
                        deleteCoSpaceUpdateCount(it)
                    }
                    // doFinally starts a full sync whether the local delete succeeds or fails.
                    CoSpaceHelper().delete(expungeIds).doFinally {
                        SyncService.startSync(SyncService.SyncOptions(), "From expunge space.")
                    }.subscribe({
                        // The indicator and the caller's result both wait for the local delete to
                        // finish.
                        CoSpaceUtil.UIUtil.loadingDismiss()
                        callback?.success()
                    }, {
                        CoSpaceUtil.UIUtil.loadingDismiss()
                        callback?.failed(ExceptionHandler.handleException(it))
                    })
                }
            }
            .doOnError {
                // Errors from the token, the request or the response go through ExceptionHandler
                // and close the indicator.
                CoSpaceUtil.UIUtil.loadingDismiss()
                callback?.failed(ExceptionHandler.handleException(it))
            }.subscribe({
            }, {

            })
    }

    /**
     *@param spaceId      查询参数 空间id
     *生成空间链接
     */
    fun generateSpaceLink(spaceId: String, databack: IRetrofitAnyCallback?) {
        if (Utils.isNetworkUnreachable(Evernote.getEvernoteApplicationContext())) {
            // Offline, the failure is delivered through run on the nullable callback, and no
            // request is made.
            databack?.run { failed(ResponseThrowable("", ExceptionHandler.ERROR.NETWORK_CONNECT_ERROR)) }
            return
        }
        var entity: GenerateLinkResponseBean? = null
        getSessionObservable().flatMap { session ->
            val params = JsonObject().apply {
                addProperty("spaceId", spaceId)
            }
            RetrofitManager.singleton.getRetrofitApiService()
                .generateSpaceLink(session, params)
        }.doOnNext {
            entity = it
        }
            .subscribeOn(AndroidSchedulers.mainThread())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnComplete {
                // The account info is read on the main thread after the response, and it decides
                // which name goes into the link.
                val info = Global.accountManager().account.info()
                if (entity != null && entity!!.commonResponse.status != 0) {
                    // A non-zero status reports only the status, with a null cause and no server
                    // message.
                    databack?.failed(ResponseThrowable(null as Throwable?, entity!!.commonResponse.status))
                } else {
                    // Uses the display name when one is set, otherwise the login username.
                    val account = if (info.isNameSet) {
                        info.displayUsername
                    } else {
                        info.username
                    }
                    // Appends the encoded name as a userName query parameter. For example, url U
                    // and account "Ann Lee" give U&userName=Ann%20Lee, since Uri.encode turns the
                    // space into %20.
                    databack?.success("${entity!!.url}&${"userName"}=${Uri.encode(account)}")
                }
            }
            .doOnError {
                databack?.failed(ExceptionHandler.handleException(it))
            }
            .subscribe({

            }, {

            })
    }

    /**
     * subscribeOn(io) sits nearest the source, so the token is read on io even when a caller later
     * adds subscribeOn(mainThread). observeOn(io) keeps the flatMapped network call off the main
     * thread.
     */
    fun getSessionObservable(): Observable<String> =
        getSessionObservableClean()
            .observeOn(Schedulers.io())
            .subscribeOn(Schedulers.io())

    /**
     * Emits the current auth token once and completes. The onErrorReturnItem argument is read when
     * this method is called, so a failure inside create falls back to the token as it was at
     * assembly time.
     */
    fun getSessionObservableClean(): Observable<String> =
        Observable.create<String> { emitter ->
            if (Log.isLoggable(loggerTag, Log.INFO)) {
                Log.i(loggerTag, "获取session onNext")
            }
            emitter.onNext(Global.accountManager().account.authToken)
            emitter.onComplete()
        }
            .onErrorReturnItem(Global.accountManager().account.authToken)

    /**
     * @param spaceId    获取单个空间的信息
     **/
    fun getSpace(spaceId: String, updateCount: Int, callback: IRetrofitCallback?) {
        // Goes through the shared instance and has no network check, so an offline failure arrives
        // through handleException.
        getInstance().getSessionObservable()
            .flatMap { session ->
                val params = JsonObject().apply {
                    addProperty("spaceId", spaceId)
                    addProperty("updateCount", updateCount)
                }
                RetrofitManager.singleton.getRetrofitApiService()
                    .getSpace(session, params)
            }
            .subscribeOn(AndroidSchedulers.mainThread())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                // A non-zero status is reported without writing anything locally.
                if (it.commonResponse.status != 0) {
                    callback?.failed(ResponseThrowable(it.commonResponse.msg, it.commonResponse.status))
                } else {
                    val helper: BaseCoSpaceHelper<CoSpace> = CoSpaceHelper()
                    // After a true insert, four syncs start at once with null callbacks, and
                    // success is reported without waiting for any of them. Each sync skips its
                    // request when its count is not above the stored one.
                    helper.insert(SpaceResponse.toCoSpace(it)).subscribe { t ->
                        if (t) {
                            requestNoteBooks(spaceId, it.space.notebooksUpdateCount, callback = null)
                            requestNotesMeta(spaceId, it.space.notesUpdateCount, callback = null)
                            requestMember(spaceId, it.space.membersUpdateCount, callback = null)
                            getTombstoneListRequest(spaceId, it.space.tombstoneUpdateCount, callback = null)
                            // Stores the space-level counts taken from the response, converted to
                            // a SpaceBean.
                            insertCoSpaceUpdateCount(SpaceResponse.toSpaceBean(it))
                            callback?.success()
                        } else {
                            callback?.failed(ResponseThrowable("DATABASE_INSERT_ERROR", ExceptionHandler.ERROR.DATABASE_INSERT_ERROR))
                        }
                    }
                }
            }, {
                callback?.failed(ExceptionHandler.handleException(it))
            })
    }

    /**
     *@param spaceId    查询参数 空间id
     *查询空间详情数据
     */
    fun getSpaceDetailData(spaceId: String, databack: IRetrofitCallback?) {
        if (Log.isLoggable(loggerTag, Log.INFO)) {
            Log.i(loggerTag, "getSpaceDetailData --- $spaceId")
        }
        if (Utils.isNetworkUnreachable(Evernote.getEvernoteApplicationContext())) {
            databack?.failed(ResponseThrowable("", ExceptionHandler.ERROR.NETWORK_CONNECT_ERROR))
            return
        }
        // Refreshes the whole space list first. databack is also passed as the list callback, so
        // it hears the list result as well as the result of the detail chain started below.
        requestSpaceWithData(databack, object : IRetrofitAnyCallback {
            override fun success(vararg any: Any) {
                // Anything other than a SpaceBean as the first argument ends the handler silently.
                val spaceBean = any.firstOrNull() as? SpaceBean ?: return
                // The detail chain runs only if the refreshed list contains this spaceId;
                // otherwise nothing beyond the list result is reported.
                spaceBean.spaces?.firstOrNull { it.guid == spaceId }?.let {
                    getSpaceDetailData(it, databack)
                }
            }

            override fun failed(throwable: ResponseThrowable?) {
                // A null throwable is replaced by a ResponseThrowable with code 1002, so databack
                // always receives an object.
                databack?.failed(throwable ?: ResponseThrowable("", 1002))
            }
        })
    }

    /**
     *@param spaceId    查询参数 空间id
     *查询空间详情limit数据
     */
    fun getSpaceLimitRequest(spaceId: String): Observable<SpaceLimitBean?> {
        // Offline returns a default SpaceLimitBean instead of an error, so callers get a value
        // either way.
        if (Utils.isNetworkUnreachable(Evernote.getEvernoteApplicationContext())) {
            return Observable.just(SpaceLimitBean())
        }
        // Uses the token source without schedulers, so the token is read on the subscriber's
        // thread. onErrorReturnItem turns any later failure into a default bean as well.
        return getSessionObservableClean().flatMap { session ->
            val params = JsonObject().apply {
                addProperty("spaceId", spaceId)
            }
            RetrofitManager.singleton.getRetrofitApiService()
                .getSpaceLimitRequest(session, params)
        }
            .onErrorReturnItem(SpaceLimitBean())
    }

    /**
     *@param spaceId    查询参数 空间id
     *查询空间详情tombstone列表数据
     */
    fun getTombstoneListRequest(spaceId: String, updateCount: Int, tombstoneOffset: Int? = 0, callback: IRetrofitCallback?) {
        // Skips the request when the target count is not above the stored one. For example, stored
        // 5 and updateCount 5 give immediate success.
        if (updateCount <= queryTombstoneUpdateCount(spaceId)) {
            callback?.success()
            return
        }
        if (Log.isLoggable(loggerTag, Log.INFO)) {
            Log.i(loggerTag, "调用 --- getTombstoneListRequest")
        }
        var entity: TombstoneListResponse? = null
        getSessionObservable().flatMap { session ->
            val params = JsonObject().apply {
                addProperty("spaceId", spaceId)
                // Offset is 0 for the first page and the server's returned offset for every later
                // page.
                addProperty("offset", tombstoneOffset)
                // The stored count only changes after the last page, so every page in one pass
                // sends the same starting count.
                addProperty("updateCount", queryTombstoneUpdateCount(spaceId))
            }
            RetrofitManager.singleton.getRetrofitApiService()
                .getTombstoneListRequest(session, params)
        }.doOnNext {
            entity = it
        }
            .subscribeOn(AndroidSchedulers.mainThread())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnError {
                // Errors are wrapped with code 1000 rather than passed through handleException.
                callback?.failed(ResponseThrowable(it, 1000))
            }
            .doOnComplete {
                // Stores this page's tombstones one by one. If the response offset is still below
                // total, the next page is requested from that offset. For example, total 250 with
                // offset 100 asks again from 100, and only when offset reaches 250 is updateCount
                // stored and success reported.
                insertTombstonesTable(entity?.tombstones, object : IRetrofitCallback {
                    override fun success() {
                        // With no response item, entity stays null and the else branch stores
                        // updateCount right away.
                        val response = entity
                        if (response != null && response.offset < response.total) {
                            getTombstoneListRequest(spaceId, updateCount, response.offset, callback)
                        } else {
                            insertTombstoneUpdateCount(spaceId, updateCount)
                            callback?.success()
                        }
                    }

                    override fun failed(throwable: ResponseThrowable) {
                        callback?.failed(throwable)
                    }
                })
            }
            .subscribe({
            }, {
            })
    }

    /**
     *@param tombstones    tombstone列表
     *插入tombstone列表
     */
    fun insertTombstonesTable(tombstones: ArrayList<out TombstoneProto?>?, callback: IRetrofitCallback?, position: Int? = 0) {
        // An empty or null list, or a null position, ends the walk with loadingDismiss and
        // success, even when the caller never showed the indicator.
        if (tombstones == null || tombstones.isEmpty() || position == null) {
            CoSpaceUtil.UIUtil.loadingDismiss()
            callback?.success()
        } else {
            // Handles the tombstone at position and then recurses with position+1 after the writes
            // complete, so entries are applied strictly in list order.
            val tombstone = tombstones[position]!!
            var notebookId = ""
            var spaceId = ""
            var noteId = ""
            var memberId = ""
            // Only the id matching the type gets the guid; the other three stay empty strings, and
            // an unknown type leaves all four empty.
            when (tombstone.type) {
                1 -> {  //空间
                    spaceId = tombstone.guid!!
                }
                2 -> {  //笔记本
                    notebookId = tombstone.guid!!
                }
                3 -> {  //笔记
                    noteId = tombstone.guid!!
                }
                4 -> {  //空间成员
                    memberId = tombstone.guid!!
                }
            }
            // Each helper receives an insert on every call. The note is built with the tombstone's
            // spaceId and true, and the member with the local spaceId, which is set only for type
            // 1. mergeDelayError lets all four finish before any error is delivered.
            Observable.mergeDelayError(
                CoSpaceHelper().insert(CoSpace(spaceId)),
                CoSpaceNotebookHelper().insert(CoSpaceNotebook(notebookId)),
                CoSpaceNoteHelper().insert(CoSpaceNote(noteId, tombstone.spaceId, true)),
                CoSpaceMemberHelper().insert(CoSpaceMember(memberId, spaceId))
            )
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnComplete {
                    // The last index ends the walk. For example, a list of size 3 succeeds after
                    // position 2, since 2 >= 3 - 1.
                    if (position >= tombstones.size - 1) {
                        CoSpaceUtil.UIUtil.loadingDismiss()
                        callback?.success()
                    } else {
                        insertTombstonesTable(tombstones, callback, position + 1)
                    }
                }
                .subscribe({

                }, {
                    // The first failing position stops the walk; later tombstones are not applied,
                    // and the caller gets the converted error.
                    CoSpaceUtil.UIUtil.loadingDismiss()
                    callback?.failed(ExceptionHandler.handleException(it))
                })
        }
    }

    /**
     *@param spaceId          查询参数 空间id
     *@param permission       查询参数
     *修改加入方式
     */
    fun modifyJoinPermission(spaceId: String, permission: Int, callback: IRetrofitCallback?) {
        if (Utils.isNetworkUnreachable(Evernote.getEvernoteApplicationContext())) {
            callback?.failed(ResponseThrowable("", ExceptionHandler.ERROR.NETWORK_CONNECT_ERROR))
            return
        }
        var entity: UpdateDataBean? = null
        getSessionObservable().flatMap { session ->
            val params = JsonObject().apply {
                addProperty("spaceId", spaceId)
                // The permission value is sent as given, with no check on its range.
                addProperty("joinPermission", permission)
                addProperty("updateCount", queryNoteBooksUpdateCount(spaceId))
            }
            RetrofitManager.singleton.getRetrofitApiService()
                .modifyJoinPermission(session, params)
        }.doOnNext {
            entity = it
        }
            .subscribeOn(AndroidSchedulers.mainThread())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnComplete {
                // On status 0 the local writes start with a null callback, and the caller's
                // success fires at once without waiting for them.
                if (entity?.commonResponse?.status == 0) {
                    updateSpaceAllData(entity, null)
                    callback?.success()
                } else {
                    // A missing or non-zero status reports the server's msg and status.
                    callback?.failed(ResponseThrowable(entity!!.commonResponse.msg, entity!!.commonResponse.status))
                }
            }
            .doOnError {
                callback?.failed(ExceptionHandler.handleException(it))
            }
            .subscribe({

            }, {

            })
    }

    /**
     *@param spaceId          查询参数 空间id
     *@param spaceName        查询参数 空间名字
     *修改空间名称
     */
    fun modifySpaceName(spaceId: String, spaceName: String, callback: IRetrofitCallback?) {
        if (Utils.isNetworkUnreachable(Evernote.getEvernoteApplicationContext())) {
            callback?.failed(ResponseThrowable("", ExceptionHandler.ERROR.NETWORK_CONNECT_ERROR))
            return
        }
        // The indicator stays up until the local writes in updateSpaceAllData finish or fail.
        CoSpaceUtil.UIUtil.loadingShow()
        var entity: UpdateDataBean? = null
        getSessionObservable().flatMap { session ->
            val params = JsonObject().apply {
                addProperty("name", spaceName)
                addProperty("spaceId", spaceId)
                addProperty("updateCount", queryTombstoneUpdateCount(spaceId))
            }
            RetrofitManager.singleton.getRetrofitApiService()
                .modifySpaceName(session, params)
        }.doOnNext {
            entity = it
        }
            .subscribeOn(AndroidSchedulers.mainThread())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnComplete {
                if (entity!!.commonResponse.status == 0) {
                    // Unlike modifyJoinPermission, the caller's result here waits for all local
                    // writes and tombstone inserts.
                    updateSpaceAllData(entity, object : IRetrofitCallback {
                        override fun success() {
                            CoSpaceUtil.UIUtil.loadingDismiss()
                            callback?.success()
                        }

                        override fun failed(throwable: ResponseThrowable) {
                            CoSpaceUtil.UIUtil.loadingDismiss()
                            // A local write failure is wrapped with code 1000 around the original
                            // throwable.
                            callback?.failed(ResponseThrowable(throwable, 1000))
                        }
                    })
                } else {
                    CoSpaceUtil.UIUtil.loadingDismiss()
                    callback?.failed(ResponseThrowable(entity!!.commonResponse.msg, entity!!.commonResponse.status))
                }
            }
            .doOnError {
                CoSpaceUtil.UIUtil.loadingDismiss()
                callback?.failed(ExceptionHandler.handleException(it))
            }
            .subscribe({

            }, {

            })
    }

    /**
     *@param spaceId          查询参数 空间id
     *@param updateCount      新的membersUpdateCount
     *获取空间成员列表
     */
    fun requestMember(spaceId: String?, updateCount: Int, memberOffset: Int? = 0, callback: IRetrofitCallback? = null) {
        // Skips when updateCount is not above the stored member count, for example updateCount 3
        // with stored 3.
        if (updateCount <= queryMembersUpdateCount(spaceId)) {
            callback?.success()
            return
        }
        // Holds the callback that should get the final success. It is cleared whenever this
        // invocation emits false, so only the invocation that handles the last page calls success.
        var callbackInner: IRetrofitCallback? = callback
        getSessionObservable().flatMap { session ->
            val params = JsonObject().apply {
                addProperty("spaceId", spaceId)
                addProperty("offset", memberOffset)
                addProperty("updateCount", queryMembersUpdateCount(spaceId))
            }
            RetrofitManager.singleton.getRetrofitApiService()
                .getMemberList(session, params)
        }.flatMap { memberListBean ->
            when {
                // A non-zero status reports failure and emits false, so this invocation stores no
                // count.
                memberListBean.commonResponse.status != 0 -> {
                    callback?.failed(ResponseThrowable(memberListBean.commonResponse.status))
                    Observable.just(false)
                }
                // More pages remain, so the next page is requested from the server's offset with
                // the same callback, and this page's members are inserted without waiting. For
                // example, total 120 and offset 50 asks again from 50.
                memberListBean.offset < memberListBean.total -> {
                    //继续请求
                    requestMember(spaceId, updateCount, memberListBean.offset, callback)
                    CoSpaceMemberHelper().insert(MemberListBean.toCoSpacceMember(memberListBean.members)).subscribe()
                    Observable.just(false)
                }
                else -> if (memberListBean.members.size > 0) {
                    CoSpaceMemberHelper().insert(MemberListBean.toCoSpacceMember(memberListBean.members))
                } else {
                    Observable.just(true)
                }
            }
        }.subscribeOn(AndroidSchedulers.mainThread())
            .observeOn(AndroidSchedulers.mainThread())
            .onErrorReturn{
                if (Log.isLoggable(loggerTag, Log.INFO)) {
                    Log.i(loggerTag, it.toString())
                }
                callback?.failed(ExceptionHandler.handleException(it))
                false
            }
            .subscribe({ isReturn ->
                if (!isReturn) {
                    callbackInner = null
                }
            }, {

            }, {
                // Runs only on completion. With the holder still set, it stores the new member
                // count and then calls success.
                callbackInner?.run {
                    insertMembersUpdateCount(spaceId!!, updateCount)
                    success()
                }
            })
    }

    /**
     *@param spaceProto           查询参数 空间信息
     *@param databack             回调
     *获取空间成员列表
     */
    fun requestMemberForAllData(spaceProto: SpaceProto, databack: IRetrofitCallback?) {
        if (Log.isLoggable(loggerTag, Log.INFO)) {
            Log.i(loggerTag, "requestMemberForAllData --- ${spaceProto.guid}")
        }
        // Step three of the detail chain: after members succeed, tombstones follow; a failure
        // stops the chain and goes to databack.
        requestMember(spaceProto.guid, spaceProto.membersUpdateCount, 0, object : IRetrofitCallback {
            override fun success() {
                if (Log.isLoggable(loggerTag, Log.INFO)) {
                    Log.i(loggerTag, "requestMemberForAllData --- success ${spaceProto.guid}")
                }
                requestTombstoneListForAllData(spaceProto, databack)
            }

            override fun failed(throwable: ResponseThrowable) {
                if (Log.isLoggable(loggerTag, Log.INFO)) {
                    Log.i(loggerTag, "requestMemberForAllData --- failed ${spaceProto.guid}")
                }
                databack?.failed(throwable)
            }

        })
    }

    /**
     *@param spaceId          查询参数 空间id
     *@param updateCount      新的notebooksUpdateCount
     *获取空间笔记本列表
     */
    fun requestNoteBooks(spaceId: String?, updateCount: Int, noteBooksOffset: Int? = 0, callback: IRetrofitCallback?) {
        // Same pagination and skip rule as requestMember, applied to notebooks and their own
        // stored count.
        if (updateCount <= queryNoteBooksUpdateCount(spaceId)) {
            callback?.success()
            return
        }
        // Cleared on any false emission, so only the invocation that stores the final page reports
        // success.
        var callbackInner: IRetrofitCallback? = callback
        getSessionObservable().flatMap { session ->
            val params = JsonObject().apply {
                addProperty("spaceId", spaceId)
                addProperty("offset", noteBooksOffset)
                addProperty("updateCount", queryNoteBooksUpdateCount(spaceId))
            }
            RetrofitManager.singleton.getRetrofitApiService()
                .getNotebooksList(session, params)
        }.flatMap { noteBookListBean ->
            when {
                noteBookListBean.commonResponse.status != 0 -> {
                    callback?.failed(ResponseThrowable(noteBookListBean.commonResponse.status))
                    Observable.just(false)
                }
                // Requests the next page before inserting this one; the recursive call carries the
                // callback forward.
                noteBookListBean.offset < noteBookListBean.total -> {
                    //继续请求
                    requestNoteBooks(spaceId, updateCount, noteBookListBean.offset, callback)
                    CoSpaceNotebookHelper().insert(NoteBookListBean.toCoSpaceNoteBookList(noteBookListBean.notebooks)).subscribe()
                    Observable.just(false)
                }
                else -> if (noteBookListBean.notebooks.size > 0) {
                    // The final page's insert result becomes the emitted boolean.
                    CoSpaceNotebookHelper().insert(NoteBookListBean.toCoSpaceNoteBookList(noteBookListBean.notebooks))
                } else {
                    Observable.just(true)
                }
            }
        }.doOnNext {
            if (!it) {
                callbackInner = null
            }
        }
            .subscribeOn(AndroidSchedulers.mainThread())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnComplete {
                // doOnComplete sits above onErrorReturn, so an upstream error skips this block and
                // success is not called.
                callbackInner?.run {
                    insertNoteBooksUpdateCount(spaceId, updateCount)
                    callback?.success()
                }
            }
            .onErrorReturn {
                if (Log.isLoggable(loggerTag, Log.INFO)) {
                    Log.i(loggerTag, it.toString())
                }
                // The error is reported, and false is emitted only to subscribers below.
                callback?.failed(ExceptionHandler.handleException(it))
                false
            }
            .subscribe({
            }, {

            })
    }

    /**
     *@param spaceId          查询参数 空间id
     *@param updateCount      新的notesUpdateCount
     *获取空间笔记列表
     */
    fun requestNotesMeta(spaceId: String?, updateCount: Int, notesMetaOffset: Int? = 0, callback: IRetrofitCallback?) {
        // Same skip rule as the other lists, compared with the stored notes count.
        if (updateCount <= queryNotesUpdateCount(spaceId)) {
            callback?.success()
            return
        }
        var callbackInner: IRetrofitCallback? = callback
        getSessionObservable().flatMap { session ->
            val params = JsonObject().apply {
                addProperty("spaceId", spaceId)
                addProperty("offset", notesMetaOffset)
                addProperty("updateCount", queryNotesUpdateCount(spaceId))
            }
            RetrofitManager.singleton.getRetrofitApiService()
                .getNotesMetadataList(session, params)
        }.flatMap { notesMetadataListBean ->
            when {
                // A non-zero status reports failure, and emitting false prevents the count from
                // being stored.
                notesMetadataListBean.commonResponse.status != 0 -> {
                    callback?.failed(ResponseThrowable(notesMetadataListBean.commonResponse.status))
                    Observable.just(false)
                }
                // Asks for the next page from the returned offset, then inserts this page's note
                // metadata without waiting.
                notesMetadataListBean.offset < notesMetadataListBean.total -> {
                    //继续请求
                    requestNotesMeta(spaceId, updateCount, notesMetadataListBean.offset, callback)
                    CoSpaceNoteHelper().insert(NotesMetadataListBean.toCoSpaceNote(notesMetadataListBean.noteMetadata)).subscribe()
                    Observable.just(false)
                }
                notesMetadataListBean.noteMetadata.size > 0 -> {
                    if (Log.isLoggable(loggerTag, Log.INFO)) {
                        Log.i(loggerTag, "获取笔记列表插入数据库成功 $spaceId")
                    }
                    CoSpaceNoteHelper().insert(NotesMetadataListBean.toCoSpaceNote(notesMetadataListBean.noteMetadata))
                }
                else -> {
                    Observable.just(true)
                }
            }
        }.doOnNext {
            // Clears the holder when a page or a failed insert emits false.
            if (!it) {
                callbackInner = null
            }
        }
            .subscribeOn(AndroidSchedulers.mainThread())
            .observeOn(AndroidSchedulers.mainThread())
            .onErrorReturn {
                if (Log.isLoggable(loggerTag, Log.INFO)) {
                    Log.i(loggerTag, it.toString())
                }
                // onErrorReturn sits below doOnNext and above doOnComplete, so its false never
                // reaches doOnNext and its completion does reach doOnComplete. Clearing the holder
                // here stops that completion from calling success after a failure.
                callbackInner = null
                callback?.failed(ExceptionHandler.handleException(it))
                false
            }
            .doOnComplete {
                // Stores the new notes count before calling success, so a repeat call with the
                // same count is skipped.
                callbackInner?.run {
                    insertNotesUpdateCount(spaceId!!, updateCount)
                    callback?.success()
                }
            }
            .subscribe({
            }, {

            })
    }

    /**
     *@param spaceProto          查询参数 空间信息
     *@param databack             回调
     *获取空间笔记列表
     */
    fun requestNotesMetaForAllData(spaceProto: SpaceProto, databack: IRetrofitCallback?) {
        if (Log.isLoggable(loggerTag, Log.INFO)) {
            Log.i(loggerTag, "requestNotesMetaForAllData --- ${spaceProto.guid}")
        }
        // Step two of the chain: notes first, then members through requestMemberForAllData.
        requestNotesMeta(spaceProto.guid, spaceProto.notesUpdateCount, 0, object : IRetrofitCallback {
            override fun success() {
                if (Log.isLoggable(loggerTag, Log.INFO)) {
                    Log.i(loggerTag, "requestNotesMetaForAllData --- success ${spaceProto.guid}")
                }
                requestMemberForAllData(spaceProto, databack)
            }

            override fun failed(throwable: ResponseThrowable) {
                if (Log.isLoggable(loggerTag, Log.INFO)) {
                    Log.i(loggerTag, "requestNotesMetaForAllData --- failed ${spaceProto.guid}")
                }
                databack?.failed(throwable)
            }

        })
    }

    /**
     *获取空间列表并插入本地数据库
     */
    fun requestSpaceWithData(callback: IRetrofitCallback?, anyCallback: IRetrofitAnyCallback?) {
        if (Log.isLoggable(loggerTag, Log.INFO)) {
            Log.i(loggerTag, "进入requestSpaceWithData方法")
        }
        // Pairs the token with the guids of every locally stored space and sends them as
        // clientSpaceIds.
        getSessionObservable()
            .zipWith(CoSpaceHelper().listAllSpaceGuids()) { session, list ->
                Pair(session, list)
            }
            .observeOn(Schedulers.io())
            .flatMap {
                val session = it.first
                val spaceGuids = it.second
                val params = JsonObject().apply {
                    val array = JsonArray()
                    for (guid in spaceGuids) {
                        array.add(guid)
                    }
                    add("clientSpaceIds", array)
                }
                if (Log.isLoggable(loggerTag, Log.INFO)) {
                    Log.i(loggerTag, "调用getSpaceList接口")
                }
                RetrofitManager.singleton.getRetrofitApiService()
                    .getSpaceList(session, params)
            }
            .onErrorReturn {
                if (Log.isLoggable(loggerTag, Log.INFO)) {
                    Log.i(loggerTag, it.toString())
                }
                SpaceBean()
            }
            .doOnNext {
                if (Log.isLoggable(loggerTag, Log.INFO)) {
                    Log.i(loggerTag, it.toString())
                }
                // On status 0, anyCallback gets the bean before the local insert, and the counts
                // are stored first.
                if (it.commonResponse.status == 0) {
                    anyCallback?.success(it)
                    insertCoSpaceUpdateCount(it)
                }
            }
            .doOnNext {
                // Passes monolithUsn to changeLocalUsnIfNeeded for every response and does not
                // wait for the result.
                CoSpaceHelperWrapper.changeLocalUsnIfNeeded(it.monolithUsn).subscribe()
            }
            //如果code是0的话  插入本地数据库
            .flatMap { result ->
                if (result.commonResponse.status == 0) {
                    if (Log.isLoggable(loggerTag, Log.INFO)) {
                        Log.i(loggerTag, "getSpaceList接口 插入数据库 CoSpaceHelper().insert")
                    }
                    CoSpaceHelper().insert(SpaceBean.toCoSpaceList(result)).onErrorReturnItem(false)
                        .zipWith(Observable.just(result)) { _, tempResult -> tempResult }
                } else {
                    Observable.just(false).zipWith(Observable.just(result)) { _, tempResult -> tempResult }
                }
            }
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(AndroidSchedulers.mainThread())
            .subscribe({
                // Success is decided only by status 0 on a non-null commonResponse.
                var flag = false
                if (it.commonResponse != null) {
                    if (it.commonResponse.status == 0) {
                        flag = true
                    }
                }
                // A failed status calls failed here, and the completion lambda still runs
                // afterwards, so success follows the failure.
                if (!flag) {
                    //请求失败也会走这个方法
                    callback?.failed(ResponseThrowable(it.commonResponse.msg, it.commonResponse.status))
                }
            }, {
                // Errors raised after the onErrorReturn step are wrapped with code 1000.
                callback?.failed(ResponseThrowable(it, 1000))
            }, {
                callback?.success()
            })
    }

    /**
     * @param spaceProto  空间信息
     * 获取空间tombstone列表
     */
    fun requestTombstoneListForAllData(spaceProto: SpaceProto, databack: IRetrofitCallback?) {
        if (Log.isLoggable(loggerTag, Log.INFO)) {
            Log.i(loggerTag, "requestTombstoneListForAllData --- ${spaceProto.guid}")
        }
        // Final step of the chain: tombstones are fetched from offset 0, and the result is
        // forwarded to databack.
        getTombstoneListRequest(spaceProto.guid, spaceProto.tombstoneUpdateCount, callback = object : IRetrofitCallback {
            override fun success() {
                databack?.success()
            }

            override fun failed(throwable: ResponseThrowable) {
                databack?.failed(throwable)
            }
        })
    }

    /**
     *@param guids    查询参数 空间id
     *恢复空间
     */
    fun restoreSpace(guids: Array<String>, callback: IRetrofitCallback?) {
        if (Utils.isNetworkUnreachable(Evernote.getEvernoteApplicationContext())) {
            callback?.failed(ResponseThrowable("", ExceptionHandler.ERROR.NETWORK_CONNECT_ERROR))
            return
        }
        // The indicator is closed in the completion lambda, the status-failure branch or
        // doOnError.
        CoSpaceUtil.UIUtil.loadingShow()
        var entity: SpaceBean? = null
        getSessionObservable().flatMap { session ->
            val params = JsonObject().apply {
                val spaceIdArray = JsonArray()
                for (spaceId in guids.indices) {
                    if (!TextUtils.isEmpty(guids[spaceId])) {
                        spaceIdArray.add(guids[spaceId])
                    }
                }
                add("spaceIds", spaceIdArray)
            }
            RetrofitManager.singleton.getRetrofitApiService()
                .restoreSpace(session, params)
        }.doOnNext {
            entity = it
        }
            .subscribeOn(AndroidSchedulers.mainThread())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnComplete {
                // Removes the stored update counts for every id before the status is checked, so
                // they are removed even when the server reports failure.
                deleteCoSpacesUpdateCount(guids)
                if (entity!!.commonResponse.status == 0) {
                    // Restores the spaces locally and then asks for members with updateCount 0.
                    // requestMember proceeds only if 0 is above the count returned by
                    // queryMembersUpdateCount; otherwise it returns at once.
                    CoSpaceHelperWrapper.restoreBySpaceIds(guids.toList())
                        .doOnNext {
                            guids.forEach { spaceId ->
                                requestMember(spaceId, 0)
                            }
                        }
                        .subscribe({
                        }, {
                        }, {
                            // Success and the CoSpaceRequestAllData event wait for the local
                            // restore to complete.
                            CoSpaceUtil.UIUtil.loadingDismiss()
                            callback?.success()
                            RxBus.getInstance().post(CoSpaceRequestAllData())
                        })
                } else {
                    CoSpaceUtil.UIUtil.loadingDismiss()
                    callback?.failed(ResponseThrowable(entity!!.commonResponse.msg, entity!!.commonResponse.status))
                }
            }
            .doOnError {
                CoSpaceUtil.UIUtil.loadingDismiss()
                callback?.failed(ExceptionHandler.handleException(it))
            }
            .subscribe({
            }, {

            })
    }

    /**
     *@param spaceId    查询参数 空间id
     *停止空间分享
     */
    fun stopSpaceShare(spaceId: String, callback: IRetrofitCallback?) {
        if (Utils.isNetworkUnreachable(Evernote.getEvernoteApplicationContext())) {
            callback?.failed(ResponseThrowable("", ExceptionHandler.ERROR.NETWORK_CONNECT_ERROR))
            return
        }
        var entity: UpdateDataBean? = null
        getSessionObservable().flatMap { session ->
            val params = JsonObject().apply {
                addProperty("spaceId", spaceId)
                // Sends the stored count from queryNoteBooksUpdateCount as updateCount.
                addProperty("updateCount", queryNoteBooksUpdateCount(spaceId))
            }
            RetrofitManager.singleton.getRetrofitApiService()
                .stopSpaceShare(session, params)
        }.doOnNext {
            entity = it
        }
            .subscribeOn(AndroidSchedulers.mainThread())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnComplete {
                // On status 0 the local writes start with a null callback, and success is reported
                // without waiting for them.
                if (entity!!.commonResponse.status == 0) {
                    updateSpaceAllData(entity, null)
                    callback?.success()
                } else {
                    callback?.failed(ResponseThrowable(entity!!.commonResponse.msg, entity!!.commonResponse.status))
                }
            }
            .doOnError {
                callback?.failed(ExceptionHandler.handleException(it))
            }
            .subscribe({

            }, {

            })
    }

    /**
     * Takes the server's UpdateDataBean, whatever the parameter is called. A null bean closes the
     * indicator and reports success without writing anything.
     */
    fun updateSpaceAllData(updateCount: UpdateDataBean?, callback: IRetrofitCallback? = null) {
        if (updateCount == null) {
            CoSpaceUtil.UIUtil.loadingDismiss()
            callback?.success()
            return
        }
        // Stores the space's counts before any table write starts.
        updateAllUpdateCount(updateCount.space!!)
        // Each section present in the bean is inserted concurrently; absent sections count as
        // true. mergeDelayError waits for all four before reporting an error.
        Observable.mergeDelayError(
            updateCount.space?.let {
                CoSpaceHelper().insert(SpaceBean.toCoSpace(it))
            } ?: Observable.just(true),
            updateCount.notebooks?.let {
                CoSpaceNotebookHelper().insert(NoteBookListBean.toCoSpaceNoteBookList(it))
            } ?: Observable.just(true),
            updateCount.notes?.let {
                CoSpaceNoteHelper().insert(NotesMetadataListBean.toCoSpaceNote(it))
            } ?: Observable.just(true),
            updateCount.members?.let {
                CoSpaceMemberHelper().insert(MemberListBean.toCoSpacceMember(it))
            } ?: Observable.just(true)
        )
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnComplete {
                // Tombstones are applied only after the other writes succeed, and
                // insertTombstonesTable closes the indicator and calls back.
                insertTombstonesTable(updateCount.tombstones, callback)
            }
            .doOnError {
                // The first write error, delivered after all four inserts finish, goes to the
                // callback, and the tombstones are then skipped.
                callback?.failed(ExceptionHandler.handleException(it))
            }
            .subscribe({

            }, {
            })
    }

    /**
     *@param spaceProto    空间信息
     *@param databack      回调
     *依次获取空间笔记本、笔记、成员和tombstone数据
     */
    fun getSpaceDetailData(spaceProto: SpaceProto, databack: IRetrofitCallback?, position: Int? = 0) {
        if (Log.isLoggable(loggerTag, Log.INFO)) {
            Log.i(loggerTag, "requestNoteBooksForAllData --- ${spaceProto.guid}")
        }
        // Step one of the chain: notebooks, then notes, members and tombstones, each starting only
        // after the one before succeeds.
        requestNoteBooks(spaceProto.guid, spaceProto.notebooksUpdateCount, 0, object : IRetrofitCallback {
            override fun success() {
                if (Log.isLoggable(loggerTag, Log.INFO)) {
                    Log.i(loggerTag, "requestNoteBooksForAllData --- success ${spaceProto.guid}")
                }
                requestNotesMetaForAllData(spaceProto, databack)
            }

            override fun failed(throwable: ResponseThrowable) {
                if (Log.isLoggable(loggerTag, Log.INFO)) {
                    Log.i(loggerTag, "requestNoteBooksForAllData --- failed ${spaceProto.guid}")
                }
                databack?.failed(throwable)
            }

        })
    }
}

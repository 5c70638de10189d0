/*
 * Sends create, delete, expunge, rename, move and restore requests for co-space notes and
 * notebooks to a remote API, through one shared instance. Each request method first checks network
 * reachability, then chains off CoSpaceRequest's session observable, builds a Gson JSON body that
 * includes the space's update count from querySpaceItUpdateCount, and calls the matching Retrofit
 * service method. The UpdateDataBean from the server is checked on the main thread. A non-zero
 * status goes to the callback's failed, and status 0 goes to CoSpaceRequest.updateSpaceAllData
 * before the caller is told. Batch moves and restores run through recursive helpers that send one
 * request per note and wait for each callback before starting the next.
 */
package com.obnevio.cospace.request

import android.content.Intent
import android.text.TextUtils

import com.evernote.Evernote
import com.evernote.android.room.types.ShortcutType
import com.evernote.client.AppAccount
import com.evernote.publicinterface.EvernoteContract
import com.evernote.ui.helper.Utils
import com.evernote.util.Global.accountManager
import com.evernote.util.ToastUtils
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.obnevio.cospace.dbhelper.CoSpaceNoteHelper
import com.obnevio.cospace.dbhelperwrapper.CoSpaceNotebookHelperWrapper
import com.obnevio.cospace.module.CoSpaceNote
import com.obnevio.everconnection.R
import com.obnevio.retrofit.bean.cospace.UpdateDataBean
import com.obnevio.retrofit.callback.IRetrofitCallback
import com.obnevio.retrofit.error.ExceptionHandler
import com.obnevio.retrofit.manager.RetrofitManager

import ext.android.content.sendEvernoteBroadcast

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers

/**
 * All result callbacks arrive on the Android main thread through observeOn, except the offline
 * failure, which runs on the caller's thread. Apart from the companion's instance, the class keeps
 * no state between calls: each method builds its own pipeline and its own captured response
 * variable.
 */
class CoSpaceNoteRequest : CoSpaceBaseRequest() {

    companion object {
        @JvmField
        var mCoSpaceNoteRequest: CoSpaceNoteRequest? = null

        /**
         * When the field is null, a new instance is created while holding the class lock, and then
         * it is returned. The !! depends on that assignment having happened on this or an earlier
         * call.
         */
        fun getInstance(): CoSpaceNoteRequest {
            if (mCoSpaceNoteRequest == null) {
                synchronized(CoSpaceNoteRequest::class.java) {
                    mCoSpaceNoteRequest = CoSpaceNoteRequest()
                }
            }
            return mCoSpaceNoteRequest!!
        }
    }

    /**
     * create new noteBook in coSpace
     * @param spaceId noteBook`s coSpaceId
     * @param name noteBook name
     * @param callback callback
     */
    fun createNotebook(spaceId: String,
                       name: String,
                       callback: IRetrofitCallback?) {
        // Reachability is checked synchronously, before anything is subscribed. Offline, failed
        // runs immediately on the caller's thread with an empty message and NETWORK_CONNECT_ERROR,
        // and no request or session lookup happens. Every request method below opens with this
        // same guard.
        if (Utils.isNetworkUnreachable(Evernote.getEvernoteApplicationContext())) {
            // network unreachable
            callback?.failed(ExceptionHandler.ResponseThrowable("", ExceptionHandler.ERROR.NETWORK_CONNECT_ERROR))
            return
        }

        // Carries the single server response from doOnNext to doOnComplete. The completion handler
        // reads this variable rather than an emitted item, so the response must be stored before
        // the stream completes.
        var updateDataBean: UpdateDataBean? = null
        // The emitted session becomes it and is passed as the first argument of the API call. The
        // body is built inside flatMap, so the update count is read when the session arrives, not
        // when createNotebook is called.
        CoSpaceRequest.getInstance().sessionObservable
            .flatMap {
                val body = JsonObject()
                body.addProperty("spaceId", spaceId)
                body.addProperty("name", name)
                // The space's current update count goes with every mutation. It is read from
                // CoSpaceRequest each time, so two quick calls may send the same value if local
                // data has not been refreshed in between.
                body.addProperty("updateCount", CoSpaceRequest.getInstance().querySpaceItUpdateCount(spaceId))
                RetrofitManager.getSingleton().getRetrofitApiService().createNotebook(it, body)
            }.doOnNext {
                updateDataBean = it
            }.subscribeOn(AndroidSchedulers.mainThread())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnComplete {
                // Runs on the main thread after the response has been stored. Any non-zero status
                // fails the callback with the server's message and status. Status 11013 also shows
                // the R.string.co_space_notebook_limit toast before that failure is reported.
                if (updateDataBean!!.commonResponse.status != 0) {
                    if (updateDataBean!!.commonResponse.status == 11013) {
                        //new NoteBook limit
                        ToastUtils.showToast(R.string.co_space_notebook_limit)
                    }
                    callback?.failed(ExceptionHandler.ResponseThrowable(updateDataBean!!.commonResponse.msg, updateDataBean!!.commonResponse.status))
                } else {
                    // On status 0 the response is merged into local space data. Here
                    // updateSpaceAllData's outcome is passed through unchanged, so a failed
                    // refresh reaches the caller as failed. Most methods below report success in
                    // that case instead.
                    CoSpaceRequest.getInstance().updateSpaceAllData(updateDataBean!!, object :
                        IRetrofitCallback {
                        override fun success() {
                            callback?.success()
                        }

                        override fun failed(e: ExceptionHandler.ResponseThrowable) {
                            callback?.failed(e)
                        }
                    })
                }
            }.doOnError {
                // doOnError converts the throwable with ExceptionHandler.handleException and
                // reports it to the callback. The empty error lambda in subscribe then takes the
                // same error, so RxJava does not raise OnErrorNotImplementedException.
                callback?.failed(ExceptionHandler.handleException(it))
            }.subscribe({
            }, {
            })


    }

    /**
     * delete co-space note, Just move to recycle bin
     * @param spaceId noteBook`s coSpaceId
     * @param noteIds need delete note id list
     * @param callback callback
     */
    fun deleteNote(spaceId: String,
                   noteIds: Array<String>,
                   callback: IRetrofitCallback?) {
        if (Utils.isNetworkUnreachable(Evernote.getEvernoteApplicationContext())) {
            // network unreachable
            callback?.failed(ExceptionHandler.ResponseThrowable("", ExceptionHandler.ERROR.NETWORK_CONNECT_ERROR))
            return
        }

        // Unlike the other single-response methods, deleteNote decides the outcome in doOnNext
        // rather than doOnComplete, so it needs no captured response variable.
        CoSpaceRequest.getInstance().sessionObservable
            .flatMap {
                val body = JsonObject()
                val idArray = JsonArray()
                // All ids go into one JSON array under noteId, so a single request covers the
                // whole batch. An empty array still produces a request.
                noteIds.forEach { idArray.add(it) }
                body.addProperty(SPACE_ID, spaceId)
                body.add("noteId", idArray)
                body.addProperty("updateCount", querySpaceItUpdateCount(spaceId))
                RetrofitManager.getSingleton().getRetrofitApiService().deleteNote(it, body)
            }.flatMap { updateDataBean ->
                if (updateDataBean.commonResponse.status == ExceptionHandler.ERROR.SPACE_NOTE_NOT_FOUND) {
                    // 冲突兜底方案， 在本地执行删除笔记同时，本地保留笔记内容
                    CoSpaceNoteHelper().moveToTrash(noteIds.toList()).zipWith(Observable.just(updateDataBean)) { isSuccess, updateBean ->
                        if (isSuccess) updateBean.commonResponse.status = 0
                        // On SPACE_NOTE_NOT_FOUND the notes are moved to the local trash, and
                        // zipWith pairs that result with the original response. If moveToTrash
                        // emits true, the status is rewritten to 0 and the rest of the chain
                        // treats the delete as a success. Example: server returns
                        // SPACE_NOTE_NOT_FOUND, local trash emits true, status becomes 0, then
                        // shortcuts are cleared and updateSpaceAllData runs. If it emits false,
                        // the original status stays and the caller gets failed.
                        updateBean
                    }
                } else {
                    // Any other status, including 0 and other error codes, passes through
                    // unchanged.
                    Observable.just(updateDataBean)
                }
            }.doOnNext {
                //delete at shortcuts
                if (it != null && it.commonResponse != null && it.commonResponse.status == 0) {
                    // Runs only for status 0, and before the observeOn switch, so it runs on
                    // whatever thread delivers the response. isUpdata records whether any shortcut
                    // row was removed, so the broadcast is sent at most once per call.
                    var isUpdata = false
                    val account: AppAccount = accountManager().account
                    for (id in noteIds) {
                        // Deletes note-type shortcut rows whose identifier equals this note id,
                        // and count is the number of rows removed. For each id that had a
                        // shortcut, the preference update time is set to now and the shortcut
                        // cache is rebuilt. Example: ids [a, b] where only b is a shortcut gives
                        // one cache rebuild and one broadcast.
                        val count = account.deleteHelper.delete(EvernoteContract.Shortcuts.CONTENT_URI,
                            "shortcut_type=? AND identifier=?", arrayOf(ShortcutType.NOTE.value, id))
                        if (count > 0) {
                            account.info().setUserPreferencesLastUpdatedTime(System.currentTimeMillis())
                            account.shortcuts().initShortcutsCache(true)
                            isUpdata = true
                        }
                    }
                    if (isUpdata) {
                        // Tells listeners that shortcuts changed. This is sent once after the
                        // loop, not once per removed row, using the application context.
                        Evernote.getEvernoteApplicationContext().sendEvernoteBroadcast(
                            Intent("com.obnevio.everconnection.action.SHORTCUTS_UPDATED"))
                    }
                }
            }
            .subscribeOn(AndroidSchedulers.mainThread())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnNext {
                // Now on the main thread. Any non-zero status fails the callback with the server's
                // message and status. This includes SPACE_NOTE_NOT_FOUND when the local trash
                // fallback emitted false.
                if (it == null || it.commonResponse == null || it.commonResponse.status != 0) {
                    callback?.failed(ExceptionHandler.ResponseThrowable(it.commonResponse.msg, it.commonResponse.status))
                } else {
                    // After the server accepted the delete, local data is refreshed. Both outcomes
                    // of updateSpaceAllData report success to the caller, so a refresh failure
                    // never shows up as an error here.
                    CoSpaceRequest.getInstance().updateSpaceAllData(it, object : IRetrofitCallback {
                        override fun success() {
                            callback?.success()
                        }

                        override fun failed(e: ExceptionHandler.ResponseThrowable) {
                            callback?.success()
                        }
                    })

                }
            }.doOnError {
                callback?.failed(ExceptionHandler.handleException(it))
            }.subscribe({
            }, {
            })
    }

    /**
     * delete note book, Just move to recycle bin
     * @param spaceId noteBook`s coSpaceId
     * @param notebookId notebookId
     * @param callback callback
     */
    fun deleteNoteBook(spaceId: String,
                       notebookId: String,
                       callback: IRetrofitCallback?) {
        if (Utils.isNetworkUnreachable(Evernote.getEvernoteApplicationContext())) {
            // network unreachable
            callback?.failed(ExceptionHandler.ResponseThrowable("", ExceptionHandler.ERROR.NETWORK_CONNECT_ERROR))
            return
        }

        // Same single-response pattern as createNotebook: doOnNext stores the response and
        // doOnComplete reads it back on the main thread.
        var updateDataBean: UpdateDataBean? = null
        CoSpaceRequest.getInstance().sessionObservable
            .flatMap {
                val body = JsonObject()
                body.addProperty("spaceId", spaceId)
                body.addProperty("notebookId", notebookId)
                body.addProperty("updateCount", CoSpaceRequest.getInstance().querySpaceItUpdateCount(spaceId))
                RetrofitManager.getSingleton().getRetrofitApiService().deleteNoteBook(it, body)
            }.doOnNext {
                updateDataBean = it
            }.doOnNext {
                // On status 0, the local notebook's contents are moved to trash. That Observable
                // is subscribed on its own and is not chained into this pipeline, so nothing
                // downstream waits on it or sees its result.
                if (it.commonResponse.status == 0) {
                    CoSpaceNotebookHelperWrapper.moveToTrashByNotebookGuid(notebookId).subscribe()
                }
            }
            .subscribeOn(AndroidSchedulers.mainThread())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnComplete {
                if (updateDataBean!!.commonResponse.status != 0) {
                    callback?.failed(ExceptionHandler.ResponseThrowable(updateDataBean!!.commonResponse.msg, updateDataBean!!.commonResponse.status))
                } else {
                    // Whether the refresh succeeds or fails, the local CoSpaceNote built from
                    // notebookId and spaceId is deleted. The caller gets success only when that
                    // delete emits an item, so the callback is not called if the delete completes
                    // without emitting.
                    CoSpaceRequest.getInstance().updateSpaceAllData(updateDataBean!!, object : IRetrofitCallback {
                        override fun success() {
                            CoSpaceNoteHelper().delete(CoSpaceNote(notebookId, spaceId)).subscribe {
                                callback?.success()
                            }
                        }

                        override fun failed(e: ExceptionHandler.ResponseThrowable) {
                            CoSpaceNoteHelper().delete(CoSpaceNote(notebookId, spaceId)).subscribe {
                                callback?.success()
                            }
                        }
                    })

                }
            }.doOnError {
                callback?.failed(ExceptionHandler.handleException(it))

            }.subscribe({
            }, {
            })
    }

    /**
     * expunge co-space notes, they are not moved into the trash
     * @param spaceId noteBook`s coSpaceId
     * @param noteIds need expunge note id list
     * @param callback callback
     */
    fun expungeNote(spaceId: String,
                    noteIds: Array<String>,
                    callback: IRetrofitCallback?) {
        if (Utils.isNetworkUnreachable(Evernote.getEvernoteApplicationContext())) {
            // network unreachable
            callback?.failed(ExceptionHandler.ResponseThrowable("", ExceptionHandler.ERROR.NETWORK_CONNECT_ERROR))
            return
        }

        // Same shape as deleteNote: one request for all ids, then a not-found fallback. There is
        // no shortcut cleanup here.
        CoSpaceRequest.getInstance().sessionObservable
            .flatMap {
                val body = JsonObject()
                val idArray = JsonArray()
                noteIds.forEach { idArray.add(it) }
                body.addProperty(SPACE_ID, spaceId)
                body.add("noteId", idArray)
                body.addProperty("updateCount", querySpaceItUpdateCount(spaceId))
                RetrofitManager.getSingleton().getRetrofitApiService().expungeNote(it, body)
            }.flatMap { updateDataBean ->
                if (updateDataBean.commonResponse.status == ExceptionHandler.ERROR.SPACE_NOTE_NOT_FOUND) {
                    // 冲突兜底方案， 在本地执行删除笔记
                    CoSpaceNoteHelper().deleteByPrimaryKeyList(noteIds.toList()).zipWith(Observable.just(updateDataBean)) { isSuccess, updateBean ->
                        if (isSuccess) updateBean.commonResponse.status = 0
                        // On SPACE_NOTE_NOT_FOUND the notes are removed from local storage by
                        // primary key instead of being trashed. A true result rewrites the status
                        // to 0, so the caller sees success. A false result keeps the original
                        // status and leads to failed.
                        updateBean
                    }
                } else {
                    Observable.just(updateDataBean)
                }
            }
            .subscribeOn(AndroidSchedulers.mainThread())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnNext {
                // Any remaining non-zero status fails the callback. Status 0 triggers a refresh
                // whose outcome is always reported as success.
                if (it == null || it.commonResponse == null || it.commonResponse.status != 0) {
                    callback?.failed(ExceptionHandler.ResponseThrowable(it.commonResponse.msg, it.commonResponse.status))
                } else {
                    CoSpaceRequest.getInstance().updateSpaceAllData(it, object : IRetrofitCallback {
                        override fun success() {
                            callback?.success()
                        }

                        override fun failed(e: ExceptionHandler.ResponseThrowable) {
                            callback?.success()

                        }

                    })
                }
            }.doOnError {
                callback?.failed(ExceptionHandler.handleException(it))
            }.subscribe({
            }, {
            })
    }

    /**
     * expunge co-space notebook, it is not moved into the trash
     * @param spaceId noteBook`s coSpaceId
     * @param notebookId notebookId
     * @param callback callback
     */
    fun expungeNotebook(spaceId: String,
                        notebookId: String,
                        callback: IRetrofitCallback?) {
        if (Utils.isNetworkUnreachable(Evernote.getEvernoteApplicationContext())) {
            // network unreachable
            callback?.failed(ExceptionHandler.ResponseThrowable("", ExceptionHandler.ERROR.NETWORK_CONNECT_ERROR))
            return
        }

        // Mirrors deleteNoteBook, except that no step moves the notebook's contents to the local
        // trash. Only the local CoSpaceNote record is deleted after the refresh, and success is
        // reported only when that delete emits.
        var updateDataBean: UpdateDataBean? = null
        CoSpaceRequest.getInstance().sessionObservable
            .flatMap {
                val body = JsonObject()
                body.addProperty("spaceId", spaceId)
                body.addProperty("notebookId", notebookId)
                body.addProperty("updateCount", CoSpaceRequest.getInstance().querySpaceItUpdateCount(spaceId))
                RetrofitManager.getSingleton().getRetrofitApiService().expungeNotebook(it, body)
            }.doOnNext {
                updateDataBean = it
            }.subscribeOn(AndroidSchedulers.mainThread())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnComplete {
                if (updateDataBean!!.commonResponse.status != 0) {
                    callback?.failed(ExceptionHandler.ResponseThrowable(updateDataBean!!.commonResponse.msg, updateDataBean!!.commonResponse.status))
                } else {
                    CoSpaceRequest.getInstance().updateSpaceAllData(updateDataBean!!, object : IRetrofitCallback {
                        override fun success() {
                            CoSpaceNoteHelper().delete(CoSpaceNote(notebookId, spaceId)).subscribe {
                                callback?.success()
                            }
                        }

                        override fun failed(e: ExceptionHandler.ResponseThrowable) {
                            CoSpaceNoteHelper().delete(CoSpaceNote(notebookId, spaceId)).subscribe {
                                callback?.success()
                            }
                        }
                    })

                }
            }.doOnError {
                callback?.failed(ExceptionHandler.handleException(it))

            }.subscribe({
            }, {
            })
    }

    /**
     * expungeTrash
     * @param spaceId spaceId
     * @param callback callback
     */
    fun expungeTrash(spaceId: String,
                     callback: IRetrofitCallback?) {
        if (Utils.isNetworkUnreachable(Evernote.getEvernoteApplicationContext())) {
            // network unreachable
            callback?.failed(ExceptionHandler.ResponseThrowable("", ExceptionHandler.ERROR.NETWORK_CONNECT_ERROR))
            return
        }

        // The body carries only spaceId and the update count. On status 0 the caller gets success
        // whether or not updateSpaceAllData succeeds.
        var updateDataBean: UpdateDataBean? = null
        CoSpaceRequest.getInstance().sessionObservable
            .flatMap {
                val body = JsonObject()
                body.addProperty("spaceId", spaceId)
                body.addProperty("updateCount", CoSpaceRequest.getInstance().querySpaceItUpdateCount(spaceId))
                RetrofitManager.getSingleton().getRetrofitApiService().expungeTrash(it, body)
            }.doOnNext {
                updateDataBean = it
            }.subscribeOn(AndroidSchedulers.mainThread())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnComplete {
                if (updateDataBean!!.commonResponse.status != 0) {
                    callback?.failed(ExceptionHandler.ResponseThrowable(updateDataBean!!.commonResponse.msg, updateDataBean!!.commonResponse.status))
                } else {
                    CoSpaceRequest.getInstance().updateSpaceAllData(updateDataBean!!, object : IRetrofitCallback {
                        override fun success() {
                            callback?.success()
                        }

                        override fun failed(e: ExceptionHandler.ResponseThrowable) {
                            callback?.success()
                        }

                    })

                }
            }.doOnError {
                callback?.failed(ExceptionHandler.handleException(it))
            }.subscribe({
            }, {
            })

    }

    /**
     * modify noteBook name
     * @param spaceId noteBook`s coSpaceId
     * @param notebookId notebookId
     * @param name new noteBook name
     * @param callback callback
     */
    fun modifyNoteBookName(spaceId: String,
                           notebookId: String,
                           name: String,
                           callback: IRetrofitCallback?) {
        if (Utils.isNetworkUnreachable(Evernote.getEvernoteApplicationContext())) {
            // network unreachable
            callback?.failed(ExceptionHandler.ResponseThrowable("", ExceptionHandler.ERROR.NETWORK_CONNECT_ERROR))
            return
        }

        // The new name is sent exactly as given, with no trimming or empty check. Whether it is
        // accepted depends only on the server's status.
        var updateDataBean: UpdateDataBean? = null
        CoSpaceRequest.getInstance().sessionObservable
            .flatMap {
                val body = JsonObject()
                body.addProperty("spaceId", spaceId)
                body.addProperty("notebookId", notebookId)
                body.addProperty("name", name)
                body.addProperty("updateCount", CoSpaceRequest.getInstance().querySpaceItUpdateCount(spaceId))
                RetrofitManager.getSingleton().getRetrofitApiService().modifyNoteBookName(it, body)
            }.doOnNext {
                updateDataBean = it
            }
            .subscribeOn(AndroidSchedulers.mainThread())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnComplete {
                if (updateDataBean!!.commonResponse.status != 0) {
                    callback?.failed(ExceptionHandler.ResponseThrowable(updateDataBean!!.commonResponse.msg, updateDataBean!!.commonResponse.status))
                } else {
                    CoSpaceRequest.getInstance().updateSpaceAllData(updateDataBean!!, object : IRetrofitCallback {
                        override fun success() {
                            callback?.success()
                        }

                        override fun failed(e: ExceptionHandler.ResponseThrowable) {
                            callback?.success()
                        }
                    })

                }
            }.doOnError {
                callback?.failed(ExceptionHandler.handleException(it))
            }.subscribe({
            }, {
            })


    }

    /**
     * move in note that a single note is moved to the share space
     * @param spaceId noteBook`s coSpaceId
     * @param noteId source note id
     * @param tempNotebookGuid target notebookId, may be null
     * @param callback callback
     */
    fun moveInNote(spaceId: String,
                   noteId: String,
                   tempNotebookGuid: String?,
                   callback: IRetrofitCallback?) {
        if (Utils.isNetworkUnreachable(Evernote.getEvernoteApplicationContext())) {
            // network unreachable
            callback?.failed(ExceptionHandler.ResponseThrowable("", ExceptionHandler.ERROR.NETWORK_CONNECT_ERROR))
            return
        }

        // A null target becomes an empty string, so the check below treats null and empty the same
        // way.
        var notebookGuid = if (tempNotebookGuid != null) tempNotebookGuid else ""
        var updateDataBean: UpdateDataBean? = null
        CoSpaceRequest.getInstance().sessionObservable
            .flatMap {
                val body = JsonObject()
                body.addProperty("spaceId", spaceId)
                body.addProperty("noteGuid", noteId)
                // notebookGuid is added only when non-empty. Example: null or an empty string
                // gives a body of spaceId, noteGuid and updateCount only; a value such as nb1 adds
                // notebookGuid as a fourth key.
                if (!TextUtils.isEmpty(notebookGuid)) {
                    body.addProperty("notebookGuid", notebookGuid)
                }
                body.addProperty("updateCount", querySpaceItUpdateCount(spaceId))
                RetrofitManager.getSingleton().getRetrofitApiService().moveInNote(it, body)
            }.doOnNext {
                updateDataBean = it
            }.subscribeOn(AndroidSchedulers.mainThread())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnComplete {
                if (updateDataBean!!.commonResponse.status != 0) {
                    callback?.failed(ExceptionHandler.ResponseThrowable(updateDataBean!!.commonResponse.msg, updateDataBean!!.commonResponse.status))
                } else {
                    // Status 0 refreshes local space data. A failed refresh is still reported to
                    // the caller as success.
                    CoSpaceRequest.getInstance().updateSpaceAllData(updateDataBean!!, object : IRetrofitCallback {
                        override fun success() {
                            callback?.success()
                        }

                        override fun failed(e: ExceptionHandler.ResponseThrowable) {
                            callback?.success()

                        }

                    })

                }
            }.doOnError {
                callback?.failed(ExceptionHandler.handleException(it))

            }.subscribe({
            }, {
            })

    }

    /**
     * move in notebook, a local notebook is moved to the share space
     * @param spaceId noteBook`s coSpaceId
     * @param notebookName local notebook name
     * @param legacyNotebookGuid local notebookId
     * @param callback callback
     */
    fun moveInNoteBook(spaceId: String,
                       notebookName: String,
                       legacyNotebookGuid: String,
                       callback: IRetrofitCallback?) {
        if (Utils.isNetworkUnreachable(Evernote.getEvernoteApplicationContext())) {
            // network unreachable
            callback?.failed(ExceptionHandler.ResponseThrowable("", ExceptionHandler.ERROR.NETWORK_CONNECT_ERROR))
            return
        }

        // Sends notebookName and legacyNotebookGuid unchanged. No local record is changed directly
        // here; local state changes only through updateSpaceAllData.
        var updateDataBean: UpdateDataBean? = null
        CoSpaceRequest.getInstance().sessionObservable
            .flatMap {
                val body = JsonObject()
                body.addProperty("spaceId", spaceId)
                body.addProperty("notebookName", notebookName)
                body.addProperty("legacyNotebookGuid", legacyNotebookGuid)
                body.addProperty("updateCount", CoSpaceRequest.getInstance().querySpaceItUpdateCount(spaceId))
                RetrofitManager.getSingleton().getRetrofitApiService().moveInNoteBook(it, body)
            }.doOnNext {
                updateDataBean = it
            }.subscribeOn(AndroidSchedulers.mainThread())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnComplete {
                if (updateDataBean!!.commonResponse.status != 0) {
                    callback?.failed(ExceptionHandler.ResponseThrowable(updateDataBean!!.commonResponse.msg, updateDataBean!!.commonResponse.status))
                } else {
                    CoSpaceRequest.getInstance().updateSpaceAllData(updateDataBean!!, object : IRetrofitCallback {
                        override fun success() {
                            callback?.success()
                        }

                        override fun failed(e: ExceptionHandler.ResponseThrowable) {
                            callback?.success()

                        }

                    })

                }
            }.doOnError {
                callback?.failed(ExceptionHandler.handleException(it))

            }.subscribe({
            }, {
            })

    }

    /**
     * Call the callback after recursively sending network requests, once for each note
     * @param spaceId spaceId
     * @param notebookId target notebookId
     * @param noteIds note id list
     * @param callback callback
     */
    fun moveInNotes(spaceId: String,
                    notebookId: String,
                    noteIds: Array<String>,
                    callback: IRetrofitCallback?) {
        // Starts the sequential chain at position 0. The target notebook is passed after noteIds
        // here, while moveInNote takes the note id before the notebook guid.
        moveInNotesRecursion(spaceId, notebookId, noteIds, 0, callback)
    }

    /**
     * Moves one note per call and recurses from the callback, so each request starts only after
     * the previous one reports back. The result for position is ignored, and the chain ends with
     * success once position reaches the array size. Example: three ids where the second fails
     * gives requests at 0, 1 and 2, then position 3 equals the size and success is called. An
     * empty array succeeds at once, without a network check. Offline, each moveInNote fails
     * synchronously, so the whole chain runs on the caller's stack.
     */
    fun moveInNotesRecursion(spaceId: String,
                             notebookId: String,
                             noteIds: Array<String>,
                             position: Int,
                             callback: IRetrofitCallback?) {
        // 全部添加完，直接返回成功
        if (position >= noteIds.size) {
            callback?.success()
            return
        }

        // notebookId is passed as moveInNote's tempNotebookGuid, so an empty id leaves
        // notebookGuid out of every request in the batch.
        moveInNote(spaceId, noteIds[position], notebookId, object : IRetrofitCallback {
            override fun success() {
                moveInNotesRecursion(spaceId, notebookId, noteIds, position + 1, callback)
            }

            override fun failed(e: ExceptionHandler.ResponseThrowable) {
                // A failed note is skipped and its error is dropped, so the final callback cannot
                // tell which notes, if any, were moved.
                moveInNotesRecursion(spaceId, notebookId, noteIds, position + 1, callback)
            }

        })
    }


    /**
     * move note, move note from localSpace/sharedSpace to  coSpace  aka  moveInNote
     *           move note, move note from  coSpace to coSpace(same) aka moveNoteAtSpace
     * @param moveFromSameSpace is the source and destination the same space
     * @param spaceId target spaceId
     * @param noteId noteId
     * @param tempNotebookGuid target notebookId
     * @param callback callback
     */
    fun moveNote(moveFromSameSpace: Boolean,
                 spaceId: String,
                 noteId: String,
                 tempNotebookGuid: String?,
                 callback: IRetrofitCallback?) {
        // When moveFromSameSpace is true, tempNotebookGuid must be non-null, because the !! below
        // throws otherwise. The other branch accepts null and lets moveInNote omit the notebook.
        if (moveFromSameSpace) {
            // A single id is wrapped into an array so the batch endpoint can be reused for one
            // note.
            moveNoteAtSpace(spaceId, arrayOf(noteId), tempNotebookGuid!!, callback)
        } else {
            moveInNote(spaceId, noteId, tempNotebookGuid, callback)
        }
    }


    /**
     * 移动笔记在coSpace
     * @param spaceId noteBook`s coSpaceId
     * @param noteIds note id list
     * @param notebookId target notebookId
     * @param callback callback
     */
    fun moveNoteAtSpace(spaceId: String,
                        noteIds: Array<String>,
                        notebookId: String,
                        callback: IRetrofitCallback?) {

        if (Utils.isNetworkUnreachable(Evernote.getEvernoteApplicationContext())) {
            // network unreachable
            callback?.failed(ExceptionHandler.ResponseThrowable("", ExceptionHandler.ERROR.NETWORK_CONNECT_ERROR))
            return
        }

        var updateDataBean: UpdateDataBean? = null
        // One request carries all ids in a JSON array, unlike the recursive helpers. The whole
        // batch therefore goes out with a single update count and one server status.
        CoSpaceRequest.getInstance().sessionObservable
            .flatMap {
                val body = JsonObject()
                val idArray = JsonArray()
                noteIds.forEach { idArray.add(it) }
                body.addProperty(SPACE_ID, spaceId)
                body.add("noteId", idArray)
                body.addProperty("notebookId", notebookId)
                body.addProperty("updateCount", CoSpaceRequest.getInstance().querySpaceItUpdateCount(spaceId))
                RetrofitManager.getSingleton().getRetrofitApiService().moveNoteAtSpace(it, body)
            }.doOnNext {
                updateDataBean = it
            }
            .subscribeOn(AndroidSchedulers.mainThread())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnComplete {
                if (updateDataBean!!.commonResponse.status != 0) {
                    callback?.failed(ExceptionHandler.ResponseThrowable(updateDataBean!!.commonResponse.msg, updateDataBean!!.commonResponse.status))
                } else {
                    CoSpaceRequest.getInstance().updateSpaceAllData(updateDataBean!!, object : IRetrofitCallback {
                        override fun success() {
                            callback?.success()
                        }

                        override fun failed(e: ExceptionHandler.ResponseThrowable) {
                            callback?.success()
                        }

                    })

                }
            }.doOnError {
                callback?.failed(ExceptionHandler.handleException(it))
            }.subscribe({
            }, {
            })

    }

    /**
     * move note in coSpace
     * @param spaceId noteBook`s coSpaceId
     * @param notebookId target notebookId
     * @param noteId noteId
     * @param callback callback
     */
    fun moveNoteInSpace(spaceId: String,
                        notebookId: String,
                        noteId: String,
                        callback: IRetrofitCallback?) {
        if (Utils.isNetworkUnreachable(Evernote.getEvernoteApplicationContext())) {
            // network unreachable
            callback?.failed(ExceptionHandler.ResponseThrowable("", ExceptionHandler.ERROR.NETWORK_CONNECT_ERROR))
            return
        }

        // Single-note move within a space. It uses the keys notebookGuid and noteGuid, while
        // moveNoteAtSpace sends notebookId and a noteId array.
        var updateDataBean: UpdateDataBean? = null
        CoSpaceRequest.getInstance().sessionObservable
            .flatMap {
                val body = JsonObject()
                body.addProperty("spaceId", spaceId)
                body.addProperty("notebookGuid", notebookId)
                body.addProperty("noteGuid", noteId)
                // Uses the querySpaceItUpdateCount inherited from CoSpaceBaseRequest instead of
                // going through CoSpaceRequest.getInstance(), as moveInNote and the note delete
                // and expunge methods also do.
                body.addProperty("updateCount", querySpaceItUpdateCount(spaceId))
                RetrofitManager.getSingleton().getRetrofitApiService().moveNoteInSpace(it, body)
            }.doOnNext {
                updateDataBean = it
            }
            .subscribeOn(AndroidSchedulers.mainThread())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnComplete {
                if (updateDataBean!!.commonResponse.status != 0) {
                    callback?.failed(ExceptionHandler.ResponseThrowable(updateDataBean!!.commonResponse.msg, updateDataBean!!.commonResponse.status))
                } else {
                    CoSpaceRequest.getInstance().updateSpaceAllData(updateDataBean!!, object : IRetrofitCallback {
                        override fun success() {
                            callback?.success()
                        }

                        override fun failed(e: ExceptionHandler.ResponseThrowable) {
                            callback?.success()
                        }

                    })

                }
            }.doOnError {
                callback?.failed(ExceptionHandler.handleException(it))
            }.subscribe({
            }, {
            })
    }

    /**
     * move out note that a single note is moved to a local space
     * @param spaceId noteBook`s coSpaceId
     * @param notebookId target notebookId
     * @param noteId noteId
     * @param callback callback
     */
    fun moveOutNote(spaceId: String,
                    notebookId: String,
                    noteId: String,
                    callback: IRetrofitCallback?) {
        if (Utils.isNetworkUnreachable(Evernote.getEvernoteApplicationContext())) {
            // network unreachable
            callback?.failed(ExceptionHandler.ResponseThrowable("", ExceptionHandler.ERROR.NETWORK_CONNECT_ERROR))
            return
        }

        var updateDataBean: UpdateDataBean? = null
        CoSpaceRequest.getInstance().sessionObservable
            .flatMap {
                // The body is built by createBody from key/value pairs, using the shared key
                // constants instead of inline literals. The update count is read when the session
                // arrives, as in the other methods.
                RetrofitManager.getSingleton().getRetrofitApiService().moveOutNote(it,
                    createBody(
                        Pair(SPACE_ID, spaceId),
                        Pair(TARGET_NOTE_BOOK_GUID, notebookId),
                        Pair(NOTE_GUID, noteId),
                        Pair(UPDATE_COUNT, querySpaceItUpdateCount(spaceId))))
            }.doOnNext {
                updateDataBean = it
            }
            .subscribeOn(AndroidSchedulers.mainThread())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnComplete {
                // Non-zero status fails the callback. Status 0 refreshes local space data and
                // reports success whatever the refresh outcome.
                if (updateDataBean!!.commonResponse.status != 0) {
                    callback?.failed(ExceptionHandler.ResponseThrowable(updateDataBean!!.commonResponse.msg, updateDataBean!!.commonResponse.status))
                } else {
                    CoSpaceRequest.getInstance().updateSpaceAllData(updateDataBean!!, object : IRetrofitCallback {
                        override fun success() {
                            callback?.success()
                        }

                        override fun failed(e: ExceptionHandler.ResponseThrowable) {
                            callback?.success()
                        }

                    })

                }
            }.doOnError {
                callback?.failed(ExceptionHandler.handleException(it))
            }.subscribe({
            }, {
            })

    }

    /**
     * move out notebook that a coSpace notebook is moved to a local space
     * @param spaceId noteBook`s coSpaceId
     * @param spaceNotebookGuid coSpace spaceNotebookGuid
     * @param callback callback
     */
    fun moveOutNoteBook(spaceId: String,
                        spaceNotebookGuid: String,
                        callback: IRetrofitCallback?) {
        if (Utils.isNetworkUnreachable(Evernote.getEvernoteApplicationContext())) {
            // network unreachable
            callback?.failed(ExceptionHandler.ResponseThrowable("", ExceptionHandler.ERROR.NETWORK_CONNECT_ERROR))
            return
        }

        var updateDataBean: UpdateDataBean? = null
        // Sends only the space id, the space notebook guid and the update count; no local
        // destination notebook is given in the body.
        CoSpaceRequest.getInstance().sessionObservable
            .flatMap {
                val body = JsonObject()
                body.addProperty("spaceId", spaceId)
                body.addProperty("spaceNotebookGuid", spaceNotebookGuid)
                body.addProperty("updateCount", CoSpaceRequest.getInstance().querySpaceItUpdateCount(spaceId))
                RetrofitManager.getSingleton().getRetrofitApiService().moveOutNoteBook(it, body)
            }.doOnNext {
                updateDataBean = it
            }
            .subscribeOn(AndroidSchedulers.mainThread())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnComplete {
                if (updateDataBean!!.commonResponse.status != 0) {
                    callback?.failed(ExceptionHandler.ResponseThrowable(updateDataBean!!.commonResponse.msg, updateDataBean!!.commonResponse.status))
                } else {
                    CoSpaceRequest.getInstance().updateSpaceAllData(updateDataBean!!, object : IRetrofitCallback {
                        override fun success() {
                            callback?.success()
                        }

                        override fun failed(e: ExceptionHandler.ResponseThrowable) {
                            callback?.success()
                        }

                    })

                }
            }.doOnError {
                callback?.failed(ExceptionHandler.handleException(it))
            }.subscribe({
            }, {
            })

    }

    /**
     * Call the callback after recursively sending network requests, once for each note
     * @param spaceId spaceId
     * @param notebookId target notebookId
     * @param noteIds note id list
     * @param callback callback
     */
    fun moveOutNotes(spaceId: String,
                     notebookId: String,
                     noteIds: Array<String>,
                     callback: IRetrofitCallback?) {
        // Starts the sequential move-out chain at position 0 with the same target notebook for
        // every note.
        moveOutNotesRecursion(spaceId, notebookId, noteIds, 0, callback)
    }

    /**
     * Same sequencing as moveInNotesRecursion: one moveOutNote per position, next step from either
     * callback, and success once position reaches noteIds.size. Failures are skipped, so three ids
     * with one failure still end in a single success.
     */
    fun moveOutNotesRecursion(spaceId: String,
                              notebookId: String,
                              noteIds: Array<String>,
                              position: Int,
                              callback: IRetrofitCallback?) {
        // 全部添加完，直接返回成功
        if (position >= noteIds.size) {
            callback?.success()
            return
        }

        // The arguments here match moveOutNote's order: notebookId first, then the note id at this
        // position.
        moveOutNote(spaceId, notebookId, noteIds[position], object : IRetrofitCallback {
            override fun success() {
                moveOutNotesRecursion(spaceId, notebookId, noteIds, position + 1, callback)
            }

            override fun failed(e: ExceptionHandler.ResponseThrowable) {
                moveOutNotesRecursion(spaceId, notebookId, noteIds, position + 1, callback)
            }

        })
    }

    /**
     * restore a co-space note
     * @param spaceId noteBook`s coSpaceId
     * @param noteId noteId
     * @param callback callback
     */
    fun restoreNote(spaceId: String,
                    noteId: String,
                    callback: IRetrofitCallback?) {
        if (Utils.isNetworkUnreachable(Evernote.getEvernoteApplicationContext())) {
            // network unreachable
            callback?.failed(ExceptionHandler.ResponseThrowable("", ExceptionHandler.ERROR.NETWORK_CONNECT_ERROR))
            return
        }

        var updateDataBean: UpdateDataBean? = null
        // Restores one note per request. noteId is sent as a plain string, not as the array used
        // by deleteNote and expungeNote.
        CoSpaceRequest.getInstance().sessionObservable
            .flatMap {
                val body = JsonObject()
                body.addProperty(SPACE_ID, spaceId)
                body.addProperty("noteId", noteId)
                body.addProperty("updateCount", CoSpaceRequest.getInstance().querySpaceItUpdateCount(spaceId))
                RetrofitManager.getSingleton().getRetrofitApiService().restoreNote(it, body)
            }.doOnNext {
                updateDataBean = it
            }
            .subscribeOn(AndroidSchedulers.mainThread())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnComplete {
                // Non-zero status fails the callback with the server's message. Status 0 refreshes
                // local data and reports success even if that refresh fails.
                if (updateDataBean!!.commonResponse.status != 0) {
                    callback?.failed(ExceptionHandler.ResponseThrowable(updateDataBean!!.commonResponse.msg, updateDataBean!!.commonResponse.status))
                } else {
                    CoSpaceRequest.getInstance().updateSpaceAllData(updateDataBean!!, object : IRetrofitCallback {
                        override fun success() {
                            callback?.success()
                        }

                        override fun failed(e: ExceptionHandler.ResponseThrowable) {
                            callback?.success()
                        }

                    })
                }
            }.doOnError {
                callback?.failed(ExceptionHandler.handleException(it))
            }.subscribe({
            }, {
            })

    }

    /**
     * Call the callback after recursively sending network requests, once for each note
     * @param spaceId spaceId
     * @param noteIds note id list
     * @param callback callback
     */
    fun restoreNotes(spaceId: String,
                     noteIds: Array<String>,
                     callback: IRetrofitCallback?) {
        // Starts the sequential restore chain at position 0.
        restoreNotesRecursion(spaceId, noteIds, 0, callback)
    }

    /**
     * Restores one note at a time and advances from either callback, so a failed restore is
     * skipped without being reported. The chain ends in success once position reaches the array
     * size, and an empty array succeeds immediately.
     */
    fun restoreNotesRecursion(spaceId: String,
                              noteIds: Array<String>,
                              position: Int,
                              callback: IRetrofitCallback?) {
        if (position >= noteIds.size) {
            callback?.success()
            return
        }

        restoreNote(spaceId, noteIds[position], object : IRetrofitCallback {
            override fun success() {
                restoreNotesRecursion(spaceId, noteIds, position + 1, callback)
            }

            override fun failed(e: ExceptionHandler.ResponseThrowable) {
                restoreNotesRecursion(spaceId, noteIds, position + 1, callback)
            }

        })
    }


    /**
     * restore the co-space trash
     * @param spaceId noteBook`s coSpaceId
     * @param callback callback
     */
    fun restoreTrash(spaceId: String,
                     callback: IRetrofitCallback?) {
        if (Utils.isNetworkUnreachable(Evernote.getEvernoteApplicationContext())) {
            // network unreachable
            callback?.failed(ExceptionHandler.ResponseThrowable("", ExceptionHandler.ERROR.NETWORK_CONNECT_ERROR))
            return
        }


        var updateDataBean: UpdateDataBean? = null
        // Restores the whole trash of the space with one request that carries only spaceId and the
        // update count.
        CoSpaceRequest.getInstance().sessionObservable
            .flatMap {
                val body = JsonObject()
                body.addProperty("spaceId", spaceId)
                body.addProperty("updateCount", CoSpaceRequest.getInstance().querySpaceItUpdateCount(spaceId))
                RetrofitManager.getSingleton().getRetrofitApiService().restoreTrash(it, body)
            }.doOnNext {
                updateDataBean = it
            }
            .subscribeOn(AndroidSchedulers.mainThread())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnComplete {
                // Non-zero status fails the callback. Otherwise local data is refreshed, and the
                // caller gets success regardless of the refresh result.
                if (updateDataBean!!.commonResponse.status != 0) {
                    callback?.failed(ExceptionHandler.ResponseThrowable(updateDataBean!!.commonResponse.msg, updateDataBean!!.commonResponse.status))
                } else {
                    CoSpaceRequest.getInstance().updateSpaceAllData(updateDataBean!!, object : IRetrofitCallback {
                        override fun success() {
                            callback?.success()
                        }

                        override fun failed(e: ExceptionHandler.ResponseThrowable) {
                            callback?.success()
                        }

                    })

                }
            }.doOnError {
                callback?.failed(ExceptionHandler.handleException(it))
            }.subscribe({
            }, {
            })

    }
}

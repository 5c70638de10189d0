/*
 * Reads and updates the local co-space table of the signed-in account, and turns its rows into the
 * models the cooperation-space screens use. Most lookups wrap one query in an Observable that runs
 * when subscribed, closes its cursor in a finally block, and emits a fallback value ("", -1,
 * false, an empty list or a default object) when the input is null, no row matches or the query
 * throws. List and mapper methods share the cursor-to-model helpers, so a cursor must already sit
 * on a row before it is mapped. Trash, restore and delete first act on the space row through the
 * base helper, then on the notebook, member and note helpers in a fixed order, each step starting
 * after the previous one completes.
 */
package com.obnevio.cospace.dbhelper

import android.content.ContentValues
import android.database.Cursor
import android.text.TextUtils
import android.util.Log
import com.evernote.Evernote
import com.evernote.client.SyncService
import com.evernote.client.SyncServiceState
import com.evernote.publicinterface.EvernoteContract
import com.evernote.ui.cooperation.model.CooperationSpaceBaseInfo
import com.evernote.ui.cooperation.model.CooperationSpaceItemInfo
import com.obnevio.cospace.constant.CoSpaceSql
import com.obnevio.cospace.module.CoSpace
import com.obnevio.cospace.module.ShareNoteInfo
import com.obnevio.utils.SharedPrefUtils
import ext.kotlin.toInt
import io.reactivex.Observable
import org.jetbrains.anko.AnkoLogger

/**
 * The content URI and the account used by every query come from the base helper; the overrides at
 * the end tell it which column and selection identify a space.
 */
class CoSpaceHelper : BaseCoSpaceHelper<CoSpace>(EvernoteContract.CoSpace.CONTENT_URI), AnkoLogger {
    companion object {
        /**
         * Shared-preferences key for the first-login flag read and cleared by
         * isAppInstallFromUpgrade.
         */
        const val IS_FIRST_LOGIN = "is_first_login"
        /**
         * Only the first call after install can return true: the flag defaults to true when unset,
         * and it is cleared before the package lookup, so any later call goes straight to false. A
         * fresh install has equal first-install and last-update times, so it yields false; an app
         * that has been updated since its first install yields true. A failed package lookup also
         * falls through to false.
         */
        fun isAppInstallFromUpgrade(): Boolean {
            if (SharedPrefUtils.getBoolean(Evernote.getEvernoteApplicationContext(), IS_FIRST_LOGIN, true)) {
                try {
                    //是否安装后第一次登录判断
                    SharedPrefUtils.putBoolean(Evernote.getEvernoteApplicationContext(), IS_FIRST_LOGIN, false)
                    val myPkgInfo = Evernote.getEvernoteApplicationContext().packageManager
                            .getPackageInfo(
                                    Evernote.getEvernoteApplicationContext().packageName, 0)
                    return myPkgInfo.firstInstallTime != myPkgInfo.lastUpdateTime
                } catch (e: Exception) {
                }
            }
            return false
        }
    }

    /**
     * A null argument and the default -1 both emit false without touching the database. With local
     * USN 120: server USN 100 passes the outer check and, if the co-space notebook guid is empty,
     * sets the local USN to 100, starts a sync and emits true. Server 120 passes the outer check
     * but fails the strict greater-than test, so it emits false. Server 130 fails the outer check
     * and also emits false.
     */
    fun changeLocalUsnIfNeeded(monolithUsn: Int? = -1): Observable<Boolean> {
        monolithUsn ?: return Observable.just(false)
        // The inclusive range check here, together with the strict check inside, means only a
        // server USN that is lower than the local one can change anything.
        return if (monolithUsn >= 0 && monolithUsn <= SyncServiceState.getUsn(account)) {
            account.notebooks().cooperationSpaceNotebookGuid
                    .flatMap { coSpaceNotebookGuid ->
                        // Only roll the local USN back when it is ahead of the server's, so the data gets pulled again
                        if (TextUtils.isEmpty(coSpaceNotebookGuid) && SyncServiceState.getUsn(account) > monolithUsn) {
                            // The USN must be lowered before the sync starts, so that the sync
                            // pulls changes again from the older point.
                            SyncServiceState.setUsn(account, monolithUsn)
                            SyncService.startSync(Evernote.getEvernoteApplicationContext(), null, "Upgrade USN and restartSync")
                            Observable.just(true)
                        } else {
                            Observable.just(false)
                        }
                    }
        } else {
            Observable.just(false)
        }
    }

    /**
     * Matches the name exactly with a bound argument and looks only at the first matching row. A
     * row whose name is null or empty counts as not existing. Unlike the other lookups here, a
     * query failure reaches the subscriber through onError.
     */
    fun existsSpace(spaceName: String): Observable<Boolean> {
        return Observable.create<Boolean> { emitter ->
            try {
                var isExists = false
                account.queryHelper.query(getContentUri(), arrayOf("name"), "name=?", arrayOf(spaceName), null)?.use {
                    if (it.moveToNext()) {
                        val name = it.getString(it.getColumnIndex("name"))
                        isExists = !(name == null || name.isEmpty())
                    }
                }
                emitter.onNext(isExists)
                emitter.onComplete()
            } catch (ex: Throwable) {
                emitter.onError(ex)
            }
        }
    }

    /**
     * Stamps update_time with the current time in milliseconds on the values being written. A null
     * ContentValues is left alone.
     */
    override fun fillContentValueWhenChangeDataStatus(contentValues: ContentValues?) {
        contentValues?.apply { put("update_time", System.currentTimeMillis()) }
    }

    /**
     * Maps only the row the cursor is on and never moves it, so the caller does the iteration. The
     * query must select guid, name, update_time, create_time, notebook_count and owner_user_id.
     * Ownership compares the owner id as text with the account user id, so a stored "42" matches
     * user id 42. A null cursor gives null.
     */
    fun getCoSpaceBaseItemInfoFromCursor(cursor: Cursor?): CooperationSpaceBaseInfo? {
        cursor ?: return null
        var res: CooperationSpaceBaseInfo = CooperationSpaceItemInfo()
        res.apply {
            spaceGuid = cursor.getString(cursor.getColumnIndex("guid"))
            cooperationSpaceName = cursor.getString(cursor.getColumnIndex("name"))
            latestUpdateDate = cursor.getLong(cursor.getColumnIndex("update_time"))
            createTime = cursor.getLong(cursor.getColumnIndex("create_time"))
            notebookCount = cursor.getInt(cursor.getColumnIndex("notebook_count"))
            isOwnedByCurrentUser = TextUtils.equals(cursor.getString(cursor.getColumnIndex("owner_user_id")), account.userId.toString())
        }
        return res
    }

    /**
     * Fuller mapping used by listCoSpaceInfo, which replaces the owner name and the update-user
     * name read here with values from separate queries. The query must also select note_count and
     * the user name and id columns. A null cursor gives null.
     */
    fun getCoSpaceItemInfoFromCursor(cursor: Cursor?): CooperationSpaceItemInfo? {
        cursor ?: return null
        var res = CooperationSpaceItemInfo()
        res.apply {
            spaceGuid = cursor.getString(cursor.getColumnIndex("guid"))
            cooperationSpaceName = cursor.getString(cursor.getColumnIndex("name"))
            cooperationSpaceOwner = cursor.getString(cursor.getColumnIndex("owner_user_name"))
            createTime = cursor.getLong(cursor.getColumnIndex("create_time"))
            latestUpdateDate = cursor.getLong(cursor.getColumnIndex("update_time"))
            latestUpdateByWhom = cursor.getString(cursor.getColumnIndex("update_user_name"))
            noteCount = cursor.getInt(cursor.getColumnIndex("note_count"))
            ownerUserID = cursor.getInt(cursor.getColumnIndex("owner_user_id"))
            updateUserId = cursor.getInt(cursor.getColumnIndex("update_user_id"))
            isOwnedByCurrentUser = TextUtils.equals(cursor.getString(cursor.getColumnIndex("owner_user_id")), account.userId.toString())
        }
        return res
    }

    /**
     * Counts result rows whose shared_space_count is above 1; rows of 1, 3 and 2 emit 2. A failed
     * query is caught and emits the count of whatever rows were read before the failure.
     */
    fun getCurrentUserSharedSpaceCount(): Observable<Int> {
        var cursor: Cursor? = null
        val countList = arrayListOf<Int>()
        return Observable.create<Int> { emitter ->
            try {
                cursor = account.databaseHelper.readableDatabase.rawQuery(
                        CoSpaceSql.CURRENT_USER_SHARED_CO_SPACE_COUNT,
                        arrayOf(account.info().userId.toString()))
                cursor?.apply {
                    while (moveToNext()) {
                        countList.add(this.getInt(getColumnIndex("shared_space_count")))
                    }
                }
            } catch (exception: Exception) {
            } finally {
                cursor?.close()
            }
            emitter.onNext(countList.filter { it > 1 }.size)
            emitter.onComplete()
        }
    }

    /**
     * Emits the is_active value of the space with this guid, or -1 for a null id, no matching row
     * or a failed query.
     */
    fun getIsActiveBySpaceId(spaceId: String?): Observable<Int> {
        spaceId ?: return Observable.just(-1)
        var isActive = -1
        return Observable.create<Int> { emitter ->
            var cursor: Cursor? = null
            try {
                cursor = account.queryHelper.query(getContentUri(), arrayOf("is_active"), "guid=?", arrayOf(spaceId), null)
                cursor?.apply { if (moveToNext()) isActive = getInt(getColumnIndex("is_active")) }
            } catch (exception: Exception) {
            } finally {
                cursor?.close()
            }
            emitter.onNext(isActive)
            emitter.onComplete()
        }
    }

    /**
     * Emits join_permission for the space guid, using the same -1 fallback as
     * getIsActiveBySpaceId.
     */
    fun getJoinPermissionBySpaceId(spaceId: String?): Observable<Int> {
        spaceId ?: return Observable.just(-1)
        var joinPermission = -1
        return Observable.create<Int> { emitter ->
            var cursor: Cursor? = null
            try {
                cursor = account.queryHelper.query(getContentUri(), arrayOf("join_permission"), "guid=?", arrayOf(spaceId), null)
                cursor?.apply { if (moveToNext()) joinPermission = getInt(getColumnIndex("join_permission")) }
            } catch (exception: Exception) {
            } finally {
                cursor?.close()
            }
            emitter.onNext(joinPermission)
            emitter.onComplete()
        }
    }

    /**
     * Finds the shard through the note id with a raw SQL query. Emits "" for a null id, no row or
     * a failure. syncGetShardIdByNoteId is the blocking form of the same lookup.
     */
    fun getShardIdByNoteId(noteId: String?): Observable<String> {
        noteId ?: return Observable.just("")
        return Observable.create<String> { emitter ->
            var cursor: Cursor? = null
            var shardId: String = ""
            try {
                cursor = account.databaseHelper.readableDatabase
                        .rawQuery(
                                CoSpaceSql.SHARD_ID_BY_NOTE_ID,
                                arrayOf(noteId))
                cursor?.apply {
                    if (moveToNext()) {
                        shardId = getString(getColumnIndex("shardId"))
                    }
                }
            } catch (exception: Exception) {
            } finally {
                cursor?.close()
            }
            emitter.onNext(shardId)
            emitter.onComplete()
        }
    }

    /**
     * Only shardId is projected, so reading column 0 reads the shard id. Emits "" when nothing is
     * found.
     */
    fun getShardIdBySpaceId(spaceId: String?): Observable<String> {
        spaceId ?: return Observable.just("")
        var shardId = ""
        return Observable.create<String> { emitter ->
            var cursor: Cursor? = null
            try {
                cursor = account.queryHelper.query(getContentUri(), arrayOf("shardId"), "guid=?", arrayOf(spaceId), null)
                cursor?.apply { if (moveToNext()) shardId = getString(0) }
            } catch (exception: Exception) {
            } finally {
                cursor?.close()
            }
            emitter.onNext(shardId)
            emitter.onComplete()
        }
    }

    /**
     * Emits a default ShareNoteInfo when the id is null, no row matches, fromCursor returns null
     * or the query throws. Otherwise it emits the model built from the first row.
     */
    fun getShareNoteInfoByNoteId(noteId: String?): Observable<ShareNoteInfo> {
        var res = ShareNoteInfo()
        noteId ?: return Observable.just(res)
        return Observable.create<ShareNoteInfo> { emitter ->
            var cursor: Cursor? = null
            try {
                cursor = account.databaseHelper.readableDatabase
                        .rawQuery(
                                CoSpaceSql.SHARE_NOTE_INFO_BY_NOTE_ID,
                                arrayOf(noteId))
                cursor?.apply {
                    if (moveToNext()) {
                        ShareNoteInfo.fromCursor(this)?.let { shareNoteInfo ->
                            res = shareNoteInfo
                        }
                    }
                }
            } catch (exception: Exception) {
            } finally {
                cursor?.close()
            }
            emitter.onNext(res)
            emitter.onComplete()
        }
    }

    /**
     * Emits the name of the space with this guid, or "" when the id is null, the row is missing or
     * the query fails.
     */
    fun getSpaceNameBySpaceId(spaceId: String?): Observable<String> {
        var spaceName = ""
        spaceId ?: return Observable.just(spaceName)
        return Observable.create<String> { emitter ->
            var cursor: Cursor? = null
            try {
                cursor = account.queryHelper.query(getContentUri(), arrayOf("name"), "guid=?", arrayOf(spaceId), null)
                cursor?.apply { if (moveToNext()) spaceName = getString(getColumnIndex("name")) }
            } catch (exception: Exception) {
            } finally {
                cursor?.close()
            }
            emitter.onNext(spaceName)
            emitter.onComplete()
        }
    }

    /**
     * Emits true only when the stored owner_user_id text equals the account user id. With a null
     * guid or no row the owner stays null, and TextUtils.equals with null gives false.
     */
    override fun isSpaceOwner(guid: String?): Observable<Boolean> {
        guid ?: return Observable.just(false)
        var ownerId: String? = null
        return Observable.create<Boolean> { emitter ->
            var cursor: Cursor? = null
            try {
                cursor = account.queryHelper.query(getContentUri(), arrayOf("owner_user_id"), "guid=?", arrayOf(guid), null)
                cursor?.apply { if (moveToNext()) ownerId = getString(getColumnIndex("owner_user_id")) }
            } catch (exception: Exception) {
            } finally {
                cursor?.close()
            }
            emitter.onNext(TextUtils.equals(ownerId, account.info().userId.toString()))
            emitter.onComplete()
        }
    }

    /**
     * Emits true when the user count for the notebook's space is above 1: a count of 1 gives
     * false, 2 gives true. A failed query emits false before the stream completes.
     */
    fun isSpaceSharedByNotebookId(notebookId: String?): Observable<Boolean> {
        var cursor: Cursor? = null
        notebookId ?: return Observable.just(false)
        return Observable.create<Boolean> { emitter ->
            var count = 0
            try {
                cursor = account.databaseHelper.readableDatabase.rawQuery(
                        CoSpaceSql.CURRENT_SPACE_SHARED_BY_NOTEBOOK_ID_SQL, arrayOf(notebookId))
                cursor?.apply { if (moveToNext()) count = getInt(getColumnIndex(CoSpaceSql.SPACE_USER_COUNT_BY_NOTEBOOK_ID)) }
                emitter.onNext(count > 1)
            } catch (exception: Exception) {
                emitter.onNext(false)
            } finally {
                cursor?.close()
            }
            emitter.onComplete()
        }
    }

    /**
     * Same rule as isSpaceSharedByNotebookId but keyed by the space guid: a count above 1 means
     * shared. No row or a failed query leaves the count at 0 and emits false.
     */
    fun isSpaceSharedBySpaceId(spaceId: String?): Observable<Boolean> {
        var cursor: Cursor? = null
        var count = 0
        spaceId ?: return Observable.just(false)
        return Observable.create<Boolean> { emitter ->
            try {
                cursor = account.databaseHelper.readableDatabase.rawQuery(CoSpaceSql.CURRENT_SPACE_SHARED_BY_SPACE_ID_SQL, arrayOf(spaceId))
                cursor?.apply { if (moveToNext()) count = getInt(getColumnIndex("space_user_count_by_space_id")) }
            } catch (exception: Exception) {
            } finally {
                cursor?.close()
            }
            emitter.onNext(count > 1)
            emitter.onComplete()
        }
    }

    /**
     * Has no selection, so it returns the guid of every row, whether the space is active or in
     * trash. Emits an empty list on failure.
     */
    fun listAllSpaceGuids(): Observable<List<String>> {
        return Observable.create<List<String>> { emitter ->
            val guids = arrayListOf<String>()
            var cursor: Cursor? = null
            try {
                cursor = account.queryHelper.query(getContentUri(), arrayOf("guid"), null, null, null)
                cursor?.apply { while (moveToNext()) guids.add(getString(getColumnIndex("guid"))) }
            } catch (exception: Exception) {
            } finally {
                cursor?.close()
            }
            emitter.onNext(guids)
            emitter.onComplete()
        }
    }

    /**
     * Runs one list query, then four single-value queries per space for notebook count, member
     * count, owner name and update-user name. Each sub-cursor is closed before it is reused, so at
     * most one of each kind is open. If an exception occurs, it is logged at INFO, the loop stops,
     * and the spaces mapped so far are still emitted.
     */
    fun listCoSpaceInfo(): Observable<List<CooperationSpaceItemInfo>> {
        return Observable.create<List<CooperationSpaceItemInfo>> { emitter ->
            var cursor: Cursor? = null
            var cursorNotebook: Cursor? = null
            var cursorMemberCount: Cursor? = null
            var cursorMemberOwnerName: Cursor? = null
            var cursorMemberUpdateName: Cursor? = null
            val coSpaceItemList = arrayListOf<CooperationSpaceItemInfo>()
            try {
                // Start time for the two elapsed-time log lines, written only when INFO logging is
                // enabled for this tag.
                val time = System.currentTimeMillis()
                cursor = account.databaseHelper.readableDatabase.rawQuery(CoSpaceSql.LIST_COOPERATION_SPACE_SQL, null)
                if (Log.isLoggable(loggerTag, Log.INFO)) {
                    Log.i(loggerTag, "listCoSpaceInfo 1 - " + (System.currentTimeMillis() - time))
                }
                cursor?.apply {
                    while (moveToNext()) {
                        val coSpaceItem = getCoSpaceItemInfoFromCursor(cursor)
                        coSpaceItemList.add(coSpaceItem!!)
                        //获取笔记本数量
                        cursorNotebook?.close()
                        cursorNotebook = account.databaseHelper.readableDatabase
                            .rawQuery(CoSpaceSql.LIST_COOPERATION_SPACE_SQL_NOTEBOOK(coSpaceItem.spaceGuid!!), null)
                        cursorNotebook?.apply {
                            // The count check below reads the row count of the sub-query, so an
                            // empty result gives 0 or "" instead of reading from an empty cursor.
                            moveToFirst()
                            coSpaceItem.notebookCount = if (count > 0) getInt(0) else 0
                        }
                        //获取成员数量
                        cursorMemberCount?.close()
                        cursorMemberCount = account.databaseHelper.readableDatabase
                            .rawQuery(CoSpaceSql.LIST_COOPERATION_SPACE_SQL_MEMBER(coSpaceItem.spaceGuid!!), null)
                        cursorMemberCount?.apply {
                            moveToFirst()
                            coSpaceItem.memberCount = if (count > 0) getInt(0) else 0
                        }
                        //获取空间OwnerName
                        cursorMemberOwnerName?.close()
                        cursorMemberOwnerName = account.databaseHelper.readableDatabase
                            .rawQuery(CoSpaceSql.LIST_COOPERATION_SPACE_SQL_MEMBER_OWNER_NAME(coSpaceItem.ownerUserID), null)
                        cursorMemberOwnerName?.apply {
                            moveToFirst()
                            coSpaceItem.cooperationSpaceOwner = if (count > 0) getString(0) else ""
                        }
                        //获取空间UpdateName
                        cursorMemberUpdateName?.close()
                        cursorMemberUpdateName = account.databaseHelper.readableDatabase
                            .rawQuery(CoSpaceSql.LIST_COOPERATION_SPACE_SQL_MEMBER_UPDATE_NAME(coSpaceItem.updateUserId), null)
                        cursorMemberUpdateName?.apply {
                            moveToFirst()
                            coSpaceItem.latestUpdateByWhom = if (count > 0) getString(0) else ""
                        }
                    }
                    if (Log.isLoggable(loggerTag, Log.INFO)) {
                        Log.i(loggerTag, "listCoSpaceInfo 2 - " + (System.currentTimeMillis() - time))
                    }
                }
            } catch (exception: Exception) {
                if (Log.isLoggable(loggerTag, Log.INFO)) {
                    Log.i(loggerTag, exception.toString())
                }
            } finally {
                cursor?.close()
                cursorNotebook?.close()
                cursorMemberCount?.close()
                cursorMemberOwnerName?.close()
                cursorMemberUpdateName?.close()
            }
            emitter.onNext(coSpaceItemList)
            emitter.onComplete()
        }
    }

    /**
     * The note-count map is filled first so each trashed space can take its count while it is
     * mapped. A space with no entry in the map gets 0.
     */
    fun listInTrashCoSpaceInfo(): Observable<List<CooperationSpaceBaseInfo>> {
        return Observable.create<List<CooperationSpaceBaseInfo>> { emitter ->
            var cursor: Cursor? = null
            var cursorNoteCount: Cursor? = null
            val coSpaceItemList = arrayListOf<CooperationSpaceBaseInfo>()
            val spaceNoteCount = hashMapOf<String, Int>()
            try {
                // Builds a map from space_id to note_count out of a single aggregate query, so
                // each trashed space needs no query of its own.
                cursorNoteCount = account.databaseHelper.readableDatabase.rawQuery(CoSpaceSql.LIST_COOPERATION_SPACE_NOTE_COUNT_SQL, null)
                cursorNoteCount?.apply {
                    while (moveToNext()) {
                        spaceNoteCount[getString(getColumnIndex("space_id"))] = getInt(getColumnIndex("note_count"))
                    }
                }
                cursor = account.databaseHelper.readableDatabase.rawQuery(CoSpaceSql.LIST_IN_TRASH_COOPERATION_SPACE_SQL, null)
                cursor?.apply {
                    while (moveToNext()) {
                        getCoSpaceBaseItemInfoFromCursor(cursor)?.apply {
                            noteCount = spaceNoteCount[spaceGuid] ?: 0
                            coSpaceItemList.add(this)
                        }
                    }
                }
            } catch (exception: Exception) {
            } finally {
                cursor?.close()
                cursorNoteCount?.close()
            }
            emitter.onNext(coSpaceItemList)
            emitter.onComplete()
        }
    }

    /**
     * Trashed spaces are the rows whose is_active matches false.
     */
    fun listInTrashSpaces(): Observable<List<CoSpace>> {
        return listSpacesByType(false)
    }

    /**
     * Selects rows by is_active, matched against the flag converted with toInt, and orders them by
     * update_time with the most recent first. Rows for which CoSpace.fromCursor returns null are
     * skipped. A failure emits whatever list was built before it.
     */
    fun listSpacesByType(isValidSpace: Boolean): Observable<List<CoSpace>> {
        return Observable.create<List<CoSpace>> { emitter ->
            val validSpaceList: ArrayList<CoSpace> = arrayListOf()
            var cursor: Cursor? = null
            try {
                cursor = account.queryHelper.query(getContentUri(), null, "is_active=?", arrayOf("${isValidSpace.toInt()}"), "update_time DESC")
                cursor?.apply { while (moveToNext()) CoSpace.fromCursor(this)?.apply { validSpaceList.add(this) } }
            } catch (exception: Exception) {
            } finally {
                cursor?.close()
            }
            emitter.onNext(validSpaceList)
            emitter.onComplete()
        }
    }

    /**
     * Active spaces are the rows whose is_active matches true.
     */
    fun listValidSpaces(): Observable<List<CoSpace>> {
        return listSpacesByType(true)
    }

    /**
     * Trashes the space row first, then its notebooks, members and notes. Because of concatWith,
     * each stage subscribes only after the previous one completes, and an error stops the stages
     * after it.
     */
    override fun moveToTrashBySpaceId(spaceId: String?): Observable<Boolean> {
        return super.moveToTrashBySpaceId(spaceId)
                .concatWith(CoSpaceNotebookHelper().moveToTrashBySpaceId(spaceId))
                .concatWith(CoSpaceMemberHelper().moveToTrashBySpaceId(spaceId))
                .concatWith(CoSpaceNoteHelper().moveToTrashBySpaceId(spaceId))
    }

    /**
     * Restores in the same order as moveToTrashBySpaceId: space row, notebooks, members, notes.
     */
    override fun restoreBySpaceId(spaceId: String?): Observable<Boolean> {
        return super.restoreBySpaceId(spaceId)
                .concatWith(CoSpaceNotebookHelper().restoreBySpaceId(spaceId))
                .concatWith(CoSpaceMemberHelper().restoreBySpaceId(spaceId))
                .concatWith(CoSpaceNoteHelper().restoreBySpaceId(spaceId))
    }

    /**
     * Blocking lookup on the calling thread. It returns null for no cursor or no row. A failure is
     * logged at ERROR and also returns null. The early returns still run the finally block, so the
     * cursor is closed.
     */
    fun syncGetShardIdByNoteId(noteId: String?): String? {
        var shardId: String? = null
        var errorInfo: Exception? = null
        var cursor: Cursor? = null
        try {
            cursor = account.databaseHelper.readableDatabase
                    .rawQuery(CoSpaceSql.SHARD_ID_BY_NOTE_ID,
                            arrayOf(noteId))
            if (cursor == null) {
                return null
            }
            if (cursor.moveToNext()) {
                shardId = cursor.getString(cursor.getColumnIndex("shardId"))
            } else {
                return null
            }

        } catch (e: Exception) {
            errorInfo = e
        } finally {
            cursor?.close()
        }
        errorInfo?.apply {
            if (Log.isLoggable(loggerTag, Log.ERROR)) {
                Log.e(loggerTag, errorInfo.toString())
            }
        }
        return shardId
    }

    /**
     * The space row is deleted first, and cascadeDeletion for the same model runs only after that
     * stage completes.
     */
    override fun delete(model: CoSpace?): Observable<Boolean> {
        return super.delete(model).concatWith(cascadeDeletion(model))
    }

    /**
     * Deletes the notebooks, notes and members keyed by cascadeDeletionSpaceId, in that order,
     * each after the previous one completes.
     */
    override fun onCascadeDeletion(model: CoSpace): Observable<Boolean> {
        return CoSpaceNotebookHelper().deleteBySpaceId(model.cascadeDeletionSpaceId)
                .concatWith(CoSpaceNoteHelper().deleteBySpaceId(model.cascadeDeletionSpaceId))
                .concatWith(CoSpaceMemberHelper().deleteBySpaceId(model.cascadeDeletionSpaceId))
    }

    /**
     * Names guid as the column that holds a space's id in this table.
     */
    override fun getSpaceIdKey(): String {
        return "guid"
    }

    /**
     * Selection the base helper uses to match exactly one space row by its guid.
     */
    override fun getUniqueWhereClause(): String {
        return "guid=?"
    }
}

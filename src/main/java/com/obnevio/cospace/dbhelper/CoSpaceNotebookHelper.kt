/*
 * Reads and changes co-space notebook rows, through the account's query helper or raw SQL on its
 * readable database, and wraps each lookup in an RxJava Observable that runs its query only on
 * subscription, then emits one value and completes. All lookups except getNotebookIdByName catch
 * query failures and emit a fallback (-1, an empty string, an empty list or false) instead of an
 * error. The detail listing joins three queries in memory: note counts per notebook, member names
 * per user id, then the notebook rows. Trash, restore and delete use concatWith to chain the
 * notebook change with the matching change on its notes, so the note step starts only after the
 * notebook step completes.
 */
package com.obnevio.cospace.dbhelper

import android.database.Cursor
import android.text.TextUtils
import com.evernote.publicinterface.EvernoteContract
import com.evernote.ui.cooperation.model.CooperationSpaceNoteItemInfo
import com.obnevio.cospace.constant.CoSpaceSql
import com.obnevio.cospace.module.CoSpaceNotebook
import com.obnevio.cospace.module.NotebookSearchInfo
import ext.kotlin.toInt
import io.reactivex.Observable
import java.util.Collections

/**
 * Hands the notebook content URI to BaseCoSpaceHelper, and the queries below read it back through
 * getContentUri().
 */
class CoSpaceNotebookHelper : BaseCoSpaceHelper<CoSpaceNotebook>(EvernoteContract.CoSpaceNotebook.CONTENT_URI) {

    /**
     * Emits the stored is_active value of the first row with this guid, or -1 when the guid is
     * null, no row matches or the query throws.
     */
    fun getNotebooIsActiveByNotebookId(notebookGuid: String?): Observable<Int> {
        var isActive = -1
        if (notebookGuid == null) {
            return Observable.just(isActive)
        }
        return Observable.create {
            var cursor: Cursor? = null
            try {
                cursor = account.queryHelper.query(getContentUri(), arrayOf("is_active"),
                        "guid=?",
                        arrayOf(notebookGuid), null)
                cursor?.let {
                    if (cursor.moveToNext()) {
                        isActive = cursor.getInt(cursor.getColumnIndex("is_active"))
                    }
                }
            } catch (exception: Exception) {
                // Do nothing
            } finally {
                cursor?.close()
            }
            it.onNext(isActive)
            it.onComplete()
        }
    }

    /**
     * Matches the exact name within one space and emits the guid of the first matching row, or an
     * empty string when nothing matches. Unlike the other lookups, a failure reaches subscribers
     * through onError.
     */
    fun getNotebookIdByName(name: String, spaceId: String): Observable<String> = Observable.create {
        try {
            val cursor = account.queryHelper.query(
                    getContentUri(),
                    arrayOf("guid"),
                    "space_id = ? AND name = ?",
                    arrayOf(spaceId, name),
                    null)

            var id = ""
            // use closes the cursor even if reading the column throws; inside it `it` is the
            // cursor, while after the block `it` is the emitter again.
            cursor?.use {
                if (it.moveToNext()) {
                    id = it.getString(it.getColumnIndex("guid"))
                }
            }
            it.onNext(id)
            it.onComplete()
        } catch (ex: Throwable) {
            it.onError(ex)
        }
    }

    /**
     * Emits an empty string for a null guid, a missing row or a failed query, so callers cannot
     * tell these cases apart.
     */
    fun getNotebookNameByNotebookId(notebookGuid: String?): Observable<String> {
        var notebookName = ""
        if (notebookGuid == null) {
            return Observable.just(notebookName)
        }
        return Observable.create {
            var cursor: Cursor? = null
            try {
                cursor = account.queryHelper.query(getContentUri(), arrayOf("name"),
                        "guid=?",
                        arrayOf(notebookGuid), null)
                cursor?.let {
                    if (cursor.moveToNext()) {
                        notebookName = cursor.getString(cursor.getColumnIndex("name"))
                    }
                }
            } catch (exception: Exception) {
                // Do nothing
            } finally {
                cursor?.close()
            }
            it.onNext(notebookName)
            it.onComplete()
        }
    }

    /**
     * Names the column that ties a notebook row to its space.
     */
    override fun getSpaceIdKey(): String {
        return "space_id"
    }

    /**
     * Notebook rows are matched one at a time by guid.
     */
    override fun getUniqueWhereClause(): String {
        return "guid=?"
    }

    /**
     * Passing false selects rows whose is_active equals false.toInt(), the same flag that
     * moveToTrashByNotebookId changes.
     */
    fun listInTrashSpaceNotebook(spaceId: String? = null) = listSpaceNotebookByType(false, spaceId)

    fun listInTrashSpaceNotebookDetail(spaceId: String? = null, includeNotebookActive: Boolean = true) =
            listSpaceNotebookDetailBySpaceId(false, spaceId, includeNotebookActive)

    /**
     * Returns the notebooks whose is_active flag matches, newest update_time first, within one
     * space or across all spaces when spaceId is null.
     */
    fun listSpaceNotebookByType(isValidSpaceNotebook: Boolean, spaceId: String? = null): Observable<List<CoSpaceNotebook>> = Observable.create {
        var cursor: Cursor? = null
        val validSpaceList = ArrayList<CoSpaceNotebook>()
        try {

            var selection = "is_active=?"
            var selectionArgs = arrayOf(isValidSpaceNotebook.toInt().toString())

            // With spaceId "s1" and isValidSpaceNotebook true, the query becomes "is_active=? AND
            // space_id=?" with arguments [true.toInt() as text, "s1"].
            spaceId?.let {
                selection += " AND space_id=?"
                selectionArgs = arrayOf(selectionArgs[0], spaceId)
            }

            cursor = account.queryHelper.query(getContentUri(), null,
                    selection, selectionArgs, "update_time DESC")

            cursor?.let {
                while (cursor.moveToNext()) {
                    val coSpaceItem = CoSpaceNotebook.fromCursor(cursor)
                    // Rows that CoSpaceNotebook.fromCursor cannot turn into a model come back as
                    // null and are left out.
                    coSpaceItem?.let { coSpace -> validSpaceList.add(coSpace) }
                }
            }
        } catch (exception: Exception) {
            // Do nothing
        } finally {
            cursor?.close()
        }
        // After a failure, the list still holds the rows read before the exception, so it may be
        // partial rather than empty.
        it.onNext(validSpaceList)
        it.onComplete()
    }

    /**
     * 根据spaceId查询Notebook
     */
    fun listSpaceNotebookDetailBySpaceId(isValidSpaceNotebook: Boolean, spaceId: String? = null, includeNotebookActive: Boolean = true): Observable<List<CooperationSpaceNoteItemInfo>> {
        // A null spaceId yields an empty list here, whereas listSpaceNotebookByType treats null as
        // every space.
        if (spaceId == null) {
            return Observable.just(Collections.emptyList())
        }
        return Observable.create {
            var cursor: Cursor? = null
            var cursorNoteCount: Cursor? = null
            var cursorName: Cursor? = null
            val notebookItemInfoList = ArrayList<CooperationSpaceNoteItemInfo>()
            val notebookNoteCountMap = HashMap<String, Int>()
            val userInfoMap = HashMap<String, String>()

            try {
                val sql: String
                val selectionArgs: Array<String>

                val isActive = isValidSpaceNotebook.toInt().toString()

                // The argument array must match the ? count of the chosen CoSpaceSql string: the
                // include variant binds both the space id and the active flag, the exclude variant
                // binds only the space id.
                if (includeNotebookActive){
                    sql = CoSpaceSql.LIST_NOTEBOOK_DETAIL_BY_SPACE_ID_SQL_INCLUDE_NOTEBOOK_ACTIVE
                    selectionArgs = arrayOf(spaceId, isActive)
                } else {
                    sql = CoSpaceSql.LIST_NOTEBOOK_DETAIL_BY_SPACE_ID_SQL_EXCLUDE_NOTEBOOK_ACTIVE
                    selectionArgs = arrayOf(spaceId)
                }

                // Note counts use the same switch, so counts and notebook rows are filtered the
                // same way.
                if (includeNotebookActive) {
                    cursorNoteCount = account.databaseHelper.readableDatabase
                            .rawQuery(CoSpaceSql.LIST_COOPERATION_SPACE_NOTEBOOK_NOTE_COUNT_SQL_INCLUDE_NOTE_ACTIVE, arrayOf(spaceId, isActive))
                } else {
                    cursorNoteCount = account.databaseHelper.readableDatabase
                            .rawQuery(CoSpaceSql.LIST_COOPERATION_SPACE_NOTEBOOK_NOTE_COUNT_SQL_EXCLUDE_NOTE_ACTIVE, arrayOf(spaceId))
                }

                // Builds a map from space_notebook_guid to notebook_note_count; rows with an empty
                // guid are skipped.
                cursorNoteCount?.let {
                    while (cursorNoteCount.moveToNext()) {
                        val spaceNotebookGuid = cursorNoteCount.getString(cursorNoteCount.getColumnIndex("space_notebook_guid"))
                        if (!TextUtils.isEmpty(spaceNotebookGuid)) {
                            notebookNoteCountMap[spaceNotebookGuid] = cursorNoteCount.getInt(cursorNoteCount.getColumnIndex("notebook_note_count"))
                        }
                    }
                }

                // Maps each member's user_id to user_name within the space; the notebook loop
                // below uses it to fill in creator and last-updater names.
                cursorName = account.databaseHelper.readableDatabase
                        .rawQuery("SELECT co_space_member.user_id, co_space_member.user_name FROM co_space_member WHERE co_space_member.space_id=?;",
                                arrayOf(spaceId))
                cursorName?.let {
                    while (it.moveToNext()) {
                        val userId = it.getString(cursorName.getColumnIndex("user_id"))
                        if (!TextUtils.isEmpty(userId)) {
                            userInfoMap[userId] = it.getString(cursorName.getColumnIndex("user_name"))
                        }
                    }
                }

                cursor = account.databaseHelper.readableDatabase.rawQuery(sql, selectionArgs)
                cursor?.let {
                    while (cursor.moveToNext()) {
                        val notebookInfo = CooperationSpaceNoteItemInfo.notebookFromCursor(cursor)
                        // A notebook with no row in the count query gets 0, and a creator or
                        // updater who is not in the member map gets an empty name.
                        notebookInfo.noteCount = notebookNoteCountMap[notebookInfo.mGuid] ?: 0
                        notebookInfo.createUserName = userInfoMap[notebookInfo.createUserId] ?: ""
                        notebookInfo.lastUpdateUserName = userInfoMap[notebookInfo.updateUserId] ?: ""
                        notebookItemInfoList.add(notebookInfo)
                    }
                }
            } catch (exception: Exception) {
                // Do nothing
            } finally {
                // All three cursors are closed here whichever query failed, since any of them may
                // still be null.
                cursor?.close()
                cursorNoteCount?.close()
                cursorName?.close()
            }

            it.onNext(notebookItemInfoList)
            it.onComplete()
        }
    }

    fun listValidSpaceNotebook(spaceId: String? = null) = listSpaceNotebookByType(true, spaceId)

    fun listValidSpaceNotebookDetail(spaceId: String? = null, includeNotebookActive: Boolean = true) =
            listSpaceNotebookDetailBySpaceId(true, spaceId, includeNotebookActive)


    /**
     * The cascade runs only after the base delete completes, and it does not run if the base
     * delete emits an error.
     */
    override fun delete(model: CoSpaceNotebook?): Observable<Boolean> {
        return super.delete(model)
            .concatWith(cascadeDeletion(model))
    }

    /**
     * Flags the notebook by guid first, then the notes whose space_notebook_guid matches;
     * subscribers receive the notebook result before the note result.
     */
    fun moveToTrashByNotebookId(notebookGuid: String?): Observable<Boolean> {
        return super.moveToTrashByKey(notebookGuid, "guid")
        .concatWith(CoSpaceNoteHelper().moveToTrashByKey(notebookGuid, "space_notebook_guid"))
    }

    /**
     * Mirrors moveToTrashByNotebookId in the same order: the notebook by guid first, then its
     * notes by space_notebook_guid.
     */
    fun restoreByNotebookId(notebookGuid: String?): Observable<Boolean> {
        return super.restoreByKey(notebookGuid, "guid")
            .concatWith(CoSpaceNoteHelper().restoreByKey(notebookGuid, "space_notebook_guid"))
    }

    /**
     * Deletes the notes that belong to the notebook id the model reports for cascade deletion.
     */
    override fun onCascadeDeletion(model: CoSpaceNotebook): Observable<Boolean> {
        return CoSpaceNoteHelper().deleteByNotebookGuid(model.getCascadeDeletionNotebookId())
    }

    /**
     * Joins the notebook to its space to read owner_user_id, then checks it against the current
     * account's user id. Emits false for a null guid, a missing row or a failed query.
     */
    override fun isSpaceOwner(guid: String?): Observable<Boolean> {
        if (guid == null) {
            return Observable.just(false)
        }
        var cursor: Cursor? = null
        var userId: String? = null
        return Observable.create {
            try {
                val database = account.databaseHelper.readableDatabase
                cursor = database.rawQuery("SELECT co_space.owner_user_id FROM co_space_notebook JOIN co_space ON co_space_notebook.space_id=co_space.guid WHERE co_space_notebook.guid=?;",
                        arrayOf(guid))
                cursor?.let {
                    if (it.moveToNext()) {
                        userId = it.getString(it.getColumnIndex("owner_user_id"))
                    }
                }
            } catch (exception: Exception) {
                // Do nothing
            } finally {
                cursor?.close()
            }
            // TextUtils.equals returns false when userId is still null, so an unread owner never
            // counts as a match.
            it.onNext(TextUtils.equals(userId, account.info().userId.toString()))
            it.onComplete()
        }
    }

    /**
     * Emits the guid and name of active notebooks (is_active "1") in the space whose name contains
     * the keyword; a null spaceId or keyword yields an empty list.
     */
    fun searchNotebookBySpaceId(spaceId: String?, keyWord: String?): Observable<List<NotebookSearchInfo>> {
        if (spaceId == null || keyWord == null) {
            return Observable.just(Collections.emptyList())
        }

        val notebookSearchInfoList = ArrayList<NotebookSearchInfo>()
        return Observable.create {
            var cursor: Cursor? = null
            try {
                // The keyword is wrapped in % for a substring match: "plan" becomes "%plan%". Any
                // % or _ typed in the keyword also acts as a LIKE wildcard.
                val selectionArgs = arrayOf(spaceId, "1", "%" + keyWord + "%")
                cursor = account.queryHelper.query(getContentUri(),
                        arrayOf("guid", "name"),
                        "space_id=? AND is_active=? AND name LIKE ?",
                        selectionArgs, null)
                cursor?.let {
                    while (cursor.moveToNext()) {
                        val notebookGuid = cursor.getString(cursor.getColumnIndex("guid"))
                        val notebookName = cursor.getString(cursor.getColumnIndex("name"))
                        notebookSearchInfoList.add(NotebookSearchInfo(notebookGuid, notebookName))
                    }
                }
            } catch (exception: Exception) {
                // Do nothing
            } finally {
                cursor?.close()
            }
            it.onNext(notebookSearchInfoList)
            it.onComplete()
        }
    }
}

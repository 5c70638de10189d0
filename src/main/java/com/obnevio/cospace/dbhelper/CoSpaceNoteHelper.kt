/*
 * Reads and deletes rows of the co_space_note table, and joins it with co_space, co_space_member,
 * co_space_notebook and notes to answer questions about a note in a shared space: its space, the
 * user's role, its notebook, member count, active state and title matches. Each query is wrapped
 * in an RxJava Observable. Those built with Observable.create run the query only when subscribed,
 * emit one value and complete, while most null keys short-circuit to Observable.just with a
 * default. Queries go through account.queryHelper or deleteHelper against the inherited
 * contentUri, or run as raw SQL on account.databaseHelper's readable database. Cursors are closed
 * in finally blocks, and a failed query leaves the default value to be emitted in place of an
 * error.
 */
package com.obnevio.cospace.dbhelper

import android.annotation.SuppressLint
import android.database.Cursor
import android.text.TextUtils
import com.evernote.publicinterface.EvernoteContract
import com.evernote.ui.cooperation.model.CooperationSpaceNoteItemInfo
import com.obnevio.cospace.constant.CoSpaceSql
import com.obnevio.cospace.module.BaseSearchInfo
import com.obnevio.cospace.module.CoSpaceNote
import com.obnevio.cospace.module.NoteSearchInfo
import ext.kotlin.toBoolean
import ext.kotlin.toInt
import io.reactivex.Observable

/**
 * Binds the inherited helper to the co-space note content URI. The two overrides at the end supply
 * the space_id column name and a guid-plus-space_id where clause to the base class.
 */
class CoSpaceNoteHelper : BaseCoSpaceHelper<CoSpaceNote>(EvernoteContract.CoSpaceNote.CONTENT_URI) {
    /**
     * Keeps only the role from getRoleInfoInSpaceByNoteId, so a note with no matching membership
     * row yields 0.
     */
    fun getRoleInSpaceByNoteId(noteId: String?): Observable<Int> {
        return getRoleInfoInSpaceByNoteId(noteId).map { it.first }
    }

    @SuppressLint("Recycle")
    @JvmOverloads
    fun getRoleInfoInSpaceByNoteId(noteId: String?, userId: String? = account.userId.toString()): Observable<Pair<Int, String>> {
        // Pair(0, "") is the fallback for a null note id, a missing membership row or a failed
        // query.
        var role = Pair(0, "")

        if (noteId == null) return Observable.just(role)

        return Observable.create { emitter ->
            var cursor: Cursor? = null
            try {
                // The note leads to its space through co_space_note.space_id, and the member row
                // must match both that space and userId. For a note in space S where userId holds
                // role 2, the result is (2, S). Only the first row is read.
                cursor = account.databaseHelper.getReadableDatabase().rawQuery(
                    "SELECT co_space_member.role, co_space_member.space_id " +
                        "FROM co_space_member " +
                        "JOIN co_space ON co_space_member.space_id=co_space.guid " +
                        "JOIN co_space_note ON co_space.guid=co_space_note.space_id " +
                        "WHERE co_space_note.guid=? " +
                        "AND co_space_member.user_id=?;", arrayOf(noteId, userId)
                )

                cursor?.apply {
                    if (moveToNext()) {
                        role = Pair(
                            getInt(getColumnIndex("role")),
                            getString(getColumnIndex("space_id"))
                        )
                    }
                }
            } catch (e: Exception) {
            } finally {
                cursor?.close()
            }
            emitter.onNext(role)
            emitter.onComplete()
        }
    }

    @SuppressLint("Recycle")
    fun getSpaceIdByNoteGuid(noteGuid: String?): Observable<String> {
        // A null guid returns an empty string without opening a cursor. The same empty string also
        // stands for no matching row.
        if (noteGuid == null) return Observable.just("")
        return Observable.create {
            var spaceId = ""
            var cursor: Cursor? = null
            try {
                // Looks the note up by its own guid through the query helper on contentUri, and
                // projects only space_id.
                cursor = account.queryHelper.query(
                    contentUri, arrayOf(
                        "space_id"
                    ), "guid=?", arrayOf(noteGuid), null
                )

                cursor?.apply {
                    if (moveToNext()) {
                        spaceId = getString(getColumnIndex("space_id"))
                    }
                }
            } catch (e: Exception) {
            } finally {
                cursor?.close()
            }
            it.onNext(spaceId)
            it.onComplete()
        }
    }

    @SuppressLint("Recycle")
    fun getSpaceInfoByNoteGuid(noteGuid: String?): Observable<Pair<String, String>> {
        // Here the null check sits inside create, so a null guid still gives an Observable that
        // emits ("", "") on subscription without touching the database.
        return Observable.create { emitter ->
            var cursor: Cursor? = null
            var spaceInfo = Pair("", "")
            noteGuid?.let {
                try {
                    // Joins to co_space so the result is the space's guid and name, not only the
                    // id stored on the note row.
                    cursor = account.databaseHelper.getReadableDatabase().rawQuery(
                        "SELECT co_space.guid, co_space.name " +
                            "FROM co_space_note " +
                            "JOIN co_space " +
                            "ON co_space_note.space_id=co_space.guid " +
                            "WHERE co_space_note.guid=?", arrayOf(it)
                    )
                    cursor?.apply {
                        if (moveToNext()) {
                            spaceInfo = Pair(
                                getString(getColumnIndex("guid"))
                                , getString(getColumnIndex("name"))
                            )
                        }
                    }
                } catch (e: Exception) {
                } finally {
                    cursor?.close()
                }
            }
            emitter.onNext(spaceInfo)
            emitter.onComplete()
        }
    }

    @SuppressLint("Recycle")
    fun getSpaceNoteInfo(noteId: String?): Observable<Pair<String, String>> {
        if (noteId == null) return Observable.just(Pair("", ""))

        return Observable.create {
            var cursor: Cursor? = null
            var spaceNoteInfo = Pair("", "")
            try {
                // Emits the note's space_id and space_notebook_guid, in that order. The result is
                // ("", "") when the id is null, no row matches or the query throws.
                cursor = account.queryHelper.query(
                    contentUri, arrayOf(
                        "space_id",
                        "space_notebook_guid"
                    ), "guid=?", arrayOf(noteId), null
                )

                cursor?.apply {
                    if (moveToNext()) spaceNoteInfo = Pair(
                        getString(getColumnIndex("space_id")),
                        getString(getColumnIndex("space_notebook_guid"))
                    )
                }
            } catch (e: Exception) {
            } finally {
                cursor?.close()
            }
            it.onNext(spaceNoteInfo)
            it.onComplete()
        }
    }

    @SuppressLint("Recycle")
    fun getSpaceNoteIsActive(noteId: String?): Observable<Int> {
        // -1 means no answer: a null id, no row, a cursor without an is_active column, or a failed
        // query. Otherwise the stored is_active integer is emitted unchanged.
        if (noteId == null) return Observable.just(-1)
        return Observable.create {
            var cursor: Cursor? = null
            var spaceNoteInfo = -1
            try {
                cursor = account.queryHelper.query(
                    contentUri, arrayOf(
                        "space_id",
                        "is_active"
                    ), "guid=?", arrayOf(noteId), null
                )
                cursor?.apply {
                    // getColumnIndex returns -1 when the projection lacks the column, so this
                    // check keeps getInt from being called with a missing index.
                    if (moveToNext()) if (getColumnIndex("is_active") != -1)
                        spaceNoteInfo = getInt(
                            getColumnIndex("is_active")
                        )
                }
            } catch (e: Exception) {
            } finally {
                cursor?.close()
            }
            it.onNext(spaceNoteInfo)
            it.onComplete()
        }
    }

    fun getTotalUserCountByNoteGuid(noteGuid: String?): Observable<Int> {
        // -1 marks a null guid or a note that has no row.
        var count = -1
        if (noteGuid == null) {
            return Observable.just(count)
        }
        return Observable.create {
            var cursor: Cursor? = null
            try {
                // The LEFT JOIN keeps a note whose space has no members; COUNT skips the null
                // user_id, which gives 0. GROUP BY folds the member rows into one row per note.
                // For outer_user_count 2 and three members, total_user_count is 5.
                cursor = account.databaseHelper.readableDatabase.rawQuery(
                    "SELECT co_space_note.outer_user_count+COUNT(co_space_member.user_id) AS total_user_count " +
                        "FROM co_space_note " +
                        "LEFT JOIN co_space_member ON co_space_note.space_id=co_space_member.space_id " +
                        "WHERE co_space_note.guid=? GROUP BY co_space_note.guid;", arrayOf(noteGuid)
                )

                cursor?.apply {
                    if (moveToNext()) {
                        count = getInt(getColumnIndex("total_user_count"))
                    }
                }
            } catch (e: Exception) {
            } finally {
                cursor?.close()
            }
            it.onNext(count)
            it.onComplete()
        }
    }

    @SuppressLint("Recycle")
    fun guidContainsInCoSpaceNote(guid: String?): Observable<Boolean> {
        if (guid == null) return Observable.just(false)
        return Observable.create {
            var cursor: Cursor? = null
            var isSpaceNote = false
            try {
                cursor = account.queryHelper.query(
                    contentUri, null,
                    "guid=?", arrayOf(guid), null
                )
                // Any row with this guid counts, whether it is active or in the trash.
                cursor?.let { isSpaceNote = it.count > 0 }
            } catch (e: Exception) {
                isSpaceNote = false
            } finally {
                cursor?.close()
            }

            it.onNext(isSpaceNote)
            it.onComplete()
        }
    }

    @SuppressLint("Recycle")
    fun isNoteActive(noteGuid: String?): Observable<Boolean> {
        if (noteGuid == null) return Observable.just(false)
        return Observable.create {
            var cursor: Cursor? = null
            var noteIsActive = false
            try {
                // A null projection returns all columns, so is_active is present. Its integer is
                // turned into a Boolean by the toBoolean extension, and a missing row stays false.
                cursor = account.queryHelper.query(
                    contentUri, null,
                    "guid=?", arrayOf(noteGuid), null
                )
                cursor?.apply {
                    if (moveToNext()) {
                        noteIsActive = getInt(
                            getColumnIndex("is_active")
                        ).toBoolean()
                    }
                }
            } catch (e: Exception) {
                noteIsActive = false
            } finally {
                cursor?.close()
            }
            it.onNext(noteIsActive)
            it.onComplete()
        }
    }

    @SuppressLint("Recycle")
    override fun isSpaceOwner(guid: String?): Observable<Boolean> {
        if (guid == null) return Observable.just(false)
        var userId: String? = null
        var cursor: Cursor? = null
        return Observable.create {
            try {
                // The owner is taken from the space the note belongs to, not from the note row
                // itself.
                cursor = account.databaseHelper.readableDatabase.rawQuery(
                    "SELECT co_space.owner_user_id " +
                        "FROM co_space_note " +
                        "JOIN co_space " +
                        "ON co_space_note.space_id=co_space.guid " +
                        "WHERE co_space_note.guid=?;", arrayOf(guid)
                )

                cursor?.let {
                    // Every row is walked and the last owner_user_id wins. With no rows, userId
                    // stays null.
                    while (it.moveToNext()) {
                        userId = it.getString(
                            it.getColumnIndex(
                                "owner_user_id"
                            )
                        )
                    }
                }
            } catch (e: Exception) {
            } finally {
                cursor?.close()
            }
            // TextUtils.equals accepts nulls. A null userId compared with the current account's id
            // string gives false, so a note outside any space is never reported as owned.
            it.onNext(TextUtils.equals(userId, account.info().userId.toString()))
            it.onComplete()
        }
    }


    @SuppressLint("Recycle")
    fun deleteByNotebookGuid(notebookGuid: String?): Observable<Boolean> {
        if (notebookGuid == null) return Observable.just(false)
        return Observable.create {
            try {
                // Removes every note row filed under the notebook. It emits true only when at
                // least one row was deleted, and false for a null guid, no match or a delete that
                // throws.
                val delCount = account.deleteHelper.delete(
                    contentUri,
                    "space_notebook_guid=?", arrayOf(notebookGuid)
                )
                it.onNext(delCount > 0)
            } catch (e: Exception) {
                it.onNext(false)
            }
            it.onComplete()
        }
    }

    @SuppressLint("Recycle")
    fun getNotebookIdByNoteGuid(noteGuid: String?): Observable<String> {
        return Observable.create {
            var notebookId = ""
            var cursor: Cursor? = null
            try {
                // A null guid leaves the cursor null, so the empty default is emitted without a
                // query.
                cursor = noteGuid?.let { noteGuid ->
                    account.queryHelper.query(
                        contentUri,
                        arrayOf("space_notebook_guid"),
                        "guid=?",
                        arrayOf(noteGuid),
                        null
                    )
                }
                cursor?.apply {
                    if (moveToNext()) {
                        notebookId =
                            getString(getColumnIndex("space_notebook_guid"))
                    }
                }
            } catch (e: Exception) {
            } finally {
                cursor?.close()
            }
            it.onNext(notebookId)
            it.onComplete()
        }
    }

    @SuppressLint("Recycle")
    fun getNotebookInfoByNoteGuid(noteGuid: String?): Observable<Pair<String, String>> {
        return Observable.create { emitter ->
            var cursor: Cursor? = null
            var notebookInfo = Pair("", "")
            noteGuid?.let {
                try {
                    // Joins co_space_notebook to return the notebook's guid and name. A note whose
                    // space_notebook_guid matches no notebook row yields ("", "").
                    cursor = account.databaseHelper.getReadableDatabase().rawQuery(
                        "SELECT co_space_notebook.guid, co_space_notebook.name " +
                            "FROM co_space_notebook " +
                            "JOIN co_space_note " +
                            "ON co_space_notebook.guid=co_space_note.space_notebook_guid " +
                            "WHERE co_space_note.guid=?;", arrayOf(it)
                    )
                    cursor?.apply {
                        if (moveToNext()) {
                            notebookInfo = Pair(
                                getString(getColumnIndex("guid")),
                                getString(getColumnIndex("name"))
                            )
                        }
                    }
                } catch (e: Exception) {
                } finally {
                    cursor?.close()
                }
            }
            emitter.onNext(notebookInfo)
            emitter.onComplete()
        }
    }

    fun listAllNoteGuids(): Observable<List<String>> {
        // Keeps only the guid half of each pair from the active-note listing. onErrorReturnItem
        // turns an upstream error into an empty list.
        return listAllNoteGuidsInCoSpace().map { it.map { it.first } }.onErrorReturnItem(emptyList())
    }

    @SuppressLint("Recycle")
    fun listAllNoteGuidsInCoSpace(active: Int? = 1): Observable<List<Pair<String, String>>> {
        return Observable.create { emitter ->
            var cursor: Cursor? = null
            val guidList = ArrayList<Pair<String, String>>()
            try {
                var selection = ""
                val selectionArgs = arrayOf("")
                // With active = 0 the selection becomes is_active=? bound to "0". With null the
                // selection stays empty and takeIf passes null arguments, so no is_active
                // condition is added.
                active?.let {
                    selection = "is_active=?"
                    selectionArgs[0] = it.toString()
                }
                cursor = account.queryHelper.query(
                    contentUri, arrayOf(
                        "guid",
                        "space_id"
                    ), selection, selectionArgs.takeIf { active != null }, null
                )
                cursor?.apply {
                    while (moveToNext()) {
                        // Each pair is (note guid, space_id), in cursor order.
                        guidList.add(
                            Pair(
                                getString(getColumnIndex("guid")),
                                getString(getColumnIndex("space_id"))
                            )
                        )
                    }
                }
            } catch (e: Exception) {
            } finally {
                cursor?.close()
            }
            emitter.onNext(guidList)
            emitter.onComplete()
        }
    }

    /**
     * co_space_note表是否活跃，1:是  0:否
     */
    fun listInTrashNoteDetailByNotebookId(notebookGuid: String?): Observable<List<CooperationSpaceNoteItemInfo>> {
        // The trash variant passes false, which selects the statement without the note-active
        // argument.
        return listNoteDetailByNotebookId(notebookGuid, false)
    }

    /**
     * co_space_note表是否活跃，1:是  0:否
     */
    fun listInTrashNoteDetailBySpaceId(spaceId: String?, includeNoteActive: Boolean = true): Observable<List<CooperationSpaceNoteItemInfo>> {
        // Forwards includeNoteActive unchanged and fixes isValidSpaceNote to false.
        return listNoteDetailBySpaceId(spaceId, false, includeNoteActive)
    }

    /**
     * co_space_note表是否活跃，1:是  0:否
     */
    fun listInTrashSpaceNote(spaceId: String? = null): Observable<List<CoSpaceNote>> {
        // A null spaceId, the default here, yields an empty list, because listSpaceNoteByType
        // returns early for null.
        return listSpaceNoteByType(false, spaceId)
    }

    /**
     * co_space_note表是否活跃，1:是  0:否
     */
    @JvmOverloads
    fun listInTrashSpaceNoteGuids(spaceId: String? = null): Observable<List<String>> {
        // Notes whose guid is null are dropped by mapNotNull, so the list can be shorter than the
        // notes it came from.
        return listInTrashSpaceNote(spaceId).map { it.mapNotNull { coSpaceNote -> coSpaceNote.guid } }
    }

    fun listNoteDetailByNotebookId(notebookGuid: String?, isValidSpaceNote: Boolean):
        Observable<List<CooperationSpaceNoteItemInfo>> {
        if (notebookGuid == null) {
            return Observable.just(emptyList())
        }
        val coSpaceNoteDetailList = ArrayList<CooperationSpaceNoteItemInfo>()
        return Observable.create { emitter ->

            var cursor: Cursor? = null
            try {
                // The flag picks the SQL. When it is true, the include statement gets the notebook
                // guid and the flag as a number. When it is false, the exclude statement gets only
                // the notebook guid.
                val rawQuery = if (isValidSpaceNote) {
                    account.databaseHelper.getReadableDatabase().rawQuery(
                        CoSpaceSql.LIST_NOTE_DETAIL_BY_NOTEBOOK_ID_SQL_INCLUDE_NOTE_ACTIVE, arrayOf(notebookGuid, isValidSpaceNote.toInt().toString())
                    )
                } else {
                    account.databaseHelper.getReadableDatabase().rawQuery(
                        CoSpaceSql.LIST_NOTE_DETAIL_BY_NOTEBOOK_ID_SQL_EXCLUDE_NOTE_ACTIVE, arrayOf(notebookGuid)
                    )
                }
                cursor = rawQuery
                cursor?.apply {
                    while (moveToNext()) {
                        // noteFromCursor reads the row the cursor currently sits on, so one item
                        // is added per row.
                        coSpaceNoteDetailList.add(CooperationSpaceNoteItemInfo.noteFromCursor(cursor))
                    }
                }
            } catch (e: Exception) {
                emitter.onNext(emptyList())
            } finally {
                cursor?.close()
            }
            emitter.onNext(coSpaceNoteDetailList)
            emitter.onComplete()
        }
    }

    fun listNoteDetailBySpaceId(spaceId: String?, isValidSpaceNote: Boolean, includeNoteActive: Boolean = true):
        Observable<List<CooperationSpaceNoteItemInfo>> {
        if (spaceId == null) {
            return Observable.just(emptyList())
        }
        val coSpaceNoteDetailList = ArrayList<CooperationSpaceNoteItemInfo>()
        return Observable.create { emitter ->

            var cursor: Cursor? = null
            try {
                // includeNoteActive picks the statement. The include form binds the flag's number
                // to both its second and third placeholders, and the exclude form binds it only to
                // the second.
                val rawQuery = if (includeNoteActive) {
                    account.databaseHelper.getReadableDatabase().rawQuery(
                        CoSpaceSql.LIST_NOTE_DETAIL_BY_SPACE_ID_SQL_INCLUDE_NOTE_ACTIVE, arrayOf(
                            spaceId, isValidSpaceNote.toInt().toString(), isValidSpaceNote.toInt().toString()
                        )
                    )
                } else {
                    account.databaseHelper.getReadableDatabase().rawQuery(
                        CoSpaceSql.LIST_NOTE_DETAIL_BY_SPACE_ID_SQL_EXCLUDE_NOTE_ACTIVE, arrayOf(
                            spaceId, isValidSpaceNote.toInt().toString()
                        )
                    )
                }
                cursor = rawQuery
                cursor?.apply {
                    while (moveToNext()) {
                        coSpaceNoteDetailList.add(CooperationSpaceNoteItemInfo.noteFromCursor(cursor))
                    }
                }
            } catch (e: Exception) {
                emitter.onNext(emptyList())
            } finally {
                cursor?.close()
            }
            emitter.onNext(coSpaceNoteDetailList)
            emitter.onComplete()
        }
    }

    fun listSpaceAllValidNoteStatus(spaceId: String?): Observable<List<Pair<String, Int>>> {
        val noteStatus = ArrayList<Pair<String, Int>>()
        return Observable.create { emitter ->
            if (!TextUtils.isEmpty(spaceId)) {
                var cursor: Cursor? = null
                try {
                    // The inner join to notes drops active space notes that have no notes row.
                    // Each pair maps the note guid to that note's state_mask.
                    cursor = account.databaseHelper.getReadableDatabase().rawQuery(
                        "SELECT co_space_note.guid, notes.state_mask " +
                            "FROM co_space_note " +
                            "JOIN notes ON co_space_note.guid=notes.guid " +
                            "WHERE co_space_note.space_id=? " +
                            "AND co_space_note.is_active=?;",
                        arrayOf(spaceId, true.toInt().toString())
                    )
                    cursor?.apply {
                        while (moveToNext()) {
                            noteStatus.add(
                                getString(getColumnIndex("guid")) to getInt(
                                    getColumnIndex("state_mask")
                                )
                            )
                        }
                    }
                } catch (e: Exception) {
                } finally {
                    cursor?.close()
                }
            }

            emitter.onNext(noteStatus)
            emitter.onComplete()
        }
    }

    fun listSpaceNoteByType(isValidSpaceNote: Boolean, spaceId: String?): Observable<List<CoSpaceNote>> {
        val spaceList = ArrayList<CoSpaceNote>()
        // A null spaceId returns an empty list. That includes the default null of
        // listValidSpaceNote and listInTrashSpaceNote.
        if (spaceId == null) {
            return Observable.just(spaceList)
        }
        return Observable.create { emitter ->
            var cursor: Cursor? = null
            try {
                // SELECT * brings all joined columns plus total_user_count, computed as in
                // getTotalUserCountByNoteGuid. GROUP BY guid yields one row per note even when the
                // space has many members.
                cursor = account.databaseHelper.getReadableDatabase().rawQuery(
                    "SELECT *, co_space_note.outer_user_count+COUNT(co_space_member.user_id) AS total_user_count " +
                        "FROM co_space_note " +
                        "LEFT JOIN co_space_member ON co_space_note.space_id=co_space_member.space_id " +
                        "WHERE co_space_note.is_active=? AND co_space_note.space_id=? GROUP BY co_space_note.guid;",
                    arrayOf(isValidSpaceNote.toInt().toString(), spaceId)
                )

                cursor?.apply {
                    while (moveToNext()) {
                        // Rows that fromCursor maps to null are skipped, not added.
                        CoSpaceNote.fromCursor(this)?.let {
                            spaceList.add(it)
                        }
                    }
                }
            } catch (e: Exception) {
            } finally {
                cursor?.close()
            }
            emitter.onNext(spaceList)
            emitter.onComplete()
        }
    }

    /**
     * co_space_note表是否活跃，1:是  0:否
     */
    fun listValidNoteDetailByNotebookId(notebookGuid: String?): Observable<List<CooperationSpaceNoteItemInfo>> {
        // Passes true, so only notes flagged active in the notebook are listed.
        return listNoteDetailByNotebookId(notebookGuid, true)
    }

    /**
     * co_space_note表是否活跃，1:是  0:否
     */
    fun listValidNoteDetailBySpaceId(spaceId: String?): Observable<List<CooperationSpaceNoteItemInfo>> {
        // Passes true and keeps the default includeNoteActive, so the include statement is used.
        return listNoteDetailBySpaceId(spaceId, true)
    }

    /**
     * co_space_note表是否活跃，1:是  0:否
     */
    fun listValidSpaceNote(spaceId: String? = null): Observable<List<CoSpaceNote>> {
        // Lists active notes of the space, each with its total_user_count.
        return listSpaceNoteByType(true, spaceId)
    }

    /**
     * co_space_note表是否活跃，1:是  0:否
     */
    @JvmOverloads
    fun listValidSpaceNoteGuids(spaceId: String? = null): Observable<List<String>> {
        // Same guid extraction as listInTrashSpaceNoteGuids, applied to active notes.
        return listValidSpaceNote(spaceId).map { it.mapNotNull { coSpaceNote -> coSpaceNote.guid } }
    }

    @SuppressLint("Recycle")
    fun searchNoteByNotebookId(notebookId: String?, keyWord: String?): Observable<List<BaseSearchInfo>> {
        // A null notebook id or keyword returns an empty list without a query.
        if (notebookId == null || keyWord == null) return Observable.just(emptyList<BaseSearchInfo>())
        val noteList = ArrayList<BaseSearchInfo>()
        return Observable.create { emitter ->
            var cursor: Cursor? = null
            try {
                // The keyword is wrapped in % so it matches anywhere in the title: keyword "plan"
                // matches the title "Q1 plan draft". A % or _ inside the keyword acts as a LIKE
                // wildcard. Only notes with is_active 1 in this notebook are searched.
                cursor =
                    account.databaseHelper.getReadableDatabase().rawQuery(
                        "SELECT co_space_note.guid, notes.title " +
                            "FROM co_space_note " +
                            "JOIN notes ON co_space_note.guid=notes.guid " +
                            "WHERE notes.title" +
                            " LIKE ? AND co_space_note.is_active=? AND co_space_note.space_notebook_guid=?;",
                        arrayOf("%$keyWord%", 1.toString(), notebookId)
                    )

                cursor?.apply {
                    while (moveToNext()) {
                        val noteSearchInfo = NoteSearchInfo(
                            getString(getColumnIndex("guid")),
                            getString(getColumnIndex("title"))
                        )
                        noteList.add(noteSearchInfo)
                    }
                }
            } catch (e: Exception) {
            } finally {
                cursor?.close()
            }

            emitter.onNext(noteList)
            emitter.onComplete()
        }
    }

    @SuppressLint("Recycle")
    fun searchNoteBySpaceId(spaceId: String?, keyWord: String?): Observable<List<NoteSearchInfo>> {
        if (spaceId == null || keyWord == null) return Observable.just(emptyList<NoteSearchInfo>())
        val noteList = ArrayList<NoteSearchInfo>()
        return Observable.create { emitter ->
            var cursor: Cursor? = null
            try {
                // Same search as searchNoteByNotebookId, but it filters on the space instead of
                // the notebook. It still requires is_active 1 and an existing notes row.
                cursor =
                    account.databaseHelper.getReadableDatabase().rawQuery(
                        "SELECT co_space_note.guid, notes.title " +
                            "FROM co_space_note " +
                            "JOIN notes ON co_space_note.guid=notes.guid " +
                            "WHERE notes.title" +
                            " LIKE ? AND co_space_note.is_active=? AND co_space_note.space_id=?;",
                        arrayOf("%$keyWord%", 1.toString(), spaceId)
                    )

                cursor?.apply {
                    while (moveToNext()) {
                        val noteSearchInfo = NoteSearchInfo(
                            getString(getColumnIndex("guid")),
                            getString(getColumnIndex("title"))
                        )
                        noteList.add(noteSearchInfo)
                    }
                }
            } catch (e: Exception) {
            } finally {
                cursor?.close()
            }

            emitter.onNext(noteList)
            emitter.onComplete()
        }
    }

    /**
     * The column name used to tie note rows to their space.
     */
    override fun getSpaceIdKey(): String {
        return "space_id"
    }

    /**
     * Two placeholders, so arguments must come as guid first and space_id second. A note is
     * identified within a space, not by guid alone.
     */
    override fun getUniqueWhereClause(): String {
        return "guid=? AND space_id=?"
    }
}

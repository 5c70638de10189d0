/*
 * Reads and trims co-space membership rows through the account's query helper, wrapping each
 * cursor query in an Observable that emits one value and then completes. Lookups return -1 or an
 * empty list instead of an error when input is missing or the query throws. The member listing
 * feeds both the user-id projection and trash handling, which hands every member except the
 * current user to delete.
 */
package com.obnevio.cospace.dbhelper

import android.database.Cursor
import android.text.TextUtils
import com.evernote.publicinterface.EvernoteContract
import com.obnevio.cospace.module.CoSpaceMember
import io.reactivex.Observable
import io.reactivex.ObservableEmitter

class CoSpaceMemberHelper : BaseCoSpaceHelper<CoSpaceMember>(EvernoteContract.CoSpaceMember.CONTENT_URI) {

    @JvmOverloads
    fun getRoleBySpaceIdAndUserId(spaceId: String?, userId: String? = account.userId.toString()): Observable<Int> {
        if (TextUtils.isEmpty(spaceId) || TextUtils.isEmpty(userId)) {
            // -1 means no role: an empty id, no matching row, or a failed query.
            return Observable.just(-1)
        }
        return Observable.create { emitter ->
            var role = -1
            var cursor: Cursor? = null
            try {
                cursor = account.queryHelper.query(
                    contentUri,
                    arrayOf("role"),
                    "space_id=? AND user_id=?",
                    arrayOf(spaceId, userId),
                    null
                )
                // Only the first matching row is read.
                if (cursor?.moveToNext() == true) {
                    role = cursor.getInt(cursor.getColumnIndex("role"))
                }
            } catch (e: Exception) {
                // query failures fall back to role -1
            } finally {
                cursor?.close()
            }
            emitter.onNext(role)
            emitter.onComplete()
        }
    }

    override fun isSpaceOwner(guid: String?): Observable<Boolean> {
        // Owner means guid equals the current user's id as text, so "42" against user id 42 gives
        // true.
        return Observable.just(TextUtils.equals(account.userId.toString(), guid))
    }

    fun listMemberBySpaceId(spaceId: String?): Observable<List<CoSpaceMember>> {
        // Only null short-circuits, so an empty string still runs the query.
        if (spaceId == null) {
            return Observable.just(emptyList())
        }
        return Observable.create { emitter: ObservableEmitter<List<CoSpaceMember>> ->
            var cursor: Cursor? = null
            val memberList = mutableListOf<CoSpaceMember>()
            try {
                cursor = account.queryHelper.query(
                    contentUri,
                    null,
                    "space_id=?",
                    arrayOf(spaceId),
                    null
                )
                while (cursor?.moveToNext() == true) {
                    // Rows that fromCursor returns null for are skipped.
                    CoSpaceMember.fromCursor(cursor)?.also {
                        memberList.add(it)
                    }
                }
                // Ascending by joinTime; if the query throws first, the partial list is emitted
                // unsorted.
                memberList.sortBy { it.joinTime }
            } catch (e: Exception) {
                // query failures emit whatever was collected so far
            } finally {
                cursor?.close()
            }
            emitter.onNext(memberList)
            emitter.onComplete()
        }
    }

    fun listMemberUserIdBySpaceId(spaceId: String?): Observable<List<String>> {
        return listMemberBySpaceId(spaceId).map {
            it.mapNotNull { member -> member.userId }
        }
    }

    override fun moveToTrashBySpaceId(value: String?): Observable<Boolean> {
        if (value == null) {
            // A null space id reports success without touching any rows.
            return Observable.just(true)
        }
        return listMemberBySpaceId(value)
            .map {
                // The current user's own membership row is kept out of the deletion.
                it.filter { member ->
                    !TextUtils.equals(member.userId, account.userId.toString())
                }
            }
            .flatMap { delete(it) }
    }

    override fun getSpaceIdKey(): String {
        return "space_id"
    }

    override fun getUniqueWhereClause(): String {
        return "user_id=? AND space_id=?"
    }
}

/*
 * Reads the local note store to find notes that still need clipping or abstract generation, and to
 * look up a note's content class and shard id. The list and count lookups run raw SQL on the
 * account's readable database, and the content class lookup queries a content provider; each
 * closes its cursor with use. Each of these cursor-based methods logs any exception and returns an
 * empty queue, null or false instead of throwing. The WeChat and abstract wrappers differ only in
 * the content class strings and dirty filter they pass to queryClipNeededNotes, while the shard id
 * lookup is deferred into an Observable.
 */
package com.obnevio.clipper

import android.database.Cursor
import com.evernote.client.AppAccount
import com.evernote.clipper.ClipInfo
import com.evernote.edam.messagestore.MessageAttachment
import com.evernote.edam.messagestore.MessageAttachmentType
import com.evernote.publicinterface.EvernoteContract
import com.evernote.publicinterface.thirdpartyapps.ContentClassUtil
import com.obnevio.cospace.dbhelper.CoSpaceHelper
import io.reactivex.Observable
import io.reactivex.schedulers.Schedulers
import org.jetbrains.anko.AnkoLogger
import org.jetbrains.anko.error
import java.util.LinkedList
import java.util.Queue

class ClipDatabaseUtils : AnkoLogger {
    companion object {
        /**
         * Single shared instance returned by getInstance; the class holds no state of its own.
         */
        private val instance: ClipDatabaseUtils = ClipDatabaseUtils()

        fun getInstance() = instance
    }

    /**
     * Passes false, so only notes with notes.dirty = 0 are returned.
     */
    fun queryAutoGenAbstractNeededNotes(account: AppAccount): Queue<ClipInfo> {
        return queryClipNeededNotes(account, arrayOf(ContentClassUtil.AUTO_GENERATE_ABSTRACT), false)
    }

    /**
     * Adds one placeholder per content class and binds the same array as the selection arguments,
     * so placeholders and arguments always line up. With two classes and isDirty = true the clause
     * becomes note_restrictions = 0 AND (content_class = ? OR content_class = ?) AND dirty = 1; a
     * null isDirty leaves dirty unfiltered.
     */
    fun queryClipNeededNotes(account: AppAccount, contentClasses: Array<String>, isDirty: Boolean? = null): Queue<ClipInfo> {
        val clips = LinkedList<ClipInfo>()
        val cursor: Cursor?
        try {
            val db = account.databaseHelper.readableDatabase
            val sql = with(StringBuilder()) {
                append("SELECT notes.guid,notes.title,notes.source_url from notes WHERE notes.note_restrictions = 0 AND ")
                // group the content class alternatives so the other conditions apply to all of them
                append("(")
                for ((idx, contentClass) in contentClasses.withIndex()) {
                    if (idx != 0) {
                        append(" OR ")
                    }
                    append("notes.content_class = ?")
                }
                append(")")
                // The flag is written into the SQL as a literal 1 or 0 because it can take only
                // those two values.
                isDirty?. let {
                    val dirty = if (isDirty) {
                        1
                    } else {
                        0
                    }
                    append(" AND notes.dirty = $dirty")
                }
                this.toString()
            }
            cursor = db.rawQuery(sql, contentClasses)
        } catch (e: Exception) {
            error("queryClipNeededNotes failed", e)
            // A failed query yields an empty queue, which callers cannot tell apart from no
            // matching notes.
            return clips
        }
        if (cursor == null) return clips
        try {
            cursor.use {
                if (it.moveToFirst()) {
                    do {
                        // Every row is reported as a full-page clip whatever its content class.
                        val type = ClipInfo.ClipType.FULL_PAGE.dbValue
                        val guid = it.getString(it.getColumnIndex("guid"))
                        val title = it.getString(it.getColumnIndex("title"))
                        val url = it.getString(it.getColumnIndex("source_url"))
                        // Rows without a source URL are skipped; continue inside do-while jumps to
                        // the moveToNext condition, so iteration still advances.
                        if (url == null || url.isEmpty()) continue
                        clips.add(ClipInfo.create(account, title, guid, null, type, url, null))
                    } while (it.moveToNext())
                }
            }
        } catch (e: Exception) {
            error("queryClipNeededNotes failed", e)
        }
        return clips
    }

    /**
     * No isDirty is passed, so dirty and clean notes are both returned.
     */
    fun queryClipNeededNotesFromWechat(account: AppAccount): Queue<ClipInfo> {
        return queryClipNeededNotes(account,
                arrayOf(
                    ContentClassUtil.WECHAT_WEB_CLIP,
                    ContentClassUtil.WECHAT_WEB_CLIP_WITH_AUTO_ABSTRACT_DISABLED
                )
        )
    }

    /**
     * isLinked switches to the linked notes URI instead of active notes. Returns null when the
     * query throws, gives no cursor or matches no row; only the first matching row is read.
     */
    fun queryContentClassOfNote(account: AppAccount, guid: String, isLinked: Boolean = false): String? {
        var contentClass: String? = null
        val cursor: Cursor?
        try {
            val uri = if (isLinked) EvernoteContract.LinkedNotes.CONTENT_URI else EvernoteContract.Notes.CONTENT_URI_ACTIVE
            cursor = account.queryHelper.query(
                uri,
                arrayOf("content_class"),
                "guid=?", arrayOf(guid), null
            )
        } catch (e: Exception) {
            error("queryContentClassOfNote failed", e)
            return null
        }
        if (cursor == null) return null
        try {
            cursor.use {
                if (it.moveToFirst()) {
                    contentClass = it.getString(it.getColumnIndex("content_class"))
                }
            }
        } catch (e: Exception) {
            error("queryContentClassOfNote failed", e)
        }
        return contentClass
    }

    /**
     * Counts rows instead of loading them. Unlike the list query it ignores the dirty flag and the
     * source URL, so it can return true where queryClipNeededNotes would return an empty queue.
     */
    fun queryIfClipNeeded(account: AppAccount, contentClass: String): Boolean {
        var exists = false
        val cursor: Cursor?
        try {
            val db = account.databaseHelper.readableDatabase
            cursor = db.rawQuery(
                "SELECT COUNT(*) FROM notes WHERE notes.note_restrictions = 0 AND content_class = ?",
                arrayOf(contentClass))
        } catch (e: Exception) {
            error("queryIfClipNeeded failed", e)
            return exists
        }
        if (cursor == null) return exists
        try {
            cursor.use {
                if (it.moveToFirst() && it.getInt(0) > 0) {
                    exists = true
                }
            }
        } catch (e: Exception) {
            error("queryIfClipNeeded failed", e)
        }
        return exists
    }

    /**
     * Builds the whole queue only to test whether it is empty.
     */
    fun queryIfPostClipNeededFromWechat(account: AppAccount): Boolean {
        return queryPostClipNeededNotesFromWechat(account).size > 0
    }

    fun queryPostClipNeededNotesFromWechat(account: AppAccount): Queue<ClipInfo> {
        return queryClipNeededNotes(account,
                arrayOf(
                    ContentClassUtil.POST_WECHAT_WEB_CLIP,
                    ContentClassUtil.POST_WECHAT_WEB_CLIP_WITH_AUTO_ABSTRACT_DISABLED
                )
        )
    }

    /**
     * Tries the co-space lookup first, then fills a NOTE message attachment and takes its shard
     * id, falling back to the account's own shard id. Nothing runs until subscription, and the
     * work is scheduled on RxJava's single-thread scheduler, so these lookups run one after
     * another.
     */
    fun queryShardIdOfNote(account: AppAccount, guid: String): Observable<String> {
        return Observable.create<String> { emitter ->
            var shardId: String? = null
            CoSpaceHelper().syncGetShardIdByNoteId(guid)?. let {
                shardId = it
            }
            if (shardId == null) {
                val attachment = MessageAttachment()
                attachment.guid = guid
                attachment.type = MessageAttachmentType.NOTE
                account.messages().fillAttachmentInfoForNote(attachment, guid)
                shardId = attachment.shardId ?: account.info().shardId
            }
            // An empty string counts as missing only at this point: an empty co-space result is
            // not null, so it skips the attachment fallback and ends in onError.
            if (shardId != null && shardId!!.isNotEmpty()) {
                emitter.onNext(shardId!!)
                emitter.onComplete()
            } else {
                emitter.onError(Exception("could not fetch shard id for not $guid"))
            }
        }.subscribeOn(Schedulers.single())
    }
}

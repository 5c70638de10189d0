package com.evernote.database

import android.database.sqlite.SQLiteDatabase
import com.evernote.android.data.Converter
import com.evernote.android.data.Fetcher
import io.reactivex.Completable
import io.reactivex.schedulers.Schedulers

class FalseLinkedNoteCleanUp {

    /**
     * Deletes rows from the linked_notes table that are false copies of regular notes.
     * Runs on the IO scheduler; errors are swallowed.
     */
    fun cleanup(db: SQLiteDatabase): Completable {
        // Nothing runs until subscribed; any failure is turned into completion, so callers never
        // see it.
        return Completable.fromAction {
            db.beginTransaction()

            try {
                val duplicateNoteGuids = getDuplicateNoteGuids(db)

                // reduce throws on an empty list, so an empty result skips the delete.
                if (duplicateNoteGuids.isNotEmpty()) {
                    // Quote each GUID (escaping embedded quotes) and join them for the IN clause.
                    val duplicateNoteGuidSelection = duplicateNoteGuids.map { "'${it.replace("'", "''")}'" }.reduce { acc, guid ->
                        "$acc, $guid"
                    }

                    db.delete("linked_notes", "guid IN ($duplicateNoteGuidSelection)", emptyArray())
                }

                // Only reached without an exception; otherwise endTransaction rolls back the
                // delete.
                db.setTransactionSuccessful()
            } finally {
                db.endTransaction()
            }
        }
                .subscribeOn(Schedulers.io())
                .onErrorComplete()
    }

    /**
     * Returns the GUIDs of notes that also appear in linked_notes with equal notebook and
     * linked notebook GUIDs, while their notebook is present in the regular notebooks table.
     */
    fun getDuplicateNoteGuids(db: SQLiteDatabase): List<String> {
        // use closes the cursor even if conversion throws.
        return db.rawQuery("""
            SELECT A.guid FROM notes A
            WHERE A.guid IN (
                SELECT B.guid FROM linked_notes B
                WHERE A.guid = B.guid
                AND B.notebook_guid = B.linked_notebook_guid
            )
            AND A.notebook_guid IN (
                SELECT C.guid FROM notebooks C
            );""".trimIndent(), emptyArray()).use { cursor ->
            Fetcher.of(cursor).toList(Converter.STRING)
        }
    }
}

/*
 * Maps files and resource GUIDs that belong to app accounts back to attachment data stored in each
 * account's database. findFileName parses a file's path into a user id, a note GUID and a hash,
 * then runs raw SQL against either the resources or the linked_resources table to fetch the stored
 * filename. findNoteGuidForResource resolves an account by id, maps the GUID through the account's
 * query helper, and then searches resources before linked_resources to build a SharingResource.
 * Each lookup blocks the calling thread until the first row arrives or the result turns out empty.
 */
package com.evernote.android.permission.sharing

import com.evernote.android.permission.sharing.FileSharingAppAdapter.SharingResource
import android.net.Uri
import com.evernote.client.AppAccount
import com.evernote.client.AppAccountManager
import ext.com.evernote.client.rawQuery
import java.io.File
import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class EvernoteFileSharingAdapter @Inject constructor(@JvmField val appAccountManager: AppAccountManager) : FileSharingAppAdapter {

    /**
     * Expects a path shaped like .../user-12/.../<noteGuid>/<hash>.dat. Any exception on the way,
     * such as a non-numeric user id or too few path segments, is swallowed, and the method returns
     * null.
     */
    override fun findFileName(file: File): String? {
        try {
            val pathSegments = Uri.fromFile(file).pathSegments

            // The first segment that starts with "user-" supplies the id, so "user-12" gives 12.
            val userId = pathSegments
                .find { it.startsWith("user-") }
                ?.substringAfter("user-")
                ?.toInt() ?: return null

            val account = appAccountManager.getAccount(userId) ?: return null

            // A segment exactly equal to "linked" switches the query to linked_resources.
            val isLinked = pathSegments.contains("linked")
            val noteGuid = pathSegments[pathSegments.size - 2]
            // "ab12.dat" becomes "ab12". The query lowercases both sides, so the case of the hex
            // digits does not matter.
            val hashHex = pathSegments.last().let { lastPathSegment ->
                if (lastPathSegment.endsWith(".dat")) {
                    lastPathSegment.substringBefore(".dat")
                } else lastPathSegment
            }

            return account.rawQuery(if (isLinked) querySelectLinkedResourceName(noteGuid, hashHex)
            else querySelectResourceName(noteGuid, hashHex)) { cursor -> cursor.getString(0) }
                .firstElement()
                .blockingGet()
        } catch (e: Exception) {
            // ignore
        }
        return null
    }

    // Single quotes are doubled so path segments cannot break out of the SQL literals
    private fun querySelectLinkedResourceName(noteGuid: String, hashHex: String) =
        """
                    SELECT filename
                    FROM linked_resources
                    WHERE note_guid = '${noteGuid.replace("'", "''")}'
                        AND lower(hex(hash)) = lower('${hashHex.replace("'", "''")}')
                        AND filename IS NOT NULL
                        AND filename != ""
                """.trimIndent()

    private fun querySelectResourceName(noteGuid: String, hashHex: String) =
        """
                    SELECT filename
                    FROM resources
                    WHERE note_guid = '${noteGuid.replace("'", "''")}'
                        AND lower(hex(hash)) = lower('${hashHex.replace("'", "''")}')
                        AND filename IS NOT NULL
                        AND filename != ""
                """.trimIndent()

    /**
     * The lookup uses the GUID returned by getUpdatedGuid, not resourceGuid itself. The method
     * returns null when the account is unknown or when neither table has a matching row.
     */
    override fun findNoteGuidForResource(userId: Int, resourceGuid: String): FileSharingAppAdapter.SharingResource? {
        val account = appAccountManager.getAccount(userId) ?: return null

        val guid = account.queryHelper.getUpdatedGuid(resourceGuid).blockingGet()

        // first look up
        querySharingResource(account, queryGetByResourceGuid(guid))?.let { return it } // was able to get the note guid
            ?: run {
                // next look up linked
                querySharingResource(account, queryGetByLinkedResourceGuid(guid))
                    ?.let { return it } // was able to get the linked note guid
            }

        return null
    }

    private fun queryGetByResourceGuid(guid: String) =
        """
                    SELECT note_guid, lower(hex(hash))
                    FROM resources
                    WHERE guid = '${guid.replace("'", "''")}'
                """.trimIndent()

    private fun queryGetByLinkedResourceGuid(guid: String) =
        """
                    SELECT note_guid, lower(hex(hash))
                    FROM linked_resources
                    WHERE guid = '${guid.replace("'", "''")}'
                """.trimIndent()

    /**
     * Only the first row's note_guid and lowercase hex hash are read, and the method returns null
     * when no row matches. The boolean passed to SharingResource is false for both tables.
     */
    fun querySharingResource(account: AppAccount, query: String): SharingResource? {
        val (noteGuid, hashHex) = account.rawQuery(query) { cursor ->
            Pair(cursor.getString(0), cursor.getString(1))
        }
            .firstElement()
            .blockingGet() ?: return null

        return SharingResource(noteGuid, false, hashHex)
    }
}

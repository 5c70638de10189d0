/*
 * Formats a SearchRecord as one line of text; the nested filter goes through this package's
 * NoteFilter printer, so a missing filter prints null.
 */
package ext.com.evernote.edam.notestore

import com.evernote.edam.notestore.SearchRecord

fun SearchRecord.toPrettyString(): String {
    return "SearchRecord(" +
            "userQuery=$userQuery, " +
            "searchScope=$searchScope, " +
            "noteCount=$noteCount, " +
            "searchTime=$searchTime, " +
            "selectedNoteGuid=$selectedNoteGUID, " +
            "noteRank=$noteRank, " +
            "noteFilter=${noteFilter?.toPrettyString()})"
}

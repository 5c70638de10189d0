/*
 * Formats a NoteFilter as text; the context bytes print element by element through
 * contentToString, or null.
 */
package ext.com.evernote.edam.notestore

import com.evernote.edam.notestore.NoteFilter

fun NoteFilter.toPrettyString(): String {
    return "Note(words=$words, order=$order, timezone=$timeZone, notebookGuid=$notebookGuid, searchContextBytes=${searchContextBytes?.contentToString()})"
}

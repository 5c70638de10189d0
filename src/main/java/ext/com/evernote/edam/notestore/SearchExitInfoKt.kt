/*
 * Formats a SearchExitInfo as text, with context bytes printed element by element, or null when
 * absent.
 */
package ext.com.evernote.edam.notestore

import com.evernote.edam.notestore.SearchExitInfo

fun SearchExitInfo.toPrettyString(): String {
    return "SearchExitInfo(searchContextBytes=${searchContextBytes?.contentToString()}, exitTime=$exitTime)"
}

/*
 * Formats a LogRequest as readable text, printing each nested part through its own printer, or
 * null.
 */
package ext.com.evernote.edam.notestore

import com.evernote.edam.notestore.LogRequest

fun LogRequest.toPrettyString(): String {
    return "LogRequest(searchRecord=${searchRecord?.toPrettyString()}, exitInfo=${exitInfo?.toPrettyString()})"
}

/*
 * Keeps search-context bytes for each found note during the current search session and sends
 * search log requests built from them. onSearchEnded stores the bytes that came with a result list
 * under every found note's guid. They go into a Java-serialized, Base64-encoded map held in one
 * preference, which is decoded and re-encoded on each access rather than kept in a field.
 * createLogRequest looks up a selected note's bytes there when none are passed, and
 * sendSearchLogRequest delivers the request on the io scheduler. endSearchSession reads and clears
 * the map in one synchronized step, then sends exit info with the selected note's bytes.
 */
package com.evernote.util

import android.util.Base64

import com.evernote.android.account.dagger.AccountScope
import com.evernote.client.AppAccount
import com.evernote.client.EvernoteService
import com.evernote.edam.notestore.LogRequest
import com.evernote.edam.notestore.NoteFilter
import com.evernote.edam.notestore.NotesMetadataList
import com.evernote.edam.notestore.SearchExitInfo
import com.evernote.edam.notestore.SearchRecord
import com.evernote.edam.notestore.SearchScope
import com.evernote.preferences.PrefKt

import ext.com.evernote.edam.notestore.toPrettyString

import io.reactivex.Completable
import io.reactivex.schedulers.Schedulers

import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.ObjectInputStream
import java.io.ObjectOutputStream
import java.util.LinkedHashMap

import javax.inject.Inject

import timber.log.Timber

/**
 * Sends search log requests to the note store and keeps the search context bytes
 * of found notes in [prefs] for the current search session.
 */
@AccountScope
class SearchLogSender @Inject constructor(
        private val account: AppAccount,
        private val prefs: PrefKt
) {

    /**
     * Public and writable from outside; resetSearchSession logs it and sets it back to null.
     */
    var lastUsedOriginalQuery: String? = null

    /**
     * Should be called if we want to log that search session is over.
     * Resets the search session and sends its exit info.
     */
    fun endSearchSession(selectedNoteGuid: String?) {
        // Reading and clearing happen together under the instance lock, so bytes stored by a
        // concurrent onSearchEnded are not lost between them; the returned snapshot still serves
        // the lookup below.
        val searchContextBytesMap = resetSearchSession()
        val searchExitInfo = SearchExitInfo()
        searchExitInfo.exitTime = System.currentTimeMillis()
        // A null guid, or one missing from the map, leaves searchContextBytes unset.
        if (selectedNoteGuid != null) searchExitInfo.searchContextBytes = searchContextBytesMap[selectedNoteGuid]
        val logRequest = LogRequest()
        logRequest.exitInfo = searchExitInfo
        // Nothing is sent until subscribed; errors are already logged and turned into completion,
        // so no error handler is needed here.
        sendSearchLogRequest(logRequest).subscribe()
        Timber.d { "endSearchSession()::selectedNoteGuid=$selectedNoteGuid" }
    }

    /**
     * Returns a new empty LinkedHashMap when the preference is null or when decoding or
     * deserializing throws, so callers can always add entries and write it back.
     */
    internal fun getMapFromPreferences(): MutableMap<String, ByteArray> {
        val encodedMapString = prefs.searchContextBytesInfo.value
        if (encodedMapString != null) {
            try {
                // NO_WRAP matches the flag setMapFromPreferences encodes with.
                val encodedBytes = Base64.decode(encodedMapString, Base64.NO_WRAP)
                val inputStream = ObjectInputStream(ByteArrayInputStream(encodedBytes))
                inputStream.use {
                    return it.readObject() as MutableMap<String, ByteArray>
                }
            } catch (error: Exception) {
                Timber.e(error) { "Error while getting map of search context bytes from preferences::error" }
            }
        }
        return LinkedHashMap()
    }

    /**
     * Creates [SearchRecord] for the given query and search parameters.
     * If a note was selected and no [searchContextBytes] were passed, fetches search context bytes
     * [ByteArray] for [selectedNoteGuid] from [prefs].
     * Search context bytes are put into a new NoteFilter#searchContextBytes.
     * Creates request for the search record, intended for logging search actions.
     */
    fun createLogRequest(
            searchContextBytes: ByteArray? = null,
            query: String? = null,
            selectedNoteGuid: String? = null,
            selectedNotePosition: Int = 0,
            noteFilter: NoteFilter? = null,
            isBusiness: Boolean = false,
            searchTime: Long = 0L,
            noteCount: Int? = null,
            exitInfo: SearchExitInfo? = null
    ): LogRequest {
        val logRequest = LogRequest()
        val sr = SearchRecord()
        sr.userQuery = query
        sr.noteFilter = noteFilter
        sr.searchScope = if (isBusiness) SearchScope.BUSINESS else SearchScope.PERSONAL
        sr.searchTime = searchTime
        // Set only when given, so a missing count stays unset instead of becoming 0.
        noteCount?.let {
            sr.noteCount = it
        }
        // Bytes passed in take precedence; stored ones are looked up only for a selected note.
        var searchContextBytesRemaining = searchContextBytes
        if (selectedNoteGuid != null) {
            sr.selectTime = System.currentTimeMillis()
            sr.selectedNoteGUID = selectedNoteGuid
            // Rank is 1-based: position 0 gives rank 1, position 4 gives rank 5.
            sr.noteRank = selectedNotePosition + 1
            if (searchContextBytesRemaining == null) {
                val searchContextBytesMap = getMapFromPreferences()
                searchContextBytesRemaining = searchContextBytesMap[selectedNoteGuid]
            }
        }
        // Any bytes replace the record's filter with a fresh one holding only them, so a
        // noteFilter passed together with bytes is not sent.
        if (searchContextBytesRemaining != null) {
            val nf = NoteFilter()
            nf.searchContextBytes = searchContextBytesRemaining
            sr.noteFilter = nf
        }

        logRequest.searchRecord = sr
        exitInfo?.let {
            logRequest.exitInfo = exitInfo
        }
        return logRequest
    }

    /**
     * Stores the search context bytes of [notesMetadataList] in [prefs]
     * for every found note with a non-empty guid.
     */
    @Synchronized
    fun onSearchEnded(notesMetadataList: NotesMetadataList?) {
        // Does nothing when the list or its bytes are null. All notes from one result share the
        // same bytes, and a guid found again in a later search is overwritten.
        notesMetadataList?.searchContextBytes?.let { latestContextByte ->
            val searchContextBytesMap = getMapFromPreferences()
            val notes = notesMetadataList.notes
            if (notes?.isNotEmpty() == true) {
                notes.forEach { note ->
                    if (!TextUtil.isEmpty(note.guid)) searchContextBytesMap[note.guid] = latestContextByte
                }
            }
            setMapFromPreferences(searchContextBytesMap)
        }
    }

    @Synchronized
    fun resetSearchSession(): Map<String, ByteArray> {
        val searchContextBytesMap = getMapFromPreferences()
        Timber.d { "resetSearchSession()::lastUsedQuery=$lastUsedOriginalQuery" }
        prefs.searchContextBytesInfo.clear()
        lastUsedOriginalQuery = null
        return searchContextBytesMap
    }

    /**
     * Deferred: the session lookup and the send run only on subscription, on an io thread.
     */
    fun sendSearchLogRequest(logRequest: LogRequest): Completable = Completable.fromAction {
        val evernoteSession = EvernoteService.getSession(account)
        evernoteSession.syncConnection.client.sendLogRequest(evernoteSession.authenticationToken, logRequest)
        if (Global.features().isInternalBuild)
            Timber.d { "*** Sent search log info: ${logRequest.toPrettyString()}" }

    }
            .doOnError { error -> Timber.e(error) { "Error while sending search log request::error" } }
            .onErrorComplete()
            .subscribeOn(Schedulers.io())

    internal fun setMapFromPreferences(searchContextBytesMap: Map<String, ByteArray>) {
        try {
            val stream = ByteArrayOutputStream()
            val oos = ObjectOutputStream(stream)
            oos.use { it.writeObject(searchContextBytesMap) }
            // Reading the bytes after use has closed the object stream makes sure its buffered
            // data has been flushed into them.
            val encodedMapBytes = stream.toByteArray()
            val encodedMapString = Base64.encodeToString(encodedMapBytes, Base64.NO_WRAP)
            prefs.searchContextBytesInfo.value = encodedMapString
        } catch (error: Exception) {
            Timber.e(error) { "Error while saving map of search context bytes to preferences::error" }
        }
    }
}

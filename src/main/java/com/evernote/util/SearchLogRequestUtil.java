/*
 * Records search activity and sends it to the note store as a log request. After a search,
 * onSearchEnded stores the result's search context bytes under each returned note GUID. It keeps
 * them in a map held in a preference as Base64 text of a Java-serialized map. At send time,
 * buildLogRequest turns a SearchLogInfo into a SearchRecord. If a note was selected and no bytes
 * were supplied, it looks them up in that map by the note's GUID. The AppAccount overload of
 * sendSearchLogRequest moves to a background thread and resolves a session, and the session
 * overload builds, sends and, on internal builds, logs the request.
 */
package com.evernote.util;

import android.util.Base64;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.UiThread;
import androidx.annotation.VisibleForTesting;
import androidx.annotation.WorkerThread;

import com.evernote.Pref;
import com.evernote.android.arch.log.compat.Logger;
import com.evernote.client.AppAccount;
import com.evernote.client.BaseSession;
import com.evernote.client.EvernoteService;
import com.evernote.edam.notestore.LogRequest;
import com.evernote.edam.notestore.NoteFilter;
import com.evernote.edam.notestore.NoteMetadata;
import com.evernote.edam.notestore.NoteStore;
import com.evernote.edam.notestore.NotesMetadataList;
import com.evernote.edam.notestore.SearchRecord;
import com.evernote.edam.notestore.SearchScope;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A class to get the search log info from a request call, to keep it and send it when needed.
 */
public final class SearchLogRequestUtil {

    public static final Logger LOGGER = Logger.getLogger("SearchLogRequestUtil");

    /**
     * Every exception from connecting, building or sending is caught here, so a failed log never
     * reaches the caller. The internal debug line is written only after the send call returns
     * without throwing.
     */
    @WorkerThread
    public static void sendSearchLogRequest(@NonNull final BaseSession session,
                                            @NonNull SearchLogRequestUtil.SearchLogInfo info) {
        try {
            final NoteStore.Client client = session.getSyncConnection().getClient();
            final LogRequest logRequest = SearchLogRequestUtil.buildLogRequest(info);
            client.sendLogRequest(session.getAuthenticationToken(), logRequest);
            if (Global.features().isInternalBuild()) {
                logInfoInternally(logRequest);
            }
        } catch (Exception e) {
            LOGGER.error("Error while sending search log request::error", e);
        }
    }

    @UiThread
    public static void sendSearchLogRequest(@NonNull final AppAccount account,
                                            @NonNull final SearchLogRequestUtil.SearchLogInfo logInfo) {
        // Returns at once on the calling thread. Getting the session can throw, and that is caught
        // in this runnable, because the session overload's catch covers only the work after a
        // session exists.
        ThreadUtil.runOnBackgroundThread(new Runnable() {
            @Override
            public void run() {
                try {
                    final BaseSession session = EvernoteService.getSession(account);
                    sendSearchLogRequest(session, logInfo);
                } catch (Exception e) {
                    LOGGER.error("Error while sending search log request::error ", e);
                }
            }
        });
    }

    /**
     * Besides reading the preference map and the clock, this mutates info: it fills
     * searchContextBytes when that was null, so a later call with the same info reuses the bytes
     * found here.
     */
    public static LogRequest buildLogRequest(@NonNull final SearchLogInfo info) {
        final LogRequest request = new LogRequest();
        final SearchRecord searchRecord = new SearchRecord();
        searchRecord.setUserQuery(info.query);
        searchRecord.setNoteFilter(info.noteFilter);
        searchRecord.setSearchScope(info.isBusiness ? SearchScope.BUSINESS : SearchScope.PERSONAL);
        searchRecord.setSearchTime(info.searchTime);
        // noteCount is boxed, so null leaves the count unset on the record instead of sending
        // zero.
        if (info.noteCount != null) {
            searchRecord.setNoteCount(info.noteCount);
        }

        final String selectedNoteGuid = info.selectedNoteGuid;
        if (selectedNoteGuid != null) {
            // The select time is taken when the request is built, not when the note was picked, so
            // a delayed send records the later time.
            searchRecord.setSelectTime(System.currentTimeMillis());
            searchRecord.setSelectedNoteGUID(selectedNoteGuid);
            // adding +1 to start counting positions from 1
            searchRecord.setNoteRank(info.selectedNotePosition + 1);
            // Bytes supplied by the caller take priority. The stored map is read only when none
            // were given, and a GUID absent from the map leaves them null.
            if (info.searchContextBytes == null) {
                final Map<String, byte[]> map = getMapFromPreferences();
                info.searchContextBytes = map != null ? map.get(selectedNoteGuid) : null;
            }
        }

        //pass the search context bytes in the noteFilter if present
        if (info.searchContextBytes != null) {
            // A fresh filter replaces the one set from info.noteFilter above. When context bytes
            // exist, the record carries those bytes and none of the caller's other filter fields.
            final NoteFilter noteFilter = new NoteFilter();
            noteFilter.setSearchContextBytes(info.searchContextBytes);
            searchRecord.setNoteFilter(noteFilter);
        }

        request.setSearchRecord(searchRecord);
        return request;
    }

    /**
     * Mutable holder filled by the caller. query, noteFilter, isBusiness and searchTime always go
     * into the record. A non-null selectedNoteGuid adds the selection time, the GUID and a rank
     * derived from the zero-based selectedNotePosition.
     */
    public static class SearchLogInfo {
        public String query;
        public NoteFilter noteFilter;
        public Integer noteCount;
        public boolean isBusiness;
        public long searchTime;
        public String selectedNoteGuid;
        public int selectedNotePosition;
        public static String sLastUsedOriginalQuery;
        public byte[] searchContextBytes;
    }

    /**
     * Keeps the search context bytes of the found notes,
     * to create the corresponding LogRequest when needed.
     */
    public static synchronized void onSearchEnded(@Nullable final NotesMetadataList notesMetadataList) {

        // A null list, or a result without context bytes, leaves the stored map untouched. Every
        // GUID in one result maps to the same byte array, and a GUID seen in a later search is
        // overwritten with that search's bytes. Entries are only added or overwritten here.
        if (notesMetadataList != null && notesMetadataList.getSearchContextBytes() != null) {
            // keep search context bytes per note guid in a map in preferences
            final Map<String, byte[]> map = getMapFromPreferences();
            final byte[] searchContextBytes = notesMetadataList.getSearchContextBytes();
            final List<NoteMetadata> notes = notesMetadataList.getNotes();
            if (notes != null && !notes.isEmpty()) {
                for (NoteMetadata note : notes) {
                    if (!TextUtil.isEmpty(note.getGuid())) {
                        map.put(note.getGuid(), searchContextBytes);
                    }
                }
            }
            saveMapToPreferences(map);
        }
    }

    @VisibleForTesting
    @NonNull
    public static Map<String, byte[]> getMapFromPreferences() {
        @SuppressWarnings("unchecked")
        Map<String, byte[]> map = null;
        // Decoding mirrors saveMapToPreferences: Base64 without line wraps, then Java
        // deserialization. A missing preference, or any decoding or deserialization failure,
        // yields a new empty map, so callers never receive null.
        String string = Pref.SEARCH_CONTEXT_BYTES_INFO.getValue();
        if (string != null) {
            try {
                byte[] data = Base64.decode(string, Base64.NO_WRAP);
                final ByteArrayInputStream bais = new ByteArrayInputStream(data);
                final ObjectInputStream ois = new ObjectInputStream(bais);
                map = (Map<String, byte[]>)ois.readObject();
            } catch (Exception e) {
                LOGGER.error("Error while getting map of search context bytes from preferences::error", e);
            }
        }

        if (map == null) {
            map = new HashMap<>();
        }
        return map;
    }

    @VisibleForTesting
    public static void saveMapToPreferences(@NonNull final Map<String, byte[]> map) {
        // A serialization failure is only logged, and the preference keeps its previous value.
        try {
            final ByteArrayOutputStream baos = new ByteArrayOutputStream();
            final ObjectOutputStream oos = new ObjectOutputStream(baos);
            oos.writeObject(map);
            String string = Base64.encodeToString(baos.toByteArray(), Base64.NO_WRAP);
            Pref.SEARCH_CONTEXT_BYTES_INFO.setValue(string);
        } catch (Exception e) {
            LOGGER.error("Error while saving map of search context bytes to preferences::error", e);
        }
    }

    /**
     * Builds one debug line. Unset filter fields print as null, and context bytes print as a
     * decimal list such as "[1, 2, 3]".
     */
    public static void logInfoInternally(@NonNull LogRequest logRequest) {
        SearchRecord searchRecord = logRequest.getSearchRecord();
        StringBuilder sb = new StringBuilder("*** Sent search log info: ")
                .append("query = ").append(searchRecord.getUserQuery())
                .append("; search scope = ").append(searchRecord.getSearchScope())
                .append("; noteCount = ").append(searchRecord.getNoteCount())
                .append("; record.searchTime = ").append(searchRecord.getSearchTime());
        if (searchRecord.getSelectedNoteGUID() != null) {
            sb.append("; selected note guid = ").append(searchRecord.getSelectedNoteGUID())
                    .append("; note rank = ").append(searchRecord.getNoteRank());
        }
        final NoteFilter noteFilter = searchRecord.getNoteFilter();
        if (noteFilter != null) {
            sb.append("; Filter: words = ").append(noteFilter.getWords())
                    .append("; order = ").append(noteFilter.getOrder())
                    .append("; timezone = ").append(noteFilter.getTimeZone())
                    .append("; notebook guid =").append(noteFilter.getNotebookGuid());
            if (noteFilter.getSearchContextBytes() != null) {
                sb.append("; searchContextBytes = ").append(Arrays.toString(noteFilter.getSearchContextBytes()));
            }
        }
        LOGGER.debug(sb.toString());
    }
}

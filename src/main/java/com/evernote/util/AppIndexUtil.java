/*
 * Publishes notes to on-device Firebase App Indexing as note documents keyed by the account's note
 * link, removes entries by that same link, and reports view and add actions. getAppIndexer lazily
 * picks a working AppIndexer when the APP_INDEXING feature is available for any account, or a
 * DummyAppIndexer otherwise, and caches it in INSTANCE until reset clears it. initFirebase drops a
 * cached dummy once Firebase starts and the feature is on. Single-note updates read the note's row
 * through NotesHelper, reindexAll reads all active notes with SQL joins, and both end in the same
 * eight-argument update.
 */
package com.evernote.util;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;

import com.evernote.Evernote;
import com.evernote.Pref;
import com.evernote.android.arch.log.compat.Logger;
import com.evernote.android.data.Converter;
import com.evernote.client.AppAccount;
import com.evernote.offlineSearch.OfflineSearchUtil;
import com.evernote.provider.ENQueryBuilder;
import com.evernote.publicinterface.EvernoteContract;
import com.evernote.ui.helper.NotesHelper;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseApp;
import com.google.firebase.appindexing.Action;
import com.google.firebase.appindexing.FirebaseAppIndex;
import com.google.firebase.appindexing.FirebaseAppIndexingInvalidArgumentException;
import com.google.firebase.appindexing.FirebaseUserActions;
import com.google.firebase.appindexing.Indexable;
import com.google.firebase.appindexing.builders.DigitalDocumentBuilder;
import com.google.firebase.appindexing.builders.Indexables;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class AppIndexUtil {

    public static final Logger LOGGER = Logger.getLogger("AppIndexUtil");

    /**
     * Cached indexer; null means the next getAppIndexer call chooses the implementation again.
     */
    public static AppIndexerInterface INSTANCE = null;

    public static final boolean DEBUG = false;

    /**
     * The feature check runs only while nothing is cached, so a feature turned on later has no
     * effect until reset or initFirebase clears a cached dummy.
     */
    public static synchronized AppIndexerInterface getAppIndexer() {
        if (INSTANCE == null) {
            if (Global.features().isFeatureAvailableForAnyAccount(FeatureUtil.FeatureList.APP_INDEXING)) {
                INSTANCE = new AppIndexer();
            } else {
                INSTANCE = new DummyAppIndexer();
            }
        }
        return INSTANCE;
    }

    public static synchronized boolean initFirebase() {
        try {
            // Returns false without touching Firebase while data usage is blocked; any Throwable
            // from initialization is logged and also yields false.
            if (SystemUtils.needToBlockDataUsage()) {
                LOGGER.info("FirebaseApp can't be initialized, network blocked");
                return false;
            }

            FirebaseApp app = FirebaseApp.initializeApp(Evernote.getEvernoteApplicationContext());

            if (app != null) {
                LOGGER.info("FirebaseApp initialization successful");

                // Only a cached dummy is dropped, and only if the feature is now available; a
                // cached working indexer or a null INSTANCE is left as is.
                if (INSTANCE instanceof DummyAppIndexer) {
                    if (Global.features().isFeatureAvailableForAnyAccount(FeatureUtil.FeatureList.APP_INDEXING)) {
                        AppIndexUtil.reset();
                    }
                }
                return true;
            } else {
                LOGGER.error("FirebaseApp initialization unsuccessful");
            }
        } catch (Throwable t) {
            LOGGER.warn( "Firebase failed to initialize. ", t);
        }
        return false;
    }

    public static synchronized void reset() {
        INSTANCE = null;
    }

    /**
     * support {@link Pref.Test#PRINT_APPINDEX_LOG} for debugging
     */
    public static boolean shouldPrintLogs() {
        // Read on each call rather than cached here, so it gates the verbose success logs in
        // update as the pref changes.
        return Pref.Test.PRINT_APPINDEX_LOG.getValue();
    }

    /**
     * The guid-only update and remove overloads leave it to the implementation to work out whether
     * the note is linked.
     */
    public interface AppIndexerInterface {
        public void update(@NonNull AppAccount account, String guid);

        public void update(@NonNull AppAccount account, String guid, boolean isLinked);

        public void update(@NonNull AppAccount account, String guid, boolean isLinked, String keywords);

        public void remove(@NonNull AppAccount account, String guid);

        public void remove(@NonNull AppAccount account, String guid, boolean isLinked);

        public void addNote(@NonNull AppAccount account, String guid, boolean isLinked);

        public void reindexAll(@NonNull AppAccount account);

        public void logStart(@NonNull AppAccount account, String guid, boolean isLinked);

        public void logEnd(@NonNull AppAccount account, String guid, boolean isLinked);

        public void removeAllIndicesForAccount(AppAccount account);

        public void removeAllPrivateIndex();

        public void forceOfflineSearchIndex();
    }

    public static class AppIndexer implements AppIndexerInterface {

        @Override
        public void logStart(@NonNull final AppAccount account, final String guid, final boolean isLinked) {
            // Runs off the calling thread because getAction reads the note from the database; any
            // failure, such as a missing note, is logged and dropped rather than reaching the
            // caller.
            ThreadUtil.runOnBackgroundThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        FirebaseUserActions.getInstance().start(getAction(account, guid, isLinked, "ViewAction"));
                        if(Global.features().isUserInternalBuild()){
                            LOGGER.debug("logStart(): APPINDEX: " + guid + "," + isLinked);
                        }
                    } catch (Exception e) {
                        LOGGER.error("logStart(): APPINDEX: " + guid + "," + isLinked, e);
                    }
                }
            });
        }

        @Override
        public void logEnd(@NonNull final AppAccount account, final String guid, final boolean isLinked) {
            ThreadUtil.runOnBackgroundThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // Pairs with logStart: both build a ViewAction from the same note's title
                        // and link.
                        FirebaseUserActions.getInstance().end(getAction(account, guid, isLinked, "ViewAction"));
                        if(Global.features().isUserInternalBuild()){
                            LOGGER.debug("logEnd(): APPINDEX: " + guid + "," + isLinked);
                        }
                    } catch (Exception e) {
                        LOGGER.error("logEnd(): APPINDEX: " + guid + "," + isLinked, e);
                    }
                }
            });
        }

        @Override
        public void addNote(@NonNull final AppAccount account, final String guid, final boolean isLinked) {
            ThreadUtil.runOnBackgroundThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // Reports two ended actions in order, AddAction then ViewAction, each
                        // rebuilt from the note's current row; if building the first throws, the
                        // second is skipped.
                        FirebaseUserActions.getInstance().end(getAction(account, guid, isLinked, "AddAction"));
                        FirebaseUserActions.getInstance().end(getAction(account, guid, isLinked, "ViewAction"));
                        if(Global.features().isUserInternalBuild()){
                            LOGGER.debug("addNote(): APPINDEX: " + guid + "," + isLinked);
                        }
                    } catch (Exception e) {
                        LOGGER.error("addNote(): APPINDEX: " + guid + "," + isLinked, e);
                    }
                }
            });
        }

        @WorkerThread
        public Action getAction(@NonNull AppAccount account, String guid, boolean isLinked, String type) throws FirebaseAppIndexingInvalidArgumentException {
            Uri uri = EvernoteContract.getBaseNoteUri(false, isLinked);
            NotesHelper notesHelper = NotesHelper.create(account, uri, guid);
            try {
                // Personal notes pass a null notebook guid, the same rule update and remove use,
                // so all three build the same link for a note.
                String notebookGuid = isLinked ? notesHelper.getNotebookGuid(0) : null;
                String title = notesHelper.getTitle(0);
                String noteLink = getNoteLink(account, guid, notebookGuid);
                LOGGER.debug("getAction(): APPINDEX: " + title + "," + noteLink);
                return new Action.Builder(type).setObject(title, noteLink).build();
            } catch (Exception e) {
                LOGGER.error("getAction(): APPINDEX: error", e);
                throw e;
            } finally {
                if (notesHelper != null) {
                    try {
                        notesHelper.clean();
                    } catch (Exception e) {
                        // ignore silently
                    }
                }
            }
        }

        @Override
        public void reindexAll(@NonNull AppAccount account) {
            LOGGER.info("***** APPINDEXSERVICE: start query.");

            Cursor cursor = null;
            try {
                SQLiteDatabase db = account.getDatabaseHelper().getReadableDatabase();
                long start = System.currentTimeMillis();
                // The inner join keeps only notes that have a search_index row; the left joins
                // keep notes without a snippet or resource, giving null in columns 4 and 5. GROUP
                // BY folds the one row per resource into one row per note, so a note with three
                // resources yields a single resource guid.
                cursor = db.rawQuery(
                        "SELECT " +
                                "notes.guid," + // 0
                                "notes.title," +// 1
                                "notes.created," +// 2
                                "notes.cached," +// 3
                                "snippets_table.snippet," + // 4
                                "resources.guid," + // 5
                                "search_index.keywords" + // 6
                                " FROM notes" +
                                " INNER JOIN" +
                                " search_index ON notes.guid=search_index.note_guid" +
                                " LEFT JOIN" +
                                " snippets_table ON notes.guid=snippets_table.note_guid" +
                                " LEFT JOIN" +
                                " resources ON notes.guid=resources.note_guid" +
                                " WHERE notes.is_active=1 " +
                                " GROUP BY notes.guid", null);
                LOGGER.info("***** APPINDEXSERVICE: personal query done for " + cursor.getCount() + " entries after " + TimeUtils.millisToSeconds(System.currentTimeMillis() -start) + " seconds");
                while (cursor.moveToNext()) {
                    String keywords = cursor.getString(6);
                    // Only whether this is null matters downstream: a non-null value makes the
                    // full update attach the note's thumbnail URI.
                    String hash = cursor.getString(5);
                    String content = cursor.getString(4);
                    // Personal notes pass a null notebook guid; cached is read as an integer, and
                    // any positive value marks the document as working offline.
                    update(account, cursor.getString(0), null, keywords, cursor.getString(1), content, hash, new Date(cursor.getLong(2)), cursor.getInt(3) > 0);
                }
                // Closed here because the variable is reused for the linked query; the finally
                // block closes only whichever cursor the variable holds last.
                cursor.close();

                start = System.currentTimeMillis();
                // Same shape as the personal query over the linked tables, so columns 0 to 6 keep
                // their positions, with the linked notebook guid added as column 7.
                cursor = db.rawQuery(
                        "SELECT " +
                                "linked_notes.guid," +// 0
                                "linked_notes.title," +// 1
                                "linked_notes.created," +// 2
                                "linked_notes.cached," +// 3
                                "snippets_table.snippet," +// 4
                                "linked_resources.guid," +
                                "search_index.keywords," +
                                "linked_notes.linked_notebook_guid" + // 7 (!)
                                " FROM linked_notes" +
                                " INNER JOIN" +
                                " search_index ON linked_notes.guid=search_index.note_guid" +
                                " LEFT JOIN" +
                                " snippets_table ON linked_notes.guid=snippets_table.note_guid" +
                                " LEFT JOIN" +
                                " linked_resources ON linked_notes.guid=linked_resources.note_guid" +
                                " WHERE linked_notes.is_active=1 " +
                                " GROUP BY linked_notes.guid", null);
                LOGGER.info("***** APPINDEXSERVICE: linked query done for " + cursor.getCount() + " entries after " + TimeUtils.millisToSeconds(System.currentTimeMillis() -start) + " seconds");
                while (cursor.moveToNext()) {
                    String keywords = cursor.getString(6);
                    String hash = cursor.getString(5);
                    String content = cursor.getString(4);
                    String notebookGuid = cursor.getString(7);
                    // A non-null notebook guid is what makes the full update pick the linked
                    // thumbnail URI and the linked form of the note link.
                    update(account, cursor.getString(0), notebookGuid, keywords, cursor.getString(1), content, hash, new Date(cursor.getLong(2)), cursor.getInt(3) > 0);
                }
            } catch (Exception e) {
                LOGGER.error("***** APPINDEXSERVICE: error ", e);
            } finally {
                if (cursor != null) {
                    try {
                        cursor.close();
                    } catch (Exception e1) {
                        // ignore silently
                    }
                }
            }
            LOGGER.info("***** APPINDEXSERVICE: done! ");
        }

        @Override
        public void update(@NonNull AppAccount account, String guid) {
            try {
                update(account, guid, account.notes().isLinkedNote(guid));
            } catch (Exception e) {
                LOGGER.error("update(): APPINDEX: failed " + guid, e);
            }
        }

        @Override
        public void update(@NonNull AppAccount account, String guid, boolean isLinked) {
            // Keywords come from the note's offline search data before the row-reading overload
            // runs.
            String keywords = OfflineSearchUtil.getAllKeywords(account, guid);
            update(account, guid, isLinked, keywords);
        }

        @Override
        public void update(@NonNull AppAccount account, String guid, boolean isLinked, String keywords) {
            Uri uri = EvernoteContract.getBaseNoteUri(false, isLinked);
            NotesHelper notesHelper = NotesHelper.create(account, uri, guid);
            try {
                String notebookGuid = isLinked ? notesHelper.getNotebookGuid(0) : null;
                String title = notesHelper.getTitle(0);
                String content = notesHelper.getSnippet(0);
                ArrayList<Uri> resourceUris = notesHelper.getResourceHashUris(0);
                String hash = null;
                try {
                    // Only the first resource URI is used; a failure reading it leaves hash null,
                    // so the note is still indexed, only without a thumbnail.
                    if (!ArraysUtil.isEmpty(resourceUris)) {
                        hash = resourceUris.get(0).toString();
                    }
                } catch (Exception e) {
                    LOGGER.error("update(): APPINDEX: failed to get resource hash " + guid, e);
                }

                update(account, guid, notebookGuid, keywords, title, content, hash, new Date(notesHelper.getDateCreatedMs(0)), notesHelper.isCached(0));
            } catch (Exception e) {
                LOGGER.error("update(): APPINDEX: failed " + guid, e);
            } finally {
                if (notesHelper != null) {
                    try {
                        notesHelper.clean();
                    } catch (Exception e) {
                        // ignore silently
                    }
                }
            }
        }

        /**
         * Builds the note document and submits it; the returned task completes later and its
         * listeners only log, so the caller never sees an indexing failure. Example: a personal
         * note with a resource (notebookGuid null, hash non-null) gets the ThumbnailData content
         * URI for its guid, prefixed with the account's user id, as its image.
         */
        public void update(@NonNull AppAccount account, final String guid, String notebookGuid, String keywords, String title, String content, @Nullable String hash, Date created, boolean isCached) {
            // This URL is the key of the indexed entry; remove rebuilds it the same way to delete
            // the entry.
            final String url = getNoteLink(account, guid, notebookGuid);

            LOGGER.debug("xxxxxxxxx APPINDEXUPDATE: update()" + guid + " / " + hash + " / " + SystemUtils.getCurrentStackTraceAsString(3, true));

            DigitalDocumentBuilder docBuilder = Indexables.noteDigitalDocumentBuilder().setUrl(url).setName(title).setDateCreated(created);
            // A null snippet leaves the text unset.
            if (content != null) {
                docBuilder.setText(content);
            }

            Uri imageUri = null;
            if (hash != null) {
                imageUri = EvernoteContract.prependUserId((notebookGuid != null
                        ? EvernoteContract.LinkedThumbnailData.getContentUri(guid)
                        : EvernoteContract.ThumbnailData.getContentUri(guid)), account.getUserId());
            } else if (Pref.Test.APPINDEX_USE_GENERIC_IMAGE.getValue()) {
                String generic = "http://freedesignfile.com/upload/2012/10/Shopping-3.jpg";
                imageUri = Uri.parse(generic);
            }
            if (imageUri != null) {
                docBuilder.setImage(imageUri.toString());
                if(shouldPrintLogs()){
                    LOGGER.debug("%%% " + "APPINDEXUPDATE: " + imageUri);
                }
            }

            // Works-offline follows the note's cached flag.
            docBuilder.setMetadata(new Indexable.Metadata.Builder().setWorksOffline(isCached));

            Indexable app = docBuilder.build();
            Task<Void> result;
            result = FirebaseAppIndex.getInstance().update(app);

            // Set callbacks
            result.addOnSuccessListener(new OnSuccessListener<Void>() {
                @Override
                public void onSuccess(Void aVoid) {
                    if(shouldPrintLogs()){
                        LOGGER.debug("update(): APPINDEX: Successfully indexed: " + guid + ", url: " + url);
                    }
                }
            });

            result.addOnFailureListener(new OnFailureListener() {
                @Override
                public void onFailure(@NonNull Exception e) {
                    LOGGER.error("update(): APPINDEX: Error when indexing: " + guid + ", url: " + url, e);
                }
            });

            if(shouldPrintLogs()){
                LOGGER.debug("update(): APPINDEX: " + guid + "," + (notebookGuid != null));
            }

        }

        @Override
        public void remove(@NonNull AppAccount account, String guid) {
            try {
                remove(account, guid, account.notes().isLinkedNote(guid));
            } catch (Exception e) {
                LOGGER.error("remove(): APPINDEX: failed " + guid, e);
            }
        }

        @Override
        public void remove(@NonNull AppAccount account, String guid, boolean isLinked) {
            Uri uri = EvernoteContract.getBaseNoteUri(false, isLinked);
            NotesHelper notesHelper = NotesHelper.create(account, uri, guid);
            try {
                String notebookGuid = isLinked ? notesHelper.getNotebookGuid(0) : null;
                final String url = getNoteLink(account, guid, notebookGuid);
                // The removal finishes later; its listeners only log the outcome.
                final Task<Void> task = FirebaseAppIndex.getInstance().remove(url);

                task.addOnSuccessListener(new OnSuccessListener<Void>() {
                    @Override
                    public void onSuccess(Void aVoid) {
                        LOGGER.debug("remove(): APPINDEX: Successfully indexed: " + guid + ", url: " + url);
                    }
                });

                task.addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        LOGGER.error("remove(): APPINDEX: Error when indexing: " + guid + ", url: " + url, e);
                    }
                });
            } catch (Exception e) {
                LOGGER.error("remove(): APPINDEX: failed " + guid, e);
            } finally {
                if (notesHelper != null) {
                    try {
                        notesHelper.clean();
                    } catch (Exception e) {
                        // ignore silently
                    }
                }
            }
        }

        /**
         * Every index URL in this class comes from here, with null for personal notes, so update
         * and remove agree on the key.
         */
        public final String getNoteLink(@NonNull AppAccount account, String guid, String notebookGuid) {
            return account.notes().getNoteLink(guid, notebookGuid);
        }

        @Override
        public void removeAllIndicesForAccount(AppAccount account) {
            try {
                removeIndicesForAccountImpl(account, false);
                removeIndicesForAccountImpl(account, true);
            } catch (IOException e) {
                LOGGER.error("Failed to remove index for " + account.getUserId());
            }
        }

        /**
         * Fetches every guid in the chosen table, with no is_active filter, so inactive notes are
         * removed too, then calls remove for each guid. Each call reads that note's row and sends
         * one removal, and failures inside remove's try are logged there.
         */
        public final void removeIndicesForAccountImpl(AppAccount account, boolean isLinked) throws IOException {
            String table;
            if (isLinked) {
                table = "linked_notes";
            } else {
                table = "notes";
            }

            List<String> guids = ENQueryBuilder.db(table).projection("guid").fetch(account).toList(Converter.STRING);

            for (String guid : guids) {
                remove(account, guid, isLinked);
            }
        }

        @Override
        public void removeAllPrivateIndex() {
            LOGGER.info("removeAllPrivateIndex(): APPINDEX: Removing all indexed app URLs " + SystemUtils.getCurrentStackTraceAsString(5));
            try {
                FirebaseAppIndex.getInstance().removeAll();
            } catch (Exception e) {
                LOGGER.error("removeAllPrivateIndex(): APPINDEX: failed ", e);
            }
        }

        @Override
        public void forceOfflineSearchIndex() {
            LOGGER.info("forceOfflineSearchIndex(): APPINDEX: " + "forcing app index");
            OfflineSearchUtil.forceSearchIndexing(Global.accountManager().getAccount());
        }

    }

    /**
     * Chosen when the feature is unavailable for every account; every method does nothing, so
     * callers need not check the feature themselves.
     */
    public static class DummyAppIndexer implements AppIndexerInterface {
        @Override
        public void update(@NonNull AppAccount account, String guid) {

        }

        @Override
        public void update(@NonNull AppAccount account, String guid, boolean isLinked) {

        }

        @Override
        public void update(@NonNull AppAccount account, String guid, boolean isLinked, String keywords) {

        }

        @Override
        public void remove(@NonNull AppAccount account, String guid) {

        }

        @Override
        public void remove(@NonNull AppAccount account, String guid, boolean isLinked) {

        }

        @Override
        public void addNote(@NonNull AppAccount account, String guid, boolean isLinked) {

        }

        @Override
        public void reindexAll(@NonNull AppAccount account) {

        }

        @Override
        public void logStart(@NonNull AppAccount account, String guid, boolean isLinked) {

        }

        @Override
        public void logEnd(@NonNull AppAccount account, String guid, boolean isLinked) {

        }

        @Override
        public void removeAllIndicesForAccount(AppAccount account) {
        }

        @Override
        public void removeAllPrivateIndex() {
        }

        @Override
        public void forceOfflineSearchIndex() {
        }
    }
}

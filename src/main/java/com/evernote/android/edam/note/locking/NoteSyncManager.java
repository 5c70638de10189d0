/*
 * Moves single notes between the server and the local store for an account, through one shared
 * instance. downloadNote fetches note metadata using NOTE_RESULT_SPEC, updateLocalNote writes a
 * fetched note into local storage and refreshes its cached HTML and ENML, and updateServerNote
 * uploads a dirty local note. An upload runs in a fixed order: read the dirty flag, check
 * permissions, upload tags, upload notebooks if the note has never synced, then upload the note
 * and broadcast the outcome. Reads and changes of local note data are bracketed by DraftManager
 * lockEditing and unlockEditing on the note guid.
 */
package com.evernote.android.edam.note.locking;

import android.content.Context;
import android.content.Intent;

import androidx.annotation.NonNull;

import com.evernote.Evernote;
import com.evernote.android.arch.log.compat.Logger;
import com.evernote.client.AppAccount;
import com.evernote.client.BaseSession;
import com.evernote.client.BusinessSession;
import com.evernote.client.EvernoteService;
import com.evernote.client.EvernoteSession;
import com.evernote.client.LinkedNotebookSession;
import com.evernote.client.NoteStoreSyncConnection;
import com.evernote.client.SyncConnection;
import com.evernote.client.SyncService;
import com.evernote.client.SyncServiceUtils;
import com.evernote.database.type.RemoteNotebook;
import com.evernote.edam.notestore.NoteResultSpec;
import com.evernote.edam.notestore.NoteStore;
import com.evernote.edam.type.LinkedNotebook;
import com.evernote.edam.type.Note;
import com.evernote.edam.type.NotebookRestrictions;
import com.evernote.note.composer.draft.DraftManager;
import com.evernote.provider.ProviderUtils;
import com.evernote.ui.helper.Permissions;
import com.evernote.ui.helper.PermissionsHelper;
import com.evernote.util.Global;

import ext.android.content.ContextKt;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * A class that manages synchronization of notes between the local and remote client
 */
public class NoteSyncManager {

    /**
     * Holds the server and client copies of a note whose update sequence numbers disagree;
     * updateServerNote rethrows it without sending the SYNC_ERROR broadcast.
     */
    public static class NoteUsnMismatchException extends RuntimeException {

        public Note mServerNote;
        public Note mClientNote;

        public NoteUsnMismatchException(Note serverNote, Note clientNote) {
            mServerNote = serverNote;
            mClientNote = clientNote;
        }
    }

    public static final Logger LOGGER = Logger.getLogger("NoteSyncManager");

    public static NoteSyncManager sSingleton = new NoteSyncManager();

    // note properties without content or resource data
    public static final NoteResultSpec NOTE_RESULT_SPEC = new NoteResultSpec();

    static {
        // Shared notes are included, while content and all resource data, alternate data and
        // recognition are left out, so downloads return only note properties.
        NOTE_RESULT_SPEC.setIncludeSharedNotes(true);
        NOTE_RESULT_SPEC.setIncludeContent(false);
        NOTE_RESULT_SPEC.setIncludeResourcesAlternateData(false);
        NOTE_RESULT_SPEC.setIncludeResourcesData(false);
        NOTE_RESULT_SPEC.setIncludeResourcesRecognition(false);
    }

    public static NoteSyncManager getInstance() {
        return sSingleton;
    }

    /**
     * Download a note from the server
     *
     * @param account the account with which the note is associated
     * @param guid    the {@link Note} guid from the server
     * @return the note, without content
     * @throws Exception if the download fails
     */
    public Note downloadNote(@NonNull AppAccount account, String guid) throws Exception {
        LOGGER.debug("lock:downloadNote: downloading note from server guid =" + guid);
        // The session is picked from the note guid and account, and that one session supplies both
        // the connection and the authentication token.
        final BaseSession session = PermissionsHelper.getReadSession(guid, account);
        SyncConnection connection = null;

        try {
            // If opening the connection throws, connection stays null and the finally block skips
            // close; otherwise the connection is closed whether or not the fetch succeeds.
            connection = session.getSyncConnection();
            return ((NoteStore.Client) connection.getClient())
                    .getNoteWithResultSpec(session.getAuthenticationToken(), guid, NOTE_RESULT_SPEC);
        } finally {
            if (connection != null) {
                connection.close();
            }
        }
    }

    /**
     * Updates the local note with the argument remote note
     *
     * @param account        The associated account
     * @param localGuid      the local Note guid
     * @param remoteNote     the Note to update with  argument guid
     * @param linked         whether the note is in a linked notebook
     * @param business       whether the note is a business note
     * @param session        the session for {@link com.evernote.edam.notestore.NoteStore} operations
     * @param syncConnection the connection used for personal notes
     * @param notebookGuid   the guid of the note's notebook
     * @param restriction    the restrictions of the linked notebook
     * @param clearEnml      whether to clear and re-download the cached enml
     * @param linkedNotebookGuid passed on when updating linked notes
     * @throws Exception if the update fails
     */
    public void updateLocalNote(@NonNull AppAccount account, String localGuid, Note remoteNote, boolean linked, boolean business,
                                BaseSession session, NoteStoreSyncConnection syncConnection, String notebookGuid, NotebookRestrictions restriction, boolean clearEnml, String linkedNotebookGuid) throws Exception {
        LOGGER.debug("lock:updateLocalnote: guid =" + localGuid + " linked =" + linked + " business =" + business);
        Context context = Evernote.getEvernoteApplicationContext();

        ArrayList<Note> remoteNotes = new ArrayList<>();
        // The sync utilities are called with lists, so the single remote note is wrapped in a
        // one-element list.
        remoteNotes.add(remoteNote);

        // Business is tested first, so a note flagged both business and linked takes the business
        // path.
        if (business) {
            HashMap<String, RemoteNotebook> guidToBizNotebookMap = new HashMap<>();
            // blockingGet waits on the calling thread for the notebook lookup; the result is cast
            // to RemoteNotebook and keyed by its own guid, giving a one-entry map.
            RemoteNotebook bizNotebook = (RemoteNotebook) account.notebooks().getRemoteNotebook(notebookGuid).blockingGet();
            guidToBizNotebookMap.put(bizNotebook.getGuid(), bizNotebook);
            SyncServiceUtils.updateBusinessNotes(context, account, remoteNotes, guidToBizNotebookMap, (BusinessSession) session);
        } else if (linked) {
            // Linked notes also pass on the caller's notebook restrictions and linked notebook
            // guid.
            SyncServiceUtils.updateLinkedNotes(context, account, remoteNotes, notebookGuid, session, restriction, linkedNotebookGuid);
        } else {
            SyncServiceUtils.updateNotes(account, remoteNotes, session, syncConnection);
        }


        // if the note isn't cached, clear the html, and the enml too if requested
        if (!account.notes().isNoteCached(localGuid, linked)) {
            ProviderUtils.clearHtml(account, localGuid, linked);

            if (clearEnml) {
                NoteSyncLogHelper.debugWithPrefix("clearing enml:", localGuid, LOGGER);

                try {
                    // The editing lock is held while the ENML is cleared, and finally releases it
                    // even if clearing throws.
                    DraftManager.getInstance().lockEditing(localGuid);
                    ProviderUtils.clearEnml(account, localGuid, linked);
                } finally {
                    DraftManager.getInstance().unlockEditing(localGuid);
                }

                // After clearing, the note body is downloaded again, by the linked or the personal
                // route depending on linked.
                if (linked) {
                    account.getFileHelper().downloadLinkedNote(localGuid);
                } else {
                    account.getFileHelper().downloadNote(localGuid, false);
                }
            }
        }
    }

    /**
     * Passes null for both flags so the other overload looks up the note type itself.
     */
    public void updateServerNote(@NonNull AppAccount account, String guid, boolean lockAttempted) throws Exception {
        updateServerNote(account, guid, null, null, lockAttempted);
    }

    public void updateServerNote(@NonNull AppAccount account, String guid, Boolean linked, Boolean business, boolean lockAttempted) throws Exception {
        LOGGER.debug("lock:updateServernote: guid =" + guid + " linked =" + linked + " business =" + business);
        Context context = Evernote.getEvernoteApplicationContext();

        // If either flag is null, both are derived from the stored note type, replacing any value
        // that was passed: LINKED gives linked true and business false, BUSINESS gives both true,
        // and anything else gives both false.
        if (linked == null || business == null) {
            switch (account.notes().getNoteType(guid)) {
                case LINKED:
                    linked = true;
                    business = false;
                    break;
                case BUSINESS:
                    linked = business = true;
                    break;
                default:
                    linked = business = false;
                    break;
            }
        }

        boolean dirty;
        try {
            // The dirty flag is read while the editing lock is held, and the lock is released
            // before any network work starts.
            DraftManager.getInstance().lockEditing(guid);
            dirty = account.notes().isNoteDirty(guid, linked);

        } finally {
            DraftManager.getInstance().unlockEditing(guid);
        }

        // only update if dirty
        if (!dirty) {
            LOGGER.debug("lock:updateServerNote note is not dirty");
            return;
        }

        Permissions permissions = PermissionsHelper.getPermissions(account, guid);
        // Without content update permission the method logs an error and returns normally, with no
        // exception and no broadcast.
        if (permissions.mNoUpdateContent) {
            LOGGER.error("user does not have permissions to update this note.");
            return;
        }

        // The session type steers every later branch: types 0 and 1 each have their own tag and
        // note upload paths, and type 2 uploads no tags and picks its note path from linked.
        int sessionType = permissions.mUpdateContentSession;
        BaseSession session = PermissionsHelper.getSession(sessionType, guid, account);



        NoteStoreSyncConnection connection = null;
        try {
            connection = session.getSyncConnection();
            // upload tags
            if (sessionType == 0) {
                // Tags go up before the note, on the same session and connection.
                SyncService.uploadTags(true, account, session, connection);
            } else if (sessionType == 1) {
                // A type 1 session uploads business tags only for business notes; linked
                // non-business notes upload no tags here.
                if (business) {
                    SyncService.uploadBusinessTags(account, (BusinessSession) session, connection, true);
                }
            }

            // sync the notebook if we need to
            if (account.notes().getCurrentUsn(guid) <= 0 && account.notes().getNotebookUsn(guid, linked) <= 0) {

                // make sure notebook is synced to server
                if (!linked) {
                    SyncService.uploadNotebooks(account, true, session, connection);
                } else {
                    // Linked notebooks are uploaded through a separate personal session from
                    // EvernoteService, whose own connection is closed in the inner finally, apart
                    // from the outer connection.
                    NoteStoreSyncConnection leveredConnection = null;
                    try {
                        EvernoteSession leveredSession = EvernoteService.getSession(context, account.info());
                        leveredConnection = leveredSession.getSyncConnection();
                        SyncService.uploadLinkedNotebooks(account, true, true,
                                leveredSession, leveredConnection);
                    } finally {
                        if (leveredConnection != null) {
                            leveredConnection.close();
                        }
                    }

                }
            }

            LOGGER.debug("lock:updateServerNote now uploading note");
            //now upload the note
            try {
                // The editing lock covers the whole note upload and both broadcasts, and the
                // finally releases it on success and failure alike.
                DraftManager.getInstance().lockEditing(guid);
                if (sessionType == 0) {
                    SyncService.uploadNotes(account, true, session, connection, guid, lockAttempted);
                } else if (sessionType == 1) {
                    // Type 1 uploads through the linked notebook session directly, and also passes
                    // a personal session fetched from EvernoteService.
                    SyncService.uploadLinkedNotebookNotes(account, account.notebooks().loadLinkedNotebookFromNote(guid), true, (LinkedNotebookSession) session, null,
                            connection, true, EvernoteService.getSession(context, account.info()), guid, lockAttempted);
                } else if (sessionType == 2) {
                    // Type 2 with a linked note builds the linked notebook session from the
                    // personal session and passes the current session alongside it.
                    if (linked) {
                        LinkedNotebook ln = account.notebooks().loadLinkedNotebookFromNote(guid);
                        EvernoteSession levereSession = EvernoteService.getSession(context, account.info());
                        SyncService.uploadLinkedNotebookNotes(account, ln, true, levereSession.getLinkedNotebookSession(context, ln), session,
                                connection, true, levereSession, guid, lockAttempted);
                    } else {
                        SyncService.uploadNotes(account, true, session, connection, guid, lockAttempted);
                    }
                }
                // The ordered SYNC_DONE broadcast is sent only after the upload call returns
                // without throwing. It carries the finish time, a success flag and the account.
                Intent intent = new Intent("com.obnevio.everconnection.action.SYNC_DONE");
                intent.putExtra("time_finished", System.currentTimeMillis());
                intent.putExtra("success", true);
                Global.accountManager().putAccount(intent, account);
                ContextKt.sendOrderedEvernoteBroadcast(context, intent);
            } catch (Exception e) {
                // A USN mismatch skips the SYNC_ERROR broadcast, while any other exception
                // broadcasts its class name and message. In both cases the exception is rethrown
                // to the caller, and the finally still releases the editing lock.
                if (!(e instanceof NoteUsnMismatchException)) {
                    Intent intent = new Intent("com.obnevio.everconnection.action.SYNC_ERROR");
                    intent.putExtra("type", e.getClass().getName());
                    intent.putExtra("message", e.getMessage());
                    intent.putExtra("time_finished", System.currentTimeMillis());
                    Global.accountManager().putAccount(intent, account);
                    ContextKt.sendOrderedEvernoteBroadcast(context, intent);
                }
                throw e;
            } finally {
                DraftManager.getInstance().unlockEditing(guid);
            }
        } finally {
            // The outer connection is closed after the tag, notebook and note steps, also when any
            // of them throws.
            if (connection != null) {
                connection.close();
            }
        }
        LOGGER.debug("lock:updateServerNote uploaded note");

    }

    /**
     * Uses the caller's session and connection and does not close the connection, so the caller
     * keeps ownership of it.
     */
    public Note downloadNote(String guid, BaseSession session, NoteStoreSyncConnection connection) throws Exception {
        return connection.getClient().getNoteWithResultSpec(session.getAuthenticationToken(), guid, NOTE_RESULT_SPEC);
    }

}

/*
 * Wraps an existing EvernoteSession so one note can be handled through a second note store URL,
 * reusing the parent's user, utility URL, logged-in account and sync connection. The constructor
 * takes everything but the note store URL and optional token from the parent session.
 * Re-authentication is turned off, so the token given at construction is kept for the session's
 * life. Emailing a note first reads it from the local database with loadSingleNote, then sends it
 * over the parent's connection with the parent's token.
 */
package com.evernote.client;

import android.content.Context;
import android.database.Cursor;

import androidx.annotation.Nullable;

import com.evernote.android.arch.log.compat.Logger;
import com.evernote.edam.error.EDAMNotFoundException;
import com.evernote.edam.error.EDAMSystemException;
import com.evernote.edam.error.EDAMUserException;
import com.evernote.edam.notestore.NoteEmailParameters;
import com.evernote.edam.notestore.NoteStore;
import com.evernote.edam.type.Note;
import com.evernote.publicinterface.EvernoteContract;
import com.evernote.thrift.TException;

import java.util.List;

/**
 * Evernote session used for a note that is contained in a linked notebook (single notebook sharing).
 * The BaseSession class for more details on how to create a session.
 *
 */
public class SingleSession extends BaseSession {

    public static final Logger LOGGER = Logger.getLogger("LinkedNotebookSession");

    public EvernoteSession mEvernoteSession;
    public Context mContext;

    public SingleSession(Context context, String noteStoreUrl, EvernoteSession evernoteSession)
            throws TException, UnsupportedClientChecker.ClientUnsupportedException, EDAMUserException, EDAMSystemException, EDAMNotFoundException {
        // Falls back to the parent session's own authentication token when no separate one is
        // given.
        this(context, noteStoreUrl, evernoteSession, evernoteSession.getAuthenticationToken());
    }

    public SingleSession(Context context, String noteStoreUrl, EvernoteSession evernoteSession, String authToken)
            throws TException, UnsupportedClientChecker.ClientUnsupportedException, EDAMUserException, EDAMSystemException, EDAMNotFoundException {
        super(evernoteSession.getServiceUrl(), evernoteSession.getUserStoreUrl());
        mEvernoteSession = evernoteSession;
        mNoteStoreUrl = noteStoreUrl;
        // The web prefix is everything before the first "notestore", so "a/b/notestore" gives
        // "a/b/"; a URL without that text makes indexOf return -1 and substring throws.
        mWebPrefixUrl = noteStoreUrl.substring(0, noteStoreUrl.indexOf("notestore"));
        mUser = evernoteSession.getUser();
        mAuthToken = authToken;
        // The parent's utility URL must be copied before updateUtilityUrl runs, since that call
        // then works from this value.
        mUtilityUrl = evernoteSession.mUtilityUrl;
        updateUtilityUrl();
        mContext = context;
    }

    /**
     * Always false, so callers never ask this session to re-authenticate; refreshAuthentication
     * below does nothing.
     */
    @Override
    public boolean needReauthentication() {
        return false;
    }

    @Override
    public void refreshAuthentication() throws EDAMUserException, EDAMSystemException, TException, EDAMNotFoundException {
        // no need to implement, we can't reauth for another user like this
    }

    /**
     * Send a note by e-mail.
     *
     * @param message The message text to send.
     * @throws EDAMUserException     If an EDAM exception is thrown
     * @throws EDAMSystemException   If an EDAM exception is thrown
     * @throws EDAMNotFoundException If an EDAM exception is thrown
     * @throws TException            If an EDAM exception is thrown
     */
    @Override
    public void emailNote(String noteGuid, List<String> toAddresses, List<String> ccAddresses, String subject, String message)
            throws EDAMUserException, EDAMSystemException, EDAMNotFoundException, TException {
        // The note comes from the local store, not the server; it is null if there is no logged-in
        // account or no matching active note.
        Note note = loadSingleNote(noteGuid);
        NoteEmailParameters parameters = new NoteEmailParameters();
        parameters.setNote(note);
        parameters.setToAddresses(toAddresses);
        parameters.setCcAddresses(ccAddresses);
        parameters.setSubject(subject);
        parameters.setMessage(message);
        SyncConnection connection = null;
        try {
            // The connection and token are the parent session's, not this session's URL or
            // authToken.
            connection = mEvernoteSession.getSyncConnection();
            NoteStore.Client client = (NoteStore.Client) connection.getClient();
            client.emailNote(mEvernoteSession.getAuthenticationToken(), parameters);
        } finally {
            if (connection != null) {
                // Closed in finally so the connection is released even when the remote call
                // throws.
                connection.close();
            }
        }
    }

    /**
     * Returns null when there is no logged-in account, when no active note has this guid, or when
     * the query or conversion throws; each failure except the missing account is logged.
     */
    public final Note loadSingleNote(String guid) {
        AppAccount account = getLoggedInAccount();
        if (account == null) {
            return null;
        }
        Cursor cursor = null;
        Note note = null;
        try {
            cursor = account.getQueryHelper().query(
                    EvernoteContract.Notes.CONTENT_URI_ACTIVE,
                    null,
                    "guid=?",
                    new String[]{guid},
                    null
            );
            // Only the first matching row is read.
            if (cursor != null && cursor.moveToFirst()) {
                note = SyncService.createEdamNote(account, cursor, true);
            } else {
                LOGGER.error("linked note not found: " + guid);
            }
        } catch (Exception e) {
            LOGGER.error("Unable to load linked note: " + guid, e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return note;
    }

    @Nullable
    @Override
    public AppAccount getLoggedInAccount() {
        return mEvernoteSession.getLoggedInAccount();
    }
}

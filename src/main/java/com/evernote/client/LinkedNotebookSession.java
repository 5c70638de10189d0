/*
 * Authenticates to a notebook shared from another account and runs note store calls against it, on
 * top of a main EvernoteSession that supplies the service URLs, the logged-in account and the
 * token used to sign in. The constructor takes the linked notebook's note store and web URLs and
 * then calls refreshAuthentication. That method, under mUserStoreLock, trades the main token for a
 * shared-notebook token and rewrites the URLs, user and token kept in the base session.
 * getLinkInfo uses that shared connection and token, while emailNote reads the note from the local
 * database and sends it through the main session's connection and token.
 */
package com.evernote.client;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.evernote.android.arch.log.compat.Logger;
import com.evernote.edam.error.EDAMNotFoundException;
import com.evernote.edam.error.EDAMSystemException;
import com.evernote.edam.error.EDAMUserException;
import com.evernote.edam.notestore.NoteEmailParameters;
import com.evernote.edam.notestore.NoteStore;
import com.evernote.edam.type.LinkedNotebook;
import com.evernote.edam.type.Note;
import com.evernote.edam.userstore.AuthenticationResult;
import com.evernote.publicinterface.EvernoteContract;
import com.evernote.thrift.TException;

import java.io.IOException;
import java.util.List;

public class LinkedNotebookSession extends BaseSession {

    /**
     * Takes three placeholders, filled in order with the shard id and the values of the n and
     * shareKey query parameters.
     */
    public static final String SHARE_URI_FORMAT_BUSINESS = "/shard/%s/MSharing.action?n=%s&shareKey=%s";

    public static final Logger LOGGER = Logger.getLogger("LinkedNotebookSession");

    /**
     * The notebook being accessed; whether it has a shared notebook global id or a URI decides
     * what refreshAuthentication does.
     */
    private LinkedNotebook mLinkedNotebook;

    /**
     * Parent session: supplies the service URLs, the logged-in account and the token that is
     * traded for this session's shared token.
     */
    public EvernoteSession mEvernoteSession;

    public Context mContext;

    public LinkedNotebookSession(Context context, LinkedNotebook ln, EvernoteSession esession) throws TException, UnsupportedClientChecker.ClientUnsupportedException, EDAMUserException, EDAMSystemException, EDAMNotFoundException {
        // Service and user store URLs come from the main session; the note store and web URLs are
        // then replaced by the linked notebook's own.
        super(esession.getServiceUrl(), esession.getUserStoreUrl());

        mLinkedNotebook = ln;
        mEvernoteSession = esession;

        if (mLinkedNotebook != null) {
            mNoteStoreUrl = ln.getNoteStoreUrl();
            mWebPrefixUrl = ln.getWebApiUrlPrefix();
            // Runs only after both URLs are replaced, the same order refreshAuthentication keeps.
            updateUtilityUrl();
        }

        mContext = context;
        // Signs in at once, so when the linked notebook has a shared notebook global id the new
        // session already holds the shared token; any sign-in failure propagates out of the
        // constructor.
        refreshAuthentication();
    }

    @Override
    public void emailNote(String noteGuid, List<String> toAddresses,
                          List<String> ccAddresses, String subject, String message)
            throws EDAMUserException, EDAMSystemException, EDAMNotFoundException, TException {
        // Looked up in the local linked notes table by note guid and this notebook's guid; null if
        // no account is logged in, no row matches or the read fails.
        Note linkedNote = loadLinkedNote(noteGuid, mLinkedNotebook.getGuid());
        NoteEmailParameters emailParameters = new NoteEmailParameters();
        emailParameters.setNote(linkedNote);
        emailParameters.setToAddresses(toAddresses);
        emailParameters.setCcAddresses(ccAddresses);
        emailParameters.setSubject(subject);
        emailParameters.setMessage(message);

        SyncConnection sc = null;
        try {
            // Sent through the main session's connection with the main session's token, not this
            // session's shared token.
            sc = mEvernoteSession.getSyncConnection();
            ((NoteStore.Client) sc.getClient()).emailNote(mEvernoteSession.getAuthenticationToken(), emailParameters);
        } finally {
            if (sc != null) {
                sc.close();
            }
        }
    }

    @Override
    public LinkedNotebookLinkInfo getLinkInfo(LinkedNotebook ln) throws EDAMUserException,
            TException, EDAMSystemException, EDAMNotFoundException {
        NoteStoreSyncConnection sc = null;
        try {
            sc = getSyncConnection();
            NoteStore.Client client = sc.getClient();
            String notebookGuid = null;
            String originalNotebookGuid;

            // An original notebook guid known locally for this linked notebook is used directly;
            // otherwise the shared notebook record is fetched with the shared token and its
            // notebook guid is used.
            if (getLoggedInAccount() != null) {
                originalNotebookGuid = getLoggedInAccount().notebooks().getOriginalNotebookGuid(ln.getGuid());
            } else {
                originalNotebookGuid = null;
            }

            LinkedNotebookLinkInfo info = new LinkedNotebookLinkInfo(ln);
            if (originalNotebookGuid == null) {
                info.sharedNotebook = client.getSharedNotebookByAuth(getAuthenticationToken());
                notebookGuid = info.sharedNotebook.getNotebookGuid();
            } else {
                notebookGuid = originalNotebookGuid;
            }
            // Both branches end here: the owner's notebook is read through the shared connection
            // with the shared token.
            info.ownerNotebook = client.getNotebook(getAuthenticationToken(), notebookGuid);

            return info;
        } finally {
            if (sc != null) {
                sc.close();
            }
        }
    }

    @Override
    @Nullable
    public AppAccount getLoggedInAccount() {
        // Delegates to the main session; null when no account is logged in, which loadLinkedNote
        // and getLinkInfo both check.
        return mEvernoteSession.getLoggedInAccount();
    }

    public final Note loadLinkedNote(String linkedNoteGuid, String linkedNotebookGuid) {
        Note linkedNote = null;
        Cursor cursor = null;

        AppAccount account = getLoggedInAccount();
        if (account == null) {
            return null;
        }

        try {
            // Matches on both guids, so a note guid is found only inside the given linked
            // notebook; only the first row is used.
            cursor = account.getQueryHelper().query(EvernoteContract.LinkedNotes.CONTENT_URI, null,
                    "guid=? AND linked_notebook_guid=?",
                    new String[] {linkedNoteGuid, linkedNotebookGuid}, null);
            if (cursor != null && cursor.moveToFirst()) {
                linkedNote = SyncService.createLinkedEdamNote(account, cursor, true);
            } else {
                LOGGER.error("linked note not found: " + linkedNoteGuid +
                        ", from linked notebook: " + linkedNotebookGuid);
            }
        } catch (IOException e) {
            LOGGER.error("Unable to load linked note: " + linkedNoteGuid +
                    ", from linked notebook: " + linkedNotebookGuid, e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        // Null when no account is logged in, the row is missing or the read threw IOException; the
        // last two cases are logged, not thrown.
        return linkedNote;
    }

    @Override
    public boolean needReauthentication() {
        // True if either session needs it; the main session is asked first and short-circuits the
        // check.
        return mEvernoteSession.needReauthentication() || super.needReauthentication();
    }

    @Override
    public void refreshAuthentication() throws EDAMUserException, EDAMSystemException,
            TException, EDAMNotFoundException {
        // Holding the user store lock keeps concurrent refreshes from interleaving their writes to
        // the user, URLs and token.
        synchronized (mUserStoreLock) {
            AuthenticationResult authResult;

            SyncConnection sc = null;
            try {
                // If we know this is shared, sign into it.
                // Otherwise a share URI is required.
                if (mLinkedNotebook.isSetSharedNotebookGlobalId()) {
                    sc = getSyncConnection();
                    authResult = ((NoteStore.Client) sc.getClient()).authenticateToSharedNotebook(
                            mLinkedNotebook.getSharedNotebookGlobalId(),
                            mEvernoteSession.getAuthenticationToken());
                    // Stored as a remaining lifetime: an expiration of 1,000,000 with a current
                    // time of 400,000 gives 600,000.
                    setAuthExpired(authResult.getExpiration() - authResult.getCurrentTime());
                    mUser = authResult.getUser();
                    mNoteStoreUrl = authResult.getNoteStoreUrl();
                    mWebPrefixUrl = authResult.getWebApiUrlPrefix();
                    mAuthToken = authResult.getAuthenticationToken();
                    storeUrls(authResult.getUrls());
                    updateUtilityUrl();
                    // Runs last, after the user, URLs and token have all been replaced.
                    userInfoUpdated();
                } else if (TextUtils.isEmpty(mLinkedNotebook.getUri())) {
                    LOGGER.debug("share key is null, throwing an exception");
                    throw new EDAMUserException();
                }
            } finally {
                if (sc != null) {
                    sc.close();
                }
            }
        }
    }
}

/*
 * Runs Evernote note store calls for a business account, using a business token got by exchanging
 * the personal session's token. refreshAuthentication fills the inherited token, user and URL
 * fields, and the other calls send that token over short-lived sync connections that are closed in
 * finally blocks. A few operations, such as linking a new business notebook or listing linked
 * notebooks, cross back to the personal session held in mEvernoteSession. getLinkInfo resolves a
 * linked notebook to its shared and owner notebooks, and it has special handling for a misleading
 * SHARD_UNAVAILABLE error. Two test preferences can force one reauthentication or simulate SSO
 * failures.
 */
package com.evernote.client;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.evernote.Pref;
import com.evernote.android.arch.log.compat.Logger;
import com.evernote.edam.error.EDAMErrorCode;
import com.evernote.edam.error.EDAMNotFoundException;
import com.evernote.edam.error.EDAMSystemException;
import com.evernote.edam.error.EDAMUserException;
import com.evernote.edam.notestore.NoteEmailParameters;
import com.evernote.edam.notestore.NoteStore;
import com.evernote.edam.type.LinkedNotebook;
import com.evernote.edam.type.Notebook;
import com.evernote.edam.type.NotebookRecipientSettings;
import com.evernote.edam.type.SharedNotebook;
import com.evernote.edam.type.User;
import com.evernote.edam.userstore.AuthenticationResult;
import com.evernote.thrift.TException;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

public class BusinessSession extends LinkedNotebookSession {

    public static final Logger LOGGER = Logger.getLogger("BusinessSession");

    /**
     * Business id passed in by the creator; this class only logs it and returns it from
     * getBusinessId.
     */
    private int mBusinessId;

    public BusinessSession(Context context, int businessId, EvernoteSession session) throws EDAMUserException, TException, EDAMSystemException, EDAMNotFoundException, UnsupportedClientChecker.ClientUnsupportedException {
        super(context, null, session);
        mBusinessId = businessId;
        LOGGER.debug("new BusinessSession::mBusinessId=" + mBusinessId);
    }

    /**
     * Refresh the authentication token for a business session
     */
    @Override
    public void refreshAuthentication() throws EDAMUserException, EDAMSystemException, TException, EDAMNotFoundException {
        LOGGER.debug("refreshAuthentication()::mBusinessId=" + mBusinessId);
        try {
            AuthenticationResult authResult;
            synchronized (mUserStoreLock) {
                // Trades the personal session's token for a business token, so the personal login
                // must be valid first.
                authResult = mUserStoreClient.authenticateToBusiness(mEvernoteSession.getAuthenticationToken());
                // The lifetime is the server's expiration minus the server's current time, so a
                // wrong device clock does not shorten or stretch it.
                setAuthExpired(authResult.getExpiration() - authResult.getCurrentTime());
                mAuthToken = authResult.getAuthenticationToken();
                mUser = authResult.getUser();
                mNoteStoreUrl = authResult.getNoteStoreUrl();
                mWebPrefixUrl = authResult.getWebApiUrlPrefix();
                mAuthToken = authResult.getAuthenticationToken();
                // without a utility url from the server, build it from the web prefix
                String utilityUrl = authResult.getUrls().getUtilityUrl();
                // When the server sends no utility URL, "utility" is appended directly to the web
                // prefix, so a prefix ending in a slash gives a well-formed path.
                if (TextUtils.isEmpty(utilityUrl)) {
                    utilityUrl = mWebPrefixUrl + "utility";
                }
                mUtilityUrl = utilityUrl;
            }
        } catch (EDAMUserException e) {
            // Both branches only choose the log message, and the exception is always rethrown to
            // the caller.
            if (SyncService.isFailedDueToBusinessSSO(getLoggedInAccount(), e)) {
                LOGGER.error("BusinessSession::refreshAuthentication() failed, no SSO");
            } else {
                LOGGER.error("getBusinessSession", e);
            }
            throw e;
        }
    }

    public @Nullable Notebook getDefaultNotebook() throws TException, EDAMUserException, EDAMSystemException, EDAMNotFoundException {

        SyncConnection conn = null;
        try {
            // conn stays null if getSyncConnection throws, and the finally block checks for that
            // before closing.
            conn = getSyncConnection();
            return ((NoteStore.Client) conn.getClient()).getDefaultNotebook(getAuthenticationToken());
        } finally {
            if (conn != null) {
                conn.close();
            }
        }
    }

    public Notebook getUserNotebook() throws TException, EDAMUserException, EDAMSystemException, EDAMNotFoundException {

        SyncConnection conn = null;
        try {
            conn = getSyncConnection();
            return ((NoteStore.Client) conn.getClient()).getUserNotebook(getAuthenticationToken());
        } finally {
            if (conn != null) {
                conn.close();
            }
        }
    }

    @Override
    public boolean needReauthentication() {
        // test condition to expire the current auth once
        if (Pref.Test.EXPIRE_BUSINESS_AUTH.getValue()) {
            Pref.Test.EXPIRE_BUSINESS_AUTH.setValue(false);
            return true;
        }
        return super.needReauthentication();
    }

    public int getBusinessId() {
        return mBusinessId;
    }

    public Notebook createNotebookInBusiness(Notebook notebook) throws TException, EDAMNotFoundException, EDAMUserException, EDAMSystemException {
        LOGGER.debug("createNotebook()" + notebook.getName());
        NoteStoreSyncConnection noteStoreSyncConnection = null;
        try {
            noteStoreSyncConnection = getSyncConnection();

            // when creating the notebook in business need to modify it a bit
            notebook.setDefaultNotebook(false);
            // The stack is read before it is cleared, because clearing sets it to null and the
            // value is needed later for the linked notebook.
            String stack = notebook.getStack();
            notebook.setStackIsSet(false);              // setStackIsSet(false) will null out stack

            Notebook bizNote = createNotebook(noteStoreSyncConnection, notebook);
            LOGGER.debug("createNotebook()::created BS NB");

            List<SharedNotebook> shares = bizNote.getSharedNotebooks();
            // If the server returns no shares, nothing is linked and the business notebook is
            // returned as it is.
            if (shares != null && !shares.isEmpty()) {
                // Only the first share is used as the target of the personal account's link.
                SharedNotebook bizShare = shares.get(0);

                LinkedNotebook linkedNotebook = new LinkedNotebook();
                linkedNotebook.setSharedNotebookGlobalId(bizShare.getGlobalId());
                linkedNotebook.setShareName(bizNote.getName());
                // put the original stack on the linked notebook
                linkedNotebook.setStack(stack);

                // The linked notebook is addressed by the username and shard id of the user loaded
                // for this business session.
                User user = getUser();
                LOGGER.debug("createNotebook()::" + user.getUsername() + "::shardId =" + user.getShardId());
                linkedNotebook.setUsername(user.getUsername());
                linkedNotebook.setShardId(user.getShardId());
                // The link is created through the personal session, so the notebook shows up in
                // the personal account's linked notebooks.
                mEvernoteSession.linkSharedNotebook(linkedNotebook);
            }
            return bizNote;
        } finally {
            if (noteStoreSyncConnection != null) {
                noteStoreSyncConnection.close();
            }
        }
    }

    /**
     * Returns linked notebook info.
     */
    @Override
    public LinkedNotebookLinkInfo getLinkInfo(LinkedNotebook linkedNotebook) throws EDAMUserException, TException, EDAMSystemException, EDAMNotFoundException {
        // Always asks for the owner notebook as well.
        return getLinkInfo(linkedNotebook, true);
    }

    /**
     * Returns linked notebook info.
     */
    public final LinkedNotebookLinkInfo getLinkInfo(LinkedNotebook linkedNotebook, boolean needOwnerNotebook) throws EDAMUserException, TException, EDAMSystemException, EDAMNotFoundException {

        SyncConnection conn = null;
        try {
            // test option: simulate an SSO cache delay by failing with an SSO error for a while after the last SSO
            if (Pref.Test.SIMULATE_SSO_CACHE_DELAY.getValue()) {
                LOGGER.debug("TEST - simulating SSO cache delay. Checking if an SSO failure should be thrown.. (DRDNOTE-24376)");
                // While this test option is on, any call within 12 seconds after
                // Pref.Test.sLastSSOTime fails with BUSINESS_SECURITY_LOGIN_REQUIRED. For example,
                // a call 5 seconds after the last SSO throws, and one 15 seconds after goes on.
                if (System.currentTimeMillis() < Pref.Test.sLastSSOTime
                        + TimeUnit.SECONDS.toMillis(12L)) {
                    LOGGER.debug("TEST - Not yet passed the simulated cache delay. Throwing SSO failure exception.");
                    EDAMUserException simEx = new EDAMUserException(EDAMErrorCode.BUSINESS_SECURITY_LOGIN_REQUIRED);
                    throw simEx;
                } else {
                    LOGGER.debug("TEST - SSO cache delay is past. Proceeding.");
                }
            }
            conn = getSyncConnection();
            NoteStore.Client noteStore = (NoteStore.Client) conn.getClient();
            String sourceNotebookGuid = null;
            AppAccount account = getLoggedInAccount();
            if (account != null) {
                // When the local account already knows the original notebook guid, shared-notebook
                // authentication is skipped and sharedNotebook on the result stays unset.
                sourceNotebookGuid = account.notebooks().getOriginalNotebookGuid(linkedNotebook.getGuid());
            }
            LinkedNotebookLinkInfo lnLinkInfo = new LinkedNotebookLinkInfo(linkedNotebook);
            if (sourceNotebookGuid == null) {
                AuthenticationResult authResult;
                try {
                    // Authenticates with the personal token to get a token that is limited to this
                    // shared notebook.
                    authResult = noteStore.authenticateToSharedNotebook(linkedNotebook.getSharedNotebookGlobalId(), mEvernoteSession.getAuthenticationToken());
                } catch (EDAMSystemException ex) {
                    // The error is rethrown unless it is SHARD_UNAVAILABLE and the business note
                    // store URL contains the linked notebook's shard id.
                    if (EDAMErrorCode.SHARD_UNAVAILABLE != ex.getErrorCode() || mNoteStoreUrl == null || !mNoteStoreUrl.contains(linkedNotebook.getShardId())) {
                        throw ex;
                    } else {
                        // The shard in the noteStoreUrl matches the shardId of the linkedNotebook, so check
                        // with another call whether the shard is really unavailable.
                        boolean shardUnavailable = false;
                        try {
                            // Probes the same shard with the business token. Any failure other
                            // than SHARD_UNAVAILABLE here still counts as the shard being up.
                            noteStore.getSyncState(getAuthenticationToken());
                        } catch (Throwable throwable) {
                            shardUnavailable = (throwable instanceof EDAMSystemException) && EDAMErrorCode.SHARD_UNAVAILABLE == ((EDAMSystemException) throwable).getErrorCode();
                        }
                        if (shardUnavailable){
                            LOGGER.error("Shard is actually down, throwing exception");
                            throw ex;
                        } else {
                            // consume the exception
                            LOGGER.error("Shard is not actually down, but got SHARD_UNAVAILABLE. This is a LinkedNotebook corruption issue (DRDNOTE-25831). Consuming exception. LinkedNotebook will stay in REVOKED state.", ex);
                            // Callers get null here and must handle it, just as when the shared
                            // notebook lookup returns nothing.
                            return null;
                        }
                    }
                }
                SharedNotebook shareNB = noteStore.getSharedNotebookByAuth(authResult.getAuthenticationToken());
                if (shareNB == null) {
                    LOGGER.debug("getLinkInfo()::shareNB == null");
                    return null;
                } else {
                    lnLinkInfo.sharedNotebook = shareNB;
                    sourceNotebookGuid = shareNB.getNotebookGuid();
                }
            }
            if (needOwnerNotebook) {
                // Fetched with the business token by source guid. If needOwnerNotebook is false,
                // ownerNotebook stays unset.
                Notebook ownerNB = noteStore.getNotebook(getAuthenticationToken(), sourceNotebookGuid);
                lnLinkInfo.ownerNotebook = ownerNB;
            }
            return lnLinkInfo;
        } finally {
            if (conn != null) {
                conn.close();
            }
        }
    }

    /**
     * @param notebooks notebook list
     * @return Map with Notebook as key and LinkedNotebook as value
     */
    public final Map<Notebook, LinkedNotebook> getLinkedNotebookOfNotebooks(List<Notebook> notebooks) throws EDAMUserException, TException, EDAMSystemException, EDAMNotFoundException {
        Map<Notebook, LinkedNotebook> map = new HashMap<>();
        Map<String, Notebook> guidNotebookMap = new HashMap<>();
        // First pass: maps the global id of the share addressed to the personal user to its
        // notebook. A later notebook with the same global id replaces the earlier one.
        for (Notebook notebook : notebooks) {
            if (null == notebook) {
                continue;
            }

            List<SharedNotebook> sharedNotebooks = notebook.getSharedNotebooks();
            if (sharedNotebooks != null && !sharedNotebooks.isEmpty()) {
                String sharedNotebookId = null;
                int myId = mEvernoteSession.getUser().getId();
                for (SharedNotebook sharedNotebook : sharedNotebooks) {
                    // Only the first share whose recipient is the personal user counts; notebooks
                    // without such a share are left out.
                    if (sharedNotebook.getRecipientUserId() == myId) {
                        sharedNotebookId = sharedNotebook.getGlobalId();
                        break;
                    }
                }
                if (sharedNotebookId != null) {
                    guidNotebookMap.put(sharedNotebookId, notebook);
                }
            }
        }

        Set<String> guids = guidNotebookMap.keySet();

        SyncConnection conn = null;
        try {
            // Linked notebooks are listed on the personal session, not the business one.
            conn = mEvernoteSession.getSyncConnection();
            NoteStore.Client noteStoreClient = (NoteStore.Client) conn.getClient();
            List<LinkedNotebook> linkedNotebooks = noteStoreClient.listLinkedNotebooks(mEvernoteSession.getAuthenticationToken());
            for (LinkedNotebook linkedNotebook : linkedNotebooks) {
                for (String s : guids) {
                    // A notebook with no matching linked notebook gets no entry, so the result can
                    // be smaller than the input. If two linked notebooks share a global id, the
                    // last one listed wins.
                    if (s.equals(linkedNotebook.getSharedNotebookGlobalId())) {
                        map.put(guidNotebookMap.get(s), linkedNotebook);
                    }
                }
            }
        } finally {
            if (conn != null) {
                conn.close();
            }
        }
        return map;
    }

    public int unlinkLinkedNotebook(LinkedNotebook linkedNotebook) throws EDAMUserException, EDAMSystemException, EDAMNotFoundException, TException {
        LOGGER.debug("Business: unlinkLinkedNotebook()::" + linkedNotebook.getShareName());
        boolean canUnlink;

        AppAccount account = getLoggedInAccount();
        // With no logged-in account, the method returns 0 and the server is not contacted.
        if (null == account) {
            LOGGER.warn("null account info");
            return 0;
        }

        try {
            String sourceNotebookGuid = account.notebooks().getOriginalNotebookGuid(linkedNotebook.getGuid());
            // With no known source notebook, the server-side step is skipped and the local unlink
            // still happens.
            if (!TextUtils.isEmpty(sourceNotebookGuid)) {
                SyncConnection conn = null;
                try {
                    conn = getSyncConnection();
                    NotebookRecipientSettings notebookRecipientSettings = new NotebookRecipientSettings();
                    // Takes the business notebook out of the user's list. The call uses the
                    // business connection but the personal token.
                    notebookRecipientSettings.setInMyList(false);
                    ((NoteStore.Client) conn.getClient()).setNotebookRecipientSettings(mEvernoteSession.getAuthenticationToken(), sourceNotebookGuid, notebookRecipientSettings);
                } finally {
                    if (conn != null) {
                        conn.close();
                    }
                }
            }
            canUnlink = true;
        } catch (EDAMSystemException | EDAMUserException | EDAMNotFoundException e) {
            LOGGER.error("unlinkLinkedNotebook()error", e);
            canUnlink = true;
        } catch (Exception e) {
            LOGGER.error("unlinkLinkedNotebook()error", e);
            canUnlink = false;
        }

        if (canUnlink) {
            // Returns whatever the personal session's unlink returns.
            return mEvernoteSession.unlinkLinkedNotebook(linkedNotebook.getGuid());
        } else {
            return 0;
        }
    }

    @Override
    public void emailNote(String noteGuid, List<String> toAddresses, List<String> ccAddresses, String subject, String message) throws EDAMUserException,
            EDAMSystemException, EDAMNotFoundException, TException {
        NoteEmailParameters emailParameters = new NoteEmailParameters();
        emailParameters.setGuid(noteGuid);
        emailParameters.setToAddresses(toAddresses);
        emailParameters.setCcAddresses(ccAddresses);
        emailParameters.setSubject(subject);
        emailParameters.setMessage(message);
        SyncConnection conn = null;
        try {
            // The email is sent through the business note store with the business token.
            conn = getSyncConnection();
            ((NoteStore.Client) conn.getClient()).emailNote(getAuthenticationToken(), emailParameters);
        } finally {
            if (conn != null) {
                conn.close();
            }
        }
    }

}

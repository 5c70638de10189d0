/*
 * Wraps the remote note store calls that read and change one notebook's sharing and publishing
 * state. It also has helpers that turn share recipients into profile-picture lookups and that
 * check a publish description. The constructor picks the session. For a linked notebook it
 * switches to that notebook's own session and replaces mNotebookGuid with the owner's notebook
 * guid, keeping the local guid in mLinkedNotebookGuid. Every remote method reuses the single sync
 * connection opened in the constructor, together with that session's authentication token, so
 * closeSyncConnection belongs after the last remote call.
 */
package com.evernote.ui.notebook;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;

import com.evernote.android.arch.log.compat.Logger;
import com.evernote.android.data.Converter;
import com.evernote.client.AppAccount;
import com.evernote.client.BaseSession;
import com.evernote.client.EvernoteService;
import com.evernote.client.EvernoteSession;
import com.evernote.client.LinkedNotebookLinkInfo;
import com.evernote.client.NoteStoreSyncConnection;
import com.evernote.edam.notestore.CreateOrUpdateNotebookSharesResult;
import com.evernote.edam.notestore.InvitationShareRelationship;
import com.evernote.edam.notestore.ManageNotebookSharesParameters;
import com.evernote.edam.notestore.ManageNotebookSharesResult;
import com.evernote.edam.notestore.MemberShareRelationship;
import com.evernote.edam.notestore.NotebookShareTemplate;
import com.evernote.edam.notestore.ShareRelationships;
import com.evernote.edam.type.ContactType;
import com.evernote.edam.type.Notebook;
import com.evernote.edam.type.UserIdentity;
import com.evernote.messaging.IdentityUtil;
import com.evernote.provider.ENQueryBuilder;

public class NotebookShareUtil {
    /**
     * Local guid of the linked notebook; it is set only when the instance is built for a linked
     * notebook and stays null otherwise.
     */
    public String mLinkedNotebookGuid = null;

    /**
     * Guid sent to the service: the caller's guid for an own notebook, or the owner's notebook
     * guid once the constructor has resolved a linked one.
     */
    public String mNotebookGuid = null;

    public boolean mIsLinked = false;

    public Context mContext;

    public BaseSession mSession = null;

    /**
     * Opened once at the end of the constructor from the final session and shared by all remote
     * calls until closeSyncConnection.
     */
    public NoteStoreSyncConnection mSyncConnection = null;

    public final AppAccount mAccount;

    public enum PublishDescriptionValidity {
        OK,
        TOO_LONG,
        EMPTY
    }

    public static final Logger LOGGER = Logger.getLogger("NotebookShareUtil");

    public NotebookShareUtil(Context aContext, AppAccount account, String notebookGuid, boolean isLinked) throws Exception {
        this(aContext, account, notebookGuid, isLinked, null);
    }

    /**
     * With no link info passed, it is loaded from local data by the local guid; when passed, its
     * linked notebook is first re-linked through the account session. Exceptions from the session
     * calls propagate, so no instance exists on failure.
     */
    public NotebookShareUtil(Context aContext, AppAccount account, String notebookGuid, boolean isLinked,
                             LinkedNotebookLinkInfo linkedNotebookLinkInfo) throws Exception {
        mNotebookGuid = notebookGuid;
        mAccount = account;
        mIsLinked = isLinked;
        mContext = aContext;
        mSession = EvernoteService.getSession(aContext, account.info());

        if (mIsLinked) {
            // linked notebooks are accessed through their own session and the owner's notebook guid
            mLinkedNotebookGuid = mNotebookGuid;
            if (linkedNotebookLinkInfo == null) {
                linkedNotebookLinkInfo = account.notebooks().getLocalLinkedNotebookLinkInfo(mNotebookGuid);
            } else {
                // The account session is cast to its concrete session type, and the returned
                // linked notebook replaces the one passed in before the linked session is derived
                // from it.
                linkedNotebookLinkInfo.linkedNotebook = ((EvernoteSession) mSession).linkSharedNotebook(linkedNotebookLinkInfo.linkedNotebook);
            }
            mSession = ((EvernoteSession) mSession).getLinkedNotebookSession(mContext, linkedNotebookLinkInfo.linkedNotebook);
            // This overwrite comes last because the link-info lookup above still needs the
            // original local guid.
            mNotebookGuid = linkedNotebookLinkInfo.ownerNotebookGuid;
        }

        // Taken after any session swap, so a linked notebook's calls use the linked session's
        // connection rather than the account's.
        mSyncConnection = mSession.getSyncConnection();
    }

    @WorkerThread
    public void closeSyncConnection() {
        // Skips closing when no connection was obtained.
        if (null != mSyncConnection) {
            mSyncConnection.close();
        }
    }

    public boolean isBusiness() {
        return mAccount.notebooks().isBusiness(mNotebookGuid);
    }

    public int updateNotebook(Notebook notebook) throws Exception {
        return mSyncConnection.getClient().updateNotebook(mSession.getAuthenticationToken(), notebook);
    }

    public ManageNotebookSharesResult manageNotebookShares(ManageNotebookSharesParameters parameters) throws Exception {
        // The caller's parameters object is mutated: any notebook guid already set on it is
        // replaced with mNotebookGuid.
        parameters.setNotebookGuid(mNotebookGuid);
        return mSyncConnection.getClient().manageNotebookShares(mSession.getAuthenticationToken(), parameters);
    }

    public CreateOrUpdateNotebookSharesResult createOrUpdateNotebookShares(NotebookShareTemplate preferences) throws Exception {
        // Unlike manageNotebookShares, the template is sent as given, with no notebook guid filled
        // in here.
        return mSyncConnection.getClient().createOrUpdateNotebookShares(mSession.getAuthenticationToken(), preferences);
    }

    public Notebook getNotebook() throws Exception {
        return mSyncConnection.getClient().getNotebook(mSession.getAuthenticationToken(), mNotebookGuid);
    }

    public ShareRelationships getNotebookShares() throws Exception {
        return mSyncConnection.getClient().getNotebookShares(mSession.getAuthenticationToken(), mNotebookGuid);
    }

    public boolean isLinked() {
        return mIsLinked;
    }

    public boolean isPublished() {
        return mAccount.notebooks().isNotebookPublished(mLinkedNotebookGuid);
    }

    public int getBusinessId() {
        return mAccount.notebooks().getBusinessId(mNotebookGuid);
    }

    public void unpublishNotebook(boolean isBusinessNotebook) throws Exception {
        mSyncConnection.getClient().unpublishNotebook(mSession.getAuthenticationToken(), mNotebookGuid, isBusinessNotebook);
    }

    @Nullable
    public String getPhotoUrl(@NonNull InvitationShareRelationship invite) {
        IdentityUtil.IdentitySearch search = toIdentitySearch(invite.getRecipientUserIdentity());
        // Null when the recipient identity cannot be mapped to a search key.
        return search == null ? null : mAccount.identityUtil().findProfilePictureUrl(search);
    }

    @Nullable
    @WorkerThread
    public IdentityUtil.IdentitySearch toIdentitySearch(@NonNull UserIdentity identity) {
        IdentityUtil.IdentitySearch search = null;
        switch (identity.getType()) {
            case EVERNOTE_USERID:
                // The numeric user id becomes its decimal string, e.g. 12345 becomes "12345".
                search = new IdentityUtil.IdentitySearch(String.valueOf(identity.getLongIdentifier()),
                        ContactType.EVERNOTE);
                break;
            case EMAIL:
                search = new IdentityUtil.IdentitySearch(identity.getStringIdentifier(), ContactType.EMAIL);
                break;
            case IDENTITYID:
                // need to query the database to get the values
                search = ENQueryBuilder.db("identities")
                        .projection("contact_id",
                                "contact_type")
                        .select("identity_id", String.valueOf(identity.getLongIdentifier()))
                        .fetch(mAccount)
                        .toValue(new Converter<IdentityUtil.IdentitySearch>() {
                            @Nullable
                            @Override
                            public IdentityUtil.IdentitySearch convert(@NonNull Cursor cursor) {
                                return new IdentityUtil.IdentitySearch(cursor.getString(0),
                                        ContactType.findByValue(cursor.getInt(1)));
                            }
                        }).orNull();
                break;
        }
        return search;
    }

    @Nullable
    public String getPhotoUrl(@NonNull MemberShareRelationship relationship) {
        // Member recipients are looked up by their user id directly, with no database step.
        return mAccount.identityUtil().findEvernoteUserProfilePictureUrl(relationship.getRecipientUserId());
    }

    public static PublishDescriptionValidity validatePublishDescription(String descText) {
        PublishDescriptionValidity retVal;
        // Whitespace counts as content: " " is not empty here and returns OK.
        if (TextUtils.isEmpty(descText) || descText == null) {
            retVal = PublishDescriptionValidity.EMPTY;
        } else if (descText.length() > 200) {
            retVal = PublishDescriptionValidity.TOO_LONG;
        } else {
            retVal = PublishDescriptionValidity.OK;
        }
        return retVal;
    }

}

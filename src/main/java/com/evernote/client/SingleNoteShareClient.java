/*
 * Keeps per-account logic for sharing single notes and for refreshing local copies of notes
 * reached through single-note or public shares. create hands back a working implementation for a
 * valid account and a no-op one otherwise. The implementation resolves note store URLs and link
 * info from local SQLite tables (message attachments, notes, co-space joins, note attribute data)
 * and memoizes them in two per-instance maps. Share calls get a session from PermissionsHelper,
 * open a sync connection, call the note store and close the connection in a finally block. Refresh
 * calls download the note, work out its restrictions, store it only when it is newer or its
 * restrictions changed, and may expunge it when the server reports the share as revoked and the
 * caller allowed that.
 */
package com.evernote.client;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.evernote.Evernote;
import com.evernote.android.arch.log.compat.Logger;
import com.evernote.android.data.Converter;
import com.evernote.android.edam.note.locking.NoteSyncManager;
import com.evernote.android.room.types.note.NoteAttributesMapType;
import com.evernote.client.tracker.GATracker;
import com.evernote.edam.error.EDAMErrorCode;
import com.evernote.edam.error.EDAMNotFoundException;
import com.evernote.edam.error.EDAMSystemException;
import com.evernote.edam.error.EDAMUserException;
import com.evernote.edam.notestore.ManageNoteSharesParameters;
import com.evernote.edam.notestore.ManageNoteSharesResult;
import com.evernote.edam.notestore.NoteInvitationShareRelationship;
import com.evernote.edam.notestore.NoteMemberShareRelationship;
import com.evernote.edam.notestore.NoteShareRelationships;
import com.evernote.edam.notestore.NoteStore;
import com.evernote.edam.notestore.SharedNoteTemplate;
import com.evernote.edam.type.Contact;
import com.evernote.edam.type.Note;
import com.evernote.edam.type.NoteRestrictions;
import com.evernote.edam.type.NotebookRestrictions;
import com.evernote.edam.type.SharedNote;
import com.evernote.edam.type.SharedNotePrivilegeLevel;
import com.evernote.note.composer.draft.DraftManager;
import com.evernote.provider.ENQueryBuilder;
import com.evernote.provider.ProviderUtils;
import com.evernote.publicinterface.EvernoteContract;
import com.evernote.publicinterface.NoteLinkHelper;
import com.evernote.publicinterface.PublicNoteUrl;
import com.evernote.ui.helper.GetRecipientsOfNoteResult;
import com.evernote.ui.helper.NoteUtil;
import com.evernote.ui.helper.NotesHelper;
import com.evernote.ui.helper.Permissions;
import com.evernote.ui.helper.PermissionsHelper;
import com.evernote.ui.helper.Utils;
import com.evernote.util.ActionTracker;
import com.evernote.util.ServerUtils;
import com.obnevio.cospace.dbhelper.CoSpaceHelper;
import com.obnevio.cospace.dbhelper.CoSpaceNoteHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Used to get and set info about single note shares.
 */
public abstract class SingleNoteShareClient {
    /**
     * Serves both as the key of the note attribute row that holds a public note URL and as the
     * prefix of the public URL cache key; for example, note guid g1 is cached under
     * PUBLIC_SHARED_NOTE:g1.
     */
    public static final String PUBLIC_SHARED_NOTE = "PUBLIC_SHARED_NOTE";
    public static final Logger LOGGER = com.evernote.android.arch.log.compat.Logger.getLogger("SingleNoteShareClient");
    /**
     * Fallback for accounts that are not valid. Each override only logs a warning and returns its
     * type's empty answer (null, false, 0 or an empty list), so callers still get a usable object.
     * The two share overloads return an empty list to keep their NonNull contract.
     */
    public static final SingleNoteShareClient NO_OP = new SingleNoteShareClient() {
        @Override
        public String getCoSpaceNoteStoreUrl(String guid) throws Exception {
            LOGGER.warn("Called on no-op single note share client");
            return null;
        }

        @Override
        public String getCoSpaceNoteStoreUrlBySpaceId(String spaceId) throws Exception {
            LOGGER.warn("Called on no-op single note share client");
            return null;
        }

        @Override
        public NoteLinkHelper.NoteLinkInfo getNoteLinkInfoIfSingleNoteShare(String guid) throws Exception {
            LOGGER.warn("Called on no-op single note share client");
            return null;
        }

        @Override
        public String getNoteStoreUrl(String guid) throws Exception {
            LOGGER.warn("Called on no-op single note share client");
            return null;
        }

        @Override
        public int getNumberOfPeopleWithAccess(String guid) throws Exception {
            LOGGER.warn("Called on no-op single note share client");
            return 0;
        }

        @Override
        public PublicNoteUrl getPublicNoteUrl(String guid) throws Exception {
            LOGGER.warn("Called on no-op single note share client");
            return null;
        }

        @Override
        public String getPublicNoteUrlAsString(String guid) throws Exception {
            LOGGER.warn("Called on no-op single note share client");
            return null;
        }

        @Override
        public NoteShareRelationships getShares(String guid) throws Exception {
            LOGGER.warn("Called on no-op single note share client");
            return null;
        }

        @Override
        public boolean isSingleNoteRevoked(Exception e) {
            LOGGER.warn("Called on no-op single note share client");
            return false;
        }

        @Override
        @NonNull
        public List<SharedNote> share(String guid, Set<Contact> contacts, SharedNotePrivilegeLevel privilege) throws Exception {
            LOGGER.warn("Called on no-op single note share client");
            return Collections.emptyList();
        }

        @Override
        public void stopAllShares(String guid) throws Exception {
            LOGGER.warn("Called on no-op single note share client");
        }

        @Override
        public void stopSingleNoteSharing(String guid) throws Exception {
            LOGGER.warn("Called on no-op single note share client");
        }

        @Override
        public void updateLocalSingleNote(NoteLinkHelper.NoteLinkInfo noteLinkInfo, boolean clearEnml) throws Exception {
            LOGGER.warn("Called on no-op single note share client");
        }

        @Override
        public boolean updateNoteFromPublicShare(Uri uri) throws Exception {
            LOGGER.warn("Called on no-op single note share client");
            return false;
        }

        @Override
        public boolean updateNoteFromSingleNoteShare(String guid, boolean clearEnml) throws Exception {
            LOGGER.warn("Called on no-op single note share client");
            return false;
        }

        @Override
        public ManageNoteSharesResult updateShare(ManageNoteSharesParameters parameters) throws Exception {
            LOGGER.warn("Called on no-op single note share client");
            return null;
        }

        @Override
        public boolean updateLocalSingleNote(String guid, BaseSession session, boolean isPublicShare, boolean clearEnml, boolean isSharedNoteRevoked) throws Exception {
            LOGGER.warn("Called on no-op single note share client");
            return false;
        }

        @Override
        @NonNull
        public List<SharedNote> share(String guid, Set<Contact> contacts, SharedNotePrivilegeLevel privilege, long workChatId) throws Exception {
            LOGGER.warn("Called on no-op single note share client");
            return Collections.emptyList();
        }
    };

    /**
     * return an account specific instance of the client.
     */
    public static SingleNoteShareClient create(@NonNull AppAccount account) {
        // A fresh implementation is built on every call, so its URL and link-info caches last only
        // as long as the caller keeps the returned instance. All invalid accounts share the single
        // NO_OP object.
        return account.isValid() ? new SingleNoteShareClientImpl(account) : NO_OP;
    }

    /**
     * Shares a single note with a set of contacts, can also accept a thread id.
     *
     * @param noteGuid the guid of the note.
     * @param contacts A set of contacts that the note should be shared with. If workChatThreadId is set
     *                 to a value greater than 0 this parameter is ignored.
     * @param privilege the privilege that the contacts should have.
     * @return a list of SharedNote objects representing the shares or an empty list if something goes
     * wrong, like sharer does not have enough privilege, or no privilege change is needed, when
     * all contacts already have privilege to access the note.
     */
    @NonNull
    abstract public List<SharedNote> share(String noteGuid, Set<Contact> contacts, SharedNotePrivilegeLevel privilege) throws Exception;

    /**
     * @see #share(String, Set, SharedNotePrivilegeLevel)
     */
    @NonNull
    abstract public List<SharedNote> share(String noteGuid, Set<Contact> contacts, SharedNotePrivilegeLevel privilege, long workChatThreadId) throws Exception;

    /**
     * gets the note store url for the specified note.
     */
    abstract public String getNoteStoreUrl(String guid) throws Exception;

    /**
     * gets the note store URL for the specified note, only get the url for note in co-space
     */
    abstract public String getCoSpaceNoteStoreUrl(String guid) throws Exception;

    /**
     * gets the note store URL for the specified co-space, only get the url for note in co-space
     */
    abstract public String getCoSpaceNoteStoreUrlBySpaceId(String spaceId) throws Exception;

    /**
     * gets the share relationships for the specified note.
     *
     * @return returns null if the current user has no session to manage the shares.
     */
    abstract public NoteShareRelationships getShares(String guid) throws Exception;

    /**
     * updates an existing shared note. Specifically used for modifying existing shares.
     *
     * @return returns null if the current user has no session to manage the shares.
     */
    abstract public ManageNoteSharesResult updateShare(ManageNoteSharesParameters parameters) throws Exception;

    /**
     * gets a count of the users with access to the specified note
     */
    abstract public int getNumberOfPeopleWithAccess(String guid) throws Exception;

    /**
     * stop sharing with all users.
     *
     * @param guid note guid.
     */
    abstract public void stopAllShares(String guid) throws Exception;

    /**
     * stops sharing the specified single note and deletes its local shares.
     */
    abstract public void stopSingleNoteSharing(String guid) throws Exception;

    /**
     * Classifies an exception from a note fetch. The implementation treats two cases as a revoked
     * share: a permission-denied error on the authentication token, or a not-found error on the
     * note guid. Every other exception counts as not revoked, including null, since instanceof
     * fails.
     */
    abstract public boolean isSingleNoteRevoked(Exception exception);

    /**
     * Fetch the public note url associated with this note.
     */
    abstract public PublicNoteUrl getPublicNoteUrl(String guid) throws Exception;

    /**
     * Looks up the public share URL stored for the note. The implementation reads the
     * PUBLIC_SHARED_NOTE attribute row, memoizes hits, and returns null when no row exists.
     */
    abstract public String getPublicNoteUrlAsString(String guid) throws Exception;

    /**
     * Updates the local copy of a single note, first trying the business session when the note store
     * matches it, then the single note session.
     */
    abstract public void updateLocalSingleNote(NoteLinkHelper.NoteLinkInfo noteLinkInfo, boolean shouldClearEnml) throws Exception;

    /**
     * Updates the local copy of the note through the given session.
     *
     * @return true if the note was fetched
     */
    abstract public boolean updateLocalSingleNote(String guid, BaseSession session, boolean isPublicSingleNote,
                                                  boolean shouldClearEnml, boolean isSharedNoteRevoked) throws Exception;

    /**
     * Update a single note from a public share URL.
     * NOTE: This operation makes network requests and should be called from a background thread.
     *
     * @return true if a note was successfully fetched
     */
    abstract public boolean updateNoteFromPublicShare(Uri publicShareUrl) throws Exception;

    /**
     * Refreshes a note only when it resolves to single-note share link info, and otherwise returns
     * false without network work. The implementation returns true once link info was found and the
     * refresh returned without throwing, including the cases where that refresh skipped itself.
     */
    abstract public boolean updateNoteFromSingleNoteShare(String guid, boolean shouldClearEnml) throws Exception;

    /**
     * Resolves where a note received through a single-note share lives (guid, shard, note store
     * URL and owning user id). Returns null if the note is not from such a share or no local row
     * identifies it.
     */
    abstract public NoteLinkHelper.NoteLinkInfo getNoteLinkInfoIfSingleNoteShare(String noteGuid) throws Exception;

    /**
     * Account-bound implementation that reads local tables through the account's database helper
     * and talks to the note store through sessions. Both caches are plain HashMaps filled lazily,
     * and no method of this class removes entries, so a cached value outlives later changes to the
     * rows it came from.
     */
    public static final class SingleNoteShareClientImpl extends SingleNoteShareClient {
        /**
         * Supplies the database, note and notebook helpers, user id and account info used by every
         * method below.
         */
        @NonNull
        public final AppAccount mAccount;
        @NonNull
        public final Map<String, String> mUrlCache;
        /**
         * Holds link info for hits only; a guid with no matching row is looked up again on every
         * call.
         */
        @NonNull
        public final Map<String, NoteLinkHelper.NoteLinkInfo> mNoteLinkInfoCache;

        public SingleNoteShareClientImpl(@NonNull AppAccount account) {
            mAccount = account;
            // mUrlCache holds note store URLs keyed by note guid, public note URLs keyed by the
            // note guid with a PUBLIC_SHARED_NOTE prefix, and co-space URLs keyed by space id.
            mUrlCache = new HashMap<>();
            mNoteLinkInfoCache = new HashMap<>();
        }

        @Override
        public String getCoSpaceNoteStoreUrl(String guid) throws Exception {
            // The same guid key is also filled by getNoteStoreUrl, so whichever of the two methods
            // ran first for a guid answers both.
            if(mUrlCache.containsKey(guid)) {
                return mUrlCache.get(guid);
            }
            SQLiteDatabase db = mAccount.getDatabaseHelper().getReadableDatabase();
            Cursor c = null;
            try {
                // Finds the shard of a co-space that holds the note and is owned by someone other
                // than this account's user. Notes only in the user's own co-spaces give no row,
                // and so null.
                c = db.rawQuery(
                        "SELECT co_space.shardId FROM co_space JOIN co_space_note ON co_space.guid=co_space_note.space_id WHERE co_space_note.guid=? AND co_space.owner_user_id!=?;",
                        new String[] {guid, String.valueOf(mAccount.getUserId())});
                if (c != null && c.moveToFirst()) {
                    String shardId = c.getString(0);
                    // The URL is built from the server host; for example, shard s12 gives
                    // <host>/shard/s12/notestore.
                    String noteStoreUrl = ServerUtils.getServerHost() + "/shard/" + shardId + "/notestore";
                    mUrlCache.put(guid, noteStoreUrl);
                    return noteStoreUrl;
                }
                return null;
            } finally {
                if (null != c) {
                    c.close();
                }
            }
        }

        @Override
        public String getCoSpaceNoteStoreUrlBySpaceId(String spaceId) throws Exception {
            if(mUrlCache.containsKey(spaceId)) {
                return mUrlCache.get(spaceId);
            }
            CoSpaceHelper coSpaceHelper = new CoSpaceHelper();
            // blockingSingle waits for the helper's result on the calling thread and falls back to
            // an empty string if nothing is emitted. The emptiness check then turns that into a
            // null result that is not cached.
            String shardId = coSpaceHelper.getShardIdBySpaceId(spaceId).blockingSingle("");
            if(!TextUtils.isEmpty(shardId)) {
                String noteStoreUrl = ServerUtils.getServerHost() + "/shard/" + shardId + "/notestore";
                mUrlCache.put(spaceId, noteStoreUrl);
                return noteStoreUrl;
            }
            return null;
        }

        public final EvernoteSession getEvernoteSession() throws Exception {
            // The network check runs before the session lookup, so callers get a NetworkException
            // rather than a session while offline.
            if (Utils.isNetworkUnreachable(Evernote.getEvernoteApplicationContext())) {
                throw new Utils.NetworkException("network not reachable");
            }
            return EvernoteService.getSession(Evernote.getEvernoteApplicationContext(), mAccount.info());
        }

        @Override
        public NoteLinkHelper.NoteLinkInfo getNoteLinkInfoIfSingleNoteShare(String noteGuid) throws Exception {
            // Notes not flagged as single-note shares return null before the cache is consulted. A
            // cached entry is therefore only returned while the note still carries that flag.
            if (!mAccount.notes().isNoteFromSingleNoteShare(noteGuid)) {
                return null;
            }
            if (mNoteLinkInfoCache.containsKey(noteGuid)) {
                return mNoteLinkInfoCache.get(noteGuid);
            }
            // Three lookups follow in order, and the first hit wins: the message attachment row
            // for the note, then a restricted note row with an unjoined notebook shard, then a
            // co-space owned by another user.
            final SQLiteDatabase db = mAccount.getDatabaseHelper().getWritableDatabase();
            Cursor c = null;
            try {
                // The attachment row already carries the shard, the note store URL and the owning
                // user id, so they are used as stored.
                c = db.query("message_attachments",
                        new String[] {"shard_id", "note_store_url", "user_id"},
                        "guid=?",
                        new String[] {noteGuid},
                        null, null, null);
                if (c != null && c.moveToFirst()) {
                    NoteLinkHelper.NoteLinkInfo noteLinkInfo = new NoteLinkHelper.NoteLinkInfo(
                            noteGuid,
                            c.getString(0),
                            c.getString(1),
                            c.getInt(2));
                    mNoteLinkInfoCache.put(noteGuid, noteLinkInfo);
                    return noteLinkInfo;
                }
            } finally {
                if (null != c) {
                    c.close();
                }
            }
            try {
                // Only rows whose note_restrictions differ from 0 qualify, so an unrestricted note
                // with an unjoined shard falls through to the co-space lookup.
                c = db.query("notes",
                        new String[] {"unjoined_nb_shard"},
                        "guid=? AND note_restrictions <> ?",
                        new String[] {noteGuid, Integer.toString(0)},
                        null, null, null);
                if (c != null && c.moveToFirst()) {
                    final String unjoinedNotebookShardId = c.getString(0);
                    if (unjoinedNotebookShardId != null) {
                        //Get the note store url
                        Uri noteStoreUri = Uri.parse(mAccount.info().getServiceUrl());
                        // Appends shard/<id>/notestore to the account's service URL; for example,
                        // shard s7 gives <service url>/shard/s7/notestore. The owner is recorded
                        // as this account's own user id.
                        noteStoreUri = noteStoreUri.buildUpon().appendPath("shard").appendPath(c.getString(0)).appendPath("notestore").build();

                        NoteLinkHelper.NoteLinkInfo noteLinkInfo = new NoteLinkHelper.NoteLinkInfo(
                                noteGuid,
                                c.getString(0),
                                noteStoreUri.toString(),
                                mAccount.getUserId());
                        mNoteLinkInfoCache.put(noteGuid, noteLinkInfo);
                        return noteLinkInfo;
                    }
                }
            } finally {
                if (null != c) {
                    c.close();
                }
            }
            try {
                // Same co-space query as getCoSpaceNoteStoreUrl. Here, though, the URL comes from
                // the account's service URL rather than the server host, and the result goes into
                // the link-info cache, not the URL cache.
                c = db.rawQuery(
                        "SELECT co_space.shardId FROM co_space JOIN co_space_note ON co_space.guid=co_space_note.space_id WHERE co_space_note.guid=? AND co_space.owner_user_id!=?;",
                        new String[] {noteGuid, String.valueOf(mAccount.getUserId())});
                if (c != null && c.moveToFirst()) {
                    Uri noteStoreUri = Uri.parse(mAccount.info().getServiceUrl());
                    noteStoreUri = noteStoreUri.buildUpon().appendPath("shard").appendPath(c.getString(0)).appendPath("notestore").build();
                    NoteLinkHelper.NoteLinkInfo noteLinkInfo = new NoteLinkHelper.NoteLinkInfo(
                            noteGuid,
                            c.getString(0),
                            noteStoreUri.toString(),
                            mAccount.getUserId());
                    mNoteLinkInfoCache.put(noteGuid, noteLinkInfo);
                    return noteLinkInfo;
                }
            } finally {
                if (null != c) {
                    c.close();
                }
            }
            // A miss on all three lookups is not cached.
            return null;
        }

        @Override
        public String getNoteStoreUrl(String guid) throws Exception {
            if(mUrlCache.containsKey(guid)) {
                return mUrlCache.get(guid);
            }
            SQLiteDatabase db = mAccount.getDatabaseHelper().getWritableDatabase();
            Cursor c = null;
            try {
                // Reads only the attachment row. A note without one gives null and nothing is
                // cached, while a row whose URL column is null caches that null under the guid.
                c = db.query("message_attachments",
                        new String[] {"note_store_url"},
                        "guid=?", new String[] {guid},
                        null, null, null);
                if (c != null && c.moveToFirst()) {
                    String noteStoreUrl = c.getString(0);
                    mUrlCache.put(guid, noteStoreUrl);
                    return noteStoreUrl;
                }
                return null;
            } finally {
                if (null != c) {
                    c.close();
                }
            }
        }

        @Override
        public int getNumberOfPeopleWithAccess(String noteGuid) throws Exception {
            // Counts distinct recipients of the note's own shares and, unless the note came from a
            // single-note share, of its notebook's shares. Users are deduplicated by user id and
            // unresolved invitees by identity id.
            final boolean isLinkedNote = mAccount.notes().isLinkedNote(noteGuid);
            HashSet<Integer> userIds = new HashSet<>();
            HashSet<Long> identityIds = new HashSet<>();

            Permissions realPermissions = PermissionsHelper.getPermissions(mAccount, noteGuid);

            if (mAccount.notes().isNoteShared(noteGuid, isLinkedNote)) {
                // When sharing is permitted, the server's share relationships are the source;
                // otherwise the locally stored recipients are read instead.
                if (!realPermissions.mNoShare) {
                    NoteShareRelationships shares = getShares(noteGuid);
                    LOGGER.debug("ANDROID-1356,get noteSharedCount:"
                            + (shares.getMemberships() == null ? 0 : shares.getMemberships().size()));
                    List<NoteInvitationShareRelationship> invitationShares = shares.getInvitations();
                    if (invitationShares != null) {
                        // Invitations are resolved to user ids where possible, so an invitee who
                        // is also a member counts once. For example, invitation identity 10
                        // resolving to user 5, member user 5 and unresolved identity 11 give users
                        // {5} and identities {11}, a count of 2.
                        for (NoteInvitationShareRelationship share : invitationShares) {
                            long identityId = share.getRecipientIdentityId();
                            int userId = mAccount.identityUtil().resolveIdentityToUserId(identityId);
                            // A positive result means the identity maps to a user; 0 or below
                            // keeps it as an unresolved identity id.
                            if (userId > 0) {
                                userIds.add(userId);
                            } else {
                                identityIds.add(identityId);
                            }
                        }
                    }
                    List<NoteMemberShareRelationship> memberShares = shares.getMemberships();
                    if (memberShares != null) {
                        for (NoteMemberShareRelationship share : memberShares) {
                            int userId = share.getRecipientUserId();
                            userIds.add(userId);
                        }
                    }
                } else {
                    // sharing is not allowed, so use the locally known recipients
                    final GetRecipientsOfNoteResult noteRecipients = mAccount.notes().getRecipientsOfNote(noteGuid);

                    // The keys of the resolved and unresolved maps feed the same two sets used on
                    // the server path.
                    userIds.addAll(noteRecipients.getRecipientsResolvedByUserId().keySet());
                    identityIds.addAll(noteRecipients.getUnresolvedRecipients().keySet());
                }
            }
            HashSet<String> inviteeIdentityGuids = new HashSet<>();
            final NoteUtil noteUtil = mAccount.notes();
            // The notebook guid comes from the linked notebook lookup for linked notes and from
            // the plain notebook lookup otherwise.
            final String notebookGuid = isLinkedNote ? noteUtil.getLinkedNotebookGuidForNote(noteGuid) : noteUtil.getNotebookGuidForNote(noteGuid, false);
            if(!mAccount.notes().isNoteFromSingleNoteShare(noteGuid)) {
                // Notebook-level recipients are merged into the same sets, so someone with both
                // note and notebook access still counts once.
                mAccount.notebooks().populateNotebookShareRecipientIds(notebookGuid, isLinkedNote, userIds, identityIds, inviteeIdentityGuids);
            }
            LOGGER.debug("ANDROID-1356,get final share count:" + (userIds.size() + identityIds.size()));
            // The returned count covers user ids and unresolved identity ids, as the logged total.
            return userIds.size() + identityIds.size();
        }

        @Override
        public PublicNoteUrl getPublicNoteUrl(String noteGuid) throws Exception {
            // Parses the stored URL string on each call; only the string form is cached.
            return PublicNoteUrl.fromUri(getPublicNoteUrlAsString(noteGuid));
        }

        @Override
        public String getPublicNoteUrlAsString(String noteGuid) throws Exception {
            // Only found URLs are cached; a missing row returns null and is queried again on the
            // next call.
            String cacheKey = PUBLIC_SHARED_NOTE + ":" + noteGuid;
            if (mUrlCache.containsKey(cacheKey)) {
                return mUrlCache.get(cacheKey);
            }
            SQLiteDatabase db = mAccount.getDatabaseHelper().getWritableDatabase();
            Cursor c = null;
            try {
                c = db.query(
                        "note_attribs_map_data",
                        new String[] { "value" },
                        "guid=? AND key=?",
                        new String[] { noteGuid, PUBLIC_SHARED_NOTE },
                        null,
                        null,
                        null
                );
                if (c != null && c.moveToFirst()) {
                    String publicNoteUrl = c.getString(0);
                    mUrlCache.put(cacheKey, publicNoteUrl);
                    return publicNoteUrl;
                }
            } finally {
                if (c != null) {
                    c.close();
                }
            }
            return null;
        }

        public final BaseSession getSessionForManageShare(String noteGuid) throws Exception {
            // Resolves the session named by the note's share permissions. getShares, stopAllShares
            // and updateShare all use it and treat null as nothing to do.
            Permissions permissions = PermissionsHelper.getPermissions(mAccount, noteGuid);
            return PermissionsHelper.getSession(permissions.mShareSession, noteGuid, mAccount);
        }

        @Override
        public NoteShareRelationships getShares(String noteGuid) throws Exception {
            BaseSession session = getSessionForManageShare(noteGuid);
            // No managing session means null and no network call. Otherwise one connection serves
            // the request and is closed even if the call throws.
            if (session == null) {
                return null;
            }
            SyncConnection connection = null;
            try {
                connection = session.getSyncConnection();
                NoteStore.Client noteStore = (NoteStore.Client) connection.getClient();
                return noteStore.getNoteShares(session.getAuthenticationToken(), noteGuid);
            } finally {
                if (null != connection) {
                    connection.close();
                }
            }
        }

        /**
         * returns true if the note meets the criteria for being a revoked single note. they can be note not found or
         * revoked auth token
         *
         * @param exception the exception thrown from a request.
         * @return true if the note meets the criteria for being a revoked single note.
         */
        @Override
        public boolean isSingleNoteRevoked(Exception exception) {
            // Both checks match the error's parameter or identifier string as well as its type. A
            // permission error on another parameter, or a missing object other than the note,
            // therefore counts as not revoked.
            if (exception instanceof EDAMUserException) {
                EDAMUserException edamUserException = (EDAMUserException) exception;
                //was the authentication revoked?
                if (edamUserException.getErrorCode() == EDAMErrorCode.PERMISSION_DENIED &&
                        "authenticationToken".equals(edamUserException.getParameter())) {
                    return true;
                }
            }

            //was the note removed?
            if (exception instanceof EDAMNotFoundException && "Note.guid".equals(((EDAMNotFoundException) exception).getIdentifier())) {
                return true;
            }
            return false;
        }

        @Override
        @NonNull
        public List<SharedNote> share(String noteGuid, Set<Contact> contacts, SharedNotePrivilegeLevel privilege) throws Exception {
            // -1 selects the contact path in the four-argument overload, since any value of 0 or
            // below disables the thread id.
            return share(noteGuid, contacts, privilege, -1);
        }

        /**
         * @see #share(String, Set, SharedNotePrivilegeLevel)
         */
        @Override
        @NonNull
        public List<SharedNote> share(String noteGuid, Set<Contact> contacts, SharedNotePrivilegeLevel privilege, long workChatThreadId) throws Exception {
            SharedNoteTemplate template = new SharedNoteTemplate();
            template.setNoteGuid(noteGuid);
            template.setPrivilege(privilege);

            // Contact shares filter out contacts that already hold at least the requested level,
            // and only the rest go to the server. A thread id share sends the thread id and
            // ignores contacts entirely.
            if (workChatThreadId <= 0) {
                SQLiteDatabase localDb = mAccount.getDatabaseHelper().getWritableDatabase();
                List<Contact> notSharedContacts = new ArrayList<Contact>(contacts.size());
                for (Contact contact : contacts) {
                    boolean isSharedAlready = false;//default to not shared
                    //first check sqlite to see if this may have existing note privilege
                    String query = SQLiteQueryBuilder.buildQueryString(
                            false,
                            "shared_notes LEFT JOIN identities ON shared_notes.recipient_identity=identities.identity_id",
                            new String[]{"privilege"},
                            "shared_notes.note_guid=? AND identities.contact_type=? AND identities.contact_id=?",
                            null,
                            null,
                            null,
                            null
                    );
                    Cursor cursor = null;
                    try {
                        // Matches the contact by type value and id through the identities table;
                        // the WHERE clause on identities columns keeps only rows with a matching
                        // identity.
                        cursor = localDb.rawQuery(query, new String[]{noteGuid, String.valueOf(contact.getType().getValue()), contact.getId()});
                        if (cursor != null && cursor.moveToFirst()) {
                            // Compares numeric privilege values. For example, an existing share
                            // stored at level 3 against a requested level 2 counts as already
                            // shared, while a stored 1 against a requested 2 is sent again.
                            if (cursor.getInt(0) >= privilege.getValue()) {
                                isSharedAlready = true;
                            }
                        }
                    } catch (Exception e) {
                        // A failed lookup is logged and the contact is treated as not shared, so
                        // an error leads to resending rather than skipping.
                        LOGGER.error("error querying share note privilege", e);
                    } finally {
                        if (cursor != null) {
                            cursor.close();
                        }
                    }
                    if (!isSharedAlready) {
                        //if we have gotten here than this contact is not shared
                        notSharedContacts.add(contact);
                    }
                }

                // Every contact is already covered, so an empty list is returned without opening a
                // session or calling the server.
                if (notSharedContacts.isEmpty()) {
                    return Collections.emptyList();
                }

                template.setRecipientContacts(notSharedContacts);
            } else {
                template.setRecipientThreadId(workChatThreadId);
            }


            Permissions permissions = PermissionsHelper.getPermissions(mAccount, noteGuid);
            // Same permission lookup as getSessionForManageShare, done inline so the null case can
            // be logged.
            BaseSession session = PermissionsHelper.getSession(permissions.mShareSession, noteGuid, mAccount);
            if (session == null) {
                //this should never happen unless the share note action doesn't check for permissions.
                LOGGER.error("Current user does not have permissions to share this note.");
                return Collections.emptyList();
            }

            SyncConnection connection = null;
            try {
                connection = session.getSyncConnection();
                NoteStore.Client noteStore = (NoteStore.Client) connection.getClient();
                // The server returns the created or updated shares, and this list becomes the
                // method's result.
                List<SharedNote> notesShared = noteStore.createOrUpdateSharedNotes(session.getAuthenticationToken(), template);

                // The entry point is read and then cleared after every successful server call,
                // contact shares included, so a value set for one share is not seen by the next. A
                // missing or unknown entry point maps to the action bar category.
                String entryPoint = ActionTracker.getEntryPoint(Evernote.getEvernoteApplicationContext(),
                        "action.tracker.share.note.workchat");
                ActionTracker.clearEntryPoint(Evernote.getEvernoteApplicationContext(),
                        "action.tracker.share.note.workchat");
                String eventCategory;
                if ("bottom-sheet-share-workchat".equals(entryPoint)) {
                    eventCategory = "share_workChat_more";
                } else if ("overflow-share-workchat".equals(entryPoint)) {
                    eventCategory = "share_workChat_overflow";
                } else {
                    eventCategory = "share_workChat_actionbar";
                }
                // Tracking runs only after the server call succeeded. If that call throws, nothing
                // is tracked and the entry point stays set.
                GATracker.trackEvent("note", "note_share", eventCategory, 0);

                return notesShared;
            } finally {
                if (null != connection) {
                    connection.close();
                }
            }
        }

        @Override
        public void stopAllShares(String noteGuid) throws Exception {
            // Without a managing session the method returns quietly, leaving server and local
            // shares untouched.
            BaseSession session = getSessionForManageShare(noteGuid);
            if (session == null) {
                return;
            }
            SyncConnection connection = null;
            try {
                connection = session.getSyncConnection();
                NoteStore.Client noteStore = (NoteStore.Client) connection.getClient();

                noteStore.stopSharingNoteWithRecipients(session.getAuthenticationToken(), noteGuid);
                // Local shared-note rows are deleted only after the server call returns; if it
                // throws, they stay.
                mAccount.notes().deleteSingleSharedNotes(noteGuid);
            } finally {
                if (null != connection) {
                    connection.close();
                }
            }
        }

        @Override
        public void stopSingleNoteSharing(String noteGuid) throws Exception {
            // Takes the account session directly, without the network check done by the session
            // getter above.
            EvernoteSession session = EvernoteService.getSession(Evernote.getEvernoteApplicationContext(), mAccount.info());

            //stop sharing with all participants
            boolean expungeSharedNote = true;
            // Personal notes are stopped through the account session. Other notes go through their
            // linked notebook's session, or skip both the server call and the local cleanup when
            // no linked notebook guid is known.
            if (mAccount.notes().isPersonalNote(noteGuid)) {
                //stop the original share
                SyncConnection connection = null;
                try {
                    connection = session.getSyncConnection();
                    NoteStore.Client noteStore = (NoteStore.Client) connection.getClient();

                    noteStore.stopSharingNoteWithRecipients(session.getAuthenticationToken(), noteGuid);
                } finally {
                    if (null != connection) {
                        connection.close();
                    }
                }

            } else {
                String linkedNotebookGuid = mAccount.notes().getLinkedNotebookGuidForNote(noteGuid);
                if (!TextUtils.isEmpty(linkedNotebookGuid)) {
                    // Chooses which session's connection reaches the notebook's note store: the
                    // business session for business notebooks, the linked notebook session
                    // otherwise.
                    boolean isBusinessNotebook = mAccount.notebooks().isBusinessNotebook(linkedNotebookGuid);
                    BaseSession nbSession = null;
                    if (isBusinessNotebook) {
                        nbSession = session.getBusinessSession(Evernote.getEvernoteApplicationContext());
                    } else {
                        nbSession = session.getLinkedNotebookSession(linkedNotebookGuid);
                    }
                    SyncConnection connection = null;
                    try {
                        connection = nbSession.getSyncConnection();
                        NoteStore.Client noteStore = (NoteStore.Client) connection.getClient();

                        // business notes use the business token, linked notebook notes the account token
                        String authToken = isBusinessNotebook ? nbSession.getAuthenticationToken() : session.getAuthenticationToken();
                        noteStore.stopSharingNoteWithRecipients(authToken, noteGuid);
                    } finally {
                        if (null != connection) {
                            connection.close();
                        }
                    }
                } else {
                    expungeSharedNote = false;
                }
            }

            //delete the note and all shares as we should not be involved with the note anymore
            if (expungeSharedNote) {
                // Reached only when the server call above returned, since any exception there
                // skips the local delete.
                mAccount.notes().deleteSingleSharedNotes(noteGuid);
            }
        }

        @Override
        public void updateLocalSingleNote(NoteLinkHelper.NoteLinkInfo linkInfo, boolean shouldClearEnml) throws Exception {
            BaseSession session = null;

            // Without a note store URL there is nothing to connect to, so the call returns before
            // any network check.
            if (TextUtils.isEmpty(linkInfo.noteStoreUrl)) {
                return;
            }

            // The session getter throws NetworkException when offline; this null check covers a
            // missing session.
            EvernoteSession evernoteSession = getEvernoteSession();
            if (evernoteSession == null) {
                return;
            }
            boolean noteRetrieved = false;
            boolean noteRevoked = false;
            try {
                //check for business session
                if (!evernoteSession.needsBusinessSSO()) {
                    BusinessSession businessSession = evernoteSession.getBusinessSession(Evernote.getEvernoteApplicationContext());
                    if (businessSession != null && linkInfo.noteStoreUrl != null && linkInfo.noteStoreUrl.equals(businessSession.getNoteStoreUrl())) {
                        session = evernoteSession.getBusinessSession(Evernote.getEvernoteApplicationContext());
                        noteRetrieved = updateLocalSingleNote(linkInfo.guid, session, false, shouldClearEnml, false);
                    }
                }
            } catch (Exception ex) {
                LOGGER.warn("Couldn't get note from business session", ex);
                // A business failure is not rethrown; it only records whether the error looked
                // like a revoked share.
                noteRevoked = isSingleNoteRevoked(ex);
            }

            // The retry through the single-note session passes that flag. The note is expunged
            // only if the business attempt and this retry both fail as revoked, and when the
            // business path was skipped the flag is false. The retry's return value is ignored and
            // its exceptions propagate.
            if (noteRetrieved == false) {
                //not business, or business didn't work out.  try regular permissions
                session = evernoteSession.getSingleSession(linkInfo.noteStoreUrl, linkInfo.guid);
                updateLocalSingleNote(linkInfo.guid, session, false, shouldClearEnml, noteRevoked);
            }
        }

        @Override
        public boolean updateNoteFromPublicShare(Uri publicShareUrl) throws Exception {
            // Invalid URLs return false without any network or database access.
            if (!PublicNoteUrl.isValid(publicShareUrl)) {
                return false;
            }

            EvernoteSession evernoteSession = getEvernoteSession();
            if (evernoteSession == null) {
                return false;
            }

            final PublicNoteUrl publicNoteUrl = PublicNoteUrl.fromUri(publicShareUrl);
            BaseSession session = evernoteSession.getSingleSessionForPublicNote(publicNoteUrl);
            String noteGuid = publicNoteUrl.getNoteGuid();
            // isPublicSingleNote true turns every restriction on, and isSharedNoteRevoked true
            // lets a revoked public note be expunged. A failed fetch throws, so the code below
            // runs only after a successful one.
            updateLocalSingleNote(noteGuid, session, true, false, true);
            // The URL attribute is inserted only once; a note that already has a stored public URL
            // keeps it even if this URL differs.
            if (TextUtils.isEmpty(getPublicNoteUrlAsString(noteGuid))) {
                String theUrl = publicShareUrl.toString();

                // store the public note url attribute for this note
                ContentValues cvNoteAttribData = new ContentValues();
                cvNoteAttribData.put("guid", noteGuid);
                cvNoteAttribData.put("key", PUBLIC_SHARED_NOTE);
                cvNoteAttribData.put("value", theUrl);
                cvNoteAttribData.put("map_type", NoteAttributesMapType.PUBLIC_NOTE_URI.getValue());
                mAccount.getWriteHelper().insert(EvernoteContract.NoteAttributesData.CONTENT_URI, cvNoteAttribData);
                // Filling the cache here saves the next lookup from re-reading the row just
                // inserted.
                mUrlCache.put(PUBLIC_SHARED_NOTE + ":" + noteGuid, theUrl);
            }

            return true;
        }

        @Override
        public boolean updateNoteFromSingleNoteShare(String noteGuid, boolean shouldClearEnml) throws Exception {
            NoteLinkHelper.NoteLinkInfo noteLinkInfo = getNoteLinkInfoIfSingleNoteShare(noteGuid);

            if (noteLinkInfo != null) {
                // Link info alone decides the true result; whether the refresh actually fetched
                // the note is not reported.
                updateLocalSingleNote(noteLinkInfo, shouldClearEnml);
                return true;
            }

            return false;
        }

        /**
         * Updates the local copy of the single note.
         * Downloads the note file again when shouldClearEnml is set and the note is not cached.
         */
        @Override
        public boolean updateLocalSingleNote(String guid, BaseSession session,
                                             boolean isPublicSingleNote, boolean shouldClearEnml, boolean isSharedNoteRevoked) throws Exception {

            if (Utils.isNetworkUnreachable(Evernote.getEvernoteApplicationContext())) {
                throw new Utils.NetworkException("network not reachable");
            }
            // A note with no local row reads as usn 0, so any downloaded note with a positive
            // sequence number counts as newer. For example, local usn 40 and downloaded 41 stores
            // the note, while 40 and 40 with equal restrictions only logs that it is up to date.
            int usn = ENQueryBuilder.qh(EvernoteContract.Notes.getContentUri(guid))
                    .projection("usn")
                    .fetch(mAccount)
                    .toValue(Converter.INT)
                    .orElse(0);

            // Missing rows read as restriction bits 0, which NoteRestrictionsUtil turns into the
            // current restrictions used for the comparison below.
            NoteRestrictions currentNoteRestrictions =
                    NoteRestrictionsUtil.getNoteRestrictions(ENQueryBuilder.qh(EvernoteContract.Notes.getContentUri(guid))
                            .projection("note_restrictions")
                            .fetch(mAccount)
                            .toValue(Converter.INT)
                            .orElse(0));

            NoteStoreSyncConnection connection = null;
            try {
                connection = session.getSyncConnection();
                // Downloads using the caller's session and this connection; the same connection is
                // reused for the notebook lookup and the store below.
                Note updateNote =
                        NoteSyncManager.getInstance().downloadNote(guid, session, connection);

                NoteRestrictions updateRestrictions = null;
                String shardId = null;
                // Restrictions are chosen by case. Personal notes keep their current ones, and
                // otherwise server-set note restrictions win. Co-space share notes keep the
                // current ones, or an empty set. Other non-public notes copy the notebook's flags,
                // and public notes get every action disabled.
                if (!mAccount.notes().isPersonalNote(guid)) {
                    if (updateNote.isSetRestrictions()) {
                        updateRestrictions = updateNote.getRestrictions();
                    } else if (mAccount.notes().getNoteType(guid) == NotesHelper.NoteType.COOPERATION_SPACE_SHARE_NOTE) {
                        // An empty restrictions object is used when nothing is stored locally, so
                        // the comparison below has a value to check.
                        if (currentNoteRestrictions == null) {
                            updateRestrictions = new NoteRestrictions();
                        } else {
                            updateRestrictions = currentNoteRestrictions;
                        }
                    } else {
                        if (!isPublicSingleNote) {
                            String notebookGuid = updateNote.getNotebookGuid();
                            // The notebook's no-share flag drives both share flags, and its
                            // no-update flag drives both the content and the title flags.
                            NotebookRestrictions notebookRestrictions = session.getNotebook(connection, notebookGuid).getRestrictions();

                            //use notebook for set of disabled actions
                            updateRestrictions = new NoteRestrictions();
                            updateRestrictions.setNoEmail(notebookRestrictions.isNoEmailNotes());
                            updateRestrictions.setNoShare(notebookRestrictions.isNoShareNotes());
                            updateRestrictions.setNoSharePublicly(notebookRestrictions.isNoShareNotes());
                            updateRestrictions.setNoUpdateContent(notebookRestrictions.isNoUpdateNotes());
                            updateRestrictions.setNoUpdateTitle(notebookRestrictions.isNoUpdateNotes());

                            // The shard id is the last path segment of the session's shard base;
                            // for example, a base ending in /shard/s5 gives s5. It is set only on
                            // this branch.
                            Uri uri = Uri.parse(session.getShardBase());
                            shardId = uri.getLastPathSegment();
                        } else {
                            updateRestrictions = new NoteRestrictions();
                            updateRestrictions.setNoEmail(true);
                            updateRestrictions.setNoShare(true);
                            updateRestrictions.setNoSharePublicly(true);
                            updateRestrictions.setNoUpdateContent(true);
                            updateRestrictions.setNoUpdateTitle(true);
                        }
                    }
                } else {
                    updateRestrictions = currentNoteRestrictions;
                }

                //see if we are already up-to-date
                if (updateNote.getUpdateSequenceNum() > usn || !updateRestrictions.equals(currentNoteRestrictions)) {
                    //not up to date, store the downloaded note
                    updateNote.setRestrictions(updateRestrictions);
                    List<Note> notes = new ArrayList<>();
                    notes.add(updateNote);
                    // Restrictions are set on the note just before this call, so the stored copy
                    // carries them.
                    SyncServiceUtils.updateNotes(mAccount, notes, session, connection);

                    if (shardId != null) {
                        //remember the shard of the notebook the note was fetched from
                        ContentValues cv = new ContentValues(1);
                        cv.put("unjoined_nb_shard", shardId);
                        Uri noteUri = Uri.withAppendedPath(EvernoteContract.Notes.CONTENT_URI_ACTIVE, guid);
                        // Writes the active note row; getNoteLinkInfoIfSingleNoteShare later reads
                        // this column to rebuild the note store URL.
                        mAccount.getWriteHelper().update(noteUri, cv, null, null);
                    }

                    // Derived content is cleared only for notes whose content is not cached
                    // locally.
                    if (!mAccount.notes().isNoteCached(guid, false)) {
                        //purge any html data as it is out of date and unimportant
                        ProviderUtils.clearHtml(mAccount, guid, false);

                        if (shouldClearEnml) {
                            LOGGER.debug("clearing enml:" + guid);
                            try {
                                // Editing is locked while ENML is cleared and unlocked in finally
                                // even if clearing throws; the file download runs only after
                                // unlocking.
                                DraftManager.getInstance().lockEditing(guid);
                                ProviderUtils.clearEnml(mAccount, guid, false);
                            } finally {
                                DraftManager.getInstance().unlockEditing(guid);
                            }
                            //download note file to get latest ENML
                            mAccount.getFileHelper().downloadNote(guid, false);
                        }
                    }
                } else {
                    LOGGER.debug("Note is up-to-date");
                }

                // Returns true both when the note was stored and when it was already current.
                return true;
            } catch (Exception ex) {

                if (ex instanceof EDAMUserException) {
                    LOGGER.error("EDAMUserException while fetching single note share ErrorCode: "
                            + ((EDAMUserException) ex).getErrorCode()
                            + "  param: " + ((EDAMUserException) ex).getParameter(), ex);
                } else if (ex instanceof EDAMSystemException) {
                    LOGGER.error("EDAMSystemException while fetching single note share ErrorCode: "
                            + ((EDAMSystemException) ex).getErrorCode()
                            + "  message: " + ((EDAMSystemException) ex).getMessage(), ex);
                } else {
                    LOGGER.error("exception while fetching single note share", ex);
                }

                // Expunging needs three things: the caller's permission flag, a revoked-looking
                // error, and the note not being a co-space note. The helper's answer is awaited on
                // the calling thread and defaults to false when nothing is emitted.
                if (isSharedNoteRevoked) {
                    if (isSingleNoteRevoked(ex)) {
                        if (!new CoSpaceNoteHelper().guidContainsInCoSpaceNote(guid).blockingSingle(false)) {
                            LOGGER.error("note was revoked, expunge note");
                            mAccount.notes().expungeNote(guid);
                        }
                    }
                }

                // After logging and any expunge, the original exception is always rethrown, so
                // callers see the failure either way.
                throw ex;
            } finally {
                if (null != connection) {
                    connection.close();
                }
            }
        }

        @Override
        public ManageNoteSharesResult updateShare(ManageNoteSharesParameters parameters) throws Exception {
            // Returns null when no session can manage the note's shares; otherwise the server's
            // result is passed back unchanged.
            BaseSession session = getSessionForManageShare(parameters.getNoteGuid());
            if (session == null) {
                return null;
            }
            SyncConnection connection = null;
            try {
                connection = session.getSyncConnection();
                NoteStore.Client noteStore = (NoteStore.Client) connection.getClient();
                return noteStore.manageNoteShares(session.getAuthenticationToken(), parameters);
            } finally {
                if (null != connection) {
                    connection.close();
                }
            }
        }
    }

}

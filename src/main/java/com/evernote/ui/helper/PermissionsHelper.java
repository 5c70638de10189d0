/*
 * Works out which note operations an account may perform and which server session each operation
 * must go through. A note's type picks one of several builders that fill a Permissions object,
 * pairing each operation's deny flag with a session code: -1 denied, 0 the account's own session,
 * 1 linked notebook, 2 single share, 3 public note, 4 CoSpace share. Linked and business notes
 * first combine their notebook and workspace restrictions through a blocking Single. The results
 * feed the bulk can-perform checks, session lookup by code through getSession, and the choice of
 * the account with the best access to a note.
 */
package com.evernote.ui.helper;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;

import com.evernote.Evernote;
import com.evernote.android.arch.log.compat.Logger;
import com.evernote.client.AppAccount;
import com.evernote.client.BaseSession;
import com.evernote.client.EvernoteService;
import com.evernote.client.EvernoteSession;
import com.evernote.client.LinkedNotebookRestrictionsUtil;
import com.evernote.edam.type.NoteRestrictions;
import com.evernote.edam.type.NotebookRestrictions;
import com.evernote.publicinterface.PublicNoteUrl;
import com.evernote.util.Global;

import io.reactivex.Single;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.Callable;

// used to resolve the permissions for a series of actions done to resources like notes
public class PermissionsHelper {

  /**
   * Receives the per-note resolution trace written by the single-note getPermissions, plus errors
   * from bulk lookups and null-argument warnings.
   */
  public static final Logger LOGGER = com.evernote.android.arch.log.compat.Logger.getLogger(PermissionsHelper.class);

  /*
     Checks whether an operation is allowed for at least one of the given notes.
  */
  public static boolean canPerformDelete(@NonNull AppAccount account, @NonNull Collection<String> noteGuids) {
    return canPerformOperation(account, noteGuids, PermissableOperation.DELETE);
  }

  public static boolean canPerformShare(@NonNull AppAccount account, @NonNull Collection<String> noteGuids) {
    return canPerformOperation(account, noteGuids, PermissableOperation.SHARE);
  }

  /**
   * Moving notes between notebooks is governed by the SET_NOTEBOOK flag.
   */
  public static boolean canMoveNotebooks(@NonNull AppAccount account, @NonNull Collection<String> noteGuids) {
    return canPerformOperation(account, noteGuids, PermissableOperation.SET_NOTEBOOK);
  }

  public static boolean canAddTags(@NonNull AppAccount account, @NonNull Collection<String> noteGuids) {
    return canPerformOperation(account, noteGuids, PermissableOperation.SET_TAGS);
  }

  public static boolean canPerformExpunge(@NonNull AppAccount account, @NonNull Collection<String> noteGuids) {
    return canPerformOperation(account, noteGuids, PermissableOperation.EXPUNGE);
  }

  /**
   * Null permissions give false, as the two-argument canPerformOperation rejects null.
   */
  public static boolean canPerformMoveOperation(@Nullable Permissions permissions) {
    return canPerformOperation(permissions, PermissableOperation.SET_NOTEBOOK);
  }

  /**
   * Notes whose permissions fail to load are dropped by the list lookup, so an empty collection,
   * or one where every lookup fails, returns false. Example: two notes, one with mNoDelete set and
   * one without, gives true for DELETE.
   */
  public static boolean canPerformOperation(@NonNull AppAccount account, @NonNull Collection<String> noteGuids, @NonNull PermissableOperation operation) {
    List<Permissions> allPermissions = getPermissions(account, noteGuids);

    for (Permissions permissions : allPermissions) {
      // returns true as long as the operation is allowed on at least one note
      if (canPerformOperation(permissions, operation)) {
        return true;
      }
    }

    return false;
  }


  /**
   * Each constant is read from exactly one deny flag in canPerformOperation: DELETE from
   * mNoDelete, SHARE from mNoShare, SET_TAGS from mNoSetTags, SET_NOTEBOOK from mNoSetNotebook and
   * EXPUNGE from mNoExpungeNote.
   */
  public enum PermissableOperation { DELETE, SHARE, SET_TAGS, SET_NOTEBOOK, EXPUNGE }

  /**
   * Both arguments are dereferenced, so neither may be null; the three-argument getPermissions
   * only calls this when both are present. Notebook-level restrictions win first: an allowed
   * operation goes through the linked notebook session (1). Title, content, email, share and
   * public share fall back to the single share session (2) when only the note permits them.
   * Example: notebook isNoUpdateNotes true and note isNoUpdateTitle false gives
   * mUpdateTitleSession 2 with mNoUpdateTitle not set here.
   */
  public static @NonNull Permissions buildResolvedPermissions(NoteRestrictions noteRestrictions, NotebookRestrictions linkedNotebookRestrictions) {
    Permissions permissions = new Permissions();

    // if true, only the owner can expunge the note
    permissions.mNoExpungeNote = linkedNotebookRestrictions.isNoExpungeNotes();
    // Expunge depends only on the notebook flag; the note restrictions are never consulted for it.
    permissions.mExpungeNoteSession = permissions.mNoExpungeNote ? -1 : 1;

    // if true, only the owner can delete the note
    permissions.mNoDelete = linkedNotebookRestrictions.isNoUpdateNotes();
    // Delete, set notebook, set tags and set attributes all derive from the single notebook flag
    // isNoUpdateNotes, so they are always allowed or denied together.
    permissions.mDeleteSession = permissions.mNoDelete ? -1 : 1;

    // if true, only the owner can change the notebook that a single note is in
    permissions.mNoSetNotebook = linkedNotebookRestrictions.isNoUpdateNotes();
    permissions.mSetNotebookSession = permissions.mNoSetNotebook ? -1 : 1;

    // if true, Tags on a single Note may not be modified.
    permissions.mNoSetTags = linkedNotebookRestrictions.isNoUpdateNotes();
    permissions.mSetTagsSession = permissions.mNoSetTags ? -1 : 1;

    // if true, Note Attributes on a single Note may not be modified
    permissions.mNoSetNoteAttributes = linkedNotebookRestrictions.isNoUpdateNotes();
    permissions.mSetNoteAttributesSession = permissions.mNoSetNoteAttributes ? -1 : 1;

    // Fetching older note versions is always allowed here and goes through the linked notebook
    // session.
    permissions.mNoGetNoteVersion = false;
    permissions.mGetNoteVersionSession = 1;

    // Same three-way fallback for each of the next five operations: notebook allows gives 1, only
    // the note allows gives 2, both forbid gives -1 with the deny flag set.
    if (!linkedNotebookRestrictions.isNoUpdateNotes()) {
      permissions.mUpdateTitleSession = 1;
    }
    else if (!noteRestrictions.isNoUpdateTitle()) {
      permissions.mUpdateTitleSession = 2;
    } else {
      // both notebook and note restrictions are set, so there's no getting around it
      permissions.mNoUpdateTitle = true;
      permissions.mUpdateTitleSession = -1;
    }

    if (!linkedNotebookRestrictions.isNoUpdateNotes()) {
      permissions.mUpdateContentSession = 1;
    }
    else if (!noteRestrictions.isNoUpdateContent()) {
      permissions.mUpdateContentSession = 2;
    } else {
      // both notebook and note restrictions are set, so there's no getting around it
      permissions.mNoUpdateContent = true;
      permissions.mUpdateContentSession = -1;
    }

    if (!linkedNotebookRestrictions.isNoEmailNotes()) {
      permissions.mEmailSession = 1;
    }
    else if (!noteRestrictions.isNoEmail()) {
      permissions.mEmailSession = 2;
    } else {
      // both notebook and note restrictions are set, so there's no getting around it
      permissions.mNoEmail = true;
      permissions.mEmailSession = -1;
    }

    if (!linkedNotebookRestrictions.isNoShareNotes()) {
      permissions.mShareSession = 1;
    }
    else if (!noteRestrictions.isNoShare()) {
      permissions.mShareSession = 2;
    } else {
      // both notebook and note restrictions are set, so there's no getting around it
      permissions.mNoShare = true;
      permissions.mShareSession = -1;
    }

    // Public sharing uses the notebook's isNoShareNotes flag, as there is no separate public-share
    // flag checked on the notebook.
    if (!linkedNotebookRestrictions.isNoShareNotes()) {
      permissions.mSharePubliclySession = 1;
    }
    else if (!noteRestrictions.isNoSharePublicly()) {
      permissions.mSharePubliclySession = 2;
    } else {
      // both notebook and note restrictions are set, so there's no getting around it
      permissions.mNoSharePublicly = true;
      permissions.mSharePubliclySession = -1;
    }

    // Reading always goes through the linked notebook session, whatever the restrictions.
    permissions.mReadSession = 1;

    return permissions;
  }

  // builds permissions for a note in a linked notebook from the notebook's restrictions only
  public static @NonNull Permissions buildLinkedNotePermissions(NotebookRestrictions notebookRestrictions) {
    Permissions permissions = new Permissions();


    // isNoUpdateNotes denies every modifying operation at once, including delete and moving to
    // another notebook.
    if (notebookRestrictions.isNoUpdateNotes()) {
      permissions.mNoUpdateTitle = true;
      permissions.mNoUpdateContent = true;
      permissions.mNoDelete = true;
      permissions.mNoSetNotebook = true;
      permissions.mNoSetTags = true;
      permissions.mNoSetNoteAttributes = true;
    }

    if (notebookRestrictions.isNoExpungeNotes()) {
      permissions.mNoExpungeNote = true;
    }

    if (notebookRestrictions.isNoShareNotes()) {
      permissions.mNoShare = true;
      permissions.mNoSharePublicly = true;
    }

    if (notebookRestrictions.isNoEmailNotes()) {
      permissions.mNoEmail = true;
    }

    // session type for each restriction flag
    permissions.mUpdateTitleSession = sessionType(permissions.mNoUpdateTitle);
    permissions.mUpdateContentSession = sessionType(permissions.mNoUpdateContent);
    permissions.mDeleteSession = sessionType(permissions.mNoDelete);
    permissions.mSetNotebookSession = sessionType(permissions.mNoSetNotebook);
    permissions.mSetTagsSession = sessionType(permissions.mNoSetTags);
    permissions.mSetNoteAttributesSession = sessionType(permissions.mNoSetNoteAttributes);
    permissions.mExpungeNoteSession = sessionType(permissions.mNoExpungeNote);
    permissions.mShareSession = sessionType(permissions.mNoShare);
    permissions.mSharePubliclySession = sessionType(permissions.mNoSharePublicly);
    permissions.mEmailSession = sessionType(permissions.mNoEmail);
    permissions.mGetNoteVersionSession = sessionType(permissions.mNoGetNoteVersion);


    permissions.mReadSession = 1;

    return permissions;

  }


  /**
   * Maps a deny flag to -1, or to 1, which getSession treats as the linked notebook session; it
   * never yields the single share, public or CoSpace codes.
   */
  public static @Permissions.SessionType int sessionType(boolean noAccess) {
    return noAccess ?  -1 : 1;
  }

  /**
   * For a note shared on its own; only the note's own restrictions decide title, content, email,
   * share and public share, each allowed one going through the single share session (2). Reading
   * also uses session 2.
   */
  public static @NonNull Permissions buildSingleShareNotePermissions(@NonNull NoteRestrictions noteRestrictions) {
    Permissions permissions = new Permissions();

    // operations that a single share note never allows
    permissions.mNoExpungeNote = true;
    permissions.mNoDelete = true;
    permissions.mNoSetNotebook = true;
    permissions.mNoSetTags = true;
    permissions.mNoSetNoteAttributes = true;
    permissions.mNoGetNoteVersion = true;

    permissions.mExpungeNoteSession = -1;
    permissions.mDeleteSession = -1;
    permissions.mSetNotebookSession = -1;
    permissions.mSetTagsSession = -1;
    permissions.mSetNoteAttributesSession = -1;
    permissions.mGetNoteVersionSession = -1;

    permissions.mNoUpdateTitle = noteRestrictions.isNoUpdateTitle();
    permissions.mNoUpdateContent = noteRestrictions.isNoUpdateContent();
    permissions.mNoEmail = noteRestrictions.isNoEmail();
    permissions.mNoShare = noteRestrictions.isNoShare();
    permissions.mNoSharePublicly = noteRestrictions.isNoSharePublicly();

    permissions.mUpdateTitleSession = permissions.mNoUpdateTitle  ?  -1 : 2;
    permissions.mUpdateContentSession = permissions.mNoUpdateContent ?  -1 : 2;
    permissions.mEmailSession = permissions.mNoEmail ? -1 : 2;
    permissions.mShareSession = permissions.mNoShare ? -1 : 2;
    permissions.mSharePubliclySession = permissions.mNoSharePublicly ? -1 : 2;
    permissions.mReadSession = 2;

    return permissions;
  }

  /*
      Every operation on a CoSpace share note goes through the CoSpace share note session.
   */
  public static @NonNull Permissions buildCoSpaceShareNotePermissions(@NonNull NoteRestrictions noteRestrictions) {
    // Every operation, reading included, is routed through the CoSpace share session (4); this
    // method sets no deny flags, so the can-perform checks see the flag values the new object
    // starts with.
    Permissions permissions = new Permissions();

    permissions.mExpungeNoteSession = 4;
    permissions.mDeleteSession = 4;
    permissions.mSetNotebookSession = 4;
    permissions.mSetTagsSession = 4;
    permissions.mSetNoteAttributesSession = 4;
    permissions.mGetNoteVersionSession = 4;

    permissions.mReadSession = 4;
    permissions.mUpdateTitleSession = 4;
    permissions.mUpdateContentSession = 4;
    permissions.mEmailSession = 4;
    permissions.mShareSession = 4;
    permissions.mSharePubliclySession = 4;

    return permissions;
  }

  /**
   * Everything except reading is denied; reading goes through the public note session (3), which
   * getSession can only open when a saved public note URL exists.
   */
  public static @NonNull Permissions buildPublicShareNotePermissions() {
    Permissions permissions = new Permissions();

    permissions.mNoExpungeNote = true;
    permissions.mNoDelete = true;
    permissions.mNoSetNotebook = true;
    permissions.mNoSetTags = true;
    permissions.mNoSetNoteAttributes = true;
    permissions.mNoGetNoteVersion = true;

    permissions.mExpungeNoteSession = -1;
    permissions.mDeleteSession = -1;
    permissions.mSetNotebookSession = -1;
    permissions.mSetTagsSession = -1;
    permissions.mSetNoteAttributesSession = -1;
    permissions.mGetNoteVersionSession = -1;

    permissions.mNoUpdateTitle = true;
    permissions.mNoUpdateContent = true;
    permissions.mNoEmail = true;
    permissions.mNoShare = true;
    permissions.mNoSharePublicly = true;

    permissions.mUpdateTitleSession = -1;
    permissions.mUpdateContentSession = -1;
    permissions.mEmailSession = -1;
    permissions.mShareSession = -1;
    permissions.mSharePubliclySession = -1;
    permissions.mReadSession = 3;

    return permissions;
  }

  /**
   * Denies every operation with session -1; mReadSession is not assigned here, so it keeps the
   * value the new object starts with.
   */
  public static @NonNull Permissions buildReadOnlyPermissions() {
    Permissions permissions = new Permissions();

    permissions.mNoUpdateTitle = true;
    permissions.mNoUpdateContent = true;
    permissions.mNoDelete = true;
    permissions.mNoSetNotebook = true;
    permissions.mNoSetTags = true;
    permissions.mNoSetNoteAttributes = true;
    permissions.mNoExpungeNote = true;
    permissions.mNoShare = true;
    permissions.mNoSharePublicly = true;
    permissions.mNoEmail = true;
    permissions.mNoGetNoteVersion = true;

    permissions.mUpdateTitleSession = -1;
    permissions.mUpdateContentSession = -1;
    permissions.mDeleteSession = -1;
    permissions.mSetNotebookSession = -1;
    permissions.mSetTagsSession = -1;
    permissions.mSetNoteAttributesSession = -1;
    permissions.mExpungeNoteSession = -1;
    permissions.mShareSession = -1;
    permissions.mSharePubliclySession = -1;
    permissions.mEmailSession = -1;
    permissions.mGetNoteVersionSession = -1;

    return permissions;
  }

  /**
   * Picks a builder from which restrictions are present. Outside a linked notebook the notebook
   * restrictions are discarded, so a note with only note restrictions is treated as a single share
   * note.
   */
  public static @NonNull Permissions getPermissions (NoteRestrictions noteRestrictions, NotebookRestrictions linkedNotebookRestrictions, boolean isInLinkedNotebook) {

    if (!isInLinkedNotebook) {
      linkedNotebookRestrictions = null;
    }

    // all checks for explicitly passed in permissions and then go from there.
    if (noteRestrictions == null && linkedNotebookRestrictions == null) {
      // Neither set given: the unconfigured Permissions object is returned as is.
      return new Permissions();
    } else if (noteRestrictions != null && linkedNotebookRestrictions == null) {
      return buildSingleShareNotePermissions(noteRestrictions);
    } else if (noteRestrictions == null && linkedNotebookRestrictions != null) {
      return buildLinkedNotePermissions(linkedNotebookRestrictions);
    } else {
      return buildResolvedPermissions(noteRestrictions, linkedNotebookRestrictions);
    }
  }


  /**
   * get the permissions of each given note. notes whose permissions can't be obtained are logged and skipped.
   */
  public static
  List<Permissions> getPermissions(@NonNull AppAccount account, @NonNull Collection<String> selectedNoteGuids) {
    // Null or empty input gives a new empty list rather than null.
    if (selectedNoteGuids == null || selectedNoteGuids.size() == 0) {
      return new ArrayList<>();
    }
    List<Permissions> allPermissions = new ArrayList<>(selectedNoteGuids.size());

    // Each note is resolved independently; one failing lookup is logged and skipped, so the result
    // may be shorter than the input and its indexes need not match the input order.
    for (String noteGuid : selectedNoteGuids) {
      try {
        Permissions currentPermission = getPermissions(account, noteGuid);
        allPermissions.add(currentPermission);
      } catch (Exception e) {
        LOGGER.error("getPermissions - exception thrown getting permissions: ", e);
      }
    }

    return allPermissions;
  }

  /**
   * get exact permission for a single note within an account. create a permissions object which allows for the
   * correct session to be set and retrieved.
   */
  @WorkerThread
  public static @NonNull Permissions getPermissions(@NonNull AppAccount account, String noteGuid) throws Exception {
    Permissions perms = null;

    StringBuilder debugInfo = new StringBuilder();
    debugInfo.append("getPermissions(): ").append(account.getUserId()).append(" noteGuid:").append(noteGuid);
    try {
      // An empty or null guid returns a fresh Permissions object without touching the note store.
      if (TextUtils.isEmpty(noteGuid)) {
        debugInfo.append(" result:null_guid");
        perms = new Permissions();
        return perms;
      }

      final NotesHelper.NoteType noteType = account.notes().getNoteType(noteGuid);

      if (noteType == NotesHelper.NoteType.PERSONAL) {
        debugInfo.append(" result:null_guid");
        perms = new Permissions();
        return perms;

      }
      // Only business and linked notes ask the store for shared-note restrictions.
      final boolean isNoteShared = (noteType == NotesHelper.NoteType.BUSINESS || noteType == NotesHelper.NoteType.LINKED);

      NoteRestrictions noteRestrictions = account.notes().getNoteRestrictions(noteGuid, isNoteShared);

      if (noteType == NotesHelper.NoteType.COOPERATION_SPACE_SHARE_NOTE) {
        // A CoSpace note without stored restrictions gets an empty restrictions object instead of
        // failing; the builder's session codes do not depend on it.
        if (noteRestrictions == null) {
          debugInfo.append(" result:singleshare_missing_restrictions ");
          noteRestrictions = new NoteRestrictions();
        }
        perms = buildCoSpaceShareNotePermissions(noteRestrictions);
        debugInfo.append(" result:singleshare");
      }
      else if (noteType == NotesHelper.NoteType.SINGLE) {
        // A single share note cannot be resolved without restrictions, so this throws; the bulk
        // lookup catches and skips such notes.
        if (noteRestrictions == null) {
          debugInfo.append(" result:singleshare_missing_restrictions");
          throw new IllegalStateException("single share note is missing note restrictions");
        } else {
          perms = buildSingleShareNotePermissions(noteRestrictions);
          debugInfo.append(" result:singleshare");
        }
      } else if (noteType == NotesHelper.NoteType.PUBLIC_SHARE) {
        debugInfo.append(" result:publicshare");
        perms = buildPublicShareNotePermissions();
      } else if (noteType == NotesHelper.NoteType.BUSINESS || noteType == NotesHelper.NoteType.LINKED) {
        // find the linked notebook that holds the note
        String linkedNotebookGuid = account.notes().getLinkedNotebookGuidForNote(noteGuid);

        // Get the restrictions for this notebook.
        NotebookRestrictions linkedNotebookRestrictions = getNotebookRestrictions(account, linkedNotebookGuid)
            .blockingGet();

        if (noteRestrictions == null) {
          // scenario 1: linked notebook, no special restrictions on note
          debugInfo.append(" result:build_linked_note_permissions");
          perms = buildLinkedNotePermissions(linkedNotebookRestrictions);
        } else {
          // scenario 2: linked notebook, special restrictions on this given note
          debugInfo.append(" result:build_resolved_permissions");
          perms = buildResolvedPermissions(noteRestrictions, linkedNotebookRestrictions);
        }
      } else {
        debugInfo.append(" result:unknown_note_type");
        // Any other note type, including one the store cannot identify, is an error rather than a
        // default.
        throw new IllegalStateException("unknown note type: " + noteType);
      }

      return perms;
    } finally {
      debugInfo.append(" permissions:").append(perms != null ? perms.toString() : null);
      LOGGER.debug(debugInfo.toString());
    }
  }


  /*
   Returns true only if the operation is allowed; null permissions or operation give false.
   */
  public static boolean canPerformOperation(@Nullable Permissions permissions, @Nullable PermissableOperation operation) {

    // Null input is logged and denied rather than thrown, so callers may pass unresolved
    // permissions directly.
    if (permissions == null || operation == null) {
      LOGGER.warn("canPerformOperation - permissions and/or operation is null; returning false");
      return false;
    }

    switch (operation) {
      case DELETE:
        return !permissions.mNoDelete;
      case SHARE:
        return !permissions.mNoShare;
      case SET_TAGS:
        return !permissions.mNoSetTags;
      case SET_NOTEBOOK:
        return !permissions.mNoSetNotebook;
      case EXPUNGE:
        return !permissions.mNoExpungeNote;
    }

    // Reached only for a constant not listed in the switch; Java does not treat an enum switch as
    // exhaustive, so a return is required here.
    return false;
  }

  /** Get the bitwise AND between two sets of restrictions, thus returning the most permissive set of restrictions between 2.
  */
  public static @NonNull NotebookRestrictions getMostPermissiveRestrictions(@NonNull NotebookRestrictions notebookRestrictions, @NonNull NotebookRestrictions sharedNotebookRestrictions) {
    // Both restriction sets are converted to their stored integer form, where each restriction is
    // a bit. The AND keeps a restriction only if both sets have it, so an operation is blocked
    // only when both sides block it.
    int aByte =
        LinkedNotebookRestrictionsUtil.getNotebookRestrictionsDBValue(sharedNotebookRestrictions);

    return LinkedNotebookRestrictionsUtil.getNotebookRestrictions(
        LinkedNotebookRestrictionsUtil.getNotebookRestrictionsDBValue(notebookRestrictions) & aByte);
  }


  /**
   * combine the notebook's own restrictions with the ones given by its workspace.
   */
  public static @NonNull Single<NotebookRestrictions> getNotebookRestrictions(
      @NonNull AppAccount account,
      String linkedNotebookGuid) {

    // Loads the restrictions the workspace grants for this linked notebook and ANDs them with the
    // notebook's own unaltered restrictions.
    return account
        .workspaceDao()
        .getNotebookPermissionsGivenByWorkspaceUsingLNbGuid(linkedNotebookGuid)
        .map((notebookRestrictions) -> {
          NotebookRestrictions cumulativePermissions =
              PermissionsHelper.getMostPermissiveRestrictions(
                account.notebooks().getUnalteredNotebookRestriction(linkedNotebookGuid),
                notebookRestrictions
              );

          // The combined result always forbids setting the notebook in the user's list; the
          // fallback path below does not set this.
          cumulativePermissions.setNoSetInMyList(true);

          return cumulativePermissions;
        })
        // if no workspace is found, combine the notebook's restrictions with read-only restrictions
        .onErrorReturn((throwable) -> {
          LOGGER.debug("getNotebookRestrictions - No workspace found for this notebook");
          return PermissionsHelper.getMostPermissiveRestrictions(
              account.notebooks().getUnalteredNotebookRestriction(linkedNotebookGuid),
              LinkedNotebookRestrictionsUtil.getReadOnlyNotebookRestrictions()
          );
        });
  }



  /**
   * Resolves the note's permissions and opens the session its read code names; this can return
   * null, for example for a public note without a saved URL. Exceptions from the permission lookup
   * propagate.
   */
  public static BaseSession getReadSession(String noteGuid, @NonNull AppAccount account) throws Exception {

    Permissions permissions = getPermissions(account, noteGuid);
    return getSession(permissions.mReadSession, noteGuid, account);
  }


  /**
   * Returns null for -1 and for any code not handled below, so callers must check the result
   * before use.
   */
  public static @Nullable BaseSession getSession(@Permissions.SessionType int sessionType, String noteGuid, @NonNull AppAccount account) throws Exception {

    BaseSession returnedNoteSession = null;

    // Fetched once up front because codes 1 to 4 all derive their note session from the account's
    // main session.
    EvernoteSession evernoteSession = EvernoteService.getSession(Evernote.getEvernoteApplicationContext(), account.info());


    if (sessionType == 0) {
      returnedNoteSession = EvernoteService.getSession(Evernote.getEvernoteApplicationContext(), account.info());
    }
    else if (sessionType == 1) {
      returnedNoteSession = evernoteSession.getLinkedNotebookSessionWithNote(Evernote.getEvernoteApplicationContext(), noteGuid);
    }
    else if (sessionType == 2) {
      returnedNoteSession = evernoteSession.getSingleSessionWithNote(noteGuid);
    }
    else if (sessionType == 4) {
      returnedNoteSession = evernoteSession.getCoSpaceShareNoteSession(noteGuid);
    }
    else if (sessionType == 3) {
      // A public note session needs the saved public note URL; without it the method returns null.
      PublicNoteUrl savedNoteUrl = account.singleNoteShareClient().getPublicNoteUrl(noteGuid);
      if (savedNoteUrl != null) {
        returnedNoteSession = evernoteSession.getSingleSessionForPublicNote(savedNoteUrl);
      }
    }
    return returnedNoteSession;
  }

  /**
   * Deferred: the account search runs on subscription, not when this is called, and it falls back
   * to the given account when no account knows the note. Exceptions from the search become the
   * Single's error.
   */
  public static Single<AppAccount> emitAccountWithBestPermissions(@NonNull String noteGuid, @NonNull AppAccount account) {

    return Single.fromCallable(new Callable<AppAccount>() {
      @Override
      public AppAccount call() throws Exception {
        AppAccount accountWithMostPermissions = getAccountWithBestNotePermissions(noteGuid);

        if (accountWithMostPermissions == null) {
          accountWithMostPermissions = account;
        }

        return accountWithMostPermissions;
      }
    });
  };

  /**
   * Return the Evernote account that has the best permissions for the note.
   */
  public static
  @Nullable
  AppAccount getAccountWithBestNotePermissions(String noteGuid)
      throws Exception {
    AppAccount mostPermissive = null;
    Permissions mostPermissivePermissions = null;

    for (AppAccount account : Global.accountManager().getAccounts(true)) {
      final NotesHelper.NoteType type = account.notes().getNoteType(noteGuid);

      if (type == NotesHelper.NoteType.UNKNOWN) {
        continue;
      }
      // Exceptions here, such as a single share note lacking restrictions, abort the whole search
      // rather than skipping the account.
      Permissions curPermissions = PermissionsHelper.getPermissions(account, noteGuid);
      if (mostPermissivePermissions == null) {
        if (!curPermissions.mNoShare) {
          return account;
        }
        mostPermissive = account;
        mostPermissivePermissions = curPermissions;
      } else if ((mostPermissivePermissions.mNoShare && !curPermissions.mNoShare) || (mostPermissivePermissions.mNoUpdateContent && !curPermissions.mNoUpdateContent)) {
        mostPermissive = account;
        mostPermissivePermissions = curPermissions;
      }
    }

    return mostPermissive;
  }
}

/*
 * Reconciles a note that changed on the server with the locally stored copy, using three versions:
 * the server Note (n3), the current local row loaded as a MergeNote (n2), and a clean baseline
 * (n1) kept in the note folder's draft/n1.json. stashCleanMetadata writes that baseline only while
 * the note is not dirty, so it records the state from before local edits. performMerge picks a
 * conflict policy and sends the note down one of four paths: an editor prompt, an overwrite by the
 * newer side, a three-way merge through performThreeWayMerge, or a plain metadata update.
 * performThreeWayMerge forks the note when both sides edited content; otherwise it calls
 * findDifference once per side and lets resolveConflicts fold the local field changes into n3
 * before writing it back. Helper reads the numeric values of the note map whatever boxed type they
 * hold.
 */
package com.evernote.android.edam.note.merge;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.evernote.Evernote;
import com.evernote.android.arch.log.compat.Logger;
import com.evernote.android.edam.EDAMUtil;
import com.evernote.client.AppAccount;
import com.evernote.client.BaseSession;
import com.evernote.client.NoteStoreSyncConnection;
import com.evernote.client.SyncService;
import com.evernote.client.SyncServiceUtils;
import com.evernote.client.tracker.GATracker;
import com.evernote.edam.type.Note;
import com.evernote.edam.type.NoteAttributes;
import com.evernote.edam.type.NotebookRestrictions;
import com.evernote.note.composer.draft.Draft;
import com.evernote.note.composer.draft.DraftEditNote;
import com.evernote.note.composer.draft.DraftManager;
import com.evernote.offlineSearch.OfflineSearchUtil;
import com.evernote.provider.ProviderUtils;
import com.evernote.publicinterface.thirdpartyapps.ContentClass;
import com.evernote.publicinterface.thirdpartyapps.ContentClassAppHelper;
import com.evernote.util.SystemUtils;
import com.obnevio.supernote.editor.SuperNoteHelperKt;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

/**
 * This <code>NoteMergeManager</code> class implements the logic to merge notes when
 * they have been modified on the server and locally.
 */
public class NoteMergeManager {
    public static final Logger LOGGER = Logger.getLogger("NoteMergeManager");

    /**
     * Result of findDifference. mNoteDiff holds the map keys of fields that differ from the base,
     * such as "title" or "task_due_date", and mTagsRemoved holds base tag guids that are missing
     * on the compared side. Both lists start empty, so a side that changed nothing yields two
     * empty lists, and callers can test isEmpty without a null check.
     */
    public static class NoteDiff {
        public ArrayList<String> mNoteDiff;
        public ArrayList<String> mTagsRemoved;

        public NoteDiff() {
            mNoteDiff = new ArrayList<String>();
            mTagsRemoved = new ArrayList<String>();
        }
    }

    /**
     * Selects which side findDifference compares against the base n1: the server Note or the local
     * MergeNote. Only the selected side is read, so the other argument may be null.
     */
    public enum MergeDiff {
        /**
         * Server mode reads n3 and its attributes and never reads n2.
         */
        DIFF_SERVER_N2S_N1,
        /**
         * Local mode reads the n2 map and never reads n3, which is why performThreeWayMerge passes
         * null for it.
         */
        DIFF_LOCAL_N2L_N1,
    }

    /**
     * Stores the clean note metadata in draft/n1.json, unless the note is dirty
     */
    public static void stashCleanMetadata(@NonNull AppAccount account, String guid, boolean linked) {
        try {
            // Holds DraftManager's editing lock for this guid, so the dirty check and the snapshot
            // happen under the same lock that is used for editing. The finally block releases it
            // on every path, including the one where the note is dirty and nothing is written.
            DraftManager.getInstance().lockEditing(guid);
            // A note with pending local changes is not snapshotted, so it keeps the n1.json
            // written earlier. performMerge reads that earlier file as its base whenever it finds
            // the note dirty.
            if(!account.notes().isNoteDirty(guid, linked)) {
                String noteFolder = account.getFileHelper().getNoteFolder(guid, linked, false);
                File draftDir = new File(noteFolder + "/draft");
                // mkdirs also creates any missing parent folders; its boolean result is not
                // checked here.
                if (!draftDir.exists()) {
                    draftDir.mkdirs();
                }

                LOGGER.debug("writing n2c json");
                File noteMetaCleanJsonFile = new File(noteFolder + "/draft/n1.json");
                // A MergeNote built from the account holds the note's current local metadata and
                // tags, the same way performMerge builds n2. persist writes it to n1.json.
                MergeNote currentMergeNote = new MergeNote(account, guid, linked);
                currentMergeNote.persist(noteMetaCleanJsonFile);
                LOGGER.debug("written n2c json");
            }
        } catch (Throwable t) {
            // Any Throwable from the dirty check, MergeNote or persist is logged rather than
            // rethrown.
            LOGGER.error(t);
        } finally {
            // An IOException from releasing the lock is swallowed so that it does not leave this
            // method.
            try {
                DraftManager.getInstance().unlockEditing(guid);
            } catch (IOException ie) {
                // ignore
            }
        }
    }

    /**
     * Handles a server note that conflicts with the local copy of guid. note is the server
     * version, n2 is loaded from the account's local store, and n1 is the baseline in
     * draft/n1.json. The checks run in this order: an open editor prompts the user (RTE notes skip
     * this), then a dirty note is either overwritten by the newer side or merged three ways, and a
     * clean note only takes the server version. session and nsConn serve personal notes;
     * linkedSession, restrictions, shareKey and linkedNotebookGuid serve linked ones.
     */
    public static void performMerge(AppAccount account, String guid, boolean linked, Note note, BaseSession session,
                                    NoteStoreSyncConnection nsConn, BaseSession linkedSession,
                                    NotebookRestrictions restrictions, String shareKey, String linkedNotebookGuid) throws Exception {
        // The application context is used for the draft prompt, the note writers and the sync
        // start below.
        Context c = Evernote.getEvernoteApplicationContext();

        // n2 is read before any of the writes below, so its values still include any unsynced
        // local edits.
        MergeNote n2 = new MergeNote(account, guid, linked);

        boolean fullContent;
        byte[] n2ContentHash;
        long n2ContentLength;
        double n2Latitude;
        double n2Longitude;
        String n2ContentClass;
        long n2Updated;
        boolean n2Dirty;
        String n2NotebookGuid;

        // Both branches read the same keys from the n2 map, so linked and personal notes are
        // treated alike here. Each Helper call throws if its key is missing from the map.
        if (!linked) {
            // A cached value above zero means the local copy holds the full note content. In the
            // clean branch this lets the note keep its content and HTML when the server hash
            // matches.
            fullContent = Helper.getIntValue(n2.mNote, "cached") > 0;
            n2ContentHash = EDAMUtil.hexToBytes((String)n2.mNote.get("content_hash"));
            n2ContentLength = Helper.getLongValue(n2.mNote, "content_length");
            n2Latitude = Helper.getDoubleValue(n2.mNote, "latitude");
            n2Longitude = Helper.getDoubleValue(n2.mNote, "longitude");
            n2ContentClass = (String)n2.mNote.get("content_class");
            n2Updated = Helper.getLongValue(n2.mNote, "updated");
            n2Dirty = Helper.getIntValue(n2.mNote, "dirty") > 0;
            n2NotebookGuid = (String)n2.mNote.get("notebook_guid");
        }
        else {
            fullContent = Helper.getIntValue(n2.mNote, "cached") > 0;
            n2ContentHash = EDAMUtil.hexToBytes((String)n2.mNote.get("content_hash"));
            n2ContentLength = Helper.getLongValue(n2.mNote, "content_length");
            n2Latitude = Helper.getDoubleValue(n2.mNote, "latitude");
            n2Longitude = Helper.getDoubleValue(n2.mNote, "longitude");
            n2ContentClass = (String)n2.mNote.get("content_class");
            n2Updated = Helper.getLongValue(n2.mNote, "updated");
            n2Dirty = Helper.getIntValue(n2.mNote, "dirty") > 0;
            n2NotebookGuid = (String)n2.mNote.get("notebook_guid");
        }

        // The policy defaults to moving local changes into a new note. A ContentClassAppHelper
        // found for the local content class may replace it, and an RTE note forces
        // OVERWRITE_WITH_LATEST regardless.
        Draft.ConflictResolution policy = Draft.ConflictResolution.MOVED_LOCAL_TO_NEW_NOTE;
        ContentClassAppHelper contentClassApp = ContentClassAppHelper.getInstance(n2ContentClass);
        if (contentClassApp != null) {
            policy = contentClassApp.getConflictResolutionPolicy();
        }

        // The RTE check uses the server note's content class, while the helper above used the
        // local one. An RTE note skips the editor prompt and is then handled by the dirty or clean
        // branch.
        boolean isRteNote = SuperNoteHelperKt.isRteNote(ContentClass.of(note.getAttributes().getContentClass()));
        if (isRteNote) {
            policy = Draft.ConflictResolution.OVERWRITE_WITH_LATEST;
        }

        // True when DraftManager has this guid open for editing; only then can the user be asked
        // to decide.
        boolean editing = DraftManager.getInstance().isOpenForEditing(guid);

        boolean locationChanged;

        // Location counts as changed only when the local latitude and longitude are both nonzero
        // and the server differs in either one. Example: local (0, 12.5) against server (40.1,
        // 12.5) gives false, because the zero local latitude disables the check. Local (40.0,
        // 12.5) against the same server gives true.
        NoteAttributes attr = note.getAttributes();
        if (n2Latitude != 0 && n2Longitude != 0) {
            locationChanged = attr.getLatitude() != n2Latitude ||
                    attr.getLongitude() != n2Longitude;
        } else {
            locationChanged = false;
        }

        LOGGER.debug("performMerge:Note conflict..." + "policy=" + policy + "::editing=" + editing + "::dirty=" + n2Dirty);

        // This is the same getNoteFolder call that stashCleanMetadata makes, so both methods refer
        // to the same draft/n1.json file.
        String noteFolder = account.getFileHelper().getNoteFolder(guid, linked, false);

        // check to see if we are editing the note and handle as special case
        // force a conflict version of the note to save the users changes
        File noteClientLastCleanFile = new File(noteFolder + "/draft/n1.json");
        // Holds the base once the editor branch has loaded it, so the dirty branch can reuse it
        // instead of reading n1.json a second time. null means it has not been loaded yet.
        MergeNote n1NonNullable = null;

        if (!isRteNote) {
            // The editor branch runs only for non-RTE notes that are open for editing. If neither
            // flag below gets set, control falls through to the dirty/clean handling. That happens
            // when there are no differences, no draft, an unrecognised answer or an exception.
            if (editing) {
                boolean overwriteEditor = false;
                boolean copiedDraft = false;

                // The open draft may be null; the user is asked only when it is not.
                Draft draft = DraftManager.getInstance().editingDraft(guid);

                if (policy == Draft.ConflictResolution.MOVED_LOCAL_TO_NEW_NOTE && editing) {
                    try {
                        // A dirty note needs the stored clean copy as its base. A clean note's
                        // current local state already equals that base, so n2 itself serves.
                        if (n2Dirty) {
                            n1NonNullable = new MergeNote(noteClientLastCleanFile);
                        } else {
                            n1NonNullable = n2;
                        }
                        // compare changes
                        if(draft != null) {
                            // Compares only the server note against the base, because server mode
                            // ignores the n2 argument. Any differing field, or any base tag
                            // missing on the server, counts as a server change worth asking about.
                            NoteDiff diffs = NoteMergeManager.findDifference(MergeDiff.DIFF_SERVER_N2S_N1, note, n2, n1NonNullable, linked);
                            if ((!diffs.mNoteDiff.isEmpty()) || !diffs.mTagsRemoved.isEmpty()) {
                                // get input from user
                                Draft.ConflictResolution resolution = draft.notifyNoteConflict(c, note);
                                // The draft asks the user how to resolve the conflict. TAKE_LOCAL
                                // returns without writing anything and leaves the local copy and
                                // the draft as they are. Discarding or moving the local edits sets
                                // copiedDraft, accepting the server copy sets overwriteEditor, and
                                // any other answer sets neither flag.
                                if (resolution == Draft.ConflictResolution.TAKE_LOCAL) {
                                    return;
                                } else if (resolution == Draft.ConflictResolution.LOCAL_DISCARDED ||
                                        resolution == Draft.ConflictResolution.MOVED_LOCAL_TO_NEW_NOTE) {
                                    copiedDraft = true;
                                    overwriteEditor = false;
                                } else if (resolution == Draft.ConflictResolution.UPDATE_EDITOR_WITH_SERVER_COPY) {
                                    overwriteEditor = true;
                                    copiedDraft = false;
                                }
                            }
                        }
                    } catch (Exception ex) {
                        // Failures while loading the base, diffing or prompting are logged and
                        // leave both flags false, so the note continues into the regular
                        // dirty/clean handling.
                        LOGGER.error("performMerge:Error in handing merge for in-editing note", ex);
                    }
                }

                // Both outcomes write the server note over the local row. They pass false in the
                // position where the other calls pass a content-equality flag, so the server
                // content is treated as different from the local content.
                if (copiedDraft || overwriteEditor) {
                    if (linked) {
                        SyncServiceUtils.updateLinkedNote(c, account, guid, note, false,
                                locationChanged, shareKey, linkedSession, restrictions, 0, false);
                    } else {
                        SyncServiceUtils.updateNote(c, account, guid, note, false, locationChanged,
                                true, session, nsConn, 0, false);
                    }

                    // wipe our html and enml files
                    ProviderUtils.clearHtml(account, guid, linked);

                    // Only when the user took the server copy is the ENML cleared as well and the
                    // draft told to accept the server note. After local edits are discarded or
                    // moved, the draft is not notified here.
                    if (overwriteEditor) {
                        ProviderUtils.clearEnml(account, guid, linked);
                        draft.notifyAcceptedServerNoteOnConflict(c);
                    }

                    // Returns before the dirty branch, so no merge, snippet clear or search
                    // reindex runs on this path.
                    return;
                }
            }
        }

        // local has changed as well
        if (n2Dirty) {
            // Compares the server note's content with the local hash and length. The writers below
            // use the result to decide whether content must be replaced. In the three-way merge it
            // also shows whether the content may have been edited on both sides.
            boolean contentsEqual = SyncServiceUtils.contentsEqual(note, n2ContentHash, n2ContentLength);
            // This policy resolves by timestamp alone. A strictly newer server update time
            // replaces the local note; an equal or newer local time keeps the local note and
            // returns. Example: server 2000 against local 1500 replaces, while both at 2000 keeps
            // local.
            if (policy == Draft.ConflictResolution.OVERWRITE_WITH_LATEST) {
                LOGGER.debug("performMerge:content class policy is to overwrite");

                if (note.getUpdated() > n2Updated) {
                    // server is authoritative - write over local
                    LOGGER.debug("performMerge::OVERWRITE_WITH_LATEST::server wins");
                    if (linked) {
                        SyncServiceUtils.replaceLinkedNote(c, account, guid, note, contentsEqual,
                                locationChanged, shareKey, linkedSession, restrictions, linkedNotebookGuid);
                    } else {
                        SyncServiceUtils.replaceNote(c, account, guid, note, contentsEqual, locationChanged,
                                session, nsConn);
                    }
                } else {
                    // local is authoritative, don't overwrite
                    LOGGER.debug("performMerge::OVERWRITE_WITH_LATEST::client wins::skip the update");
                    // This early return also skips the snippet, HTML and search-index resets at
                    // the end of the dirty branch, since the local note is left unchanged.
                    return;
                }
            } else {
                // merge the note - try a 3-way merge or fork depending on what happens
                try {
                    // reuse the clean copy if it was already loaded
                    if (n1NonNullable == null) {
                        n1NonNullable = new MergeNote(noteClientLastCleanFile);
                    }

                    // contentsEqual is passed twice, once as the equality flag and once as the
                    // starting contentChanged value. hasMetaDataUpdate is true.
                    performThreeWayMerge(c, account,
                            guid, linked, contentsEqual, n2NotebookGuid, note, n1NonNullable,
                            n2, session, nsConn, linkedSession, restrictions, shareKey,
                            locationChanged, contentsEqual, true);

                } catch (Throwable t) {
                    // if the merge fails, fork the note
                    LOGGER.error("3way merge failed, forking", t);
                    // report the failure
                    SystemUtils.reportException(new Exception("3way fail:" + t.toString()));
                    // copy our change over to a draft so the changes are not lost

                    try{
                        // The fork keeps the local edits in a new note before the server copy
                        // below overwrites the original. If the fork itself fails, the failure is
                        // reported but the overwrite still happens.
                        DraftEditNote.copyDraftToNewNote(c, account, guid, shareKey, linked);
                    } catch (Throwable t2){
                        // report a failed fork
                        LOGGER.error("3way merge forking failed:", t2);
                        SystemUtils.reportException(new Exception("3 way merge forking failed,err:" + t.toString()));
                    }

                    // update the local note with the server copy
                    if (linked) {
                        SyncServiceUtils.updateLinkedNote(c, account, guid, note, contentsEqual,
                                locationChanged, shareKey, linkedSession, restrictions, 0, false);
                    } else {
                        SyncServiceUtils.updateNote(c, account, guid, note, contentsEqual, locationChanged,
                                true, session, nsConn, 0, false);
                    }

                    //mark sync dirty
                    SyncService.startSync(c, null, "3way-merge-err-fork");
                    // Records the fork with the failure text as the event label. This is separate
                    // from the note_forked event that performThreeWayMerge sends when it forks
                    // deliberately.
                    GATracker.trackEvent("internal_android", "note_forked_err", t.toString(), 0);
                }
            }

            // clear the old snippet data
            SyncServiceUtils.clearSnippet(account, guid);

            // wipe our html file
            ProviderUtils.clearHtml(account, guid, linked);
            //mark this note search index dirty
            OfflineSearchUtil.markDirty(account, guid, "enml", null);
            // The metadata search entry is marked dirty as well as the ENML one, since an
            // overwrite, a merge or a fork can change either.
            OfflineSearchUtil.markDirty(account, guid, "meta", null);


        } else {
            // cached becomes true only when the local copy holds full content and that content
            // matches the server's hash and length. It is then passed as the content-equality
            // flag, so the note is updated with its content treated as unchanged and its HTML is
            // kept.
            boolean cached = false;

            // detect the case where we have a cached version of the note and the enml is the same,
            // in which case we can just update the metadata
            if (fullContent) {
                if (SyncServiceUtils.contentsEqual(note, n2ContentHash, n2ContentLength)) {
                    // note was not dirty - update metadata
                    cached = true;
                }
            }

            LOGGER.debug("performMerge:Cached & contentsEqual = "+cached);

            // update the note metadata
            if (linked) {
                SyncServiceUtils.updateLinkedNote(c, account, guid, note, cached, locationChanged,
                        shareKey, linkedSession, restrictions, 0, false);
            } else {
                SyncServiceUtils.updateNote(c, account, guid, note, cached, locationChanged,
                        true, session, nsConn, 0, false);
            }

            // reset the html so it will be regenerated
            if (!cached) {
                // HTML is discarded only when the content may have changed; a matching cached copy
                // keeps its rendered HTML.
                ProviderUtils.clearHtml(account, guid, linked);
            }
        }
    }

    /**
     * Merges a dirty local note n2 with the server note n3 against the base n1. The outcome is
     * written into n3 and then into the local store. contentsEqual compares n3 with n2's content.
     * If it is false and the server content also differs from n1, both sides edited content and
     * the note is forked. Otherwise resolveConflicts combines the field changes, and the local
     * content is kept when local was the only side to change it. Example: n1 has 100 bytes and
     * hash H1, n2 has 120 bytes and H2, n3 has 100 bytes and H1; there is no fork, and n3 takes
     * 120 and H2.
     */
    public static void performThreeWayMerge(Context c, AppAccount account, String noteGuid, boolean isLinked, boolean contentsEqual, String n2NotebookGuid, Note n3, MergeNote n1, MergeNote n2,
                                             BaseSession session, NoteStoreSyncConnection nsConn, BaseSession linkedSession,
                                             NotebookRestrictions restrictions, String shareKey, boolean locationChanged,
                                             boolean contentChanged, boolean hasMetaDataUpdate) throws Exception {

        // check to see if the note in the server has changed. if there is an change, that means
        // we have 2 outstanding edits. One on server, one local. In that case we fork the change
        if (!contentsEqual) {
            // Server content is tested against the base, not against the local copy. Any
            // difference in length or hash means the server also edited content after n1 was
            // stored.
            byte[] n3Hash = n3.getContentHash();
            int n3Length = n3.getContentLength();

            int lengthN1 = Helper.getIntValue(n1.mNote, "content_length");
            byte[] hashN1 = EDAMUtil.hexToBytes((String)n1.mNote.get("content_hash"));
            boolean dirtyServer = lengthN1 != n3Length ||
                    !Arrays.equals(n3Hash, hashN1);

            // The fork copies the local edits into a new note, gives the local original the server
            // version and starts a sync. It then returns without any metadata merge.
            if (dirtyServer) {
                DraftEditNote.copyDraftToNewNote(c, account, noteGuid, shareKey, isLinked);
                if (isLinked) {
                    SyncServiceUtils.updateLinkedNote(c, account, noteGuid, n3, contentChanged,
                            locationChanged, shareKey, linkedSession, restrictions, 0, false);
                } else {
                    SyncServiceUtils.updateNote(c, account, noteGuid, n3, contentChanged,
                            locationChanged, hasMetaDataUpdate, session, nsConn, 0, false);
                }
                SyncService.startSync(c, null, "3way-merge-fork");
                GATracker.trackEvent("internal_android", "note_forked", "", 0);
                return;
            }

            LOGGER.debug("performMerge: content has not changed on server, local only");
        }

        // get the differences between the note metadata
        NoteDiff clientDiff = findDifference(MergeDiff.DIFF_LOCAL_N2L_N1, null, n2, n1, isLinked);
        NoteDiff serverDiff = findDifference(MergeDiff.DIFF_SERVER_N2S_N1, n3, null, n1, isLinked);

        // resolve the conflicts of the difference
        resolveConflicts(n3, n2, serverDiff, clientDiff, isLinked);

        // the server content is unchanged, so send back the local content
        if (!contentsEqual) {
            // Reached only when the server content matched the base, so the local content is the
            // newer one. n3 takes n2's length and hash, and contentChanged becomes true whatever
            // value was passed in.
            n3.setContentLength(Helper.getIntValue(n2.mNote, "content_length"));
            n3.setContentHash(EDAMUtil.hexToBytes((String)n2.mNote.get("content_hash")));
            contentChanged = true;
        }

        // These writes pass true as the last argument, where the fork path and performMerge pass
        // false.
        if (isLinked) {
            SyncServiceUtils.updateLinkedNote(c, account, noteGuid, n3, contentChanged,
                    locationChanged, shareKey, linkedSession, restrictions, 0, true);
        } else {
            SyncServiceUtils.updateNote(c, account, noteGuid, n3, contentChanged,
                    locationChanged, hasMetaDataUpdate, session, nsConn, 0, true);
            // Only the personal-note path marks the ENML search entry dirty here, and only when
            // local content replaced the server's.
            if (!contentsEqual){
                OfflineSearchUtil.markDirty(account, noteGuid, "enml", null);
            }
        }

        // Counted only for completed merges; the fork path has already returned with its own
        // event.
        GATracker.trackEvent("internal_android", "note_merged", "", 0);
    }

    /**
     * Folds the local field changes in clientDiff into the server note n3 in place, using
     * serverDiff to spot fields changed on both sides, then rebuilds n3's tag list. For most keys,
     * a field changed only locally takes the local value. A field in both diffs takes the local
     * value only when choseServer is true, which means the local update time is at least the
     * server's. Keys in clientDiff with no branch below, such as updated and titleQuality, are
     * ignored.
     */
    public static void resolveConflicts(Note n3, MergeNote n2, NoteDiff serverDiff,
                                         NoteDiff clientDiff, boolean isLinked) {
        // check for metadata conflicts
        String last_editor_id;
        String creator_id;

        // Personal notes leave both keys null. String.equals(null) is false, so the creator and
        // last-editor branches below can never match for them and those fields are not merged.
        if (!isLinked) {
            last_editor_id = null;
            creator_id = null;
        }  else {
            last_editor_id = "last_editor_id";
            creator_id = "creator_id";
        }

        boolean choseServer = false;
        long n3Updated = n3.getUpdated();
        long n2Updated = Helper.getLongValue(n2.mNote, "updated");
        // Ties go to the local side. With both update times at 5000, choseServer becomes true and
        // n3 keeps 5000. With local 4000 and server 5000 it stays false and n3 also keeps 5000.
        if (n2Updated >= n3Updated) {
            // the local copy is at least as new, so it wins conflicts
            choseServer = true;
            n3.setUpdated(n2Updated);
        }

        // The attribute edits below are made on this object, which is set back on n3 at the end.
        NoteAttributes n3Attr = n3.getAttributes();

        // apply the local changes to the server note; on a conflict the newer side wins
        for (String attribute: clientDiff.mNoteDiff) {
            // The title is settled by title quality rather than by serverDiff, so a local title
            // change can replace the server title even when the server never changed it. An unset
            // server quality counts as -1. Example: local -1 against server 2 applies the local
            // title, local 2 against server -1 keeps the server title, and equal values fall back
            // to choseServer.
            if (attribute.equals("title")) {
                int n3TitleQuality = -1;
                if (n3Attr.isSetNoteTitleQuality()) {
                    n3TitleQuality = n3Attr.getNoteTitleQuality();
                }

                int n2TitleQuality = Helper.getIntValue(n2.mNote, "titleQuality");
                boolean sel;

                // a title quality of -1 marks a title chosen by the user
                if (n2TitleQuality == n3TitleQuality) {
                    sel = choseServer;
                } else if (n2TitleQuality == -1) {
                    // user chose a title
                    sel = true;
                } else if (n3TitleQuality == -1) {
                    // user chose a title
                    sel = false;
                } else {
                    sel = choseServer;
                }

                // Applying the local title clears the server's title quality flag instead of
                // copying over the local quality.
                if (sel) {
                    n3.setTitle((String)n2.mNote.get("title"));
                    n3Attr.setNoteTitleQualityIsSet(false);
                }
            } else if (attribute.equals("created")) {
                // From here most keys follow one pattern. A key also found in serverDiff is a true
                // conflict settled by choseServer; otherwise the local value is copied into n3.
                if (serverDiff.mNoteDiff.contains("created")) {
                    // conflict - the newer side wins
                    if (choseServer) {
                        n3.setCreated(Helper.getLongValue(n2.mNote, "created"));
                    }
                } else {
                    // server has no change - take the local value
                    n3.setCreated(Helper.getLongValue(n2.mNote, "created"));
                }
            } else if (attribute.equals("notebook_guid")) {
                if (serverDiff.mNoteDiff.contains("notebook_guid")) {
                    // conflict - the newer side wins
                    if (choseServer) {
                        n3.setNotebookGuid((String)n2.mNote.get("notebook_guid"));
                    }
                } else {
                    // server has no change - take the local value
                    n3.setNotebookGuid((String)n2.mNote.get("notebook_guid"));
                }
            } else if (attribute.equals("deleted")) {
                // The deletion time is not settled by update time: the smaller value wins whenever
                // the local side changed it. Example: local 100 against server 250 sets 100, and
                // local 300 against server 250 keeps 250. A local 0 beats any positive server
                // time.
                long n3Deleted = n3.getDeleted();
                long n2Deleted = Helper.getLongValue(n2.mNote, "deleted");
                // keep the earlier deletion time
                if (n2Deleted < n3Deleted) {
                    n3.setDeleted(n2Deleted);
                }
            } else if (attribute.equals("is_active")) {
                if (serverDiff.mNoteDiff.contains("is_active")) {
                    if (choseServer) {
                        // conflict - the newer side wins
                        n3.setActive(Helper.getIntValue(n2.mNote, "is_active") > 0);
                    }
                } else {
                    // server has no change - take the local value
                    n3.setActive(Helper.getIntValue(n2.mNote, "is_active") > 0);
                }
            } else if (attribute.equals("task_date")) {
                // On the server, task_date is stored as the reminder order, task_due_date as the
                // reminder time and task_complete_date as the reminder done time.
                if (serverDiff.mNoteDiff.contains("task_date")) {
                    if (choseServer) {
                        // conflict - the newer side wins
                        n3Attr.setReminderOrder(Helper.getLongValue(n2.mNote, "task_date"));
                    }
                } else {
                    // server has no change - take the local value
                    n3Attr.setReminderOrder(Helper.getLongValue(n2.mNote, "task_date"));
                }
            } else if (attribute.equals("task_complete_date")) {
                // The done time ignores choseServer; on a conflict the later time wins. Example:
                // local 900 against server 700 sets 900, while local 600 against server 700 keeps
                // 700.
                long n2Done = Helper.getLongValue(n2.mNote, "task_complete_date");
                if (serverDiff.mNoteDiff.contains("task_complete_date")) {
                    // conflict - take what ever is newer
                    if (n2Done > n3Attr.getReminderDoneTime()) {
                        n3Attr.setReminderDoneTime(n2Done);
                    }
                } else {
                    // server has no change - take the local value
                    n3Attr.setReminderDoneTime(n2Done);
                }
            } else if (attribute.equals("task_due_date")) {
                if (serverDiff.mNoteDiff.contains("task_due_date")) {
                    if (choseServer) {
                        // conflict - the newer side wins
                        n3Attr.setReminderTime(Helper.getLongValue(n2.mNote, "task_due_date"));
                    }
                } else {
                    // server has no change - take the local value
                    n3Attr.setReminderTime(Helper.getLongValue(n2.mNote, "task_due_date"));
                }
            } else if (attribute.equals("subject_date")) {
                if (serverDiff.mNoteDiff.contains("subject_date")) {
                    if (choseServer) {
                        // conflict - the newer side wins
                        n3Attr.setSubjectDate(Helper.getLongValue(n2.mNote, "subject_date"));
                    }
                } else {
                    // server has no change - take the local value
                    n3Attr.setSubjectDate(Helper.getLongValue(n2.mNote, "subject_date"));
                }
            } else if (attribute.equals("latitude")) {
                if (serverDiff.mNoteDiff.contains("latitude")) {
                    // conflict - the newer side wins
                    if (choseServer) {
                        n3Attr.setLatitude(Helper.getDoubleValue(n2.mNote, "latitude"));
                    }
                } else {
                    // server has no change - take the local value
                    n3Attr.setLatitude(Helper.getDoubleValue(n2.mNote, "latitude"));
                }
            } else if (attribute.equals("longitude")) {
                if (serverDiff.mNoteDiff.contains("longitude")) {
                    // conflict - the newer side wins
                    if (choseServer) {
                        n3Attr.setLongitude(Helper.getDoubleValue(n2.mNote, "longitude"));
                    }
                } else {
                    // server has no change - take the local value
                    n3Attr.setLongitude(Helper.getDoubleValue(n2.mNote, "longitude"));
                }
            } else if (attribute.equals("altitude")) {
                if (serverDiff.mNoteDiff.contains("altitude")) {
                    if (choseServer) {
                        // conflict - the newer side wins
                        n3Attr.setAltitude(Helper.getDoubleValue(n2.mNote, "altitude"));
                    }
                } else {
                    // server has no change - take the local value
                    n3Attr.setAltitude(Helper.getDoubleValue(n2.mNote, "altitude"));
                }
            } else if (attribute.equals("author")) {
                if (serverDiff.mNoteDiff.contains("author")) {
                    if (choseServer) {
                        // conflict - the newer side wins
                        n3Attr.setAuthor((String)n2.mNote.get("author"));
                    }
                } else {
                    // server has no change - take the local value
                    n3Attr.setAuthor((String)n2.mNote.get("author"));
                }
            } else if (attribute.equals("source")) {
                if (serverDiff.mNoteDiff.contains("source")) {
                    // conflict - the newer side wins
                    if (choseServer) {
                        n3Attr.setSource((String)n2.mNote.get("source"));
                    }
                } else {
                    // server has no change - take the local value
                    n3Attr.setSource((String)n2.mNote.get("source"));
                }
            } else if (attribute.equals("source_url")) {
                if (serverDiff.mNoteDiff.contains("source_url")) {
                    // conflict - the newer side wins
                    if (choseServer) {
                        n3Attr.setSourceURL((String)n2.mNote.get("source_url"));
                    }
                } else {
                    // server has no change - take the local value
                    n3Attr.setSourceURL((String)n2.mNote.get("source_url"));
                }
            } else if (attribute.equals("source_app")) {
                if (serverDiff.mNoteDiff.contains("source_app")) {
                    // conflict - the newer side wins
                    if (choseServer) {
                        n3Attr.setSourceApplication((String)n2.mNote.get("source_app"));
                    }
                } else {
                    // server has no change - take the local value
                    n3Attr.setSourceApplication((String)n2.mNote.get("source_app"));
                }
            } else if (attribute.equals("note_share_date")) {
                if (serverDiff.mNoteDiff.contains("note_share_date")) {
                    // conflict - the newer side wins
                    if (choseServer) {
                        n3Attr.setShareDate(Helper.getLongValue(n2.mNote, "note_share_date"));
                    }
                } else {
                    // server has no change - take the local value
                    n3Attr.setShareDate(Helper.getLongValue(n2.mNote, "note_share_date"));
                }
            } else if (attribute.equals("place_name")) {
                // place_name, content_class and the linked-only keys below follow the same
                // conflict rule as the fields above.
                if (serverDiff.mNoteDiff.contains("place_name")) {
                    // conflict - the newer side wins
                    if (choseServer) {
                        n3Attr.setPlaceName((String)n2.mNote.get("place_name"));
                    }
                } else {
                    n3Attr.setPlaceName((String)n2.mNote.get("place_name"));
                }
            } else if (attribute.equals("content_class")) {
                if (serverDiff.mNoteDiff.contains("content_class")) {
                    // conflict - the newer side wins
                    if (choseServer) {
                        n3Attr.setContentClass((String)n2.mNote.get("content_class"));
                    }
                } else {
                    n3Attr.setContentClass((String)n2.mNote.get("content_class"));
                }
            } else if (attribute.equals(creator_id)) {
                // creator_id holds either the linked-only key name or null, as set at the top of
                // this method.
                if (serverDiff.mNoteDiff.contains(creator_id)) {
                    // conflict - the newer side wins
                    if (choseServer) {
                        n3Attr.setCreatorId(Helper.getIntValue(n2.mNote, creator_id));
                    }
                } else {
                    n3Attr.setCreatorId(Helper.getIntValue(n2.mNote, creator_id));
                }
            } else if (attribute.equals(last_editor_id)) {
                if (serverDiff.mNoteDiff.contains(last_editor_id)) {
                    // conflict - the newer side wins
                    if (choseServer) {
                        n3Attr.setLastEditorId(Helper.getIntValue(n2.mNote, last_editor_id));
                    }
                } else {
                    n3Attr.setLastEditorId(Helper.getIntValue(n2.mNote, last_editor_id));
                }
            } else if (attribute.equals("conflict_guid")) {
                // conflict_guid is written as the conflict source note guid and follows the same
                // rule.
                if (serverDiff.mNoteDiff.contains("conflict_guid")) {
                    // conflict - the newer side wins
                    if (choseServer) {
                        n3Attr.setConflictSourceNoteGuid((String)n2.mNote.get("conflict_guid"));
                    }
                } else {
                    n3Attr.setConflictSourceNoteGuid((String)n2.mNote.get("conflict_guid"));
                }
            }
        }

        // The second pass looks at server-side changes, and handles only an active-state change
        // that the local side did not also make. Example: the base is active, the server moved the
        // note to the trash, and the local side edited other fields with an update time at least
        // the server's. The note is made active again with no deletion time.
        for (String attribute: serverDiff.mNoteDiff) {
            // the server changed the active state, the local copy did not and is newer:
            // restore the note
            if (attribute.equals("is_active")) {
                if (!clientDiff.mNoteDiff.contains("is_active")) {
                    if (choseServer) {
                        n3.setActive(true);
                        n3.setDeleted(0);

                        // clear deleted is set, so the deleted time is not written
                        n3.setDeletedIsSet(false);
                    }
                }
            }
        }

        // the tags are the union of the local and server tags, minus the tags
        // removed on either side
        HashSet<String> newTags = new HashSet<String>();
        // Starts from the local tags. Example: base {A,B}, local {A,C}, server {B,D}. The client
        // removed {B} and the server removed {A}, so the union {A,B,C,D} minus both gives {C,D}.
        newTags.addAll(n2.mTags);

        // A server note without a tag list adds nothing here; findDifference has then already
        // counted every base tag as removed by the server.
        List<String> n3Tags = n3.getTagGuids();
        if (n3Tags != null) {
            newTags.addAll(n3Tags);
        }

        for (String removeTag: serverDiff.mTagsRemoved) {
            newTags.remove(removeTag);
        }

        for (String removeTag: clientDiff.mTagsRemoved) {
            newTags.remove(removeTag);
        }

        // HashSet order is unspecified, so the resulting tag order may differ from both inputs.
        n3.setTagGuids(new ArrayList<String>(newTags));
        n3.setAttributes(n3Attr);
    }

    // n3 is the server note, n2 the current local note and n1 the last clean local copy
    public static NoteDiff findDifference(MergeDiff diffAlgorithm, Note n3, MergeNote
            n2, MergeNote n1, boolean isLinked) {
        // Builds the diff of one side against the base n1 by comparing each tracked field in a
        // fixed order. The locals named n3 hold whichever side diffAlgorithm selects.
        NoteDiff diff = new NoteDiff();

        String last_editor_id;
        String creator_id;

        // The creator and last-editor keys exist only for linked notes. For personal notes they
        // are null and the linked block near the end is skipped.
        if (!isLinked) {
            last_editor_id = null;
            creator_id = null;
        }  else {
            last_editor_id = "last_editor_id";
            creator_id = "creator_id";
        }

        ArrayList<String> conflicts = new ArrayList<String>();

        String n1Title;
        String n3Title;

        // title
        n1Title = (String)n1.mNote.get("title");
        // The else branches throughout this method are reached only when diffAlgorithm is null,
        // and they throw a RuntimeException.
        if (diffAlgorithm == MergeDiff.DIFF_LOCAL_N2L_N1) {
            n3Title = (String)n2.mNote.get("title");
        } else if (diffAlgorithm == MergeDiff.DIFF_SERVER_N2S_N1) {
            n3Title = n3.getTitle();
        } else {
            throw new RuntimeException();
        }

        // TextUtils.equals treats two nulls as equal, so a field missing on both sides is no
        // difference, while a null on one side and a value on the other is one.
        if (!TextUtils.equals(n1Title, n3Title)) {
            conflicts.add("title");
        }

        // created
        long n1Created = Helper.getLongValue(n1.mNote, "created");
        long n3Created;
        if (diffAlgorithm == MergeDiff.DIFF_LOCAL_N2L_N1) {
            n3Created = Helper.getLongValue(n2.mNote, "created");
        } else if (diffAlgorithm == MergeDiff.DIFF_SERVER_N2S_N1) {
            n3Created = n3.getCreated();
        } else {
            throw new RuntimeException();
        }
        if (n1Created != n3Created) {
            conflicts.add("created");
        }

        // updated
        long n1Updated = Helper.getLongValue(n1.mNote, "updated");
        long n3Updated;
        if (diffAlgorithm == MergeDiff.DIFF_LOCAL_N2L_N1) {
            n3Updated = Helper.getLongValue(n2.mNote, "updated");
        } else if (diffAlgorithm == MergeDiff.DIFF_SERVER_N2S_N1) {
            n3Updated = n3.getUpdated();
        } else {
            throw new RuntimeException();
        }
        // updated is reported, but resolveConflicts has no branch for it; there the update time is
        // settled by comparing timestamps directly.
        if (n1Updated != n3Updated) {
            conflicts.add("updated");
        }

        // deleted
        long n1Deleted = Helper.getLongValue(n1.mNote, "deleted");
        long n3Deleted;
        if (diffAlgorithm == MergeDiff.DIFF_LOCAL_N2L_N1) {
            n3Deleted = Helper.getLongValue(n2.mNote, "deleted");
        } else if (diffAlgorithm == MergeDiff.DIFF_SERVER_N2S_N1) {
            n3Deleted = n3.getDeleted();
        } else {
            throw new RuntimeException();
        }
        if (n1Deleted != n3Deleted) {
            conflicts.add("deleted");
        }

        // active
        boolean n1Active = Helper.getIntValue(n1.mNote, "is_active") > 0;
        boolean n3Active;
        if (diffAlgorithm == MergeDiff.DIFF_LOCAL_N2L_N1) {
            n3Active = Helper.getIntValue(n2.mNote, "is_active") > 0;
        } else if (diffAlgorithm == MergeDiff.DIFF_SERVER_N2S_N1) {
            n3Active = n3.isActive();
        } else {
            throw new RuntimeException();
        }
        if (n1Active != n3Active) {
            conflicts.add("is_active");
        }

        // notebook guid
        String n1NotebookGuid = (String)n1.mNote.get("notebook_guid");
        String n3NotebookGuid;
        if (diffAlgorithm == MergeDiff.DIFF_LOCAL_N2L_N1) {
            n3NotebookGuid = (String)n2.mNote.get("notebook_guid");
        } else if (diffAlgorithm == MergeDiff.DIFF_SERVER_N2S_N1) {
            n3NotebookGuid = n3.getNotebookGuid();
        } else {
            throw new RuntimeException();
        }
        if (!TextUtils.equals(n1NotebookGuid, n3NotebookGuid)) {
            conflicts.add("notebook_guid");
        }

        // This is null in local mode, where n3 is null; it is dereferenced only in the server-mode
        // branches.
        NoteAttributes n3Attr = n3 == null ? null : n3.getAttributes();

        // attr: Attributes.taskDate
        long n1TaskDate = Helper.getLongValue(n1.mNote, "task_date");
        long n3TaskDate;
        if (diffAlgorithm == MergeDiff.DIFF_LOCAL_N2L_N1) {
            n3TaskDate = Helper.getLongValue(n2.mNote, "task_date");
        } else if (diffAlgorithm == MergeDiff.DIFF_SERVER_N2S_N1) {
            // The local task_date is compared with the server's reminder order.
            n3TaskDate = n3Attr.getReminderOrder();
        } else {
            throw new RuntimeException();
        }
        if (n1TaskDate != n3TaskDate) {
            conflicts.add("task_date");
        }

        // attr: Attributes.titleQuality
        int n1TitleQuality = Helper.getIntValue(n1.mNote, "titleQuality");
        int n3TitleQuality;
        if (diffAlgorithm == MergeDiff.DIFF_LOCAL_N2L_N1) {
            n3TitleQuality = Helper.getIntValue(n2.mNote, "titleQuality");
        } else if (diffAlgorithm == MergeDiff.DIFF_SERVER_N2S_N1) {
            // An unset server title quality reads as -1, the same convention resolveConflicts
            // uses, so it matches a stored -1.
            if (n3Attr.isSetNoteTitleQuality()) {
                n3TitleQuality = (int)n3Attr.getNoteTitleQuality();
            } else {
                n3TitleQuality = -1;
            }
        } else {
            throw new RuntimeException();
        }
        if (n1TitleQuality != n3TitleQuality) {
            conflicts.add("titleQuality");
        }

        // attr: Attributes.taskDueDate
        long n1TaskDueDate = Helper.getLongValue(n1.mNote, "task_due_date");
        long n3TaskDueDate;
        if (diffAlgorithm == MergeDiff.DIFF_LOCAL_N2L_N1) {
            n3TaskDueDate = Helper.getLongValue(n2.mNote, "task_due_date");
        } else if (diffAlgorithm == MergeDiff.DIFF_SERVER_N2S_N1) {
            n3TaskDueDate = n3Attr.getReminderTime();
        } else {
            throw new RuntimeException();
        }
        if (n1TaskDueDate != n3TaskDueDate) {
            conflicts.add("task_due_date");
        }

        // attr: Attributes.taskDoneDate
        long n1TaskDoneDate = Helper.getLongValue(n1.mNote, "task_complete_date");
        long n3TaskDoneDate;
        if (diffAlgorithm == MergeDiff.DIFF_LOCAL_N2L_N1) {
            n3TaskDoneDate = Helper.getLongValue(n2.mNote, "task_complete_date");
        } else if (diffAlgorithm == MergeDiff.DIFF_SERVER_N2S_N1) {
            n3TaskDoneDate = n3Attr.getReminderDoneTime();
        } else {
            throw new RuntimeException();
        }
        if (n1TaskDoneDate != n3TaskDoneDate) {
            conflicts.add("task_complete_date");
        }

        // attr: Attributes.latitude
        double n1Latitude = Helper.getDoubleValue(n1.mNote, "latitude");
        double n3Latitude;
        if (diffAlgorithm == MergeDiff.DIFF_LOCAL_N2L_N1) {
            n3Latitude = Helper.getDoubleValue(n2.mNote, "latitude");
        } else if (diffAlgorithm == MergeDiff.DIFF_SERVER_N2S_N1) {
            n3Latitude = n3Attr.getLatitude();
        } else {
            throw new RuntimeException();
        }
        // Doubles are compared with != and no tolerance; for example, base 40.0 against server
        // 40.000001 counts as changed.
        if (n1Latitude != n3Latitude) {
            conflicts.add("latitude");
        }

        // attr: Attributes.longitude
        double n1Longitude = Helper.getDoubleValue(n1.mNote, "longitude");
        double n3Longitude;
        if (diffAlgorithm == MergeDiff.DIFF_LOCAL_N2L_N1) {
            n3Longitude = Helper.getDoubleValue(n2.mNote, "longitude");
        } else if (diffAlgorithm == MergeDiff.DIFF_SERVER_N2S_N1) {
            n3Longitude = n3Attr.getLongitude();
        } else {
            throw new RuntimeException();
        }
        if (n1Longitude != n3Longitude) {
            conflicts.add("longitude");
        }

        // attr: altitude
        double n1Altitude = Helper.getDoubleValue(n1.mNote, "altitude");
        double n3Altitude;
        if (diffAlgorithm == MergeDiff.DIFF_LOCAL_N2L_N1) {
            n3Altitude = Helper.getDoubleValue(n2.mNote, "altitude");
        } else if (diffAlgorithm == MergeDiff.DIFF_SERVER_N2S_N1) {
            n3Altitude = n3Attr.getAltitude();
        } else {
            throw new RuntimeException();
        }
        if (n1Altitude != n3Altitude) {
            conflicts.add("altitude");
        }

        // attr: author
        String n1Author = (String)n1.mNote.get("author");
        String n3Author;
        if (diffAlgorithm == MergeDiff.DIFF_LOCAL_N2L_N1) {
            n3Author = (String)n2.mNote.get("author");
        } else if (diffAlgorithm == MergeDiff.DIFF_SERVER_N2S_N1) {
            n3Author = n3Attr.getAuthor();
        } else {
            throw new RuntimeException();
        }
        if (!TextUtils.equals(n1Author, n3Author)) {
            conflicts.add("author");
        }

        // attr: source
        String n1Source = (String)n1.mNote.get("source");
        String n3Source;
        if (diffAlgorithm == MergeDiff.DIFF_LOCAL_N2L_N1) {
            n3Source = (String)n2.mNote.get("source");
        } else if (diffAlgorithm == MergeDiff.DIFF_SERVER_N2S_N1) {
            n3Source = n3Attr.getSource();
        } else {
            throw new RuntimeException();
        }
        if (!TextUtils.equals(n1Source, n3Source)) {
            conflicts.add("source");
        }

        // attr: source application
        String n1SourceApp = (String)n1.mNote.get("source_app");
        String n3SourceApp;
        if (diffAlgorithm == MergeDiff.DIFF_LOCAL_N2L_N1) {
            n3SourceApp = (String)n2.mNote.get("source_app");
        } else if (diffAlgorithm == MergeDiff.DIFF_SERVER_N2S_N1) {
            n3SourceApp = n3Attr.getSourceApplication();
        } else {
            throw new RuntimeException();
        }
        if (!TextUtils.equals(n1SourceApp, n3SourceApp)) {
            conflicts.add("source_app");
        }

        // attr: source url
        String n1SourceUrl = (String)n1.mNote.get("source_url");
        String n3SourceUrl;
        if (diffAlgorithm == MergeDiff.DIFF_LOCAL_N2L_N1) {
            n3SourceUrl = (String)n2.mNote.get("source_url");
        } else if (diffAlgorithm == MergeDiff.DIFF_SERVER_N2S_N1) {
            n3SourceUrl = n3Attr.getSourceURL();
        } else {
            throw new RuntimeException();
        }
        if (!TextUtils.equals(n1SourceUrl, n3SourceUrl)) {
            conflicts.add("source_url");
        }

        // attr: subject date
        long n1SubjectDate = Helper.getLongValue(n1.mNote, "subject_date");
        long n3SubjectDate;
        if (diffAlgorithm == MergeDiff.DIFF_LOCAL_N2L_N1) {
            n3SubjectDate = Helper.getLongValue(n2.mNote, "subject_date");
        } else if (diffAlgorithm == MergeDiff.DIFF_SERVER_N2S_N1) {
            n3SubjectDate = n3Attr.getSubjectDate();
        } else {
            throw new RuntimeException();
        }
        if (n1SubjectDate != n3SubjectDate) {
            conflicts.add("subject_date");
        }

        // attr: note server share date
        long n1NoteShareDate = Helper.getLongValue(n1.mNote, "note_share_date");
        long n3NoteShareDate;
        if (diffAlgorithm == MergeDiff.DIFF_LOCAL_N2L_N1) {
            n3NoteShareDate = Helper.getLongValue(n2.mNote, "note_share_date");
        } else if (diffAlgorithm == MergeDiff.DIFF_SERVER_N2S_N1) {
            n3NoteShareDate = n3Attr.getShareDate();
        } else {
            throw new RuntimeException();
        }
        if (n1NoteShareDate != n3NoteShareDate) {
            conflicts.add("note_share_date");
        }

        // attr: content class
        String n1ContentClass = (String)n1.mNote.get("content_class");
        String n3ContentClass;
        if (diffAlgorithm == MergeDiff.DIFF_LOCAL_N2L_N1) {
            n3ContentClass = (String)n2.mNote.get("content_class");
        } else if (diffAlgorithm == MergeDiff.DIFF_SERVER_N2S_N1) {
            n3ContentClass = n3Attr.getContentClass();
        } else {
            throw new RuntimeException();
        }
        if (!TextUtils.equals(n1ContentClass, n3ContentClass)) {
            conflicts.add("content_class");
        }

        // attr: place name
        String n1PlaceName = (String)n1.mNote.get("place_name");
        String n3PlaceName;
        if (diffAlgorithm == MergeDiff.DIFF_LOCAL_N2L_N1) {
            n3PlaceName = (String)n2.mNote.get("place_name");
        } else if (diffAlgorithm == MergeDiff.DIFF_SERVER_N2S_N1) {
            n3PlaceName = n3Attr.getPlaceName();
        } else {
            throw new RuntimeException();
        }
        if (!TextUtils.equals(n1PlaceName, n3PlaceName)) {
            conflicts.add("place_name");
        }

        // attr: conflict guid
        String n1ConflictGuid = (String)n1.mNote.get("conflict_guid");
        String n3ConflictGuid;
        if (diffAlgorithm == MergeDiff.DIFF_LOCAL_N2L_N1) {
            n3ConflictGuid = (String)n2.mNote.get("conflict_guid");
        } else if (diffAlgorithm == MergeDiff.DIFF_SERVER_N2S_N1) {
            n3ConflictGuid = n3Attr.getConflictSourceNoteGuid();
        } else {
            throw new RuntimeException();
        }
        if (!TextUtils.equals(n1ConflictGuid, n3ConflictGuid)) {
            conflicts.add("conflict_guid");
        }

        // The base values here are read with literal keys, while the compared side uses creator_id
        // and last_editor_id. In this block those variables hold the same strings.
        if (isLinked) {
            // attr: creator id
            int n1CreatorId = Helper.getIntValue(n1.mNote, "creator_id");
            int n3CreatorId;
            if (diffAlgorithm == MergeDiff.DIFF_LOCAL_N2L_N1) {
                n3CreatorId = Helper.getIntValue(n2.mNote, creator_id);
            } else if (diffAlgorithm == MergeDiff.DIFF_SERVER_N2S_N1) {
                n3CreatorId = n3Attr.getCreatorId();
            } else {
                throw new RuntimeException();
            }
            if (n1CreatorId != n3CreatorId) {
                conflicts.add(creator_id);
            }

            // attr: last editor id
            int n1LastEditorId = Helper.getIntValue(n1.mNote, "last_editor_id");
            int n3LastEditorId;
            if (diffAlgorithm == MergeDiff.DIFF_LOCAL_N2L_N1) {
                n3LastEditorId = Helper.getIntValue(n2.mNote, last_editor_id);
            } else if (diffAlgorithm == MergeDiff.DIFF_SERVER_N2S_N1) {
                n3LastEditorId = n3Attr.getLastEditorId();
            } else {
                throw new RuntimeException();
            }
            if (n1LastEditorId != n3LastEditorId) {
                conflicts.add(last_editor_id);
            }
        }
        // Replaces the empty list created by the NoteDiff constructor.
        diff.mNoteDiff = conflicts;

        // Only removals are recorded. Tags added on either side survive through the union in
        // resolveConflicts.
        if (diffAlgorithm == MergeDiff.DIFF_LOCAL_N2L_N1) {
            ArrayList<String> removedTags = diff.mTagsRemoved;
            // first look for delta between client start and client finish tags
            for (String t1: n1.mTags) {
                if (!n2.mTags.contains(t1)) {
                    removedTags.add(t1);
                }
            }
        } else if (diffAlgorithm == MergeDiff.DIFF_SERVER_N2S_N1) {
            ArrayList<String> removedTags = diff.mTagsRemoved;

            // next look for delta between client start and server tags
            List<String> n3Tags = n3.getTagGuids();
            for (String t:n1.mTags) {
                // A server note with a null tag list counts every base tag as removed by the
                // server.
                if (n3Tags == null || !n3Tags.contains(t)) {
                    removedTags.add(t);
                }
            }
        } else {
            throw new RuntimeException();
        }

        return diff;
    }

    /**
     * Reads numeric values of the note map, whatever boxed type they were parsed as.
     */
    public static class Helper {
        /**
         * A Short keeps its value, while an Integer or Long narrows to 16 bits; for example, an
         * Integer 70000 becomes 4464.
         */
        public static short getShortValue(HashMap<String, Object> hash, String key) {
            Object o = hash.get(key);
            if (o instanceof Short) {
                return (Short)o;
            } else if (o instanceof Integer) {
                return ((Integer)o).shortValue();
            } else if (o instanceof Long) {
                return ((Long)o).shortValue();
            } else {
                // A missing key yields null, which fails every instanceof test, so o.getClass()
                // throws a NullPointerException instead of building the bad param message. The
                // same holds for every getter in Helper.
                throw new RuntimeException("bad param" + o.getClass().toString());
            }
        }

        /**
         * A Long keeps only its low 32 bits, so 4294967297 reads as 1. Flags such as dirty, cached
         * and is_active are read through this method and compared with > 0.
         */
        public static int getIntValue(HashMap<String, Object> hash, String key) {
            Object o = hash.get(key);
            if (o instanceof Integer) {
                return ((Integer)o).intValue();
            } else if (o instanceof Short) {
                return ((Short)o).intValue();
            } else if (o instanceof Long) {
                return ((Long)o).intValue();
            } else {
                throw new RuntimeException("bad param" + o.getClass().toString());
            }
        }

        /**
         * Only widening conversions happen here, so Short, Integer and Long read exactly. A Float
         * or Double value is rejected even when it is a whole number.
         */
        public static long getLongValue(HashMap<String, Object> hash, String key) {
            Object o = hash.get(key);
            if (o instanceof Long) {
                return ((Long)o).longValue();
            } else if (o instanceof Short) {
                return ((Short)o).longValue();
            } else if (o instanceof Integer) {
                return ((Integer)o).longValue();
            } else {
                throw new RuntimeException("bad param" + o.getClass().toString());
            }
        }

        /**
         * Accepts both floating and integer types. A Double is narrowed to float precision, and a
         * large Long may lose low digits; for example, 16777217 reads as 16777216.
         */
        public static float getFloatValue(HashMap<String, Object> hash, String key) {
            Object o = hash.get(key);
            if (o instanceof Float) {
                return ((Float)o).floatValue();
            } else if (o instanceof Double) {
                return ((Double)o).floatValue();
            } else if (o instanceof Long) {
                return ((Long)o).floatValue();
            } else if (o instanceof Short) {
                return ((Short)o).floatValue();
            } else if (o instanceof Integer) {
                return ((Integer)o).floatValue();
            } else {
                throw new RuntimeException("bad param" + o.getClass().toString());
            }
        }

        /**
         * Used for latitude, longitude and altitude. A whole number stored as an integer type,
         * such as 0, reads as 0.0, the value the nonzero location check in performMerge tests
         * against.
         */
        public static double getDoubleValue(HashMap<String, Object> hash, String key) {
            Object o = hash.get(key);
            if (o instanceof Double) {
                return ((Double)o).doubleValue();
            } else if (o instanceof Float) {
                return ((Float)o).doubleValue();
            } else if (o instanceof Long) {
                return ((Long)o).doubleValue();
            } else if (o instanceof Short) {
                return ((Short)o).doubleValue();
            } else if (o instanceof Integer) {
                return ((Integer)o).doubleValue();
            } else {
                throw new RuntimeException("bad param" + o.getClass().toString());
            }
        }
    }
}

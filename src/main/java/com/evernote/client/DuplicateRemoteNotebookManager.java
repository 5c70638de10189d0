/*
 * Keeps a duplicate_remote_notebooks table of DLNB rows, one per linked notebook guid, for when
 * several linked notebooks point at the same notebook guid. It folds those rows into the single
 * remote_notebooks master record for that notebook. manageUpdate stores an incoming linked
 * notebook in that table and then calls evaluteMasterRecord, which takes name, stack and usns from
 * getDLNBWithHighestUsn and share key, permissions and source from getDLNBWithHighestPermission.
 * manageRevokes deletes revoked rows and then either promotes a sole survivor or re-merges the
 * rest, using swapLnbGuidForEverythingInNotebook when the master guid changes. Methods that change
 * several tables do so inside one database transaction.
 */
package com.evernote.client;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.evernote.android.arch.log.compat.Logger;
import com.evernote.android.data.Converter;
import com.evernote.android.data.QueryBuilder;
import com.evernote.android.room.types.sync.RemoteSource;
import com.evernote.client.sync.ManageRevokeResult;
import com.evernote.database.type.RemoteNotebook;
import com.evernote.edam.type.LinkedNotebook;
import com.evernote.publicinterface.EvernoteContract;
import com.evernote.util.Global;

import io.reactivex.functions.Function;
import io.reactivex.functions.Predicate;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class DuplicateRemoteNotebookManager {

    public static final Logger LOGGER = Logger.getLogger(DuplicateRemoteNotebookManager.class);

    /**
     * True when the linked notebooks provider has at least one row whose notebook_guid matches; an
     * empty nbGuid yields false because the lookup returns null.
     */
    public static boolean linkedNBExistsForRemoteNB(AppAccount appAccount, String nbGuid){
        return getLinkedNotebookGuidForRemoteNotebook(appAccount, nbGuid) != null;
    }

    /**
     * Picks the DLNB row for nbGuid with the largest notebook_usn, with usn only breaking ties, so
     * a row with notebook_usn 9 and usn 3 beats one with notebook_usn 8 and usn 50. Returns null
     * when the notebook has no rows and throws when no account is logged in.
     */
    public static DLNB getDLNBWithHighestUsn(SQLiteDatabase db, String nbGuid) throws Exception {

        if(!Global.accountManager().isLoggedIn()){
            throw new IllegalStateException("Not logged in");
        }

        Cursor cursor = null;
        try {
            cursor = QueryBuilder.db("duplicate_remote_notebooks")
                    .select("notebook_guid", nbGuid)
                    .sortOrder("notebook_usn DESC, usn DESC")
                    .query(db);

            if(cursor != null && cursor.moveToFirst()){
                return new DLNB(cursor);
            }

        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return null;
    }

    /**
     * Scans every DLNB row for nbGuid in ascending usn order and keeps the row that
     * LinkedNotebookRestrictionsUtil.compareTo ranks first, a negative result against the current
     * pick replacing it. Because the test is strict, among equally ranked rows the one with the
     * lowest usn stays. Returns null when no row matches.
     */
    @Nullable
    public static DLNB getDLNBWithHighestPermission(SQLiteDatabase writableDatabase, String nbGuid) throws Exception {
        Cursor cursor = null;
        try {
            cursor = QueryBuilder.db("duplicate_remote_notebooks")
                    .projection("permissions", "share_key", "remote_source")
                    .select("notebook_guid", nbGuid)
                    .sortOrder("usn ASC")
                    .query(writableDatabase);
            // -1 marks that no row has been seen yet, so the first row is always taken whatever
            // its permissions value.
            int highestPermissions = -1;
            DLNB dlnbWithHighestPermission = null;
            if(cursor != null && cursor.moveToFirst()){
                do {
                    int permissions = cursor.getInt(0);
                    if(highestPermissions == -1 || (LinkedNotebookRestrictionsUtil.compareTo(permissions, highestPermissions) < 0)){
                        highestPermissions = permissions;
                        // Only the three projected columns are read. Every other field keeps its
                        // default value.
                        dlnbWithHighestPermission = new DLNB();
                        dlnbWithHighestPermission.permissions = permissions;
                        dlnbWithHighestPermission.shareKey = cursor.getString(1);
                        dlnbWithHighestPermission.remoteSource = cursor.getInt(2);
                    }
                } while (cursor.moveToNext());
                return dlnbWithHighestPermission;
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }

    /**
     * Repairs DLNB rows lacking a share key or share name by fetching the account's linked
     * notebooks from the service and copying share name, shared notebook global id and stack into
     * rows with the same guid, then re-merging each affected master record. Everything runs in one
     * transaction, so a failing service call or merge rolls back all row changes.
     */
    public static void fillMissingDataHotFix(AppAccount account, EvernoteSession session, NoteStoreSyncConnection connection) throws Exception {

        LOGGER.debug("Running fillMissingDataHotFix");

        if(!Global.accountManager().isLoggedIn()){
            throw new IllegalStateException("Not logged in");
        }
        SQLiteDatabase db = account.getDatabaseHelper().getWritableDatabase();
        db.beginTransaction();
        try {
            List<DLNB> dupes = QueryBuilder.db("duplicate_remote_notebooks").fetch(db)
                    .toList(DLNB.CONVERTER);
            // set holds the linked notebook guids to match against the service list; nbList holds
            // their notebook guids and can repeat one, in which case that master record is merged
            // more than once.
            HashSet<String> set = new HashSet<>();
            ArrayList<String> nbList = new ArrayList<>();
            for(DLNB dlnb : dupes){
                // A row counts as incomplete when its share key or share name is null or empty.
                if(TextUtils.isEmpty(dlnb.shareKey) || TextUtils.isEmpty(dlnb.shareName)){
                    set.add(dlnb.guid);
                    nbList.add(dlnb.nbGuid);
                }
            }
            // With nothing to repair the transaction is still marked successful before returning,
            // so endTransaction commits rather than rolls back, and no service call is made.
            if(set.isEmpty()){
                db.setTransactionSuccessful();
                LOGGER.debug("Phew, nothing to do.");
                return;
            }

            // One ContentValues and one argument array are reused across the loop; clear() keeps
            // fields from the previous notebook out of the next update.
            ContentValues values = new ContentValues();
            String[] args = new String[1];
            List<LinkedNotebook> listLinkedNotebooks = connection.getClient().listLinkedNotebooks(session.getAuthenticationToken());
            for(LinkedNotebook linkedNotebook : listLinkedNotebooks){
                if(set.contains(linkedNotebook.getGuid())){
                    LOGGER.debug("Adding missing data for " + linkedNotebook.getGuid());
                    values.clear();
                    values.put("share_name", linkedNotebook.getShareName());
                    // share_key is filled from the shared notebook global id, the same mapping
                    // manageUpdate uses when it takes share data from a RemoteNotebook.
                    values.put("share_key", linkedNotebook.getSharedNotebookGlobalId());
                    values.put("stack", linkedNotebook.getStack());
                    args[0] = linkedNotebook.getGuid();
                    db.update("duplicate_remote_notebooks", values, "guid=?", args);
                }
            }
            // Merging runs only after all rows are patched, so each master record is built from
            // the repaired values.
            for(String notebookGuid : nbList){
                LOGGER.debug("Re-evaluating master record " + notebookGuid);
                evaluteMasterRecord(account, db, notebookGuid, null);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }


    }

    /**
     * Handles an incoming linked notebook whose notebook guid already has a linked notebook
     * record, returning true when it was stored as a DLNB row and false when nothing was written
     * here. It returns false without touching the database when a required key is missing, the
     * notebook guid is empty or no linked notebook record exists for it. Otherwise it creates or
     * refreshes the DLNB row, merges the master record and, for business notebooks, spreads the
     * new notebook_usn and permissions to every row of the notebook.
     */
    public static boolean manageUpdate(AppAccount appAccount, ContentValues linkedNbValues, RemoteNotebook remoteNb) throws Exception {
        boolean isDuplicate = false;
        if(linkedNbValues != null && appAccount != null && linkedNbValues.containsKey("notebook_guid")
            && linkedNbValues.containsKey("guid")
            && linkedNbValues.containsKey("usn")
            && linkedNbValues.containsKey("notebook_usn")) {

            String nbGuid = linkedNbValues.getAsString("notebook_guid");
            String lnbGuid = linkedNbValues.getAsString("guid");
            int usn = linkedNbValues.getAsInteger("usn");
            if(TextUtils.isEmpty(nbGuid)){
                return isDuplicate;
            }
            // The guid of the linked notebook record already stored for this notebook; comparing
            // it with lnbGuid separates an update of that record from a second linked notebook for
            // the same notebook.
            String linkedNbGuid = getLinkedNotebookGuidForRemoteNotebook(appAccount, nbGuid);
            if(TextUtils.isEmpty(linkedNbGuid)){
                //nothing to do, there is no LinkedNotebook record in the client DB with this value
                LOGGER.debug("No LinkedNotebook record in the client DB. No need to do anything. Caller will insert.");
				return isDuplicate;
            }
            SQLiteDatabase db = appAccount.getDatabaseHelper().getWritableDatabase();
            db.beginTransaction();
            try {
                // A null result means the notebook has no DLNB rows yet, so duplicates are not yet
                // tracked for it.
                DLNB dlnbWithHighestUsn = getDLNBWithHighestUsn(db, nbGuid);
                if(dlnbWithHighestUsn == null){
                    LOGGER.debug("No duplicate LinkedNotebook records found on client DB");
                    if(linkedNbGuid.equals(lnbGuid)){
                        //not duplicate
                        LOGGER.debug("current LinkedNotebook is the only LinkedNotebook, and this is an update. Caller will update.");
                        db.setTransactionSuccessful();
                        return isDuplicate;
                    } else {
                        //current lnb is the only lnb. Add it to the DLNB table.
                        LOGGER.debug("new LinkedNotebook encountered, and this is the first duplicate. Create a DLNB record for the LinkedNotebook we already have.");
                        // Before the second linked notebook is recorded, the first one's
                        // remote_notebooks row is copied into the DLNB table so both linked
                        // notebooks have rows to merge from. Only the first matching row is
                        // copied, and a failed insert is only logged while the transaction carries
                        // on.
                        Cursor cursor = null;
                        try {
                            cursor = QueryBuilder.db("remote_notebooks")
                                    .projection("guid",
                                            "usn",
                                            "share_name",
                                            "share_key",
                                            "stack",
                                            "notebook_guid",
                                            "permissions",
                                            "remote_source",
                                            "notebook_usn")
                                    .select("notebook_guid", nbGuid)
                                    .query(db);

                            if (cursor != null && cursor.moveToFirst()) {
                                ContentValues currentLinkedNotebookValues = new ContentValues();
                                currentLinkedNotebookValues.put("guid", cursor.getString(0));
                                currentLinkedNotebookValues.put("usn", cursor.getLong(1));
                                currentLinkedNotebookValues.put("share_name", cursor.getString(2));
                                currentLinkedNotebookValues.put("share_key", cursor.getString(3));
                                currentLinkedNotebookValues.put("stack", cursor.getString(4));
                                currentLinkedNotebookValues.put("notebook_guid", cursor.getString(5));
                                currentLinkedNotebookValues.put("permissions", cursor.getInt(6));
                                currentLinkedNotebookValues.put("remote_source", cursor.getInt(7));
                                currentLinkedNotebookValues.put("notebook_usn", cursor.getInt(8));
                                long insert = db.insert("duplicate_remote_notebooks", null, currentLinkedNotebookValues);
                                if (insert != -1) {
                                    LOGGER.debug("insert of copied DLNB record SUCCESS! guid=" + currentLinkedNotebookValues.get("guid"));
                                } else {
                                    LOGGER.debug("insert of copied DLNB record failed! guid=" + currentLinkedNotebookValues.get("guid"));
                                }
                            }
                        } finally {
                            if(cursor != null){
                                cursor.close();
                            }
                        }
                    }
                }
                //capture values for the DLNB record of this lnb
                //if it does not exist in the duplicate records table, insert it
                //if it does exist, update it unless the stored usn is higher
                //after the DLNB record is inserted / updated, re-evaluate the main record from all rows for this notebook guid.
                ContentValues currentLinkedNotebookValues = new ContentValues();
                // The row's values come from linkedNbValues; share_name, share_key, stack and
                // remote_source are copied only when present, so absent ones are filled from
                // remoteNb below or left unchanged in the table.
                currentLinkedNotebookValues.put("guid", lnbGuid);
                if(linkedNbValues.containsKey("share_name")){
                    currentLinkedNotebookValues.put("share_name", linkedNbValues.getAsString("share_name"));
                }
                if(linkedNbValues.containsKey("share_key")){
                    currentLinkedNotebookValues.put("share_key", linkedNbValues.getAsString("share_key"));
                }
                if(linkedNbValues.containsKey("stack")){
                    currentLinkedNotebookValues.put("stack", linkedNbValues.getAsString("stack"));
                }
                currentLinkedNotebookValues.put("notebook_guid", linkedNbValues.getAsString("notebook_guid"));
                currentLinkedNotebookValues.put("permissions", linkedNbValues.getAsInteger("permissions"));
                currentLinkedNotebookValues.put("usn", usn);
                currentLinkedNotebookValues.put("notebook_usn", linkedNbValues.getAsInteger("notebook_usn"));
                Integer remoteSource = linkedNbValues.getAsInteger("remote_source");
                if(remoteSource != null) {
                    currentLinkedNotebookValues.put("remote_source", remoteSource);
                }
                if(duplicateRecordExists(db, lnbGuid)){
                    // Reads the stored usn of this DLNB row, -1 when no value comes back. Share
                    // fields from remoteNb replace the incoming ones only when the stored usn is
                    // older. With stored 12 and incoming 15 they are replaced and the update
                    // matches; with incoming 10 nothing is replaced, the usn<=10 condition matches
                    // no row, yet the call still counts as a duplicate.
                    int shareKeyUsn = QueryBuilder.db("duplicate_remote_notebooks").projection("usn")
                            .select("guid", lnbGuid).fetch(db).toValue(Converter.INT).orElse(-1);
                    if(shareKeyUsn < usn){
                        currentLinkedNotebookValues.put("share_key", remoteNb.getSharedNotebookGlobalId());
                        currentLinkedNotebookValues.put("share_name", remoteNb.getShareName());
                        currentLinkedNotebookValues.put("stack", remoteNb.getStack());
                    }
                    //update the record
                    int rowsAffected = db.update("duplicate_remote_notebooks", currentLinkedNotebookValues, "guid=? AND usn<=?",
                            new String[]{ lnbGuid, String.valueOf(usn) });
                    isDuplicate = true;
                    LOGGER.debug("DLNB record exists for " + lnbGuid + ". Updated " + rowsAffected + " DLNB record.");
                } else {
                    //insert the record
                    LOGGER.debug("New LinkedNotebook encountered: " + lnbGuid + " -- Create a new DLNB record.");
                    //share key and share name may not have been included; take them from the remote notebook
                    if(!currentLinkedNotebookValues.containsKey("share_key") || !currentLinkedNotebookValues.containsKey("share_name")){
                        // Share key, share name and stack are all taken from remoteNb together,
                        // even if one was present, so the inserted row gets all three from the
                        // same source.
                        currentLinkedNotebookValues.put("share_key", remoteNb.getSharedNotebookGlobalId());
                        currentLinkedNotebookValues.put("share_name", remoteNb.getShareName());
                        currentLinkedNotebookValues.put("stack", remoteNb.getStack());
                    }
                    //check if this lnb already has its own main record without an original notebook guid
                    if(appAccount.notebooks().linkedNotebookExists(lnbGuid) && TextUtils.isEmpty(appAccount.notebooks().getOriginalNotebookGuid(lnbGuid)) && !TextUtils.isEmpty(linkedNbGuid)){
                        //if this happens, we have to remap all notes for this guid to the now-different guid
                        int noteCount = QueryBuilder.db("linked_notes").projection("count(*)")
                                .select("linked_notebook_guid", lnbGuid).fetch(db).toValue(Converter.INT).orElse(-1);
                        // When lnbGuid had a remote_notebooks row of its own with no original
                        // notebook guid, its notes and related rows move to the existing linked
                        // notebook guid before that row is deleted, leaving one master record for
                        // the notebook. A count of 0, or -1 when no value comes back, skips the
                        // move.
                        if(noteCount > 0){
                            swapLnbGuidForEverythingInNotebook(db, lnbGuid, linkedNbGuid);
                        }
                        db.delete("remote_notebooks", "guid=?", new String[]{ lnbGuid });
                    }
                    // The insert result is not checked; isDuplicate becomes true either way.
                    db.insert("duplicate_remote_notebooks", null, currentLinkedNotebookValues);
                    isDuplicate = true;
                }
                LOGGER.debug("DLNB records are inserted / updated. Now updating LNB values based off of DLNB records");
                // Passing linkedNbValues makes the merge write into the caller's ContentValues, so
                // afterwards it holds the merged share fields, usns and the master record's guid.
                String evaluatedVersionOfMasterRecord = evaluteMasterRecord(appAccount, db, nbGuid, linkedNbValues);
                LOGGER.debug("Updated the main record " + evaluatedVersionOfMasterRecord + " which represents LinkedNotebook with guid " + lnbGuid);
                // A business id of 0 means the account has no business, and the non-zero test
                // keeps a remote notebook with business id 0 from matching it. The update then
                // sets notebook_usn and permissions on every DLNB row of the notebook, after the
                // merge has already run.
                if(appAccount.info().getBusinessId() != 0 && appAccount.info().getBusinessId() == remoteNb.getBusinessId()){
                    LOGGER.debug("This is a business notebook. We always use the business auth token to get the Notebook and NotebookRestrictions anyways, so just update all the records with the new values.");
                    ContentValues nbAndRestrictionsUpdatedValues = new ContentValues();
                    nbAndRestrictionsUpdatedValues.put("notebook_usn", linkedNbValues.getAsInteger("notebook_usn"));
                    nbAndRestrictionsUpdatedValues.put("permissions", linkedNbValues.getAsInteger("permissions"));
                    db.update("duplicate_remote_notebooks", nbAndRestrictionsUpdatedValues, "notebook_guid=?", new String[]{nbGuid});
                }
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
            return isDuplicate;
        } else {
            return isDuplicate;
        }
    }

    /**
     * Counts DLNB rows with this linked notebook guid. -1 is the fallback when the count query
     * yields no value, and that case is raised as an IOException rather than read as absent.
     */
    public static boolean duplicateRecordExists(SQLiteDatabase db, String linkedNotebookGuid) throws Exception {
        int anInt = QueryBuilder.db("duplicate_remote_notebooks").projection("count(*)")
                .select("guid", linkedNotebookGuid)
                .fetch(db).toValue(Converter.INT).orElse(-1);
        if(anInt == -1){
            throw new IOException("Something went wrong fetching the DLNB count for " + linkedNotebookGuid);
        }
        return anInt > 0;
    }


    /**
     * Mirrors a local rename or stack change into the DLNB row for guid, when one exists. A null
     * account does nothing, and any exception, including the IOException from
     * duplicateRecordExists, is logged and not rethrown.
     */
    public static void manageLocalChange(AppAccount appAccount, String guid, String sharename, String stack) {
        if(appAccount == null){
            return;
        }
        try {
            SQLiteDatabase db = appAccount.getDatabaseHelper().getWritableDatabase();
            if(duplicateRecordExists(db, guid)){
                ContentValues values = new ContentValues();
                values.put("share_name", sharename);
                values.put("stack", stack);
                db.update("duplicate_remote_notebooks", values, "guid=?", new String[]{ guid });
            }
        } catch (Exception e){
            LOGGER.error(e);
        }

    }

    /**
     * Handles revoked linked notebook guids in one transaction and returns two lists: linked
     * notebook guids whose data the caller can wipe, and guids of the affected notebooks' remote
     * notebooks whose remote source is not a linked notebook. The empty-list check comes first, so
     * an empty or null list returns empty results even without an account.
     */
    public static ManageRevokeResult manageRevokes(AppAccount appAccount, List<String> revokes) throws Exception {
        if(revokes == null || revokes.isEmpty()){
            //return an empty result rather than null
            return new ManageRevokeResult(Collections.<String>emptyList(), Collections.<String>emptyList());
        }
        if(appAccount == null){
            throw new IllegalStateException("Not logged in");
        }

        ArrayList<String> deletedFromBS = new ArrayList<>();
        List<String> nullableList = new ArrayList<>();
        SQLiteDatabase db = appAccount.getDatabaseHelper().getWritableDatabase();
        db.beginTransaction();
        try {
            HashMap<String, String> notebookGuidByLinkedNbGuid = new HashMap<>();
            // The first pass maps each revoked guid to its notebook guid, preferring the notebooks
            // lookup. It must run before the DLNB delete below, because the fallback reads rows
            // that the delete removes.
            for(String linkedNbGuid : revokes){
                String originalNotebookGuid = appAccount.notebooks().getOriginalNotebookGuid(linkedNbGuid);
                if(TextUtils.isEmpty(originalNotebookGuid)){
                    //fall back to the duplicate records table
                    originalNotebookGuid = QueryBuilder.db("duplicate_remote_notebooks")
                            .projection("notebook_guid")
                            .select("guid", linkedNbGuid)
                            .fetch(db).toValue(Converter.STRING)
                            .orNull();
                }
                if(TextUtils.isEmpty(originalNotebookGuid)){
                    LOGGER.debug("No notebook guid found for linkednotebook " + linkedNbGuid + ". ");
                    //check to see if there are any notes originating with this linked notebook guid
                    int localNoteCount = appAccount.notebooks().getNoteCount(linkedNbGuid, true, false);
                    // A revoked guid with no notebook guid and no local notes goes straight onto
                    // the wipe list; with notes it is only logged and left out of both lists.
                    if(localNoteCount > 0) {
                        LOGGER.error("Should not happen. No notebook guid was found but there were notes for this linked notebook = " + linkedNbGuid);
                    } else {
                        LOGGER.debug("No notes have been synced, so the linked notebook is safe to delete = " + linkedNbGuid);
                        deletedFromBS.add(linkedNbGuid);
                    }
                } else {
                    notebookGuidByLinkedNbGuid.put(linkedNbGuid, originalNotebookGuid);
                }
            }
            LOGGER.debug("Find all remote notebooks that are NOT for LinkedNotebooks.");
            // The map values repeat when two revoked guids share a notebook, so that notebook's
            // remote guids are added to nullableList once per revoked guid.
            final List<String> originalNbGuids = new ArrayList<>(notebookGuidByLinkedNbGuid.values());
            for(String originalNbGuid : originalNbGuids){
				// allRemotes is read synchronously through blockingGet inside the transaction;
				// only notebooks whose remote source differs from RemoteSource.LINKED_NOTEBOOK
				// contribute their guid.
				nullableList.addAll(appAccount.notebooks().allRemotes(originalNbGuid)
                        .filter(new Predicate<RemoteNotebook>() {
                            @Override
                            public boolean test(RemoteNotebook remoteNotebook) throws Exception {
                                return remoteNotebook.getRemoteSource() != RemoteSource.LINKED_NOTEBOOK.getValue();
                            }
                        })
                        .map(new Function<RemoteNotebook, String>() {
                            @Override
                            public String apply(RemoteNotebook remoteNotebook) throws Exception {
                                return remoteNotebook.getGuid();
                            }
                        })
                        .toList()
                        .blockingGet());
            }

            // inParam is built only for the log line; the delete binds each guid through its own
            // placeholder, so three revokes give guid IN (?,?,?).
            String inParam = TextUtils.join("\",\"", revokes);
            LOGGER.debug("Managing revokes of " + inParam);
            String whereClause = "guid" + " IN (" + TextUtils.join(",", Collections.nCopies(revokes.size(), "?")) + ")";
            int deletedRecords = db.delete("duplicate_remote_notebooks", whereClause, revokes.toArray(new String[0]));
            LOGGER.debug("Removed " + deletedRecords + " DLNBs");

            // The second pass groups the notebooks that still have DLNB rows after the delete. A
            // notebook left with none has had every linked notebook revoked, so the revoked guid
            // goes on the wipe list. Such notebooks are not stored in the map, so a second revoked
            // guid for the same notebook queries again and is added too.
            HashMap<String, Map<String, DLNB>> dlnbsByNotebook = new HashMap<>();
            for(String linkedNbRevoked : revokes){
                String nbGuid = notebookGuidByLinkedNbGuid.get(linkedNbRevoked);
                if(TextUtils.isEmpty(nbGuid)){
                    LOGGER.error("No notebook guid found for linkednotebook " + linkedNbRevoked);
                    continue;
                }
                if(!dlnbsByNotebook.containsKey(nbGuid)) {
                    Map<String, DLNB> remainingDlnbs = getDLNBSetForNotebook(db, nbGuid);
                    if(remainingDlnbs.isEmpty()){
                        //this notebook has no duplicate records left and the caller must wipe all according data
                        LOGGER.debug("No DLNBs found for NB " + nbGuid + ". This means all LinkedNotebooks pointing to this Notebook have been revoked. Let's add this to the \"wipe list\"");
                        deletedFromBS.add(linkedNbRevoked);
                        continue;
                    }
                    LOGGER.debug("DLNBs remaining for " + nbGuid);
                    dlnbsByNotebook.put(nbGuid, remainingDlnbs);
                }
            }
            //at this point, we have a list of all notebooks and their remaining LNBs, and if they have been completely revoked

            for (String notebookGuid : dlnbsByNotebook.keySet()) {

                LOGGER.debug("There are still LinkedNotebooks remaining for this Notebook " + notebookGuid + ". Let's update our client DB accordingly...");

                // Reading the rows again gives the same set as the second pass, since nothing has
                // changed them in between.
                Map<String, DLNB> remainingDlnbsByLnbGuid = getDLNBSetForNotebook(db, notebookGuid);
                if(remainingDlnbsByLnbGuid.size() == 1){
                    //only one remaining left, let's bump that to main record, remember it's values, then wipe the dup record
                    //get the linked notebook guid (as per Notebooks table) for this notebook
                    LOGGER.debug("only one DLNB remaining, let's remove it and move over all data to the master linked_notebook record");
                    // With one survivor its full values, guid included, overwrite the master row,
                    // so the master record takes the survivor's linked notebook guid.
                    // remoteNotebookGuid is captured before that update; dependent tables are then
                    // re-pointed from it to the survivor's guid and the survivor's DLNB row is
                    // deleted.
                    String remoteNotebookGuid = appAccount.notebooks().getRemoteNotebookGuid(notebookGuid);
                    DLNB remainingDlnb = remainingDlnbsByLnbGuid.values().iterator().next();
                    db.update("remote_notebooks", remainingDlnb.toLinkedNotebookValues(), "guid=?", new String[]{remoteNotebookGuid});
                    swapLnbGuidForEverythingInNotebook(db, remoteNotebookGuid, remainingDlnb.guid);
                    db.delete("duplicate_remote_notebooks", "guid=?", new String[]{ remainingDlnb.guid });
                } else if (remainingDlnbsByLnbGuid.size() > 1) {
                    //multiple remaining. find main record, and then record requiring highest permission. update main record.
                    LOGGER.debug("More than one DLNB left. Consolidate values into master record");
                    int highestUsn = -1;
                    Iterator<DLNB> iterator = remainingDlnbsByLnbGuid.values().iterator();
                    // With several survivors the first in HashMap order seeds both picks. The
                    // master takes share name, stack and usn from the highest-usn row, a tie
                    // keeping the earlier row in that order, and share key, permissions and remote
                    // source from the row compareTo ranks first. For usns 4, 9 and 7 the usn-9 row
                    // supplies the name. notebook_usn is not written here.
                    DLNB mainRecord = iterator.next();
                    highestUsn = mainRecord.usn;
                    DLNB lowestPermissionsRecord = mainRecord;
                    while(iterator.hasNext()){
                        DLNB dlnb = iterator.next();
                        if(dlnb.usn > highestUsn){
                            mainRecord = dlnb;
                            highestUsn = dlnb.usn;
                        }
                        if(LinkedNotebookRestrictionsUtil.compareTo(dlnb.permissions, lowestPermissionsRecord.permissions) < 0){
                            lowestPermissionsRecord = dlnb;
                        }
                    }
                    ContentValues values = new ContentValues();
                    values.put("share_name", mainRecord.shareName);
                    values.put("stack", mainRecord.stack);
                    values.put("usn", mainRecord.usn);
                    values.put("share_key", lowestPermissionsRecord.shareKey);
                    values.put("permissions", lowestPermissionsRecord.permissions);
                    values.put("remote_source", lowestPermissionsRecord.remoteSource);
                    db.update("remote_notebooks", values, "guid=?",
                            new String[]{appAccount.notebooks().getRemoteNotebookGuid(notebookGuid)});

                } else {
                    LOGGER.error("coding error, remainingDlnbs.size() should not be 0");
                }
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        return new ManageRevokeResult(deletedFromBS, nullableList);
    }

    /**
     * Re-points every row in seven linked-data tables, from notes and resources to tags and
     * shortcuts, from one linked notebook guid to another. It opens no transaction of its own;
     * both callers here run it inside theirs.
     */
    public static void swapLnbGuidForEverythingInNotebook(SQLiteDatabase db, String needsUpdateLinkedNbGuidToBeReplaced, String toBeSwapped) {
        ContentValues values = ContentValuesFactory.createSingleValue("linked_notebook_guid", toBeSwapped);
        db.update("linked_resources", values, "linked_notebook_guid=?", new String[]{needsUpdateLinkedNbGuidToBeReplaced});
        // Each clear() and put pair rebuilds the same single value, so every table receives the
        // identical update.
        values.clear();
        values.put("linked_notebook_guid", toBeSwapped);
        db.update("linked_resource_app_data", values, "linked_notebook_guid=?", new String[]{needsUpdateLinkedNbGuidToBeReplaced});
        values.clear();
        values.put("linked_notebook_guid", toBeSwapped);
        db.update("linked_tags_table", values, "linked_notebook_guid=?", new String[]{needsUpdateLinkedNbGuidToBeReplaced});
        values.clear();
        values.put("linked_notebook_guid", toBeSwapped);
        db.update("linked_note_tag", values, "linked_notebook_guid=?", new String[]{needsUpdateLinkedNbGuidToBeReplaced});
        values.clear();
        values.put("linked_notebook_guid", toBeSwapped);
        db.update("linked_notes", values, "linked_notebook_guid=?", new String[]{needsUpdateLinkedNbGuidToBeReplaced});
        values.clear();
        values.put("linked_notebook_guid", toBeSwapped);
        db.update("linked_note_attribs_map_data", values, "linked_notebook_guid=?", new String[]{needsUpdateLinkedNbGuidToBeReplaced});
        values.clear();
        values.put("linked_notebook_guid", toBeSwapped);
        db.update("shortcuts", values, "linked_notebook_guid=?", new String[]{needsUpdateLinkedNbGuidToBeReplaced});
    }

    /**
     * Looks up the linked notebook guid stored for a notebook guid through the account's query
     * helper and the LinkedNotebooks provider URI. No sort order is given, so when several rows
     * match the first one the cursor returns is used. Empty input or no match gives null.
     */
    public static String getLinkedNotebookGuidForRemoteNotebook(AppAccount appAccount, String nbGuid) {
        if(TextUtils.isEmpty(nbGuid)){
            return null;
        }
        Cursor cursor = null;
        try {
            cursor = appAccount.getQueryHelper().query(EvernoteContract.LinkedNotebooks.CONTENT_URI,
                    new String[]{ "guid" },
                    "notebook_guid=?",
                    new String[]{ nbGuid },
                    null);

            if(cursor != null && cursor.moveToFirst()){
                return cursor.getString(0);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }

    /**
     * Loads every DLNB row for nbGuid keyed by linked notebook guid, so a repeated guid keeps the
     * last row read. Never returns null; no rows give an empty map. Throws when no account is
     * logged in.
     */
    @NonNull
    public static Map<String, DLNB> getDLNBSetForNotebook(SQLiteDatabase db, String nbGuid) throws Exception {
        if(!Global.accountManager().isLoggedIn()){
            throw new IllegalStateException("Not logged in");
        }
        Map<String, DLNB> dlnbMap = new HashMap<>();
        Cursor cursor = null;
        try {
            cursor = QueryBuilder.db("duplicate_remote_notebooks")
                    .select("notebook_guid", nbGuid)
                    .query(db);
            if(cursor != null && cursor.moveToFirst()){
                do {
                    DLNB dlnb = new DLNB(cursor);
                    dlnbMap.put(dlnb.guid, dlnb);
                } while (cursor.moveToNext());
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return dlnbMap;
    }

    /**
     * Rebuilds the master remote_notebooks row for nbGroupId from its DLNB rows and returns that
     * row's guid. At least one DLNB row must exist for the notebook, because the highest-usn
     * result is read without a null check. Every key already in values is written too, and a
     * supplied values object is changed in place.
     */
    public static String evaluteMasterRecord(@NonNull final AppAccount appAccount, SQLiteDatabase db, String nbGroupId, @Nullable ContentValues values) throws Exception {
        if(values == null){
            values = new ContentValues();
        }
        DLNB dlnbWithHighestUsn = getDLNBWithHighestUsn(db, nbGroupId);
        LOGGER.debug("DLNB records are inserted / updated. Now updating LNB values based off of DLNB records");
        values.put("share_name", dlnbWithHighestUsn.shareName);
        values.put("stack", dlnbWithHighestUsn.stack);
        values.put("usn", dlnbWithHighestUsn.usn);
        values.put("notebook_usn", dlnbWithHighestUsn.notebookUsn);
        // The permission-ranked fields are set only when a row is found; otherwise any such keys
        // already in values go through unchanged.
        DLNB dlnbWithHighestPermission = getDLNBWithHighestPermission(db, nbGroupId);
        if (dlnbWithHighestPermission != null) {
            values.put("share_key", dlnbWithHighestPermission.shareKey);
            values.put("permissions", dlnbWithHighestPermission.permissions);
            values.put("remote_source", dlnbWithHighestPermission.remoteSource);
        }
        // Putting the guid back makes the update keep the row's own guid even when the caller's
        // values carried another one, such as the linked notebook guid from manageUpdate.
        String remoteNbGuid = appAccount.notebooks().getRemoteNotebookGuid(nbGroupId);
        values.put("guid", remoteNbGuid);
        db.update("remote_notebooks", values, "guid=?", new String[]{ remoteNbGuid });
        return remoteNbGuid;
    }

    /**
     * In-memory copy of one duplicate_remote_notebooks row: guid is the linked notebook guid that
     * keys the row, and nbGuid is the notebook guid that groups duplicates.
     */
    public static class DLNB {
        public String guid;
        public String shareName;
        public String shareKey;
        public String stack;
        public String nbGuid;
        public int permissions;
        public int usn;
        public int remoteSource;
        public int notebookUsn;

        public DLNB() {

        }

        /**
         * Turns the row into values for remote_notebooks, guid included; manageRevokes relies on
         * this to give the master row this linked notebook's guid.
         */
        public ContentValues toLinkedNotebookValues(){
            ContentValues contentValues = new ContentValues();
            contentValues.put("guid", guid);
            contentValues.put("share_name", shareName);
            contentValues.put("share_key", shareKey);
            contentValues.put("stack", stack);
            contentValues.put("notebook_guid", nbGuid);
            contentValues.put("permissions", permissions);
            contentValues.put("usn", usn);
            contentValues.put("remote_source", remoteSource);
            contentValues.put("notebook_usn", notebookUsn);
            return contentValues;
        }

        /**
         * Reads the nine columns by name from the cursor's current row, so the cursor must be
         * positioned on a row that has each of them.
         */
        public DLNB(Cursor cursor){
            guid = cursor.getString(cursor.getColumnIndex("guid"));
            shareName = cursor.getString(cursor.getColumnIndex("share_name"));
            shareKey = cursor.getString(cursor.getColumnIndex("share_key"));
            stack = cursor.getString(cursor.getColumnIndex("stack"));
            nbGuid = cursor.getString(cursor.getColumnIndex("notebook_guid"));
            permissions = cursor.getInt(cursor.getColumnIndex("permissions"));
            usn = cursor.getInt(cursor.getColumnIndex("usn"));
            remoteSource = cursor.getInt(cursor.getColumnIndex("remote_source"));
            notebookUsn = cursor.getInt(cursor.getColumnIndex("notebook_usn"));
        }

        /**
         * Lets QueryBuilder results be mapped straight to DLNB lists, as fillMissingDataHotFix
         * does.
         */
        public static Converter<DLNB> CONVERTER = new Converter<DLNB>() {
            @Nullable
            @Override
            public DLNB convert(@NonNull Cursor cursor) {
                return new DLNB(cursor);
            }
        };
    }

}

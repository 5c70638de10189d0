package com.evernote.note.composer.draft;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;
import androidx.annotation.NonNull;
import com.evernote.Evernote;
import com.evernote.android.arch.log.compat.Logger;
import com.evernote.android.edam.EDAMUtil;
import com.evernote.android.edam.note.merge.NoteMergeManager;
import com.evernote.android.room.types.ShortcutType;
import com.evernote.client.AppAccount;
import com.evernote.eninkcontrol.util.InkPageSignature;
import com.evernote.publicinterface.EvernoteContract;
import com.evernote.ui.helper.Utils;
import com.evernote.util.DraftFileUtils;
import com.evernote.util.FileUtils;
import com.evernote.util.Global;
import com.evernote.util.MimeUtil;
import com.evernote.util.SystemUtils;

import ext.android.content.ContextKt;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONException;

/**
 * Working copy of a note being edited. It holds the note's metadata, the external draft directory
 * and the attached resources. Its static helpers copy a note into another notebook space or
 * account under a new guid.
 */
public class Draft
{
    public static final Logger LOGGER = Logger.getLogger("Draft");

    public @NonNull MetaInfo mMetaInfo;

    public final Context mContext;

    /**
     * Defines the directory where all the files related to this draft will
     * be held externally while editing. (aka. external draft directory)
     */
    public String mDraftPath;

    /**
     * Holds the resources attached to this Draft.
     */
    public List<DraftResource> mAttachedResources = null;

    /**
     * Indicates whether thumbnail needs to be regenerated for this
     * draft, e.g. after a new DraftResource has been added.
     */
    public boolean mbRegenerateThumbnail;

    public AppAccount mAccount;

    /**
     * Compares input resource against the given resources and see if
     * any of them have a matching uri (ink resources are matched by hash instead).
     * @param attachedResources resources to search
     * @param resource DraftResource to be compared
     * @return The matching resource on a match, null otherwise.
     */
    public final DraftResource containsResourceUri(List<? extends DraftResource> attachedResources, DraftResource resource) {
        Uri uri = resource.getUri();

        // Ink resources are compared only with other ink resources, and only by hash, so their
        // uris are ignored. Non-ink resources are compared by uri.
        boolean isInk = TextUtils.equals(resource.mMime, "application/vnd.evernote.ink");

        for (DraftResource dr : attachedResources) {
            if (isInk) {
                if (TextUtils.equals(dr.mMime, "application/vnd.evernote.ink")
                        && Arrays.equals(dr.mResourceHash, resource.mResourceHash)) {
                    return dr;
                }
            }  else {
                // Every non-ink entry in the list needs a non-null uri, otherwise this call
                // throws.
                if (dr.getUri().equals(uri)) {
                    return dr;
                }
            }
        }
        return null;
    }

    /**
     * Compares input resource against resources in {@link #mAttachedResources} and see if
     * any of them have the same MD5 hash and still exist in the database.
     * @param resHash byte array representing MD5 hash to compare against
     * @return true if resource with matching md5 hash was found, false otherwise
     */
    public final boolean containsResourceHash(byte[] resHash) {
        // mAttachedResources must be set before this is called. A hash match in memory is not
        // enough: the row must still exist for this note. A resource removed since then counts as
        // absent and gets copied again.
        for (DraftResource dr : mAttachedResources) {
            if (Arrays.equals(resHash, dr.mResourceHash)) {
                // Check latest resources
                Cursor csr = null;
                try {
                    if (isLinked()) {
                        // Linked notes keep their resources in a separate table.
                        csr = mAccount.getQueryHelper().query(EvernoteContract.LinkedResources.CONTENT_URI,
                                new String[]{"guid"}, "note_guid=? AND hash=?",
                                new String[]{mMetaInfo.getGuid(), new String(resHash)},
                                null);
                    } else {
                        csr = mAccount.getQueryHelper().query(EvernoteContract.Resources.CONTENT_URI,
                                new String[]{"guid"}, "note_guid=? AND hash=?",
                                new String[]{mMetaInfo.getGuid(), new String(resHash)},
                                null);
                    }
                    if (csr != null) {
                        if (csr.moveToFirst()) {
                            return true;
                        }
                    }
                }
                catch (Exception e) {
                    // ignored, treated as not found
                }
                finally {
                    if (csr != null) {
                        csr.close();
                    }
                }
            }

        }

        return false;
    }

    /**
     * Copies the resource into mDraftPath as "<hex hash>.dat" unless a resource with the same hash
     * already belongs to this note. The method is synchronized, so two adds on one draft cannot
     * both find the hash absent.
     */
    public synchronized void addResource(Context context, DraftResource resource, boolean createNewGuid)
        throws Exception {
        LOGGER.debug("addResource()::" + resource.getUri() + "::" + resource.mMime);
        long oStart = System.currentTimeMillis();

        // Thrown before the try block, so this reaches the caller. Failures inside the try are
        // only logged.
        if (resource.getUri() == null) {
            throw new IllegalArgumentException("uri is null");
        }

        if (TextUtils.isEmpty(resource.mMime)) {
            String mimeType = MimeUtil.mimeTypeForUri(resource.getUri(), context);
            resource.mMime = mimeType;
        }

        ContentResolver cr = context.getContentResolver();

        try {
            // use the known hash or compute it from the file
            byte[] resHash = resource.mResourceHash;
            // The hash is computed from the content only when the caller did not supply one.
            if (resHash == null) {
                resHash = DraftFileUtils.getMD5(mMetaInfo.getGuid(), context, resource.getUri());
            }

            // Stays 0 when the hash is already attached, so the log shows 0 bytes for a duplicate.
            long copySize = 0L;
            // compare binary hash with hash from all existing resource
            if (!containsResourceHash(resHash)) {
                // file is not found in the existing list, so we copy the file into
                // the temp resource directory
                resource.mResourceHash = resHash;

                String hash = EDAMUtil.bytesToHex(resHash);
                // A 16-byte MD5 becomes 32 hex characters, giving "<32 chars>.dat". Identical
                // content maps to the same file name.
                File fileTarget = new File(mDraftPath + "/" + hash + ".dat");

                // file don't exist, copy it over
                InputStream resInputStream = cr.openInputStream(resource.getUri());
                copySize = FileUtils.copyFile(resInputStream, fileTarget);
                // -1 means the copy failed and 0 means an empty source. Both abort before any
                // resource row is created or the thumbnail flag is set.
                if (copySize == -1) {
                    throw new IOException("failed to copy original resource to the draft folder.");
                }

                if (copySize == 0) {
                    throw new IOException("file is empty");
                }

                resource.mLength = copySize;

                // The ink signature is optional. If extraction fails, the resource is still added
                // without it.
                try {
                    if (resource.mInkSignature == null) {
                        resource.mInkSignature =
                                InkPageSignature.extractInkPageSignature(mContext, resource.getUri(), resource.mMime);
                    }
                }
                catch (Exception e) {
                    LOGGER.debug("addResource()", e);
                }

                // create the resource row with a new guid
                if (createNewGuid) {
                    if (isLinked()) {
                        String newResGuid = createLinkedResource(mMetaInfo.getGuid(), resource, mMetaInfo.getNotebookGuid());
                        resource.mGuid = newResGuid;
                    } else {
                        String newResGuid = createResource(mMetaInfo.getGuid(), resource);
                        resource.mGuid = newResGuid;
                    }

                }
                // Set only when a new file was copied. A duplicate hash leaves the thumbnail
                // alone.
                mbRegenerateThumbnail = true;
            }

            // Set on both paths, so the resource always leaves with its hash.
            resource.mResourceHash = resHash;

            long oStop = System.currentTimeMillis();
            LOGGER.debug("addResource()::saving<" + copySize + ">took" + (oStop-oStart) + "ms");

        }
        catch (Exception e) {
            LOGGER.debug("addResource()::got an exception: " + e);
        }
    }

    /**
     * Linked notes and personal notes live behind different content uris.
     */
    public Uri baseUri() {
        if (isLinked()) {
            return EvernoteContract.LinkedNotes.CONTENT_URI;
        } else {
            return EvernoteContract.Notes.CONTENT_URI_ACTIVE;
        }
    }

    /**
     * Locks the source guid so the draft is not edited while rows and files are copied, then moves
     * with file copying enabled.
     */
    public static String moveToDifferentNotebookSpace(
            Context context,
            @NonNull MetaInfo hostMetaInfo,
            @NonNull AppAccount origAccount,
            @NonNull AppAccount targetAccount) throws Exception{
        String guid = hostMetaInfo.getGuid();
        try {
            DraftManager.getInstance().lockEditing(guid);
            return moveNoteDataToDifferentSpace(context, hostMetaInfo, origAccount, targetAccount, false);
        } finally {
            DraftManager.getInstance().unlockEditing(guid);
        }
    }

    /**
     * Copies the note under a new guid into targetAccount. This covers the note row, attributes,
     * resource rows and resource app data, and also content and resource files unless
     * skipFilesCopy is set. The original row is then left inactive and dirty. Returns the new
     * guid, or null when the note insert yields no uri. The method takes the editing lock itself,
     * so it can be called without going through moveToDifferentNotebookSpace.
     */
    public static String moveNoteDataToDifferentSpace(
            Context context,
            MetaInfo hostMetaInfo,
            @NonNull AppAccount origAccount,
            @NonNull AppAccount targetAccount,
            boolean skipFilesCopy) throws Exception {
        String guid = hostMetaInfo.getGuid();
        try {
            DraftManager.getInstance().lockEditing(guid);
            LOGGER.debug("static:moveToDifferentNotebookSpace()");

            String newNoteGuid = null;
            String newInvitedSpaceGuid = null;
            // Read up front, while the original row is still active. A dirty note's resource files
            // are later looked up with getResourcePath, a clean one's with
            // getResourcePathNonDraft.
            boolean fileAlreadyExists = origAccount.notes().isNoteDirty(guid, hostMetaInfo.getLinked());
            boolean isInvitedSpace = hostMetaInfo.getMoveToNotebookIsLinked();
            // Read before the original note is deactivated, because its notebook count is
            // decremented from this value.
            String origNotebookGuid = origAccount.notes().getNotebookGuidForNote(guid, hostMetaInfo.getLinked());
            ContentValues cv;
            if (isInvitedSpace) {
                cv = buildLinkedNoteValuesForMove(targetAccount, hostMetaInfo, hostMetaInfo.getMoveToNotebookGuid());
            } else {
                cv = buildNoteValuesForMove(hostMetaInfo, hostMetaInfo.getMoveToNotebookGuid());
            }
            Uri newNoteUri = targetAccount.getWriteHelper().insert(isInvitedSpace ?
                    EvernoteContract.LinkedNotes.CONTENT_URI : EvernoteContract.Notes.CONTENT_URI_ACTIVE, cv);
            if (newNoteUri != null) {
                // The builder put the new guid and notebook guid into cv, so they are read back
                // from it after the insert. newNoteGuid stays null when the insert returns no uri.
                newNoteGuid = (String) cv.get("guid");
                newInvitedSpaceGuid = cv.getAsString("notebook_guid");

                // update the note counts of the source and target notebooks
                origAccount.notebooks().setNoteCount(origNotebookGuid, hostMetaInfo.getLinked(), false, 1);
                targetAccount.notebooks().setNoteCount(newInvitedSpaceGuid, hostMetaInfo.getMoveToNotebookIsLinked(), true, 1);
            }

            LOGGER.debug("moveNoteDataToDifferentSpace(): added new note guid=" + newNoteGuid);

            // if dest account is the same as the original account,
            // point the shortcuts to the new note guid,
            // else delete the note's shortcuts
            if (origAccount.equals(targetAccount)) {
                // cv is reused here. It is cleared so the note columns are not written into the
                // shortcut rows.
                cv.clear();
                cv.put("identifier", newNoteGuid);
                if (hostMetaInfo.getMoveToNotebookIsLinked()) {
                    cv.put("linked_notebook_guid", newInvitedSpaceGuid);
                } else {
                    cv.putNull("linked_notebook_guid");
                }
                // Same account: shortcuts that pointed to the old guid now follow the note.
                // linked_notebook_guid is set only when the target is a linked notebook and is
                // cleared otherwise.
                int shortcutUpdated = origAccount.getWriteHelper().update(EvernoteContract.Shortcuts.CONTENT_URI,
                        cv,
                        "identifier=?", new String[]{hostMetaInfo.getGuid()});
                if (shortcutUpdated > 0) {
                    // The preference timestamp, cache rebuild and broadcast happen only when at
                    // least one shortcut row changed.
                    origAccount.info().setUserPreferencesLastUpdatedTime(System.currentTimeMillis());
                    LOGGER.debug("shortcuts changed due to note moving, notifying ui...");
                    origAccount.shortcuts().initShortcutsCache(true);

                    Intent intent = new Intent("com.obnevio.everconnection.action.SHORTCUTS_UPDATED");
                    ContextKt.sendEvernoteBroadcast(context, intent);
                }
            } else {
                // Different account: only NOTE-type shortcuts for the old guid are removed.
                int deleted = origAccount.getDeleteHelper().delete(EvernoteContract.Shortcuts.CONTENT_URI,
                        "shortcut_type=? AND identifier=?", new String[]{ShortcutType.NOTE.getValue(), hostMetaInfo.getGuid()});
                if (deleted > 0) {
                    origAccount.info().setUserPreferencesLastUpdatedTime(System.currentTimeMillis());
                    origAccount.shortcuts().initShortcutsCache(true);

                    Intent intent = new Intent("com.obnevio.everconnection.action.SHORTCUTS_UPDATED");
                    ContextKt.sendEvernoteBroadcast(context, intent);
                }
            }

            // Runs while the original row is still active and unmodified, before it is marked
            // inactive below.
            NoteMergeManager.stashCleanMetadata(origAccount, hostMetaInfo.getGuid(), hostMetaInfo.getLinked());

            // now mark orig note guid as inactive
            cv.clear();
            // The original note is not deleted. It is kept with is_active 0 and dirty 1.
            if (hostMetaInfo.getLinked()) {
                cv.put("dirty", 1);
                cv.put("is_active", 0);
                origAccount.getWriteHelper().update(EvernoteContract.LinkedNotes.CONTENT_URI,
                        cv, "guid=?", new String[]{hostMetaInfo.getGuid()});
            } else {
                cv.put("dirty", 1);
                cv.put("is_active", 0);
                origAccount.getWriteHelper().update(EvernoteContract.Notes.CONTENT_URI_ACTIVE,
                        cv, "guid=?", new String[]{hostMetaInfo.getGuid()});
            }

            LOGGER.debug("marked note guid as inactive =" + hostMetaInfo.getGuid());

            Cursor csr = null;
            try {
                // now copy and add note attributes and link to new guid
                // get attributes
                if (hostMetaInfo.getLinked()) {
                    csr = origAccount.getQueryHelper().query(EvernoteContract.LinkedNoteAttributesData.CONTENT_URI, null, "guid=?", new String[]{guid}, null);
                } else {
                    csr = origAccount.getQueryHelper().query(EvernoteContract.NoteAttributesData.CONTENT_URI, null, "guid=?", new String[]{guid}, null);
                }

                // One attribute row per source row, re-keyed to the new guid. A linked target also
                // gets the target notebook guid. All rows go in with a single bulk insert.
                if (csr != null) {
                    if (csr.moveToFirst()) {
                        List<ContentValues> seq = new ArrayList<>(csr.getCount());
                        do {
                            cv = new ContentValues();
                            cv.put("guid", newNoteGuid);
                            cv.put("map_type", csr.getString(csr.getColumnIndex("map_type")));
                            cv.put("value", csr.getString(csr.getColumnIndex("value")));
                            cv.put("key", csr.getString(csr.getColumnIndex("key")));

                            if (hostMetaInfo.getMoveToNotebookIsLinked()) {
                                cv.put("linked_notebook_guid", hostMetaInfo.getMoveToNotebookGuid());
                            }
                            seq.add(cv);
                        } while (csr.moveToNext());
                        LOGGER.debug("adding note attribute data::count=" + seq.size());
                        Utils.bulkInsert(targetAccount, seq, true,
                                hostMetaInfo.getMoveToNotebookIsLinked() ? EvernoteContract.LinkedNoteAttributesData.CONTENT_URI : EvernoteContract.NoteAttributesData.CONTENT_URI);
                    }
                    csr.close();
                    csr = null;
                }

                String newDraftPath = null;

                // copy note contents and add a new note
                File newDraftDir = null;
                // When skipFilesCopy is true, only database rows move. No content.enml or .dat
                // files are copied, sizes are not updated and hostMetaInfo keeps the old guid.
                if (!skipFilesCopy) {
                    newDraftDir = new File(targetAccount.getFileHelper().getNoteDraftFolder(newNoteGuid, hostMetaInfo.getMoveToNotebookIsLinked(), true));
                    newDraftPath = newDraftDir + "";

                    String origContentPath = origAccount.getFileHelper().getNoteContentPath(guid, hostMetaInfo.getLinked(), false, true);
                    FileUtils.copyFile(new File(origContentPath), new File(newDraftPath + "/content.enml"));
                }

                // update ResourceRows
                if (hostMetaInfo.getLinked()) {
                    csr = origAccount.getQueryHelper().query(EvernoteContract.LinkedResources.CONTENT_URI, null, "note_guid=?", new String[]{guid}, null);
                } else {
                    csr = origAccount.getQueryHelper().query(EvernoteContract.Resources.CONTENT_URI, null, "note_guid=?", new String[]{guid}, null);
                }

                if (csr != null) {
                    if (csr.moveToFirst()) {
                        List<ContentValues> seq = new ArrayList<>(csr.getCount());
                        do {
                            cv = new ContentValues();
                            // Each copied resource gets a fresh guid with usn 0 and dirty 1.
                            // Recognition state is reset (has_recognition 0, reco_cached 0), while
                            // hash, file, location and ink signature are carried over.
                            cv.put("note_guid", newNoteGuid);
                            String newGuid = Evernote.generateGuid();
                            cv.put("guid", newGuid);
                            cv.put("usn", 0);
                            cv.put("dirty", 1);
                            cv.put("has_recognition", 0);
                            cv.put("cached", csr.getInt(csr.getColumnIndex("cached")));
                            cv.put("attachment", csr.getString(csr.getColumnIndex("attachment")));
                            cv.put("camera_make", csr.getString(csr.getColumnIndex("camera_make")));
                            cv.put("camera_model", csr.getString(csr.getColumnIndex("camera_model")));
                            cv.put("filename", csr.getString(csr.getColumnIndex("filename")));
                            cv.put("height", csr.getInt(csr.getColumnIndex("height")));
                            cv.put("length", csr.getInt(csr.getColumnIndex("length")));
                            cv.put("longitude", csr.getDouble(csr.getColumnIndex("longitude")));
                            cv.put("altitude", csr.getDouble(csr.getColumnIndex("altitude")));
                            cv.put("latitude", csr.getDouble(csr.getColumnIndex("latitude")));
                            cv.put("reco_cached", 0);
                            cv.put("resource_file", csr.getString(csr.getColumnIndex("resource_file")));
                            byte[] hash = csr.getBlob(csr.getColumnIndex("hash"));
                            cv.put("hash", hash);
                            cv.put("source_url", csr.getString(csr.getColumnIndex("source_url")));
                            cv.put("timestamp", csr.getLong(csr.getColumnIndex("timestamp")));
                            cv.put("mime", csr.getString(csr.getColumnIndex("mime")));
                            cv.put("width", csr.getInt(csr.getColumnIndex("width")));
                            cv.put("ink_signature", csr.getString(csr.getColumnIndex("ink_signature")));
                            if (hostMetaInfo.getMoveToNotebookIsLinked()) {
                                cv.put("linked_notebook_guid", hostMetaInfo.getMoveToNotebookGuid());
                            }
                            seq.add(cv);

                            // The hex hash names the .dat file. This is the same naming
                            // addResource uses, so the content and the file stay matched by hash.
                            String resHash = EDAMUtil.bytesToHex(hash);

                            if (!skipFilesCopy) {
                                String originalPath = null;
                                if (fileAlreadyExists) {
                                    originalPath = origAccount.getFileHelper().getResourcePath(guid, resHash, hostMetaInfo.getLinked(), false);
                                } else {
                                    originalPath = origAccount.getFileHelper().getResourcePathNonDraft(guid, resHash, hostMetaInfo.getLinked(), false);
                                }
                                LOGGER.debug("src path exists? " + new File(originalPath).exists());
                                FileUtils.copyFile(new File(originalPath), new File(newDraftPath + "/" + resHash + ".dat"));
                            }

                            // App data is looked up by the old resource guid and re-keyed to
                            // newGuid. These rows are inserted one at a time here, before the
                            // resource rows themselves are bulk-inserted after the loop.
                            Cursor csr2 = null;
                            try {
                                if (hostMetaInfo.getLinked()) {
                                    csr2 = origAccount.getQueryHelper().query(EvernoteContract.LinkedResourceAppData.CONTENT_URI, null, "guid=?", new String[]{csr.getString(csr.getColumnIndex("guid"))}, null);
                                } else {
                                    csr2 = origAccount.getQueryHelper().query(EvernoteContract.ResourceAppData.CONTENT_URI, null, "guid=?", new String[]{csr.getString(csr.getColumnIndex("guid"))}, null);
                                }
                                if (csr2 != null && csr2.moveToFirst()) {
                                    cv = new ContentValues();
                                    do {
                                        cv.put("guid", newGuid);
                                        cv.put("key", csr2.getString(csr2.getColumnIndex("key")));
                                        cv.put("value", csr2.getString(csr2.getColumnIndex("value")));
                                        if (hostMetaInfo.getMoveToNotebookIsLinked()) {
                                            cv.put("linked_notebook_guid", hostMetaInfo.getMoveToNotebookGuid());
                                        }
                                        targetAccount.getWriteHelper().insert(hostMetaInfo.getMoveToNotebookIsLinked() ? EvernoteContract.LinkedResourceAppData.CONTENT_URI : EvernoteContract.ResourceAppData.CONTENT_URI, cv);
                                        // cv is reused for every app data row, so it is cleared
                                        // after each insert.
                                        cv.clear();
                                    } while (csr2.moveToNext());
                                }
                            } finally {
                                if (csr2 != null) {
                                    csr2.close();
                                }
                            }
                        } while (csr.moveToNext());
                        LOGGER.debug("adding resources::count=" + seq.size());
                        Utils.bulkInsert(targetAccount, seq, true,
                                hostMetaInfo.getMoveToNotebookIsLinked() ? EvernoteContract.LinkedResources.CONTENT_URI : EvernoteContract.Resources.CONTENT_URI);
                    }

                    csr.close();
                    csr = null;
                }

                // When files were copied, sizes are updated and hostMetaInfo is switched to the
                // target space and new guid. After this, hostMetaInfo refers to the new note.
                if (!skipFilesCopy) {
                    // update size of the moved note and its target notebook
                    updateNBSizeForNotebookSpaceMove(hostMetaInfo, newInvitedSpaceGuid, targetAccount, newNoteGuid);

                    hostMetaInfo.applyNotebookSpaceChangeToTarget();
                    hostMetaInfo.setGuid(newNoteGuid);
                }

            } finally {
                if (csr != null) {
                    csr.close();
                }
            }

            return newNoteGuid;
        } finally {
            // Releases the lock on the original guid even when a step above throws.
            DraftManager.getInstance().unlockEditing(guid);
        }
    }

    /**
     * Only personal target notebooks are handled; a linked target changes nothing. Size and
     * size_delta both get the full computed size. For example, a 2048-byte note sets size=2048 and
     * size_delta=2048 and adds 2048 to the notebook. A null notebookGuid skips the notebook
     * update.
     */
    public static void updateNBSizeForNotebookSpaceMove(
            MetaInfo metaInfo,
            String notebookGuid,
            @NonNull AppAccount targetAccount,
            String newNoteGuid) throws Exception{
        if (!metaInfo.getMoveToNotebookIsLinked()) {
            long nbSizeDelta = targetAccount.notes().computeNoteSizeFromDb(newNoteGuid);
            ContentValues cv = new ContentValues();
            cv.put("size", nbSizeDelta);
            cv.put("size_delta", nbSizeDelta);
            targetAccount.getWriteHelper().update(EvernoteContract.Notes.CONTENT_URI_ACTIVE, cv, "guid=?", new String[]{newNoteGuid});
            if (notebookGuid != null) {
                targetAccount.notebooks().updateSize(notebookGuid, nbSizeDelta);
            }
        }
    }

    /**
     * Moves unsaved-change files from the old guid's folder to the new one and then deletes the
     * old folder. Nothing happens when the old folder does not exist.
     */
    public static void moveUnSavedChanges(int noteId, String origGuid, String destGuid) throws FileNotFoundException {
        String origUnsavedNoteFolder = Global.file().getUnsavedNoteFolder(origGuid, false);
        String destUnsavedNoteFolder = Global.file().getUnsavedNoteFolder(destGuid, true);

        File origFolder = new File(origUnsavedNoteFolder);
        File destFolder = new File(destUnsavedNoteFolder);

        if (origFolder.exists() && origFolder.isDirectory()) {
            FileUtils.moveAllFiles(origFolder, destFolder);
            FileUtils.deleteDirectory(origFolder);
        }
    }


    /**
     * A null signature leaves the column unset. A serialization failure is logged and reported,
     * also leaves the column unset, and does not throw.
     */
    public static void putInkSignature(ContentValues contentValues, String colKey, InkPageSignature pageSignature) {
        if (pageSignature != null) {
            try {
                contentValues.put(colKey, pageSignature.toJSON().toString());
            } catch (JSONException e) {
                LOGGER.debug("Failed to serialize ink signature", e);
                SystemUtils.reportException(e);
            }
        }
    }

}

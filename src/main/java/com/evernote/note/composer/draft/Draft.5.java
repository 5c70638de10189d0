package com.evernote.note.composer.draft;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.activity.result.ActivityResultRegistry$$ExternalSyntheticOutline0;
import androidx.annotation.NonNull;
import com.evernote.Evernote;
import com.evernote.Evernote$$ExternalSyntheticOutline0;
import com.evernote.android.arch.log.compat.Logger;
import com.evernote.client.AppAccount;
import com.evernote.enml.ENMLInfo;
import com.evernote.provider.EvernoteUriMatcher;
import com.evernote.publicinterface.EvernoteContract;
import com.evernote.ui.helper.Utils;
import com.evernote.util.FileUtils;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.io.StringReader;
import java.io.Writer;
import java.util.List;

public class Draft {
    public static final Logger LOGGER;
    public AppAccount mAccount;
    public final Context mContext;
    @NonNull
    public MetaInfo mMetaInfo;

    /**
     * Result of validateAndRepairEnml. mFile is the path to use from then on and may differ from
     * the input. mValidationError decides whether the current target is kept aside as ".prev".
     */
    public static final class RepairInfo {
        public String mFile;
        public boolean mValidationError;
    }

    static {
        LOGGER = Logger.getLogger("Draft");
    }

    /**
     * Writes the draft to a temp file, optionally merges, validates and repairs it, then copies
     * the result over enmlFilePath, all while holding the editing lock for this note's guid.
     */
    public void createENML(Context context, List<ENMLInfo.ResourceMimeEntry> resourceMimeEntries, String enmlFilePath) throws IOException {
        boolean covertWebclip2Note = isNoteUSNChanged();
        if (covertWebclip2Note) {
            mergeResources(resourceMimeEntries);
        }
        String guid = this.mMetaInfo.getGuid();
        try {
            String fileToRepair;
            Writer writer;
            // Taken inside the try, so the finally below releases it on every exit path, including
            // the rethrown IOException.
            DraftManager.getInstance().lockEditing(guid);
            ENMLInfo enmlInfo = new ENMLInfo();
            // The suffix has no separator, e.g. "/d/content.enml" gives "/d/content.enmltemp". The
            // real target is only touched after writing, merge and repair have run on this copy.
            File enmlFileTmpFile = new File(enmlFilePath + "temp");
            enmlFileTmpFile.createNewFile();
            FileOutputStream fileOutputStream = new FileOutputStream(enmlFileTmpFile);
            writer = new BufferedWriter(new OutputStreamWriter(fileOutputStream),
                    1024);
            File fileUnsaved = null;
            // Simple rich text is kept in memory as a string; any other draft is read from the
            // unsaved-content file.
            if (!isSimpleRichText()) {
                fileUnsaved = new File(getUnsavedContentFilePath());
                enmlInfo.append(fileUnsaved, writer, null, resourceMimeEntries);
            } else {
                enmlInfo.append(new StringReader(getUnsavedContent()), writer, null, true, resourceMimeEntries);
            }
            try {
                // Flush and sync the descriptor before closing so the bytes are on disk before the
                // temp file is merged, repaired and copied. Failures here are only logged and the
                // steps below still run.
                writer.flush();
                fileOutputStream.getFD().sync();
                writer.close();
            } catch (Exception ex) {
                 LOGGER.error("writer error::" + ex.toString(), ex);
            }

            try {
                if (covertWebclip2Note) {
                    merge(context, enmlFilePath + "temp");
                }
                fileToRepair = enmlFilePath + "temp";
                try {
                    RepairInfo repairInfo = validateAndRepairEnml(fileToRepair);
                    // Repair produced a different file, so the unrepaired temp is removed and the
                    // repaired file becomes the copy source.
                    if (!TextUtils.equals(repairInfo.mFile, fileToRepair)) {
                        File file = new File(fileToRepair);
                        if (file.exists()) {
                            file.delete();
                        }
                        fileToRepair = repairInfo.mFile;
                    }

                    // keep the previous content aside when the ENML could not be validated
                    if(repairInfo.mValidationError){
                        // The current target is renamed before the copy below overwrites it. A
                        // later successful validation deletes this ".prev", so at most one backup
                        // exists.
                        File enmlFile = new File(enmlFilePath);
                        if(enmlFile.exists()){
                            enmlFile.renameTo(new File(enmlFilePath+".prev"));
                        }

                    }else {
                        File prevFile = new File(enmlFilePath+".prev");
                        if(prevFile.exists()){
                            prevFile.delete();
                        }
                    }
                }
                catch (Throwable th) {
                    // Any failure in repair is only logged, and the copy goes ahead with whichever
                    // file fileToRepair names at that point.
                    LOGGER.error(th);
                }

                // Copy errors are logged, not rethrown, so the method can return normally with the
                // target unchanged.
                FileUtils.copyFile(fileToRepair,enmlFilePath);
                enmlFileTmpFile.delete();
            } catch (Exception e) {
                LOGGER.error("rename error::" + e.toString(), e);
            }

            // Unsaved content is dropped once written, but a file that is itself the target is
            // never deleted. In that case, and for simple rich text, the in-memory content is
            // cleared instead.
            if (fileUnsaved != null && !fileUnsaved.getPath().equals(enmlFilePath)) {
                fileUnsaved.delete();
            } else {
                setUnsavedContent(null);
            }

        } catch (IOException ex) {
            LOGGER.error("Unable to create new ENML for guid::" + guid, ex);
            throw ex;
        } finally {
            DraftManager.getInstance().unlockEditing(guid);
        }
    }

    public String createLinkedResource(String noteGuid, DraftResource resource, String notebookGuid) {
        String guid = Evernote.generateGuid();
        ContentResolver contentResolver = Evernote.getEvernoteApplicationContext().getContentResolver();
        ContentValues contentValues = buildLinkedResourceValues(guid, noteGuid, resource, notebookGuid);
        Evernote$$ExternalSyntheticOutline0.m(ActivityResultRegistry$$ExternalSyntheticOutline0.m("createLinkedResource()::noteGuid=",
                noteGuid, " mime="), resource.mMime, LOGGER);
        // Bounds are probed only when a dimension is missing and the MIME type starts with "image"
        // in any case. inJustDecodeBounds reads the header without allocating pixels, and
        // non-positive results leave the stored values unchanged.
        if ((resource.mWidth == 0 || resource.mHeight == 0) && resource.mMime != null && resource.mMime.toLowerCase().startsWith("image")) {
            InputStream inputStream = null;
            try {
                inputStream = contentResolver.openInputStream(resource.getUri());
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeStream(inputStream, null, options);
                if (options.outWidth > 0 && options.outHeight > 0) {
                    contentValues.put("width", Integer.valueOf(options.outWidth));
                    contentValues.put("height", Integer.valueOf(options.outHeight));
                }
                if (inputStream != null) {
                    try {
                        inputStream.close();
                    } catch (IOException e) {
                    }
                }
            } catch (IOException e2) {
                LOGGER.error("Unable to determine resource bounds", e2);
                if (inputStream != null) {
                    try {
                        inputStream.close();
                    } catch (IOException e3) {
                    }
                }
            } catch (Throwable th) {
                if (inputStream != null) {
                    try {
                        inputStream.close();
                    } catch (IOException e4) {
                    }
                }
                // Anything other than IOException is rethrown after the stream is closed.
                throw th;
            }
        }
        // A file name is looked up only when the resource has none, trying the matched provider
        // URI, media URIs, a "file" path, then a generic display-name query, in that order.
        if (resource.mFileName == null) {
            Cursor cursor = null;
            EvernoteUriMatcher sUriMatcher = new EvernoteUriMatcher(-1);
            sUriMatcher.addURI("com.obnevio.everconnection.yinxiangprovider", "linkedresources/$/data", 1);

            if(sUriMatcher.match(resource.getUri()) > 0){
                try {
                    String src = resource.getUri().toString();
                    Uri uri = Uri.parse(src.substring(0, src.lastIndexOf("/data")));
                    // This query goes through the account's query helper, not the context's
                    // resolver. Failures here and in the media branch reach the caller; only the
                    // last branch logs and continues.
                    cursor = this.mAccount.getQueryHelper().query(uri, new String[]{"filename"}, null, null, null);
                    if (cursor != null) {
                        if (cursor.moveToFirst()) {
                            contentValues.put("filename", cursor.getString(0));
                        }
                    }
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                }
            } else if (Utils.isAudioUri(resource.getUri()) || Utils.isImageUri(resource.getUri()) || Utils.isVideoUri(resource.getUri())) {
                try {
                    cursor = contentResolver.query(resource.getUri(), new String[]{"_display_name"}, null, null, null);
                    if (cursor != null) {
                        if (cursor.moveToFirst()) {
                            contentValues.put("filename", cursor.getString(0));
                        }
                    }
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                }
            } else if (resource.getUri().getScheme().toLowerCase().equals("file")) {
                contentValues.put("filename", resource.getUri().getLastPathSegment());
            } else {
                try {
                    cursor = contentResolver.query(resource.getUri(),new String[]{"_display_name"},null,null,null);
                    if (cursor != null) {
                        if (cursor.moveToFirst()) {
                            contentValues.put("filename", cursor.getString(0));
                        }
                    }
                } catch (Exception e) {
                    LOGGER.error("createResource():: Failed to read file name.", e);
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                }
            }
        }
        // The row is inserted only after width, height and file name have been settled. App data
        // rows are then keyed by the new guid.
        this.mAccount.getWriteHelper().insert(EvernoteContract.LinkedResources.CONTENT_URI, contentValues);
        if (resource.mAppData != null) {
            createLinkedResourceAppData(guid, notebookGuid, resource.mAppData);
        }
        return guid;
    }

    public final void createLinkedResourceAppData(String linkedResourceGuid, String notebookGuid, Bundle appData) {
        // One row per key. Bundle.getString yields null for a value that is not a String.
        for (String key : appData.keySet()) {
            ContentValues contentValues = new ContentValues();
            contentValues.put("guid", linkedResourceGuid);
            contentValues.put("linked_notebook_guid", notebookGuid);
            contentValues.put("key", key);
            contentValues.put("value", appData.getString(key));
            this.mAccount.getWriteHelper().insert(EvernoteContract.LinkedResourceAppData.CONTENT_URI, contentValues);
        }
    }

    /**
     * Moves a prepared ENML source to newFilePath under the editing lock, repairing it first
     * unless it is a web clip, and throws only for the failure cases listed at the end.
     */
    public void createLocalContent(Uri tmpSourceFilePath, String newFilePath, boolean isWebClip) throws IOException {
        LOGGER.debug("createENML()::sourceENML=" + tmpSourceFilePath + "::newContentPath=" + newFilePath);
        String guid = this.mMetaInfo.getGuid();
        try {
            DraftManager.getInstance().lockEditing(guid);
            try {
                String tmpSourceFile = tmpSourceFilePath.getPath();
                // Web clips skip validation, so they never create or remove the ".prev" backup.
                if (!isWebClip) {
                    RepairInfo repairInfo = validateAndRepairEnml(tmpSourceFile);
                    if (!TextUtils.equals(tmpSourceFile, repairInfo.mFile)) {
                        File file = new File(tmpSourceFile);
                        if (file.exists()) {
                            file.delete();
                        }
                        // The move below then takes the repaired file instead of the original
                        // source.
                        tmpSourceFilePath = Uri.fromFile(new File(repairInfo.mFile));
                    }

                    if(repairInfo.mValidationError){
                        File enmlFile = new File(newFilePath);
                        if(enmlFile.exists()){
                            enmlFile.renameTo(new File(newFilePath+".prev"));
                        }

                    }else {
                        File prevFile = new File(newFilePath+".prev");
                        if(prevFile.exists()){
                            prevFile.delete();
                        }
                    }
                }
            }
            catch (Throwable th){
                // Repair failures are only logged, and the move still uses the source URI as it
                // stands at this point.
                LOGGER.error(th);
            }

            boolean movedSucceed = false;
            String errorCode = null;
            try {
                movedSucceed = FileUtils.moveFileCanThrow(new File(tmpSourceFilePath.getPath()), new File(newFilePath));
            } catch (IOException ex) {
                LOGGER.error("move file failed with exception", ex);
                errorCode = getErrorCode(ex);
            }
            // fall back to copying through the content resolver when moving did not work
            if (!movedSucceed) {
                try {
                    // Reading through the content resolver also covers non-file URIs. Only a copy
                    // of more than zero bytes counts as success, so an empty source still fails,
                    // and a successful copy clears the move's error code.
                    movedSucceed = FileUtils.copyFileCanThrow(this.mContext.getContentResolver().openInputStream(tmpSourceFilePath), new File(newFilePath)) > 0;
                    if (movedSucceed) {
                        errorCode = null;
                    }
                } catch (IOException ex2) {
                    LOGGER.error("copy file failed with exception", ex2);
                    errorCode = getErrorCode(ex2);
                }
            }
            if (!movedSucceed) {
                String source = "";

                // Diagnostics are wrapped so that a failure here cannot replace the exception
                // chosen below.
                try {
                    source = tmpSourceFilePath.getPath();
                    File src = new File(source);
                    boolean srcExists = src.exists();
                    if(!srcExists ) {
                        FileUtils.logMissingDirectory(src);
                    }
                    File tgt = new File(newFilePath);
                    boolean tgtExists = tgt.exists();
                    if (!tgtExists) {
                        FileUtils.logMissingDirectory(tgt);
                    }
                    LOGGER.debug("source = " + source + " tgt = " + newFilePath + " src exists = " + srcExists + " tgtExists = " + tgtExists);
                } catch(Throwable thr) {
                    LOGGER.error(thr);
                }
                
                // The message depends first on the source path, then on the error code. Any other
                // non-null code falls through without throwing.
                if (source.contains("clip_content")) {
                    throw new IOException("createENML move failed for web clip");
                } else if (source.contains("enex")) {
                    throw new IOException("createENML move failed for ENEX import");
                } else if (errorCode == null) {
                    throw new IOException("createENML move failed");
                } else if (errorCode.equals("EBUSY")) {
                    throw new IOException("createENML move failed EBUSY");
                } else if (errorCode.equals("ENOENT")) {
                    throw new IOException("createENML move failed ENOENT");
                }
            }
        } finally {
            DraftManager.getInstance().unlockEditing(guid);
        }
    }

    /**
     * Same flow as createLinkedResource, but it writes to the resources tables and has no notebook
     * guid.
     */
    public final String createResource(String noteGuid, DraftResource resource) {
        ContentResolver contentResolver = Evernote.getEvernoteApplicationContext().getContentResolver();
        String guid = Evernote.generateGuid();
        ContentValues contentValues = buildResourceValues(guid, noteGuid, resource);
        LOGGER.info("createResource()::resUri=" + resource.getUri() + " mime=" + resource.mMime + "::length=" + resource.mLength);
        if ((resource.mWidth == 0 || resource.mHeight == 0) && resource.mMime != null && resource.mMime.toLowerCase().startsWith("image")) {
            InputStream inputStream = null;
            try {
                inputStream = contentResolver.openInputStream(resource.getUri());
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeStream(inputStream, null, options);
                if (options.outWidth > 0 && options.outHeight > 0) {
                    contentValues.put("width", Integer.valueOf(options.outWidth));
                    contentValues.put("height", Integer.valueOf(options.outHeight));
                }
                
                if (inputStream != null) {
                    try {
                        inputStream.close();
                    } catch (IOException e) {
                    }
                }
            } catch (Exception e2) {
                LOGGER.error("Unable to determine resource bounds" + e2.toString(), e2);
                if (inputStream != null) {
                    try {
                        inputStream.close();
                    } catch (IOException e3) {
                    }
                }
            } catch (Throwable th) {
                if (inputStream != null) {
                    try {
                        inputStream.close();
                    } catch (IOException e4) {
                    }
                }
                throw th;
            }
        }
        if (resource.mFileName == null) {
            Cursor cursor = null;
            EvernoteUriMatcher sUriMatcher = new EvernoteUriMatcher(-1);
            sUriMatcher.addURI("com.obnevio.everconnection.yinxiangprovider", "resources/$/data", 1);

            // Unlike the linked variant, a failed name lookup here is logged and creation
            // continues.
            if(sUriMatcher.match(resource.getUri()) > 0){
                try {
                    String src = resource.getUri().toString();
                    Uri uri = Uri.parse(src.substring(0, src.lastIndexOf("/data")));
                    cursor = this.mAccount.getQueryHelper().query(uri, new String[]{"filename"}, null, null, null);
                    if (cursor != null) {
                        if (cursor.moveToFirst()) {
                            contentValues.put("filename", cursor.getString(0));
                        }
                    }
                } catch (Exception e) {
                    LOGGER.error("Unable to determine Name", e);
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                }
            } else if (Utils.isAudioUri(resource.getUri()) || Utils.isImageUri(resource.getUri()) || Utils.isVideoUri(resource.getUri())) {
                try {
                    cursor = contentResolver.query(resource.getUri(), new String[]{"_display_name"}, null, null, null);
                    if (cursor != null) {
                        if (cursor.moveToFirst()) {
                            contentValues.put("filename", cursor.getString(0));
                        }
                    }
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                }
            } else if (resource.getUri().getScheme().toLowerCase().equals("file")) {
                contentValues.put("filename", resource.getUri().getLastPathSegment());
            } else {
                try {
                    cursor = contentResolver.query(resource.getUri(),new String[]{"_display_name"},null,null,null);
                    if (cursor != null) {
                        if (cursor.moveToFirst()) {
                            contentValues.put("filename", cursor.getString(0));
                        }
                    }
                } catch (Exception e) {
                    LOGGER.error("createResource():: Failed to read file name.");
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                }
            }
        }
        this.mAccount.getWriteHelper().insert(EvernoteContract.Resources.CONTENT_URI, contentValues);
        if (resource.mAppData != null) {
            createResourceAppData(guid, resource.mAppData);
        }
        return guid;
    }

    /**
     * One row per key, written after the resource row; non-String values are stored as null.
     */
    public final void createResourceAppData(String resourceGuid, Bundle appData) {
        for (String key : appData.keySet()) {
            ContentValues contentValues = new ContentValues();
            contentValues.put("guid", resourceGuid);
            contentValues.put("key", key);
            contentValues.put("value", appData.getString(key));
            this.mAccount.getWriteHelper().insert(EvernoteContract.ResourceAppData.CONTENT_URI, contentValues);
        }
    }
}

/*
 * Turns notes and resources parsed from an ENEX import into local draft notes through the
 * NoteCreationAdapter callbacks. The caller must call startNote, then startResource and
 * finishResource for each resource, then finishNote, because the guids set in the start calls key
 * every on-disk path. finishResource writes each resource body to a file in the note's folder and
 * caches that path by resource guid. finishNote writes the ENML to an unsaved-note folder, wraps
 * the content, resources and metadata in an EdamNoteSaveInterface and saves a DraftNewNote.
 * Failures in finishNote and the draft's save-finish notification both go to the optional
 * IOnSaveFinishCallback.
 */
package com.evernote.util;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.collection.LruCache;

import com.evernote.Evernote;
import com.evernote.android.arch.log.compat.Logger;
import com.evernote.android.edam.EDAMUtil;
import com.evernote.android.multishotcamera.util.IoUtil;
import com.evernote.client.AppAccount;
import com.evernote.edam.type.Data;
import com.evernote.edam.type.Note;
import com.evernote.edam.type.NoteAttributes;
import com.evernote.edam.type.Resource;
import com.evernote.edam.type.ResourceAttributes;
import com.evernote.location.Position;
import com.evernote.note.Reminder;
import com.evernote.note.composer.draft.Draft;
import com.evernote.note.composer.draft.DraftNewNote;
import com.evernote.note.composer.draft.DraftResource;
import com.evernote.note.composer.draft.DraftSaveInterface;
import com.evernote.note.composer.draft.DraftSaveInterfaceBaseClass;
import com.evernote.note.composer.draft.MetaInfo;
import com.evernote.publicinterface.thirdpartyapps.ContentClass;
import com.obnevio.everconnection.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class EnexImportAdapter implements NoteCreationAdapter {

    /**
     * Shared with the nested EdamNoteSaveInterface for its save-finish logging.
     */
    public static final Logger LOGGER = Logger.getLogger(EnexImportAdapter.class);

    /**
     * Maps a resource guid to the file its body goes in, so finishResource and the later
     * toDraftResource resolve the same path. It holds 20 entries; an evicted entry is simply
     * recomputed from the body hash and note guid.
     */
    public final LruCache<String, File> mResourceFileNameCache;

    public final AppAccount mAccount;

    public final Context mContext;

    /**
     * When non-null, finishNote uses the DraftNewNote constructor that also takes a space guid.
     */
    @Nullable
    public final String mSpaceGuid;

    /**
     * Fallback notebook for a note whose own notebook guid is empty.
     */
    public final String mNotebookGuid;

    /**
     * Passed to every DraftNewNote and reported to the callback on failure; the shorter
     * constructors leave it null.
     */
    @Nullable
    public final String mNoteGuid;

    /**
     * Second argument to draft.save in finishNote; false until setSyncWhenFinished changes it.
     */
    public boolean mSaveWhenFinished;

    /**
     * May be null; every use checks first.
     */
    public final IOnSaveFinishCallback mSaveCallback;

    /**
     * Targets the account's default personal notebook, with no callback.
     */
    public EnexImportAdapter(Context act, AppAccount account) {
        this(act, account, account.info().getDefaultPersonalNotebook());
    }

    public EnexImportAdapter(Context act, AppAccount account, String notebookGuid) {
        this(act, account, notebookGuid, null);
    }

    /**
     * Delegates with a null note guid and a null space guid.
     */
    public EnexImportAdapter(Context act, AppAccount account, String notebookGuid, IOnSaveFinishCallback callback) {
        this(act, account, null, notebookGuid, null, callback);
    }

    public EnexImportAdapter(Context act, AppAccount account, @Nullable String noteGuid, String notebook, @Nullable String spaceGuid, IOnSaveFinishCallback callback) {
        mContext = act;
        mAccount = account;
        mNotebookGuid = notebook;
        mSpaceGuid = spaceGuid;
        mNoteGuid = noteGuid;

        // Twenty cached paths per adapter; a lookup miss costs only a recomputation in
        // getResourceFile.
        mResourceFileNameCache = new LruCache<>(20);
        mSaveCallback = callback;
    }

    @Override
    public void startNote(Note note) {
        // Each note gets a fresh guid. Resource note guids, the resource folder and the ENML
        // folder all derive from it, so it must be set before any resource is started.
        note.setGuid(Evernote.generateGuid());
    }

    @Override
    public void finishNote(Note note) {
        // make sure a notebook guid is set
        if (TextUtils.isEmpty(note.getNotebookGuid())) {
            // Only fills an empty notebook guid; a notebook guid already parsed from the import is
            // kept.
            note.setNotebookGuid(mNotebookGuid);
        }
        note.setUpdateSequenceNum(0);
        note.setActive(true);
        // A blank title, or one that fails MetaInfo.TITLE_REGEX, becomes the localized untitled
        // string; for example "   " trims to "" and is replaced.
        String title = note.getTitle().trim();
        if (TextUtils.isEmpty(title) || !MetaInfo.TITLE_REGEX.matcher(title).matches()) {
            note.setTitle(mContext.getString(R.string.untitled_note));
        }
        try {
            // The ENML is written to disk first because the save interface only carries a Uri to
            // it, never the content string.
            Uri enmlContentUri = createEnmlContentUri(note.getGuid(), note.getContent());
            DraftNewNote draft;
            // The two constructors differ only in the extra space guid argument.
            if (mSpaceGuid == null) {
                draft = new DraftNewNote(
                        mContext,
                        mNoteGuid,
                        note.getNotebookGuid(),
                        false,
                        false,
                        createSaveInterface(note, enmlContentUri),
                        mAccount);
            } else {
                draft = new DraftNewNote(
                        mContext,
                        mNoteGuid,
                        note.getNotebookGuid(),
                        false,
                        false,
                        createSaveInterface(note, enmlContentUri),
                        mAccount,
                        mSpaceGuid);
            }
            // mSaveWhenFinished is passed as the second flag. The outcome arrives later through
            // EdamNoteSaveInterface.onSaveFinish.
            draft.save(true, mSaveWhenFinished, null);
        } catch (Exception e) {
            // Any exception from writing the ENML, building resources or saving is logged and
            // reported to the callback with newNote false, not rethrown.
            LOGGER.error("failed to save content", e);
            if (mSaveCallback != null) {
                mSaveCallback.didSave(e.getLocalizedMessage(), mNoteGuid, false);
            }
        }
    }

    @Override
    public void startResource(Note note, Resource resource) {
        // Links the resource to its note by guid, which startNote must already have set.
        resource.setNoteGuid(note.getGuid());
        resource.setGuid(Evernote.generateGuid());
        resource.setUpdateSequenceNum(0);
    }

    @Override
    public void finishResource(Note note, Resource resource) {
        // Added before the write, so the note keeps the resource in its list even when the write
        // below throws.
        note.addToResources(resource);

        FileOutputStream out = null;
        try {
            // Resolves and caches the path that toDraftResource later reuses for the resource's
            // Uri.
            File output = getResourceFile(note, resource);
            out = new FileOutputStream(output);
            out.write(resource.getData().getBody());
        } catch (IOException e) {
            LOGGER.info("Failed to save resource", e);
            // Rethrown unchecked, so a failed write goes to whoever called finishResource instead
            // of the save callback.
            throw new RuntimeException("Failed to save resource", e);
        } finally {
            // Runs on both success and failure so the stream opened above is released.
            IoUtil.close(out);
        }
    }

    public void setSyncWhenFinished(boolean sync) {
        mSaveWhenFinished = sync;
    }

    /**
     * Saves contentBody as content.enml inside the unsaved-note folder for dirKey, the note guid
     * in finishNote, and returns a file Uri. Repeat calls with the same key write the same path.
     */
    public Uri createEnmlContentUri(String dirKey, String contentBody) throws IOException {
        String folder = Global.file().getUnsavedNoteFolder(dirKey, true);
        File file = new File(folder, "content.enml");
        FileUtils.saveToFile(file.getAbsolutePath(), contentBody);
        return Uri.fromFile(file);
    }

    /**
     * Converts every resource the note collected in finishResource; a null or empty list yields a
     * null resource list, not an empty one.
     */
    public DraftSaveInterface createSaveInterface(Note note, Uri enmlContentUri) throws FileNotFoundException {
        List<DraftResource> resources;
        List<Resource> noteResources = note.getResources();
        if (noteResources != null && !noteResources.isEmpty()) {
            resources = new ArrayList<>(noteResources.size());
            for (Resource res : noteResources) {
                resources.add(toDraftResource(note, res));
            }
        } else {
            resources = null;
        }

        return new EdamNoteSaveInterface(mContext, note, enmlContentUri, resources, mSaveCallback);
    }

    /**
     * Builds the draft's view of one resource. The Uri points at the file finishResource wrote,
     * and each optional field is copied only when its isSet flag is true, so unset fields keep
     * DraftResource's defaults. Resource data must be non-null, since its body hash is required.
     */
    public DraftResource toDraftResource(Note note, Resource resource) throws FileNotFoundException {
        Data data = resource.getData();
        ResourceAttributes attr = resource.getAttributes();
        Uri uri = Uri.fromFile(getResourceFile(note, resource));
        DraftResource draftResource = new DraftResource(uri, data.getBodyHash(), resource.getMime());
        if (resource.isSetGuid()) {
            draftResource.mGuid = resource.getGuid();
        }
        if (resource.isSetNoteGuid()) {
            draftResource.mNoteGuid = resource.getNoteGuid();
        }
        if (resource.isSetWidth()) {
            draftResource.mWidth = resource.getWidth();
        }
        if (resource.isSetHeight()) {
            draftResource.mHeight = resource.getHeight();
        }
        if (resource.isSetUpdateSequenceNum()) {
            draftResource.mUSN = resource.getUpdateSequenceNum();
        }
        if (data.isSetSize()) {
            draftResource.mLength = data.getSize();
        }
        // Attributes are optional on a resource; all attribute-derived fields are skipped when
        // they are absent.
        if (attr != null) {
            if (attr.isSetFileName()) {
                draftResource.mFileName = attr.getFileName();
            }
            if (attr.isSetApplicationData()) {
                // Copies the application data map entry by entry into a Bundle of strings.
                Map<String, String> fullMap = attr.getApplicationData().getFullMap();
                draftResource.mAppData = new Bundle();
                for (String key : fullMap.keySet()) {
                    draftResource.mAppData.putString(key, fullMap.get(key));
                }
            }
            if (attr.isSetCameraMake()) {
                draftResource.mCameraMake = attr.getCameraMake();
            }
            if (attr.isSetCameraModel()) {
                draftResource.mCameraModel = attr.getCameraModel();
            }
            if (attr.isSetAttachment()) {
                draftResource.mIsAttachment = attr.isAttachment();
            }

        }
        return draftResource;
    }

    /**
     * Returns the cached file for this resource guid if there is one. Otherwise the file name
     * comes from the account file helper applied to the hex form of the body hash, placed in the
     * folder for the note's guid. The result is cached before returning.
     */
    public final File getResourceFile(Note note, Resource resource) throws FileNotFoundException {
        File output;
        String resGuid = resource.getGuid();
        if ((output = mResourceFileNameCache.get(resGuid)) != null) {
            return output;
        }

        String byteHash = EDAMUtil.bytesToHex(resource.getData().getBodyHash());
        String imgFileName = mAccount.getFileHelper().getResourceFileName(byteHash);
        String noteDir = mAccount.getFileHelper().getNoteFolder(note.getGuid(), false, true);
        output = new File(noteDir, imgFileName);
        mResourceFileNameCache.put(resGuid, output);

        return output;
    }


    /**
     * Receives the error text, the note guid and the new-note flag. finishNote's failure path
     * sends the exception's localized message, mNoteGuid and false.
     */
    public interface IOnSaveFinishCallback {
        void didSave(String errorMessage, String noteGuid, boolean newNote);
    }

    /**
     * Feeds a DraftNewNote with fixed content, resources and metadata taken from one parsed Note.
     * The editing hooks are empty and the content always counts as changed.
     */
    public static class EdamNoteSaveInterface extends DraftSaveInterfaceBaseClass {

        public final Context mContext;
        public final Uri mEnmlUri;
        public final Note mNote;
        public final List<DraftResource> mResources;
        public final IOnSaveFinishCallback mSaveCallback;

        public EdamNoteSaveInterface(Context context, Note note, Uri enmlUri, List<DraftResource> resources, IOnSaveFinishCallback callback) {
            mContext = context;
            mNote = note;
            mEnmlUri = enmlUri;
            mResources = resources;
            mSaveCallback = callback;
        }

        @Override
        public void onMetaInfoChanged(MetaInfo metaInfo) {
        }

        @Override
        public void onSaveFinish(String errorMessage, String noteGUID, boolean isNewNote) {
            LOGGER.debug("Quick_send::onSaveFinish()::" + errorMessage);
            // A non-empty error shows a short toast, and the result is still forwarded to the
            // callback either way.
            if (!TextUtils.isEmpty(errorMessage)) {
                ToastUtils.showToast(R.string.create_error, Toast.LENGTH_SHORT);
            }
            if (mSaveCallback != null) {
                mSaveCallback.didSave(errorMessage, noteGUID, isNewNote);
            }
        }

        @Override
        public void setContentChanged(boolean isChanged) {
        }

        @Override
        public boolean onSaveStart() {
            // Never blocks the save from starting.
            return true;
        }

        @Override
        public void releaseNotelock() {
        }

        @Override
        public Draft.ConflictResolution onConflictDetection(Note remoteNote) {
            // On conflict the imported note always wins over the remote copy.
            return Draft.ConflictResolution.TAKE_LOCAL;
        }

        @Override
        public List<DraftResource> getResources() {
            // May be null when the note had no resources, as built by createSaveInterface.
            return mResources;
        }

        @Override
        public Uri getSourceENMLUri() throws IOException {
            return mEnmlUri;
        }

        @Override
        public String getSimpleRichTextContent() throws IOException {
            // No rich-text form is offered; the draft gets its content from getSourceENMLUri.
            return null;
        }

        @Override
        public boolean isContentChanged() {
            // Reporting changed content makes every save write the imported content.
            return true;
        }

        @Override
        public void getMetaInfo(MetaInfo metaInfo) {
            // Attributes must be non-null, because they are read without a check and position and
            // reminder are always built from them.
            NoteAttributes attr = mNote.getAttributes();
            if (attr.isSetAuthor()) {
                metaInfo.setAuthor(attr.getAuthor());
            }
            metaInfo.setPosition(Position.fromEdam(attr));
            metaInfo.setReminder(new Reminder(attr));
            if (attr.isSetSourceURL()) {
                metaInfo.setSourceUrl(attr.getSourceURL());
            }

            if (mNote.isSetTitle()) {
                metaInfo.setTitle(mNote.getTitle());
            }

            // An unset USN falls back to 0; finishNote has already set it to 0 anyway.
            metaInfo.setUsn(mNote.isSetUpdateSequenceNum() ? mNote.getUpdateSequenceNum() : 0);

            if (mNote.isSetNotebookGuid()) {
                metaInfo.setTargetNotebook(mNote.getNotebookGuid(), false);
            }

            if (mNote.isSetCreated()) {
                metaInfo.setCreated(mNote.getCreated());
            }

            if (mNote.isSetUpdated()) {
                metaInfo.setUpdated(mNote.getUpdated());
            }

            if (attr.isSetSource()) {
                metaInfo.setSource(attr.getSource());
            }

            if (attr.isSetSourceApplication()) {
                metaInfo.setSourceApplication(attr.getSourceApplication());
            }

            if (attr.isSetSubjectDate()) {
                metaInfo.setSubjectDate(attr.getSubjectDate());
            }

            if (mNote.isSetContentHash()) {
                metaInfo.setContentHash(mNote.getContentHash());
            }

            if (mNote.isSetContentLength()) {
                metaInfo.setContentLength(mNote.getContentLength());
            }

            if (attr.isSetContentClass()) {
                metaInfo.setContentClass(ContentClass.of(attr.getContentClass()));
            }

            if (attr.isSetNoteTitleQuality()) {
                metaInfo.setTitleQuality(attr.getNoteTitleQuality());
            }

            if (attr.isSetConflictSourceNoteGuid()) {
                metaInfo.setConflictNoteGuid(attr.getConflictSourceNoteGuid());
            }

            if (attr.isSetApplicationData()) {
                metaInfo.putAppDataMapAll(attr.getApplicationData().getFullMap());
            }

            if (attr.isSetPlaceName()) {
                metaInfo.setPlaceName(attr.getPlaceName());
            }

            if (attr.isSetFormerServiceLevel()) {
                // The former service level is stored as the highest service level.
                metaInfo.setHighestServiceLevel(attr.getFormerServiceLevel());
            }
        }

        @Override
        public List<String> getTags() {
            // Tags are passed on exactly as parsed into the note.
            return mNote.getTagNames();
        }
    }
}

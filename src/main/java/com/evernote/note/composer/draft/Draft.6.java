package com.evernote.note.composer.draft;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import androidx.annotation.NonNull;
import com.evernote.android.arch.log.compat.Logger;
import com.evernote.android.edam.note.NoteStateMask;
import com.evernote.client.AppAccount;
import com.evernote.database.type.Resource;
import com.evernote.enml.ENMLInfo;
import com.evernote.note.composer.richtext.RichTextComposer;
import com.evernote.provider.ProviderUtils;
import com.evernote.publicinterface.EvernoteContract;
import com.evernote.ui.phone.NavigationManager;
import com.evernote.util.FileUtils;
import com.evernote.util.Global;
import com.evernote.util.SystemUtils;
import com.evernote.util.TextUtil;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.ArrayList;
import java.util.List;

public class Draft {

    public String yDocPath;
    public String mDraftPath;
    public AppAccount mAccount;
    public CloseListener mCloseListener;
    public boolean mbIsAutoSaveEnabled;
    public boolean hasSpecialBlock;

    /**
     * ENML content for simple rich text.
     */
    public String mContent;

    public String mUnsavedContent;
    public String mUnsavedContentFilePath;
    public List<DraftResource> mAttachedResources = null;
    public boolean mbIsInited;
    public boolean mbIsExited;
    public int mMsgAfterAllActionsFinished;
    public final Object mHolderLock;
    public int mNumHolders;
    public int mUSN;
    public DraftLooperThread mLooper;
    public DraftSaveInterface mSaveInf;
    public boolean mbIsSimpleRichText;
    public boolean isSuperNote;

    @NonNull
    public MetaInfo mMetaInfo;

    @NonNull
    public List<String> mTagList = new ArrayList<>();

    public static final Logger LOGGER = Logger.getLogger("Draft");

    public final void deleteTempFiles() {
        LOGGER.debug("deleteTempFile()::mbIsInited=" + mbIsInited);

        try {
            // nothing to delete if the draft was never initialized
            if (!mbIsInited) {
                return;
            }

            if (isSimpleRichText() || NoteStateMask.isCorrupted(mMetaInfo.getNoteStateMask())) {
                return;
            }

            final String folder = Global.file().getUnsavedNoteFolder(mMetaInfo.getGuid(),false);
            File file = new File(folder);
            // When the unsaved-note folder exists, removing it is the whole cleanup and the single
            // files below are not checked.
            if (file.exists()) {
                FileUtils.deleteDirectory(folder);
                return;
            }

            file = new File(getDraftPath(), "note-editable.html");
            if (file.exists()) {
                LOGGER.debug("discard()::deleting " + file.getPath());
                file.delete();
            }

            file = new File(getDraftPath(), "note-ce-editable.html");
            if (file.exists()) {
                LOGGER.debug("discard()::deleting " + file.getPath());
                file.delete();
            }

            file = new File(getDraftPath(), "unsaved_content.enml");
            if (file.exists()) {
                LOGGER.debug("discard()::deleting " + file.getPath());
                file.delete();
            }
        } catch (Exception e) {
            LOGGER.error("deleteTempFiles()", e);
        }
    }

    /**
     * Discards the draft, or defers the discard until all holders have released it.
     *
     * @throws IOException
     *
     */
    public void discard() throws IOException {
        // Reading mNumHolders and either sending or deferring under the same lock keeps a
        // concurrent hold() from slipping in between. Message 4 is the discard request; while any
        // holder remains it is parked in mMsgAfterAllActionsFinished for later.
        synchronized (mHolderLock) {
            if (mNumHolders <= 0) {
                if (mCloseListener != null) {
                    mCloseListener.onClose(this);
                }
                mLooper.mHandler.sendEmptyMessage(4);
            } else {
                mMsgAfterAllActionsFinished = 4;
            }
        }
    }

    public void discardInternal(Context context) throws Exception{
        LOGGER.debug("discard()::mbIsExited=" + mbIsExited);
        String guid = mMetaInfo.getGuid();
        try {
            DraftManager.getInstance().lockEditing(guid);
            // do nothing if the draft has already been closed
            if (mbIsExited) {
                return;
            }

            // An initialized draft is closed through doneInternal without the database update, so
            // temp files and cached HTML are removed but nothing is synced.
            if (mbIsInited) {
                doneInternal(context, false, null);
                return;
            }

            // the draft was never initialized
            deleteTempFiles();
            DraftManager.getInstance().unregister(guid);
            mbIsExited = true;

        }  catch (Exception e) {
            LOGGER.error("discardInternal()::error=" + e.toString(), e);
            SystemUtils.reportException(e);
        } finally {
            DraftManager.getInstance().unlockEditing(guid);
            DraftManager.getInstance().unregister(guid);
            try {
                mLooper.mHandler.getLooper().quit();
            } catch ( Exception e ) {
               LOGGER.error("discard::lopper exit crashed" + e.toString(), e);
            }
        }
    }

    /**
     * Closes the draft, or defers closing until all holders have released it.
     */
    public void done() throws Exception {
        synchronized (mHolderLock) {
            if (mNumHolders <= 0) {
                if (mCloseListener != null) {
                    mCloseListener.onClose(this);
                }
                // Message 3 is the close request and is deferred the same way as discard() defers
                // message 4.
                mLooper.mHandler.sendEmptyMessage(3);
            } else {
                mMsgAfterAllActionsFinished = 3;
            }
        }
    }

    public void doneInternal(Context pContext, boolean pIsUpdateDatabase, SaveCallback callback) throws Exception{
        LOGGER.debug("doneInternal()::mbIsExited=" + mbIsExited + "++++++++++++++++++++++++");
        String guid = mMetaInfo.getGuid();
        mMetaInfo.getNotebookGuid();
        try {
            DraftManager.getInstance().lockEditing(guid);
            if (mbIsExited) {
                return;
            }

            createAndStoreThumbnailIfNeeded(pContext);
            deleteTempFiles();
            // clear the html versions of the note
            ProviderUtils.clearHtml(mAccount, guid, isLinked());
            if (pIsUpdateDatabase) {
                syncInternal(true, callback);
            }
            mbIsExited = true;
        } finally {
            DraftManager.getInstance().unregister(guid);
            DraftManager.getInstance().unlockEditing(guid);

            try {
                mLooper.mHandler.getLooper().quit();
            } catch ( Exception e ) {
                LOGGER.error("discard::lopper exit crashed" + e.toString(), e);
            }
        }
    }

    /**
     * This is the interface to the ENML content of the note.
     *
     * @return : Reader
     * @throws IOException
     */
    public Reader getEnmlReader(boolean contentOnly) throws IOException {
        return getContentReader(contentOnly, false, false);
    }

    /**
     * This is the interface to the YDoc content of the note.
     *
     * @return : Reader
     * @throws IOException
     */
    public Reader getYDocReader(boolean contentOnly, boolean isYDoc, boolean isLocalYDoc) throws IOException {
        return getContentReader(contentOnly, isYDoc, isLocalYDoc);
    }

    public Reader getContentReader(boolean contentOnly, boolean isYDoc, boolean isLocalYDoc)
            throws IOException {
        InputStream in;
        // isYDoc takes precedence, so contentOnly is ignored for YDoc reads. The caller owns the
        // returned reader and must close it.
        if (isYDoc) {
            File file = new File(getYDocPath(),
                    isLocalYDoc ? "local_content.ydoc" : "remote_content.ydoc");
            in = new FileInputStream(file);
        } else {
            if (contentOnly) {
                // content only
                File file = new File(getDraftPath(), "content.enml");
                in = new FileInputStream(file);
            } else {
                in = mAccount.getFileHelper().readNoteEnml(mMetaInfo.getGuid(), isLinked());
            }
        }
        // The 2048 is the reader's buffer size in chars; decoding uses the platform default
        // charset.
        return new BufferedReader(new InputStreamReader(in), 2048);
    }

    /**
     * This is a convenience method that will return a String version of the content.
     * It should be used sparingly as it could be memory demanding.
     *
     * @return : String
     * @throws IOException
     */
    public String getContent() throws IOException {
        if (!isSimpleRichText()) {
            throw new IllegalArgumentException("This method must be used only for simple rich text");
        }
        // Loads the saved note only when no content is cached; the editing lock is held just for
        // that load.
        if (mContent == null) {
            String guid = mMetaInfo.getGuid();
            try {
                DraftManager.getInstance().lockEditing(guid);
                initFromSavedNote();
            } finally {
                DraftManager.getInstance().unlockEditing(guid);
            }
        }

        // cleared so that the next call reads the saved note again
        final String content = mContent;
        mContent = null;
        return content;
    }

    public final String getErrorCode(IOException e) {
        // EBUSY is checked first, so a message containing both codes maps to EBUSY. A null message
        // gives null.
        if (e.getMessage() != null && e.getMessage().contains("EBUSY")) {
            return "EBUSY";
        }
        if (e.getMessage() != null && e.getMessage().contains("ENOENT")) {
            return "ENOENT";
        }
        return null;
    }

    public int getNumberOfHolders() {
        synchronized (mHolderLock) {
            return mNumHolders;
        }
    }

    public List<DraftResource> getResources() throws IOException {
        return getResources(false);
    }

    public void hasSpecialBlock(boolean hasBlock) {
        hasSpecialBlock = hasBlock;
    }

    public void hold() {
        synchronized (mHolderLock) {
            mNumHolders++;
            LOGGER.debug("hold(): " + mNumHolders);
        }
    }

    public void initDraft() throws Exception{
        String guid = mMetaInfo.getGuid();
        try {
            LOGGER.debug("initDraft::abt to get lock");
            DraftManager.getInstance().lockEditing(guid);
            if (mbIsInited) {
                return;
            }

            // The draft folders are created before the draft is registered. A second call returns
            // early, so this is idempotent.
            getDraftPath();
            DraftManager.getInstance().register(this, guid);
            mbIsInited = true;
        } finally {
            DraftManager.getInstance().unlockEditing(guid);
            LOGGER.debug("initDraft::release lock");
        }
    }



    public void initNoteServiceLevel() {
        if (!isSuperNote) {
            return;
        }

        // Without a guid there is nothing to look up. A null service level leaves the current
        // value untouched.
        if (mAccount == null || mMetaInfo == null || TextUtil.isEmpty(mMetaInfo.getGuid())) {
            return;
        }

        final Integer serviceLevel = mAccount.notes().getNoteServiceLevelByGuid(mMetaInfo.getGuid(), isLinked());
        if (serviceLevel != null) {
            mMetaInfo.setHighestServiceLevel(serviceLevel);
        }
    }

    public String getUnsavedContent() {
        return mUnsavedContent;
    }

    public String getUnsavedContentFilePath() {
        return mUnsavedContentFilePath;
    }

    public String getYDocPath() throws IOException {
        String guid = mMetaInfo.getGuid();
        try {
            LOGGER.debug("getYDocPath::abt to get lock");
            DraftManager.getInstance().lockEditing(guid);
            // The folder is resolved again if it was deleted under us. Autosave drafts live in the
            // account's note folder; otherwise the shared unsaved-note folder is used.
            if (yDocPath == null || !new File(yDocPath).exists()) {
                if (mbIsAutoSaveEnabled) {
                    yDocPath = mAccount.getFileHelper().getNoteYDocFolder(
                            guid, isLinked(),true);
                } else {
                    yDocPath = Global.file().getUnsavedNoteFolder(guid, true);
                }

                File dir = new File(yDocPath);
                dir.mkdirs();
                // A failed mkdirs is only reported and logged. The path is still returned, so
                // later file opens may fail with ENOENT.
                if (!dir.isDirectory()) {
                    SystemUtils.reportException(new Exception("getYDocPath() Draft directory was not created!"));
                    FileUtils.logMissingDirectory(dir);
                }
            }

        } finally {
            DraftManager.getInstance().unlockEditing(guid);
            LOGGER.debug("getYDocPath::release lock::mDraftPath=" + yDocPath);
        }

        return yDocPath;
    }

    public String getDraftPath() throws IOException {
        // Resolves the YDoc folder first so both folders exist once this returns. The two lookups
        // take the lock separately, not as one step.
        getYDocPath();
        String guid = mMetaInfo.getGuid();

        try {
            LOGGER.debug("getDraftPath::abt to get lock");
            // initDraft and doneInternal reach this while already holding lockEditing for the same
            // guid, so that lock must let the same thread take it again.
            DraftManager.getInstance().lockEditing(guid);
            if (mDraftPath == null || !new File(mDraftPath).exists()) {
                if (mbIsAutoSaveEnabled) {
                    mDraftPath = mAccount.getFileHelper().getNoteDraftFolder(
                            guid, isLinked(),true);
                } else {
                    mDraftPath = Global.file().getUnsavedNoteFolder(guid, true);
                }

                File dir = new File(mDraftPath);
                dir.mkdirs();
                if (!dir.isDirectory()) {
                    SystemUtils.reportException(new Exception("getDraftPath() Draft directory was not created!"));
                    FileUtils.logMissingDirectory(dir);
                }
            }

        } finally {
            DraftManager.getInstance().unlockEditing(guid);
            LOGGER.debug("getDraftPath::release lock::mDraftPath=" + mDraftPath);
        }

        return mDraftPath;
    }

    public boolean isSimpleRichText() {
        // The common editor forces the simple rich text path for every draft.
        return mbIsSimpleRichText || NavigationManager.useCommonEditor();
    }

    public interface SaveCallback {
        void onSaveFinish();
    }

    public interface CloseListener {

        void onClose(final Draft draft);
    }

    /**
     * Merges the old list of DraftResources into the new one.
     *
     */
    public void manageResources(Context context, final List<? extends DraftResource> oldList, final List<? extends
            DraftResource> newList, final List<ENMLInfo.ResourceMimeEntry> mimes, boolean resourceLocal, boolean
                                           preserveLocalUri) throws Exception {
        // With preserveLocalUri set, old resources missing from the new list are kept instead of
        // removed.
        if (!preserveLocalUri) {
            for (final DraftResource oldEnt : oldList) {
                final Resource newEnt = containsResourceUri(newList, oldEnt);
                if (newEnt == null) {
                    removeResource(oldEnt, resourceLocal, false);
                }
            }
        }
        for (final DraftResource newEnt : newList) {
            final Resource oldEnt = containsResourceUri(oldList, newEnt);
            if (oldEnt == null) {
                addResource(context, newEnt, resourceLocal);
            } else {
                // A matching new entry takes over the stored hash of the old one, so the mime list
                // and later updates use the existing record.
                newEnt.mResourceHash = oldEnt.mResourceHash;
                // Moving a linked note to another notebook must update both the resource row and
                // its linked app data to the new notebook guid.
                if (mMetaInfo.isModifiedNotebookGuid() && mMetaInfo.getLinked()) {
                    ContentValues values = new ContentValues();
                    values.put("linked_notebook_guid", mMetaInfo.getNotebookGuid());
                    updateResource(oldEnt.mResourceHash, values);

                    values = new ContentValues();
                    values.put("linked_notebook_guid", mMetaInfo.getNotebookGuid());
                    mAccount.getWriteHelper().update(EvernoteContract.LinkedResourceAppData.CONTENT_URI, values,
                            "guid=?", new String[]{oldEnt.mGuid});
                }
            }
            // Every new entry gets a mime entry, in newList order, whether it was added or
            // matched.
            if (mimes != null) {
                mimes.add(new ENMLInfo.ResourceMimeEntry(newEnt.mResourceHash, newEnt.mMime));
            }
        }
    }

    public final boolean isBusinessNote(MetaInfo info) {
        // A null MetaInfo counts as not a business note.
        return info != null && mAccount.notebooks().isBusinessNotebook(info.getNotebookGuid());
    }

    public boolean isLinked() {
        return mMetaInfo.getLinked();
    }

    public final boolean isNoteUSNChanged() {
        int editedUsn = mUSN;
        Cursor cursor = null;
        int currentUsn;
        try {
            if (isLinked()) {
                cursor = mAccount.getQueryHelper().query(EvernoteContract.LinkedNotes.CONTENT_URI,
                        new String[]{"usn"}, "guid =? ", new String[]{mMetaInfo.getGuid()}, null);
            } else {
                cursor = mAccount.getQueryHelper().query(EvernoteContract.Notes.CONTENT_URI_ACTIVE,
                        new String[]{"usn"}, "guid =? ", new String[]{mMetaInfo.getGuid()}, null);
            }
            // A missing note row is treated as USN 0, so any nonzero edited USN reports a change.
            if (cursor != null && cursor.moveToFirst()) {
                currentUsn = cursor.getInt(0);
            } else {
                currentUsn = 0;
            }
        } catch (Exception e) {
            LOGGER.error("isNoteUSNChanged()::", e);
            // A failed query reports no change, so no merge is triggered.
            return false;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        LOGGER.debug("isNoteUSNChanged()::editedUSN=" + editedUsn + "::currentUSN=" + currentUsn);
        if (editedUsn != currentUsn) {
            LOGGER.debug("isNoteUSNChanged()::Merge needed");
            return true;
        }
        return false;
    }

    public ArrayList<String> getTags() {
        // Returns a copy; changes to it do not reach mTagList.
        return new ArrayList<>(mTagList);
    }

    public int getUSN() {
        return mUSN;
    }

    public final String getNoteContentPath(Context context, boolean bOfflineMode, int dirtyFlag, List<DraftResource>
            resourceList, boolean resourceLocal) throws Exception {

        String noteContentPath = null;

        NoteContent pair = mSaveInf.getSourceUriPair();
        if (pair == null || pair.enmlUri == null) {
            if (isSimpleRichText()) {
                String contentPlText = mSaveInf.getSimpleRichTextContent();
                // Null content means the editor gave none, so the saved note is used. An empty
                // string is turned into a complete, empty ENML document.
                if (contentPlText == null) {
                    contentPlText = getContent();
                }
                else if (contentPlText.length() == 0) {
                    contentPlText = RichTextComposer.convertToCompleteENML(contentPlText);
                }
                setUnsavedContent(contentPlText);
            } else {
                setUnsavedContentFile();
            }
        }

        // dirtyFlag only sets the list's starting capacity; a negative value makes the constructor
        // throw IllegalArgumentException.
        List<ENMLInfo.ResourceMimeEntry> mimeEntries = new ArrayList<>(dirtyFlag);
        // Resources are merged only in offline mode; otherwise mimeEntries stays empty for
        // createENML.
        if (bOfflineMode) {
            this.manageResources(context, this.mAttachedResources, resourceList, mimeEntries, true, resourceLocal);
            this.mAttachedResources = resourceList;
        }

        // Uses the fields directly, so mDraftPath and yDocPath must already be resolved, for
        // example by initDraft.
        noteContentPath = mDraftPath + "/" + "content.enml";

        String yDocContentPath = yDocPath + "/" + "local_content.ydoc";
        // Without a source URI the ENML is built from the content set above. Otherwise the given
        // files are copied, and the local YDoc only when one is supplied.
        if (pair == null || pair.enmlUri == null) {
            createENML(context, mimeEntries, noteContentPath);
        } else {
            createLocalContent(pair.enmlUri, noteContentPath, false);
            if (pair.localYDocUri != null) {
                createLocalContent(pair.localYDocUri, yDocContentPath, true);
            }
        }

        return noteContentPath;
    }

    public MetaInfo getMetaInfo() {
        return mMetaInfo;
    }
}

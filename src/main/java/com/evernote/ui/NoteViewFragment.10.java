package com.evernote.ui;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.Toast;
import androidx.annotation.StringRes;

import com.evernote.Evernote;
import com.evernote.android.arch.log.compat.Logger;
import com.evernote.android.edam.note.merge.NoteMergeManager;
import com.evernote.client.BaseSession;
import com.evernote.client.EvernoteService;
import com.evernote.client.LinkedNotebookRestrictionsUtil;
import com.evernote.client.SyncService;
import com.evernote.client.tracker.GATracker;
import com.evernote.edam.type.NotebookRestrictions;
import com.evernote.note.composer.draft.DraftEditHelper;
import com.evernote.provider.EvernoteProvider;
import com.evernote.publicinterface.EvernoteContract;
import com.evernote.ui.gallery.GalleryActivity;
import com.evernote.ui.helper.PermissionsHelper;
import com.evernote.ui.helper.Utils;
import com.evernote.ui.markup.ImageMarkupActivity;
import com.evernote.ui.markup.MarkupPDFActivity;
import com.evernote.ui.note.EditSkittle;
import com.evernote.ui.note.SingleNoteFragment;
import com.evernote.util.ActionBarUtil;
import com.evernote.util.DraftFileUtils;
import com.evernote.util.FeatureUtil;
import com.evernote.util.FileUtils;
import com.evernote.util.Global;
import com.evernote.util.MimeUtil;
import com.evernote.util.ToastUtils;
import com.obnevio.everconnection.R;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.util.List;

/**
 * Displays a note.
 */
public class NoteViewFragment extends SingleNoteFragment implements EvernoteWebView.ScrollListener {

    public static final Logger LOGGER = Logger.getLogger("NoteViewFragment");

    public final WebPageLoadState mWebPageLoadState = new WebPageLoadState();

    public final JSCheckBoxBlockInterface mCheckBoxBlockInterface;

    public PassphraseRequest mPassphraseRequest;

    public List<String> mResList;

    public EvernoteWebView mWebView;

    public boolean mbNoteLoaded;

    public EditSkittle mEditSkittleSlideLayout;

    public View mBottomBannerView;

    public String mMoveNoteGuid;
    /**
     * Written from both the UI thread and the worker thread, hence volatile.
     */
    public volatile boolean mHandlingNbClick;
    public boolean mIsEditableContentClass;


    public String mNotebookGuid;
    public String mMoveNotebookGuid;
    public String mMoveTitle;

    public long mResultModifiedTimeStamp;
    public Uri mResultUri;
    public Uri mSrcUri;
    public String mResourceUri;
    public Integer mResourcePosition;

    public boolean mBottomBannerDismissed;

    public final void showViewOrEditChoiceDialog(final Uri uri,
                                            final String filename,
                                            final String mime) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(this.mActivity);
        // Falls back to a generic title when the filename is null or empty.
        if (TextUtils.isEmpty(filename)) {
            builder.setTitle(this.mActivity.getString(R.string.view_or_edit_title));
        } else {
            builder.setTitle(filename);
        }
        builder.setMessage(R.string.view_or_edit_message);
        builder.setPositiveButton(R.string.view, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Any failure while viewing or editing shows the same dialog 311 as a missing
                // viewer.
                try {
                    viewAttachment(uri, mime);
                } catch (Exception e) {
                    NoteViewFragment.this.betterShowDialog(311);
                    LOGGER.info("Failed to open note resource", e);
                }
            }
        });
        builder.setNeutralButton(R.string.edit, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                try {
                    editAttachment(uri, filename, mime);
                } catch (Exception e) {
                    NoteViewFragment.this.betterShowDialog(311);
                    LOGGER.info("Failed to open note resource", e);
                }
            }
        });
        builder.setCancelable(true);
        builder.create().show();
    }

    /**
     * Opens the attachment with a viewer. vCards are viewed from a copy of the resource.
     */
    public void viewAttachment(Uri uri, String mime) throws Exception {
        Intent intent = new Intent();
        intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.putExtra("is_evernote_premium", Global.features()
                .isFeatureAvailable(FeatureUtil.FeatureList.PDF_ANNOTATION, getAccount()));
        intent.setAction(Intent.ACTION_VIEW);
        if (MimeUtil.isVcard(mime)) {
            // vCards are opened from a fresh copy made under the draft lock. Other URIs are
            // whitelisted in the provider so the external viewer may read them.
            Uri vcardUri = Utils.createNewFile(null, mime, true);
            DraftFileUtils.copyFileUriWithDraftLock(mActivity, getGuid(), uri, new File(vcardUri.getPath()));
            uri = vcardUri;
        } else {
            EvernoteProvider.addToWhitelistUri(uri);
        }
        intent.setDataAndType(uri, mime);
        // When no app handles this type, dialog 311 is shown instead of starting the intent.
        if (intent.resolveActivity(mActivity.getPackageManager()) == null) {
            betterShowDialog(311);
        } else {
            handleFragmentAction(intent);
        }
    }

    public final void skitchAttachment(Uri uri, String filename, String mime) {
        // Markup of a PDF works on a copy of the resource
        if ("application/pdf".equals(mime.toLowerCase())) {
            try {
                GATracker.trackEvent("internal_android_click", "NoteViewFragment", "skitchPDF",
                        0l);
                // The source, the copy and its timestamp are kept in fields because the result for
                // request 105 arrives later. The timestamp is taken after the copy, so it reflects
                // the unedited file.
                mSrcUri = uri;
                mResultUri = Utils.createNewFile(filename, mime, true);
                ContentResolver contentResolver = mActivity.getContentResolver();
                ParcelFileDescriptor parcelFileDescriptor = contentResolver.openFileDescriptor(uri, "r");
                FileDescriptor fileDescriptor = parcelFileDescriptor.getFileDescriptor();
                FileUtils.copyFile(new FileInputStream(fileDescriptor), new File(mResultUri.getPath()));
                mResultModifiedTimeStamp = FileUtils.getLastModifiedTimeStamp(mResultUri);

                Intent intent = new Intent();
                Global.accountManager().putAccount(intent, getAccount());
                intent.setClass(mActivity, MarkupPDFActivity.class);
                intent.putExtra("is_evernote_premium", Global.features()
                        .isFeatureAvailable(FeatureUtil.FeatureList.PDF_ANNOTATION, getAccount()));
                intent.setAction("com.evernote.VIEW_PDF_WITH_ANNOTATE_ACTION");
                intent.setDataAndType(mResultUri, mime);
                intent.putExtra("NOTE_GUID", getGuid());
                startActivityForResult(intent, 105);
            } catch (Exception e) {
                // Any failure, including a failed copy, shows the same no_app_found toast.
                Toast.makeText(mActivity.getApplicationContext(), R.string.no_app_found, Toast.LENGTH_LONG).show();
            }
        }
    }

    public final void startMarkup() {
    	
    	GATracker.trackEvent("internal_android_context", "NoteViewFragment", "skitch", 0l);
    	try {
    		GATracker.trackEvent("note", "note_action", "markup", 0l);
    		// A null or unusable mResourceUri ends in the catch below and shows the toast.
    		mSrcUri = Uri.parse(mResourceUri);
            // The output file is created before launch and passed as EXTRA_OUTPUT for the markup
            // activity to write into.
            mResultUri = Utils.createNewPictureFile(true);
            Intent intent = new Intent("com.evernote.skitch.ACTION_INNER_MARKUP_IMAGE");
    		Global.accountManager().putAccount(intent, getAccount());
            intent.setClass(mActivity, ImageMarkupActivity.class);
            intent.setDataAndType(mSrcUri, "image/*");
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.putExtra("com.evernote.skitch.EXTRA_OUTPUT", mResultUri);
            handleFragmentAction(intent, 103);
		} catch (Exception e) {
    		ToastUtils.showToast(R.string.no_activity_found, Toast.LENGTH_SHORT);
            // Cleared so that a failed launch leaves no output file recorded.
            mResultUri = null;
		}
    }

    public void startGalleryActivity(String uri, Integer imagePosition) {
        if (isDeletedNote()) {
            ToastUtils.showToast(R.string.gallery_not_available_for_deleted_notes, Toast.LENGTH_LONG);
        } else {
            Intent intent = new Intent(mActivity, GalleryActivity.class);
            if (mLinkedNotebookGuid != null) {
                intent.putExtra("LINKED_NB", mLinkedNotebookGuid);
            }
            intent.putExtra("GUID", getGuid());
            intent.putExtra("EXTRA_NOTE_TITLE", mScreenTitle);

            if (!TextUtils.isEmpty(uri)) {
                // A parse failure is only logged; the gallery still opens without a start URI.
                try {
                    intent.putExtra("EXTRA_START_URI", Uri.parse(uri));
                } catch (Exception ex) {
                    LOGGER.error("Exception while parsing image Uri", ex);
                }
            }

            // Falls back to the stored position; when both are null, no position extra is sent.
            if (imagePosition == null) {
                imagePosition = mResourcePosition;
            }

            if (imagePosition != null) {
                intent.putExtra("EXTRA_IMAGE_POSITION", imagePosition.intValue());
            }

            GATracker.trackEvent("note", "gallery", "", 0);

            startActivity(intent);
        }
    }

    @Override
    public void showError(@StringRes int resId) {
        betterShowDialog(302, resId);
    }

    /**
     * Looks up the current notebook of the note in the background and opens the notebook picker
     * to move the note.
     */
    @Override
    public void showNotebookPicker() {
        // Ignores further taps while a lookup is already running, so only one picker is started
        // per lookup.
        if (mHandlingNbClick) {
            return;
        }
        mHandlingNbClick = true;
        GATracker.trackEvent("note", "note_action", "change_notebook", 0L);
        new Thread() {
            @Override
            public void run() {
                Cursor cursor = null;
                try {
                    // The query uses the guid returned here, and the same value is kept in
                    // mMoveNoteGuid for the move.
                    String updatedGuid = EvernoteService.getUpdatedGuid(NoteViewFragment.this.getAccount(),
                            NoteViewFragment.this.getGuid(), 0);
                    // Linked notes sit in a different table with a different notebook column; both
                    // queries return the notebook guid at index 0 and the title at index 1.
                    if (mIsLinked) {
                        cursor = NoteViewFragment.this.getAccount().getQueryHelper()
                                .query(EvernoteContract.LinkedNotes.CONTENT_URI,
                                        new String[]{"linked_notebook_guid", "title"}, "guid=?",
                                        new String[]{updatedGuid}, null);
                    } else {
                        cursor = NoteViewFragment.this.getAccount().getQueryHelper()
                                .query(EvernoteContract.Notes.CONTENT_URI_ACTIVE,
                                        new String[]{"notebook_guid", "title"}, "guid=?",
                                        new String[]{updatedGuid}, null);
                    }
                    // If no row matches, no picker is opened.
                    if (cursor != null && cursor.moveToFirst()) {
                        String notebookGuid = cursor.getString(0);
                        String title = cursor.getString(1);
                        mMoveNoteGuid = updatedGuid;
                        mMoveNotebookGuid = notebookGuid;
                        mMoveTitle = title;
                        NotebookRestrictions restrictions = null;
                        if (mIsLinked) {
                            // blockingGet waits for the result; this is acceptable only because
                            // the code runs on this worker thread. Restrictions are fetched only
                            // for linked notebooks.
                            restrictions = (NotebookRestrictions) PermissionsHelper.getNotebookRestrictions(
                                    NoteViewFragment.this.getAccount(), mMoveNotebookGuid).blockingGet();
                        }
                        final NotebookRestrictions selectedRestrictions = restrictions;
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                // The fragment may have exited during the background lookup; then
                                // the guard is released and no picker is started.
                                if (mbIsExited) {
                                    mHandlingNbClick = false;
                                    return;
                                }
                                Intent intent = new Intent();
                                intent.setClass(mActivity, NotebookPickerActivity.class);
                                intent.putExtra("EXTRA_NOTES_MOVE_COUNT", 1);
                                if (selectedRestrictions != null) {
                                    intent.putExtra("EXTRA_SELECTED_NB_RESTRICTIONS",
                                            LinkedNotebookRestrictionsUtil.getNotebookRestrictionsDBValue(selectedRestrictions));
                                }
                                intent.putExtra("EXTRA_SELECTED_NB_GUID", mMoveNotebookGuid);
                                handleFragmentAction(intent, 3);
                            }
                        });
                    }
                } catch (Exception e) {
                    // On failure the guard is released so a later tap can retry.
                    mHandlingNbClick = false;
                } finally {
                    // Runs on every path, including the early return when nothing matched.
                    if (cursor != null) {
                        cursor.close();
                    }
                }
            }
        }.start();
    }

    public void showDecryptPasswordDialog() {
        createDecryptDialog(mPassphraseRequest.mHint).show();
    }

    public void taskifyNote() {
        try {
            Intent taskifyIntent = Utils.getTaskifyIntent(getAccount(), mCurrentHelper, 0, mLinkedNotebookGuid);
            handleFragmentAction(taskifyIntent, 102);
        } catch (Exception e) {
            ToastUtils.showToast(R.string.no_activity_found, Toast.LENGTH_SHORT);
        }
    }

    /**
     * Empty here, so this class never schedules a periodic check itself.
     */
    @Override
    public void schedulePeriodicUsnCheckIfNeeded() {
    }

    /**
     * Stops the periodic usn check.
     */
    public final void stopServerUsnCheck() {
        // Removes only pending posts of mServerUsnCheck from mHandler; a check already running is
        // not affected.
        mHandler.removeCallbacks(mServerUsnCheck);
    }

    public final Runnable mServerUsnCheck;

    /**
     * Cancels the downloads of the resources of this note.
     */
    public void stopDownloads() {
        // A null list counts as empty.
        int count = mResList == null ? 0 : mResList.size();
        if (count <= 0) {
            return;
        }
        try {
            BaseSession session = EvernoteService.getSession(Evernote.getEvernoteApplicationContext(),
                    getAccount().info());
            if (session != null) {
                String prefixUrl = session.getPrefixUrl();
                if (prefixUrl != null) {
                    for (int i = 0; i < count; i++) {
                        // Each download is addressed as prefix + "res/" + entry. For example,
                        // prefix P and entry "abc" give P + "res/abc".
                        getAccount().downloadManager().stopDownload(Uri.parse(prefixUrl + "res/" + mResList.get(i)));
                    }
                }
            }
        } catch (Exception e) {
            LOGGER.error("NoteViewFragment:canceldownloads", e);
        }
    }

    /**
     * Writes the checkbox states changed in the web view into the note in the background.
     */
    public final void updateCheckBoxes() {
        LOGGER.info("updateCheckBoxes()::count=" + mCheckBoxBlockInterface.checkBoxes.size());
        if (isCheckboxesChanged()) {
            LOGGER.info("updateCheckBox() - checkboxes changed");
            // The ids and values are copied into arrays here so that reset() below can clear the
            // shared map while the background thread still writes the copies; checkboxIds[i] and
            // checkboxValues[i] always describe the same checkbox.
            int size = mCheckBoxBlockInterface.checkBoxes.size();
            final int[] checkboxIds = new int[size];
            final boolean[] checkboxValues = new boolean[size];
            int i = 0;
            for (Integer id : mCheckBoxBlockInterface.checkBoxes.keySet()) {
                checkboxIds[i] = id.intValue();
                checkboxValues[i] = mCheckBoxBlockInterface.checkBoxes.get(checkboxIds[i]).booleanValue();
                i++;
            }
            final String noteGuid = mCheckBoxBlockInterface.noteGuid;
            // Linked notes are written against the linked notebook guid, other notes against
            // mNotebookGuid.
            final String notebookGuid = mIsLinked ? mLinkedNotebookGuid : mNotebookGuid;
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // Holding mHelperLock keeps the stash and the checkbox write together as one
                    // step against other users of the same lock.
                    synchronized (mHelperLock) {
                        try {
                            // A failed stash is only logged; the checkbox update still runs.
                            NoteMergeManager.stashCleanMetadata(getAccount(), getGuid(), mIsLinked);
                        } catch (Throwable e) {
                            LOGGER.error(e, e);
                        }
                        try {
                            new DraftEditHelper(noteGuid, notebookGuid, mIsLinked, getAccount().info())
                                    .updateCheckBox(mActivity.getApplicationContext(), getAccount(),
                                            checkboxIds, checkboxValues, hasDownloadedNewerVersion());
                        } catch (Exception e) {
                            LOGGER.error("DraftEditHelper error=" + e.toString(), e);
                        }
                    }
                }
            }).start();
            // This runs as soon as the thread starts, not after the write finishes; the copied
            // arrays keep the values the thread needs.
            mCheckBoxBlockInterface.reset();
        }
    }

    @Override
    public synchronized void smartNoteUpdate(boolean refreshFromDb) {
        // Until a page has loaded with a content hash, the normal update is skipped. A refresh
        // from the database shows the lock banner; otherwise a usn check is scheduled.
        if (!mWebPageLoadState.hasLastPageLoadedContentHash()) {
            if (refreshFromDb) {
                showNoteLockBanner();
            } else {
                schedulePeriodicUsnCheckIfNeeded();
            }
        } else {
            super.smartNoteUpdate(refreshFromDb);
        }
    }

    @Override
    public boolean shouldListenSharedPreferencesChange() {
        return true;
    }

    public void setViewImage(String uri, Integer imagePosition) {
        GATracker.trackEvent("internal_android_show", "NoteViewActivity/slideshow", "", 0L);
        startGalleryActivity(uri, imagePosition);
    }

    /**
     * Updates the visibility of the items of the given menu.
     *
     * @param menu the menu to update
     * @return true if the note is loaded and not deleted, false otherwise
     */
    public final boolean updateOptionsMenu(Menu menu) {
        if (menu == null) {
            return false;
        }

        final boolean noHelper = mCurrentHelper == null;
        boolean bIsDeletedNote = isDeletedNote();

        for (MenuItem item : ActionBarUtil.getMenuItemList(menu)) {
            int actionItemId = item.getItemId();
            switch (actionItemId) {
                case R.id.expunge_note: {

                        // mPermissions is dereferenced only when the note is deleted.
                        item.setVisible(bIsDeletedNote && !mPermissions.mNoExpungeNote);

                        break;
                }
                case R.id.restore_note: {
                    item.setVisible(bIsDeletedNote);
                    break;
                }
                default: {
                    // Every other item needs a loaded helper and a note that is not deleted.
                    item.setVisible(!bIsDeletedNote && !noHelper);
                }
            }
        }

        // Mirrors the rule for the default items.
        return !noHelper && !bIsDeletedNote;
    }

    public final void updateNoteTitle(String noteTitle, boolean editable) {
            mEditTextTitle.setText(noteTitle);
            mEditTextTitle.setFocusable(editable);
            mEditTextTitle.setEnabled(editable);
    }
    
    public void updateNotebookViews() {

        mNoteHeaderView.updateNotebookInfo(getAccount(), mNotebookGuid, mNotebookName,
                mWorkspaceName, mIsLinked);
        
        // The notebook name is greyed out when the notebook can't be changed, or while permissions
        // are still unknown.
        if (mPermissions == null || mPermissions.mNoSetNotebook) {
            mNotebookNameTextView.setTextColor(Color.parseColor("#8C8C8C"));
        }
        // Updating the shared note header view
        mNoteHeaderView.refreshSharing();
    }

    public void updateEditSkittleAppearance() {
        // Nothing happens until both the skittle exists and the note has loaded.
        if (mEditSkittleSlideLayout != null && mbNoteLoaded) {
            if (mIsEditableContentClass && !isDeletedNote()) {
                // mPermissions must be non-null at this point.
                mEditSkittleSlideLayout.updateAppearance(mPermissions.mNoUpdateContent);
            } else {
                mEditSkittleSlideLayout.hide();
            }
        }
    }

    public void showWebView() {
        try {
            // Makes the parent of root_new visible, as well as the web view's container; errors
            // are only logged.
            ViewGroup successView = (ViewGroup) mActivity.findViewById(R.id.root_new);
            if (successView != null) {
                View hiddenParent = ((View) successView.getParent());
                if (hiddenParent != null) {
                    hiddenParent.setVisibility(View.VISIBLE);
                }
            }
            if (mWebView != null) {
                ((ViewGroup) mWebView.getParent()).setVisibility(View.VISIBLE);
            }

        } catch (Exception e) {
            LOGGER.error("showWebView()::error", e);
        }
    }

    public void showBottomBanner(boolean show) {
        // INVISIBLE keeps the skittle's space in the layout while the banner covers it.
        mEditSkittleSlideLayout.setVisibility(show ? View.INVISIBLE : View.VISIBLE);
        if (mBottomBannerView != null) {
            mBottomBannerView.setVisibility(show ? View.VISIBLE : View.GONE);
        } else if (show) {
            View root = getView();
            if (root != null) {
                ViewStub viewStub = (ViewStub)root.findViewById(R.id.bottom_banner);
                mBottomBannerView = viewStub.inflate();
                if (mBottomBannerView != null) {
                    mBottomBannerView.setVisibility(View.VISIBLE);
                    mBottomBannerView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Records the dismissal before hiding the banner.
                            mBottomBannerDismissed = true;
                            showBottomBanner(false);
                        }
                    });
                    View learnMoreButton = mBottomBannerView.findViewById(R.id.bottom_banner_button);
                    learnMoreButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Intent intent = WebActivity.createWebActivityIntent(mActivity, SyncService.getLowMemLearnMoreUri());
                            startActivity(intent);
                        }
                    });
                    // Applies horizontal padding of 10 each side, converted to pixels.
                    learnMoreButton.setPadding(Utils.convertToPx(10.0F), 0, Utils.convertToPx(10.0F), 0);
                }
            }
        }
    }

    @Override
    public int getDialogId() {
        return 300;
    }

    @Override
    public int getEnmlLengthExceededDialogId() {
        return 325;
    }

    @Override
    public int quotaExceededDialogId() {
        return 322;
    }

    @Override
    public String getFragmentName() {
        return "NoteViewFragment";
    }

    @Override
    public String getGAName() {
        return "NoteViewFragment";
    }

    @Override
    public String getGaName() {
        return "NoteViewFragment";
    }

    @Override
    public boolean isRteNote() {
        return false;
    }


    public static NoteViewFragment newInstance() {
        return new NoteViewFragment();
    }

}

package com.evernote.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.WorkerThread;
import androidx.recyclerview.widget.RecyclerView;
import com.evernote.Evernote;
import com.evernote.android.arch.log.compat.Logger;
import com.evernote.asynctask.IGenericAsyncTaskCallback;
import com.evernote.client.LinkedNotebookRestrictionsUtil;
import com.evernote.help.Tutorial;
import com.evernote.location.LocationUtil;
import com.evernote.note.Note;
import com.evernote.note.composer.Attachment;
import com.evernote.note.composer.draft.Draft;
import com.evernote.note.composer.draft.DraftResource;
import com.evernote.note.composer.richtext.RichTextComposer;
import com.evernote.note.composer.richtext.RichTextComposerCe;
import com.evernote.note.composer.richtext.ToolbarManager;
import com.evernote.publicinterface.thirdpartyapps.ContentClass;
import com.evernote.ui.helper.NotesHelper;
import com.evernote.ui.helper.Permissions;
import com.evernote.ui.helper.PermissionsHelper;
import com.evernote.ui.note.SingleNoteFragment;
import com.evernote.ui.widget.EvernoteEditWebView;
import com.evernote.util.FeatureUtil;
import com.evernote.util.FileUtils;
import com.evernote.util.Global;
import com.evernote.util.IntentUtil;
import com.evernote.util.SystemService;
import com.evernote.util.ToastUtils;
import com.obnevio.everconnection.R;
import com.obnevio.utils.DarkModeUtils;

import io.reactivex.Completable;
import java.io.FileNotFoundException;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * Performs common functionality for creating new or updating existing notes.
 * Subclasses implement the actual text editing UI that the user uses to enter note content.
 */
public abstract class NewNoteFragment<TextComposer extends RichTextComposer<?>> extends SingleNoteFragment
        implements RichTextComposer.SetRichTextCallback, Tutorial.TutorialHandler, ToolbarManager.ToolbarSwitcher, ViewTreeObserver.OnGlobalLayoutListener {

    public static final Logger LOGGER = Logger.getLogger("NewNoteFragment");

    public String mNotebookGuid = null;

    public WebView mWebView;

    public boolean mbSilentSaveNote;

    public ViewGroup mLayout;

    public String mNoteTitleHint = null;

    public TextComposer mEditTextContent;
    public Context mContext = Evernote.getEvernoteApplicationContext();

    public Draft mDraftNote = null;
    public Note mNote;

    public abstract class NoteInitTask implements IGenericAsyncTaskCallback<Boolean> {
        public void cancelled() {
            // A cancel goes through result() with a non-null exception, so it takes the same path
            // as a failure: a toast and discard, or drafts exited if detached.
            result(new RuntimeException("init task cancelled"), null);
        }

        public void result(Exception exception, Boolean res) {
            // Checked before any UI call; a detached fragment only exits drafts.
            if (!isAttachedToActivity()) {
                exitDrafts(true);
                return;
            }

            hideProgressDialog();
            if (exception != null) {
                LOGGER.error("Failed to initialize note", exception);
                // A missing file shows the cannot-open error and keeps the note; any other
                // exception shows a toast and discards the unsaved note.
                if (exception instanceof FileNotFoundException) {
                    showNoteCannotOpenError();
                } else {
                    new ToastUtils.ToastBuilder(R.string.note_is_unavailable, 0)
                            .cantClear()
                            .show();
                    discardUnsavedNoteAndExit();
                }
            } else if (res) {
                onSuccess();
            }
        }

        public abstract void onSuccess();
    }

    /**
     * Must stay off the main thread: the linked-notebook branch can block on blockingGet() while
     * fetching restrictions.
     */
    @WorkerThread
    @Override
    public void initDataFromHelper(@NonNull NotesHelper helper) {
        // With no helper rows, mNoteRestrictions keeps its previous value.
        if (!helper.isEmpty()) {
            mNoteRestrictions = helper.getNoteRestrictions(0);
        }
        // For linked notes, the notebook guid and restrictions come from the first helper row.
        // Without rows, the guid falls back to mNotebookGuid and restrictions are fetched.
        if (mIsLinked) {
            if (!helper.isEmpty()) {
                mLinkedNotebookGuid = helper.getNotebookGuid(0);
            } else {
                mLinkedNotebookGuid = mNotebookGuid;
            }
            if (!helper.isEmpty()) {
                mLinkedNotebookRestrictions = LinkedNotebookRestrictionsUtil.getNotebookRestrictions(helper.getNotebookRestrictions(0));
            } else {
                mLinkedNotebookRestrictions = PermissionsHelper.getNotebookRestrictions(getAccount(), mLinkedNotebookGuid).blockingGet();
            }
            mIsBusinessNote = getAccount().notebooks().isBusinessNotebook(mLinkedNotebookGuid);
        } else {
            // Clears linked state so values from an earlier load cannot affect permissions.
            mIsBusinessNote = false;
            mLinkedNotebookGuid = null;
            mLinkedNotebookRestrictions = null;
        }

        // Public shared notes are read-only whatever the restrictions say.
        if (isViewPublicSharedNote()) {
            setPermissions(PermissionsHelper.buildReadOnlyPermissions());
        } else {
            setPermissions(PermissionsHelper.getPermissions(mNoteRestrictions, mLinkedNotebookRestrictions, mIsLinked));
        }
    }

    /**
     * Looks the composer up in mLayout, so mLayout must already be inflated.
     */
    public void initEditTextContent(ViewGroup layout) {
        mEditTextContent = (TextComposer) mLayout.findViewById(R.id.note_content);
        mEditTextContent.setVisibility(View.VISIBLE);
    }

    /**
     * Requires mEditTextContent to be set; ink is restored only for the Ce composer.
     */
    public void initEditTextContentFromSavedInstance(Bundle savedInstanceState, boolean restoreInk) {
        mEditTextContent.onRestoreInstanceState(savedInstanceState);
        if (restoreInk && mEditTextContent instanceof RichTextComposerCe) {
            ((RichTextComposerCe) mEditTextContent).restoreInkEditorIfNeeded(mLayout, savedInstanceState);
        }
        mEditTextContent.setVisibility(View.VISIBLE);
        refreshActionBarCustomView();
        setNoteIsLoaded();
    }

    public Map<Integer, PostItSettingsActivity.PostItInfo> mPostitInfoMap;
    public LinkedBlockingQueue<IntentUtil.UriAndMime> mOcrQueue = new LinkedBlockingQueue<IntentUtil.UriAndMime>();
    public boolean mbIsSimpleRichText = false;
    public boolean mbIsNoteLoaded = false;

    public int mNoteLockAcquireCount;

    public Intent mNoteLockIntent;

    public Bundle mNotelockIntentBundle;

    /**
     * The saved bundle, when present, wins over the intent.
     */
    public void initExistingNote() {
        if (mNotelockIntentBundle == null) {
            LOGGER.debug("lock:init note after update");
            initExistingNote(mNoteLockIntent);
        } else {
            LOGGER.debug("lock:init note after update, from saved instance");
            initExistingNoteFromSavedInstance(mNotelockIntentBundle, false);
        }
    }

    public final void initExistingNoteFromSavedInstance(final Bundle savedInstanceState, final boolean restoreInk) {
        LOGGER.debug("****** initExistingNoteFromSavedInstance()::start");
        setIsNewNote(false);
        mHandler.sendEmptyMessage(209);
        // The simple rich text composer is restored at once from the bundle, before the background
        // load; other notes wait for the web view.
        if (mbIsSimpleRichText) {
            initEditTextContentFromSavedInstance(savedInstanceState, restoreInk);
        }

        // Kept so that initExistingNote() can later re-run initialization from the same saved
        // state.
        mNotelockIntentBundle = savedInstanceState;
        startNoteInitTask(new NoteInitTask() {
            @Override
            public void onSuccess() {
                LOGGER.debug("****** Note object for editing created::SRT=" + mNote.isSimpleRichText());
                // Non-simple notes move to web view editing. Simple notes get the header and, only
                // for the Ce composer, an editor switch before content is set.
                if (!mNote.isSimpleRichText()) {
                    setNoteIsLoaded();
                    startWebViewStyleEditing(true);
                } else {
                    initNoteHeaderView();
                    mNoteHeaderView.refreshSharing();
                    if (mEditTextContent instanceof RichTextComposerCe) {
                        ContentClass contentClass = mNote.getContentClass();
                        mEditTextContent.switchToEditor(contentClass.getEditor(),
                                new RichTextComposer.IEditorSwitchObservable() {
                                    @Override
                                    public void onEditorReady() {
                                        // Load errors inside the editor callback are reported
                                        // through setRichTextFailed instead of being thrown.
                                        try {
                                            List<DraftResource> resources = mNote.allResources();
                                            LOGGER.debug("initExistingNoteFromSavedInstance(): setRichTextFromNote");
                                            setRichTextFromNote(buildAttachmentMap(resources));
                                        } catch (Exception e) {
                                            LOGGER.error("Couldn't load note", e);
                                            setRichTextFailed(e.toString());
                                        }
                                    }
                                });
                    }
                }
            }

            @Override
            public Boolean doInBackground() throws Exception {
                // Lockable notes restart their lock acquire count before the guid update.
                if (mNoteLockState.mIsLockable) {
                    mNoteLockAcquireCount = 0;
                }

                // A failed guid update is thrown rather than returned, so result() reports it as
                // an error.
                boolean guidUpdated = updateGuidWithTimeout();
                if (!guidUpdated) {
                    throw new Exception("Failed to acquire draft lock on guid:" + getGuid());
                }
                // A corrupted note returns false, so onSuccess() is skipped and no error is shown
                // here.
                boolean error = checkNoteCorrupted();
                if (error) {
                    return false;
                }

                boolean shouldCreateDraftNow = shouldCreateDraftNow();
                LOGGER.debug("****** initExistingNoteFromSavedInstance()::doInBackground(): shouldCreateDraftNow()" + shouldCreateDraftNow + " loaded:" + mbIsNoteLoaded);
                if (shouldCreateDraftNow) {
                    createDraftObject(false);
                } else {
                    createNoteObject();
                }

                // Short-circuits: permissions are fetched only when a note object exists, and the
                // helper only when permissions succeed.
                boolean noteFound = (mNote != null && fetchPermissions(true) && ensureNotesHelper());
                return noteFound;
            }
        });
    }


    /**
     * Starts at one and cannot be reset, so only the first count-down has any effect; later calls
     * leave it at zero.
     */
    public CountDownLatch mRichTextSuccessCountDownLatch = new CountDownLatch(1);

    /**
     * New notes always get a fresh guid and use simple rich text; QUICK_NOTE defaults to false.
     */
    public void initNewNote(Intent i) {
        LOGGER.debug("initNewNote()");
        setIsNewNote(true);
        setGuid(Evernote.generateGuid());
        mbIsSimpleRichText = true;
        mbSilentSaveNote = i.getBooleanExtra("QUICK_NOTE", false);

        mHandler.sendEmptyMessage(208);

        // Draft creation runs on a plain thread; the UI result is posted back through mHandler.
        Thread t = new Thread(new Runnable() {

            public void run() {
                String error = null;

                try {
                    createDraftObject(true);
                } catch (Exception exception) {
                    LOGGER.error("Draft creation failure" + exception.toString(), exception);
                    error = exception.toString();
                }

                // Evaluated even when draft creation failed; if permissions or the helper cannot
                // be obtained, only the progress dialog is hidden and no error is shown.
                boolean hideProgressDialogOnly = !(fetchPermissions(false) && ensureNotesHelper());

                final String finalError = error;
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        hideProgressDialog();
                        if (hideProgressDialogOnly) {
                            return;
                        }

                        if (!isAttachedToActivity()) {
                            exitDrafts(true);
                            return;
                        }

                        // Either a missing draft or an error message discards the unsaved note and
                        // exits.
                        if (mDraftNote == null || !TextUtils.isEmpty(finalError)) {
                            new ToastUtils.ToastBuilder(finalError, 1)
                                    .cantClear()
                                    .show();
                            discardUnsavedNoteAndExit();
                        } else {
                            startNewNote(i);
                            initNoteHeaderView();
                        }
                    }
                });
            }
        });

        t.start();
        // Runs right away, before the background draft creation has finished.
        refreshToolbar();

    }

    public void initNewNoteFromSavedInstance(final Bundle savedInstanceState) {
        LOGGER.debug("initNewNoteFromSavedInstance()");
        setIsNewNote(true);

        mHandler.sendEmptyMessage(208);
        // The composer is restored synchronously before the draft exists; its loading state is
        // marked completed because the content comes from the bundle.
        initEditTextContentFromSavedInstance(savedInstanceState, true);
        if (mEditTextContent instanceof RichTextComposerCe) {
            ((RichTextComposerCe) mEditTextContent).switchContentLoadingState(RichTextComposerCe.ContentLoadingState.COMPLETED);
        }

        Thread t = new Thread(new Runnable() {

            public void run() {
                String error = null;

                try {
                    createDraftObject(true);
                } catch (Exception exception) {
                    LOGGER.error("Draft creation failure" + exception.toString(), exception);
                    error = exception.toString();
                }

                boolean hideProgressDialogOnly = !(fetchPermissions(false) && ensureNotesHelper());

                final String finalError = error;
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        LOGGER.debug("initNewNoteFromSavedInstance(): done! rich text countDown!");
                        // Counted down before any early return, so threads waiting on the latch
                        // are released on every outcome, including failure and detachment.
                        mRichTextSuccessCountDownLatch.countDown();
                        hideProgressDialog();
                        if (hideProgressDialogOnly) {
                            return;
                        }

                        if (!isAttachedToActivity()) {
                            exitDrafts(true);
                            return;
                        }

                        // Unlike initNewNote, an error and a missing draft are handled apart, and
                        // only the error gets a toast.
                        if (!TextUtils.isEmpty(finalError)) {
                            new ToastUtils.ToastBuilder(finalError, 1)
                                    .cantClear()
                                    .show();
                            discardUnsavedNoteAndExit();
                        } else if (mDraftNote == null) {
                            discardUnsavedNoteAndExit();
                        } else {
                            initNoteHeaderView();
                            // The notebook name is written to the header only when it is known and
                            // the header still shows nothing.
                            if (!TextUtils.isEmpty(mNotebookName) && TextUtils.isEmpty(mNoteHeaderView.getNotebookNameTextView().getText())) {
                                mNoteHeaderView.updateNotebookInfo(getAccount(), null, mNotebookName, mWorkspaceName, mIsLinked);
                            }
                            mHandler.sendEmptyMessage(207);
                        }
                    }
                });
            }
        });

        t.start();
    }

    public void initNoteHeaderView() {
        LOGGER.debug("initNoteHeaderView()");

        // The extras are written into the activity's own intent, so later reads of that intent see
        // them; mActivity must be an EvernoteFragmentActivity.
        Intent i = ((EvernoteFragmentActivity) mActivity).getIntent();
        i.putExtra("IS_EDITING", true);
        i.putExtra("PERMISSIONS", Permissions.toBundle(mPermissions));
        i.putExtra("NOTEBOOK_GUID", mNotebookGuid);
        i.putExtra("NOTEBOOK_NAME", mNotebookName);
        i.putExtra("WORKSPACE_NAME", mWorkspaceName);
        mNoteTitleHint = i.getStringExtra("EXTRA_TITLE_HINT");

        mNoteHeaderView.init(mCurrentHelper, i, null);
        refreshReminderInfo();
    }

    public final void initPortraitContainer() {
        if (isRteNote()) {
            portraitFrame.setVisibility(View.VISIBLE);
        } else {
            portraitFrame.setVisibility(View.GONE);
        }
    }

    public final void initPostit() {
        // Loads only while the map is still null and both camera and feature are available.
        if (mPostitInfoMap == null && Global.features().hasCamera(mActivity)
                && Global.features().isFeatureAvailable(mContext, FeatureUtil.FeatureList.POST_IT, null)) {
            // the post-it map is loaded off the main thread
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        mPostitInfoMap = PostItSettingsActivity.getPostitInfoMap(((EvernoteFragmentActivity) mActivity).getAccount());
                        // A null map is logged as -1.
                        Map<Integer, PostItSettingsActivity.PostItInfo> postitInfoMap = mPostitInfoMap;
                        LOGGER.debug("got postit map:" + (postitInfoMap == null ? -1 : postitInfoMap.size()));
                    } catch (Throwable e) {
                        LOGGER.error("posit:getMap", e);
                    }
                }
            }).start();
        }
    }

    public void initVersionHistoryHeaderView() {
        containerVersionHistoryHeader = (LinearLayout) mLayout.findViewById(R.id.containerVersionHistoryHeader);
        titleVersionHistoryHeader = (TextView) mLayout.findViewById(R.id.titleVersionHistoryHeader);
        rvVersionHistoryHeader = (RecyclerView) mLayout.findViewById(R.id.rvVersionHistoryHeader);
    }

    public long mCurrentContentSize;
    public long mCurrentAttachmentSize;

    public LocationManager mLocationManager = null;
    /**
     * Volatile so that a location written on one thread is visible to readers on another.
     */
    public volatile Location mCurrentLocation;

    @SuppressLint({"AddJavascriptInterface", "SetJavaScriptEnabled"})
    public final void initWebView() {
        // Created once; later calls do nothing.
        if (mWebView == null) {
            try {
                mWebView = new EvernoteEditWebView(mContext);
                mWebView.setId(R.id.web_view);
                mWebView.setBackgroundResource(R.drawable.white);
                ViewGroup container = (ViewGroup) mLayout.findViewById(R.id.web_view_container);
                // -1 is MATCH_PARENT for both width and height.
                container.addView(mWebView, -1, -1);
                container.setVisibility(View.VISIBLE);

                // Page scripts reach mEditBlock under the name "EditBlock", so the two names must
                // match.
                mWebView.addJavascriptInterface(mEditBlock, "EditBlock");

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    mWebView.setForceDarkAllowed(true);
                }
                mWebView.setWebViewClient(new NoteWebViewClient());

                WebSettings settings = mWebView.getSettings();
                settings.setDisplayZoomControls(false);
                settings.setJavaScriptEnabled(true);
                settings.setLoadsImagesAutomatically(true);
                settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
                settings.setBlockNetworkImage(false);
                settings.setBuiltInZoomControls(true);
                settings.setSupportZoom(true);
                settings.setDomStorageEnabled(true);

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    if (DarkModeUtils.INSTANCE.isDarkMode()) {
                        settings.setForceDark(WebSettings.FORCE_DARK_ON);
                    } else {
                        settings.setForceDark(WebSettings.FORCE_DARK_AUTO);
                    }

                }

                settings.setAppCachePath(getContext().getApplicationContext().getCacheDir().getAbsolutePath());
                settings.setAppCacheEnabled(true);
            } catch (Exception e) {
                LOGGER.error("Failed to initialize web view", e);
                showError(R.string.webview_not_available);
            }
        }
    }

    public final void initLocationUpdates() {
        // A non-null manager means initialization already ran; when location is disabled it stays
        // null, so later calls check again.
        if (mLocationManager != null) {
            return;
        }

        // Clears any earlier reading so a stale location is never reused.
        mCurrentLocation = null;

        try {
            if (isLocationEnabledInEvernote()) {
                mLocationManager = SystemService.locationManager(mContext);

                long currentTime = System.currentTimeMillis();
                Location networkLocation = null;
                Location gpsLocation = null;

                gpsLocation = mLocationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);

                networkLocation = mLocationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);

                // check for possible last known locations
                // gps considered first
                if (gpsLocation != null) {
                    // A reading is used only when its age is below LocationUtil.TWO_MINUTES.
                    long elapsed = currentTime - gpsLocation.getTime();
                    if (elapsed < LocationUtil.TWO_MINUTES) {
                        mCurrentLocation = gpsLocation;
                    }
                }

                // a recent network reading is used if gps has nothing or is less accurate
                if (networkLocation != null) {
                    long elapsed = currentTime - networkLocation.getTime();
                    // A recent network reading replaces GPS only when its accuracy radius is
                    // smaller; for example, GPS at 30 m loses to network at 20 m.
                    if (elapsed < LocationUtil.TWO_MINUTES
                            && (mCurrentLocation == null ||
                            (networkLocation.getAccuracy() < mCurrentLocation.getAccuracy()))) {
                        mCurrentLocation = networkLocation;
                    }
                }

                // check if anything was useful:
                if (mCurrentLocation != null) {
                    // found one
                    LOGGER.debug("using last known good location");
                    mHandler.sendEmptyMessage(205);
                } else {
                    // With no recent reading, live location updates are requested instead.
                    enableLocationReceiver();
                }
            }
        }  catch (SecurityException se) {
            LOGGER.error("initLocationUpdates() Security Exception::error" + se.toString(), se);
        } catch (Exception any) {
            LOGGER.warn("Failed to initialize location updates.", any);
        }
    }


    public final NewNoteFragment<TextComposer>.JSEditBlock mEditBlock = new JSEditBlock();

    /**
     * Inserts the attachment with no source extras and a single empty destination extra.
     */
    public Completable insertAttachment(final Attachment attachment) {
        return insertAttachment(attachment, null, new String[]{""});
    }

    /**
     * Handles one queued item per call; once the queue is empty it falls through to a silent save.
     */
    public final void insertAttachmentAndTextSerially() {
        IntentUtil.UriAndMime uriAndMime = mOcrQueue.poll();
        if (uriAndMime != null) {
            // The size limit takes into account the content and attachments already in the note.
            long maxComposerSize = FileUtils.canAttachFileSize(mContext, getAccount().info(), uriAndMime.uri, mCurrentContentSize + mCurrentAttachmentSize, isSpaceMember());
            tryAddAttachment(uriAndMime.uri, 4, uriAndMime.mime, maxComposerSize);
        } else {
            trySilentSave();
        }
    }


}

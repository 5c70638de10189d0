/*
 * Saves notes without showing any UI. A headless fragment reads the hosting activity's intent,
 * checks login and permissions, and then, on a background thread, picks one of four jobs by mime
 * type and action: ENEX import, resource swap, new-note creation or note update. Creation and
 * update build a draft whose listener, a subclass of QuickSaveDraftSaveInterface, supplies
 * content, resources, tags and meta info from the intent. That listener also reads fields the
 * fragment fills, such as mTempTitle, mSourceUrl, mReminder and mNotebookGuid. Results go back as
 * activity results, and toasts and finishing are posted through mHandler.
 */
package com.evernote.ui;

import android.app.Activity;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.WorkerThread;

import com.evernote.Evernote;
import com.evernote.android.arch.log.compat.Logger;
import com.evernote.android.multishotcamera.util.IoUtil;
import com.evernote.android.permission.Permission;
import com.evernote.android.permission.PermissionFileUtil;
import com.evernote.android.permission.PermissionManager;
import com.evernote.client.AppAccount;
import com.evernote.client.SyncService;
import com.evernote.client.tracker.GATracker;
import com.evernote.edam.type.Note;
import com.evernote.location.Address;
import com.evernote.location.LocationUtil;
import com.evernote.location.Position;
import com.evernote.messages.PermissionExplanationActivity;
import com.evernote.note.composer.MaxNoteSizeReachedException;
import com.evernote.note.composer.NoteSizeRequiresUpgradeException;
import com.evernote.note.composer.draft.Draft;
import com.evernote.note.composer.draft.DraftEditHelper;
import com.evernote.note.composer.draft.DraftEditNote;
import com.evernote.note.composer.draft.DraftNewNote;
import com.evernote.note.composer.draft.DraftResource;
import com.evernote.note.composer.draft.DraftSaveInterfaceBaseClass;
import com.evernote.note.composer.draft.MetaInfo;
import com.evernote.note.composer.richtext.RichTextComposer;
import com.evernote.publicinterface.thirdpartyapps.ContentClass;
import com.evernote.ui.helper.Utils;
import com.evernote.ui.note.NativeEditorNoteFragment;
import com.evernote.util.ENEXToNote;
import com.evernote.util.EnexImportAdapter;
import com.evernote.util.NotebookManager;
import com.evernote.util.SystemService;
import com.evernote.util.ToastUtils;
import com.obnevio.everconnection.R;

import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Creates, updates and saves notes silently, without showing any UI.
 *
 */
public class QuickSaveFragment extends NativeEditorNoteFragment {

    public static final Logger LOGGER = Logger.getLogger(QuickSaveFragment.class);
    /**
     * Label passed with every analytics event sent from startSilentUpload.
     */
    public static final String GA_NAME = "QSvFrag";

    /**
     * Fragment-argument key that newInstance writes and onCreate reads into mManualUpload.
     */
    public static final String KEY_MANUAL_UPLOAD = "KEY_MANUAL_UPLOAD";
    /**
     * When true, onCreate does not start the upload, so it only runs on an explicit
     * handleSilentUpload call or through onActiveAccountChanged.
     */
    public boolean mManualUpload;
    /**
     * Created with the no-argument constructor, so it is bound to the looper of the thread that
     * built the fragment; worker-thread code posts UI work such as toasts, result handling and
     * finishing through it.
     */
    public Handler mHandler = new Handler();

    /**
     * Returns false because the fragment never shows an editor.
     */
    @Override
    public boolean canUseRichTextToolbar() {
        return false;
    }

    public static QuickSaveFragment newInstance() {
        return newInstance(false);
    }

    /**
     * Stores the manual-upload flag in the arguments bundle rather than a field, so it is still
     * there when the system recreates the fragment.
     */
    public static QuickSaveFragment newInstance(boolean manualUpload) {
        QuickSaveFragment fragment = new QuickSaveFragment();
        Bundle args = new Bundle();
        args.putBoolean(KEY_MANUAL_UPLOAD, manualUpload);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Marks the fragment as a silent upload, then starts the upload only on first creation (bundle
     * is null) and only when manual upload is off, so a recreated fragment does not save the same
     * intent twice.
     */
    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        Bundle args = getArguments();
        if (args != null) {
            mManualUpload = args.getBoolean(KEY_MANUAL_UPLOAD, false);
        }
        mIsSilentUpload = true;
        if (bundle == null && !mManualUpload) {
            handleSilentUpload();
        }
    }

    /**
     * Prepares the intent and window, then hands the actual save to a new thread; it returns true
     * on every path, including when it stops early.
     */
    public boolean handleSilentUpload() {
        final Intent intent = mActivity.getIntent();
        LOGGER.debug("handleSilentUpload()");
        // Copies the lower-case notebook extra under the upper-case key so code that reads only
        // the upper-case key also sees it.
        if (intent.hasExtra("linked_notebook_guid")) {
            intent.putExtra("LINKED_NOTEBOOK_GUID", intent.getStringExtra("linked_notebook_guid"));
        }
        mIsSilentUpload = true;

        // When this check fails the method stops here; onActiveAccountChanged calls it again once
        // a valid account becomes active.
        if (!Utils.isLoggedInOrLaunchLogin(mActivity, 104,
                mActivity.isInvokefromThirdParty())) {
            LOGGER.debug("handleSilentUpload() - login pending");
            return true;
        }

        // Stops early when the base-class check fails, which the log reports as not yet synced.
        if (!continueInitAfterLoginCheck()) {
            LOGGER.debug("handleSilentUpload() - not synced yet, can't continue");
            return true;
        }

        // Sets one window flag and clears the other so the two fullscreen flags never conflict,
        // whatever the window had before.
        boolean fullscreen = intent.getBooleanExtra("FULL_SCREEN", false);
        if (fullscreen) {
            mActivity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            mActivity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
        } else {
            mActivity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
            mActivity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }


        // start the save action on a background thread
        new Thread(new Runnable() {

            @Override
            public void run() {
                // Runs off the main thread because the import, draft save and permission prompts
                // below are done inline by startSilentUpload.
                startSilentUpload(intent);
            }
        }).start();

        return true;
    }

    /**
     * Dispatches on the intent: the ENEX mime type is tested first and wins over any action;
     * otherwise the action string picks swap, create or update. The delete action only records an
     * analytics event. Any exception from the chosen path ends in an error toast and
     * discardUnsavedNoteAndExit.
     */
    @WorkerThread
    public void startSilentUpload(final Intent intent) {
        try {
            String mimeType = intent.getType();

            LOGGER.debug("startSilentUpload() with mime: " + mimeType);
            final String noteGuid = intent.getStringExtra("note_guid");
            final String swapAction = "com.obnevio.everconnection.action.SWAP_RESOURCE";
            final String createAction = "com.obnevio.everconnection.action.CREATE_NEW_NOTE";
            final String updateNote = "com.obnevio.everconnection.action.UPDATE_NOTE";
            final String deleteNote = "com.obnevio.everconnection.action.DELETE_NOTE";

            // Swap and update both change an existing note, so only these two ask the permission
            // lookup to consider swapping resources.
            boolean fetchSwapResources = swapAction.equals(intent.getAction()) || updateNote.equals(intent.getAction());
            // If the target note's content cannot be updated, the user is told and the unsaved
            // note is discarded before any work starts.
            if (fetchPermissions(fetchSwapResources, mIsLinked, noteGuid, mNotebookGuid).mNoUpdateContent) {
                ToastUtils.showToast(R.string.note_not_editable, Toast.LENGTH_LONG);
                discardUnsavedNoteAndExit();
                return;
            }

            // Defaults to true, so the success toast appears unless the caller passes
            // NOTIFY=false.
            mNotifyOnFinish = intent.getBooleanExtra("NOTIFY", true);
            if ("application/enex".equals(mimeType)) {
                GATracker.trackEvent("internal_android_show", GA_NAME, "/enex", 0L);
                importEnex(intent);
            } else if (swapAction.equals(intent.getAction())) {
                GATracker.trackEvent("internal_android_show", GA_NAME, "/swapRes", 0L);
                replaceResource(intent);
            } else if (createAction.equals(intent.getAction())) {
                GATracker.trackEvent("internal_android_show", GA_NAME, "/newnote", 0L);
                createNewNote(intent);
            } else if (updateNote.equals(intent.getAction())) {
                GATracker.trackEvent("internal_android_show", GA_NAME, "/updatenote", 0L);
                updateNote(intent);
            } else if (deleteNote.equals(intent.getAction())) {
                GATracker.trackEvent("internal_android_show", GA_NAME, "/delete", 0L);

            }
        } catch (Exception e) {
            LOGGER.error("startSilentUpload()::Failed", e);
            ToastUtils.showToast(R.string.create_error, Toast.LENGTH_SHORT);
            discardUnsavedNoteAndExit();
        }
    }

    @Override
    public void finishActivity() {
        mActivity.finish();
    }

    /**
     * Imports one or more ENEX files into the current notebook, starts an app-import sync, and
     * finishes with RESULT_OK; files that fail inside saveEnex are only logged, so the result is
     * OK even if some or all of them failed. A storage permission refusal instead finishes with
     * RESULT_CANCELED.
     */
    public final void importEnex(Intent argIntent) {
        if (isStoragePermissionRequired(argIntent)) {
            final PermissionManager.GrantResult grantResult = PermissionExplanationActivity.askAndExplain(mActivity, Permission.STORAGE, PermissionExplanationActivity.Explanation.STORAGE_REQUIRED);
            if (grantResult != PermissionManager.GrantResult.GRANTED) {
                LOGGER.debug("Missing read permission for intent " + argIntent);
                setActivityResult(Activity.RESULT_CANCELED);
                finishActivity();
                return;
            }
        }
        setIsNewNote(true);

        // Process all ENEX into Notes
        Uri uri = argIntent.getData();
        // The intent data takes priority; a single EXTRA_STREAM Uri is the fallback.
        if (uri == null) {
            uri = argIntent.getParcelableExtra(Intent.EXTRA_STREAM);
        }
        // A multiple-file list is read only when no single Uri was found, so an intent carrying
        // both forms imports only the single one.
        if (uri != null) {
            // Single ENEX file, which could comprise many notes
            saveEnex(uri);
        } else {
            // Multiple ENEX files, each of which could comprise many notes
            ArrayList<Parcelable> uris = argIntent.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
            if (uris != null) {
                for (Parcelable parcelable : uris) {
                    uri = (Uri) parcelable;
                    saveEnex(uri);
                }
            }
        }

        // Sync is started once after all files, not once per file.
        SyncService.startSync(mContext,
                new SyncService.SyncOptions(false, SyncService.SyncType.BY_APP_IMP),
                "saveENEX," + this.getClass().getName());

        setActivityResult(Activity.RESULT_OK);
        // Guards against the fragment being detached while the import ran on the worker thread.
        if (mActivity != null) {
            mActivity.finish();
        }
    }

    /**
     * Sets mCurrentLocation only when location permission is granted and location use is enabled
     * in the app's settings; otherwise the field is left unchanged.
     */
    public void initCurrentLocation() {
        if (PermissionManager.instance().hasPermission(Permission.LOCATION) && isLocationEnabledInEvernote()) {
            mLocationManager = SystemService.locationManager(mContext);
            // One timestamp is taken first so both fixes are aged against the same moment.
            long now = System.currentTimeMillis();
            Location gpsLocation = mLocationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            Location networkLocation = mLocationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            // A GPS fix is used only if it is younger than LocationUtil.TWO_MINUTES; a stale fix
            // leaves mCurrentLocation as it was.
            if (gpsLocation != null && now - gpsLocation.getTime() < LocationUtil.TWO_MINUTES) {
                mCurrentLocation = gpsLocation;
            }
            // prefer a recent network fix if it is more accurate
            if (networkLocation != null
                    && now - networkLocation.getTime() < LocationUtil.TWO_MINUTES
                    && (mCurrentLocation == null || networkLocation.getAccuracy() < mCurrentLocation.getAccuracy())) {
                // getAccuracy is a radius, so smaller is better; for example, a GPS fix of 30 and
                // a network fix of 20, both recent, leave the network fix selected.
                mCurrentLocation = networkLocation;
            }
        }
    }

    /**
     * Streams every note in one ENEX file into the current notebook through EnexImportAdapter; a
     * null Uri returns at once and any failure is logged and swallowed, so one bad file does not
     * stop the caller's loop.
     */
    public final void saveEnex(Uri uri) {
        if (uri == null) {
            LOGGER.debug("Uri to enex file was null");
            return;
        }
        InputStream is = null;
        // The stream is closed in the finally block whether parsing succeeds or throws.
        try {
            is = mContext.getContentResolver().openInputStream(uri);
            EnexImportAdapter adapter = new EnexImportAdapter(mContext, getAccount(), mNotebookGuid);
            new ENEXToNote().streamNotes(is, adapter);
        } catch (Exception ex) {
            LOGGER.error(ex.toString(), ex);
        } finally {
            IoUtil.close(is);
        }
    }

    /**
     * Replaces one resource of a note with the content at another Uri and returns the new resource
     * Uri and note guid through the activity result. Both Uris must be present and must really be
     * Uri instances; otherwise it cancels at once. Whatever happens later, finishing is posted in
     * the finally block.
     */
    public final void replaceResource(Intent argIntent) throws Exception {
        String noteGuid = argIntent.getStringExtra("note_guid");
        Parcelable tmp = argIntent.getParcelableExtra("original_uri");
        // The instanceof test turns a missing extra or a Parcelable of another type into null, so
        // the check below rejects both.
        Uri originalUri = tmp instanceof Uri ? (Uri) tmp : null;

        tmp = argIntent.getParcelableExtra("replacement_uri");
        Uri replacementUri = tmp instanceof Uri ? (Uri) tmp : null;

        LOGGER.debug("swap resource request with note: " + noteGuid + ", original uri: " + originalUri + ", image to replace uri: " + replacementUri);

        if (originalUri == null || replacementUri == null) {
            LOGGER.error("requires both the original uri and the uri to swap with.");
            setActivityResult(Activity.RESULT_CANCELED);
            finishActivity();
            return;

        }
        try {
            // The helper returns the new resource location as a string, which is parsed back into
            // a Uri.
            String guidParam = DraftEditHelper.replaceResource(noteGuid, mNotebookGuid, originalUri, replacementUri, mIsLinked, mActivity, getAccount().info());
            Uri result = Uri.parse(guidParam);
            LOGGER.debug("swapped resource and got result: " + guidParam);
            // the note guid is the second path segment of the result, e.g. content://<authority>/res/<guid>
            String guid = result.getPathSegments().get(1);
            LOGGER.debug("note guid after swap: " + guid);
            // The result intent grants read access to the new resource Uri and carries it both as
            // data and as an extra, together with the note guid.
            Intent intent = new Intent();
            intent.setDataAndType(result, "image/*");
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.putExtra("updated_resource_uri", result);
            intent.putExtra("guid", guid);
            mActivity.setResult(Activity.RESULT_OK, intent);
        } catch (IOException e) {
            LOGGER.error("startSilentUpload() swap resource IO Exception: ", e);
        } catch (NoteSizeRequiresUpgradeException e) {
            LOGGER.error("note size requires premium,", e);
            // The toast is posted to the handler and checks attachment when it runs, because this
            // code runs on the worker thread and the fragment may already be gone.
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (!isAttachedToActivity()) {
                        return;
                    }
                    ToastUtils.showToast(R.string.note_size_exceeded, Toast.LENGTH_SHORT);
                }
            });
            setActivityResult(Activity.RESULT_CANCELED);
        } catch (MaxNoteSizeReachedException e) {
            LOGGER.error("note size would exceed max length,", e);
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (!isAttachedToActivity()) {
                        return;
                    }
                    ToastUtils.showToast(R.string.note_size_exceeded, Toast.LENGTH_SHORT);
                }
            });
            setActivityResult(Activity.RESULT_CANCELED);
        } finally {
            // Posted after any toast runnable above, so on the same looper the toast is handled
            // before the activity finishes.
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    QuickSaveFragment.this.finishActivity();
                }
            });
        }
    }

    /**
     * Saves changes to an existing note identified by the note_guid extra, with meta info taken
     * from the extras; an intent with no extras is cancelled and finished at once.
     */
    public final void updateNote(Intent argIntent) throws Exception {
        if (argIntent.getExtras() == null) {
            setActivityResult(Activity.RESULT_CANCELED);
            finishActivity();
            return;
        }
        final Intent intent = argIntent;
        String noteGuid = intent.getStringExtra("note_guid");
        // The listener copies meta info from the intent; a title, source app or source URL is
        // applied only when that extra is present, so missing extras do not overwrite the note's
        // existing values.
        QuickSaveDraftSaveInterface listener = new QuickSaveDraftSaveInterface(intent) {

            @Override
            public void getMetaInfo(MetaInfo info) {

                info.setTargetNotebook(mNotebookGuid, mIsLinked);
                if (intent.hasExtra("SOURCE_APP")) {
                    info.setSourceApplication(intent.getStringExtra("SOURCE_APP"));
                }
                if (intent.hasExtra("SOURCE_URL")) {
                    info.setSourceUrl(intent.getStringExtra("SOURCE_URL"));
                }
                if (intent.hasExtra(Intent.EXTRA_TITLE)) {
                    info.setTitle(intent.getStringExtra(Intent.EXTRA_TITLE));
                }
                info.setReminder(mReminder);
                info.setContentClass(ContentClass.of(intent));
                // Only LATITUDE is tested; if LONGITUDE is absent, getDoubleExtra supplies 0.
                if(intent.hasExtra("LATITUDE")) {
                    info.setPosition(new Position(intent.getDoubleExtra("LATITUDE", 0), intent.getDoubleExtra("LONGITUDE", 0)))
                        .setAddress(Address.EMPTY);
                }
                // App data is written only when both key and value are non-empty; if the intent
                // names a content class, its value is used as the map key instead of the given
                // key.
                if (intent.hasExtra("NOTEAPPDATA_KEY") && intent.hasExtra("NOTEAPPDATA_VALUE")) {
                    String value = intent.getStringExtra("NOTEAPPDATA_VALUE");
                    String key = intent.getStringExtra("NOTEAPPDATA_KEY");
                    if (!TextUtils.isEmpty(value) && !TextUtils.isEmpty(key)) {
                        // For example, with key "k", value "v" and an empty content class, the
                        // entry is k=v; with a content class "c", it is c=v.
                        info.putAppDataMapValue(!info.getContentClass().isEmpty() ? info.getContentClass().value() : key, value);
                        LOGGER.debug("note app data is set=");
                    }
                }
            }
        };
        // Stores the draft in mDraftNote, which the next two lines read.
        setDraft(new DraftEditNote(
                mActivity.getApplicationContext(),
                noteGuid,
                mNotebookGuid,
                mIsLinked,
                listener, getAccount()));
        // Takes the notebook from the draft's meta info, so the fragment's notebook guid matches
        // the one the draft reports.
        setNotebookGuid(mDraftNote.getMetaInfo().getNotebookGuid());
        // Saves and reports back through the listener's onSaveFinish, which sets the result and
        // finishes the activity.
        mDraftNote.saveAndExit();
    }

    /**
     * Builds a brand-new note from the extras: a fresh guid, a title derived from the title,
     * subject or text, a source URL, an optional reminder and a location. The draft is created
     * before these fields are filled, and saveAndExit comes last once they are set.
     */
    public final void createNewNote(final Intent intent) throws Exception {
        LOGGER.debug("startSilentUpload(): createNewNote()");
        setIsNewNote(true);
        // An intent with no extras has nothing to save, so it is cancelled and finished.
        if (intent.getExtras() == null) {
            setActivityResult(Activity.RESULT_CANCELED);
            finishActivity();
            return;
        }
        // Permission is asked for only when the intent's own data or the ENML Uri from the extras
        // needs storage access; a refusal cancels the save.
        if ((PermissionFileUtil.isStoragePermissionRequired(mContext, intent, 1) ||
                PermissionFileUtil.isStoragePermissionRequired(mContext, NewNoteFragment.getOverloadedENMLUriFromBundle(intent.getExtras()), 1)) &&
                PermissionExplanationActivity.askAndExplain(mActivity, Permission.STORAGE, PermissionExplanationActivity.Explanation.STORAGE_ATTACHMENT) != PermissionManager.GrantResult.GRANTED) {
            LOGGER.error("Storage permission denied, cancel silent upload");
            setActivityResult(Activity.RESULT_CANCELED);
            finishActivity();
            return;
        }
        QuickSaveDraftSaveInterface listener = new QuickSaveDraftSaveInterface(intent) {
            @Override
            public void getMetaInfo(MetaInfo info) {
                // Reads mSourceUrl, mTempTitle and mReminder from the fragment when it runs, so
                // these take whatever values the code below has set by then.
                info.setTargetNotebook(mNotebookGuid, mIsLinked);
                if (intent.hasExtra("SOURCE_APP")) {
                    info.setSourceApplication(intent.getStringExtra("SOURCE_APP"));
                }
                if (intent.hasExtra("AUTHOR")) {
                    info.setAuthor(intent.getStringExtra("AUTHOR"));
                }
                if (mSourceUrl != null) {
                    info.setSourceUrl(mSourceUrl);
                }
                info.setTitle(mTempTitle);
                info.setReminder(mReminder);
                info.setContentClass(ContentClass.of(intent));
                // Both coordinates must be present to use them; otherwise the device's recent
                // last-known fix, if any, becomes the note's position.
                if (intent.hasExtra("LATITUDE") && intent.hasExtra("LONGITUDE")) {
                    info.setPosition(new Position(intent.getDoubleExtra("LATITUDE", 0), intent.getDoubleExtra("LONGITUDE", 0)))
                            .setAddress(Address.EMPTY);
                } else {
                    initCurrentLocation();
                    if (mCurrentLocation != null) {
                        info.setPosition(Position.fromLocation(mCurrentLocation))
                            .setAddress(Address.EMPTY);
                    }
                }
                // Unlike the update path, no hasExtra test is needed because TextUtils.isEmpty
                // treats a missing extra, which is null, as empty.
                String value = intent.getStringExtra("NOTEAPPDATA_VALUE");
                String key = intent.getStringExtra("NOTEAPPDATA_KEY");
                if (!TextUtils.isEmpty(value) && !TextUtils.isEmpty(key)) {
                    info.putAppDataMapValue(!info.getContentClass().isEmpty() ? info.getContentClass().value() : key, value);
                    LOGGER.debug("note app data is set=");
                }
                // Resets the shared title field once it has been copied into the meta info.
                mTempTitle = null;
            }

        };
        // The guid is generated here so the draft and getGuid refer to the same new note.
        setGuid(Evernote.generateGuid());
        setDraft(new DraftNewNote(mActivity.getApplicationContext(),
                getGuid(),
                mNotebookGuid,
                mIsLinked,
                true,
                listener, getAccount()));

        // The source URL comes from SOURCE_URL, or else from the intent's data string.
        mSourceUrl = intent.getStringExtra("SOURCE_URL");
        if (TextUtils.isEmpty(mSourceUrl)) {
            mSourceUrl = intent.getDataString();
        }
        // The title comes from EXTRA_TITLE, or else EXTRA_SUBJECT; it is trimmed and dropped if it
        // fails NOTE_TITLE_PATTERN.
        mTempTitle = intent.getStringExtra(Intent.EXTRA_TITLE);
        if (TextUtils.isEmpty(mTempTitle)) {
            mTempTitle = intent.getStringExtra(Intent.EXTRA_SUBJECT);
        }
        if (!TextUtils.isEmpty(mTempTitle)) {
            mTempTitle = mTempTitle.trim();
        }
        if (TextUtils.isEmpty(mTempTitle) || !NewNoteFragment.NOTE_TITLE_PATTERN.matcher(mTempTitle).matches()) {
            mTempTitle = null;
        }
        // Shared text can supply both a missing source URL and a missing title.
        CharSequence txt = intent.getCharSequenceExtra(Intent.EXTRA_TEXT);
        if (txt != null && txt.length() > 0) {
            // Short text of at most 128 characters is tried as a URI; text that URI.create rejects
            // throws and is ignored, leaving the source URL empty.
            if (TextUtils.isEmpty(mSourceUrl) && txt.length() <= 128) {
                try {
                    mSourceUrl = URI.create(txt.toString()).toString();
                } catch (Exception ex) {
                    // Do nothing
                }
            }
            // Derives the title from the first non-empty line. For example, with
            // "\n\nHello\nWorld", the loop gives (0,0), then (1,1), then (2,7), so the title is
            // "Hello". With text containing no newline, endIndex becomes the length and the whole
            // text is used.
            if (TextUtils.isEmpty(mTempTitle)) {
                int startIndex = 0;
                int endIndex = -1;
                String text = txt.toString();
                do {
                    startIndex = endIndex + 1;
                    endIndex = text.indexOf('\n', startIndex);
                    LOGGER.debug("*** found index startIndex:" + startIndex + " endIndex:" + endIndex);
                } while (startIndex == endIndex && endIndex >= 0);  //Make sure any \n at the begin of the text will be skipped
                // When no newline follows, the line runs to the end of the text; text made only of
                // newlines gives an empty slice here, which later becomes the untitled title.
                if (endIndex < 0) {
                    endIndex = txt.length();
                    LOGGER.debug("*** overriding endIndex *** startIndex:" + startIndex + " endIndex:" + endIndex);
                }
                txt = txt.subSequence(startIndex, endIndex);
                // The title is capped at the first 80 characters of that line.
                mTempTitle = txt.toString().substring(0, Math.min(txt.length(), 80));
            }
            // Trims the title and turns tabs and other whitespace characters into plain spaces, so
            // the title stays on one line.
            if (!TextUtils.isEmpty(mTempTitle)) {
                mTempTitle = mTempTitle.trim().replaceAll("\\s", " ");  //Replace every whitespace character in the title with a space

            }
        }

        // Extras are epoch milliseconds, and 0, which is also the default when an extra is
        // missing, means no reminder field is set.
        long reminderTimeOrder = intent.getLongExtra("REMINDER_ORDER", 0);
        if (reminderTimeOrder != 0) {
            mReminder.taskOrder = new Date(reminderTimeOrder);
        }

        long reminderTimeDue = intent.getLongExtra("REMINDER_TIME", 0);
        if (reminderTimeDue != 0) {
            mReminder.dueDate = new Date(reminderTimeDue);
        }

        // Checked again because the title may now come from the text; anything empty or not
        // matching the pattern falls back to the localized untitled string.
        if (TextUtils.isEmpty(mTempTitle) || !NewNoteFragment.NOTE_TITLE_PATTERN.matcher(mTempTitle).matches()) {
            mTempTitle = mActivity.getString(R.string.untitled_note);
        }
        // Replaces the notebook guid when NotebookManager reports a newer one for it, so the note
        // is saved to the current guid.
        String updatedNbGuid = NotebookManager.getInstance().getUpdatedGuid(getAccount(), mNotebookGuid);
        if (!TextUtils.equals(mNotebookGuid, updatedNbGuid)) {
            LOGGER.debug("createNewNote(): Updating notebookGuid to " + updatedNbGuid);
            setNotebookGuid(updatedNbGuid);
        }
        // The notebook name is used by onSaveFinish for its success toast.
        mNotebookName = getAccount().notebooks().getNotebookName(mNotebookGuid, mIsLinked);
        mWorkspaceName = getWorkspaceName(getAccount());
        mDraftNote.saveAndExit();
    }

    /**
     * Runs the upload again when an account becomes valid, which resumes a flow stopped at the
     * login check; an invalid account discards the note and exits.
     */
    @Override
    public void onActiveAccountChanged(@NonNull AppAccount account) {
        if (account.isValid()) {
            handleSilentUpload();
        } else {
            discardUnsavedNoteAndExit();
        }
    }

    /**
     * Returning null leaves the fragment without any view.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        //Silent Save, No UI required
        return null;
    }

    /**
     * Title shared between createNewNote, which fills it, and its listener, which reads it and
     * resets it to null.
     */
    public String mTempTitle = null;
    /**
     * Set from the NOTIFY extra in startSilentUpload; controls only the success toast in
     * onSaveFinish.
     */
    public boolean mNotifyOnFinish = true;

    /**
     * Base listener for silent drafts. It treats every save as changed, supplies content,
     * resources, tags and ENML from the captured intent, keeps the local version on conflict, and
     * reports the outcome through the hosting activity. Subclasses provide only getMetaInfo.
     */
    public abstract class QuickSaveDraftSaveInterface extends DraftSaveInterfaceBaseClass {
        public final Intent intent;
        public final Bundle bundle;

        /**
         * The extras bundle is captured once here and used later by getResources, getSourceENMLUri
         * and onSaveFinish; it is null when the intent has no extras.
         */
        public QuickSaveDraftSaveInterface(Intent intent) {
            this.intent = intent;
            this.bundle = intent.getExtras();
        }

        /**
         * Returns true so the draft is always treated as changed and saved.
         */
        @Override
        public final boolean isContentChanged() {
            //Always set to true in quick save case
            return true;
        }

        @Override
        public final void setContentChanged(boolean contentChanged) {
            // DoNothing
        }

        /**
         * Attachments are parsed from the captured extras each time this is called.
         */
        @Override
        public final List<DraftResource> getResources() {
            return parseResourcesFromBundle(bundle);
        }

        @Override
        public final void onMetaInfoChanged(MetaInfo info) {
            // do nothing
        }

        /**
         * Returns the simple rich text content for the note.
         *
         * @return Note content
         */
        @Override
        public final String getSimpleRichTextContent() {
            // Missing EXTRA_TEXT becomes an empty string, so a note with only attachments still
            // gets valid ENML.
            CharSequence noteContent = intent.getCharSequenceExtra(Intent.EXTRA_TEXT);
            if (noteContent == null) {
                noteContent = "";
            }
            return RichTextComposer.convertToCompleteENML(noteContent);
        }

        @Override
        public final Uri getSourceENMLUri() {
            return NewNoteFragment.getOverloadedENMLUriFromBundle(bundle);
        }

        /**
         * Returns null when the intent has no tag list.
         */
        @Override
        public final List<String> getTags() {
            return intent.getStringArrayListExtra("TAG_NAME_LIST");
        }

        @Override
        public final boolean onSaveStart() {
            return true;
        }

        /**
         * Always keeps the local version when the server copy conflicts.
         */
        @Override
        public final Draft.ConflictResolution onConflictDetection(Note serviceVersion) {
            //Currently we taking take local by default
            return Draft.ConflictResolution.TAKE_LOCAL;
        }

        /**
         * Called when the draft save ends; error is empty on success. All handling is posted to
         * mHandler and skipped entirely if the fragment has left its activity by then.
         */
        @Override
        public final void onSaveFinish(final String error, final String noteguid, boolean locked) {
            LOGGER.debug("Quick_send::onSavemActivity.finish()::" + error);
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (!isAttachedToActivity()) {
                        return;
                    }
                    // On success the notebook name is shown when known, and the result carries the
                    // new note guid and the app-data value passed in.
                    if (TextUtils.isEmpty(error)) {
                        NewNoteFragment.updateNoteEditTime(mActivity.getApplicationContext());
                        if (mNotifyOnFinish) {
                            if (!TextUtils.isEmpty(mNotebookName)) {
                                String text = mContext.getResources().getString(R.string.saving_note_in_notebook, mNotebookName);
                                new ToastUtils.ToastBuilder(text, Toast.LENGTH_LONG).cantClear().show();
                            } else {
                                new ToastUtils.ToastBuilder(R.string.saving_note, Toast.LENGTH_LONG).cantClear().show();
                            }
                        }
                        // This local result intent shadows the listener's intent field and is used
                        // only for the activity result.
                        Intent intent = new Intent();
                        intent.putExtra("note_guid", noteguid);
                        intent.putExtra("NOTEAPPDATA_VALUE", bundle.getString("NOTEAPPDATA_VALUE"));
                        LOGGER.debug("Quick send save successful");
                        mActivity.setResult(Activity.RESULT_OK, intent);
                    } else {
                        // On failure the user sees the create-error toast and the caller receives
                        // RESULT_CANCELED.
                        ToastUtils.showToast(R.string.create_error, Toast.LENGTH_SHORT);
                        LOGGER.error("Quick send save failed with error " + error);
                        setActivityResult(Activity.RESULT_CANCELED);
                    }
                    // The draft is cleared under mDraftLock, the lock the base class uses around
                    // draft access.
                    synchronized (mDraftLock) {
                        setDraft(null);
                    }
                    // Finishes the activity on both the success and failure paths once the result
                    // has been set.
                    mActivity.finish();
                }
            });
        }

        @Override
        public final void releaseNotelock() {
            // Do nothing
        }

    }

}

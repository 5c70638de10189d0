/*
 * Runs a gallery screen for note resources and keeps it in step with edits and sync.
 * initializeAdapter runs on a single-thread executor and reads its inputs from mIntent: the note
 * GUID, the linked notebook GUID, a list of notes and the wanted position. It then posts the
 * collected resource URIs to the UI thread. The menu handlers (details, share, markup, download,
 * OCR) work on the current page's ItemData. A markup result comes back through onActivityResult
 * and dialogs 307, 308 and 309, which replace or append the resource on a plain thread. Sync
 * broadcasts write the GUID and position back into mIntent and queue another initializeAdapter
 * run. startProgress and endProgress show and hide one shared spinner, so each queued load pairs
 * them in a finally block.
 */
package com.evernote.ui.gallery;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;
import androidx.core.content.FileProvider;
import androidx.viewpager.widget.ViewPager;

import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;
import com.evernote.AppComponent;
import com.evernote.android.arch.dagger.component.Components;
import com.evernote.android.arch.log.compat.Logger;
import com.evernote.android.permission.sharing.FileSharing;
import com.evernote.client.EvernoteService;
import com.evernote.client.tracker.GATracker;
import com.evernote.edam.type.NotebookRestrictions;
import com.evernote.note.composer.MaxNoteSizeReachedException;
import com.evernote.note.composer.NoteSizeRequiresUpgradeException;
import com.evernote.note.composer.draft.DraftEditHelper;
import com.evernote.note.composer.draft.DraftResource;
import com.evernote.provider.EvernoteProvider;
import com.evernote.publicinterface.EvernoteContract;
import com.evernote.publicinterface.thirdpartyapps.ContentClass;
import com.evernote.ui.EvernoteFragment;
import com.evernote.ui.helper.LinkedNotesHelper;
import com.evernote.ui.helper.NotesHelper;
import com.evernote.ui.helper.Permissions;
import com.evernote.ui.helper.PermissionsHelper;
import com.evernote.ui.helper.ResourcesHelper;
import com.evernote.ui.helper.ShareUtils;
import com.evernote.ui.helper.Utils;
import com.evernote.ui.markup.ImageMarkupActivity;
import com.evernote.ui.phone.NavigationManager;
import com.evernote.util.ActionBarUtil;
import com.evernote.util.FileUtils;
import com.evernote.util.Global;
import com.evernote.util.SystemUtils;
import com.evernote.util.TabletUtil;
import com.evernote.util.ToastUtils;
import com.evernote.validation.DataLossException;
import com.obnevio.everconnection.R;
import com.obnevio.ocr.OcrEngine;

import java.io.File;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;

/**
 * Shows the image resources of one note, or of several notes, in a swipeable pager.
 * The adapter is filled on a background executor; page changes update the toolbar and the loading state.
 */
public class GalleryFragment extends EvernoteFragment {
    public static final Logger LOGGER = Logger.getLogger(GalleryFragment.class);
    public static final boolean DEBUG = false;

    public static final String GALLERY_NAME = "GalleryFragment";

    /**
     * Keys for onSaveInstanceState and onCreateView. The two URIs are stored as strings and parsed
     * back, while the markup result resource is stored as a Parcelable.
     */
    public static final String SRC_URL = "SRC_URL";
    public static final String DST_URL = "DST_URL";
    public static final String SI_DST_RESOURCE = "DST_RESOURCE";

    /**
     * Serves as an intent extra and as a saved-state key. It is also written back into mIntent
     * before each reload, so initializeAdapter reopens the same page.
     */
    public static final String EXTRA_IMAGE_POSITION = "EXTRA_IMAGE_POSITION";
    public static final String EXTRA_START_URI = "EXTRA_START_URI";
    public static final String EXTRA_NOTE_TITLE = "EXTRA_NOTE_TITLE";
    public static final String EXTRA_RESULT = "resultUri";
    public static final String EXTRA_SRC = "srcUri";
    /**
     * A list of GalleryNoteInformation, one per note. The starting value in the next key is
     * compared as a string against each resource GUID read from the cursors in initializeAdapter.
     */
    public static final String EXTRA_MULTIPLE_NOTE_GUIDS = "EXTRA_MULTIPLE_NOTE_GUIDS";
    public static final String EXTRA_MULTIPLE_NOTE_GUID_STARTING_URI = "EXTRA_MULTIPLE_NOTE_GUID_STARTING_URI";
    /**
     * Can only turn editing off: initializeAdapter clears mNoteEditable when this is true, and
     * never sets it.
     */
    public static final String EXTRA_NOTE_NOT_EDITABLE = "EXTRA_NOTE_NOT_EDITABLE";

    /**
     * Read in handleIntent; when set, onHomeIconClicked opens the note view for mNoteGuid after
     * finishing the activity.
     */
    public static final String EXTRA_RETURN_TO_NOTEVIEW = "EXTRA_RETURN_TO_NOTEVIEW";

    public static final String ACTION_BEGIN_MARKUP = "com.obnevio.everconnection.action.BEGIN_MARKUP";
    /**
     * Request code passed with the markup intent in handleSkitchv11; onActivityResult handles only
     * this code with RESULT_OK and passes anything else to the superclass.
     */
    public static final int REQUEST_CODE_MARKUP = 2;
    public static final int DLG_UPGRADE_TO_PREMIUM = 8;
    /**
     * Off-screen page limit used on phones only. onCreateView passes 0 to the pager on tablets.
     */
    public static final int mOffScreenpageLimit = 1;
    /**
     * Delay in milliseconds before the ToggleTimerTask scheduled by startActionBarToggleTimer
     * runs, so 5000 means five seconds after the last page change.
     */
    public static final int TOGGLE_TIME = 5000;
    /**
     * Gap between pager pages, passed through Utils.convertToPx in onCreateView before
     * setPageMargin.
     */
    public static final int PAGE_MARGIN = 20;
    public final ImageTouchListener mImageTouchListener;
    public final boolean mIsTablet;
    /**
     * Both fields are cleared in initializeAdapter whenever a single GUID is also present. A
     * single note therefore always wins over the multi-note list.
     */
    public volatile ArrayList<GalleryNoteInformation> mMultipleNoteGuids;
    public volatile boolean mHasMultipleNotes;
    public volatile ShareUtils mShareUtils;
    public volatile GalleryAdapter mViewAdapter;
    /**
     * State of one markup round trip. handleSkitchv11 sets the source and the output file,
     * onActivityResult may set mResultResource, and the dialog 307 buttons use all three.
     * onSaveInstanceState keeps them so they survive recreation while the markup activity is open.
     */
    public volatile Uri mSourceUri;
    public volatile Uri mResultUri;
    public volatile DraftResource mResultResource;
    /**
     * May be replaced during initializeAdapter by the GUID that getUpdatedGuid returns. Sync
     * events compare incoming GUIDs against this field.
     */
    public volatile String mNoteGuid;
    public volatile String mNoteTitle;
    public volatile String mLinkedNotebookGuid;
    /**
     * True only when the note's content class is empty or equals one ContentClass constant, and
     * EXTRA_NOTE_NOT_EDITABLE is not set. It is one of the conditions for showing the markup menu
     * item.
     */
    public volatile boolean mNoteEditable;
    public volatile boolean mLinked;
    public volatile boolean mLaunchNoteViewOnExit;
    /**
     * True while the replace-or-append dialog 307 is waiting for an answer. onResume rebuilds and
     * shows the dialog again, and each of the dialog's buttons and its cancel path clears the
     * flag.
     */
    public volatile boolean mMarkingUp;
    public volatile ProgressDialog mSpinner;
    /**
     * Only replaced or cancelled inside startActionBarToggleTimer under mToggleLock, so
     * overlapping callers never leave two timers running.
     */
    public volatile Timer mToggleTimer;
    /**
     * Page index to reopen after an append. The value -1 means none. It is set to the item count
     * before appendResource and reset to -1 on failure. handleSyncEvent uses it once and then
     * resets it.
     */
    public volatile int mSkitchedImagePosition;

    public volatile GalleryViewPager mViewPager;
    public volatile ExecutorService mBackgroundExecutor;

    /**
     * At most one details task and one share task are tracked. Starting a new one cancels the
     * previous, and onDestroy cancels the details task.
     */
    public volatile AsyncTask<Void, Void, CharSequence[]> mDetailsTask;
    public volatile AsyncTask<Uri, Void, Uri> mShareTask;
    /**
     * Set first in onDestroy. AsyncTask callbacks and initializeAdapter check it so that they do
     * not touch dialogs or views after destruction.
     */
    public volatile boolean mIsDestroyed;
    public volatile String mPremiumDialogStr;
    public final Object mToggleLock;
    public volatile Menu mMenu;
    /**
     * Filled by initializeAdapter on the single-note path only. takePageChangeAction copies
     * mNoUpdateContent into mReadOnly, which hides the markup item.
     */
    public Permissions mPermissions;
    public volatile boolean mReadOnly;
    /**
     * Holds one entry, keyed by mLinkedNotebookGuid, and only when the note is linked.
     */
    public Map<String, NotebookRestrictions> mLinkedNotebookRestrictions;

    /**
     * Keeps the part after the first slash and uppercases it. For example, "image/jpeg" gives
     * "JPEG". With no slash, or a slash at the very end, the whole string is uppercased: "text"
     * gives "TEXT" and "image/" gives "IMAGE/". A null input gives an empty string.
     */
    public static String getDisplayMimeType(final String mimetype) {
        String mmt = "";
        if (mimetype != null) {
            final int idx = mimetype.indexOf('/');

            if (idx != -1 && (idx + 1) < mimetype.length()) {
                mmt = mimetype.substring(idx + 1).toUpperCase();
            } else {
                mmt = mimetype.toUpperCase();
            }
        }

        return mmt;
    }

    /**
     * The executor is single-threaded, so initial and sync-triggered calls to initializeAdapter
     * run one at a time in the order they were submitted and never overlap.
     */
    public GalleryFragment() {
        mLaunchNoteViewOnExit = false;
        mImageTouchListener = new ImageTouchListener();
        mNoteEditable = false;
        mSkitchedImagePosition = -1;
        mIsTablet = TabletUtil.isTablet();
        mBackgroundExecutor = Executors.newSingleThreadExecutor();
        mDetailsTask = null;
        mShareTask = null;
        mToggleLock = new Object();
    }

    /**
     * Registers exactly the three actions that handleSyncEvent tells apart: an upload or GUID
     * change, a finished save, and a deletion.
     */
    @Override
    public void addSyncIntentFilter(@NonNull final IntentFilter intentFilter) {
        intentFilter.addAction("com.obnevio.everconnection.action.NOTE_UPLOADED");
        intentFilter.addAction("com.obnevio.everconnection.action.SAVE_NOTE_DONE");
        intentFilter.addAction("com.obnevio.everconnection.action.NOTE_DELETED");
    }

    /**
     * The spinner has no title and a fixed processing message. onCreateView creates it once and
     * stores it in mSpinner, which startProgress and endProgress share.
     */
    public final ProgressDialog createProgressDialog(final Context context) {
        final ProgressDialog progress = new ProgressDialog(context);
        progress.requestWindowFeature(Window.FEATURE_NO_TITLE);
        progress.setMessage(context.getString(R.string.processing));
        return progress;
    }

    /**
     * Posts to the UI thread, so executor tasks and AsyncTask callbacks can call it. The spinner
     * is only dismissed when the fragment is attached and the spinner is showing. Extra calls are
     * harmless.
     */
    public void endProgress() {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                LOGGER.debug("endProgress");
                if (!isAttachedToActivity()) {
                    return;
                }
                if (mSpinner != null && mSpinner.isShowing()) {
                    mSpinner.dismiss();
                }
            }
        });
    }

    /**
     * Shows an error dialog whose only button finishes the activity. Callers on the executor
     * thread rely on the runOnUiThread post. An IllegalStateException while building or showing is
     * ignored, and in that case nothing is shown and the activity is not finished.
     */
    public void exitActivitywithError(final int msgId) {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!isAttachedToActivity()) {
                    return;
                }
                try {
                    final AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
                    builder.setTitle(mActivity.getResources().getString(R.string.error));
                    final CharSequence[] items = {mActivity.getResources().getString(msgId)};
                    builder.setItems(items, null);
                    builder.setNeutralButton(R.string.details_ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(final DialogInterface dialogInterface, final int i) {
                            mActivity.finish();
                        }
                    });
                    builder.show();
                } catch (IllegalStateException ise) {
                }
            }
        });
    }


    @Override
    public int getDialogId() {
        return 1200;
    }


    public ImageTouchListener getImageListener() {
        return mImageTouchListener;
    }

    /**
     * Builds four detail lines on a background thread and shows them in a list dialog. The spinner
     * starts in onPreExecute and ends on cancel or in onPostExecute. A second call cancels the
     * first task before replacing it.
     */
    public void handleDetails(final ItemData d) {
        LOGGER.info("handleDetails::uri " + d.mDataUri);
        if (mDetailsTask != null) {
            mDetailsTask.cancel(true);
        }
        mDetailsTask = new AsyncTask<Void, Void, CharSequence[]>() {
            @Override
            public void onCancelled() {
                endProgress();
            }

            @Override
            public void onPreExecute() {
                super.onPreExecute();
                startProgress();
            }

            @Override
            public CharSequence[] doInBackground(final Void... args) {
                final Resources res = mActivity.getResources();
                final CharSequence[] details = new CharSequence[4];
                // Uses the resource hash as the title when the item has no file name.
                details[0] = res.getString(R.string.title)
                        + ": "
                        + (d.mFileName == null ? d.mResourceHash : d.mFileName);
                details[1] = res.getString(R.string.type)
                        + ": "
                        + getDisplayMimeType(d.mMimeType);
                final DateFormat dateFormatter = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT);
                // A timestamp of 0 is treated as unknown. Any other value is formatted with a
                // medium date and short time in the default locale.
                if (d.mTimeStamp != 0) {
                    details[2] = res.getString(R.string.taken_on)
                            + ": "
                            + dateFormatter.format(new Date(d.mTimeStamp));
                } else {
                    details[2] = res.getString(R.string.taken_on)
                            + ": "
                            + res.getString(R.string.date_unknown);
                }

                // The lookup from latitude and longitude runs here because this is the background
                // thread. A null or empty result falls back to the unknown-location string.
                String location = GalleryUtils.getLocation(d.mLatitude, d.mLongitude, mActivity.getApplicationContext());
                if (location == null || location.length() == 0) {
                    location = res.getString(R.string.location_unknown);
                }

                details[3] = res.getString(R.string.location) + ": " + location;
                return details;
            }


            @Override
            public void onPostExecute(final CharSequence[] details) {
                // Returns without ending the spinner once the fragment is destroyed or detached.
                // onDestroy dismisses the spinner in that case.
                if (mIsDestroyed || !isAttachedToActivity()) {
                    return;
                }

                endProgress();

                if (details != null) {
                    final AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
                    builder.setTitle(mActivity.getResources().getString(R.string.details));
                    builder.setItems(details, null);
                    builder.setNeutralButton(R.string.details_ok, null);
                    builder.show();
                } else {
                    ToastUtils.showToast(R.string.details_failure, Toast.LENGTH_SHORT);
                }
            }
        };
        mDetailsTask.execute(new Void[0]);
    }

    @Override
    public String getFragmentName() {
        return GALLERY_NAME;
    }

    @Override
    public String getGAName() {
        return GALLERY_NAME;
    }

    /**
     * Only stores the intent and the return flag. The GUID, notebook and position extras are read
     * later from mIntent by initializeAdapter on the executor.
     */
    @Override
    public boolean handleIntent(final Intent intent) {
        mIntent = intent;

        if (intent != null) {
            mLaunchNoteViewOnExit = intent.getBooleanExtra(EXTRA_RETURN_TO_NOTEVIEW,
                    false);
        }

        return true;
    }

    /**
     * Replaces any running share task and the previous ShareUtils before creating new ones, so
     * only the latest request can show a share dialog.
     */
    public void handleShare(final ItemData data) {
        LOGGER.info("handleShare::");
        if (mShareTask != null) {
            mShareTask.cancel(true);
        }
        if (mShareUtils != null) {
            mShareUtils.onDestroy();
        }
        mShareUtils = new ShareUtils(mActivity, getAccount());
        mShareTask = new AsyncTask<Uri, Void, Uri>() {
            @Override
            public void onCancelled() {
                endProgress();
            }

            @Override
            public void onPreExecute() {
                super.onPreExecute();
                startProgress();
            }

            @Override
            @Nullable
            public Uri doInBackground(final Uri... args) {

                Uri uri = null;
                // Only when the item has a data URI is the file at mFilePath passed to the app's
                // FileSharing component for a read-only share URI. A null result leads to the
                // failure toast in onPostExecute.
                if (data.mDataUri != null) {
                    uri = Components.INSTANCE.find(GalleryFragment.this, AppComponent.class).fileSharing().share(new File(data.mFilePath), FileSharing.Mode.READ);
                }
                return uri;
            }

            @Override
            public void onPostExecute(@Nullable Uri uri) {
                if (mIsDestroyed || !isAttachedToActivity()) {
                    return;
                }

                endProgress();
                if (uri == null || data == null) {
                    endProgress();
                    mShareUtils.showFailureToast();
                } else {
                    // Don't set data Uri so that mime type doesn't get over-ridden by stream's extension
                    String mimeType = data.mMimeType;
                    final Intent shareIntent = new Intent();
                    shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    if (mimeType == null) {
                        mimeType = "image/jpeg";
                    }
                    Uri iconUri = null;
                    // Any MIME type containing "text" is shared as plain EXTRA_TEXT holding the
                    // URI string, with no stream and no icon. Every other type is sent as
                    // EXTRA_STREAM.
                    if (mimeType.contains("text")) {
                        shareIntent.setAction(Intent.ACTION_SEND);
                        shareIntent.setType(mimeType);
                        shareIntent.putExtra(Intent.EXTRA_TEXT, uri.toString());
                    } else {
                        // On Android N and above, share a FileProvider uri of a copy in the external cache dir
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            final String srcFilePath = data.mFilePath;
                            final String srcFileName = data.mFileName;
                            // The copy below needs both a source path and a target file name. If
                            // either is empty, the share stops with the failure toast.
                            if (TextUtils.isEmpty(srcFilePath) || TextUtils.isEmpty(srcFileName)) {
                                endProgress();
                                mShareUtils.showFailureToast();
                                return;
                            }
                            final File sourceFile = new File(srcFilePath);
                            // The copy keeps the original file name in the external cache
                            // directory. The stream URI is then replaced by a FileProvider URI for
                            // that copy, and read access is granted to one fixed package.
                            final File distFile = new File(mActivity.getExternalCacheDir(), srcFileName);
                            FileUtils.copyFile(sourceFile, distFile);
                            uri = FileProvider.getUriForFile(mActivity, "com.obnevio.everconnection", distFile);
                            mActivity.grantUriPermission("com.tencent.mm", uri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        }
                        shareIntent.setAction(Intent.ACTION_SEND);
                        shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
                        shareIntent.setType(mimeType);
                        iconUri = uri;
                    }
                    // The icon URI is only set for stream shares. For text shares it stays null.
                    mShareUtils.showShareDialog(shareIntent, true, null, null, mimeType, iconUri);
                }
            }
        };
        mShareTask.execute(new Uri[0]);
    }

    /**
     * Works out a resource URI on a background thread, then continues in handleSkitchv11 on the UI
     * thread. The shared spinner is shown and hidden directly, because onPreExecute and
     * onPostExecute run on the UI thread.
     */
    public void handleSkitch(final ItemData data) {
        new AsyncTask<ItemData, Void, ItemData>() {
            @Override
            public void onPreExecute() {
                mSpinner.show();
            }

            @Override
            public ItemData doInBackground(ItemData... itemDatas) {

                if (itemDatas == null || itemDatas.length == 0) {
                    return null;
                }
                final ItemData data = itemDatas[0];
                // Removes every "/data" from the data URI, which turns ".../resources/abc/data"
                // into ".../resources/abc". That form is what getResourceHashHex is given when the
                // item has no stored hash.
                final Uri myUri = Uri.parse(data.mDataUri.toString().replace("/data", ""));
                // Builds the note-scoped resource URI: the personal or linked notes content URI,
                // then the current note GUID, "/resources/", and the hash. For example,
                // "guid1/resources/ff00" is appended for a personal note.
                data.mHashUri = Uri
                        .withAppendedPath(
                                data.mLinked ? EvernoteContract.LinkedNotes.CONTENT_URI
                                        : EvernoteContract.Notes.CONTENT_URI_ACTIVE,
                                mNoteGuid + "/resources/"
                                        + (TextUtils.isEmpty(data.mResourceHash) ? ResourcesHelper.getResourceHashHex(
                                        getAccount(),
                                        myUri) : data.mResourceHash));
                return data;
            }

            @Override
            public void onPostExecute(ItemData data) {
                super.onPostExecute(data);
                mSpinner.hide();
                if (data == null) {
                    return;
                }
                handleSkitchv11(data);
            }
        }.execute(data);

    }

    /**
     * Prefers the hash-based URI as the markup source and falls back to the data URI. A new
     * picture file becomes the output. The current page is saved into mIntent before launching, so
     * the reload after saving returns to it.
     */
    public void handleSkitchv11(final ItemData data) {
        LOGGER.info("handleSkitch::uri " + data.mDataUri);
        try {
            if (data.mHashUri != null) {
                mSourceUri = data.mHashUri;
            } else {
                mSourceUri = data.mDataUri;
            }

            mResultUri = Utils.createNewPictureFile(true);

            mLinked = data.mLinked;
            // A null output file means no place to write the result, so only a toast is shown and
            // the markup activity is not started.
            if (mResultUri == null) {
                Toast.makeText(mActivity, R.string.no_pic_captured,
                        Toast.LENGTH_LONG).show();
            } else {
                final Intent markupIntent = new Intent(
                        "com.evernote.skitch.ACTION_INNER_MARKUP_IMAGE");
                markupIntent.setClass(mActivity, ImageMarkupActivity.class);
                Global.accountManager().putAccount(markupIntent, getAccount());
                markupIntent.setDataAndType(mSourceUri, "image/*");
                markupIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                markupIntent.putExtra("com.evernote.skitch.EXTRA_OUTPUT", mResultUri);
                mIntent.putExtra(EXTRA_IMAGE_POSITION, mViewPager.getCurrentItem());
                mActivity.startActivityForResult(markupIntent, REQUEST_CODE_MARKUP);
                LOGGER.info("handleskitch mSourceUri = " + mSourceUri + " mResultUri = " + mResultUri);
            }
        } catch (final Exception ex) {
            mResultUri = null;
            mSourceUri = null;
            mLinked = false;

            Toast.makeText(mActivity, R.string.no_activity_found,
                    Toast.LENGTH_SHORT).show();
            LOGGER.error("exception during skitch,", ex);
        }
    }

    /**
     * Always returns false. Each recognised action either queues a reload on the executor or ends
     * the screen.
     */
    @Override
    public boolean handleSyncEvent(final Context context, final Intent intent) {
        final String action = intent.getAction();

        if ("com.obnevio.everconnection.action.NOTE_UPLOADED".equals(action)) {
            LOGGER.debug("handleSyncEvent():: action =" + action);
            final int noteType = intent.getIntExtra("note_type", -1);
            // Only note types 1 and 2 cause a reload, and only when the old GUID equals the note
            // on screen. Uploads of other notes are ignored.
            if (noteType == 1 || noteType == 2) {
                final String oldguid = intent.getStringExtra("old_guid");
                final String newguid = intent.getStringExtra("guid");
                LOGGER.debug("handleSyncEvent():: oldguid = " + oldguid + " new guid = " + newguid + " currentguid = " + mNoteGuid);
                if (oldguid != null && oldguid.equals(mNoteGuid)) {

                    startProgress();

                    // Puts the linked notebook GUID back into mIntent because initializeAdapter
                    // reads it again to decide between the personal and linked helpers.
                    mIntent.putExtra("LINKED_NB", mLinkedNotebookGuid);

                    // A pending append position wins over the current page, so after an append the
                    // new last page opens. The value is used once and then reset.
                    if (mSkitchedImagePosition != -1) {
                        mIntent.putExtra(EXTRA_IMAGE_POSITION, mSkitchedImagePosition);
                        mSkitchedImagePosition = -1;
                    } else {

                        mIntent.putExtra(EXTRA_IMAGE_POSITION, mViewPager.getCurrentItem());
                    }

                    // Type 1 reloads under the new GUID from the "guid" extra. Type 2 keeps the
                    // old GUID.
                    if (noteType == 1) {
                        LOGGER.info("handleSyncEvent():: Note guid has been changed, reinitializing");
                        mIntent.putExtra("GUID", newguid);
                    } else {
                        LOGGER.info("handleSyncEvent():: Note has been updated, reinitializing");
                        mIntent.putExtra("GUID", oldguid);
                    }
                    // The reload runs on the single executor after any earlier loads. The finally
                    // block makes sure endProgress matches the startProgress above even when
                    // initializeAdapter throws.
                    mBackgroundExecutor.submit(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                if (isAttachedToActivity()) {
                                    initializeAdapter();
                                }
                            } catch (Exception e) {
                                LOGGER.error("error in initializing adapter,", e);
                            } finally {
                                endProgress();
                            }
                        }
                    });
                }
            }
        } else if ("com.obnevio.everconnection.action.SAVE_NOTE_DONE".equals(action)) {
            LOGGER.debug("handleSyncEvent():: action =" + action);
            // Only reacts to note type 2 and reads the GUID from "note_guid", a different key from
            // the upload broadcast. The position logic is the same as above.
            if (intent.getIntExtra("note_type", -1) == 2) {
                final String guid = intent.getStringExtra("note_guid");
                LOGGER.debug("handleSyncEvent():: guid = " + guid + " currentguid = " + mNoteGuid);
                if (guid != null && guid.equals(mNoteGuid)) {

                    LOGGER.info("handleSyncEvent():: Note has been edited, reinitializing");

                    if (mSkitchedImagePosition != -1) {
                        mIntent.putExtra(EXTRA_IMAGE_POSITION, mSkitchedImagePosition);
                        mSkitchedImagePosition = -1;
                    } else {
                        mIntent.putExtra(EXTRA_IMAGE_POSITION, mViewPager.getCurrentItem());
                    }

                    startProgress();

                    mBackgroundExecutor.submit(new Runnable() {
                        @Override
                        public void run() {
                            try {

                                if (isAttachedToActivity()) {
                                    initializeAdapter();
                                }
                            } catch (Exception e) {
                                LOGGER.error("error in initializing adapter,", e);
                            } finally {
                                endProgress();
                            }

                        }
                    });
                }
            }
        } else if ("com.obnevio.everconnection.action.NOTE_DELETED".equals(action)) {

            // Any NOTE_DELETED broadcast ends the screen through the error dialog. No GUID is
            // compared on this path.
            LOGGER.info("handleSyncEvent():: note has been deleted");
            exitActivitywithError(R.string.note_not_found);

        }
        return false;
    }

    /**
     * Must run off the UI thread because it queries the database and blocks on notebook
     * restrictions. All view changes are posted to the UI thread at the end. Without a GUID or a
     * note list in mIntent it does nothing.
     */
    public
    @WorkerThread
    void initializeAdapter() throws Exception {
        if (mIsDestroyed || !isAttachedToActivity()) {
            LOGGER.error("initializeAdapter: fragment destroyed, cannot initialize");
            return;
        }
        if (mIntent != null) {
            // mLinked is only ever set to true here, never reset. A linked notebook GUID makes
            // every later markup on this screen use linked storage.
            mNoteGuid = mIntent.getStringExtra("GUID");
            mLinkedNotebookGuid = mIntent.getStringExtra("LINKED_NB");
            if (mLinkedNotebookGuid != null) {
                mLinked = true;
            }
            mMultipleNoteGuids = mIntent.getParcelableArrayListExtra(EXTRA_MULTIPLE_NOTE_GUIDS);
            String multipleNoteGuidStartuingUri = mIntent.getStringExtra(EXTRA_MULTIPLE_NOTE_GUID_STARTING_URI);
            mHasMultipleNotes = mMultipleNoteGuids != null && mMultipleNoteGuids.size() > 0;
            // The position from the intent is used as the start page. On the multi-note path it
            // can be overridden by a match on the starting resource GUID.
            int imagePosition = mIntent.getIntExtra(EXTRA_IMAGE_POSITION, -1);
            if (mNoteGuid != null && mHasMultipleNotes) {
                mHasMultipleNotes = false;
                mMultipleNoteGuids = null;
            }

            if (mNoteGuid != null || mHasMultipleNotes) {
                List<Uri> notesUri = null;
                if (this.mNoteGuid != null) {
                    NotesHelper helper = null;

                    try {
                        boolean ret = false;
                        final boolean isLinkedNote;

                        // An empty or null linked notebook GUID selects the personal notes helper.
                        // Otherwise the linked helper is used with the linked notes URI.
                        if (TextUtils.isEmpty(this.mLinkedNotebookGuid)) {
                            isLinkedNote = false;
                            helper = new NotesHelper(getAccount());
                            ret = helper.createList(EvernoteContract.Notes.CONTENT_URI_ACTIVE.buildUpon().appendEncodedPath(this.mNoteGuid).build());
                        }
                        else {
                            isLinkedNote = true;
                            helper = new LinkedNotesHelper(getAccount());
                            ret = ((LinkedNotesHelper) helper).createList(EvernoteContract.LinkedNotes.CONTENT_URI.buildUpon().appendEncodedPath(this.mNoteGuid).build());
                        }

                        // The lookup counts as a success only if createList succeeded, at least
                        // one row came back, and row 0 carries exactly the requested GUID.
                        int count = helper.getCount();
                        if (count == 0) {
                            LOGGER.error("createNoteHelper()::Cursor is null or 0 length");
                            ret = false;
                        } else {
                            String guid = helper.getGuid(0);
                            if (!this.mNoteGuid.equals(guid)) {
                                LOGGER.error("createNoteHelper()::Wrong note guid returned from NoteHelper");
                                ret = false;
                            }
                        }

                        // On failure, asks getUpdatedGuid whether this note now has a different
                        // GUID and repeats the lookup once with it, using the same personal or
                        // linked helper type. The updated GUID stays in mNoteGuid.
                        if (!ret) {
                            helper.clean();
                            // If not found, try to check whether this note has updated guid
                            String affectedGuid = EvernoteService.getUpdatedGuid(getAccount(),
                                    this.mNoteGuid, 0);
                            if (!TextUtils.isEmpty(affectedGuid)
                                    && !affectedGuid.equals(this.mNoteGuid)) {
                                this.mNoteGuid = affectedGuid;
                                if (!isLinkedNote) {
                                    helper = new NotesHelper(
                                            getAccount());
                                    ret = helper
                                            .createList(EvernoteContract.Notes.CONTENT_URI_ACTIVE
                                                    .buildUpon()
                                                    .appendEncodedPath(
                                                            this.mNoteGuid)
                                                    .build());
                                } else {
                                    helper = new LinkedNotesHelper(
                                            getAccount());
                                    ret = ((LinkedNotesHelper) helper)
                                            .createList(EvernoteContract.LinkedNotes.CONTENT_URI
                                                    .buildUpon()
                                                    .appendEncodedPath(
                                                            this.mNoteGuid)
                                                    .build());
                                }
                                if (helper.getCount() == 0) {
                                    LOGGER.error("createNoteHelper()::Cursor is still null or 0 length");
                                    ret = false;
                                }
                            }
                        }
                        // For linked notes, the notebook restrictions are fetched by blocking on
                        // the call's result. That is acceptable only because this method runs on
                        // the worker thread.
                        if (ret) {
                            NotebookRestrictions nbRestrictions = null;
                            if (isLinkedNote) {
                                nbRestrictions = PermissionsHelper.getNotebookRestrictions(
                                        getAccount(), this.mLinkedNotebookGuid)
                                        .blockingGet();
                                this.mLinkedNotebookRestrictions = new HashMap<>();
                                this.mLinkedNotebookRestrictions
                                        .put(this.mLinkedNotebookGuid, nbRestrictions);
                            }
                            this.mPermissions = PermissionsHelper.getPermissions(
                                    helper.getNoteRestrictions(0), nbRestrictions, isLinkedNote);
                            this.mReadOnly = this.mPermissions.mNoUpdateContent;
                        }


                        // A lookup that still fails after the retry ends the screen through the
                        // error dialog. The finally block below still closes the helper cursor.
                        if (!ret) {
                            LOGGER.error("createNoteHelper()::Some problem in DB creation");
                            exitActivitywithError(R.string.operation_failed);
                            return;
                        } else {
                            ContentClass cs = helper.getContentClassObject(0);
                            mNoteEditable = cs.isEmpty()
                                    || ContentClass.SKITCH.equals(cs);
                            mNoteTitle = helper.getTitle(0);

                            // Collects the data URIs of row 0's resources, keeping only rows whose
                            // ink_signature column is null.
                            notesUri = helper.getImageDataUris(0, "ink_signature IS NULL ");
                        }
                    } finally {
                        if (helper != null) {
                            helper.closeCursor();
                        }
                    }
                } else {
                    // Multi-note path: the GUIDs are split by their linked flag and each group is
                    // queried separately, so the resulting list holds all personal resources
                    // before all linked ones.
                    notesUri = new ArrayList<>();
                    final int count = mMultipleNoteGuids.size();
                    final StringBuilder originNoteSelection = new StringBuilder();
                    final StringBuilder linkedNoteSelection = new StringBuilder();
                    boolean hasOriginNote = false, hasLinkedNote = false, isFirstLinkedNote = true;
                    // Builds two comma-separated, quoted GUID lists for SQL IN clauses: one for
                    // personal notes, one for linked notes. For linked notes a comma goes before
                    // every entry but the first, so a and b give "'a','b'". Personal notes are
                    // joined the same way.
                    for (int i = 0; i < count; i++) {
                        GalleryNoteInformation noteInformation = mMultipleNoteGuids.get(i);
                        if (noteInformation.mIsLinked) {
                            linkedNoteSelection.append(isFirstLinkedNote ? "" : ",");
                            isFirstLinkedNote = false;
                            hasLinkedNote = true;
                            linkedNoteSelection.append("'");
                            linkedNoteSelection.append(noteInformation.mNoteGuid);
                            linkedNoteSelection.append("'");
                        } else {
                            hasOriginNote = true;
                            originNoteSelection.append(originNoteSelection.length() > 0 ? "," : "");
                            originNoteSelection.append("'");
                            originNoteSelection.append(noteInformation.mNoteGuid);
                            originNoteSelection.append("'");
                        }
                    }
                    int startIndex = -1;
                    // Each query is ordered by note_guid. startIndex records the first resource
                    // whose GUID equals the starting value. For example, with three personal
                    // resources and two linked ones, a match on the second linked resource gives
                    // index 4.
                    if (hasOriginNote) {
                        final String originSelection = "note_guid IN ( " + originNoteSelection + " )";
                        Cursor cursor = getAccount().getQueryHelper()
                                .query(EvernoteContract.Resources.CONTENT_URI,
                                        new String[]{"guid"}, originSelection, null, "note_guid");
                        try {
                            if (cursor != null && cursor.moveToFirst()) {
                                do {
                                    String resourceGuid = cursor.getString(0);
                                    notesUri.add(EvernoteContract.ResourceDataUris.data(getAccount().info().getUserId(), false, resourceGuid));
                                    if (multipleNoteGuidStartuingUri != null && startIndex == -1 && multipleNoteGuidStartuingUri.equals(resourceGuid)) {
                                        startIndex = notesUri.size() - 1;
                                    }
                                } while (cursor.moveToNext());
                            }
                        } finally {
                            if (cursor != null) {
                                cursor.close();
                            }
                        }
                    }
                    if (hasLinkedNote) {
                        final String linkedSelection = "note_guid IN ( " + linkedNoteSelection + " )";
                        Cursor cursor = getAccount().getQueryHelper()
                                .query(EvernoteContract.LinkedResources.CONTENT_URI,
                                        new String[]{"guid"}, linkedSelection, null, "note_guid");
                        try {
                            if (cursor != null && cursor.moveToFirst()) {
                                do {
                                    String resourceGuid = cursor.getString(0);
                                    notesUri.add(EvernoteContract.ResourceDataUris.data(getAccount().info().getUserId(), true, resourceGuid));
                                    if (multipleNoteGuidStartuingUri != null && startIndex == -1 && multipleNoteGuidStartuingUri.equals(resourceGuid)) {
                                        startIndex = notesUri.size() - 1;
                                    }
                                } while (cursor.moveToNext());
                            }
                        } finally {
                            if (cursor != null) {
                                cursor.close();
                            }
                        }
                    }
                    // A matched starting resource overrides the intent position. An empty result
                    // becomes null, so the check below ends the screen with the cannot-load error.
                    if (notesUri.size() > 0) {
                        // If there are resources from multiple selected notes, start the position with the selected uri.
                        imagePosition = (startIndex != -1) ? startIndex : imagePosition;
                    } else {
                        notesUri = null;
                    }
                }

                if (mNoteEditable && mIntent.getBooleanExtra(EXTRA_NOTE_NOT_EDITABLE, false)) {
                    mNoteEditable = false;
                }

                if ((notesUri != null) && (notesUri.size() != 0)) {


                    // Final copies for the UI runnable. The list is handed to the adapter only on
                    // the UI thread.
                    final int imageposition = imagePosition;
                    final List<Uri> uriList = notesUri;
                    mActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (!isAttachedToActivity()) {
                                // fragment has been destroyed, cannot initialize
                                return;
                            }
                            // The adapter receives the new list before it is first attached, so
                            // the pager never binds to an empty adapter. Later reloads reuse the
                            // attached adapter.
                            mViewAdapter.notifyDataSetChanged(uriList);

                            if (mViewPager.getAdapter() == null) {
                                mViewPager.setAdapter(mViewAdapter);
                            }

                            LOGGER.debug("initializeAdapter():: imagePosition = " + imageposition);

                            int position = imageposition;
                            // A position of 0 or less also tries EXTRA_START_URI. An explicit 0
                            // can therefore be replaced by the start URI's position when that
                            // extra exists.
                            if (position <= 0) {
                                if (mIntent.hasExtra(EXTRA_START_URI)) {
                                    LOGGER.debug("initializeAdapter():: EXTRA_START_URI = " + mIntent.getParcelableExtra(EXTRA_START_URI));
                                    position = mViewAdapter.getItemPosition(mIntent.getParcelableExtra(EXTRA_START_URI));
                                    LOGGER.debug("initializeAdapter():: imagePosition from EXTRA_START_URI = " + position);
                                }
                            }
                            // Out-of-range values are skipped and the pager keeps its current
                            // page. For example, with 5 URIs, only positions 0 to 4 are applied.
                            if (position >= 0 && position <= (uriList.size() - 1)) {

                                mViewPager.setCurrentItem(position);
                            }
                        }
                    });
                } else {
                    LOGGER.error("notes uri is null or 0, exiting gallery");
                    exitActivitywithError(R.string.image_cannot_be_loaded);
                }
            }
        }
    }

    public boolean isNoteEditable() {
        return mNoteEditable;
    }

    /**
     * For a successful markup, parses the optional RESOURCE JSON into mResultResource. A resource
     * without a URI counts as a parse failure: it is reported as data loss, the result is dropped,
     * and no dialog appears. Without a RESOURCE extra, the dialogs use mResultUri instead.
     */
    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        if (requestCode == REQUEST_CODE_MARKUP && resultCode == Activity.RESULT_OK) {
            if (data != null && data.hasExtra("RESOURCE")) {
                final String resource_data = data.getStringExtra("RESOURCE");
                if (resource_data != null) {
                    try {
                        final JSONObject json = new JSONObject(resource_data);
                        mResultResource = new DraftResource(json);

                        if (mResultResource.getUri() == null) {
                            throw new IllegalArgumentException("Invalid parameters: Passed resource JSON is missing the URI.");
                        }
                    } catch (final Exception e) {
                        LOGGER.error("onActivityResult()::REQUEST_CODE_MARKUP::failed to parse JSON", e);
                        SystemUtils.reportException(new DataLossException(e));
                        mResultResource = null;
                        return;
                    }
                }
            }
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (!isAttachedToActivity()) {
                        return;
                    }
                    // Dialog 307 is posted through the handler. An existing instance is removed
                    // first, so the dialog is rebuilt and reflects the current state.
                    if (mMarkingUp) {
                        removeDialog(307);
                    }

                    showDialog(307);
                    mMarkingUp = true;
                }
            });
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onConfigurationChanged(final Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Rebinds the pages after a rotation or other configuration change through the adapter's
        // boolean overload.
        mViewAdapter.notifyDataSetChanged(true);
    }

    @Override
    public Dialog onCreateDialog(final int id) {

        switch (id) {
            // replace or append the marked-up image
            case 307: {

                // The positive button replaces the original resource and the negative button
                // appends a new one. Both run the database work on a new thread while dialog 309
                // shows. Cancelling leads to the discard confirmation 308.
                return new AlertDialog.Builder(mActivity)
                        .setTitle(R.string.replace_res_title)
                        .setCancelable(true)
                        .setPositiveButton(R.string.replace_res_btn,
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(final DialogInterface dialog,
                                                        final int which) {
                                        mMarkingUp = false;
                                        removeDialog(307);
                                        new Thread(new Runnable() {
                                            @Override
                                            public void run() {
                                                try {
                                                    if (!isAttachedToActivity()) {
                                                        // fragment has been destroyed, cannot initialize
                                                        return;
                                                    }

                                                    // Only a file-scheme output replaces the source. For
                                                    // any other scheme, nothing is written but dialog
                                                    // 309 is still removed.
                                                    if (ContentResolver.SCHEME_FILE.equals(mResultUri
                                                            .getScheme())) {
                                                        // The source resource is read back from the database
                                                        // through mSourceUri, which is the hash-based URI
                                                        // when handleSkitchv11 found one.
                                                        final DraftResource srcResource = DraftEditHelper.fetchResourceFromDB(mSourceUri, mLinked, mActivity);
                                                        final DraftEditHelper helper = new DraftEditHelper(
                                                                mNoteGuid, mLinkedNotebookGuid, mLinked,
                                                                getAccount().info());

                                                        // A resource parsed from the markup result is
                                                        // preferred and cleared once used. Otherwise a bare
                                                        // resource is built from the output file URI.
                                                        if (mResultResource != null) {
                                                            helper.replaceResource(mActivity,
                                                                    srcResource, mResultResource, getAccount().info());
                                                            mResultResource = null;
                                                        } else {
                                                            DraftResource dstResource = new DraftResource(mResultUri, null, null);
                                                            helper.replaceResource(mActivity,
                                                                    srcResource, dstResource, getAccount().info());
                                                        }

                                                    }
                                                    removeDialog(309);
                                                } catch (final NoteSizeRequiresUpgradeException e) {
                                                    LOGGER.error("note size requires premium,", e);

                                                    mHandler.post(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            if (!isAttachedToActivity()) {
                                                                return;
                                                            }
                                                            removeDialog(309);
                                                            SystemUtils.reportException(new Exception("Hit NoteSizeRequiresUpgradeException in GalleryFragment's NegativeButton"));
                                                        }
                                                    });
                                                } catch (MaxNoteSizeReachedException e) {
                                                    LOGGER.error("note size would exceed max length,", e);
                                                    mHandler.post(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            if (!isAttachedToActivity()) {
                                                                return;
                                                            }
                                                            removeDialog(309);
                                                            ToastUtils.showToast(
                                                                    R.string.note_size_exceeded,
                                                                    Toast.LENGTH_SHORT);
                                                        }
                                                    });
                                                } catch (final Exception e) {
                                                    LOGGER.error("replaceResource(),", e);

                                                    mHandler.post(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            if (!isAttachedToActivity()) {
                                                                return;
                                                            }
                                                            removeDialog(309);
                                                            if (mActivity != null) {
                                                                ToastUtils.showToast(R.string.operation_failed, Toast.LENGTH_LONG);
                                                            }
                                                        }
                                                    });
                                                }

                                            }
                                        }).start();
                                        showDialog(309);

                                    }
                                }).setNegativeButton(R.string.add_res_btn,
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(final DialogInterface dialog,
                                                        final int which) {
                                        mMarkingUp = false;
                                        removeDialog(307);
                                        new Thread(new Runnable() {
                                            @Override
                                            public void run() {
                                                try {
                                                    if (!isAttachedToActivity()) {
                                                        // fragment has been destroyed, cannot initialize
                                                        return;
                                                    }

                                                    String filePath = mResultUri.toString();
                                                    if (filePath.indexOf("file:/") != -1)
                                                        filePath = filePath.substring(7);
                                                    final long bitmapSize = new File(filePath).length();
                                                    // Records the item count, one past the last page
                                                    // index. After the save broadcast, handleSyncEvent
                                                    // opens the gallery at this index.
                                                    mSkitchedImagePosition = mViewAdapter.getCount();

                                                    final DraftEditHelper helper = new DraftEditHelper(
                                                            mNoteGuid, mLinkedNotebookGuid, mLinked,
                                                            getAccount().info());

                                                    final DraftResource newRes;
                                                    if (mResultResource != null) {
                                                        newRes = mResultResource;
                                                        mResultResource = null;
                                                    } else {
                                                        newRes = new DraftResource(mResultUri, null, null);
                                                    }

                                                    // The file size and whether the account can be
                                                    // upgraded decide, inside appendResource, whether
                                                    // the note-size exceptions caught below are thrown.
                                                    helper.appendResource(mActivity,
                                                            newRes, bitmapSize, getAccount().info().isUpgradeable());

                                                    removeDialog(309);
                                                } catch (final NoteSizeRequiresUpgradeException e) {
                                                    LOGGER.error("note size requires premium,", e);
                                                    // Clears the pending page so a later reload does not
                                                    // jump to a page that was never added.
                                                    mSkitchedImagePosition = -1;

                                                    mActivity.runOnUiThread(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            if (!isAttachedToActivity()) {
                                                                return;
                                                            }
                                                            removeDialog(309);
                                                            SystemUtils.reportException(new Exception("Hit NoteSizeRequiresUpgradeException in GalleryFragment's NegativeButton"));
                                                        }
                                                    });

                                                } catch (final MaxNoteSizeReachedException e) {
                                                    LOGGER.error("note size would exceed max length,", e);
                                                    mSkitchedImagePosition = -1;
                                                    mActivity.runOnUiThread(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            if (!isAttachedToActivity()) {
                                                                return;
                                                            }
                                                            removeDialog(309);
                                                            ToastUtils.showToast(
                                                                    R.string.note_size_exceeded,
                                                                    Toast.LENGTH_SHORT);
                                                        }
                                                    });
                                                } catch (final Exception e) {
                                                    LOGGER.error("appendResource(),", e);
                                                    mSkitchedImagePosition = -1;

                                                    mHandler.post(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            if (!isAttachedToActivity()) {
                                                                return;
                                                            }
                                                            removeDialog(309);
                                                            if (mActivity != null) {
                                                                ToastUtils.showToast(R.string.operation_failed, Toast.LENGTH_LONG);
                                                            }
                                                        }
                                                    });
                                                }
                                            }
                                        }).start();

                                        showDialog(309);
                                    }
                                })
                        .setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                // Cancelling the choice does not discard the markup right away. It
                                // asks for confirmation through dialog 308 first.
                                mMarkingUp = false;
                                showDialog(308);
                            }
                        }).create();
            }
            // confirm discarding the markup
            case 308: {
                return new AlertDialog.Builder(mActivity)
                        .setTitle(R.string.discard_markup_title)
                        .setMessage(R.string.discard_markup_text)
                        .setCancelable(true)
                        .setPositiveButton(R.string.ok,
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(final DialogInterface dialog,
                                                        final int which) {
                                        // Confirming only removes the dialog, which leaves the
                                        // markup output unused. Cancel goes back to the
                                        // replace-or-append choice in dialog 307.
                                        removeDialog(308);
                                    }
                                })
                        .setNegativeButton(R.string.cancel,
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(final DialogInterface dialog,
                                                        final int which) {
                                        removeDialog(308);
                                        showDialog(307);
                                    }
                                })
                        .setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                removeDialog(308);
                            }
                        })
                        .create();
            }

            // saving progress
            case 309: {
                // Cannot be cancelled, so the user waits until the replace or append thread
                // removes it.
                final ProgressDialog d = new ProgressDialog(mActivity);
                d.setMessage(mActivity.getString(R.string.saving));
                d.setIndeterminate(true);
                d.setCancelable(false);
                return d;
            }

            default:
                return null;
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Order matters here: the spinner must exist before startProgress, and the pager and
        // adapter must exist before the executor task reads them. The saved position is put into
        // mIntent before initializeAdapter reads it.
        super.onCreateView(inflater, container, savedInstanceState);
        mSpinner = createProgressDialog(mActivity);
        // Inflate the layout for this fragment
        final ViewGroup root = (ViewGroup) inflater
                .inflate(R.layout.gallery_layout, container, false);
        setToolbar(root.findViewById(com.obnevio.album.R.id.toolbar));
        mViewPager = root.findViewById(R.id.gallery_view_pager);
        mViewAdapter = new GalleryAdapter(container.getContext(), this, mViewPager);

        int pagerMargin = Utils.convertToPx(PAGE_MARGIN);
        mViewPager.setPageMargin(pagerMargin);

        // Tablets keep no extra pages around the current one. Phones keep mOffScreenpageLimit
        // pages on each side.
        if (mIsTablet) {
            mViewPager.setOffscreenPageLimit(0);
        } else {
            mViewPager.setOffscreenPageLimit(mOffScreenpageLimit);
        }

        // Restores the page and the markup round-trip fields. A saved position of -1 is ignored,
        // so the intent's own position stays in effect.
        if (savedInstanceState != null && !savedInstanceState.isEmpty()) {
            final int imagePosition = savedInstanceState.getInt(EXTRA_IMAGE_POSITION, -1);
            if (imagePosition != -1) {
                mIntent.putExtra(EXTRA_IMAGE_POSITION, imagePosition);
            }

            final String srcUri = savedInstanceState.getString(SRC_URL);
            if (srcUri != null) {
                mSourceUri = Uri.parse(srcUri);
            }

            final String dstUri = savedInstanceState.getString(DST_URL);
            if (dstUri != null) {
                mResultUri = Uri.parse(dstUri);
            }

            mResultResource = savedInstanceState.getParcelable(SI_DST_RESOURCE);
        }


        final Resources r = mActivity.getResources();
        mPremiumDialogStr = r.getString(R.string.note_size_exceeded_detailed);

        mShareUtils = new ShareUtils(mActivity, getAccount());
        // The initial load follows the same pattern as the sync reloads: spinner on, work on the
        // executor, spinner off in finally.
        startProgress();
        mBackgroundExecutor.submit(new Runnable() {
            @Override
            public void run() {
                try {
                    if (isAttachedToActivity()) {
                        initializeAdapter();
                    }
                } catch (Exception e) {
                    LOGGER.error("error in initializing adapter,", e);
                } finally {
                    endProgress();
                }
            }
        });

        // Every page selection goes through takePageChangeAction, which refreshes the title, the
        // menu, the timer and the loading state.
        mViewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {

            @Override
            public void onPageSelected(int index) {

                takePageChangeAction(index);
            }
        });

        return root;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The flag is set before anything is torn down, so AsyncTask callbacks that arrive during
        // teardown see it and return. shutdownNow also drops any queued reloads.
        mIsDestroyed = true;
        mViewAdapter.mLowResolutionBitmapCache.evictAll();
        if (mToggleTimer != null) {
            mToggleTimer.cancel();
        }

        if (mDetailsTask != null) {
            mDetailsTask.cancel(true);
        }

        if (mViewAdapter != null) {
            mViewAdapter.destroy();
        }

        if (mSpinner != null) {
            mSpinner.dismiss();
        }

        if (mShareUtils != null) {
            mShareUtils.onDestroy();
        }

        if (mBackgroundExecutor != null) {
            mBackgroundExecutor.shutdownNow();
        }

    }

    /**
     * Finishes first and then, if requested, opens the note view with the same "GUID" and
     * "LINKED_NB" keys that initializeAdapter reads. mNoteGuid may already hold an updated GUID.
     */
    @Override
    public void onHomeIconClicked() {
        mActivity.finish();

        if (mLaunchNoteViewOnExit) {
            final Intent intent = new Intent();
            intent.putExtra("LINKED_NB", mLinkedNotebookGuid);
            intent.putExtra("GUID", mNoteGuid);
            intent.setClass(mActivity.getApplicationContext(), NavigationManager.NoteView.getActivityClass());
            handleFragmentAction(intent);
        }
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        // Every action works on the current page's data. Missing data shows a failure toast and
        // still consumes the click.
        final ItemData data = mViewAdapter.getItemData();

        if (data == null) {
            LOGGER.error("onOptionsItemSelected() item data = null");
            ToastUtils.showToast(R.string.operation_failed,
                    Toast.LENGTH_SHORT);
            return true;
        }

        switch (item.getItemId()) {
            case R.id.ocr:
                // Clears any note the OCR engine was set to edit, then starts recognition on the
                // data URI string and logs a tracker event.
                OcrEngine.getInstance().setOcrEditNote(null);
                OcrEngine.getInstance().startIdentify(data.mDataUri.toString());
                GATracker.trackEvent("note", "click_ocr_btn", "photo_preview");
                return true;
            case R.id.skitch:
                handleSkitch(data);
                return true;
            case R.id.download: {
                final Uri uri = data.mDataUri;

                // Export uses the current note GUID and the item's own linked flag rather than
                // mLinked.
                exportResource(getAccount(), uri.toString(), mNoteGuid, data.mLinked);
                return true;
            }
            case R.id.share:
                handleShare(data);
                return true;
            case R.id.details:
                handleDetails(data);
                return true;

        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public int getOptionMenuResId() {
        return R.menu.gallery;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    @Deprecated
    public boolean shouldToolbarCastShadow() {
        return false;
    }

    @Override
    public void onPrepareOptionsMenuInternal(final Menu menu) {
        super.onPrepareOptionsMenuInternal(menu);

        mMenu = menu;
        if (menu == null) return;

        List<MenuItem> menuItems = ActionBarUtil.getMenuItemList(menu);

        // While the adapter is not initialized every item is hidden, so no action can run on an
        // empty gallery.
        boolean viewAdapterReady = mViewAdapter.isInitialized();
        final ItemData data = viewAdapterReady ? mViewAdapter.getItemData() : null;

        for (MenuItem item : menuItems) {
            // if the view adapter is not initialized, hide all the menu items
            if (!viewAdapterReady) {
                item.setVisible(false);
                continue;
            }

            switch (item.getItemId()) {
                case R.id.skitch: {
                    // Markup is offered only for an editable, writable note, an image item, and a
                    // bitmap that has finished loading.
                    if (data == null || !isNoteEditable() || mReadOnly) {
                        item.setVisible(false);
                        break;
                    }

                    if (!data.mImage) {
                        item.setVisible(false);
                        break;
                    }

                    item.setVisible(!data.mBitmapDirty);
                    break;
                }

                case R.id.details:
                case R.id.share:
                case R.id.download: {
                    if (data == null) {
                        item.setVisible(false);
                    } else {
                        item.setVisible(true);
                    }

                    // Hide download button on Chromebook
                    if (item.getItemId() == R.id.download && Global.features().isChromebook()) {
                        item.setVisible(false);
                    }
                    break;
                }
                // OCR is hidden here on every page, even though onOptionsItemSelected still
                // handles it.
                case R.id.ocr: {
                    item.setVisible(false);
                    break;
                }
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Rebuilds dialog 307 after the activity resumes while a markup choice is still open.
        if (mMarkingUp) {
            removeDialog(307);
            showDialog(307);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle si) {

        // Page 0 is not saved. On restore it therefore falls back to the intent position or the
        // EXTRA_START_URI lookup in initializeAdapter.
        final int currentItem = mViewPager.getCurrentItem();
        if (currentItem > 0) {
            si.putInt(EXTRA_IMAGE_POSITION, currentItem);
        }

        if (mSourceUri != null) {
            si.putString(SRC_URL, mSourceUri.toString());
        }

        if (mResultUri != null) {
            si.putString(DST_URL, mResultUri.toString());
        }

        if (mResultResource != null) {
            si.putParcelable(SI_DST_RESOURCE, mResultResource);
        }

        super.onSaveInstanceState(si);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Drops cached low-resolution bitmaps only for pages whose current view is a subsampling
        // image view. Entries for other pages stay cached.
        if (mViewAdapter != null && mViewAdapter.mLowResolutionBitmapCache != null) {
            for (int position = 0; position < mViewAdapter.getCount(); position++) {
                if (mViewPager.getCurrentView(position) instanceof SubsamplingScaleImageView) {
                    mViewAdapter.mLowResolutionBitmapCache.remove(position);
                } else {
                    continue;
                }
            }
        }
    }

    /**
     * Any existing timer is cancelled first. Passing false only cancels, which is how image
     * touches stop the pending toggle. Passing true schedules a new task TOGGLE_TIME milliseconds
     * later.
     */
    public void startActionBarToggleTimer(final boolean timerEnabled, final boolean startNow) {
        synchronized (mToggleLock) {
            if (mToggleTimer != null) {
                mToggleTimer.cancel();
                mToggleTimer = null;
            }

            if (timerEnabled) {
                mToggleTimer = new Timer();
                mToggleTimer.schedule(new ToggleTimerTask(this), TOGGLE_TIME);
            }
        }
    }

    /**
     * The counterpart of endProgress. It is posted to the UI thread and skipped when detached, so
     * executor code and broadcast handlers can call it.
     */
    public void startProgress() {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                LOGGER.debug("startProgress");
                if (!isAttachedToActivity()) {
                    return;
                }
                if (mSpinner != null) {
                    mSpinner.show();
                }
            }
        });
    }

    public void takePageChangeAction(int index) {

        // The title and the menu are refreshed and the toggle timer restarted on every page
        // change, including when the page has no data.
        updateScreenTitle(mViewAdapter.getCurrentTitle(index));

        final ItemData data = mViewAdapter.getItemData(index);
        if (data == null) {
            refreshToolbar();
            startActionBarToggleTimer(true, false);
            LOGGER.error("takePageChangeAction: data is null");
            return;
        }
        // Recomputes read-only mode from the stored permissions so the menu refresh below hides
        // markup on protected notes.
        mReadOnly = false;
        if (mPermissions != null && mPermissions.mNoUpdateContent) {
            mReadOnly = true;
        }

        refreshToolbar();
        startActionBarToggleTimer(true, false);
        final boolean dirty;
        // Reads the item's dirty flag under the item's own lock. A dirty bitmap shows the loading
        // toast; otherwise the toast is hidden.
        synchronized (data) {
            dirty = data.mBitmapDirty;
        }
        if (dirty) {
            mViewAdapter.showImageloadingToast();

        } else {
            mViewAdapter.hideImageloadingToast();
        }

        final View view = mViewPager.getCurrentView(index);
        TagInformation tag;
        // Without a page view or its TagInformation tag nothing more can be checked, so the
        // spinner is ended and the method returns.
        if (view == null) {
            endProgress();
            LOGGER.error("onPageSelected: view is null, cannot load hires");
            return;
        } else {
            if ((tag = ((TagInformation) view.getTag())) == null) {
                LOGGER.error("onPageSelected: tag information is null, cannot load hires into:" + view);
                endProgress();
                return;
            }
        }

        // we don't have to do anything here, but end the progress if we have not returned earlier
        synchronized (tag) {
            // Checked under the tag's lock. When the page holds a high-resolution image that is
            // not dirty, the spinner ends. Otherwise it stays up.
            if (!tag.mLowRes && !data.mBitmapDirty) {
                endProgress();
            }
        }
    }

    /**
     * Runs on the Timer thread, so it first checks attachment and then moves to the fragment's
     * handler for UI work.
     */
    public static class ToggleTimerTask extends TimerTask {
        public final GalleryFragment mGalleryFragment;

        public ToggleTimerTask(final GalleryFragment galleryFragment) {
            mGalleryFragment = galleryFragment;
        }

        @Override
        public void run() {
            if (!mGalleryFragment.isAttachedToActivity()) {
                return;
            }
            mGalleryFragment.mHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (!mGalleryFragment.isAttachedToActivity()) {
                        return;
                    }
                }
            });
        }
    }

    /**
     * Tapping a non-image item opens it in an outside viewer with read permission, after the URI
     * is added to the provider's whitelist. A failure shows the playback error toast. Every tap,
     * image or not, cancels the pending toggle timer.
     */
    public class ImageTouchListener implements OnImageTouchedListener {

        @Override
        public void onImageTouched() {
            ItemData data = mViewAdapter.getItemData();

            if (data != null && !data.mImage) {
                try {
                    final Intent viewIntent = new Intent(Intent.ACTION_VIEW);
                    viewIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    viewIntent.setDataAndType(data.mDataUri, data.mMimeType);
                    EvernoteProvider.addToWhitelistUri(data.mDataUri);
                    startActivity(viewIntent);
                } catch (final Exception ex) {
                    ToastUtils.showToast(
                            mActivity.getResources().getString(R.string.video_err),
                            Toast.LENGTH_SHORT);
                    LOGGER.error("video playback error,", ex);
                }
            }

            startActionBarToggleTimer(false, true);
        }
    }
}

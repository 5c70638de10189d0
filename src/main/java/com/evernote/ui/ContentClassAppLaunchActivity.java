/*
 * Opens a note's attachment in an external app chosen by content class, then saves what the app
 * returns. init reads the note and linked-notebook GUIDs and the content class from the Intent
 * extras, picks the app helper, and starts mDownloadResTask, which resolves the note's resource
 * URIs off the main thread. Its onPostExecute builds the helper's launch Intent and starts it, for
 * a result when the helper allows. onActivityResult then, on a new thread, either swaps the edited
 * file into the note or forwards the returned Intent, and both paths end in
 * exitActivityWithResult, which posts back to mHandler.
 */
package com.evernote.ui;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.ParcelFileDescriptor;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.evernote.android.arch.log.compat.Logger;
import com.evernote.client.LinkedNotebookRestrictionsUtil;
import com.evernote.client.SingleNoteShareClient;
import com.evernote.client.tracker.GATracker;
import com.evernote.edam.type.NotebookRestrictions;
import com.evernote.note.composer.draft.DraftEditHelper;
import com.evernote.publicinterface.thirdpartyapps.ContentClass;
import com.evernote.publicinterface.thirdpartyapps.ContentClassAppHelper;
import com.evernote.ui.helper.EvernoteAsyncTask;
import com.evernote.ui.helper.PermissionsHelper;
import com.evernote.ui.helper.Utils;
import com.evernote.util.ToastUtils;
import com.obnevio.everconnection.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class ContentClassAppLaunchActivity extends BetterActivity {

    public static final String GA_NAME = "ContentClassAppLaunchActivity";

    /**
     * GUID of the linked notebook the note belongs to, if any.
     */
    public String mLinkedNBGuid = null;
    /**
     * Used to download the note's resources, sent to the external app as the "note_guid" extra,
     * and used to locate the note when its resource is replaced.
     */
    public String mNoteGuid = null;

    /**
     * Starts as EMPTY so it is never null before init reads the extras; SKITCH selects the
     * replaceResource path in onActivityResult.
     */
    @NonNull
    public ContentClass mContentClass = ContentClass.EMPTY;
    /**
     * Null after init means the content class has no app helper, and init finishes the activity in
     * that case.
     */
    @Nullable
    public ContentClassAppHelper mContentClassAppHelper;

    /**
     * Resource URIs of the note, set in onPostExecute and kept across recreation; replaceResource
     * uses only the first one.
     */
    public ArrayList<Uri> mSrcUri;
    /**
     * New picture file created in init, which the external app is given as its output; null if
     * creating the file failed.
     */
    public Uri mResultUri;

    public static final String SI_SOURCE_URI = "SI_SOURCE_URI";
    public static final String SI_RESULT_URI = "SI_RESULT_URI";

    public static final boolean DEBUG = false;

    public static final Logger LOGGER = Logger.getLogger(ContentClassAppLaunchActivity.class);

    /**
     * Extras to add to the Intent for the external editor.
     */
    public static final String EXTRA_ADDITIONAL_EXTRAS = "additional_extras";
    @Nullable
    public Bundle mMoreExtras = null;
    /**
     * Created with the activity, so runnables posted from the worker threads run on the thread
     * that built the activity.
     */
    public final Handler mHandler = new Handler();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        LOGGER.debug("onCreate()");

        super.onCreate(savedInstanceState);
        // init may already have called finish; the layout is still set afterwards.
        init(savedInstanceState);

        setContentView(R.layout.skitch_image_activity);

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, final Intent data) {
        LOGGER.debug("onActivityResult()resultCode=" + resultCode + "::requestCode=" + requestCode);
        // Any result other than RESULT_OK closes the activity without saving.
        if (resultCode == RESULT_OK) {
            startProgressDialog();

            // SKITCH results replace the note's resource with the file at mResultUri; other
            // classes hand the returned Intent to saveNote. Both run off the main thread because
            // they block.
            if (ContentClass.SKITCH.equals(mContentClass)) {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        replaceResource(mSrcUri, mResultUri);
                    }
                }).start();
            } else {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        saveNote(data);
                    }
                }).start();
            }
        } else {
            finish();
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Shows a progress dialog while the edited content is saved.
     */
    public final void startProgressDialog() {
        // Dialog id 309 is shared with onCreateDialog and removed again in exitActivityWithResult.
        showDialog(309);
    }

    @Override
    public Dialog onCreateDialog(int id) {

        switch (id) {
            case 309: {
                final ProgressDialog progressDialog = new ProgressDialog(this);
                progressDialog.setMessage(getString(R.string.saving));
                progressDialog.setIndeterminate(true);
                // Not cancelable, so the dialog stays until exitActivityWithResult removes it.
                progressDialog.setCancelable(false);
                return progressDialog;
            }
        }
        return super.onCreateDialog(id);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Saving both URIs lets init restore them on recreation instead of creating a new file and
        // downloading again.
        if (mResultUri != null) {
            outState.putParcelable(SI_RESULT_URI, mResultUri);
        }
        if (mSrcUri != null) {
            outState.putParcelableArrayList(SI_SOURCE_URI, mSrcUri);
        }
        super.onSaveInstanceState(outState);
    }

    public final void init(Bundle savedInstanceState) {
        Bundle bundle = getIntent().getExtras();
        // Without extras there is no note to open, so the activity closes at once.
        if (bundle == null || bundle.isEmpty()) {
            finish();
            return;
        }

        mSrcUri = null;

        mLinkedNBGuid = bundle.getString("LINKEDNB_GUID");
        mNoteGuid = bundle.getString("NOTE_GUID");
        mMoreExtras = bundle.getBundle(EXTRA_ADDITIONAL_EXTRAS);

        // The content class is read from the same extras bundle and decides which helper, and so
        // which external app, is used.
        mContentClass = ContentClass.of(bundle);
        mContentClassAppHelper = mContentClass.getAppHelper();
        // No helper: send the user to the class's upsell Intent if there is one, otherwise show a
        // toast, and close either way.
        if (mContentClassAppHelper == null) {
            Intent intent = mContentClass.getUpsellIntent(this);
            if (intent != null) {
                startActivity(intent);
            } else {
                LOGGER.error("content class app launch activity tried to start, even when we don't support that content-class.");
                ToastUtils.showToast(R.string.no_activity_found);
            }
            finish();
            return;
        }

        // Only a first creation creates the output file and starts the download; a recreated
        // activity restores the same URIs so onActivityResult still points at the file the
        // external app wrote.
        if (savedInstanceState == null) {

            // TRACKER: track launching Skitch
            if (mContentClass.belongsTo(ContentClass.SKITCH)) {
                GATracker.trackEvent("internal_android_context", "ContentClassAppLaunchActivity", "skitch", 0);
            }

            try {
                mResultUri = Utils.createNewPictureFile(true);
                // The note counts as linked whenever a linked-notebook GUID was passed, even an
                // empty one.
                final boolean isLinked = !(mLinkedNBGuid == null);
                downloadRes(mNoteGuid, isLinked);
            } catch (Exception e) {
                ToastUtils.showToast(e.toString(), Toast.LENGTH_SHORT);
                mResultUri = null;
            }
        } else {
            mResultUri = savedInstanceState.getParcelable(SI_RESULT_URI);
            mSrcUri = savedInstanceState.getParcelableArrayList(SI_SOURCE_URI);
        }
    }

    public void downloadRes(String noteGuid, boolean isLinked) {
        // Arguments travel as Object varargs; doInBackground casts them back in this order: GUID,
        // then Boolean.
        mDownloadResTask.execute(noteGuid, isLinked);
    }

    public EvernoteAsyncTask<Object, Void, ArrayList<Uri>> mDownloadResTask = new EvernoteAsyncTask<Object, Void, ArrayList<Uri>>(this) {
        // Written in doInBackground and read in onPostExecute; stays null if fetching the app data
        // failed.
        public String appData = null;

        @Override
        public void onCancelled() {
            LOGGER.debug("onCancelled()::downloadRes");
            super.onCancelled();
            // Finishes only if the activity is not already leaving.
            if (!mbIsExited && !isFinishing()) {
                finish();
            }
        }

        @SuppressWarnings("unchecked")
        @Override
        public ArrayList<Uri> doInBackground(Object... params) {

            String noteGuid = (String) params[0];
            Boolean isLinked = (Boolean) params[1];

            // A failed app-data fetch is only logged; the launch goes on with appData null.
            try {
                appData = getAccount().notes().getContentClassAppData(noteGuid, isLinked);
            } catch (Exception e) {
                LOGGER.error("failed to fetch app data");
            }

            ArrayList<Uri> uriList = getAccount().notes().getResourceHashUris(noteGuid, isLinked);

            // A note with no resources yields null, which onPostExecute turns into an error toast
            // and finish.
            if (uriList == null || uriList.isEmpty()) {
                LOGGER.error("launch skitch error::getImageHashUris is null");
                return null;
            }

            final SingleNoteShareClient shareClient = getAccount().singleNoteShareClient();
            try {
                // A revoked single-note share aborts with null; any other refresh error is logged
                // and the download continues with the URIs already found.
                shareClient.updateNoteFromSingleNoteShare(noteGuid, false);
            } catch (Exception e) {
                if (shareClient.isSingleNoteRevoked(e)) {
                    return null;
                }
                LOGGER.error("Error downloading::" + noteGuid + e.toString(), e);
            }

            // Each URI is opened for reading and closed at once only to check it is reachable; if
            // any one fails, the whole result is null.
            for (Uri uri : uriList) {
                ParcelFileDescriptor source = null;

                try {
                    source = getApplicationContext().getContentResolver().openFileDescriptor(uri,
                            "r");
                } catch (Exception e) {
                    LOGGER.error("Error downloading::" + uriList + e.toString(), e);
                } finally {
                    if (source != null) {
                        try {
                            source.close();
                        } catch (IOException e) {
                            LOGGER.error("failed to close file descriptor", e);
                        }
                    }
                }

                if (source == null) {
                    return null;
                }
            }

            return uriList;
        }

        @Override
        public void onPostExecute(ArrayList<Uri> attrs) {
            LOGGER.debug("onPostExecute()::downloadRes");
            super.onPostExecute(attrs);
            // Nothing is launched once the activity is leaving.
            if (mbIsExited || isFinishing()) {
                return;
            }

            // The toast text depends on network reachability: unreachable network gives the
            // network message, otherwise the generic load error.
            if (attrs == null) {
                ToastUtils.showToast(
                        getString(Utils.isNetworkUnreachable(getApplicationContext())
                                ? R.string.network_is_unreachable
                                : R.string.note_load_error_msg),
                        Toast.LENGTH_LONG);
                finish();
                return;
            }
            mSrcUri = attrs;

            try {
                // downloadRes is only reached after init has checked that the helper is non-null.
                @Nullable final ContentClassAppHelper helper = mContentClassAppHelper;
                Intent intent = helper.getLaunchIntent(getApplicationContext(),
                        mSrcUri,
                        mResultUri,
                        appData);
                intent.putExtra("note_guid", mNoteGuid);
                if (mMoreExtras != null) {
                    // Extras passed in under EXTRA_ADDITIONAL_EXTRAS are merged into the launch
                    // Intent and can overwrite keys set above.
                    intent.putExtras(mMoreExtras);
                }

                // TRACKER: track opening Samsung S Note from Evernote
                if (mContentClass.equals(ContentClass.SAMSUNG_SNOTE)) {
                    GATracker.trackEvent("internal_android", "SNote", "openSNoteFromEN", 1);
                }
                // When the helper allows a result, onActivityResult receives it later; otherwise
                // the app is started without one and this activity closes right away.
                if (helper.canStartForResult(intent)) {
                    startActivityForResult(intent, 0);
                } else {
                    startActivity(intent);
                    finish();
                }

            } catch (Exception e) {
                /**
                 * if user doesn't have apps to handle these files, we would
                 * give them offer.
                 */
                final Intent intent = mContentClass.getUpsellIntent(ContentClassAppLaunchActivity.this);
                if (intent != null) {
                    startActivity(intent);
                } else {
                    ToastUtils.showToast(R.string.no_activity_found, Toast.LENGTH_LONG);
                }
                LOGGER.info("Failed to open note resource", e);
                finish();
            }
        }
    };

    public void saveNote(Intent returnIntent) {
        // Runs on a worker thread from onActivityResult; a result without extras counts as a
        // failure.
        if (returnIntent == null || returnIntent.getExtras() == null) {
            LOGGER.error("saveNote()::result intent or its extras is null");
            exitActivityWithResult(false);
            return;
        }
        // blockingGet waits for the restrictions, which is acceptable only because this runs off
        // the main thread.
        final NotebookRestrictions notebookRestrictions = PermissionsHelper.getNotebookRestrictions(getAccount(), mLinkedNBGuid).blockingGet();
        final boolean isWritable = LinkedNotebookRestrictionsUtil.isNotebookWritable(notebookRestrictions);
        if (isWritable) {
            // Only the action and extras of the returned Intent are forwarded; its data URI,
            // component and flags are not copied.
            Intent intent = new Intent(returnIntent.getAction());
            intent.putExtras(returnIntent.getExtras());
            startActivity(intent);
            exitActivityWithResult(true);
        } else {
            ToastUtils.showToast(getString(R.string.linked_notebook_no_access),
                    Toast.LENGTH_LONG);
            exitActivityWithResult(false);
        }
    }

    public void replaceResource(final List<Uri> imageUris, final Uri resultUri) {
        boolean success = false;

        if (imageUris == null) {
            LOGGER.error("Unable to replace resource -- source URI is null.");
            exitActivityWithResult(false);
            return;
        }

        // Network access is allowed only when a non-empty linked-notebook GUID is set.
        boolean allowInternet = !TextUtils.isEmpty(mLinkedNBGuid);

        try {
            // Only the first source URI is replaced, with the file at resultUri; any exception
            // leaves success false.
            String attachmentResult = DraftEditHelper.replaceResource(mNoteGuid,
                    mLinkedNBGuid,
                    imageUris.get(0),
                    resultUri,
                    allowInternet,
                    this,
                    getAccount().info());
            LOGGER.debug("swapped resource and got result: " + attachmentResult);
            success = true;
        } catch (Exception e) {
            LOGGER.error("replaceResource()::error=", e);
        }

        exitActivityWithResult(success);
    }

    public final void exitActivityWithResult(final boolean success) {
        // Callers run on worker threads, so dialog removal, setting the result and finish are
        // posted to the main thread.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // When the activity has already exited, only finish runs: no dialog removal,
                // result or toast.
                if (!mbIsExited) {
                    removeDialog(309);

                    if (success) {
                        setResult(RESULT_OK);
                        ToastUtils.showToast(R.string.uploading_note_started, Toast.LENGTH_LONG);
                    } else {
                        setResult(RESULT_CANCELED);
                        ToastUtils.showToast(R.string.operation_failed, Toast.LENGTH_LONG);
                    }
                }
                finish();
            }
        });
    }

}

/*
 * Collects the app's logs into a zip on a background thread and offers the zip for sharing.
 * onPreExecute shows a cancelable progress dialog on an activity held only by weak reference.
 * doInBackground appends a support summary to a shared text buffer and zips the logs.
 * onPostExecute closes the dialog and, when a file came back, builds a send intent with the buffer
 * as its text and the zip as its stream. attachActivity lets a recreated activity take over the
 * running task.
 */
package com.evernote.util;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;

import androidx.annotation.UiThread;
import androidx.core.content.FileProvider;

import com.evernote.AppComponent;
import com.evernote.Evernote;
import com.evernote.android.arch.dagger.component.Components;
import com.evernote.android.arch.log.compat.Logger;
import com.evernote.android.permission.sharing.FileSharing;
import com.evernote.ui.BetterActivityInterface;
import com.evernote.ui.helper.ShareUtils;
import com.obnevio.everconnection.R;

import java.io.File;
import java.lang.ref.WeakReference;

public class SendLogTask extends AsyncTask<Void, Void, File> {
    public static final Logger LOGGER = Logger.getLogger(SendLogTask.class);

    /**
     * Weak so the task does not keep a finished activity alive. Every use checks it for null, and
     * most also check isExited, before touching the UI.
     */
    public WeakReference<BetterActivityInterface> mActivityWeakRef;
    public ProgressDialog mProgressDialog;
    /**
     * Filled on the background thread and read on the main thread after completion. The support
     * summary placed here becomes the share intent's text.
     */
    public StringBuilder mStringBuilder = new StringBuilder();
    public boolean mPreExecuteCalled;

    /**
     * The application context outlives any activity, so string lookups, file copies and URI grants
     * still work after the activity is gone.
     */
    public Context mAppContext;

    public SendLogTask(BetterActivityInterface activity) {
        mActivityWeakRef = new WeakReference<>(activity);
        mAppContext = Evernote.getEvernoteApplicationContext();
    }

    private void cancelSendLogTask() {
        // Triggered by the dialog's cancel listener. Per AsyncTask, cancel(true) interrupts the
        // background work and skips onPostExecute, so nothing is shared.
        if (this.getStatus() == Status.RUNNING) {
            this.cancel(true);
        }
    }

    private void showProgressDialog(String message) {
        BetterActivityInterface activity = mActivityWeakRef.get();
        if (activity == null || activity.isExited()) {
            return;
        }

        // Reached only with a live activity. Otherwise no dialog is created and mProgressDialog
        // keeps its old value.
        mProgressDialog = new ProgressDialog(activity.self());
        mProgressDialog.setIndeterminate(true);
        mProgressDialog.setMessage(message);
        mProgressDialog.setCancelable(true);
        mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                cancelSendLogTask();
            }
        });
        mProgressDialog.show();
    }

    private void dismissProgressDialog() {
        BetterActivityInterface activity = mActivityWeakRef.get();
        if (activity == null || activity.isExited()) {
            return;
        }

        // Clearing the field after dismissing lets attachActivity see that no dialog is pending.
        if (mProgressDialog != null && mProgressDialog.isShowing()){
            mProgressDialog.dismiss();
            mProgressDialog = null;
        }
    }

    @UiThread
    public void attachActivity( BetterActivityInterface activity ) {
        this.mActivityWeakRef = new WeakReference<BetterActivityInterface>(activity);
        // Re-runs onPreExecute only while the old dialog is still showing and setup has already
        // run, which shows a fresh dialog on the new activity. Once the dialog has been dismissed,
        // nothing happens.
        if( mProgressDialog != null && mProgressDialog.isShowing() && mPreExecuteCalled ) {
            onPreExecute();
        }
    }

    public File doInBackgroundInternal() {
        mStringBuilder.append(LogUtil.getSupportSummary(mAppContext, true)).append(LogUtil.LINE_SEPARATOR).append(LogUtil.LINE_SEPARATOR);
        return LogUtil.getAllLogsZipped(mAppContext, mStringBuilder);
    }

    @Override
    public void onPreExecute() {
        BetterActivityInterface activity = mActivityWeakRef.get();
        if (activity == null) {
            return;
        }
        // mPreExecuteCalled is set only after the dialog is requested, so it stays false if no
        // activity was attached at start.
        showProgressDialog(mAppContext.getString(R.string.retrieving_log));
        mPreExecuteCalled = true;
    }

    @Override
    public File doInBackground(Void... dontCare) {
        LOGGER.error("doInBackground()");
        return doInBackgroundInternal();
    }

    @Override
    public void onPostExecute(File file) {
        dismissProgressDialog();
        afterPostExecute(file);
    }

    public void afterPostExecute(File file) {
        if (file != null) {
            // The zip is first exposed through the app's file-sharing component as a read-only
            // URI. That URI is the one used below API 24.
            AppComponent appComponent = Components.INSTANCE.find(mAppContext, AppComponent.class);
            FileSharing fileSharing = appComponent.fileSharing();
            Uri fileUri = fileSharing.share(file, FileSharing.Mode.READ);

            Intent intent = new Intent(Intent.ACTION_SEND)
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                    .putExtra(android.content.Intent.EXTRA_TEXT, mStringBuilder.toString())
                    .setType("application/zip");

            try {
                BetterActivityInterface boundActivity = mActivityWeakRef.get();
                if (boundActivity == null || boundActivity.isExited()) {
                    return;
                }
                // On API 24 and above, the zip is copied under its own name into the external
                // cache directory and served through a FileProvider URI, which replaces the
                // earlier one.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    final File outPutFile = new File(mAppContext.getExternalCacheDir(), file.getName());
                    FileUtils.copyFile(file, outPutFile);
                    fileUri = FileProvider.getUriForFile(mAppContext, "com.obnevio.everconnection", outPutFile);
                }
                // Read access is granted in advance to one specific other package, in addition to
                // the grant flag already on the intent.
                if (fileUri != null)
                    mAppContext.grantUriPermission("com.tencent.mm", fileUri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
                intent.putExtra(Intent.EXTRA_STREAM, fileUri);
                // From API 24 the app's own share dialog is shown. The activity is passed as the
                // cancel and chooser listener only when it implements those interfaces. Older
                // versions launch the intent directly.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    DialogInterface.OnCancelListener onCancelListener = null;
                    if (boundActivity.self() instanceof DialogInterface.OnCancelListener) {
                        onCancelListener = (DialogInterface.OnCancelListener) boundActivity.self();
                    }
                    ShareUtils.OnActivityChosenListener onActivityChoosenListener = null;
                    if (boundActivity.self() instanceof ShareUtils.OnActivityChosenListener) {
                        onActivityChoosenListener = (ShareUtils.OnActivityChosenListener) boundActivity.self();
                    }
                    ShareUtils shareUtils = new ShareUtils(boundActivity.self(), Global.accountManager().getAccount());
                    shareUtils.showShareDialog(intent, true, onCancelListener, onActivityChoosenListener, "application/zip", fileUri);
                } else {
                    boundActivity.startActivity(intent);
                }
            }catch (Exception e) {
                // Failures in copying, creating the URI or launching are only logged, and the user
                // sees nothing further.
                LOGGER.error("starting activity error" + e.getMessage(), e);
            }
        }
    }
}

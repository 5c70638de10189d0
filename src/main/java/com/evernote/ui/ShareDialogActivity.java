/*
 * Builds an ACTION_SEND intent on a worker thread and hands it to ShareUtils' share chooser, then
 * finishes once the chooser is cancelled or an app is picked. When EXTRA_SHARE_TYPE equals
 * SHARE_TYPE_NOTE, the intent text comes from ShareUtils.shareNote for the note GUID. Otherwise
 * the incoming subject, text and MIME type are forwarded. A progress indicator starts before the
 * worker thread, and the worker posts back to the UI thread. That posted step shows the dialog
 * only while mExited, set in onDestroy, is still false.
 */
package com.evernote.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import com.evernote.client.tracker.GATracker;
import com.evernote.ui.helper.ShareUtils;
import com.evernote.ui.pinlock.LockableActivity;
import com.evernote.util.ToastUtils;
import com.obnevio.everconnection.R;

/**
 * Shows the share chooser either for a note's share link or for shared subject and text.
 */
public class ShareDialogActivity extends LockableActivity implements DialogInterface.OnCancelListener,
        ShareUtils.OnActivityChosenListener {

    public static final boolean DEBUG = false;

    /**
     * Any value other than SHARE_TYPE_NOTE takes the forwarding path, including a missing key,
     * which getInt reads as 0.
     */
    public static final String EXTRA_SHARE_TYPE = "EXTRA_SHARE_TYPE";
    public static final int SHARE_TYPE_NOTE = 1;

    public ShareUtils.NoteShareInfo mShareInfo = null;
    /**
     * Filled only on the note path; on the forwarding path it stays null but is still copied onto
     * the outgoing intent.
     */
    public String mNoteGuid = null;
    public String mLinkedNotebookGuid = null;

    /**
     * Created on both paths, so it is null only when the activity started without extras.
     */
    public ShareUtils mShareUtils = null;

    /**
     * Lets a worker thread that finishes late skip showing the dialog for an activity that is
     * already destroyed.
     */
    public boolean mExited = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle extras = getIntent().getExtras();
        // Nothing to share, so no ShareUtils is created and onDestroy must check for null.
        if (extras == null) {
            finish();
        } else if (extras.getInt(EXTRA_SHARE_TYPE) == SHARE_TYPE_NOTE) {
            mNoteGuid = extras.getString("GUID");
            mLinkedNotebookGuid = extras.getString("LINKED_NB");
            mShareUtils = new ShareUtils(this, getAccount());
            mShareUtils.startProgress(this);

            new Thread() {
                @Override
                public void run() {
                    // Runs off the UI thread; a null result is treated as failure, so a toast is
                    // shown and the activity closes.
                    mShareInfo = ShareUtils.shareNote(getAccount(), mNoteGuid, mLinkedNotebookGuid);
                    if (mShareInfo == null) {
                        ToastUtils.showToast(R.string.share_failure, Toast.LENGTH_SHORT);
                        finish();
                        return;
                    }

                    final Intent intent = new Intent(Intent.ACTION_SEND);
                    intent.setType("text/plain");
                    intent.putExtra(Intent.EXTRA_SUBJECT, mShareInfo.name);
                    String newLine = System.getProperty("line.separator");
                    // Text is the link, then a blank line and the snippet only if the snippet is
                    // non-empty; link L and snippet S give L, two line separators, S.
                    StringBuilder xtraBld = new StringBuilder();
                    xtraBld.append(mShareInfo.link);
                    if (!TextUtils.isEmpty(mShareInfo.snippet)) {
                        xtraBld.append(newLine).append(newLine).append(mShareInfo.snippet);
                    }
                    intent.putExtra(Intent.EXTRA_TEXT, xtraBld.toString());

                    intent.putExtra("linked_notebook_guid", mLinkedNotebookGuid);
                    intent.putExtra("note_guid", mNoteGuid);

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (!mExited) {
                                mShareUtils.showShareDialog(intent, true, ShareDialogActivity.this, ShareDialogActivity.this);
                            }
                        }
                    });
                }
            }.start();
        } else {
            mShareUtils = new ShareUtils(this, getAccount());
            mShareUtils.startProgress(this);

            final String subject = extras.getString(Intent.EXTRA_SUBJECT);
            final String message = extras.getString(Intent.EXTRA_TEXT);
            // The MIME type of the incoming intent is reused unchanged for the outgoing one.
            final String type = getIntent().getType();

            new Thread() {
                @Override
                public void run() {
                    // Fails only when both subject and text are empty; either one alone is enough
                    // to share.
                    if (TextUtils.isEmpty(subject) && TextUtils.isEmpty(message)) {
                        ToastUtils.showToast(R.string.share_failure, Toast.LENGTH_SHORT);
                        finish();
                        return;
                    }

                    final Intent intent = new Intent(Intent.ACTION_SEND);
                    intent.setType(type);
                    // Absent values are left off rather than put as null extras.
                    if (subject != null)
                        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
                    if (message != null)
                        intent.putExtra(Intent.EXTRA_TEXT, message);

                    intent.putExtra("linked_notebook_guid", mLinkedNotebookGuid);
                    intent.putExtra("note_guid", mNoteGuid);

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (!mExited) {
                                mShareUtils.showShareDialog(intent, true, ShareDialogActivity.this, ShareDialogActivity.this);
                            }
                        }
                    });
                }
            }.start();
        }
    }

    @Override
    public void onDestroy() {
        // Set before anything else so a runnable still queued on the UI thread sees it and skips
        // the dialog.
        mExited = true;
        // Not created when the activity was started without extras
        if (mShareUtils != null) {
            mShareUtils.onDestroy();
        }
        super.onDestroy();
    }

    @Override
    public void onStart() {
        super.onStart();
        GATracker.trackEvent("internal_android_show", getClass().getSimpleName(), "", 0L);
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // Cancelling the chooser and choosing an app (below) both just close this activity.
        finish();
    }

    @Override
    public void activityChosen(Intent intent) {
        finish();
    }
}

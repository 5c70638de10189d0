/*
 * Shows a dialog offering to send a data loss log when a note has a row in the data_loss_reports
 * table. startIfNoteHasErrorsAsync hands the Runnable from startIfNoteHasErrors to a single-thread
 * executor. That Runnable queries the table off the UI thread and, unless the row opts out of
 * prompting, posts startActivity back to the UI thread with an IntentBuilder intent. The static
 * flag sShowingUpsyncErrorDialog, set in onStart and cleared in onStop, keeps a second dialog from
 * opening. The Send button forwards the same extras to SendDataLossLogActivity.
 */
package com.evernote.sync;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;

import com.evernote.android.data.QueryBuilder;
import com.evernote.edam.error.EDAMErrorCode;
import com.evernote.messages.Messages;
import com.evernote.ui.EvernoteFragmentActivity;
import com.evernote.ui.dialog.MaterialDialogActivity;
import com.evernote.ui.helper.Utils;
import com.evernote.util.ENExecutors;
import com.evernote.util.Global;
import com.obnevio.everconnection.R;

public class UpsyncFailureDialogActivity extends MaterialDialogActivity {
    public static final String NOTE_GUID_EXTRA = "NOTE_GUID_EXTRA";
    public static final String IS_LINKED_EXTRA = "IS_LINKED_EXTRA";
    public static final String ERROR_CODE_EXTRA = "ERROR_CODE_EXTRA";
    public static final String ERROR_PARAM_EXTRA = "ERROR_PARAM_EXTRA";
    /**
     * Shared by all instances; it is true from onStart to onStop of a showing dialog.
     */
    public static boolean sShowingUpsyncErrorDialog = false;

    public static Runnable startIfNoteHasErrors(final EvernoteFragmentActivity activity,
                                                final String noteGuid,
                                                final boolean isLinked) {
        // Looks up the note in the data loss reports table and prompts the user
        // if the note could not be saved to the server.
        if (Global.features().isAutomationBuild()) {
            // Automation builds never prompt, and returning an empty Runnable lets callers execute
            // the result without a null check.
            return Utils.EMPTY_RUNNABLE;
        }

        // Checked when the Runnable is built, not when it runs; onStart checks the flag again
        // before the dialog shows.
        if (sShowingUpsyncErrorDialog) {
            return Utils.EMPTY_RUNNABLE;
        }

        return new Runnable() {
            @Override
            public void run() {
                // Query the note in the database.
                Cursor c = null;
                try {
                    // A failing query falls through to the catch, which only logs, and the finally
                    // block still closes the cursor.
                    c = QueryBuilder.db("data_loss_reports")
                            .projection("error_code",
                                    "param",
                                    "do_not_prompt_user")
                            .selection("guid=?")
                            .selectionArgs(noteGuid)
                            .query(activity.getAccount().getDatabaseHelper().getWritableDatabase());

                    // There was a failure with this note. If the user has not specified
                    // that they don't want to be prompted, show the prompt.
                    if (c != null && c.moveToFirst()) {
                        // A value of 1 means the user chose not to be prompted for this note; this
                        // early return still runs the finally block that closes the cursor.
                        if (c.getInt(c.getColumnIndex("do_not_prompt_user")) == 1) {
                            return;
                        }

                        // Maps the stored integer to an EDAMErrorCode, which IntentBuilder then
                        // stores as the enum's name string.
                        EDAMErrorCode errorCode = EDAMErrorCode.findByValue(c.getInt(c.getColumnIndex("error_code")));
                        String errorParam = c.getString(c.getColumnIndex("param"));
                        final Intent askUserToReportIntent = new IntentBuilder().setNoteGuid(noteGuid)
                                .setLinked(isLinked)
                                .setErrorCode(errorCode)
                                .setErrorParam(errorParam)
                                .getIntent(activity);

                        // Posted to the UI thread because this Runnable runs on the executor's
                        // thread.
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                activity.startActivity(askUserToReportIntent);
                            }
                        });
                    }
                } catch (Exception ex) {
                    LOGGER.error("Failed to fetch sync error table", ex);
                } finally {
                    if (c != null) {
                        c.close();
                    }
                }
            }
        };
    }

    public static synchronized void startIfNoteHasErrorsAsync(final EvernoteFragmentActivity activity,
                                                              final String noteGuid,
                                                              final boolean isLinked) {
        try {
            // Any Throwable from building or submitting the Runnable, such as a rejected
            // execution, is logged and not rethrown.
            ENExecutors.SINGLE_THREAD_DROP_POLICY_EXECUTOR.execute(startIfNoteHasErrors(activity, noteGuid, isLinked));
        } catch (Throwable t) {
            LOGGER.error(t);
        }
    }

    @Override
    public Messages.Dialog getDialog() {
        // Supplies no Messages.Dialog; the title, message and buttons are set in onCreate instead.
        return null;
    }

    public final String getErrorCode() {
        // Holds the EDAMErrorCode name written by IntentBuilder, or null if no code was set.
        return getIntent().getStringExtra(ERROR_CODE_EXTRA);
    }

    public final String getErrorParam() {
        return getIntent().getStringExtra(ERROR_PARAM_EXTRA);
    }

    public final String getNoteGuid() {
        return getIntent().getStringExtra(NOTE_GUID_EXTRA);
    }

    public final boolean isLinked() {
        return getIntent().getBooleanExtra(IS_LINKED_EXTRA, false);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitleText(R.string.upsync_failure_dlg_title);
        setMessageText(R.string.upsync_failure_dlg_body);

        setPositiveButton(R.string.send, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new SendDataLossLogActivity.IntentBuilder().setErrorCode(getErrorCode())
                        .setErrorParam(getErrorParam())
                        .setLinked(isLinked())
                        .setNoteGuid(getNoteGuid())
                        .getIntent(UpsyncFailureDialogActivity.this));
                // Closes this dialog once the send screen is started, so it does not stay beneath
                // it.
                finish();
            }
        });
        setNegativeButton(R.string.cancel, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();

        // Closes this instance if another of these dialogs or SendDataLossLogActivity is already
        // showing. Because onStop clears the flag, the same dialog coming back into view does not
        // trip this check.
        if (sShowingUpsyncErrorDialog || SendDataLossLogActivity.sShowingDialog) {
            finish();
        }
        // Set even when finish was just called, and cleared again in onStop.
        sShowingUpsyncErrorDialog = true;
    }

    @Override
    public void onStop() {
        super.onStop();
        sShowingUpsyncErrorDialog = false;
    }

    public static class IntentBuilder {
        public boolean mIsLinked;
        public String mNoteGuid;
        public String mErrorCode;
        public String mErrorParam;

        public IntentBuilder() {
        }

        public Intent getIntent(Context context) {
            return new Intent(context, UpsyncFailureDialogActivity.class).putExtra(NOTE_GUID_EXTRA,
                    mNoteGuid)
                    .putExtra(IS_LINKED_EXTRA, mIsLinked)
                    .putExtra(ERROR_CODE_EXTRA, mErrorCode)
                    .putExtra(ERROR_PARAM_EXTRA, mErrorParam);
        }

        public IntentBuilder setErrorCode(EDAMErrorCode errorCode) {
            if (errorCode != null) {
                // A null code leaves mErrorCode as it was, so the extra stays null unless a code
                // was set earlier.
                mErrorCode = errorCode.name();
            }
            return this;
        }

        public IntentBuilder setErrorParam(String errorParam) {
            mErrorParam = errorParam;
            return this;
        }

        public IntentBuilder setLinked(boolean linked) {
            mIsLinked = linked;
            return this;
        }

        public IntentBuilder setNoteGuid(String noteGuid) {
            mNoteGuid = noteGuid;
            return this;
        }
    }
}

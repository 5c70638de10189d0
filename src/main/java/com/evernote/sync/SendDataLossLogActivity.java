/*
 * Dialog activity that asks the user whether to send a report about a note that hit a server data
 * error. Callers build the launch Intent with IntentBuilder, and the getters read the same extras
 * back from the activity's Intent. Pressing Send runs SendDataLossLogTask, which files a support
 * ticket in the background, flags the note's data_loss_reports row so the user is not asked again,
 * then shows a toast and dismisses. The static sShowingDialog flag, set in onStart and cleared in
 * onStop, makes a newly started instance finish itself while another is visible.
 */
package com.evernote.sync;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.View;

import com.evernote.Evernote;
import com.evernote.client.AppAccount;
import com.evernote.client.EvernoteService;
import com.evernote.client.UnsupportedClientChecker;
import com.evernote.constants.ServiceURLs;
import com.evernote.edam.error.EDAMNotFoundException;
import com.evernote.edam.error.EDAMSystemException;
import com.evernote.edam.error.EDAMUserException;
import com.evernote.edam.utility.SupportTicket;
import com.evernote.messages.Messages;
import com.evernote.thrift.TException;
import com.evernote.ui.dialog.MaterialDialogActivity;
import com.evernote.util.LogUtil;
import com.evernote.util.SendLogTask;
import com.evernote.util.ToastUtils;
import com.obnevio.everconnection.R;

import java.io.File;
import java.lang.ref.WeakReference;

/**
 * An activity dialog which asks the user if he wants the related logs / notes to be sent to help diagnose and fix the underlying problem.
 */
public class SendDataLossLogActivity extends MaterialDialogActivity {
    /**
     * Shared by all instances; set in onStart and cleared in onStop, and read by onStart to detect
     * a dialog that is already visible.
     */
    public static boolean sShowingDialog;

    public static final String NOTE_GUID_EXTRA = "NOTE_GUID_EXTRA";
    public static final String IS_LINKED_EXTRA = "IS_LINKED_EXTRA";
    public static final String ERROR_CODE_EXTRA = "ERROR_CODE_EXTRA";
    public static final String ERROR_PARAM_EXTRA = "ERROR_PARAM_EXTRA";

    public static class IntentBuilder {
        public String mNoteGuid;
        public boolean mIsLinked;
        public String mErrorCode;
        public String mErrorParam;

        public IntentBuilder setNoteGuid(String noteGuid) {
            mNoteGuid = noteGuid;
            return this;
        }

        public IntentBuilder setLinked(boolean isLinked) {
            mIsLinked = isLinked;
            return this;
        }

        public IntentBuilder setErrorCode(String errorCode) {
            mErrorCode = errorCode;
            return this;
        }

        public IntentBuilder setErrorParam(String errorParam) {
            mErrorParam = errorParam;
            return this;
        }

        /**
         * Every field is put as an extra even when unset, so unset strings arrive as null and
         * isLinked as false, the same defaults the getters use when reading back.
         */
        public Intent getIntent(Context context) {
            return new Intent(context, SendDataLossLogActivity.class)
                .putExtra(NOTE_GUID_EXTRA, mNoteGuid)
                .putExtra(IS_LINKED_EXTRA, mIsLinked)
                .putExtra(ERROR_CODE_EXTRA, mErrorCode)
                .putExtra(ERROR_PARAM_EXTRA, mErrorParam);
        }
    }

    public final String getNoteGuid() {
        return getIntent().getStringExtra(NOTE_GUID_EXTRA);
    }

    public final boolean isLinked() {
        return getIntent().getBooleanExtra(IS_LINKED_EXTRA, false);
    }

    public final String getErrorCode() {
        return getIntent().getStringExtra(ERROR_CODE_EXTRA);
    }

    public final String getErrorParam() {
        return getIntent().getStringExtra(ERROR_PARAM_EXTRA);
    }

    /**
     * Sets do_not_prompt_user to 1 on the data_loss_reports row whose guid is this note's; it does
     * nothing when the note GUID is null or empty, and a database failure is only logged.
     */
    public Runnable mStopAskingUserForCurrentError = new Runnable() {
        @Override
        public void run() {
            if (TextUtils.isEmpty(getNoteGuid())) {
                return;
            }

            AppAccount account = getAccount();
            try {
                SQLiteDatabase db = account.getDatabaseHelper().getWritableDatabase();
                ContentValues values = new ContentValues();
                values.put("do_not_prompt_user", 1);

                db.update("data_loss_reports", values, "guid=?", new String[]{getNoteGuid()});
            } catch (Exception ex) {
                LOGGER.error("Failed to persist do not show flag", ex);
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setTitleText(R.string.error_found_send_logs_title);

        getMessageTextView().setMovementMethod(LinkMovementMethod.getInstance());
        // The localized body is a format string: the privacy policy URL, derived from the
        // account's marketing URL, is substituted and the result parsed as HTML, and the
        // LinkMovementMethod set above makes its links tappable.
        setMessageText(Html.fromHtml(String.format(
                getString(R.string.error_found_send_logs_body_with_privacy_policy),
                ServiceURLs.getPrivacyPolicyUrl(getAccount().info().getMarketingUrl())
        )));
        setNegativeButton(R.string.cancel, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        setPositiveButton(R.string.send, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new SendDataLossLogTask(SendDataLossLogActivity.this).execute();
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();

        // if there is a dialog currently showing, just dismiss this one.
        if (sShowingDialog) {
            finish();
        }
        sShowingDialog = true;
    }

    @Override
    public void onStop() {
        super.onStop();
        sShowingDialog = false;
    }

    @Override
    public Messages.Dialog getDialog() {
        return null;
    }

    public static class SendDataLossLogTask extends SendLogTask {
        /**
         * Held weakly so the running task does not keep a closed activity alive; each callback
         * checks for null and stops if the activity is gone.
         */
        public WeakReference<SendDataLossLogActivity> mSendDataLossActivityWeakRef;

        public SendDataLossLogTask(SendDataLossLogActivity activity) {
            super(activity);
            mSendDataLossActivityWeakRef = new WeakReference<SendDataLossLogActivity>(activity);
        }

        @Override
        public File doInBackgroundInternal() {
            // The extras are read here on the background thread; if the activity has already been
            // collected, nothing is sent and no flag is written.
            SendDataLossLogActivity activity = mSendDataLossActivityWeakRef.get();
            if (activity == null) {
                return null;
            }

            String noteGuid = activity.getNoteGuid();
            boolean isLinked = activity.isLinked();
            String errorCode = activity.getErrorCode();
            String errorParam = activity.getErrorParam();

            try {
                // The ticket carries the note's ENML; subject and description join the error code
                // and parameter, e.g. code C and parameter P give the subject "Note Report - C P".
                SupportTicket ticket = LogUtil.buildSupportTicketWithEnml(activity.getAccount(), mAppContext, noteGuid, isLinked);
                ticket.setSubject("Note Report - " + errorCode + " " + errorParam);
                ticket.setIssueDescription("Note Report for " + errorCode + " " + errorParam);
                ticket.addToTags("mute");
                ticket.addToTags("customer_content");
                ticket.addToTags("for_product_team");
                EvernoteService.getSession(Evernote.getEvernoteApplicationContext(), activity.getAccount().info())
                        .fileSupportTicket(ticket);
            } catch (EDAMUserException | EDAMSystemException | TException | EDAMNotFoundException | UnsupportedClientChecker.ClientUnsupportedException e) {
                // Filing errors are only logged and execution continues, so the do-not-prompt flag
                // below is set whether or not the ticket was filed.
                SendLogTask.LOGGER.error(e);
            }

            activity.mStopAskingUserForCurrentError.run();
            return null;
        }

        @Override
        public void afterPostExecute(File file) {
            SendDataLossLogActivity activity = mSendDataLossActivityWeakRef.get();
            if (activity == null) {
                return;
            }

            // Shown whenever the activity still exists, independent of whether filing the ticket
            // succeeded.
            ToastUtils.showToast(R.string.logs_sent_successfully);

            activity.dismiss();
        }
    }
}

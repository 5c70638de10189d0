/*
 * Checks, off the main thread, whether moving one note into a target notebook crosses a sharing
 * boundary the user should be warned about, then hands the gathered state to MoveNoteAsyncTask.
 * doInBackgroundWork resolves and locks the target notebook guid, reads the note's reminder flags
 * and linked-notebook info, classifies source and target as personal, linked or business, and
 * decides needsToWarn. It then attempts to unlock the guid whether or not the checks succeeded.
 * Every result is kept in public fields, so getMoveNotePreCheckerBridgerHelper must run after
 * doInBackgroundWork. Callers can run doInBackgroundWork synchronously and test
 * backgroundWorkCompletedSuccessfully, or run the task and let onPostExecute continue in legacy
 * mode.
 */
package com.evernote.asynctask;

import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.os.AsyncTask;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.evernote.android.arch.dagger.component.Components;
import com.evernote.android.arch.log.compat.Logger;
import com.evernote.android.plurals.Plurr;
import com.evernote.android.plurals.PlurrComponent;
import com.evernote.client.AppAccount;
import com.evernote.provider.NotebookUtil;
import com.evernote.ui.helper.DialogHelper;
import com.evernote.ui.helper.ENAlertDialogBuilder;
import com.evernote.ui.helper.Utils;
import com.evernote.util.NotebookManager;
import com.evernote.util.ReminderUtil;
import com.evernote.util.SystemUtils;
import com.evernote.util.ToastUtils;
import com.obnevio.everconnection.R;

public class MoveNotePreCheckAsyncTask extends AsyncTask<Void, Void, MoveNotePreCheckAsyncTask.Result> {
    
    public static final Logger LOGGER = Logger.getLogger(MoveNotePreCheckAsyncTask.class.getSimpleName());
    
    public Context context;

    public String srcNoteGuid;
    public String srcNotebookGuid;
    public String targetNotebook;
    public AppAccount mSrcAccount;
    public AppAccount mDstAccount;
    public boolean legacyMode;
    public boolean isSrcNotebookLinked = false;
    public boolean isTargetNotebookLinked = false;
    public DialogHelper dialogHelper;
    public String targetNotebookGuid;
    public boolean isPersonalToPersonal;
    public String title;
    public String notebookName;
    public String analyticsName;

    public boolean notehasReminder;
    public boolean notehasDuedateReminder;
    public Exception mException;

    public Plurr mPlurr;
    /**
     * Filled by ReminderUtil.getReminderStatus. Slot 0 is read as the due-date reminder, and any
     * set slot means the note has a reminder.
     */
    public boolean[] reminderStatus = new boolean[3];
    public boolean isBusinessToBusiness = false;
    public NotebookUtil.LinkedNotebookInfo srcInfo = null;
    public NotebookUtil.LinkedNotebookInfo tgtInfo = null;
    public String tgtNotebookString;
    
    public MoveNotePreCheckAsyncTask(Context context,
                                     @NonNull AppAccount srcAccount, @NonNull AppAccount dstAccount,
                                     String noteGuid, String noteNotebookGuid, boolean isSourceNotebookLinked,
                                     String targetNotebook, boolean isTargetNotebookLinked, DialogHelper dialogHelper,
                                     String title, String notebookName, String analyticsName) {
        this.context = context;
        this.mSrcAccount = srcAccount;
        // A null destination falls back to the source account, so a same-account move can pass
        // null and still compare equal in the personal-to-personal check.
        this.mDstAccount = dstAccount == null ? srcAccount : dstAccount;
        this.srcNoteGuid = noteGuid;
        this.srcNotebookGuid = noteNotebookGuid;
        this.isSrcNotebookLinked = isSourceNotebookLinked;
        this.targetNotebook = targetNotebook;
        this.isTargetNotebookLinked = isTargetNotebookLinked;
        this.dialogHelper = dialogHelper;
        this.title = title;
        this.notebookName = notebookName;
        this.analyticsName = analyticsName;
        
        // Resolved at construction, so the context must be able to find a PlurrComponent. It is
        // used only for the warning dialog text.
        mPlurr = Components.INSTANCE.find(context, PlurrComponent.class).plurr();
    }

    public static class Result {
        public boolean needsToWarn;
        public String targetNotebookType;
    }

    /**
     * Info is fetched only for notebooks flagged as linked, so null means PERSONAL. A nonzero
     * business id means BUSINESS, and an info with mBusinessId 0 means LINKED.
     */
    private NotebookUtil.NotebookType getNotebookType(NotebookUtil.LinkedNotebookInfo info) {
        if (info == null) {
            return NotebookUtil.NotebookType.PERSONAL;
        } else if (info.mBusinessId != 0) {
            return NotebookUtil.NotebookType.BUSINESS;
        } else {
            return NotebookUtil.NotebookType.LINKED;
        }
    }

    /**
     * Uses the same rule as getNotebookType but returns the localized label, which ends up in
     * Result.targetNotebookType.
     */
    private String getNotebookTypeString(NotebookUtil.LinkedNotebookInfo info) {
        if (info == null) {
            return context.getString(R.string.personal);
        } else if (info.mBusinessId != 0) {
            return context.getString(R.string.biz);
        } else {
            return context.getString(R.string.linked);
        }
    }

    /**
     * Never reports failure by throwing. Any error while gathering info is stored in mException,
     * and a Result is still returned, carrying whatever needsToWarn and label were reached before
     * the error.
     */
    public Result doInBackgroundWork() {

        LOGGER.debug(  "Starting note move... " +
                "Figuring out if the user should be warned against the move.");
        boolean needsToWarn = false;

        try {
                try {
                    // The lock and the unlock in the finally block both use this field. If this
                    // call throws, the unlock is still attempted with the field's prior value, and
                    // any exception from it is ignored.
                    targetNotebookGuid = NotebookManager.getInstance().getUpdatedGuid(mDstAccount, targetNotebook);
                    NotebookManager.getInstance().lockEditing(targetNotebookGuid);

                    // True only when neither notebook is linked and both sides use the same
                    // account.
                    isPersonalToPersonal = !isSrcNotebookLinked &&
                            !isTargetNotebookLinked &&
                            mSrcAccount.equals(mDstAccount);

                    ReminderUtil.getReminderStatus(mSrcAccount, reminderStatus, srcNoteGuid, isSrcNotebookLinked);
                    // Non-short-circuit OR on the three flags, so the result is true if any
                    // reminder kind is set.
                    notehasReminder = reminderStatus[0]
                            | reminderStatus[1]
                            | reminderStatus[2];
                    notehasDuedateReminder = reminderStatus[0];

                    // srcInfo and tgtInfo stay null unless the matching notebook is linked, which
                    // getNotebookType reads as PERSONAL.
                    if (isSrcNotebookLinked) {
                        srcInfo = mSrcAccount.notebooks().getNotebookInfo(srcNotebookGuid);
                    }

                    if (isTargetNotebookLinked) {
                        tgtInfo = mDstAccount.notebooks().getNotebookInfo(targetNotebookGuid);
                    }

                    if (isSrcNotebookLinked && isTargetNotebookLinked) {
                        // Both notebooks must share one nonzero business id that also equals each
                        // account's business id. For example, ids 7, 7 with both accounts in
                        // business 7 give true; a target id of 0 gives false.
                        if (srcInfo.mBusinessId != 0 && tgtInfo.mBusinessId != 0 &&
                                srcInfo.mBusinessId == tgtInfo.mBusinessId &&
                                srcInfo.mBusinessId == mSrcAccount.info().getBusinessId() &&
                                srcInfo.mBusinessId == mDstAccount.info().getBusinessId()) {
                            isBusinessToBusiness = true;
                        }

                    }


                    // To figure out if the user should be warned against moving the notes,
                    // we need to get more info about the target notebook and
                    // the source notebook. Then, we'll see if we need to warn them
                    // or not. To save them some clicks, we store all results and just
                    // do the move automatically from onPostExecute.
                    NotebookUtil.NotebookType srcNbType = getNotebookType(srcInfo);
                    NotebookUtil.NotebookType tgtNbType = getNotebookType(tgtInfo);

                    tgtNotebookString = getNotebookTypeString(tgtInfo);

                    // Warn when the note leaves its sharing context. A type change is always a
                    // warning for linked and business sources, while a personal source warns on a
                    // type change only if the note itself has share rows.
                    switch (srcNbType) {
                        case PERSONAL:
                            needsToWarn = false;

                            // Moving out of a personal notebook: warn if the note is shared.
                            if (srcNbType != tgtNbType) {
                                // Any row in shared_notes for this note means it is shared with
                                // someone, so moving it out of the personal space warns. Only the
                                // row count is used, not the selected privilege.
                                final SQLiteDatabase db = mSrcAccount.getDatabaseHelper().getWritableDatabase();
                                final String sql = SQLiteQueryBuilder.buildQueryString(false,
                                        "shared_notes LEFT JOIN identities ON shared_notes.recipient_identity=identities.identity_id",
                                        new String[]{"privilege"}, "shared_notes.note_guid=?",
                                        null, null, null, null);

                                Cursor cursor = null;
                                try {
                                    cursor = db.rawQuery(sql, new String[]{srcNoteGuid});

                                    if (cursor != null && cursor.getCount() > 0) {
                                        needsToWarn = true;
                                    }
                                } catch (Exception ex) {
                                    LOGGER.error(  "Error querying share note privilege", ex);
                                    // Rethrown so the outer catch records it in mException; the
                                    // finally block closes the cursor first.
                                    throw ex;
                                } finally {
                                    if (cursor != null) {
                                        cursor.close();
                                    }
                                }
                            }
                            // Once a warning is decided, the notebook share lookup is skipped.
                            // Otherwise a personal notebook warns if it has any shared user at all
                            // (threshold 0).
                            if (needsToWarn) {
                                break;
                            }

                            // Let's warn the user if the notebook is
                            // shared with anyone.
                            needsToWarn = (mSrcAccount.notebooks().getNotebookSharedUsers(srcNotebookGuid).size() > 0);
                            break;

                        // Reaching the owner comparison means both types are LINKED, which only
                        // happens when both infos were fetched, so srcInfo and tgtInfo are
                        // non-null there.
                        case LINKED:
                            if (srcNbType != tgtNbType) {
                                needsToWarn = true;
                                break;
                            }

                            // A different owner user between the two linked notebooks warns. With
                            // the same owner, the notebook warns only when it has more than one
                            // shared user; for example, 2 users warns and 1 does not.
                            needsToWarn = !srcInfo.mUser.equals(tgtInfo.mUser);
                            if (needsToWarn) {
                                break;
                            }

                            // Let's warn the user if the notebook has
                            // more than one user (if they are sharing it w/
                            // other people).
                            needsToWarn = (mSrcAccount.notebooks().getNotebookSharedUsers(srcNotebookGuid).size() > 1);
                            break;
                        // Same pattern as LINKED, but compares business ids instead of owners. For
                        // example, source business 7 and target business 9 warn at once.
                        case BUSINESS:
                            if (srcNbType != tgtNbType) {
                                needsToWarn = true;
                                break;
                            }

                            needsToWarn = (srcInfo.mBusinessId != tgtInfo.mBusinessId);
                            if (needsToWarn) {
                                break;
                            }

                            // If the source and target notebooks are in the
                            // same business. we still should warn if it has
                            // more than one user (if they are sharing it w/
                            // other people).
                            needsToWarn = (mSrcAccount.notebooks().getNotebookSharedUsers(srcNotebookGuid).size() > 1);
                            break;

                        default:
                            break;
                    }
                } catch (Exception e) {
                    // Failures are logged and reported, and kept in mException so both
                    // onPostExecute and backgroundWorkCompletedSuccessfully see them.
                    LOGGER.error("Failed to find out more information about the source & target notebooks", e);
                    SystemUtils.reportException(e);
                    mException = e;
                }

        } finally {
            try {
                // Runs on success and on failure so the editing lock taken above is released.
                // Exceptions are swallowed so they cannot replace the returned result.
                NotebookManager.getInstance().unlockEditing(targetNotebookGuid);
            } catch (Exception ex) {
            }
        }

        Result result = new Result();
        result.needsToWarn = needsToWarn;
        result.targetNotebookType = tgtNotebookString;
        return result;

    }

    /**
     * Snapshots the current field values, including mException and the resolved
     * targetNotebookGuid. Calling it before doInBackgroundWork would pass unset values.
     */
    public MoveNoteAsyncTask.MoveNotePreCheckBridgeHelper getMoveNotePreCheckerBridgerHelper() {
        return new MoveNoteAsyncTask.MoveNotePreCheckBridgeHelper(context, mSrcAccount, mDstAccount,
                srcNoteGuid, srcNotebookGuid, isSrcNotebookLinked, targetNotebook, isTargetNotebookLinked,
                dialogHelper, title, notebookName, analyticsName, mException,
                targetNotebookGuid, isPersonalToPersonal, isBusinessToBusiness, srcInfo, tgtInfo,
                notehasReminder,notehasDuedateReminder);
    }

    /**
     * True only when no exception was recorded during doInBackgroundWork.
     */
    public boolean backgroundWorkCompletedSuccessfully() {
        return mException == null;
    }

    /**
     * Also called from the warning dialog's cancel button, so cancelling the move just closes the
     * progress dialog.
     */
    @Override
    public void onCancelled() {
        if (dialogHelper != null) {
            dialogHelper.dismiss();
        }
    }

    @Override
    public void onPreExecute() {
        super.onPreExecute();
        if (dialogHelper != null) {
            dialogHelper.show();
        }
    }

    /**
     * legacyMode starts false, so onPostExecute only dismisses the progress dialog unless this is
     * called with true before execution.
     */
    public void runInLegacyMode(boolean legacyMode) {
        this.legacyMode = legacyMode;
    }

    @Override
    public Result doInBackground(Void... params) {
        return doInBackgroundWork();
    }

    @Override
    public void onPostExecute(Result result) {
        // Outside legacy mode the caller drives the move itself, so only the progress dialog is
        // closed here.
        if (!legacyMode) {
            LOGGER.debug( "onPostExecute - not in legacy mode; returning now");
            if (dialogHelper != null) {
                dialogHelper.dismiss();
            }
            return;
        }

        if (mException != null) {
            LOGGER.error(  "Move note failed... Failed to find out about the source & target notebooks", mException);

            // Chooses between a network-unreachable toast and a generic failure toast; no move is
            // started in either case.
            if (Utils.isNetworkUnreachable(context)) {
                ToastUtils.showToast(context.getResources().getString(
                        R.string.network_is_unreachable), Toast.LENGTH_LONG);
            } else {
                ToastUtils.showToast(context.getResources().getString(
                        R.string.operation_failed), Toast.LENGTH_LONG);
            }
            return;
        }

        // The plural strings get N = 1 because this task always handles a single note.
        if (result.needsToWarn) {
            new ENAlertDialogBuilder(context)
                    .setTitle(mPlurr.format(R.string.plural_move_notes_warn_title, "N",
                            Integer.toString(1)))
                    .setMessage(mPlurr.format(R.string.plural_move_notes_warn_message, "N",
                            Integer.toString((1))))
                    .setPositiveButton(mPlurr.format(R.string.plural_move_notes_warn_btn_ok, "N",
                            Integer.toString((1))), new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The confirm button starts the move on the thread pool and re-shows
                            // the progress dialog that was dismissed below while the user decided.
                            new MoveNoteAsyncTask(getMoveNotePreCheckerBridgerHelper()).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                            if (dialogHelper != null) {
                                dialogHelper.show();
                            }
                        }
                    })
                    .setNegativeButton(context.getString(R.string.cancel), new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            onCancelled();
                        }
                    })
                    .create()
                    .show();

            // The progress dialog is hidden while the confirm dialog waits for the user.
            if (dialogHelper != null) {
                dialogHelper.dismiss();
            }
            return;
        }
        // No warning needed, so the move starts at once; this path leaves dialogHelper showing.
        new MoveNoteAsyncTask(getMoveNotePreCheckerBridgerHelper()).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
}

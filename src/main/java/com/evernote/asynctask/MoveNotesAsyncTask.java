/*
 * Moves a list of notes, possibly into another account, one at a time within doInBackground. For
 * each note it checks move permission, then runs the single-note pre-check and the single-note
 * move synchronously on the calling thread, so no warning dialog is ever shown. A note that lacks
 * permission, fails either step, or throws is recorded as a failure. Each success records its guid
 * and a MoveNoteInfo holding what an undo needs. The collected result is then copied into a
 * MoveNotesTaskResult bound to the fragment, whose snackbar action starts UndoMoveNotesAsyncTask
 * with those infos.
 */
package com.evernote.asynctask;

import android.content.Context;
import android.support.design.widget.HackedSnackbar;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.evernote.Evernote;
import com.evernote.android.arch.log.compat.Logger;
import com.evernote.client.AppAccount;
import com.evernote.ui.EvernoteFragment;
import com.evernote.ui.helper.NoteUtil;
import com.evernote.ui.helper.PermissionsHelper;
import com.obnevio.everconnection.R;

import java.util.ArrayList;
import java.util.List;

/**
 * For when moving multiple notes, instead of a single note.
 */
public class MoveNotesAsyncTask extends MultiNoteAsyncTask {
    public static final Logger LOGGER = Logger.getLogger(MoveNotesAsyncTask.class.getSimpleName());

    public List<String> mNoteGuids;

    public boolean mIsSrcNotebookLinked;

    public String mTargetNotebookGuid;

    public String mNotebookName;

    public boolean mIsTargetLinked;

    public String mTargetContextName;

    public AppAccount mDstAccount;


    public MoveNotesAsyncTask(EvernoteFragment fragment, @NonNull AppAccount srcAccount, AppAccount dstAccount, List<String> noteGuids,
                              boolean isSrcNotebookLinked, String tgtNotebookGuid, String notebookName, boolean isTgtLinked, String tgtContextName) {
        super(fragment, srcAccount);

        mNoteGuids = noteGuids;
        mIsSrcNotebookLinked = isSrcNotebookLinked;
        mTargetNotebookGuid = tgtNotebookGuid;
        mNotebookName = notebookName;
        mIsTargetLinked = isTgtLinked;
        mTargetContextName = tgtContextName;
        // A null destination falls back to the source account, matching the pre-check task's rule.
        mDstAccount = dstAccount == null ? srcAccount : dstAccount;
    }

    @Override
    public MultiNoteTaskResult doInBackground(Void... v) {
        return moveNote(mAccount, mDstAccount, mNoteGuids, mIsSrcNotebookLinked,
                mTargetNotebookGuid, mNotebookName, mIsTargetLinked, mTargetContextName).toMoveNotesTaskResult((EvernoteFragment) mFragment);
    }

    /**
     * Static so the whole loop can run without a task instance. Each note is handled
     * independently, so one failure does not stop the rest.
     */
    public static BaseMoveNotesTaskResult moveNote(@NonNull AppAccount srcAccount, AppAccount dstAccount, List<String> noteGuids,
                                                   boolean isSrcNotebookLinked, String tgtNotebookGuid, String notebookName, boolean isTgtLinked, String tgtContextName) {
        BaseMoveNotesTaskResult result = new BaseMoveNotesTaskResult(srcAccount, dstAccount, Mode.MOVE,
                notebookName, tgtContextName);
        for (String noteGuid : noteGuids) {
            // Counted before the permission check, so skipped notes still count as attempts. For
            // example, 3 guids with one lacking permission and two moved give 3 attempts, 2
            // successes and 1 failure.
            result.mAttempts++;

            // Starts true so that every continue and every caught exception reaches the finally
            // block as a failure; only a full pass sets it false.
            boolean hasError = true;
            MoveNoteInfo info = null;
            try {
                if (!PermissionsHelper.canPerformMoveOperation(PermissionsHelper.getPermissions(srcAccount, noteGuid))) {
                    LOGGER.debug("doInBackground - no permission to move note; skipping");
                    continue;
                }
                NoteUtil noteUtil = srcAccount.notes();
                // The source notebook guid comes from a different lookup for linked notebooks. It
                // is needed both for the pre-check and for the undo info.
                String srcGuid = isSrcNotebookLinked ? noteUtil.getLinkedNotebookGuidForNote(noteGuid)
                        : noteUtil.getNotebookGuidForNote(noteGuid, false);
                String noteTitle = noteUtil.getNoteTitle(noteGuid, isSrcNotebookLinked);
                String prevNotebookName = srcAccount.notebooks().getNotebookName(srcGuid, isSrcNotebookLinked);
                Context context = Evernote.getEvernoteApplicationContext();
                // A null DialogHelper keeps the pre-check from touching any UI, and this class's
                // name is passed as the analytics name.
                MoveNotePreCheckAsyncTask noteTask = new MoveNotePreCheckAsyncTask(context, srcAccount, dstAccount, noteGuid, srcGuid, isSrcNotebookLinked,
                        tgtNotebookGuid, isTgtLinked, null, noteTitle, notebookName,
                        MoveNotesAsyncTask.class.getName());
                // doInBackgroundWork is called directly, so onPostExecute never runs and
                // needsToWarn is not consulted; only backgroundWorkCompletedSuccessfully decides
                // whether to continue.
                noteTask.runInLegacyMode(false);
                noteTask.doInBackgroundWork();
                if (!noteTask.backgroundWorkCompletedSuccessfully()) {
                    continue;
                }
                // The bridge helper carries the pre-check's resolved state, so it must be built
                // after doInBackgroundWork has run.
                MoveNoteAsyncTask myTask = new MoveNoteAsyncTask(noteTask.getMoveNotePreCheckerBridgerHelper());
                myTask.doInBackgroundWork();
                if (!myTask.backgroundWorkCompletedSuccessfully()) {
                    continue;
                }

                hasError = false;
                // Stores the guid reported by the move task together with the previous notebook's
                // guid, name and linked flag, which is what an undo needs to move the note back.
                info = new MoveNoteInfo(srcAccount, dstAccount, myTask.newNoteGuid(), srcGuid, isSrcNotebookLinked,
                        prevNotebookName, isTgtLinked);
            } catch (Exception ex) {
                LOGGER.error("doInBackground - exception thrown: ", ex);
            } finally {
                if (hasError) {
                    result.addFailureGuid(noteGuid);
                } else {
                    result.addSuccessGuid(noteGuid);
                    result.addNoteInfoForGuid(info);
                }
            }
        }

        return result;
    }

    /**
     * Per-note record of where a moved note came from, collected only for successful moves and
     * later handed to the undo task.
     */
    public static class MoveNoteInfo {
        public AppAccount mSrcAccount;

        public AppAccount mDstAccount;

        public String mNoteGuid;

        public String mPrevNotebookGuid;

        public String mPrevNotebookName;

        public boolean mPrevNotebookLinked;

        public boolean mTargetNotebookLinked;

        public MoveNoteInfo(AppAccount srcAccount, AppAccount dstAccount, String noteGuid, String notebookGuid, boolean notebookLinked, String prevNotebookName, boolean targetNotebookLinked) {
            this.mSrcAccount = srcAccount;
            this.mDstAccount = dstAccount;
            this.mNoteGuid = noteGuid;
            this.mPrevNotebookGuid = notebookGuid;
            this.mPrevNotebookName = prevNotebookName;
            this.mPrevNotebookLinked = notebookLinked;
            this.mTargetNotebookLinked = targetNotebookLinked;
        }
    }

    /**
     * Result of a move operation: keeps the info of each moved note and shows the snackbar for it.
     */
    public static class BaseMoveNotesTaskResult extends MultiNoteTaskResult {
        public final List<MoveNoteInfo> mMoveNotesInfo = new ArrayList<MoveNoteInfo>();

        public final String mNotebookName;

        public final AppAccount mTargetAccount;

        public final String mTargetContextName;

        public BaseMoveNotesTaskResult(@NonNull AppAccount account, @NonNull AppAccount dstAccount, @NonNull Mode mode, String notebookName, String targetContextName) {
            super(account, mode, 0);
            mNotebookName = notebookName;
            mTargetAccount = dstAccount;
            mTargetContextName = targetContextName;
        }

        @Override
        public HackedSnackbar getAndShowSnackbarForResult(Context context, @Nullable View view) {
            String msg;
            // A cross-account move names the target context before the notebook, joined by " - ".
            // A same-account move names only the notebook.
            if (!mAccount.equals(mTargetAccount)) {
                msg = context.getString(R.string.moved_to_notebook, mTargetContextName) + " - " + mNotebookName;
            } else {
                msg = context.getString(R.string.moved_to_notebook, mNotebookName);
            }
            return getAndShowSnackbar(view, msg, getActionLabel(), getActionListener(), 0);
        }

        public void addNoteInfoForGuid(MoveNoteInfo info) {
            mMoveNotesInfo.add(info);
        }

        /**
         * Copies the collected infos and counts into a result bound to the fragment so that its
         * action can undo them.
         */
        public final MoveNotesTaskResult toMoveNotesTaskResult(EvernoteFragment fragment) {
            // The info list goes through the constructor, and the counts and guid lists are copied
            // afterwards, so the new result matches this one.
            MoveNotesTaskResult moveResult = new MoveNotesTaskResult(mAccount, mTargetAccount, mMode, mNotebookName, mTargetContextName, fragment, mMoveNotesInfo);
            moveResult.mAttempts = mAttempts;
            moveResult.mSuccesses.addAll(mSuccesses);
            moveResult.mFailures.addAll(mFailures);
            return moveResult;
        }

        @Nullable
        @Override
        public String getActionLabel() {
            return Evernote.getEvernoteApplicationContext().getString(R.string.undo).toUpperCase();
        }
    }

    /**
     * Variant bound to a fragment; only this subclass supplies a snackbar action listener, which
     * makes the undo label usable.
     */
    public static class MoveNotesTaskResult extends BaseMoveNotesTaskResult {
        public EvernoteFragment mFragment;

        public MoveNotesTaskResult(@NonNull AppAccount account, @NonNull AppAccount dstAccount, @NonNull Mode mode, String notebookName, String targetContextName, EvernoteFragment fragment, List<MoveNoteInfo> infoList) {
            super(account, dstAccount, mode, notebookName, targetContextName);
            mFragment = fragment;
            mMoveNotesInfo.addAll(infoList);
        }

        @Nullable
        @Override
        public View.OnClickListener getActionListener() {
            return new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Undo runs against the source account using every MoveNoteInfo collected for
                    // the successful moves.
                    new UndoMoveNotesAsyncTask(mFragment, mAccount, mMoveNotesInfo).executeMultiNoteTask();
                }
            };
        }
    }
}

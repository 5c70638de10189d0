package com.evernote.asynctask;

import android.content.Context;
import android.os.AsyncTask;

import androidx.annotation.NonNull;

import com.evernote.Evernote;
import com.evernote.android.arch.log.compat.Logger;
import com.evernote.client.AppAccount;
import com.evernote.ui.EvernoteFragment;
import com.evernote.ui.helper.NoteUtil;
import com.evernote.ui.helper.NotesHelper;

import java.util.HashMap;

/**
 * Pre-check of a multi-note move: runs MoveNotePreCheckAsyncTask's background work for every
 * selected note and asks for a warning when any one of them needs it. The result (a
 * MoveNotePreCheckAsyncTask.Result, or null after a failure) goes to the callback.
 */
public class MoveNotesPreCheckAsyncTask extends AsyncTask<Void, Void, MoveNotePreCheckAsyncTask.Result> {

    public static final Logger LOGGER = Logger.getLogger(MoveNotesPreCheckAsyncTask.class.getSimpleName());

    public final EvernoteFragment mFragment;
    public final AppAccount mSrcAccount;
    public final AppAccount mDstAccount;
    public final NotesHelper mNotesHelper;
    public final HashMap<Integer, String> mNoteMultiSelectMap;
    public final boolean mIsSrcNotebookLinked;
    public final String mTargetNotebookGuid;
    public final String mNotebookName;
    public final boolean mIsTargetLinked;
    public final IAsyncTaskResult mCallback;
    public Exception mException;

    public MoveNotesPreCheckAsyncTask(EvernoteFragment fragment, @NonNull AppAccount srcAccount, AppAccount dstAccount,
                                      NotesHelper notesHelper, HashMap<Integer, String> noteMultiSelectMap,
                                      boolean isSrcNotebookLinked, String targetNotebookGuid, String notebookName,
                                      boolean isTargetLinked, IAsyncTaskResult callback) {
        mFragment = fragment;
        mSrcAccount = srcAccount;
        mDstAccount = dstAccount;
        mNotesHelper = notesHelper;
        // A copy, so a selection change during the check does not affect it.
        mNoteMultiSelectMap = new HashMap<>(noteMultiSelectMap);
        mIsSrcNotebookLinked = isSrcNotebookLinked;
        mTargetNotebookGuid = targetNotebookGuid;
        mNotebookName = notebookName;
        mIsTargetLinked = isTargetLinked;
        mCallback = callback;
    }

    /**
     * Stops at the first note that needs a warning. A note whose check fails is skipped.
     */
    @Override
    protected MoveNotePreCheckAsyncTask.Result doInBackground(Void... params) {
        MoveNotePreCheckAsyncTask.Result result = new MoveNotePreCheckAsyncTask.Result();
        try {
            Context context = Evernote.getEvernoteApplicationContext();
            NoteUtil noteUtil = mSrcAccount.notes();
            for (String noteGuid : mNoteMultiSelectMap.values()) {
                if (isCancelled()) {
                    return null;
                }
                String srcNotebookGuid = mIsSrcNotebookLinked ? noteUtil.getLinkedNotebookGuidForNote(noteGuid)
                        : noteUtil.getNotebookGuidForNote(noteGuid, false);
                String noteTitle = noteUtil.getNoteTitle(noteGuid, mIsSrcNotebookLinked);
                MoveNotePreCheckAsyncTask noteTask = new MoveNotePreCheckAsyncTask(context, mSrcAccount, mDstAccount,
                        noteGuid, srcNotebookGuid, mIsSrcNotebookLinked, mTargetNotebookGuid, mIsTargetLinked, null,
                        noteTitle, mNotebookName, MoveNotesPreCheckAsyncTask.class.getName());
                noteTask.runInLegacyMode(false);
                MoveNotePreCheckAsyncTask.Result noteResult = noteTask.doInBackgroundWork();
                if (!noteTask.backgroundWorkCompletedSuccessfully() || noteResult == null) {
                    LOGGER.warn("doInBackground - pre-check failed for a note; skipping it");
                    continue;
                }
                if (noteResult.needsToWarn) {
                    return noteResult;
                }
                result.targetNotebookType = noteResult.targetNotebookType;
            }
        } catch (Exception e) {
            LOGGER.error("doInBackground - exception thrown: ", e);
            mException = e;
            return null;
        }
        return result;
    }

    @Override
    protected void onPostExecute(MoveNotePreCheckAsyncTask.Result result) {
        mCallback.result(mException, result);
    }

    @Override
    protected void onCancelled(MoveNotePreCheckAsyncTask.Result result) {
        mCallback.cancelled();
    }
}

/*
 * Permanently deletes a list of trashed notes from the server and then from the local database
 * while sync is stopped. Before expunging, every note is checked against the server, and if any
 * note fails the check nothing is expunged. Notes are sent in batches of PAGE_SIZE. Only guids
 * from batches whose call returned without error are removed locally and reported as successes.
 * The code left in mError chooses the dialog that showFinalDialog shows afterwards.
 */
package com.evernote.asynctask;

import android.app.Dialog;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.evernote.android.arch.dagger.component.Components;
import com.evernote.android.arch.log.compat.Logger;
import com.evernote.android.edam.note.locking.NoteSyncManager;
import com.evernote.android.plurals.Plurr;
import com.evernote.android.plurals.PlurrComponent;
import com.evernote.client.AppAccount;
import com.evernote.client.BaseSession;
import com.evernote.client.EvernoteService;
import com.evernote.client.NoteStoreSyncConnection;
import com.evernote.edam.type.Note;
import com.evernote.log.CriticalBreadcrumbLogger;
import com.evernote.util.DialogUtil;
import com.obnevio.everconnection.R;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.List;

public class ExpungeNoteAsyncTask extends MultiNoteAsyncTask {

    private static final Logger LOGGER = Logger.getLogger(ExpungeNoteAsyncTask.class);

    /**
     * Batch size for each expunge call; 250 guids are sent as indexes 0 to 99, 100 to 199 and 200
     * to 249.
     */
    private static final int PAGE_SIZE = 100;

    /**
     * Values stored in mError, which stays 0 when nothing goes wrong; ERROR_CANCELLED leads to no
     * final dialog.
     */
    public static final int ERROR_CANCELLED = 1;
    public static final int ERROR_RESTORED = 2;
    public static final int ERROR_SERVER = 3;

    @Retention(RetentionPolicy.SOURCE)
    public @interface Error {
    }

    private final boolean mIsLinked;
    private final List<String> mGuids;
    private int mError;

    public ExpungeNoteAsyncTask(@Nullable Fragment fragment, @NonNull AppAccount accountInfo, List<String> guids, boolean isLinked) {
        super(fragment, accountInfo);
        // A null list becomes empty, which doInBackground then treats as nothing to expunge.
        if (guids == null) {
            guids = new ArrayList<>();
        }
        mGuids = guids;
        mIsLinked = isLinked;
    }

    /**
     * Returns true when the server copy is marked deleted or when its update sequence number
     * equals the local current one; a failed download returns false, which aborts the whole run as
     * restored.
     */
    private boolean isNoteDeleted(String guid) {
        try {
            Note note = NoteSyncManager.getInstance().downloadNote(mAccount, guid);
            if (note.isSetDeleted() && note.getDeleted() > 0) {
                return true;
            } else {
                return note.getUpdateSequenceNum() == mAccount.notes().getCurrentUsn(guid);
            }
        } catch (Exception e) {
            LOGGER.error("Couldn't fetch note", e);
        }
        return false;
    }

    /**
     * Expunges the list of guids in batches, then removes them from the DB
     */
    private void processGuids(MultiNoteTaskResult result) {
        List<String> removedGuids = new ArrayList<>(mGuids.size());

        // check to make sure all the notes are still in the trash
        for (String guid : mGuids) {
            // One note failing the check aborts the run before any server call, and the cancel
            // check is reached only for notes that passed.
            if (!isNoteDeleted(guid)) {
                mError = ERROR_RESTORED;
                return;
            } else if (isCancelled()) {
                mError = ERROR_CANCELLED;
                return;
            }
        }

        NoteStoreSyncConnection connection = null;
        try {
            BaseSession session = EvernoteService.getSession(mAccount);
            connection = session.getSyncConnection();

            for (int i = 0; i < mGuids.size(); i += PAGE_SIZE) {
                // The Math.min bound trims the last batch to the end of the list.
                List<String> guids = mGuids.subList(i, Math.min(mGuids.size(), i + PAGE_SIZE));
                session.expungeNotes(connection, guids);

                // Added only after expungeNotes returns, so if a batch throws, that batch and any
                // later ones are neither removed locally nor counted as successes.
                removedGuids.addAll(guids);

                // stop expunging further batches if we've been cancelled
                if (isCancelled()) {
                    // Cancelling stops after the current batch, and batches already expunged are
                    // still removed locally below.
                    break;
                }
            }

        } catch (Exception e) {
            LOGGER.error("Couldn't expunge notes", e);
            mError = ERROR_SERVER;
        } finally {
            if (connection != null) {
                connection.close();
            }
        }

        // for our new local version, remove the notes from the database
        for (String guid : removedGuids) {
            // Also runs after a server error, so guids from batches that succeeded before the
            // error are still removed and counted.
            mAccount.notes().expungeNote(guid);

            // log every deleted note
            CriticalBreadcrumbLogger.recordNoteDelete(
                    "expunged via multi-select", mAccount.notes().getNoteTitle(guid, mIsLinked));
            result.addSuccessGuid(guid);
        }
    }

    @Override
    public boolean showCancelButton() {
        return false;
    }

    @Override
    public void showFinalDialog(@NonNull FragmentManager manager) {
        Plurr plurr = Components.INSTANCE.find(mFragment, PlurrComponent.class).plurr();
        switch (mError) {
            case ERROR_RESTORED:
                // The restored case reports the full count, since nothing was expunged.
                ErrorDialogFragment.create(plurr.format(
                        R.string.plural_notes_expunged_error_restored, "N", Integer.toString(mGuids.size())))
                        .show(manager, ErrorDialogFragment.TAG);
                break;
            case ERROR_SERVER:
                // The server case reports the notes not expunged; with 250 guids and one 100-note
                // batch done before the error, it shows 150.
                ErrorDialogFragment.create(plurr.format(R.string.plural_notes_expunged_error_server, "N",
                        Integer.toString(mGuids.size() - ((MultiNoteTaskResult) mResult).getSuccesses().size())))
                        .show(manager, ErrorDialogFragment.TAG);
                break;
        }
    }

    @Override
    protected MultiNoteTaskResult doInBackground(Void... params) {
        MultiNoteTaskResult result = new MultiNoteTaskResult(mAccount, Mode.EXPUNGE);

        // Both early returns leave sync untouched and give an empty result with no error set.
        if (mAccount == null) {
            LOGGER.error("AccountInfo is null");
            return result;
        } else if (mGuids.isEmpty()) {
            LOGGER.warn("No notes to expunge");
            return result;
        }

        try {
            EvernoteService.disableAndStopSync();
            LOGGER.info("Sync disabled");

            processGuids(result);
        } finally {
            // Being in finally, sync is turned back on even if processGuids throws.
            EvernoteService.enableAndStartSync(ExpungeNoteAsyncTask.class.getSimpleName());
            LOGGER.info("Sync enabled");
        }

        return result;
    }

    public static class ErrorDialogFragment extends DialogFragment {

        private static final String TAG = "ErrorDialogFragment";
        /**
         * The message travels in the arguments bundle, which the fragment framework restores when
         * it recreates the dialog.
         */
        private static final String EXTRA_MESSAGE = "EXTRA_MESSAGE";

        public static ErrorDialogFragment create(String message) {
            Bundle args = new Bundle();
            args.putString(EXTRA_MESSAGE, message);
            ErrorDialogFragment fragment = new ErrorDialogFragment();
            fragment.setArguments(args);
            return fragment;
        }

        @NonNull
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // The OK button has no listener, so tapping it just closes the dialog.
            return DialogUtil.getAlertDialogBuilder(getContext())
                    .setTitle(R.string.error)
                    .setMessage(getArguments().getString(EXTRA_MESSAGE))
                    .setPositiveButton(R.string.ok, null)
                    .create();
        }
    }
}

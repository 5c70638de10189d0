package com.evernote.asynctask;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.support.design.widget.HackedSnackbar;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.evernote.android.arch.dagger.component.Components;
import com.evernote.android.arch.log.compat.Logger;
import com.evernote.android.plurals.PlurrComponent;
import com.evernote.client.AppAccount;
import com.evernote.ui.BetterFragmentActivity;
import com.evernote.util.Global;
import com.evernote.util.SnackbarUtils;
import com.obnevio.everconnection.R;

import java.util.ArrayList;
import java.util.List;

/** Utility base class for running tasks on a number of notes in the background. */
public abstract class MultiNoteAsyncTask extends ProgressAsyncTask<Void, Void, MultiNoteAsyncTask.MultiNoteTaskResult> {
    /**
     * Shared by every subclass; messages from all multi-note tasks go to the same
     * "MultiNoteAsyncTask" tag.
     */
    public static final Logger LOGGER = Logger.getLogger("MultiNoteAsyncTask");


    public enum Mode {
        CREATE_HOME_SHORTCUTS,
        CREATE_SHORTCUTS,
        DELETE,
        RESTORE,
        DUPLICATE,
        MOVE,
        EXPUNGE,
        COPY_NOTE_LINKS,
        REMOVE_SHORTCUTS,
        UNDO_MOVE
    }

    public AppAccount mAccount;

    /**
     * DELETE and EXPUNGE share one message pair. CREATE_HOME_SHORTCUTS and UNDO_MOVE have no
     * template and throw, so a result in either mode must not go through
     * getAndShowSnackbarForResult.
     */
    public static int getPlurrTemplateForMode(Mode mode, boolean isSuccess) {
        switch (mode) {
            case DELETE:
            case EXPUNGE:
                return isSuccess ? R.string.plural_x_notes_deleted_success :
                            R.string.plural_x_notes_deleted_failure;
            case RESTORE:
                return isSuccess ? R.string.plural_x_notes_restored_success :
                            R.string.plural_x_notes_restored_failure;
            case DUPLICATE:
                return isSuccess ? R.string.plural_x_notes_duplicated_success :
                            R.string.plural_x_notes_duplicated_failure;
            case MOVE:
                return isSuccess ? R.string.plural_x_notes_moved_success :
                            R.string.plural_x_notes_moved_failure;
            case COPY_NOTE_LINKS:
                return isSuccess ? R.string.plural_x_notes_copied_success :
                            R.string.plural_x_notes_copied_failure;
            case CREATE_SHORTCUTS:
                return isSuccess ? R.string.plural_x_shortcuts_created_success :
                        R.string.plural_x_shortcuts_created_failure;
            case REMOVE_SHORTCUTS:
                return isSuccess ? R.string.plural_x_shortcuts_removed_success :
                        R.string.plural_x_shortcuts_removed_failure;
            default:
                throw new IllegalStateException("not implemented");
        }
    }


    /**
     * Success and failure lists only grow. mAttempts is set separately and is never changed by
     * addSuccessGuid or addFailureGuid, so the three counts need not agree.
     */
    public static class MultiNoteTaskResult {

        public final AppAccount mAccount;
        public final List<String> mSuccesses;
        public final List<String> mFailures;
        public final Mode mMode;

        public int mAttempts;
        public boolean mInterrupted;

        public MultiNoteTaskResult(@NonNull AppAccount account, @NonNull Mode mode) {
            this(account, mode, 0);
        }

        public MultiNoteTaskResult(@NonNull AppAccount account, @NonNull Mode mode, int startingAttempts) {
            mAccount = account;
            mMode = mode;
            mAttempts = startingAttempts;
            mSuccesses = new ArrayList<>();
            mFailures = new ArrayList<>();
        }

        public void addFailureGuid(String guid) { mFailures.add(guid); }


        public void addSuccessGuid(String guid) { mSuccesses.add(guid);}

        /**
         * Show a snackbar containing results of the multi-note operation. If a view is specified
         * to attach it, then it will be attached, otherwise it'll be attached to the latest
         * BetterFragmentActivity.
         *
         * @param view The view to attach the snackbar to.
         * @param title The text shown in the snackbar.
         * @param actionLabel Optional label of the snackbar action.
         * @param action Optional listener of the snackbar action.
         * @param duration How long the snackbar is shown.
         * @return the Snackbar that was presented. When there is no view present to attach to, this returns null.
         */
        public HackedSnackbar getAndShowSnackbar(View view, CharSequence title, @Nullable CharSequence actionLabel,
                                                 @Nullable View.OnClickListener action, @SnackbarUtils.SnackbarDuration int duration) {
            // Without a view, the root view of the on-screen activity is used, but only when that
            // activity is a BetterFragmentActivity. Otherwise nothing is shown and null is
            // returned.
            if (view == null) {
                Activity activity = Global.visibility().getActivityOnScreen();
                if (activity instanceof BetterFragmentActivity) {
                    view = ((BetterFragmentActivity)activity).getRootView();
                }
            }

            if ( view != null ) {
                HackedSnackbar snackbar = HackedSnackbar.make(view, title, duration);
                // An action needs both a label and a listener; one without the other is ignored.
                if (actionLabel != null && action != null) {
                    snackbar.setAction(actionLabel, action);
                }
                snackbar.show();
                return snackbar;
            } else {
                LOGGER.error("showSnackbar(): failed to show snackbar, activity is null.");
            }
            return null;
        }

        /**
         * Type of multi-note operation that was performed.
         * @return operation mode.
         */
        public Mode getMode() {
            return mMode;
        }

        /**
         * Get the list of guids of notes that were processed successfully.
         *
         * @return list of note guids.
         */
        public List<String> getSuccesses() {
            return mSuccesses;
        }

        /**
         * Get the list of guids of notes that failed to be processed.
         *
         * @return list of note guids.
         */
        public List<String> getFailures() {
            return mFailures;
        }

        /**
         * Get the number of times the operation tried to execute on notes. After a successful complete
         * operation, this should equal the number of successful guids. After a failure, this is the
         * total notes attempted
         *
         * @return number of times an operation was executed on notes
         */
        public int getAttempts() {
            return mAttempts;
        }

        /**
         * Did the operation get interrupted by something like the service going down?
         *
         * @return true if operation was interrupted
         */
        public boolean operationWasInterrupted() {
            return mInterrupted;
        }

        public void setOperationInterrupted(boolean interrupted) {
            mInterrupted = interrupted;
        }

        /**
         * Optional label of the action to display in the Snackbar.
         * @return the action label, or null for no action.
         */
        public @Nullable String getActionLabel() {
            // Always null here, so the snackbar has no action unless a subclass overrides both
            // this and getActionListener.
            return null;
        }

        public @Nullable
        View.OnClickListener getActionListener() {
            return null;
        }

        /**
         * Create and display a snackbar that communicates the results of the multi-note operation.
         *
         * @param view Optional view to attach it to. Uses {@link Global#visibility()} otherwise
         * @return the Snackbar that was presented. When there is no view present to attach to, this returns null.
         */
        public HackedSnackbar getAndShowSnackbarForResult(Context context, @Nullable View view) {
            Components components = Components.INSTANCE;
            // The success template is chosen only when there are no failures. N is the number of
            // successes and ALL is mAttempts. Example: 3 successes and 2 failures out of 5
            // attempts give the failure template with N=3 and ALL=5.
            String title = components.find(context, PlurrComponent.class).plurr().format(
                    getPlurrTemplateForMode(getMode(), getFailures().isEmpty()),
                    "N", Integer.toString(mSuccesses.size()),
                    "ALL", Integer.toString(mAttempts)
            );

            return getAndShowSnackbar(view, title, getActionLabel(), getActionListener(), 0);
        }
    }

    public MultiNoteAsyncTask(Fragment fragment, @NonNull AppAccount account) {
        // Uses the ProgressAsyncTask defaults: no show delay and the R.string.processing message.
        super(fragment);
        mAccount = account;
    }

    public void executeMultiNoteTask() {
        // The thread pool lets several multi-note tasks run at once, unlike plain execute(), which
        // uses the serial executor.
        executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }



}

/*
 * Builds and shows the dialogs a note list uses to delete or rename a tag, to permanently delete
 * notes and to empty the trash. The tag dialogs come back as plain AlertDialogs. When confirmed,
 * they put the account and tag guid on an intent and queue it on a background service instead of
 * doing the work here. The rename dialog checks the typed name through TagNameChecker on the
 * shared sWorkerHandler, and each result is posted back to the error label and the OK button. Note
 * deletion goes through ExpungeNoteDialogFragment, whose arguments bundle holds the count, the
 * guids and the mode; its confirm button starts an async task unless the network is unreachable.
 */
package com.evernote.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputFilter;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.evernote.android.arch.dagger.component.Components;
import com.evernote.android.arch.log.compat.Logger;
import com.evernote.android.plurals.Plurr;
import com.evernote.android.plurals.PlurrComponent;
import com.evernote.asynctask.EmptyTrashAsyncTask;
import com.evernote.asynctask.ExpungeNoteAsyncTask;
import com.evernote.client.AppAccount;
import com.evernote.client.EvernoteService;
import com.evernote.client.tracker.GATracker;
import com.evernote.provider.ENQueryBuilder;
import com.evernote.publicinterface.EvernoteContract;
import com.evernote.ui.helper.MyLooper;
import com.evernote.ui.helper.Utils;
import com.evernote.ui.helper.FragmentIDs;
import com.evernote.ui.tags.TagValidator;
import com.evernote.util.DialogUtil;
import com.evernote.util.Global;
import com.evernote.util.StringUtils;
import com.evernote.util.ViewUtil;
import com.obnevio.everconnection.R;
import com.obnevio.share.utils.ShareUtils;
import com.obnevio.utils.NoteUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class NoteListDialogHelper {

    public static final Logger LOGGER = Logger.getLogger(NoteListDialogHelper.class);

    /**
     * One handler on the MyLooper looper, shared by every rename dialog and passed with each
     * TagNameChecker to ViewUtil.addTextChangedListener.
     */
    public static Handler sWorkerHandler = new Handler(MyLooper.singleton());

    /**
     * Runnable that checks the current text of nameField, first with TagValidator and then against
     * existing tags, and posts the resulting message, or null, back to the view's thread. The
     * constructor leaves positiveButton unset, so the creator must assign it before any posted
     * result runs.
     */
    public static final class TagNameChecker implements Runnable {

        /**
         * Weak, so a pending check does not keep a closed fragment alive; both run and the posted
         * update read it again and stop if it is gone or detached.
         */
        public final WeakReference<EvernoteFragment> mFragmentRef;
        public TextView nameField;
        public TextView errorField;
        public Button positiveButton;

        public String tagName;

        public TagNameChecker(EvernoteFragment fragment, String tagName, TextView nameField, TextView errorField) {
            super();
            mFragmentRef = new WeakReference<>(fragment);
            this.nameField = nameField;
            this.errorField = errorField;
            this.tagName = tagName;
        }

        /**
         * Goes through View.post because run executes on the worker handler, not on the view's
         * thread. A null message hides the label with INVISIBLE, which keeps its space, and
         * enables OK; any text shows the label and disables OK.
         */
        public void postError(final String errMsg) {
            errorField.post(new Runnable() {

                @Override
                public void run() {

                    EvernoteFragment fragment = mFragmentRef.get();
                    // The fragment is checked again because it can detach between posting and
                    // running.
                    if (fragment == null || !fragment.isAttachedToActivity()) {
                        return;
                    }

                    errorField.setText(errMsg);
                    errorField.setVisibility(errMsg != null ? View.VISIBLE : View.INVISIBLE);
                    positiveButton.setEnabled(errMsg == null);
                }
            });
        }

        @Override
        public void run() {

            EvernoteFragment fragment = mFragmentRef.get();
            // Stops without posting when the fragment is gone, detached or its account is no
            // longer valid, so a stale dialog is never updated.
            if (fragment == null || !fragment.isAttachedToActivity() || !fragment.getAccount().isValid()) {
                return;
            }

            Context context = nameField.getContext();
            // Trimmed, so "  work " is checked as "work", the same value the rename click sends.
            String tag = nameField.getText().toString().trim();

            try {
                String errMsg = TagValidator.validateTag(context, tag);
                if (errMsg == null) {
                    // The existence lookup only runs after the format check passed, so a malformed
                    // name shows the validator's message, not the duplicate-name message.
                    if (fragment.getAccount().tags().tagExists(tag, false)) {
                        errMsg = context.getString(R.string.tag_name_exists);
                    }
                }
                postError(errMsg);
            } catch (Exception e) {
                LOGGER.error("Failed to ");
            }
        }
    }

    /**
     * Confirmation dialog for deleting the tag with tagGuid; OK queues a delete-tag intent for the
     * activity's account, while Cancel and back only dismiss.
     */
    public static Dialog createDeleteTagDialog(final EvernoteFragmentActivity activity,
                                               final EvernoteFragment fragment, final String tagGuid) {
        return new AlertDialog.Builder(activity)
                .setTitle(activity.getString(R.string.delete_tag))
                .setMessage(activity.getString(R.string.delete_tag_confirmation))
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();

                        // Checked before anything else: when offline the fragment shows its
                        // no-network dialog and nothing is tracked or queued.
                        if (Utils.isNetworkUnreachable(activity)) {
                            fragment.betterShowDialog(FragmentIDs.FragmentDialogs.NOTE_LIST_DELETE_TAG_NO_NETWORK_ERROR);
                            return;
                        }

                        if (fragment == null || !fragment.isAttachedToActivity()) {
                            return;
                        }

                        GATracker.trackDataWarehouseEvent("tag-edited",
                                "tag_menu",
                                "tag_deleted");

                        // The service does the deletion; the intent carries the account, added
                        // through the account manager, and the guid under "tag_guid".
                        Intent intent = new Intent("com.obnevio.everconnection.action.DELETE_TAG", null, activity,
                                EvernoteService.class);
                        Global.accountManager().putAccount(intent, activity.getAccount());
                        intent.putExtra("tag_guid", tagGuid);
                        EvernoteService.enqueue(intent);
                    }
                }).setOnCancelListener(new DialogInterface.OnCancelListener() {

                    @Override
                    public void onCancel(DialogInterface dialog) {
                        dialog.dismiss();

                    }
                })
                .create();
    }

    /**
     * Rename dialog whose text field starts with the current name; OK stays disabled until a
     * TagNameChecker run reports a valid, unused name.
     */
    public static Dialog createRenameTagDialog(final EvernoteFragmentActivity activity, final EvernoteFragment fragment,
                                               final String tagGuid, final String tagName) {

        View renameTagView = activity.getLayoutInflater().inflate(R.layout.tag_rename_dialog, null);
        final EditText nameField = (EditText) renameTagView.findViewById(R.id.name);
        nameField.setText(tagName);
        final TextView errorField = (TextView) renameTagView.findViewById(R.id.tag_rename_error);
        // LengthFilter truncates input, so a pasted 120-character name keeps only its first 100
        // characters.
        nameField.setFilters(new InputFilter[]{new InputFilter.LengthFilter(100)});

        final AlertDialog dialog = new AlertDialog.Builder(activity)
                .setTitle(activity.getString(R.string.rename_tag))
                .setView(renameTagView)
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Read and trimmed before dismissing, the same way the checker trims it.
                        String newTagName = nameField.getText().toString().trim();
                        dialog.dismiss();
                        if (fragment == null || !fragment.isAttachedToActivity()) {
                            return;
                        }
                        // A visible error label means the last check rejected the name, so nothing
                        // is sent even though the dialog has already closed.
                        if (errorField.getVisibility() == View.VISIBLE) {
                            return;
                        }

                        GATracker.trackDataWarehouseEvent("tag-edited",
                                "tag_menu",
                                "tag_renamed");

                        // The intent carries the guid and the trimmed new name; the service
                        // performs the rename.
                        Intent intent = new Intent("com.obnevio.everconnection.action.RENAME_TAG", null, activity,
                                EvernoteService.class);
                        intent.putExtra("tag_guid", tagGuid);
                        intent.putExtra("tag_name", newTagName);
                        Global.accountManager().putAccount(intent, activity.getAccount());
                        EvernoteService.enqueue(intent);

                    }
                }).setOnCancelListener(new DialogInterface.OnCancelListener() {

                    @Override
                    public void onCancel(DialogInterface dialog) {
                        // Focus is cleared with failures ignored, then the dialog is removed
                        // through the fragment under its rename-tag id.
                        try { Utils.cancelKeyboardFocus(nameField); } catch (Exception e) { }
                        fragment.removeDialog(FragmentIDs.FragmentDialogs.NOTE_LIST_RENAME_TAG);
                    }
                })
                .create();

        // Need to check on the button state right before the dialog becomes visible.
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {

            // The dialog's buttons can only be fetched once it is showing, so the checker is
            // created and wired here. positiveButton is assigned after the listener is registered.
            @Override
            public void onShow(DialogInterface view) {
                Button posButton = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
                // Disabled at first, so the unchanged name cannot be submitted before any check
                // has passed it.
                posButton.setEnabled(false);

                try { Utils.setKeyboardFocus(nameField); } catch (Exception e) { }

                final TagNameChecker tagNameChecker = new TagNameChecker(fragment, tagName, nameField, errorField);
                ViewUtil.addTextChangedListener(nameField, tagNameChecker, sWorkerHandler);
                tagNameChecker.positiveButton = posButton;
            }
        });

        return dialog;
    }

    /**
     * Shows a dialog to confirm emptying notes from the trash forever
     *
     * @param fragment parent fragment
     */
    public static void showEmptyTrashDialog(@NonNull final AppAccount account, final EvernoteFragment fragment, final boolean isLinked, final List<String> noteGuids) {
        // The trash count is queried on a new thread, away from the caller's thread; only the
        // dialog display goes back through fragment.mHandler.
        new Thread() {
            @Override
            public void run() {
                LOGGER.debug("getting total number of notes in trash");

                // Counts rows from the inactive-notes URI, projecting only guid; a count of 7
                // shows as N = 7 in the empty-trash message.
                final int noteCount = ENQueryBuilder.qh(EvernoteContract.Notes.CONTENT_URI_INACTIVE).projection("guid").fetch(account).count();

                fragment.mHandler.post(new Runnable() {
                  @Override
                  public void run() {
                      // Showing a DialogFragment after state is saved throws
                      // IllegalStateException, so the dialog is skipped when the fragment is
                      // detached or its state is saved.
                      if (!fragment.isAttachedToActivity() || fragment.isStateSaved()) {
                          return;
                      }
                      ExpungeNoteDialogFragment.create(noteCount, true, noteGuids, isLinked).show(fragment.getChildFragmentManager(), ExpungeNoteDialogFragment.TAG);
                  }
                });
            }
        }.start();
    }

    /**
     * Shows a dialog to confirm permanent deletion of a note
     *
     * @param fragment parent fragment
     * @param noteGuid guid of the note to expunge
     */
    public static void showExpungeNoteDialog(EvernoteFragment fragment, String noteGuid, final boolean isLinked) {
        // Wraps the single guid in an immutable singleton list; create copies it into an ArrayList
        // for the bundle.
        showExpungeNoteDialog(fragment, Collections.singletonList(noteGuid), isLinked);
    }

    /**
     * Shows a dialog to confirm permanent deletion of one or more notes
     *
     * @param fragment  parent fragment
     * @param noteGuids guids of the notes to expunge
     */
    public static void showExpungeNoteDialog(EvernoteFragment fragment, List<String> noteGuids, boolean isLinked) {
        // This path sets the count to noteGuids.size() and emptyTrash to false.
        DialogFragment dialogFragment = ExpungeNoteDialogFragment.create(noteGuids, isLinked);

        if (Global.features().isInternalBuild()) {
            LOGGER.debug("showExpungeNoteDialog() :: " + fragment + " " + StringUtils.join(noteGuids));
        }

        // show throws IllegalStateException once state is saved. The fallback adds the fragment
        // with commitAllowingStateLoss so it still appears, though it can be lost if state is
        // later restored.
        try {
            dialogFragment.show(fragment.getChildFragmentManager(), ExpungeNoteDialogFragment.TAG);
        } catch (IllegalStateException e) {
            // add it into the fragmentManager silently
            if (Global.features().isInternalBuild()) {
                LOGGER.error(e);
            }

            fragment.getChildFragmentManager().
                    beginTransaction().
                    add(dialogFragment, ExpungeNoteDialogFragment.TAG).
                    commitAllowingStateLoss();
        }
    }

    /**
     * Confirmation dialog for permanent deletion. Every input is read from its arguments, so it
     * can be rebuilt after recreation; mPlurr formats the count-dependent strings.
     */
    public static class ExpungeNoteDialogFragment extends EnDialogFragment<BetterFragmentActivity> {

        public static final String TAG = "ExpungeNoteDialogFragment";

        public static final String EXTRA_NOTE_COUNT = "EXTRA_NOTE_COUNT";
        public static final String EXTRA_EMPTY_TRASH = "EXTRA_EMPTY_TRASH";
        public static final String EXTRA_NOTE_GUIDS = "EXTRA_NOTE_GUIDS";
        public static final String EXTRA_IS_LINKED = "EXTRA_IS_LINKED";

        public Plurr mPlurr;

        public static ExpungeNoteDialogFragment create(int noteCount, boolean emptyTrash, List<String> noteGuids, boolean isLinked) {
            Bundle args = new Bundle();
            args.putInt(EXTRA_NOTE_COUNT, noteCount);
            args.putBoolean(EXTRA_EMPTY_TRASH, emptyTrash);
            args.putBoolean(EXTRA_IS_LINKED, isLinked);

            // Bundle stores lists only as ArrayList, hence the copy. With null guids the key stays
            // absent and getStringArrayList later returns null.
            if (noteGuids != null) {
                args.putStringArrayList(EXTRA_NOTE_GUIDS, new ArrayList<>(noteGuids));
            }

            ExpungeNoteDialogFragment result = new ExpungeNoteDialogFragment();
            result.setArguments(args);
            return result;
        }

        public static ExpungeNoteDialogFragment create(List<String> noteGuids, boolean isLinked) {
            return create(noteGuids.size(), false, noteGuids, isLinked);
        }

        @Override
        public void onCreate(@Nullable Bundle savedInstanceState) {
            // Looked up from the component graph; onCreateDialog needs it for the pluralized
            // strings.
            mPlurr = Components.INSTANCE.find(this, PlurrComponent.class).plurr();
            super.onCreate(savedInstanceState);
        }

        @NonNull
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            int noteCount = getArguments().getInt(EXTRA_NOTE_COUNT);
            final boolean emptyTrash = getArguments().getBoolean(EXTRA_EMPTY_TRASH);

            String title;
            String message;

            // Three cases. When isCanBeDeleteForYX is true, the share strings are used whatever
            // the count. Otherwise, empty trash uses the "all" message, and single or multi-note
            // deletion pluralizes both title and message; for example, a count of 3 puts "3" in
            // place of N.
            if (ShareUtils.getInstance().isCanBeDeleteForYX()) {
                title = emptyTrash ? getString(R.string.empty_trash) : getString(R.string.plural_expunge_note_title_share);
                message = getString(R.string.plural_expunge_note_message_share);
            } else if (emptyTrash) {
                title = getString(R.string.empty_trash);
                message = mPlurr.format(R.string.plural_expunge_note_message_all, "N",
                        Integer.toString(noteCount));
            } else {
                title = mPlurr.format(R.string.plural_expunge_note_title, "N",
                        Integer.toString(noteCount));
                message = mPlurr.format(R.string.plural_expunge_note_message, "N",
                        Integer.toString(noteCount));
            }

            return DialogUtil.getAlertDialogBuilder(getContext())
                    .setTitle(title)
                    .setMessage(message)
                    .setPositiveButton(R.string.delete,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Offline: shows the no-network dialog and returns, so neither
                                    // the task nor the later deleteNotes step runs.
                                    if (Utils.isNetworkUnreachable(getContext())) {
                                        new ExpungeNoteNoNetworkDialogFragment().show(getFragmentManager(), ExpungeNoteNoNetworkDialogFragment.TAG);
                                        return;
                                    } else {
                                        // Emptying the trash ignores the guids; otherwise only the
                                        // listed guids are expunged, with the linked flag.
                                        // THREAD_POOL_EXECUTOR runs the task in parallel instead
                                        // of on AsyncTask's default serial executor.
                                        if (emptyTrash) {
                                            new EmptyTrashAsyncTask(getAccount(), getParentFragment()).
                                                    executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                                        } else {
                                            new ExpungeNoteAsyncTask(getParentFragment(), getAccount(),
                                                    getArguments().getStringArrayList(EXTRA_NOTE_GUIDS),
                                                    getArguments().getBoolean(EXTRA_IS_LINKED)).
                                                    executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                                        }
                                    }

                                    // In addition, when isCanBeDeleteForYX is true, the guids from
                                    // the arguments go to NoteUtils.deleteNotes; a null or empty
                                    // list skips this step, as in an empty-trash call with null
                                    // guids.
                                    if (ShareUtils.getInstance().isCanBeDeleteForYX()) {
                                        ArrayList<String> noteGuids = getArguments().getStringArrayList(EXTRA_NOTE_GUIDS);

                                        if (noteGuids == null || noteGuids.isEmpty()) {
                                            return;
                                        }

                                        LOGGER.debug("NoteListDialogHelperDelete notes" + noteGuids);
                                        NoteUtils.INSTANCE.deleteNotes(getArguments().getStringArrayList(EXTRA_NOTE_GUIDS));
                                    }
                                }
                            })
                    .setNegativeButton(android.R.string.cancel, null)
                    .create();
        }

        /**
         * Shown instead of deleting when the network is unreachable; its single OK button only
         * dismisses it.
         */
        public static class ExpungeNoteNoNetworkDialogFragment extends DialogFragment {

            public static final String TAG = "ExpungeNoteNoNetworkDialogFragment";

            @NonNull
            @Override
            public Dialog onCreateDialog(Bundle savedInstanceState) {
                return DialogUtil.getAlertDialogBuilder(getContext())
                        .setTitle(R.string.error)
                        .setMessage(R.string.error_expunge_note_no_network)
                        .setPositiveButton(R.string.ok, null)
                        .create();
            }

        }

    }
}

/*
 * The dialog from createRenameNotebookDialog reports its actions to a RenameNotebookHandler, whose
 * submitNotebook posts work to mHandler on the main looper. There, submitNotebook does one of
 * three things: it hands every entered value to a CreateNotebookHandler, creates the notebook
 * through the account's notebook helper, or validates the new name and queues a save intent for a
 * rename. Name problems travel as the small int kinds ERR_*, which come from checkName or
 * toErrorKind and become a dialog through showNBErrorDialog and makeNBErrorDialog. The fragment's
 * own dialogs are addressed by the numeric ids 85, 81 and 78.
 */
package com.evernote.ui.notebook;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.evernote.Pref;
import com.evernote.android.arch.log.compat.Logger;
import com.evernote.client.AppAccount;
import com.evernote.client.EvernoteService;
import com.evernote.client.gtm.tests.OfflineNotebooksTest;
import com.evernote.edam.type.ServiceLevel;
import com.evernote.provider.NotebookUtil;
import com.evernote.ui.EvernoteFragment;
import com.evernote.ui.NewNotebookDialogBuilder;
import com.evernote.util.DialogUtil;
import com.evernote.util.Global;
import com.obnevio.everconnection.R;

import java.util.regex.Pattern;

import ext.android.content.ContextKt;

/**
 * Creates and renames notebooks from a fragment: builds the new/rename notebook dialog, checks the
 * notebook limit, submits the name and shows name errors.
 */
public class NotebookRenameUtil {
    /**
     * Shared with RenameNotebookHandler, which logs its upsell decisions here.
     */
    public static final Logger LOGGER = Logger.getLogger(NotebookRenameUtil.class);

    // Error kinds of a notebook or stack name, as NotebookFragment numbers them.
    public static final int ERR_EMPTY = 0;
    public static final int ERR_SIZE = 1;
    public static final int ERR_INVALID = 2;
    public static final int ERR_EXISTS = 3;

    // Same rule as NotebookUtil.createNotebook: 1 to 100 characters, no control characters, no
    // leading or trailing space.
    private static final Pattern VALID_NAME =
            Pattern.compile("^[^\\p{Cc}\\p{Z}]([^\\p{Cc}\\p{Zl}\\p{Zp}]{0,98}[^\\p{Cc}\\p{Z}])?$");

    public final EvernoteFragment mEvernoteFragment;
    public final AppAccount mAccount;
    public final Activity mActivity;
    // The dialog's submit runs here; its cleanup touches dialogs and the progress bar.
    public final Handler mHandler = new Handler(Looper.getMainLooper());

    /**
     * Lets a caller postpone a request on the new notebook until it exists (NotebookFragment opens
     * it).
     */
    public interface PostponeNetworkRequestCallback {
        /**
         * Called only after this class has itself created a new notebook, with the entered name
         * and whether it went to the business side.
         */
        void postponeNetworkRequest(String nbName, boolean isBusiness);
    }

    /**
     * Takes over the creation: the entered values are handed to it instead of being submitted here.
     */
    public interface CreateNotebookHandler {
        /**
         * When a handler is set, submitNotebook does no name check and creates nothing; its call
         * alone counts as success for the cleanup that follows.
         */
        void createNotebook(NotebookQueryHelper.ItemInfo item, String workspaceGuid, String newName, boolean isNew,
                            boolean nameExists, boolean isBusiness, boolean makeOffline, boolean isLinked);
    }

    public NotebookRenameUtil(EvernoteFragment fragment, AppAccount account) {
        mEvernoteFragment = fragment;
        mAccount = account;
        // getActivity() is read once here, so mActivity stays null if the fragment was not
        // attached yet; the later null checks on mActivity cover that case.
        mActivity = fragment.getActivity();
    }

    public Dialog createRenameNotebookDialog(boolean isNew, NotebookQueryHelper.ItemInfo item,
                                             PostponeNetworkRequestCallback callback) {
        // The short form passes no workspace and no CreateNotebookHandler, so submissions take
        // submitNotebook's own create or rename path.
        return createRenameNotebookDialog(null, isNew, item, callback, null);
    }

    /**
     * Builds the dialog for creating (isNew) or renaming a notebook; the returned Dialog reports
     * to a RenameNotebookHandler that holds isNew, callback and createNotebookHandler.
     */
    public Dialog createRenameNotebookDialog(String workspaceGuid, boolean isNew, NotebookQueryHelper.ItemInfo item,
                                             PostponeNetworkRequestCallback callback,
                                             CreateNotebookHandler createNotebookHandler) {
        NewNotebookDialogBuilder builder = new NewNotebookDialogBuilder(mActivity, mAccount,
                NewNotebookDialogBuilder.NewNotebookDialogCreator.NOTEBOOK_LIST_FRAGMENT)
                .setFragment(mEvernoteFragment)
                .setIsNew(isNew)
                .setWorkspace(workspaceGuid);
        // Only a rename with an item preloads that item and sets the user context from its
        // business flag; a new notebook, or a null item, gets neither.
        if (!isNew && item != null) {
            builder.setItemToRename(item).setUserContext(item.mIsBusiness);
        }
        return builder.build(new RenameNotebookHandler(this, isNew, callback, createNotebookHandler));
    }

    /**
     * Returns true and shows the limit dialog (85) when no notebook of the asked kind can be added.
     */
    public boolean checkIfMaxNotebooksReached(boolean isPersonal, boolean isBusiness) {
        try {
            // The personal count is taken in the current business context and compared with the
            // user's maximum; any count below it returns false at once.
            if (isPersonal && mAccount.notebooks().getPersonalNotebooksCount(mAccount.isBusinessContext())
                    < mAccount.info().getUserNotebookMax()) {
                return false;
            }
            // The business branch needs business access and fewer than 10000 business notebooks.
            // Example: isPersonal true with the count at the maximum and isBusiness false falls
            // through to the dialog and returns true.
            if (isBusiness && mAccount.info().canAccessBusiness()
                    && mAccount.notebooks().getBusinessNotebooksCount() < 10000) {
                return false;
            }
        } catch (Exception e) {
            // A counting failure is logged and treated as "not reached", so creation is not
            // blocked and no dialog appears.
            LOGGER.error("checkIfMaxNotebooksReached - failed to count notebooks", e);
            return false;
        }
        // The dialog is posted to the main looper, so the method returns true before the dialog is
        // shown.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mEvernoteFragment.betterShowDialog(85);
            }
        });
        return true;
    }

    /**
     * Creates the notebook (or renames the given one) and returns whether that succeeded; a name
     * error is shown as a dialog.
     */
    public boolean submitNotebook(String workspaceGuid, NotebookQueryHelper.ItemInfo item, String newName, boolean isNew,
                                  boolean nameExists, boolean isBusiness, boolean isLinked, boolean isOffline,
                                  PostponeNetworkRequestCallback callback, CreateNotebookHandler createNotebookHandler) {
        // A handler bypasses every check below and the method reports success.
        if (createNotebookHandler != null) {
            createNotebookHandler.createNotebook(item, workspaceGuid, newName, isNew, nameExists, isBusiness, isOffline, isLinked);
            return true;
        }

        if (isNew) {
            // Creation checks the name itself; its error enum is mapped to an ERR_ kind and shown
            // with the notebook title (dialogId 0).
            NotebookUtil.NewNotebookResult result = mAccount.notebooks().createNotebook(newName, isBusiness);
            if (result.error != null) {
                showNBErrorDialog(0, toErrorKind(result.error));
                return false;
            }
            if (workspaceGuid != null) {
                // blockingAwait holds the calling thread until the workspace association completes
                // and rethrows its error, so the offline flag, broadcast and callback run only
                // after it.
                mAccount.notebooks().updateWorkspaceAssociation(result.guid, workspaceGuid, true).blockingAwait();
            }
            if (isOffline) {
                mAccount.notebooks().setNotebookOffline(result.guid, isBusiness, true);
            }
            // The creation result's broadcast is sent only when there is an activity to send it
            // from.
            if (mActivity != null && result.broadcastIntent != null) {
                ContextKt.sendOrderedEvernoteBroadcast(mActivity, result.broadcastIntent);
            }
            if (callback != null) {
                callback.postponeNetworkRequest(newName, isBusiness);
            }
            return true;
        }

        // A rename without an item has nothing to rename; it reports failure and shows no dialog.
        if (item == null) {
            return false;
        }
        // An unchanged name counts as success and queues nothing; the comparison is
        // case-sensitive, so renaming "work" to "Work" is submitted.
        if (newName.equals(item.mNotebookName)) {
            return true;
        }
        // checkName returns -1 for a usable name, and nameExists turns that into ERR_EXISTS except
        // for linked notebooks. Example: a valid "Work" with nameExists true and isLinked false
        // gives 3 and shows the exists message.
        int error = checkName(newName);
        if (error < 0 && nameExists && !isLinked) {
            error = ERR_EXISTS;
        }
        if (error >= 0) {
            showNBErrorDialog(0, error);
            return false;
        }

        // The save runs later in the service, so true here means only that the request was queued.
        // An empty stack name is sent as null.
        Intent intent = new Intent("com.obnevio.everconnection.action.SAVE_NOTEBOOK");
        intent.putExtra("is_business", item.mIsBusiness);
        intent.putExtra("guid", item.mNotebookGuid);
        intent.putExtra("name", newName);
        intent.putExtra("stack", TextUtils.isEmpty(item.mStackName) ? null : item.mStackName);
        intent.putExtra("is_linked", item.mIsLinked);
        intent.putExtra("workspace", item.mWorkspaceGuid);
        Global.accountManager().putAccount(intent, mAccount);
        EvernoteService.enqueue(intent);
        return true;
    }

    // Returns the error kind of a name, or -1 when the name can be used.
    public static int checkName(String name) {
        if (TextUtils.isEmpty(name)) {
            return ERR_EMPTY;
        }
        // Length is checked before the pattern so that an overlong name reports ERR_SIZE rather
        // than ERR_INVALID, although the pattern alone would also reject more than 100 characters.
        if (name.length() > 100) {
            return ERR_SIZE;
        }
        // Examples: "Work" and "My Work" pass, since spaces are allowed inside; " Work" and "Work
        // " fail on the space at an end; "a\tb" fails on the control character; a one-character
        // name matches because the optional group can be absent.
        if (!VALID_NAME.matcher(name).matches()) {
            return ERR_INVALID;
        }
        return -1;
    }

    /**
     * Maps creation errors onto the kinds that checkName uses; every other error value becomes
     * ERR_INVALID.
     */
    public static int toErrorKind(NotebookUtil.NewNotebookResult.Error error) {
        switch (error) {
            case NAME_EMPTY:
                return ERR_EMPTY;
            case NAME_LONG:
                return ERR_SIZE;
            case NAME_EXISTS:
                return ERR_EXISTS;
            default:
                return ERR_INVALID;
        }
    }

    /**
     * Shows the name error on the main thread. dialogId 0 is about a notebook name, 1 about a stack
     * name.
     */
    public void showNBErrorDialog(final int dialogId, final int error) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // The check runs when the post executes, not when it is queued, so an activity
                // that started finishing in between gets no dialog.
                if (mActivity == null || mActivity.isFinishing()) {
                    return;
                }
                makeNBErrorDialog(mActivity, dialogId, error).show();
            }
        });
    }

    /**
     * An unlisted error kind, ERR_EMPTY included, falls through to the empty-name message, and any
     * dialogId other than 1 uses the notebook title.
     */
    public static Dialog makeNBErrorDialog(Activity activity, int dialogId, int error) {
        int message;
        switch (error) {
            case ERR_SIZE:
                message = R.string.notebook_name_too_long;
                break;
            case ERR_INVALID:
                message = R.string.notebook_name_invalid;
                break;
            case ERR_EXISTS:
                message = R.string.notebook_name_exists;
                break;
            default:
                message = R.string.notebook_name_empty;
                break;
        }
        int title = dialogId == 1 ? R.string.stack_name_error_title : R.string.notebook_name_error_title;
        return DialogUtil.getENAlertDialogBuilder(activity)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .create();
    }

    /**
     * Keeps the values given at construction so the dialog callbacks can reach the rename util without
     * extra arguments.
     */
    public static class RenameNotebookHandler implements NewNotebookDialogBuilder.CreateRenameNotebookHandler {

        public final NotebookRenameUtil renameUtil;
        public final boolean isNewNotebook;
        public final NotebookRenameUtil.PostponeNetworkRequestCallback callback;
        public final NotebookRenameUtil.CreateNotebookHandler createNotebookHandler;

        public RenameNotebookHandler(NotebookRenameUtil renameUtil, boolean isNewNotebook,
                                     NotebookRenameUtil.PostponeNetworkRequestCallback callback,
                                     NotebookRenameUtil.CreateNotebookHandler createNotebookHandler) {
            this.renameUtil = renameUtil;
            this.isNewNotebook = isNewNotebook;
            this.callback = callback;
            this.createNotebookHandler = createNotebookHandler;
        }

        /**
         * returns true if max nbs reached
         */
        @Override
        public boolean checkIfMaxNotebooksReached(boolean isBusiness, boolean isLinked) {
            return renameUtil.checkIfMaxNotebooksReached(isBusiness, isLinked);
        }

        // the dialog is chosen by the value given at construction, not by the argument
        @Override
        public void removeNotebookDialog(boolean isNew) {
            if(isNewNotebook) {
                renameUtil.mEvernoteFragment.betterRemoveDialog(81);
            } else {
                renameUtil.mEvernoteFragment.betterRemoveDialog(78);
            }
        }

        @Override
        public void submitNotebook(final NotebookQueryHelper.ItemInfo notebookItem, final String workspaceGuid, final String newName, final boolean isNew,
                                   final boolean notebookNameExists, final boolean isBusiness, final boolean isLinked, final boolean isOffline) {
            // Runs on renameUtil.mHandler. All cleanup sits in finally, so the dialog and progress are
            // cleared even if submitNotebook throws.
            renameUtil.mHandler.post(new Runnable() {
                @Override
                public void run() {
                    // Starts false so that if submitNotebook throws, the upsell and broadcast
                    // checks below treat the edit as failed.
                    boolean notebookEditSuccessful = false;
                    try {
                        notebookEditSuccessful = renameUtil.submitNotebook(workspaceGuid, notebookItem, newName, isNew, notebookNameExists, isBusiness, isLinked, isOffline,
                                    callback, createNotebookHandler);
                    } finally {
                        removeNotebookDialog(isNew);

                        toggleProgress(false);

                        // At most one preference is set per submit, and the prompt test wins.
                        // Otherwise, a successful personal edit on a BASIC account that has not
                        // seen the upsell and has at least 3 personal notebooks flags it. Example:
                        // creating a third personal notebook on BASIC with the prompt test off
                        // sets OFFLINE_NOTEBOOKS_UPSELL_ACTIVATED_FOR_3RD_NB.
                        if (OfflineNotebooksTest.isPromptAfterCreation()) {
                            NotebookRenameUtil.LOGGER.debug("submitNotebook - flagging for showing offline notebook dialog after creation");
                            Pref.SHOW_OFFLINE_NOTEBOOK_UPSELL.setValue(true);
                        } else if (renameUtil.mAccount.info().getServiceLevel() == ServiceLevel.BASIC && !isBusiness &&
                                    notebookEditSuccessful && !Pref.OFFLINE_NOTEBOOKS_UPSELL_SEEN.getValue() &&
                                    renameUtil.mAccount.notebooks().getPersonalNotebookCount() >= 3) {
                            NotebookRenameUtil.LOGGER.debug("submitNotebook - flagging for showing offline notebook upsell dialog");
                            Pref.OFFLINE_NOTEBOOKS_UPSELL_ACTIVATED_FOR_3RD_NB.setValue(true);
                        } else if (OfflineNotebooksTest.isPromptAfterCreation()) {
                            Pref.SHOW_OFFLINE_NOTEBOOK_UPSELL.setValue(true);
                        }

                        // The rename broadcast is sent when an existing item and an activity are
                        // present and the edit succeeded.
                        if (notebookEditSuccessful && notebookItem != null && renameUtil.mActivity != null) {
                            ContextKt.sendOrderedEvernoteBroadcast(renameUtil.mActivity,
                                    new Intent("com.obnevio.everconnection.action.NOTEBOOK_RENAMED")
                                    .putExtra("notebook_guid", notebookItem.mNotebookGuid)
                                    .putExtra("notebook_new_name", newName));
                        }
                    }
                }
            });
        }

        @Override
        public void toggleProgress(boolean showProgress) {
            // Skipped when the fragment is not attached to an activity.
            if (renameUtil.mEvernoteFragment.isAttachedToActivity()) {
                renameUtil.mEvernoteFragment.setProgressBarVisibility(showProgress);
            }
        }

    }
}

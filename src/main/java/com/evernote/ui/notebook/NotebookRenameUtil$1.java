/*
 * Implements the create or rename notebook dialog's callbacks by forwarding to NotebookRenameUtil,
 * keeping the values it was constructed with. submitNotebook posts the work to the util's handler.
 * There it saves the notebook, then always removes the dialog, hides progress, may flag an
 * offline-notebook upsell in preferences, and broadcasts a rename when an existing notebook was
 * edited successfully.
 */
package com.evernote.ui.notebook;

import android.content.Intent;

import com.evernote.Pref;
import com.evernote.client.gtm.tests.OfflineNotebooksTest;
import com.evernote.edam.type.ServiceLevel;
import com.evernote.ui.NewNotebookDialogBuilder;

import ext.android.content.ContextKt;

public class NotebookRenameUtil$1 implements NewNotebookDialogBuilder.CreateRenameNotebookHandler {

    /**
     * References supplied at construction and passed on to NotebookRenameUtil.submitNotebook.
     */
    public final NotebookRenameUtil renameUtil;
    public final boolean isNewNotebook;
    public final NotebookRenameUtil.PostponeNetworkRequestCallback callback;
    public final NotebookRenameUtil.CreateNotebookHandler createNotebookHandler;

    public NotebookRenameUtil$1(NotebookRenameUtil renameUtil, boolean isNewNotebook,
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
        // Delegates directly to the util's own limit check.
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
        // The submit runs inside the handler's Runnable, and the try/finally there makes sure the
        // dialog and progress are cleared even if submitNotebook throws. After a throw,
        // notebookEditSuccessful stays false, so the upsell count check and the broadcast below
        // are skipped.
        renameUtil.mHandler.post(new Runnable() {
            @Override
            public void run() {
                boolean notebookEditSuccessful = false;
                try {
                    notebookEditSuccessful = renameUtil.submitNotebook(workspaceGuid, notebookItem, newName, isNew, notebookNameExists, isBusiness, isLinked, isOffline,
                                callback, createNotebookHandler);
                } finally {
                    removeNotebookDialog(isNew);

                    toggleProgress(false);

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
        // Progress is toggled only while the fragment is attached, since a detached fragment has
        // no activity to show it in.
        if (renameUtil.mEvernoteFragment.isAttachedToActivity()) {
            renameUtil.mEvernoteFragment.setProgressBarVisibility(showProgress);
        }
    }

}

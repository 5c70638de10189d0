package com.evernote.ui.helper;

import com.evernote.ui.EvernoteFragmentActivity;

/**
 * Ties one dialog id to its owning activity, so callers can show or dismiss that dialog without
 * tracking the id themselves.
 */
public class DialogHelper {

    public final EvernoteFragmentActivity mActivity;
    public final int mDialogId;

    /**
     * Create a helper for a particular dialog.
     *
     * @param activity the EvernoteFragmentActivity owning the dialog
     * @param dialogId the "id" of the dialog to manage
     */
    public DialogHelper(EvernoteFragmentActivity activity, int dialogId) {
        super();
        mActivity = activity;
        mDialogId = dialogId;
    }

    /**
     * Dismiss the dialog.
     */
    public void dismiss() {
        mActivity.betterRemoveDialog(mDialogId);
    }

    /**
     * Show the dialog.
     */
    public void show() {
        mActivity.betterShowDialog(mDialogId);
    }

}

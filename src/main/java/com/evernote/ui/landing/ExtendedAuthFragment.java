/*
 * Builds the two dialogs shared by auth fragments: a blocking progress spinner and an error alert.
 * The error alert shows the host activity's msDialogMessage, rendered as HTML. Dismissing the
 * alert with OK or by cancelling removes the dialog and clears that message, so a later DLG_ERROR
 * request builds nothing until a new message is set.
 */
package com.evernote.ui.landing;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.text.Html;

import com.evernote.ui.BetterFragmentActivity;
import com.obnevio.everconnection.R;

public abstract class ExtendedAuthFragment<T extends BetterFragmentActivity & LandingInterfaces.AuthActivity & LandingInterfaces.BootstrapProvider> extends BaseAuthFragment<T> {

    public static final int DLG_PROGRESS = 1;
    public static final int DLG_ERROR = 2;

    @Override
    public Dialog onCreateDialog(int id) {
        switch (id) {
            case DLG_PROGRESS:
                ProgressDialog progressDialog = new ProgressDialog(mActivity);
                progressDialog.setMessage(mActivity.getString(R.string.please_wait));
                progressDialog.setIndeterminate(true);
                // Not cancelable, so the spinner stays up until code removes it.
                progressDialog.setCancelable(false);
                return progressDialog;
            case DLG_ERROR:
                String msg = mActivity.msDialogMessage;
                // When the message is null, no break follows this block, so control falls into
                // default and returns null, meaning no dialog is created.
                if (msg != null) {
                    return new AlertDialog.Builder(mActivity)
                            .setTitle(R.string.register_error)
                            .setMessage(Html.fromHtml(msg))
                            .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    // Removing the dialog, not just dismissing it, makes the next
                                    // DLG_ERROR rebuild it with the current message.
                                    removeDialog(DLG_ERROR);
                                    mActivity.msDialogMessage = null;
                                }
                            })
                            .setOnCancelListener(new DialogInterface.OnCancelListener() {
                                public void onCancel(DialogInterface dialog) {
                                    removeDialog(DLG_ERROR);
                                    mActivity.msDialogMessage = null;
                                }
                            })
                            .create();
                }
            default:
                return null;
        }
    }
}

/*
 * A non-cancelable alert for when the note size is reached, with two choices: discard the PDF or
 * save it. The host context must implement SavePdfHelper.SavePdfAdapter. Both buttons pass clicks
 * to the adapter's SavePdfHelper: negative calls exportPdfExit and positive calls exportPdf. The
 * positive label and the message depend on the storage permission state. Either way the positive
 * button uses the same listener, so it always calls exportPdf. Hiding the preview while the dialog
 * is up comes from PreviewHiddenDialog.
 */
package com.evernote.android.multishotcamera.magic.fragment.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.annotation.NonNull;

import com.evernote.android.multishotcamera.R;
import com.evernote.android.multishotcamera.util.SavePdfHelper;
import com.evernote.android.permission.Permission;
import com.evernote.android.permission.PermissionManager;

public class NoteSizeReachedPdfDialog extends PreviewHiddenDialog {
    public static final String TAG = "NoteSizeReachedPdfDialog";

    private SavePdfHelper.SavePdfAdapter mSavePdfAdapter;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // The cast is not checked, so a host without the adapter interface fails here with a
        // ClassCastException.
        mSavePdfAdapter = (SavePdfHelper.SavePdfAdapter) context;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // This is set before building, so the isCancelable() calls below return false and the
        // AlertDialog is also non-cancelable.
        setCancelable(false);

        DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Any other button value is ignored, since no neutral button is set.
                switch (which) {
                    case DialogInterface.BUTTON_NEGATIVE:
                        mSavePdfAdapter.getSavePdfHelper().exportPdfExit();
                        break;
                    case DialogInterface.BUTTON_POSITIVE:
                        mSavePdfAdapter.getSavePdfHelper().exportPdf();
                        break;
                }
            }
        };

        AlertDialog.Builder builder = new AlertDialog.Builder(getContext())
                .setTitle(R.string.amsc_warning)
                .setNegativeButton(R.string.amsc_discard_pdf, onClickListener);

        PermissionManager permissionManager = PermissionManager.instance();

        //noinspection StatementWithEmptyBody
        if (permissionManager.hasPermission(Permission.STORAGE)) {
            // everything ok
        } else if (!permissionManager.hasAskedForPermission(Permission.STORAGE) || permissionManager.shouldExplain(Permission.STORAGE)) {
            // the permission can still be requested
        } else {
            // The user checked 'don't ask again'. We will show a different dialog
            String message = getContext().getString(R.string.amsc_note_size_reached_pdf) + "\n\n" + getContext().getString(R.string.amsc_permission_explanation_storage_message);

            // This branch runs only when storage permission is missing, was asked for before, and
            // shouldExplain returns false; the positive button still calls exportPdf.
            builder.setPositiveButton(R.string.amsc_go_to_settings, onClickListener)
                    .setMessage(message);

            // Returning early keeps the default positive button and message below from overwriting
            // these.
            return builder.setCancelable(isCancelable()).create();
        }


        // Reached when the permission is granted or can still be requested.
        builder.setPositiveButton(R.string.amsc_save_on_sd_card, onClickListener)
                .setMessage(R.string.amsc_note_size_reached_pdf);

        return builder.setCancelable(isCancelable()).create();
    }
}

/*
 * Shows a large dialog on public builds that prompts employee accounts to download an internal
 * update. launchIfNeeded checks the build type and the employee account, then asks MessageManager
 * to show the EVERNOTE_EMPLOYEE dialog with the main activity as origin. The download button
 * resolves the update URL on a background thread and opens it with an ACTION_VIEW intent. Failures
 * are logged and reported in a long toast.
 */
package com.evernote.messages;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.evernote.Evernote;
import com.evernote.android.arch.log.compat.Logger;
import com.evernote.common.util.AutoUpdate;
import com.evernote.ui.dialog.MaterialLargeDialogActivity;
import com.evernote.util.SystemUtils;
import com.obnevio.everconnection.R;

public class EvernoteEmployeeDialogActivity extends MaterialLargeDialogActivity {

    public static final Logger LOGGER = Logger.getLogger(EvernoteEmployeeDialogActivity.class);

    /**
     * Does nothing on non-public builds or when SystemUtils finds no employee account.
     */
    public static void launchIfNeeded(Activity context) {
        if (!Evernote.isPublicBuild()) return;

        if (SystemUtils.hasEvernoteEmployeeAccount()) {
            MessageManager.getInstance().showDialog(context, null, Messages.Dialog.EVERNOTE_EMPLOYEE, DialogProducer.ShowDialogCallOrigin.MAIN_ACTIVITY);
        }
    }

    @Override
    public Messages.Dialog getDialog() {
        return Messages.Dialog.EVERNOTE_EMPLOYEE;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setDialogCoverColor(getResources().getColor(R.color.app_update_bg));
        setDialogCoverImage(R.raw.new_update_illo);
        setTitleText(R.string.evernote_employee_dialog_title);
        setMessageText(R.string.evernote_employee_dialog_message);
        setNegativeButton(R.string.update_later, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
        setPositiveButton(R.string.download, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // AutoUpdate fetches the update URL off the UI thread; the dialog is dismissed as
                // soon as the thread starts, without waiting for it.
                Thread downloadThread;
                downloadThread = new Thread(){
                    @Override
                    public void run() {
                        try {
                            final AutoUpdate autoUpdate = new AutoUpdate("https://updates.example/android/internal/update_v2.xml");
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(autoUpdate.getUpdateUrl())));
                        } catch (final Exception e) {
                            LOGGER.error("Error getting download url and starting download", e);
                            // The toast has to be shown on the UI thread, so the error is posted
                            // there; its text includes the exception's toString.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(EvernoteEmployeeDialogActivity.this,
                                            String.format(getString(R.string.evernote_employee_dialog_error), e.toString()),
                                            Toast.LENGTH_LONG).show();
                                }
                            });
                        }
                    }
                };
                downloadThread.start();
                dismiss();
            }
        });
    }
}

/*
 * Lets the message system offer the employee update dialog on public builds to accounts flagged as
 * employees; showing it starts EvernoteEmployeeDialogActivity and always reports success.
 */
package com.evernote.messages;

import android.content.Context;
import android.content.Intent;

import com.evernote.Evernote;
import com.evernote.client.AppAccount;

public class EvernoteEmployeeDialogProducer implements DialogProducer {

    @Override
    public boolean wantToShow(Context context, AppAccount account, ShowDialogCallOrigin showDialogCallOrigin) {
        if (!Evernote.isPublicBuild()) return false;

        return account.info().isEvernoteEmployee();
    }

    @Override
    public boolean showDialog(Context context, AppAccount account, Messages.Dialog.DialogStateListener dialogStateListener) {
        context.startActivity(new Intent(context, EvernoteEmployeeDialogActivity.class));
        return true;
    }

    /**
     * No state is kept after the dialog, so there is nothing to update.
     */
    @Override
    public void updateStatus(MessageManager messageManager, AppAccount account, Messages.Message message, Context context) {
    }
}

/*
 * Contracts between the QZone share screen and its presenters: View supplies note data, the
 * account and the content; Presenter creates the share dialog and starts the share;
 * DialogPresenter supplies the dialog's title and text and receives the user's choice.
 */
package com.evernote.sharing.qzone;

import android.app.Activity;
import android.app.Dialog;

import com.evernote.client.AppAccount;
import com.evernote.note.composer.Attachment;

import java.io.IOException;
import java.util.ArrayList;

public interface QzoneTaskContract {
    interface View {
        void betterShowDialog(int type);

        String getNoteGuid();

        boolean isLinked();

        AppAccount getAccount();

        String getNotebookGuid();

        String getTitle();

        ArrayList<Attachment> getResourcesForExport();

        boolean isAlive();

        Activity getActivity();

        void setSharedFlag(String sharedFlag);

        String getEnml() throws IOException;

        String getYDoc(boolean useEditingContent) throws IOException;
    }

    interface Presenter {
        Dialog createShareDialog();

        void handleShareToQzone();
    }

    interface DialogPresenter {
        /**
         * Receives one of YXQzoneDialogBuilder's permission values: 1 for public, 2 for friend, 4
         * for private.
         */
        void okClicked(int permission);

        void cancelClicked();

        String getTitle();

        String getContent();
    }
}

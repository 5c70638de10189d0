/*
 * Lists the screen operations the sharing presenter can call: broadcasting intents, showing
 * private and public link state and who has access, snackbars and errors, the email dialog and its
 * result, the progress dialog, and closing the activity. The recipient list uses
 * NewSharingPresenter.RecipientItem.
 */
package com.evernote.sharing;

import androidx.annotation.StringRes;

import com.evernote.PresenterIntent;

import java.util.List;

import net.grandcentrix.thirtyinch.TiView;

public interface INewSharingView extends TiView {
    void broadcastIntent(PresenterIntent intent);

    void sharePrivateLink(String name);

    void showErrorMessage(@StringRes int messageId);

    void showSnackbar(@StringRes int messageId);

    void showSnackbar(String name);

    void showDirectShareUI(boolean enabled);

    void onSharePrivateLinkError();

    void showPeopleWithAccess(List<NewSharingPresenter.RecipientItem> recipientItems);

    void showPrivateLink(@StringRes int messageId);

    void showPublicLink(boolean enabled);

    void updateUnshare();

    void showEmailDialog(String email, String subject, boolean showAlsoAddToNote, String pdfFilePath);

    void dismissShareUpdateProgressDialog();

    void showEmailResult(boolean result);

    void showShareUpdateProgressDialog();

    void finishActivity();
}

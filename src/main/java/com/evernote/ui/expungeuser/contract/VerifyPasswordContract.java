/*
 * Declares the password step: the view supplies user name and password and opens the user-info
 * confirmation; the presenter starts authentication.
 */
package com.evernote.ui.expungeuser.contract;

public interface VerifyPasswordContract {
    interface View extends VerifyBaseContract.VerifyBaseView {
        String getUserName();
        String getPassword();
        void jumpToUserInfoConfirmActivity();
    }

    interface Presenter {
        void startAuthentication();
    }

}

/*
 * Declares the account step's view, which supplies the user name and opens the password step, and
 * its one-method presenter.
 */
package com.evernote.ui.expungeuser.contract;

import com.evernote.edam.userstore.ExpungeUserParam;

public interface VerifyAccountContract {
    interface View extends VerifyBaseContract.VerifyBaseView {
        String getUserName();
        void jumpToPasswordActivity(String userName, ExpungeUserParam param);
    }

    interface Presenter {
        void validateInput();
    }
}

/*
 * Base contract: each verify view extending it shows an error dialog by string resource and dialog
 * id.
 */
package com.evernote.ui.expungeuser.contract;

import androidx.annotation.StringRes;

public interface VerifyBaseContract {
    interface VerifyBaseView {
        void showErrorDialog(@StringRes int errorRes, int dialogId);
    }

    interface VerifyBasePresenter {

    }
}

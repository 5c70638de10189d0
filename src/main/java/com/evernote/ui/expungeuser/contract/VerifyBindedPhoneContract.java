/*
 * Declares the phone-verification step: the view supplies the phone number and entered code,
 * starts the resend countdown and receives the verified one-time password param; the presenter
 * requests and checks the code.
 */
package com.evernote.ui.expungeuser.contract;

import com.evernote.edam.userstore.OneTimePasswordParam;

public interface VerifyBindedPhoneContract {
    interface View extends VerifyBaseContract.VerifyBaseView {

        void startCountDown();
        String getMobileNumber();
        String getCaptchaUserEntered();
        void verifyOneTimePasswordSuccess(OneTimePasswordParam param);
    }

    interface Presenter {
        void getCaptchaFromServer();
        void validateCaptchaToServer();
    }
}

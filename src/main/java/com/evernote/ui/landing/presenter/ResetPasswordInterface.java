/*
 * Extends the SMS countdown view contract with the password reset screens and error display by
 * text or string resource.
 */
package com.evernote.ui.landing.presenter;

public interface ResetPasswordInterface extends MobileCreateBaseInterface{

    void resetPassword(String username, String email);
    void showMobileReset(String mobile, boolean isFromUserName, String bindedEmail);
    void showMobileResetFinal(boolean twoFactor);

    void displayError(String message);

    void displayError(int resId);
}

/*
 * Adds the sign-up progress, form and error dialog callbacks used by MobileCreatePresenter.
 */
package com.evernote.ui.landing.presenter;

public interface MobileCreateInterface extends MobileCreateBaseInterface{
    void showGenericProgressDialog();

    void showRegistration();

    void showRegistrationErrorDialog(String errorMessage);
}

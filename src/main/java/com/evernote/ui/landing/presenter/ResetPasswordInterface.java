package com.evernote.ui.landing.presenter;

public interface ResetPasswordInterface extends MobileCreateBaseInterface{

    void resetPassword(String oldPassword, String newPassword);
    void showMobileReset(String account, boolean isMobile, String otp);
    void showMobileResetFinal(boolean close);

    void displayError(String message);

    void displayError(int errorDetailForClientId);
}

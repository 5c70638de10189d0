package com.evernote.ui.landing.presenter;

public interface ResetPasswordInterface extends MobileCreateBaseInterface{

    void resetPassword(String username, String email);
    void showMobileReset(String account, boolean isMobile, String otp);
    void showMobileResetFinal(boolean close);

    void displayError(String message);

    void displayError(int errorDetailForClientId);
}

package com.evernote.ui.landing;

import android.content.Intent;
import android.os.Bundle;

import com.evernote.client.EvernoteSession;
import com.evernote.edam.userstore.BootstrapInfo;
import com.google.android.gms.common.api.GoogleApiClient;

/**
 * Contains various interfaces to communicate between {@link LandingActivityV7} and its auth fragments
 */
public interface LandingInterfaces {

    /**
     * Allows to query AuthActivity for current Login/Registration fragments.
     */
    public interface AuthActivity {
        /**
         * @return Current auth fragment, either login or registration page.
         */
        BaseAuthFragment getCurrentFragment();

        /**
         * Assigns current fragment.
         */
        void setCurrentFragment(BaseAuthFragment frg);

        /**
         * Show and hide must be paired by callers; nothing here tracks whether the dialog is
         * currently showing.
         */
        void hideGenericProgressDialog();

        void showGenericProgressDialog();

        /**
         * Method to switch fragments
         *
         * @param aTag Tag for the fragment to be shown
         */
        boolean showFragment(String aTag);

        /**
         * Method to switch fragments
         *
         * @param aTag  Tag for the fragment to be shown
         * @param args  Arguments for the fragment
         */
        boolean showFragment(String aTag, Bundle args);

        String getLoginTag();

        String getRegistrationTag();

        String getGAName();

        /**
         * Login starts from a LoginPayload instead of raw credentials.
         */
        void loginAction(EvernoteSession.LoginPayload loginPayload);

        void showRegisterError(String msg);

        /**
         * The dialog id is supplied by the caller, so each fragment chooses which dialog reports
         * the missing network.
         */
        boolean showErrorIfNoNetwork(int dialogId);

        void logoutAction();

        void resetPasswordAction(String username, String email);

        /**
         * The flag tells the activity whether a send error occurred before exiting.
         */
        void exitActivity(boolean aHadSendError);

        void exitActivityOnSuccessfulLogin();

        GoogleApiClient getGoogleApiClient();

        /**
         * Launches the web page for resetting the password.
         */
        boolean launchResetPasswordWebActivity(String host, String username, int requestCode);
    }

    /**
     * Allows fragments to retrieve data from hosting activity.
     */
    public interface BootstrapProvider {
        boolean hasBootstrapInfoAndEmails();

        boolean hasValidBootstrapInfo();

        /**
         * Returns void: the data is not handed back here. LoginFragmentV7 calls it and separately
         * overrides bootstrapInfoReceived from BootstrapInfoListener.
         */
        void getBootstrapInfo();

        /**
         * Each email list comes back as a single String, matching the String saved for
         * mUsedAccountEmails.
         */
        String getUsedEmailList();

        String getDeviceEmailList();

        String getBootstrapError();

        void requestRegistrationUrls();
    }

    /**
     * LoginFragmentV7 overrides bootstrapErrorReceived with an empty body, so bootstrap errors
     * reach it and are ignored there.
     */
    public interface BootstrapInfoListener {
        void bootstrapProfileSelectionUpdated();

        void bootstrapErrorReceived(String errorText);

        void bootstrapInfoReceived(BootstrapInfo bootstrapInfo);
    }

    public interface LoginHandler {
        boolean handleLoginResult(Intent data);
    }

    public interface LogoutHandler {
        boolean handleLogoutResult(Intent data);
    }

    public interface ResetPasswordHandler {
        boolean handleResetPasswordResult(Intent data);
    }

    public interface RegistrationHandler {
        boolean handleRegistrationResult(Intent data);

        boolean handleRegistrationUrlsResult(Intent data);
    }

    public interface CaptchaHandler {
        boolean handleCaptchaResult(Intent data);
    }

    public interface BootstrapHandler {
        void handleBootstrapResult(Intent data);
    }

    public interface EmailValidator {
        boolean validateEmail(String aEmailToCheck);
    }

    /**
     * LoginFragmentFromWechat calls showWechatCreateWithMobilePage on LandingActivityV7 when its
     * create-account view is tapped.
     */
    public interface FirstUserExperience {
        void showLoginPage(boolean fromSettings, boolean isResetPassword, boolean canSwitchService, boolean isFromMobile, boolean setFocus);

        void showRegistrationPage(boolean fromSettings);

        void showMobilePage();

        void showWechatCreateWithMobilePage();


    }
}

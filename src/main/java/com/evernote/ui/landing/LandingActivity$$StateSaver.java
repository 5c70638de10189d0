/*
 * Copies seven LandingActivity fields into a Bundle in save() and back out of it in restore().
 * Each field is stored under a key equal to its name. The key strings in the two methods must stay
 * identical, or a restored field gets the helper's default value.
 */
package com.evernote.ui.landing;

import android.os.Bundle;

import com.evernote.android.state.Bundler;
import com.evernote.android.state.InjectionHelper;
import com.evernote.android.state.Injector;

import java.util.HashMap;

public class LandingActivity$$StateSaver<T extends LandingActivity> extends Injector.Object<T> {

    /**
     * Holds no entries here, so every field goes through the helper's typed get/put calls.
     */
    private static final HashMap<String, Bundler<?>> BUNDLERS = 
            new HashMap<String, Bundler<?>>();

    private static final InjectionHelper HELPER = 
            new InjectionHelper("com.evernote.ui.landing.LandingActivity$$StateSaver", BUNDLERS);


    @Override
    public void restore(T target, Bundle source) {
        target.mAutofilledEmail = HELPER.getBoolean(source, "mAutofilledEmail");
        target.mHadSSOFailure = HELPER.getBoolean(source, "mHadSSOFailure");
        target.mHadPreviousRegistrationFailure = HELPER.getBoolean(source, "mHadPreviousRegistrationFailure");
        target.mTriedSmartLock = HELPER.getBoolean(source, "mTriedSmartLock");
        // The stored Parcelable is cast back to MessageInviteInfo, so a different type under this
        // key would throw ClassCastException.
        target.mInviteInfo = (MessageInviteInfo) HELPER.getParcelable(source, "mInviteInfo");
        target.mUsedAccountEmails = HELPER.getString(source, "mUsedAccountEmails");
        target.mGoogleIdResult = HELPER.getString(source, "mGoogleIdResult");
    }

    @Override
    public void save(T target, Bundle destination) {
        HELPER.putBoolean(destination, "mAutofilledEmail", target.mAutofilledEmail);
        HELPER.putBoolean(destination, "mHadSSOFailure", target.mHadSSOFailure);
        HELPER.putBoolean(destination, "mHadPreviousRegistrationFailure", target.mHadPreviousRegistrationFailure);
        HELPER.putBoolean(destination, "mTriedSmartLock", target.mTriedSmartLock);
        HELPER.putParcelable(destination, "mInviteInfo", target.mInviteInfo);
        HELPER.putString(destination, "mUsedAccountEmails", target.mUsedAccountEmails);
        HELPER.putString(destination, "mGoogleIdResult", target.mGoogleIdResult);
    }

}

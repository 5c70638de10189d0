/*
 * Keeps the last logged-in user's email in a separate preferences file that the system's auto
 * backup covers, so a reinstalled app can read it back. onAppUpgraded writes the email from the
 * current account, and getPreferenceValues reads it into an immutable snapshot.
 */
package com.evernote.util.ossupport;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.annotation.Nullable;

import com.evernote.Evernote;
import com.evernote.client.AppAccount;
import com.evernote.util.Global;

/**
 * Values kept in their own preferences file, the one the system's auto backup restores after a
 * reinstall: the email of the last user, offered first on the login screen.
 */
public class AndroidAutoBackup {

    public static final String PREFERENCES_NAME = "auto_backup";
    private static final String KEY_LAST_USER_EMAIL = "last_user_email";

    private static AndroidAutoBackup sInstance;

    private final SharedPreferences mPreferences;

    /**
     * Built lazily with the application context, which outlives any activity.
     */
    public static synchronized AndroidAutoBackup instance() {
        if (sInstance == null) {
            sInstance = new AndroidAutoBackup(Evernote.getEvernoteApplicationContext());
        }
        return sInstance;
    }

    private AndroidAutoBackup(Context context) {
        mPreferences = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Records the email of the current logged-in user, so a restored install knows it.
     */
    public void onAppUpgraded() {
        AppAccount account = Global.accountManager().getAccount();
        // Nothing is written unless there is a logged-in account with an email, so an email stored
        // earlier stays in place.
        if (account != null && account.isLoggedIn()) {
            String email = account.info().getUserEmail();
            if (email != null) {
                // apply writes to disk asynchronously, but the in-memory value is visible at once
                // to the next read.
                mPreferences.edit().putString(KEY_LAST_USER_EMAIL, email).apply();
            }
        }
    }

    public PreferenceValues getPreferenceValues() {
        // The email is null when none was ever recorded.
        return new PreferenceValues(mPreferences.getString(KEY_LAST_USER_EMAIL, null));
    }

    public static class PreferenceValues {
        private final String mLastUserEmail;

        PreferenceValues(String lastUserEmail) {
            mLastUserEmail = lastUserEmail;
        }

        @Nullable
        public String getLastUserEmail() {
            return mLastUserEmail;
        }
    }
}

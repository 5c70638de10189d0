/*
 * Shows the security settings screen and guards it with the PIN lock flow. On a fresh start,
 * onCreate launches PinLockActivity either to verify an existing PIN, with a blackout view hiding
 * the screen meanwhile, or to set one up. onActivityResult then closes the screen on cancel or
 * deactivation, or reveals it and tries to turn on fingerprint unlock. When the feature is
 * available, the fingerprint toggle checks device requirements before accepting a change and can
 * send the user to system security settings, whose return again goes through onActivityResult.
 * onResume switches fingerprint unlock off when the authenticator no longer reports it is set up.
 */
package com.evernote.ui.securitypreference;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceScreen;
import android.preference.TwoStatePreference;
import android.view.View;
import android.widget.Toast;

import androidx.annotation.VisibleForTesting;

import com.evernote.Evernote;
import com.evernote.Pref;
import com.evernote.android.arch.dagger.component.Components;
import com.evernote.android.arch.log.compat.Logger;
import com.evernote.android.ui.pinlock.biometrics.BiometricsAuthenticator;
import com.evernote.client.tracker.GATracker;
import com.evernote.ui.EvernotePreferenceFragment;
import com.evernote.ui.pinlock.LockedActivityHider;
import com.evernote.ui.pinlock.PinLockActivity;
import com.evernote.ui.pinlock.PinLockHelper;
import com.evernote.util.FeatureUtil;
import com.evernote.util.Global;
import com.evernote.util.SnackbarUtils;
import com.evernote.util.ToastUtils;
import com.google.android.material.snackbar.Snackbar;
import com.obnevio.everconnection.R;

import ext.android.content.ContextKt;

import javax.inject.Inject;

public class SecurityPreferenceFragment extends EvernotePreferenceFragment {

    public static final Logger LOGGER = Logger.getLogger(SecurityPreferenceFragment.class);

    /**
     * Request codes for startActivityForResult, matched in onActivityResult; despite the prefix
     * they are not result codes.
     */
    public static final int RESULT_PINLOCK_VERIFY = 1;
    public static final int RESULT_PINLOCK_SETUP = 2;
    public static final int RESULT_ENABLE_FINGERPRINT = 3;
    @Inject
    @VisibleForTesting
    public BiometricsAuthenticator mBiometricsAuthenticator;

    /**
     * Created in onCreate; covers the preferences with a blackout view while PIN verification is
     * pending.
     */
    public LockedActivityHider mLockedActivityHider;
    /**
     * Kept even after it is removed from the screen when fingerprint is unavailable, so onResume
     * and tryToEnableFingerprint still update its checked state.
     */
    public TwoStatePreference mFingerprintPref;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        LOGGER.d("onActivityResult - resultCode = " + resultCode + "; requestCode = " + requestCode);
        // Cancelling either PIN activity closes the settings screen instead of showing it.
        switch (requestCode) {
            case RESULT_PINLOCK_SETUP:
                if (resultCode == Activity.RESULT_CANCELED) {
                    finish();
                } else {
                    // After a PIN is set up, fingerprint unlock is switched on only if the
                    // authenticator already reports it is set up, and the event is tracked only
                    // when the pref ends up true.
                    tryToEnableFingerprint();
                    if (Pref.PIN_LOCK_FINGERPRINT_ENABLED.getValue()) {
                        GATracker.trackEvent("fingerprint", "enabled", "automatically");
                    }
                }
                break;
            case RESULT_PINLOCK_VERIFY:
                if (resultCode == Activity.RESULT_CANCELED) {
                    finish();
                } else if (data != null && data.getBooleanExtra("RESULT_PINLOCK_DEACTIVATED", false)) {
                    // User deactivated PIN lock -> close settings
                    finish();
                } else {
                    // Show preferences
                    mLockedActivityHider.removeBlackoutView();
                }
                break;
            case RESULT_ENABLE_FINGERPRINT:
                // Reached when the user returns from the system security settings opened by the
                // snackbar action; resultCode is ignored, so the authenticator state alone
                // decides.
                tryToEnableFingerprint();
                if (Pref.PIN_LOCK_FINGERPRINT_ENABLED.getValue()) {
                    GATracker.trackEvent("fingerprint", "enabled", "manually_after_settings");
                }
                break;
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        addPreferencesFromResource(R.xml.security_preferences);

        // Injection runs after the preferences are inflated and before mBiometricsAuthenticator is
        // used below or in the listeners.
        Components.INSTANCE.find(getActivity(), SecurityPreferenceFragmentComponent.class)
                .inject(this);

        // A null bundle means a fresh start rather than a recreation, so the support event here
        // and the PIN activity launch below are skipped when the fragment is restored.
        if (savedInstanceState == null) {
            GATracker.trackUniqueEvent("fingerprint", "support", Global.features().isFeatureAvailable(FeatureUtil.FeatureList.FINGERPRINT, getAccount())  ? "yes" : "no", 0L);
        }

        mLockedActivityHider = new LockedActivityHider(mActivity);
        mFingerprintPref = (TwoStatePreference) findPreference(Pref.PIN_LOCK_FINGERPRINT_ENABLED.getKey());

        // Without fingerprint support the toggle is removed from the screen keyed security;
        // otherwise its change listener checks every toggle.
        if (!Global.features().isFeatureAvailable(FeatureUtil.FeatureList.FINGERPRINT, getAccount())) {
            ((PreferenceScreen) findPreference("security")).removePreference(mFingerprintPref);
        } else {
            mFingerprintPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    // Returning false from this listener rejects the change, so the switch and the
                    // stored pref stay as they were.
                    Boolean isFingerprintEnabled = (Boolean) newValue;

                    // Activity won't be null here since onCreate was executed already
                    @SuppressWarnings("ConstantConditions")
                    String errorMessage =
                            // if the fingerprint is on and there isn't a secure lockscreen
                            (isFingerprintEnabled && !mBiometricsAuthenticator.hasSecureLockScreen()) ?
                            mActivity.getString(R.string.no_secure_lockscreen) :
                            // if the fingerprint is on and there's no enrolled fingerprints
                            (isFingerprintEnabled && !mBiometricsAuthenticator.hasEnrolledBiometrics()) ?
                            mActivity.getString(R.string.no_fingerprint) :
                            null;

                    // Example: turning the switch on with no secure lock screen picks
                    // no_secure_lockscreen, the change is rejected, and the snackbar action opens
                    // system security settings with RESULT_ENABLE_FINGERPRINT so the return
                    // retries enabling.
                    if (errorMessage != null) {
                        View.OnClickListener clickListener = new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                startActivityForResult(new Intent(android.provider.Settings.ACTION_SECURITY_SETTINGS), RESULT_ENABLE_FINGERPRINT);
                            }
                        };

                        SnackbarUtils.showSnackbar(getView(), errorMessage,
                                mActivity.getString(R.string.open_settings), clickListener);
                        GATracker.trackEvent("fingerprint", "missing_requirement", "blank");
                        return false;
                    } else {
                        SnackbarUtils.showSnackbar(getView(), isFingerprintEnabled ?
                                R.string.fingerprint_turned_on :
                                R.string.fingerprint_turned_off, Snackbar.LENGTH_SHORT);

                        if (isFingerprintEnabled) {
                            // A new secret key is made on each enable; onErrorComplete swallows
                            // any failure, so the toggle still turns on if key creation fails.
                            mBiometricsAuthenticator.createNewSecretKey()
                                    .onErrorComplete()
                                    .subscribe();
                            GATracker.trackEvent("fingerprint", "enabled", "manually");
                        } else {
                            GATracker.trackEvent("fingerprint", "disabled", "manually");
                        }
                        return true;
                    }
                }
            });
        }

        findPreference("DISABLE_PIN").setOnPreferenceClickListener(mOnPreferenceClickListener);
        findPreference("SET_PIN").setOnPreferenceClickListener(mOnPreferenceClickListener);
        findPreference(Pref.WIDGET_DISPLAY_DISPITE_PIN.getKey()).setOnPreferenceClickListener(mOnPreferenceClickListener);

        if (savedInstanceState == null) {
            GATracker.trackEvent("settings", "account", "setup_pin", 0L);
            Intent intent = new Intent();
            intent.setClass(Evernote.getEvernoteApplicationContext(), PinLockActivity.class);
            // If a PIN is already enabled, MODE 1 verifies it and the blackout hides the settings
            // until RESULT_PINLOCK_VERIFY arrives; otherwise MODE 2 asks the user to create one.
            if (PinLockHelper.isEnabled("SecurityPreferenceFragment/onCreate", true)) {
                intent.putExtra("MODE", 1);
                startActivityForResult(intent, RESULT_PINLOCK_VERIFY);

                // Hide preferences until the PIN is entered correctly
                mLockedActivityHider.addBlackoutView();
            } else {
                intent.putExtra("MODE", 2);
                startActivityForResult(intent, RESULT_PINLOCK_SETUP);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        GATracker.trackPageView("/editPasscodeSettings");

        // if the user has cleared out their fingerprints but still has it enabled, disable it
        if (!mBiometricsAuthenticator.isSetup() && Pref.PIN_LOCK_FINGERPRINT_ENABLED.getValue()) {
            // Both the stored pref and the visible switch are cleared so they stay in sync.
            Pref.PIN_LOCK_FINGERPRINT_ENABLED.setValue(false);
            mFingerprintPref.setChecked(false);
        }
    }

    /**
     * Set on the DISABLE_PIN, SET_PIN and widget preferences; returning true marks a click as
     * handled, while PIN_TIMEOUT returns false so default handling applies.
     */
    public Preference.OnPreferenceClickListener mOnPreferenceClickListener = new Preference.OnPreferenceClickListener() {
        @Override
        public boolean onPreferenceClick(Preference preference) {
            final String key = preference.getKey();
            if ("PIN_TIMEOUT".equals(key)) {
                return false;
            } else if("DISABLE_PIN".equals(key)) {
                PinLockHelper.disable(Evernote.getEvernoteApplicationContext());
                ToastUtils.showToast(R.string.pinlock_deactivated, Toast.LENGTH_SHORT);
                finish();
            } else if(Pref.WIDGET_DISPLAY_DISPITE_PIN.getKey().equals(key)) {
                Intent intent = new Intent("com.obnevio.everconnection.action.ACTION_PIN_SHOW_WIDGET_CHANGED");
                ContextKt.sendEvernoteBroadcast(Evernote.getEvernoteApplicationContext(), intent);
            } else if ("SET_PIN".equals(key)) {
                Intent intent = new Intent();
                intent.setClass(Evernote.getEvernoteApplicationContext(), PinLockActivity.class);
                intent.putExtra("MODE", 2);
                // Started without a request code, so setting a new PIN here does not come back
                // through onActivityResult.
                startActivity(intent);
            }

            return true;
        }
    };

    /**
     * Does nothing when the fragment has no activity; the blackout removal runs only on API 24 (N)
     * and later, and only once onCreate has created the hider.
     */
    public void finish() {
        if (mActivity != null) {
            // Leave EvernotePreferenceActivity
            mActivity.onBackPressed();

            // Remove the blackout view
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                if (mLockedActivityHider != null) {
                    mLockedActivityHider.removeBlackoutView();
                }
            }
        }
    }

    /**
     * Turns fingerprint unlock on only when the authenticator reports it is set up; otherwise the
     * pref and the switch are left untouched.
     */
    public final void tryToEnableFingerprint() {
        if (mBiometricsAuthenticator.isSetup()) {
            Pref.PIN_LOCK_FINGERPRINT_ENABLED.setValue(true);
            mFingerprintPref.setChecked(true);
        }
    }
}

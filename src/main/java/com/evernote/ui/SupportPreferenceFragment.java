/*
 * Builds the support settings screen from an XML resource and wires its rows: sending an activity
 * log, a note-specific log toggle, a crash-report opt-out, test screens that exist only on CI or
 * dev builds, and a help page opened in a browser. The crash-report flag is stored through
 * Preferences rather than by the framework, so the checkbox and the stored flag are kept in step
 * by hand. Most handlers also send an analytics event. The update-check row is wired only when
 * setupUpdatePreference is called after the preferences have been added, because it looks the row
 * up by key.
 */
package com.evernote.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.preference.Preference;
import android.preference.PreferenceGroup;

import com.evernote.Evernote;
import com.evernote.Preferences;
import com.evernote.android.arch.log.compat.Logger;
import com.evernote.client.tracker.GATracker;
import com.evernote.properties.ReleaseProperties;
import com.evernote.ui.helper.Utils;
import com.evernote.util.DialogUtil;
import com.evernote.util.Global;
import com.evernote.util.ToastUtils;
import com.evernote.util.UpdateManager;
import com.obnevio.everconnection.R;

public class SupportPreferenceFragment extends EvernotePreferenceFragment {

    public static final Logger LOGGER = Logger.getLogger(SupportPreferenceFragment.class);

    public static final String TAG = "SupportPreferenceFragment";

    public static final String HELP_AND_LEARNING_URL = "https://help.evernote.com/hc/?layout=inapp";

    public Context mApplicationContext;

    /**
     * Created on the thread that constructs the fragment, normally the main thread. It is used to
     * clear the update-check summary after a delay.
     */
    public Handler mHandler = new Handler();

    public Preference mCheckForUpdates;

    /**
     * Set to true in onDestroy before the superclass teardown runs.
     */
    public boolean isExited = false;

    /**
     * Opens a browser view for support. China-profile accounts get the account's own support URL
     * with application, revision and username query parameters appended. All other accounts get
     * the fixed help URL.
     */
    public void launchCustomerSupport() {
        String username = getAccount().info().getUsername();

        Uri uri = (getAccount().info().isChinaProfile()) ? Uri.parse(getAccount().info().getSupportUrl()).buildUpon()
                .appendQueryParameter("application", "YXBJAndroidNew")
                .appendQueryParameter("application_version", ReleaseProperties.getInstance(Evernote.getEvernoteApplicationContext()).getProperty(ReleaseProperties.Property.REVISION))
                .appendQueryParameter("requestor_username", username)
                .build() : Uri.parse(HELP_AND_LEARNING_URL);
        Intent i = new Intent(Intent.ACTION_VIEW,
                uri);
        mActivity.startActivity(i);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before any findPreference call below, because every lookup depends on the keys
        // defined in this resource.
        addPreferencesFromResource(R.xml.support_preferences);
        mApplicationContext = mActivity.getApplicationContext();

        findPreference("SendLog").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

            @Override
            public boolean onPreferenceClick(Preference preference) {
                // Asks the host activity to show its dialog with id 7. Returning true marks the
                // click as handled.
                mActivity.showDialog(7);
                GATracker.trackEvent("settings", "support", "send_activity_log", 0L);
                return true;
            }
        });

        Preference pref = findPreference("send_note_specific_log");
        pref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {

            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                // Only Boolean values produce a toast. The change is accepted either way, so the
                // framework stores the new value itself.
                if (newValue instanceof Boolean) {
                    ToastUtils.showToast(((Boolean) newValue)
                            ? R.string.send_note_specific_log_toast_on
                            : R.string.send_note_specific_log_toast_off);
                }
                return true;
            }
        });

        final EvernoteCheckBoxPreference sendCrashReportPref = (EvernoteCheckBoxPreference) findPreference("automatically_send_crash_logs");

        // Seeds the checkbox from the stored flag, which counts as enabled when it has never been
        // written.
        sendCrashReportPref.setChecked(Preferences.getBooleanValue("automatically_send_crash_logs", true));

        // Every branch returns false, so the framework never applies or persists the toggle. Each
        // branch either leaves the box checked or writes the flag and sets the checkbox itself.
        findPreference("automatically_send_crash_logs").setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                Boolean enabled = (Boolean) newValue;

                // Employee accounts cannot switch crash reports off: a toast is shown and the box
                // stays checked.
                if (!enabled && getAccount().info().isEvernoteEmployee()) {
                    ToastUtils.showToast("We greatly appreciate employees always having crash reporting enabled. Thank you!");
                    return false;
                } else if (!enabled) {
                    // Turning reports off needs confirmation. Only the positive button writes
                    // false and unchecks the box; the negative button just closes the dialog and
                    // the box stays checked.
                    DialogUtil.getAlertDialogBuilder(mActivity)
                            .setMessage(mActivity.getString(R.string.send_crash_logs_dialog))
                            .setPositiveButton(R.string.send_crash_logs_cta_turn_off, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    Preferences.writeBoolean("automatically_send_crash_logs", false);
                                    sendCrashReportPref.setChecked(false);
                                }
                            })
                            .setNegativeButton(R.string.send_crash_logs_cta_keep_on, null)
                            .create().show();
                } else {
                    Preferences.writeBoolean("automatically_send_crash_logs", true);
                    sendCrashReportPref.setChecked(true);
                }
                return false;
            }
        });

        Preference testScreenPref = findPreference("testpScreen");
        Preference testSplitPref = findPreference("testSplitTests");

        // On CI and dev builds the two test rows open internal test activities. In any other build
        // they are removed from the 'support' group so they never appear.
        if (Global.features().isCIBuild() || Global.features().isDevBuild()) {
            testScreenPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    mActivity.startActivity(new Intent(mApplicationContext, TestPreferenceActivity.class));
                    return true;
                }
            });

            testSplitPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    mActivity.startActivity(new Intent(mApplicationContext, SplitTestPreferenceActivity.class));
                    return true;
                }
            });
        } else {
            ((PreferenceGroup) findPreference("support")).removePreference(testScreenPref);
            ((PreferenceGroup) findPreference("support")).removePreference(testSplitPref);
        }
    }
    @Override
    public void onDestroy() {
        isExited = true;
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        GATracker.trackPageView("/support");
    }

    public final void setupUpdatePreference() {
        // Null when the loaded resource has no row with this key, in which case nothing is wired.
        mCheckForUpdates = findPreference("CHECK_FOR_UPDATES");

        if (mCheckForUpdates != null) {
            mCheckForUpdates.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

                @Override
                public boolean onPreferenceClick(Preference preference) {
                    GATracker.trackEvent("update", "click_update",
                            "update_entrance", 1L);
                    // Disabled while a check runs so repeated taps cannot start overlapping
                    // checks. Both outcomes below re-enable it.
                    EvernotePreferenceActivity.disablePreference(mCheckForUpdates);
                    mCheckForUpdates.setSummary(R.string.checking_for_updates);

                    // Check the network before starting the update check
                    if (Utils.isNetworkUnreachable(mActivity)) {
                        mCheckForUpdates.setSummary(R.string.network_is_unreachable);
                        mCheckForUpdates.setEnabled(true);
                        // Clears the unreachable message two seconds later through the fragment's
                        // Handler. The row has already been re-enabled at this point.
                        mHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                mCheckForUpdates.setSummary(null);
                            }
                        }, 2000L);
                        GATracker.trackEvent("settings", "support",
                                "check_update", 0L);
                        return true;
                    }

                    // Both callbacks put a result message in the summary and re-enable the row.
                    UpdateManager.startUpdateProcessWithResult(getActivity(), new UpdateManager.UpdateApkResult() {

                        @Override
                        public void newUpdate() {
                            mCheckForUpdates.setSummary(R.string.new_update);
                            mCheckForUpdates.setEnabled(true);
                        }

                        @Override
                        public void noUpdate() {
                            mCheckForUpdates.setSummary(R.string.no_updates);
                            mCheckForUpdates.setEnabled(true);
                        }
                    }, 2);
                    return true;
                }
            });
        }
    }

}

/*
 * Shows and edits sync settings for the current account: a status row, the auto-sync checkbox and
 * the sync interval. onCreate loads the rows and closes the screen when no valid account exists.
 * onResume registers one shared listener and refreshes the rows, and onPause unregisters it. The
 * listener reacts to stored preference changes by starting, stopping or rescheduling sync through
 * SyncHelper, and it refreshes the status row when the stored progress or message changes.
 * updateSyncSettingsAndStatus follows the system-wide sync switches and greys out both controls
 * when master sync is off.
 */
package com.evernote.ui;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.widget.Toast;

import com.evernote.Preferences;
import com.evernote.android.arch.log.compat.Logger;
import com.evernote.client.tracker.GATracker;
import com.evernote.util.ToastUtils;
import com.evernote.util.ossupport.SyncHelper;
import com.obnevio.everconnection.R;

public class SyncPreferenceFragment extends EvernotePreferenceFragment {

    public static final Logger LOGGER = Logger.getLogger("SyncPreferenceFragment");

    public Preference mSyncStatus; // the status of the sync 

    public CheckBoxPreference mAutoSync;

    public Preference mSyncInterval;

    public Context mApplicationContext;

    public SharedPreferences mPref;

    public final String SYNC_STATUS_KEY = "sync_status";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.sync_preferences);
        mApplicationContext = mActivity.getApplicationContext();

        // Returns before any row is looked up, so the fields stay null for this instance while the
        // activity finishes.
        if (!getAccount().isValid()) {
            ToastUtils.showToast(R.string.active_account_not_found, Toast.LENGTH_SHORT);
            mActivity.finish();
            return;
        }

        mSyncStatus = findPreference(SYNC_STATUS_KEY);
        mAutoSync = (CheckBoxPreference) findPreference("auto_sync");

        mSyncInterval = findPreference("sync_interval");

        // A checkbox toggles itself before this listener runs, so isChecked gives the new state.
        // The listener only records analytics and leaves storage to the framework.
        mAutoSync.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

            @Override
            public boolean onPreferenceClick(Preference preference) {
                //just for tracking the status of auto sync on or off
                if (((EvernoteCheckBoxPreference) preference).isChecked()) {
                    GATracker.trackEvent("settings", "sync", "set_background_sync_on", 0L);
                } else {
                    GATracker.trackEvent("settings", "sync", "set_background_sync_off", 0L);
                }
                return true;
            }
        });

        mSyncInterval.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

            @Override
            public boolean onPreferenceClick(Preference preference) {
                //just for tracking the frequency of sync interval
                GATracker.trackEvent("settings", "sync", "set_sync_frequency", 0L);
                return true;
            }
        });

        findPreference("wifi_sync_only").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            //just for tracking the status of auto sync on or off
            @Override
            public boolean onPreferenceClick(Preference preference) {
                if (((EvernoteCheckBoxPreference) preference).isChecked()) {
                    GATracker.trackEvent("settings", "sync", "set_background_sync_on", 0L);
                } else {
                    GATracker.trackEvent("settings", "sync", "set_background_sync_off", 0L);
                }
                return true;
            }
        });

        mPref = Preferences.getPreferences(mApplicationContext);

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onPause() {
        // Unregisters from both stores the listener can be attached to. onResume registers on the
        // account store only when the account is valid.
        getAccount().info().unregisterOnSharedPreferenceChangeListener(mSharedPreferenceChangeListener);
        Preferences.getPreferences(mActivity).unregisterOnSharedPreferenceChangeListener(mSharedPreferenceChangeListener);
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();

        GATracker.trackPageView("/syncSettings");

        // The same listener object goes on the account's preferences and on the app-wide
        // preferences, so its key checks cover both stores.
        if (getAccount().isValid()) {
            getAccount().info().registerOnSharedPreferenceChangeListener(mSharedPreferenceChangeListener);
        }

        Preferences.getPreferences(mActivity).registerOnSharedPreferenceChangeListener(mSharedPreferenceChangeListener);
        updateSyncSettingsAndStatus();
    }

    @Override
    public void onStop() {
        super.onStop();

    }

    /**
     * Does nothing for an invalid account. A percentage is added to the status summary only when
     * progress is neither -1 nor -2. For example, status 'Syncing' with progress 40 becomes
     * 'Syncing [40%]', while progress -1 shows just 'Syncing'. A null status leaves the summary
     * unchanged.
     */
    public void updateSyncSettingsAndStatus() {
        if (getAccount().isValid()) {
            String status = getAccount().info().getSyncStatus().getStatusMsg();
            int progress = getAccount().info().getSyncStatus().getProgress();

            if (status != null) {
                if (progress != -1 && progress != -2) {
                    mSyncStatus.setSummary(status + " [" + progress + "%]");
                } else {
                    mSyncStatus.setSummary(status);
                }
            }

            boolean isMasterSyncEnabled = SyncHelper.getInstance().isMasterSyncEnabled(mActivity.getApplicationContext());
            boolean isAutoSync = SyncHelper.getInstance().isAutoSyncEnabled(mActivity.getApplicationContext());
            boolean canAutoSync = SyncHelper.getInstance().hasUserEnabledAutoSync(mActivity.getApplicationContext());

            // With master sync on, the checkbox mirrors the system auto-sync state and the
            // interval row is usable only while auto-sync is on. With master sync off, both
            // controls are disabled and the summary explains why.
            if (isMasterSyncEnabled) {
                mSyncInterval.setEnabled(isAutoSync);
                mAutoSync.setChecked(isAutoSync);
                mAutoSync.setSummary(R.string.sync_notes);
                // Rewrites the stored 'auto_sync' flag only when it disagrees with the system
                // state, so the stored value catches up with the system setting.
                if (canAutoSync != isAutoSync) // store the status of the auto sync
                {
                    Preferences.getPreferences(mActivity.getApplicationContext()).edit().putBoolean("auto_sync", isAutoSync).apply();
                }
            } else {
                EvernotePreferenceActivity.disablePreference(mAutoSync);
                mAutoSync.setSummary(R.string.master_sync_disabled);
                EvernotePreferenceActivity.disablePreference(mSyncInterval);
            }
        }

    }

    /**
     * Shared by both stores registered in onResume. A stored 'auto_sync' change starts or stops
     * automatic sync, with a missing value counting as on, and then refreshes the rows. An
     * interval change reschedules sync and tags the request with the activity's class name.
     * Progress or message changes only refresh the status row.
     */
    public SharedPreferences.OnSharedPreferenceChangeListener mSharedPreferenceChangeListener = new
            SharedPreferences.OnSharedPreferenceChangeListener() {

                @Override
                public void onSharedPreferenceChanged(final SharedPreferences sharedPreferences,
                                                      String key) {
                    if ("auto_sync".equals(key)) {
                        boolean enabled = sharedPreferences.getBoolean(key, true);
                        if (enabled) {
                            SyncHelper.getInstance().startAutomaticSync(mApplicationContext);
                        } else {
                            SyncHelper.getInstance().stopAutomaticSync(mApplicationContext);
                        }

                        updateSyncSettingsAndStatus();
                    } else if ("sync_interval".equals(key)) {
                        SyncHelper.getInstance().scheduleSync(mApplicationContext, "preference sync interval," + mActivity.getClass().getName());
                    } else if ("SYNC_STATUS_PROGRESS".equals(key) || "SYNC_STATUS_MSG".equals(key)) {
                        updateSyncSettingsAndStatus();
                    }
                }
            };

}

/*
 * Settings screen for choosing a light or dark theme and, on Android Q and later, whether to
 * follow the system setting. initUI wires the toolbar's done item to a confirmation dialog, looks
 * up the preferences and picks a setup by SDK level. Edits on screen only change the preference
 * widgets and send analytics events. Pref values are written only when the dialog's apply button
 * is pressed; the theme is then applied and the launch activity started in a cleared task.
 */
package com.evernote.ui.widget;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceScreen;
import android.preference.TwoStatePreference;
import android.text.TextUtils;
import android.util.Log;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.Toolbar;

import com.evernote.Pref;
import com.evernote.client.tracker.GATracker;
import com.evernote.ui.EvernoteListPreference;
import com.evernote.ui.EvernotePreferenceFragment;
import com.evernote.ui.helper.ENAlertDialogBuilder;
import com.evernote.ui.pinlock.LockablePreferenceActivity;
import com.obnevio.everconnection.R;
import com.obnevio.utils.DarkModeUtils;

import java.util.HashMap;

public class DarkModePreferenceFragment extends EvernotePreferenceFragment {

    /**
     * Key of the preference screen that the follow-system item is removed from and re-added to.
     * LIGHT and DARK are the two values of the theme list.
     */
    public final static String DARK_MODE = "dark_mode";
    public final static String LIGHT = "light";
    public final static String DARK = "dark";

    public PreferenceScreen preferenceScreen;
    public TwoStatePreference followSystemSwitch;
    public EvernoteListPreference darkModeSwitch;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.dark_mode_preferences);
        initUI();
    }

    @Override
    public void onResume() {
        super.onResume();
        HashMap<String, String> dimensionsMap = new HashMap<>();
        dimensionsMap.put("android_system_version", "Android " + Build.VERSION.RELEASE);
        // Runs on every resume, so returning to this screen from elsewhere sends the entry event
        // again.
        GATracker.trackEventWithCustomDimensions("android_darkmode", "setting", "entrance_darkmode", null, dimensionsMap);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    public final void initUI() {
        // The host activity must be a LockablePreferenceActivity, or this cast throws. A null
        // toolbar just skips the menu.
        Toolbar toolbar = ((LockablePreferenceActivity) getActivity()).mToolBar;
        if (toolbar != null) {
            toolbar.inflateMenu(R.menu.dark_mode_menu);
            toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    if (item != null) {
                        // Other menu items do nothing but are still reported as handled by
                        // returning true.
                        if (item.getItemId() == R.id.dark_mode_done) {
                            showConfirmDialog();
                        }
                    }
                    return true;
                }
            });
        }
        preferenceScreen = (PreferenceScreen) findPreference(DARK_MODE);
        followSystemSwitch = (TwoStatePreference) findPreference("SWITCH_FOLLOW_SYSTEM");
        darkModeSwitch = (EvernoteListPreference) findPreference("SWITCH_DARK_MODE");

        // Q is API 29; older systems get no follow-system choice.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            initForSystemBelowVersionQ();
        } else {
            initForSystemAboveVersionQ();
        }
    }

    public final void initForSystemBelowVersionQ() {
        // Below Q the follow-system item is taken off the screen, and the theme list starts from
        // the stored USE_DARK_THEME value.
        if (followSystemSwitch != null) {
            preferenceScreen.removePreference(followSystemSwitch);
        }
        if (darkModeSwitch == null) {
            return;
        }
        if (Pref.USE_DARK_THEME.getValue()) {
            darkModeSwitch.setValue(DARK);
        } else {
            darkModeSwitch.setValue(LIGHT);
        }
        // The listener only records analytics. Returning true lets the list keep the new value,
        // which reaches Pref only through the apply button.
        darkModeSwitch.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                LOGGER.debug("darkModeSwitch newValue = " + newValue);
                if(TextUtils.equals((String) newValue, DARK)) {
                    GATracker.trackEvent("android_darkmode",
                            "app_darkmode", "dark_mode");
                } else {
                    GATracker.trackEvent("android_darkmode", "app_darkmode",
                            "normal_mode");
                }
                return true;
            }
        });
    }

    public final void initForSystemAboveVersionQ() {
        // Both preferences must exist; otherwise no listeners are attached and the stored state is
        // not shown.
        if (followSystemSwitch == null || darkModeSwitch == null) {
            return;
        }
        darkModeSwitch.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                LOGGER.debug("darkModeSwitch newValue = " + newValue);
                if(TextUtils.equals((String) newValue, DARK)) {
                    GATracker.trackEvent("android_darkmode",
                            "app_darkmode", "dark_mode");
                } else {
                    GATracker.trackEvent("android_darkmode", "app_darkmode",
                            "normal_mode");
                }
                return true;
            }
        });
        // While following the system, the explicit light/dark list is hidden. Otherwise it shows
        // the stored theme.
        boolean followSystem = Pref.USE_FOLLOW_SYSTEM.getValue();
        if (followSystem) {
            preferenceScreen.removePreference(darkModeSwitch);
        } else {
            if (Pref.USE_DARK_THEME.getValue()) {
                darkModeSwitch.setValue(DARK);
            } else {
                darkModeSwitch.setValue(LIGHT);
            }
        }
        followSystemSwitch.setChecked(followSystem);
        followSystemSwitch.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                LOGGER.debug("followSystemSwitch newValue = " +newValue);
                // Turning the switch on hides the list and reports whether the current
                // configuration is night mode. Turning it off shows the list again and resets it
                // to the stored theme.
                if ((Boolean) newValue) {
                    preferenceScreen.removePreference(darkModeSwitch);
                    HashMap<String, String> dimensionsMap = new HashMap<>();
                    if (isNightModeEnabled()) {
                        dimensionsMap.put("mode", "mode_dark");
                    } else {
                        dimensionsMap.put("mode", "mode_light");
                    }
                    GATracker.trackEventWithCustomDimensions(
                            "android_darkmode", "system_darkmode",
                            "open_follow_system", null, dimensionsMap);
                } else {
                    preferenceScreen.addPreference(darkModeSwitch);
                    HashMap<String, String> dimensionsMap = new HashMap<>();
                    if (Pref.USE_DARK_THEME.getValue()) {
                        dimensionsMap.put("mode", "dark_mode");
                        // The reset uses the stored Pref, so a list choice that was never applied
                        // is replaced.
                        darkModeSwitch.setValue(DARK);
                    } else {
                        dimensionsMap.put("mode", "normal_mode");
                        darkModeSwitch.setValue(LIGHT);
                    }
                    GATracker.trackEventWithCustomDimensions(
                            "android_darkmode", "system_darkmode",
                            "close_follow_system", null, dimensionsMap);
                }
                return true;
            }
        });
    }

    public final boolean isNightModeEnabled() {
        // True when the current resources configuration is night. Otherwise it is true only if
        // AppCompat's default night mode is MODE_NIGHT_YES, and any other default mode gives
        // false.
        if ((getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES) {
            return true;
        } else {
            return AppCompatDelegate.getDefaultNightMode() == AppCompatDelegate.MODE_NIGHT_YES;
        }
    }

    public final void showConfirmDialog() {
        final Activity activity = getActivity();
        // A detached fragment has no activity, and then no dialog is shown.
        if (activity == null) {
            return;
        }
        ENAlertDialogBuilder builder = new ENAlertDialogBuilder(activity);
        builder.setMessage(R.string.dark_mode_restart_app_tip)
                .setPositiveButton(R.string.apply, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Below Q the switch is still referenced after removal from the screen, so
                        // its checked state is stored here as well.
                        if (followSystemSwitch != null) {
                            Log.i("DarkMode", "followSystemSwitch: isChecked = " + followSystemSwitch.isChecked());
                            Pref.USE_FOLLOW_SYSTEM.setValue(followSystemSwitch.isChecked());
                        }
                        if (darkModeSwitch != null) {
                            Log.i("DarkMode", "darkModeSwitch: getValue = " + darkModeSwitch.getValue());
                            // Any list value other than DARK, including null, stores false.
                            if (TextUtils.equals(darkModeSwitch.getValue(), DARK)) {
                                Pref.USE_DARK_THEME.setValue(true);
                            } else {
                                Pref.USE_DARK_THEME.setValue(false);
                            }
                        }
                        // Called after both Prefs are written, and before the relaunch.
                        DarkModeUtils.INSTANCE.applyTheme();
                        PackageManager pm = activity.getPackageManager();
                        Intent intent = pm.getLaunchIntentForPackage(activity.getPackageName());
                        // These flags clear the existing task, so the app restarts from its launch
                        // activity instead of returning to this screen.
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                                | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED
                                | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(intent);
                    }
                }).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            // Cancel writes nothing, though the on-screen choices stay as edited until the screen
            // is left.
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        builder.create().show();
    }
}

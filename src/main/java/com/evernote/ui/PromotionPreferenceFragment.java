/*
 * Inflates the promotion settings from an XML resource and attaches a click listener to the two
 * checkbox preferences, each sending a tracking event whose label records whether the box is now
 * checked. The static helpers read the same two keys from app preferences with a default of true,
 * so both options count as on until the user unchecks them.
 */
package com.evernote.ui;

import android.os.Bundle;
import android.preference.Preference;

import com.evernote.Evernote;
import com.evernote.Preferences;
import com.evernote.client.tracker.GATracker;
import com.obnevio.everconnection.R;

public class PromotionPreferenceFragment extends EvernotePreferenceFragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.promotion_preferences);
        // The keys passed to findPreference must match the XML resource and the static getters
        // below; the listener casts each preference to EvernoteCheckBoxPreference.
        findPreference("ENABLE_PROMOTION_TOP").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

            @Override
            public boolean onPreferenceClick(Preference preference) {
                if (((EvernoteCheckBoxPreference) preference).isChecked()) {
                    GATracker.trackEvent("2020_double_11_promotion", "click_home_lottery_7_top", "set_multishot_on");
                } else {
                    GATracker.trackEvent("2020_double_11_promotion", "click_home_lottery_7_top", "set_multishot_off");
                }
                // Returning true marks the click as handled.
                return true;
            }
        });
        findPreference("ENABLE_PROMOTION_FLOAT").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

            @Override
            public boolean onPreferenceClick(Preference preference) {
                if (((EvernoteCheckBoxPreference) preference).isChecked()) {
                    GATracker.trackEvent("2020_double_11_promotion", "click_home_lottery_7_float", "set_multishot_on");
                } else {
                    GATracker.trackEvent("2020_double_11_promotion", "click_home_lottery_7_float", "set_multishot_off");
                }
                return true;
            }
        });
    }

    public static boolean isPromotionTopUserEnable() {
        // Defaults to true, so a user who never opened this screen counts as enabled.
        return Preferences.getPreferences(Evernote.getEvernoteApplicationContext()).getBoolean("ENABLE_PROMOTION_TOP", true);
    }

    public static boolean isPromotionFloatUserEnable() {
        // PromotionListActivity reads this value when deciding whether to insert the configured
        // top card.
        return Preferences.getPreferences(Evernote.getEvernoteApplicationContext()).getBoolean("ENABLE_PROMOTION_FLOAT", true);

    }
}

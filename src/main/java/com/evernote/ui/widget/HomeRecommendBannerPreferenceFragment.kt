/*
 * A settings screen built from home_recommend_banner_preferences. Clicking the banner on/off
 * checkbox sends a "user_setting"/"Recommended_banner" analytics event labelled "on" or "off".
 */
package com.evernote.ui.widget

import android.os.Bundle
import android.preference.Preference
import com.evernote.client.tracker.GATracker
import com.evernote.ui.EvernoteCheckBoxPreference
import com.evernote.ui.EvernotePreferenceFragment
import com.obnevio.everconnection.R

class HomeRecommendBannerPreferenceFragment : EvernotePreferenceFragment() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        addPreferencesFromResource(R.xml.home_recommend_banner_preferences)

        findPreference("HOME_RECOMMEND_BANNER_ON_OFF")?.apply {
            onPreferenceClickListener = Preference.OnPreferenceClickListener { preference ->
                if ((preference as EvernoteCheckBoxPreference).isChecked) {
                    GATracker.trackEvent("user_setting", "Recommended_banner", "on", 0L)
                } else {
                    GATracker.trackEvent("user_setting", "Recommended_banner", "off", 0L)
                }
                true
            }
        }
    }
}

/*
 * A settings screen of legal links built from legal_preferences. Privacy policy and terms of
 * service open WebActivity at addresses built from the current account's marketing URL, and the
 * notice entry opens InformationActivity. Each click and each resume sends an analytics event.
 */
package com.evernote.ui;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.preference.Preference;

import com.evernote.android.arch.log.compat.Logger;
import com.evernote.client.tracker.GATracker;
import com.evernote.constants.ServiceURLs;
import com.obnevio.everconnection.R;

public class LegalPreferenceFragment extends EvernotePreferenceFragment {
    public static final Logger LOGGER = Logger.getLogger(LegalPreferenceFragment.class);

    public Context mApplicationContext;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Preferences must be loaded before the findPreference calls below; a key missing from the
        // XML makes findPreference return null and the listener call throw.
        addPreferencesFromResource(R.xml.legal_preferences);

        // The application context is used only to build the notice intent; the activity is still
        // started through mActivity.
        mApplicationContext = mActivity.getApplicationContext();

        // Privacy Policy
        findPreference("PRIVACY_POLICY").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                Intent launchIntent = WebActivity.createWebActivityIntent(mActivity, Uri.parse(
                        ServiceURLs.getPrivacyPolicyUrl(getAccount().info().getMarketingUrl())));
                mActivity.startActivity(launchIntent);
                GATracker.trackEvent("settings", "legal", "view_privacy_policy", 0L);
                // True marks the click as handled.
                return true;
            }
        });

        // Acknowledgements
        findPreference("NOTICE").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                Intent notice = new Intent();
                notice.setClass(mApplicationContext, InformationActivity.class);
                mActivity.startActivity(notice);
                GATracker.trackEvent("settings", "support", "view_attributions", 0L);
                return true;
            }
        });

        // Terms of Service
        findPreference("TERMS_OF_SERVICE").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                Intent launchIntent = WebActivity.createWebActivityIntent(mActivity, Uri.parse(
                        ServiceURLs.getTermsOfServiceUrl(getAccount().info().getMarketingUrl())));
                mActivity.startActivity(launchIntent);
                GATracker.trackEvent("settings", "support", "view_terms_service", 0L);
                return true;
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so returning from an opened page counts as another view.
        GATracker.trackPageView("/legal");
    }
}

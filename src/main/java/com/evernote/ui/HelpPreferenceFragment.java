/*
 * A help settings screen that loads help_preferences and gives the HelpAndLearning and
 * explore_yxbj preferences one shared click listener. The listener dispatches on the preference
 * key: one key opens a support web page and the other opens the explore screen. Each click on a
 * known key is reported as handled.
 */
package com.evernote.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.preference.Preference;

import com.evernote.Evernote;
import com.evernote.android.arch.log.compat.Logger;
import com.evernote.client.tracker.GATracker;
import com.evernote.messages.ExploreEvernoteActivity;
import com.evernote.properties.ReleaseProperties;
import com.obnevio.everconnection.R;

import java.util.Objects;

public class HelpPreferenceFragment extends EvernotePreferenceFragment
{
    public final static Logger LOGGER = Logger.getLogger("HelpPreferenceFragment");
    public Preference.OnPreferenceClickListener mOnPreferenceClickListener = new Preference.OnPreferenceClickListener()
    {
        @Override
        public boolean onPreferenceClick(Preference preference)
        {
            final String key = preference.getKey();
            // A preference without a key throws a NullPointerException here, before the switch.
            Objects.requireNonNull(key);
            switch (key) {
                case "HelpAndLearning":
                    launchCustomerSupport();
                    GATracker.trackEvent("settings",
                                                                "support", "help_and_learning", 0L);
                    // Returning true marks the click as handled; the default branch returns false
                    // so other click handling can proceed.
                    return true;
                case "explore_yxbj":
                    launchExplore();
                    return true;
                default:
                    return false;
            }
        }
    };

    public final void launchCustomerSupport()
    {
        final String username = getAccount().info().getUsername();
        Uri uri;
        // China profiles get the account's own support URL with the app name, release revision and
        // username added as query parameters; all other accounts get a fixed help page.
        if(getAccount().info().isChinaProfile()) {
            uri = Uri.parse(getAccount().info().getSupportUrl())
                .buildUpon()
                .appendQueryParameter("application", "YXBJAndroidNew")
                .appendQueryParameter("application_version", ReleaseProperties.getInstance(Evernote.getEvernoteApplicationContext()).getProperty(ReleaseProperties.Property.REVISION))
                .appendQueryParameter("requestor_username", username)
                .build();
        } else {
            uri = Uri.parse("https://help.example/hc/?layout=inapp");
        }
        // The URI opens in whatever activity handles ACTION_VIEW for it.
        mActivity.startActivity(new Intent(Intent.ACTION_VIEW, uri));
    }

    public final void launchExplore()
    {
        // When explore is disabled, the click does nothing, but the listener still returns true.
        if (getAccount().info().isHomeExploreEnabled()) {

            GATracker.trackEvent("internal_android_click",
                                    "NoteListFragment", "about", 0L);
            Intent intent = new Intent();
            intent.setClass(mActivity, ExploreEvernoteActivity.class);
            startActivity(intent);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.help_preferences);

        // These keys must match both the preference XML and the switch cases; the next lines throw
        // if findPreference returns null.
        Preference preferenceHelpAndLearning = findPreference("HelpAndLearning");
        Preference preferenceExplore = findPreference("explore_yxbj");
        preferenceHelpAndLearning.setOnPreferenceClickListener(mOnPreferenceClickListener);
        preferenceExplore.setOnPreferenceClickListener(mOnPreferenceClickListener);
    }
}

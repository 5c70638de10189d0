/*
 * Shows the About settings screen and wires its "support" and "legal" entries to one shared click
 * listener. Each click opens EvernotePreferenceActivity on the matching fragment through
 * EXTRA_SHOW_FRAGMENT.
 */
package com.evernote.ui;

import android.content.Intent;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;

import com.evernote.android.arch.log.compat.Logger;
import com.obnevio.everconnection.R;

import java.util.Objects;

public class AboutPreferenceFragment extends EvernotePreferenceFragment {
    public static final Logger LOGGER = Logger.getLogger("AboutPreferenceFragment");

    public final void launchSupport() {
        Intent intent = new Intent();
        intent.setClass(mActivity, EvernotePreferenceActivity.class);
        // PreferenceActivity reads this extra to choose which fragment class to show. The class
        // name must therefore match a fragment that the activity can host.
        intent.putExtra(PreferenceActivity.EXTRA_SHOW_FRAGMENT, SupportPreferenceFragment.class.getName());
        startActivity(intent);
    }

    public final void launchLegal() {
        Intent intent = new Intent();
        intent.setClass(mActivity, EvernotePreferenceActivity.class);
        intent.putExtra(PreferenceActivity.EXTRA_SHOW_FRAGMENT, LegalPreferenceFragment.class.getName());
        startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must run before findPreference, which can only find preferences after the XML has been
        // inflated.
        addPreferencesFromResource(R.xml.about_preferences);

        // Both keys must exist in about_preferences. A missing key gives null, and the listener
        // assignment below would then throw.
        Preference support = findPreference("support");
        Preference legal = findPreference("legal");

        support.setOnPreferenceClickListener(mOnPreferenceClickListener);
        legal.setOnPreferenceClickListener(mOnPreferenceClickListener);
    }

    /**
     * Instance field initializers run during construction, before onCreate, so this listener is
     * already set when onCreate assigns it.
     */
    public Preference.OnPreferenceClickListener mOnPreferenceClickListener = new Preference.OnPreferenceClickListener() {

        @Override
        public boolean onPreferenceClick(Preference preference) {
            String key = preference.getKey();
            // Fails fast on a preference without a key. A switch on a null string would throw
            // anyway.
            Objects.requireNonNull(key);
            switch (key) {
                case "support":
                    launchSupport();
                    return true;
                case "legal":
                    launchLegal();
                    return true;
                default:
                    // Returning false leaves clicks on other keys to the default preference
                    // handling.
                    return false;
            }
        }
    };
}

/*
 * Calls addPreferencesFromResource with blank_preferences after the base onCreate, so the fragment
 * still gets a preference screen, only an empty one.
 */
package com.evernote.ui;

import android.os.Bundle;

import com.obnevio.everconnection.R;

// Reminders and notifications settings page (EvernotePreferenceActivity title reminders_and_notifications); its screen holds no preferences of its own.
public class NotificationsPreferenceFragment extends EvernotePreferenceFragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.blank_preferences);
    }
}

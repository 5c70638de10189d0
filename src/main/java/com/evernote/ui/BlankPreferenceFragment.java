/*
 * Adds nothing to its base class except loading one XML preference resource, after super.onCreate
 * has run.
 */
package com.evernote.ui;

import android.os.Bundle;

import com.obnevio.everconnection.R;

// Preference fragment showing the blank_preferences screen
public class BlankPreferenceFragment extends EvernotePreferenceFragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        addPreferencesFromResource(R.xml.blank_preferences);
    }
}

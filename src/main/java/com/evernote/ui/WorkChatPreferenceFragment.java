/*
 * Preference fragment whose only setup is loading a blank preference layout once the base class
 * has finished its own creation.
 */
package com.evernote.ui;

import android.os.Bundle;

import com.obnevio.everconnection.R;

// Work chat settings page (EvernotePreferenceActivity title work_chat); its screen holds no preferences of its own.
public class WorkChatPreferenceFragment extends EvernotePreferenceFragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Called after super.onCreate, so the base-class setup runs before this layout is added.
        addPreferencesFromResource(R.xml.blank_preferences);
    }
}

/*
 * Settings page that fills its screen from the blank_preferences XML resource once the base
 * fragment's onCreate has run; everything else comes from the base preference fragment.
 */
package com.evernote.ui.widget;

import android.os.Bundle;

import com.evernote.ui.EvernotePreferenceFragment;
import com.obnevio.everconnection.R;

// User education settings page (EvernotePreferenceActivity title pref_user_education); its screen holds no preferences of its own.
public class UserEducationPreferenceFragment extends EvernotePreferenceFragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.blank_preferences);
    }
}

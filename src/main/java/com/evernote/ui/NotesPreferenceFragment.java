/*
 * Adds the notes preference screen right after the base onCreate, so the base setup is done before
 * any preference is inflated.
 */
package com.evernote.ui;

import android.os.Bundle;

import com.obnevio.everconnection.R;

/**
 * Settings screen for notes; its preferences (and their defaults, which EvernoteService sets) come
 * from notes_preferences.
 */
public class NotesPreferenceFragment extends EvernotePreferenceFragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.notes_preferences);
    }
}

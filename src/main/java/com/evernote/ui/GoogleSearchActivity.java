/*
 * Opens the search screen with its dialog origin marked as a deep link and its own analytics page
 * name.
 */
package com.evernote.ui;

import android.os.Bundle;

import com.evernote.messages.DialogProducer;

public class GoogleSearchActivity extends SearchActivity {

    @Override
    public void onCreate(Bundle bundle) {
        // Set before super.onCreate so the base class sees this origin while it is being created.
        mShowDialogCallOrigin = DialogProducer.ShowDialogCallOrigin.FROM_DEEP_LINK;
        super.onCreate(bundle);
    }

    @Override
    public String getGAName() {
        return "/googleSearch";
    }

}

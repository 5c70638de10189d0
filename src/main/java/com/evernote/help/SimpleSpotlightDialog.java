/*
 * Spotlight dialog that differs from SpotlightDialog only in its layout: each constructor passes
 * its arguments straight to the matching superclass constructor, and getLayout returns the
 * text-only help layout.
 */
package com.evernote.help;

import android.app.Activity;

import androidx.fragment.app.Fragment;

import com.obnevio.everconnection.R;

public class SimpleSpotlightDialog extends SpotlightDialog {

    public SimpleSpotlightDialog(Activity a) {
        super(a);
    }

    public SimpleSpotlightDialog(Activity a, Fragment fragment) {
        super(a, fragment);
    }

    public SimpleSpotlightDialog(Activity a, Fragment fragment, boolean fullSizeMode) {
        super(a, fragment, fullSizeMode);
    }

    public SimpleSpotlightDialog(Activity a, Fragment fragment, Tutorial.StepImpl stepImpl) {
        super(a, fragment, stepImpl);
    }

    @Override
    public int getLayout() {
        return R.layout.help_dialog_text_only;
    }
}

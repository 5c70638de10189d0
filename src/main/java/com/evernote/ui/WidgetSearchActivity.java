package com.evernote.ui;

import android.content.Intent;
import android.os.Bundle;

import com.evernote.android.arch.log.compat.Logger;
import com.evernote.messages.DialogProducer;
import com.evernote.ui.phone.NavigationManager;
import com.evernote.util.Global;
import com.evernote.util.WidgetTracker;
import com.evernote.util.WidgetUtils;
import com.evernote.ui.helper.FragmentIDs;

/**
 * Derivation of SearchActivity launched from a widget, which returns to the main activity
 * when going back leaves no fragment history.
 */
public class WidgetSearchActivity extends SearchActivity {

    public static final Logger LOGGER = Logger.getLogger(WidgetSearchActivity.class);

    /**
     * Return either to the previous fragment if one exists or to the main activity if there is
     * no fragment history. In the latter case, the account context is switched if the intent's
     * account differs, and the fragment id is passed to the main activity in the FRAGMENT_ID extra.
     */
    @Override
    public void onBackPressed() {
        boolean didPop = false;

        try {
            // popBackStackImmediate throws IllegalStateException after state is saved; that case
            // falls through to the main activity.
            didPop = getSupportFragmentManager().popBackStackImmediate();
        } catch (IllegalStateException e) {
            // treat a failed pop as if no fragments existed in the back stack
            LOGGER.error("error popping fragment back stack, ignoring", e);
        }

        if (!didPop) {
            // The user context is switched only when the intent's account differs from this
            // activity's, and before the main activity starts.
            if (Global.accountManager().hasDifferentAccount(getIntent(), getAccount())) {
                Global.accountManager().switchUserContext();
            }

            // no fragment history; redirect to main app
            startActivity(new Intent(this,
                    NavigationManager.Main.getActivityClass()).putExtra("FRAGMENT_ID", FragmentIDs.NOTE_LIST));

            finish();
        }
    }

    @Override
    public void onCreate(Bundle savedInstances) {
        Intent intent = getIntent();
        // This runs before super.onCreate.
        WidgetUtils.finishIfNotPlacedBySameUser(intent, this);

        // Set before super.onCreate so the widget origin is already in place while the parent is
        // created.
        mShowDialogCallOrigin = DialogProducer.ShowDialogCallOrigin.FROM_WIDGET;
        super.onCreate(savedInstances);

        // check for what type of widget is being used in order to record the correct event
        String widgetType = intent != null
                ? intent.getStringExtra("WIDGET_TYPE")
                : null;

        // A null intent or a missing WIDGET_TYPE is tracked as "other".
        WidgetTracker.trackSearch(widgetType != null ? widgetType : "other");
    }
}

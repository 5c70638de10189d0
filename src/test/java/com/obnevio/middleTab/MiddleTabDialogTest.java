/*
 * Shows MiddleTabDialog in an AppCompat activity, recreates the activity and finds the dialog
 * again by its tag. It checks that the dialog's data is not empty and that the note-type container
 * holds exactly one child view per data item.
 */
package com.obnevio.middleTab;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;

import com.evernote.AppProcessRule;
import com.evernote.Evernote;
import com.obnevio.everconnection.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

/** The create-note dialog lists the note types and survives a rotation. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Evernote.class)
public class MiddleTabDialogTest {

    @Rule
    public final AppProcessRule app = new AppProcessRule();

    @Test
    public void dialogShowsTheNoteTypesAgainAfterARotation() {
        ActivityController<AppCompatActivity> controller = Robolectric.buildActivity(AppCompatActivity.class);
        // The theme is set before setup because AppCompat views need an AppCompat theme when the
        // content is created.
        controller.get().setTheme(R.style.Theme_AppCompat_Light);
        controller.setup();
        MiddleTabDialog.Companion.showDialog(controller.get());
        // The fragment transaction that shows the dialog runs on the main looper, so idling makes
        // it take effect.
        ShadowLooper.idleMainLooper();

        // The fragment manager builds the dialog again through its no-argument constructor.
        controller.recreate();
        // Lets the restored dialog create its view before it is looked up.
        ShadowLooper.idleMainLooper();
        // The cast and the lookup assume the fragment manager restored a dialog under the same
        // tag; a missing one makes requireView fail.
        MiddleTabDialog dialog = (MiddleTabDialog) controller.get().getSupportFragmentManager()
                .findFragmentByTag(MiddleTabDialog.Companion.getTAG());
        ViewGroup items = dialog.requireView().findViewById(R.id.middle_tab_create_note_container);
        assertTrue(dialog.getData().size() > 0);
        // Each data item must have exactly one child view in the container, so a missing row or a
        // duplicated row fails.
        assertEquals(dialog.getData().size(), items.getChildCount());
    }
}

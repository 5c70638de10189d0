/*
 * Checks that saving a business card note whose card view holds no ENML leaves no progress dialog
 * showing.
 */
package com.evernote.cardscan;

import static org.junit.Assert.assertFalse;

import androidx.lifecycle.Lifecycle;

import com.evernote.AppProcessRule;
import com.evernote.Evernote;
import com.evernote.note.composer.NewNoteActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** Saving a business card note in the editor. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Evernote.class)
public class CardscanNoteFragmentTest {

    @Rule
    public final AppProcessRule app = new AppProcessRule();

    @Test
    public void savingAnEmptyCardLeavesNoProgressDialog() {
        NewNoteActivity activity = Robolectric.buildActivity(NewNoteActivity.class).create().get();
        CardscanNoteFragment fragment = CardscanNoteFragment.newInstance();
        // The fragment is capped at CREATED, so it never starts; commitNow adds it at once.
        activity.getSupportFragmentManager().beginTransaction().add(fragment, "card")
                .setMaxLifecycle(fragment, Lifecycle.State.CREATED).commitNow();
        // the card view with no card read into it: its ENML is null
        fragment.mEditBizCardContent = new CardscanBizCardView(activity);

        fragment.handleSave();

        // getLatestDialog is null if no dialog was ever shown, so this passes only if handleSave
        // showed a dialog and then dismissed it.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }
}

/*
 * Inflates the super-note fragment's main layout and checks that its root view id is an
 * InterceptableRelativeLayout.
 */
package com.obnevio.supernote.note;

import static org.junit.Assert.assertTrue;

import android.view.LayoutInflater;
import android.view.View;

import com.evernote.note.composer.NewNoteActivity;

import com.evernote.AppProcessRule;
import com.evernote.Evernote;
import com.evernote.ui.InterceptableRelativeLayout;
import com.obnevio.everconnection.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The super-note screen's layout holds the {@code root} container that the ink editor
 * ({@code RichTextComposerCe.startInkEditorWithAttachment}) adds its holder to, else NEW_HANDWRITING fails.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Evernote.class)
public class SuperNoteLayoutTest {

    @Rule
    public final AppProcessRule app = new AppProcessRule();

    @Test
    public void inkEditorFindsTheRootContainer() {
        // The activity is only created, not set up, and serves as a context for inflation.
        NewNoteActivity activity = Robolectric.buildActivity(NewNoteActivity.class).get();
        // The theme is set before inflating so that the layout's theme attributes resolve.
        activity.setTheme(R.style.Theme_Evernote_DayNight_NoActionBar);
        // A new fragment is used only for its layout id; it is never attached, and the view is
        // inflated with no parent.
        View layout = LayoutInflater.from(activity).inflate(new SuperNoteFragment().mainLayoutId(), null);
        assertTrue(layout.findViewById(R.id.root) instanceof InterceptableRelativeLayout);
    }
}

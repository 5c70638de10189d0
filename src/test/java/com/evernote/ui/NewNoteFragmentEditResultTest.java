package com.evernote.ui;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.evernote.Evernote;
import com.evernote.ui.helper.Utils;
import com.evernote.ui.note.NativeEditorNoteFragment;
import com.obnevio.everconnection.R;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The editor takes back the file an edit app returns (NewNoteFragment.handleOnEditResource). */
@RunWith(RobolectricTestRunner.class)
public class NewNoteFragmentEditResultTest {

    @Before
    public void setUp() {
        Evernote.setEvernoteApplicationContext(RuntimeEnvironment.getApplication());
    }

    @Test
    public void onlyAReturnedFileInTheEditFolderIsTaken() throws Exception {
        NativeEditorNoteFragment fragment = new NativeEditorNoteFragment();
        // the copy handed to the edit app lies in the shared files folder (Utils.createNewFile)
        File edited = Utils.createNewFile("card.pdf", true);
        assertEquals(Activity.RESULT_OK, fragment.handleOnEditResource(true, new Intent().setData(Uri.fromFile(edited))));

        File elsewhere = new File(RuntimeEnvironment.getApplication().getCacheDir(), "card.pdf");
        elsewhere.createNewFile();
        assertEquals(R.string.no_file_edited,
                fragment.handleOnEditResource(true, new Intent().setData(Uri.parse(elsewhere.getPath()))));
    }
}

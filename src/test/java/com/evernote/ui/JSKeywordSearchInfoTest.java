/*
 * Checks that a JSKeywordSearchInfo built from a note's content URI reports the hex hashes of that
 * note's images. Each test registers an interceptor that builds the app's Dagger component on the
 * Robolectric application and resets Global so that later lookups go through that component. The
 * teardown removes the interceptor and resets Global again so the graph does not carry into other
 * tests. The test writes one resource row straight into the account's database and reads it back
 * through the bridge.
 */
package com.evernote.ui;

import static org.junit.Assert.assertEquals;

import android.content.ContentValues;
import android.net.Uri;

import com.evernote.AppComponent;
import com.evernote.DaggerAppComponent;
import com.evernote.Evernote;
import com.evernote.android.arch.dagger.component.ApplicationInterceptor;
import com.evernote.android.arch.dagger.component.Components;
import com.evernote.android.edam.EDAMUtil;
import com.evernote.client.AppAccount;
import com.evernote.publicinterface.EvernoteContract;
import com.evernote.util.Global;

import java.util.Collections;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The note web view's keyword bridge finds the note's images whose recognition it highlights. */
@RunWith(RobolectricTestRunner.class)
public class JSKeywordSearchInfoTest {

    /**
     * Builds the app component on whatever Application it is given. It is kept in a field so that
     * tearDown can remove this exact instance from the shared interceptor list.
     */
    private final ApplicationInterceptor<AppComponent> appComponent =
            application -> DaggerAppComponent.builder().application(application).build();

    @Before
    public void setUp() {
        Evernote.setEvernoteApplicationContext(RuntimeEnvironment.getApplication());
        Components.INSTANCE.addApplicationInterceptor(appComponent);
        // Drops any component Global already holds, so the next Global call builds one through the
        // interceptor just added.
        Global.resetComponent();
    }

    @After
    public void tearDown() {
        // Removes by identity; a new lambda would not match, which is why the interceptor is a
        // field and not written inline.
        Components.INSTANCE.getApplicationInterceptors().remove(appComponent);
        Global.resetComponent();
    }

    @Test
    public void aBridgeMadeFromANoteUriListsTheNotesImages() throws Exception {
        // the signed-in account, with a 100 x 80 photo in its note "note-1"
        AppAccount account = Global.accountManager().createAccount(4711);
        // The account is registered together with its own component so that later account lookups
        // resolve to it.
        Global.accountManager().addAccount(account, Global.accountManager().createAccountComponent(account));
        // The data path is set before the account's database is opened in the insert below.
        Global.file().setEvernoteDataPath(true, account);
        // A fixed 16-byte hash, the size of an MD5 digest, so its hex form is 32 characters.
        byte[] md5 = new byte[] {1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16};
        ContentValues photo = new ContentValues();
        photo.put("guid", "res-1");
        photo.put("note_guid", "note-1");
        photo.put("mime", "image/jpeg");
        photo.put("width", 100);
        photo.put("height", 80);
        photo.put("hash", md5);
        // Marked as cached, not dirty, with recognition present and cached, which is the state the
        // bridge is expected to pick up.
        photo.put("cached", 1);
        photo.put("dirty", 0);
        photo.put("has_recognition", 1);
        photo.put("reco_cached", 1);
        // Inserted directly into the resources table, so only the bridge's read path is under
        // test.
        account.getDatabaseHelper().getWritableDatabase().insert("resources", null, photo);

        // The note URI is the active-notes URI with the guid "note-1" appended, which matches the
        // row's note_guid; the keyword array plays no part in the expected result.
        JSKeywordSearchInfo bridge = new JSKeywordSearchInfo(RuntimeEnvironment.getApplication().getContentResolver(),
                Uri.withAppendedPath(EvernoteContract.Notes.CONTENT_URI_ACTIVE, "note-1"), new String[] {"receipt"});

        // Exactly one entry, the hex form of md5, because only one row belongs to "note-1".
        assertEquals(Collections.singletonList(EDAMUtil.bytesToHex(md5)), bridge.getResourceHighlightableImages());
    }
}

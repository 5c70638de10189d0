/*
 * Loads raw resources with the same readers the app code uses (Properties, the contact note
 * generator, plain string search and org.json), so a malformed or changed file fails here. Each
 * test reads through the Robolectric application's resources and asserts only the keys or
 * placeholders those readers depend on.
 */
package com.obnevio.everconnection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.res.Resources;

import com.evernote.enml.ContactNoteGenerator;
import com.evernote.enml.ContactNoteInfo;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.InputStream;
import java.util.Properties;
import java.util.Scanner;

/** The raw files the code parses are read without error by their readers. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class RawResourcesTest {

    /**
     * Reads the whole resource as one UTF-8 string, because the \A delimiter matches only at the
     * start of input and next() returns everything; on an empty resource Scanner.next() throws
     * NoSuchElementException.
     */
    private static String read(int rawId) {
        InputStream in = RuntimeEnvironment.getApplication().getResources().openRawResource(rawId);
        return new Scanner(in, "UTF-8").useDelimiter("\\A").next();
    }

    /** ReleaseProperties.readPropertiesFile: Properties.load of each file; getProperty(BUILD_TYPE) reads "type". */
    @Test
    public void buildPropertyFilesLoadWithTheKeysTheirReaderReads() throws Exception {
        Resources res = RuntimeEnvironment.getApplication().getResources();
        Properties base = new Properties();
        base.load(res.openRawResource(R.raw.base_prop));
        assertEquals("public", base.getProperty("type"));
        Properties build = new Properties();
        build.load(res.openRawResource(R.raw.build_prop));
        assertNotNull(build.getProperty("revision"));
        // The release and play files only need to load without an exception; none of their keys is
        // checked.
        new Properties().load(res.openRawResource(R.raw.release_prop));
        new Properties().load(res.openRawResource(R.raw.play_prop));
    }

    /** ContactNoteGenerator fills every placeholder of the contact note template. */
    @Test
    public void contactTemplateIsFilledByTheGenerator() throws Exception {
        ContactNoteInfo info = new ContactNoteInfo();
        // The angle brackets in the name test escaping: they must come out as &lt; and &gt; in the
        // note.
        info.fullName = "Ann <Lee>";
        info.company = "Acme";
        info.jobTitle = "Engineer";
        info.memo = "met at the fair";
        String enml = new ContactNoteGenerator().generateENMLFromContactInfo(RuntimeEnvironment.getApplication(), info);
        assertTrue(enml.contains("<en-note"));
        assertTrue(enml.contains("Ann &lt;Lee&gt;"));
        assertTrue(enml.contains("met at the fair"));
        // Both template comments must be gone, which shows the generator replaced them rather than
        // leaving the markers in place.
        assertFalse(enml.contains("<!--x-evernote:display-as-->"));
        assertFalse(enml.contains("<!--x-evernote:note-body-->"));
    }

    /** NoteAbstractGenerator.createAbstractEnml replaces five {note_abstract_enml_*} placeholders. */
    @Test
    public void abstractTemplateHoldsEveryPlaceholderItFills() {
        String html = read(R.raw.note_abstract_enml);
        // Each key is also the assertion message, so a failure names the missing placeholder.
        for (String key : new String[]{"summary", "characterNumber", "imageNum", "readTime", "evaluationLink"}) {
            assertTrue(key, html.contains("{note_abstract_enml_" + key + "}"));
        }
    }

    /** SplitTesting.containerIsForThisAppVersion (808 >= min-app-version); PCodeManager.readPromos (a JSON array). */
    @Test
    public void containerAndPromosParse() throws Exception {
        // The container's minimum app version must not exceed 808, and the promo file must hold an
        // empty array.
        assertTrue(new JSONObject(read(R.raw.gtm_default_container)).getLong("min-app-version") <= 808);
        assertEquals(0, new JSONArray(read(R.raw.status)).length());
    }
}

/*
 * Resolves a formatted string and a plural resource with the same arguments their callers pass, so
 * the text a user sees is fixed by a test.
 */
package com.obnevio.everconnection;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.res.Resources;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The generated values resolve the way their call sites use them. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ResourcesTest {

    /** MessageCardStack: String.format(getString(R.string.x_of_n), pos + 1, String.valueOf(count)). */
    @Test
    public void cardPositionFormatsPositionAndCount() {
        Application app = RuntimeEnvironment.getApplication();
        // Position 1 is zero-based and shown as 2, while the count goes in as a String, so the
        // second format specifier must accept a String.
        assertEquals("2 of 5", String.format(app.getString(R.string.x_of_n), 1 + 1, String.valueOf(5)));
    }

    /** MagicGalleryActivity: getQuantityString(R.plurals.amsc_tag_removed, deletedItemCount, deletedItemCount). */
    @Test
    public void removedTagsMessageFollowsCount() {
        Resources res = RuntimeEnvironment.getApplication().getResources();
        // The count is passed twice: once to pick the singular or plural form, and once as the
        // number shown.
        assertEquals("1 tag removed", res.getQuantityString(R.plurals.amsc_tag_removed, 1, 1));
        assertEquals("3 tags removed", res.getQuantityString(R.plurals.amsc_tag_removed, 3, 3));
    }
}

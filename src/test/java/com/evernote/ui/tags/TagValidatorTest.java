/*
 * Calls TagValidator.validateTag with a plain Application context. It returns null for an accepted
 * name and a non-null message for a rejected one. The cases cover an empty name, a comma, a
 * leading space, a line break and length.
 */
package com.evernote.ui.tags;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Tag names are checked before a tag is created or renamed. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class TagValidatorTest {

    @Test
    public void acceptsValidNamesAndExplainsInvalidOnes() {
        Context context = RuntimeEnvironment.getApplication();
        assertNull(TagValidator.validateTag(context, "travel plans"));
        assertNotNull(TagValidator.validateTag(context, ""));
        assertNotNull(TagValidator.validateTag(context, "a,b"));
        assertNotNull(TagValidator.validateTag(context, " lead"));
        assertNotNull(TagValidator.validateTag(context, "line\nbreak"));
        // 101 'x' characters are refused, while the 100 left after dropping the first are
        // accepted, which pins the limit at exactly 100.
        StringBuilder longName = new StringBuilder();
        for (int i = 0; i < 101; i++) {
            longName.append('x');
        }
        assertNotNull(TagValidator.validateTag(context, longName.toString()));
        assertNull(TagValidator.validateTag(context, longName.substring(1)));
    }
}

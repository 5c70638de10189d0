/*
 * Tests StateSaver saving @State fields into a Bundle and restoring them into another object.
 * SubTarget has no generated saver, so its own fields go by reflection while its inherited mCount
 * goes through the hand-written StateTarget$$StateSaver. Keys are a class name, then $$StateSaver,
 * then the field name. Fields without @State and null values are left out of the bundle. A second
 * test enables the automatic handling for every activity and checks that a field survives
 * recreation.
 */
package com.evernote.android.state;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Bundle;

import androidx.annotation.NonNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class StateSaverTest {

    /** Stores only the length of the text: restoring gives as many 'x'. */
    public static class LengthBundler implements Bundler<String> {
        @Override
        public void put(@NonNull String key, @NonNull String value, @NonNull Bundle bundle) {
            bundle.putInt(key, value.length());
        }

        @Override
        public String get(@NonNull String key, @NonNull Bundle bundle) {
            // The char array starts as all '\0', which replace turns into 'x'. For example, a
            // stored 3 gives "xxx", and a missing key reads as 0 and gives an empty string.
            return new String(new char[bundle.getInt(key)]).replace('\0', 'x');
        }
    }

    /** No $$StateSaver: its own fields go by reflection, its superclass's through the saver. */
    public static class SubTarget extends StateTarget {
        @State
        private String mName = "initial";
        @State
        public boolean mFlag;
        /**
         * This field is saved through LengthBundler instead of as a String.
         */
        @State(LengthBundler.class)
        public String mText;
        @State
        public String mNothing = "kept";
        public int mNotState;
    }

    public static class StateActivity extends Activity {
        @State
        public int mValue;
    }

    @Test
    public void savesThroughSaverAndReflectionAndRestoresIntoNewObject() {
        SubTarget source = new SubTarget();
        source.mCount = 7;
        source.mName = "name";
        source.mFlag = true;
        source.mText = "abc";
        source.mNothing = null;
        source.mNotState = 5;
        Bundle bundle = new Bundle();
        StateSaver.saveInstanceState(source, bundle);

        // The saver's key is its class name plus the name it passes to the helper, Count.
        assertEquals(7, bundle.getInt("com.evernote.android.state.StateTarget$$StateSaverCount"));
        // For reflection the key uses the binary class name, with $ before the nested class name,
        // then $$StateSaver and the field name.
        assertEquals("name", bundle.getString("com.evernote.android.state.StateSaverTest$SubTarget$$StateSavermName"));
        assertFalse(bundle.containsKey("com.evernote.android.state.StateSaverTest$SubTarget$$StateSavermNotState"));

        SubTarget target = new SubTarget();
        StateSaver.restoreInstanceState(target, bundle);
        assertEquals(7, target.mCount);
        assertEquals("name", target.mName);
        assertTrue(target.mFlag);
        assertEquals("xxx", target.mText);
        // A null value is not saved, so the field keeps its value.
        assertEquals("kept", target.mNothing);
        // This field is not restored, so the new object keeps its default 0.
        assertEquals(0, target.mNotState);

        // A null bundle leaves the object as it was.
        StateSaver.restoreInstanceState(target, null);
        assertEquals(7, target.mCount);
    }

    @Test
    public void enabledForAllActivitiesRestoresAfterRecreation() {
        // This is registered on the application so activities are saved and restored without calls
        // of their own. The finally block turns it off again so later tests start unhooked.
        StateSaver.setEnabledForAllActivitiesAndSupportFragments(RuntimeEnvironment.getApplication(), true);
        try {
            ActivityController<StateActivity> controller = Robolectric.buildActivity(StateActivity.class).setup();
            controller.get().mValue = 42;
            // recreate saves state, destroys the activity and builds a new instance, so 42 can
            // only come back through the saved bundle.
            controller.recreate();
            assertEquals(42, controller.get().mValue);
        } finally {
            StateSaver.setEnabledForAllActivitiesAndSupportFragments(RuntimeEnvironment.getApplication(), false);
        }
    }
}

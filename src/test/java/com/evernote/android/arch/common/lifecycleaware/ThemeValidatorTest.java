/*
 * Checks that attaching ThemeValidator to an activity that is already resumed neither fails nor
 * moves it out of RESUMED.
 */
package com.evernote.android.arch.common.lifecycleaware;

import static org.junit.Assert.assertEquals;

import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.Lifecycle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class ThemeValidatorTest {

    /** Attaching to a started activity replays ON_START at once; the activity is already known then. */
    @Test
    public void attachToStartedActivity() {
        ActivityController<AppCompatActivity> controller = Robolectric.buildActivity(AppCompatActivity.class);
        // The theme is set before setup, because setup creates the activity, and an AppCompat
        // activity needs an AppCompat theme by then.
        controller.get().setTheme(androidx.appcompat.R.style.Theme_AppCompat_Light);
        AppCompatActivity activity = controller.setup().get();

        ThemeValidator.attach(activity);

        // setup drove the activity to RESUMED; it must still be there after attach.
        assertEquals(Lifecycle.State.RESUMED, activity.getLifecycle().getCurrentState());
    }
}

/*
 * Shows EnmlRepairDialog over a plain activity with a callback that records each choice. The tests
 * then check which button maps to which callback and that the last-version option can be hidden.
 * The show helper sets the error message, hides the option before show when asked, and returns the
 * shown dialog so the tests can press its buttons.
 */
package com.evernote.android.edam.note.repair;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.LooperMode;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class EnmlRepairDialogTest {

    /**
     * Records callback names in call order. Each test gets an empty list because JUnit makes a new
     * instance per test.
     */
    private final List<String> calls = new ArrayList<>();

    private EnmlRepairDialog show(boolean hideLastVersion) {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        activity.setTheme(android.R.style.Theme_DeviceDefault);
        EnmlRepairDialog dialog = new EnmlRepairDialog(activity);
        dialog.setErrorMessage("broken");
        if (hideLastVersion) {
            dialog.hideLastVersionOption();
        }
        dialog.setCallback(new EnmlRepairDialog.RepairCallback() {
            @Override
            public void revertToPlainText() {
                calls.add("plain");
            }

            @Override
            public void revertToLastVersion() {
                calls.add("last");
            }

            @Override
            public void later() {
                calls.add("later");
            }
        });
        dialog.show();
        return dialog;
    }

    /** Each button reports its own choice. */
    @Test
    public void buttonsReportTheirChoice() {
        EnmlRepairDialog dialog = show(false);
        dialog.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // With a paused looper, button clicks reach the callbacks only once the main looper runs,
        // so the list is checked after idling. The recorded order shows that neutral means plain
        // text, positive means last version and negative means later.
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        assertEquals(java.util.Arrays.asList("plain", "last", "later"), calls);
    }

    /** Without a saved last version there is no button for it. */
    @Test
    public void hiddenLastVersionHasNoButton() {
        AlertDialog dialog = show(true);
        View positive = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
        // Hiding the option leaves the positive button in the dialog but GONE.
        assertEquals(View.GONE, positive.getVisibility());
    }
}

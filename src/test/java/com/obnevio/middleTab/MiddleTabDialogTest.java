package com.obnevio.middleTab;

import static org.junit.Assert.assertTrue;

import androidx.fragment.app.FragmentFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The create-note dialog can be recreated by the fragment manager, e.g. on rotation. */
@RunWith(RobolectricTestRunner.class)
public class MiddleTabDialogTest {

    @Test
    public void fragmentManagerRecreatesTheDialog() {
        // A fragment manager restoring its fragments builds each one through its FragmentFactory.
        assertTrue(new FragmentFactory().instantiate(getClass().getClassLoader(), MiddleTabDialog.class.getName())
                instanceof MiddleTabDialog);
    }
}

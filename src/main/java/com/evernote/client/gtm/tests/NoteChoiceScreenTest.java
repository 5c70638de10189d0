/*
 * Chooses whether the note choice screen is shown, based on the device's group in the note choice
 * screen test; A_CONTROL is the default.
 */
package com.evernote.client.gtm.tests;

import com.evernote.client.gtm.TestGroups;
import com.evernote.client.gtm.TestId;

public class NoteChoiceScreenTest extends BaseTest<NoteChoiceScreenTest.TestGroup> {
    public enum TestGroup implements BaseTestGroupInterface {
        A_CONTROL("A_Control"),
        B_CHOICE_SCREEN("B_ChoiceScreen");

        private String mGroupName;

        TestGroup(String name) {
            mGroupName = name;
        }

        @Override
        public String getGroupName() {
            return mGroupName;
        }
    }

    public NoteChoiceScreenTest() {
        super(TestId.NOTE_CHOICE_SCREEN, TestGroup.class);
    }

    public static boolean showChoiceScreen() {
        // True only for B_CHOICE_SCREEN.
        return TestGroups.getEnabledTestGroupNonNull(TestId.NOTE_CHOICE_SCREEN) == TestGroup.B_CHOICE_SCREEN;
    }

    @Override
    public boolean shouldIncludeDeviceInTest() {
        // Only accounts below premium take part, so premium or better accounts are left out of the
        // test.
        return !BaseTest.isCurrentAccountPremiumOrBetter();
    }

    @Override
    public TestGroup getDefaultGroup() {
        return TestGroup.A_CONTROL;
    }

    @Override
    public boolean clearTestState() {
        return false;
    }
}

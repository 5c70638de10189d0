/*
 * Decides whether the premium education reminder is shown, true only for devices in
 * B_PREMIUM_EDUCATION_REMINDER of the reminder test, with A_CONTROL as the default.
 */
package com.evernote.client.gtm.tests;

import com.evernote.client.gtm.TestGroups;
import com.evernote.client.gtm.TestId;

public class PremiumEducationReminderTest extends BaseTest<PremiumEducationReminderTest.TestGroup> {
    public enum TestGroup implements BaseTestGroupInterface {
        A_CONTROL("A_Control"),
        B_PREMIUM_EDUCATION_REMINDER("B_PremiumEducationReminder");

        private final String mGroupName;

        TestGroup(String name) {
            mGroupName = name;
        }

        @Override
        public String getGroupName() {
            return mGroupName;
        }
    }

    public PremiumEducationReminderTest() {
        super(TestId.PREMIUM_EDUCATION_REMINDER, TestGroup.class);
    }

    public static boolean showReminder() {
        return TestGroups.getEnabledTestGroupNonNull(TestId.PREMIUM_EDUCATION_REMINDER) == TestGroup.B_PREMIUM_EDUCATION_REMINDER;
    }

    @Override
    public boolean shouldIncludeDeviceInTest() {
        // Enrollment depends on another test: only devices that PremiumEducationPostConversionTest
        // places in its premium education group take part, so the reminder is tested only on users
        // who get that education.
        return PremiumEducationPostConversionTest.showPremiumEducation();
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

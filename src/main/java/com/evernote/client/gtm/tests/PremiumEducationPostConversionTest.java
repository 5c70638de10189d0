/*
 * Decides whether premium education is shown after conversion, true only when the device is in
 * B_PREMIUM_EDUCATION of the post-conversion test; A_CONTROL is the default and every device is
 * included.
 */
package com.evernote.client.gtm.tests;

import com.evernote.client.gtm.TestGroups;
import com.evernote.client.gtm.TestId;

public class PremiumEducationPostConversionTest extends BaseTest<PremiumEducationPostConversionTest.TestGroup> {
    public enum TestGroup implements BaseTestGroupInterface {
        A_CONTROL("A_Control"),
        B_PREMIUM_EDUCATION("B_PremiumEducation");

        private final String mGroupName;

        TestGroup(String name) {
            mGroupName = name;
        }

        @Override
        public String getGroupName() {
            return mGroupName;
        }
    }

    public PremiumEducationPostConversionTest() {
        super(TestId.PREMIUM_EDUCATION_POST_CONVERSION, TestGroup.class);
    }

    public static boolean showPremiumEducation() {
        // PremiumEducationReminderTest uses this result to decide which devices enter the reminder
        // test, so changing it also changes that test's population.
        return TestGroups.getEnabledTestGroupNonNull(TestId.PREMIUM_EDUCATION_POST_CONVERSION) == TestGroup.B_PREMIUM_EDUCATION;
    }

    @Override
    public TestGroup getDefaultGroup() {
        return TestGroup.A_CONTROL;
    }

    @Override
    public boolean clearTestState() {
        return false;
    }

    @Override
    public boolean shouldIncludeDeviceInTest() {
        return true;
    }
}

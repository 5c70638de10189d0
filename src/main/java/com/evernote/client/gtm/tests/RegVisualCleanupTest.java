/*
 * Defines the two-group registration visual-cleanup split test. A_CONTROL is the default, and a
 * device joins only when RegAllocationTimeoutTest.isExperimentsGroup returns true.
 */
package com.evernote.client.gtm.tests;

import com.evernote.client.gtm.TestGroups;
import com.evernote.client.gtm.TestId;

public class RegVisualCleanupTest extends BaseTest<RegVisualCleanupTest.TestGroup> {

    public RegVisualCleanupTest() {
        super(TestId.REGISTRATION_VISUAL_CLEANUP, TestGroup.class);
    }

    public static String getGroupName() {
        return TestGroups.getEnabledTestGroupNonNull(TestId.REGISTRATION_VISUAL_CLEANUP).getGroupName();
    }

    @Override
    public boolean shouldIncludeDeviceInTest() {
        return RegAllocationTimeoutTest.isExperimentsGroup();
    }

    @Override
    public TestGroup getDefaultGroup() {
        return TestGroup.A_CONTROL;
    }

    /**
     * Returns true without reading the enabled group. RegImagesTest.shouldIncludeDeviceInTest uses
     * this value as half of its inclusion check.
     */
    public static boolean showVisualChange() {
        return true;
    }

    @Override
    public boolean clearTestState() {
        return false;
    }

    public enum TestGroup implements BaseTestGroupInterface {

        A_CONTROL("A_Control"), // Control
        B_VISUAL_CLEANUP("B_VisualCleanup");

        private String mGroupName;

        TestGroup(String groupName) {
            mGroupName = groupName;
        }

        @Override
        public String getGroupName() {
            return mGroupName;
        }
    }
}

/*
 * Defines the three-group tiers visual-changes test, which applies to every device and defaults to
 * A_CONTROL. Its static checks decide inclusion for TiersDeviceFeatureHighlightTest and
 * TiersSingleViewTransitionTest.
 */
package com.evernote.client.gtm.tests;

import com.evernote.client.gtm.TestGroups;
import com.evernote.client.gtm.TestId;

public class TiersVisualChangesTest extends BaseTest<TiersVisualChangesTest.TestGroup> {
    public TiersVisualChangesTest() {
        super(TestId.TIERS_VISUAL_CHANGES, TestGroup.class);
    }

    @Override
    public boolean shouldIncludeDeviceInTest() {
        // This affects everyone
        return true;
    }

    @Override
    public TestGroup getDefaultGroup() {
        return TestGroup.A_CONTROL;
    }

    public static boolean showUpsellsClean() {
        // True only when this device's enabled group is B_UPSELLS_CLEAN; both dependent tiers
        // tests read this check to decide inclusion.
        return TestGroup.B_UPSELLS_CLEAN == TestGroups.getEnabledTestGroupNonNull(TestId.TIERS_VISUAL_CHANGES);
    }

    public static boolean showUpsellsNoTracks() {
        // Returns false without reading the enabled group, so a device in C_UPSELLS_NO_TRACKS also
        // gets false here.
        return false;
    }

    @Override
    public boolean clearTestState() {
        return false;
    }

    public enum TestGroup implements BaseTestGroupInterface {

        A_CONTROL("A_Control"), // Control
        B_UPSELLS_CLEAN("B_UpsellsClean"),
        C_UPSELLS_NO_TRACKS("C_UpsellsNoTracks");

        public String mGroupName;

        TestGroup(String groupName) {
            mGroupName = groupName;
        }

        @Override
        public String getGroupName() {
            return mGroupName;
        }
    }
}

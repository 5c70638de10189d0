/*
 * Defines the two-group tiers device-feature-highlight test, with A_CONTROL as the default.
 * Inclusion depends on TiersVisualChangesTest. Because showUpsellsNoTracks returns false there, a
 * device joins only when its visual-changes group is B_UPSELLS_CLEAN.
 */
package com.evernote.client.gtm.tests;

import com.evernote.client.gtm.TestGroups;
import com.evernote.client.gtm.TestId;

public class TiersDeviceFeatureHighlightTest extends BaseTest<TiersDeviceFeatureHighlightTest.TestGroup> {
    public TiersDeviceFeatureHighlightTest() {
        super(TestId.TIERS_DEVICE_FEATURE_HIGHLIGHT, TestGroup.class);
    }

    @Override
    public boolean shouldIncludeDeviceInTest() {
        // Only when the tiers page is shown either cleaned up or with no tracks
        return TiersVisualChangesTest.showUpsellsClean() ||
                TiersVisualChangesTest.showUpsellsNoTracks();
    }

    @Override
    public TestGroup getDefaultGroup() {
        return TestGroup.A_CONTROL;
    }

    public static boolean showDeviceFeatureHighlight() {
        // Comparing with == is enough because each enum constant is a single instance; any group
        // other than B_DEVICE_FOCUS gives false.
        return TestGroup.B_DEVICE_FOCUS == TestGroups.getEnabledTestGroupNonNull(TestId.TIERS_DEVICE_FEATURE_HIGHLIGHT);
    }

    @Override
    public boolean clearTestState() {
        return false;
    }

    public enum TestGroup implements BaseTestGroupInterface {

        A_CONTROL("A_Control"), // Control
        B_DEVICE_FOCUS("B_DeviceFocus");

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

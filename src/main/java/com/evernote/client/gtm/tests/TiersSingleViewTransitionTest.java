/*
 * Defines the two-group tiers single-view transition test, with A_CONTROL as the default.
 * Inclusion follows TiersVisualChangesTest. Because showUpsellsNoTracks returns false, a device
 * joins only when its visual-changes group is B_UPSELLS_CLEAN.
 */
package com.evernote.client.gtm.tests;

import com.evernote.client.gtm.TestGroups;
import com.evernote.client.gtm.TestId;

public class TiersSingleViewTransitionTest extends BaseTest<TiersSingleViewTransitionTest.TestGroup> {
    public TiersSingleViewTransitionTest() {
        super(TestId.TIERS_SINGLE_VIEW_TRANSITION, TestGroup.class);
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

    public static boolean doTransitionAnimation() {
        // True only for B_TRANSITION_ANIMATION; A_CONTROL and any excluded device resolved to the
        // default group give false.
        return TestGroup.B_TRANSITION_ANIMATION == TestGroups.getEnabledTestGroupNonNull(TestId.TIERS_SINGLE_VIEW_TRANSITION);
    }

    @Override
    public boolean clearTestState() {
        return false;
    }

    public enum TestGroup implements BaseTestGroupInterface {

        A_CONTROL("A_Control"), // Control
        B_TRANSITION_ANIMATION("B_TransitionAnimation");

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

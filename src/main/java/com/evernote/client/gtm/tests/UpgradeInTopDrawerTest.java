/*
 * Defines the two-group upgrade-in-top-drawer test, with CONTROL as the default. Eligibility is
 * the negation of BaseTest.hasPayingAccount, not the isPayingCurrentAccount check used by the
 * other upgrade and tiers tests here. Callers outside the class read the result only through
 * showUpgradeInTopDrawer.
 */
package com.evernote.client.gtm.tests;

import com.evernote.android.arch.log.compat.Logger;
import com.evernote.client.gtm.TestGroups;
import com.evernote.client.gtm.TestId;

public class UpgradeInTopDrawerTest extends BaseTest<UpgradeInTopDrawerTest.TestGroup> {
    public static final Logger LOGGER = Logger.getLogger("UpgradeInTopDrawerTest");

    public UpgradeInTopDrawerTest() {
        super(TestId.UPGRADE_IN_TOP_DRAWER, TestGroup.class);
    }

    /**
     * Private, so other code can ask only the yes-or-no question in showUpgradeInTopDrawer.
     */
    private static UpgradeInTopDrawerTest.TestGroup getEnabledGroup() {
        return (UpgradeInTopDrawerTest.TestGroup) TestGroups.getEnabledTestGroupNonNull(TestId.UPGRADE_IN_TOP_DRAWER);
    }

    public static boolean showUpgradeInTopDrawer() {
        return UpgradeInTopDrawerTest.TestGroup.SHOW == getEnabledGroup();
    }

    @Override
    public TestGroup getDefaultGroup() {
        return TestGroup.CONTROL;
    }

    @Override
    public boolean shouldIncludeDeviceInTest() {
        return !BaseTest.hasPayingAccount();
    }

    @Override
    public boolean clearTestState() {
        return false;
    }

    public enum TestGroup implements BaseTestGroupInterface {

        CONTROL("A_Control"), // Control
        /**
         * SHOW is saved and reported under the name B_Icon.
         */
        SHOW("B_Icon");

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

/*
 * Defines the two-group upgrade icon color test. It is offered only when the current account is
 * not paying, and CONTROL is the default. getEnabledGroup looks up this test's group through
 * TestGroups, and isOrange reports whether that group is ORANGE.
 */
package com.evernote.client.gtm.tests;

import com.evernote.android.arch.log.compat.Logger;
import com.evernote.client.gtm.TestGroups;
import com.evernote.client.gtm.TestId;

public class UpgradeIconColorTest extends BaseTest<UpgradeIconColorTest.TestGroup> {

    public static final Logger LOGGER = Logger.getLogger("UpgradeIconColorTest");

    public UpgradeIconColorTest() {
        super(TestId.UPGRADE_ICON_COLOR, TestGroup.class);
    }

    public static TestGroup getEnabledGroup() {
        return (TestGroup) TestGroups.getEnabledTestGroupNonNull(TestId.UPGRADE_ICON_COLOR);
    }

    @Override
    public TestGroup getDefaultGroup() {
        return TestGroup.CONTROL;
    }

    @Override
    public boolean shouldIncludeDeviceInTest() {
        return !BaseTest.isPayingCurrentAccount();
    }

    public static boolean isOrange(){
        // Calling equals on the constant rather than on the lookup result means a null result
        // gives false instead of throwing.
        return TestGroup.ORANGE.equals(getEnabledGroup());
    }

    @Override
    public boolean clearTestState() {
        return false;
    }

    public enum TestGroup implements BaseTestGroupInterface {

        CONTROL("A_Control"), // Control
        /**
         * The saved and reported name is B_Orange, not the constant's own name, so lookups by name
         * must use that string.
         */
        ORANGE("B_Orange");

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

/*
 * Defines the two-group tiers no-Plus split test. It is offered only when the current account is
 * not paying, and A_CONTROL is the default.
 */
package com.evernote.client.gtm.tests;

import com.evernote.client.gtm.TestId;

public class TiersNoPlusTest extends BaseTest<TiersNoPlusTest.TestGroup> {
    public TiersNoPlusTest() {
        super(TestId.TIERS_NO_PLUS, TestGroup.class);
    }

    @Override
    public boolean shouldIncludeDeviceInTest() {
        // This affects everyone who is not a Paid user
        return !BaseTest.isPayingCurrentAccount();
    }

    @Override
    public TestGroup getDefaultGroup() {
        return TestGroup.A_CONTROL;
    }

    /**
     * Returns false without looking up the enabled group, so B_NO_PLUS and A_CONTROL devices get
     * the same answer.
     */
    public static boolean disablePlusTier() {
        return false;
    }

    @Override
    public boolean clearTestState() {
        return false;
    }

    public enum TestGroup implements BaseTestGroupInterface {

        A_CONTROL("A_Control"), // Control
        B_NO_PLUS("B_NoPlus");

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

/*
 * Defines the three-group tiers price call-to-action test, which includes every device and
 * defaults to A_CONTROL. Two static checks compare the enabled group with B_PER_MONTH and with
 * C_MONTHLY_BILLED_ANNUALLY. At most one of them is true, and both are false for the control
 * group.
 */
package com.evernote.client.gtm.tests;

import com.evernote.client.gtm.TestGroups;
import com.evernote.client.gtm.TestId;

public class TiersPriceCtaTest extends BaseTest<TiersPriceCtaTest.TestGroup> {
    public TiersPriceCtaTest() {
        super(TestId.TIERS_PRICE_CTA, TestGroup.class);
    }

    @Override
    public boolean shouldIncludeDeviceInTest() {
        return true;
    }

    @Override
    public TestGroup getDefaultGroup() {
        return TestGroup.A_CONTROL;
    }

    /**
     * Each check makes its own TestGroups lookup, so asking both questions performs two lookups.
     */
    public static boolean showPerMonthCta() {
        return TestGroup.B_PER_MONTH == TestGroups.getEnabledTestGroupNonNull(TestId.TIERS_PRICE_CTA);
    }

    public static boolean showMonthlyBilledAnnuallyCta() {
        return TestGroup.C_MONTHLY_BILLED_ANNUALLY == TestGroups.getEnabledTestGroupNonNull(TestId.TIERS_PRICE_CTA);
    }

    @Override
    public boolean clearTestState() {
        return false;
    }

    public enum TestGroup implements BaseTestGroupInterface {

        A_CONTROL("A_Control"), // Control
        B_PER_MONTH("B_PerMonth"),
        C_MONTHLY_BILLED_ANNUALLY("C_MonthlyBilledAnnually");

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

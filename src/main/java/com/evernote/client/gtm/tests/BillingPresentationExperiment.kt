package com.evernote.client.gtm.tests

import com.evernote.client.gtm.TestGroups
import com.evernote.client.gtm.TestId

class BillingPresentationExperiment : BaseTest<BillingPresentationExperiment.TestGroup>(TestId.BILLING_PRESENTATION, TestGroup::class.java) {

    companion object {
        /**
         * The method to call if you just want to know if this should be shown or not
         */
        @JvmStatic
        fun showAnnualAndMonthly(): Boolean {
            val enabledTestGroupNonNull = TestGroups.getEnabledTestGroupNonNull<TestGroup>(TestId.BILLING_PRESENTATION)
            // The groups are exclusive: at most one of showAnnualAndMonthly and showMonthly is
            // true, and A_CONTROL makes both false.
            return enabledTestGroupNonNull == TestGroup.C_ANNUAL_MONTHLY
        }

        /**
         * The method to call if you just want to know if this should be shown or not
         */
        @JvmStatic
        fun showMonthly(): Boolean {
            val enabledTestGroupNonNull = TestGroups.getEnabledTestGroupNonNull<TestGroup>(TestId.BILLING_PRESENTATION)
            return enabledTestGroupNonNull == TestGroup.B_MONTHLY_ONLY
        }
    }

    override fun getDefaultGroup(): TestGroup = TestGroup.A_CONTROL

    override fun clearTestState(): Boolean = false

    override fun shouldIncludeDeviceInTest(): Boolean {
        // Only devices in the free-trial B group are eligible, so this test depends on
        // FREE_TRIALS_GLOBAL's assignment.
        return FreeTrialGlobalExperiment.shouldShowFreeTrials()
    }

    enum class TestGroup(private val groupName: String) : BaseTestGroupInterface {
        A_CONTROL("A_Control"),
        B_MONTHLY_ONLY("B_Monthly_Only"),
        C_ANNUAL_MONTHLY("C_Annual_And_Monthly");

        override fun getGroupName(): String {
            return groupName
        }
    }
}

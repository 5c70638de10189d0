/*
 * A/B test that decides whether free trials are offered, defaulting to A_CONTROL and keeping its
 * state. Only devices whose current account is both non-paying and a new user take part.
 * shouldShowFreeTrials compares the enabled group with B_FREE_TRIAL.
 */
package com.evernote.client.gtm.tests

import com.evernote.client.AppAccountManagerUtil
import com.evernote.client.gtm.TestGroups
import com.evernote.client.gtm.TestId
import com.evernote.util.Global

class FreeTrialGlobalExperiment : BaseTest<FreeTrialGlobalExperiment.TestGroup>(TestId.FREE_TRIALS_GLOBAL, TestGroup::class.java) {

    companion object {
        /**
         * The method to call if you just want to know if free trials should be shown or not
         */
        @JvmStatic
        fun shouldShowFreeTrials(): Boolean {
            return TestGroups.getEnabledTestGroupNonNull<TestGroup>(TestId.FREE_TRIALS_GLOBAL) == TestGroup.B_FREE_TRIAL
        }
    }

    /**
     * Both conditions must hold, so a non-paying account that is not new stays out, and so does a
     * new paying one.
     */
    override fun shouldIncludeDeviceInTest(): Boolean {
        return !BaseTest.isPayingCurrentAccount() && AppAccountManagerUtil.isNewUser(Global.accountManager().getAccount())
    }

    override fun getDefaultGroup(): TestGroup = TestGroup.A_CONTROL

    override fun clearTestState(): Boolean = false

    enum class TestGroup(private val groupName: String) : BaseTestGroupInterface {
        A_CONTROL("A_Control"),
        B_FREE_TRIAL("B_Free_Trial");

        override fun getGroupName(): String {
            return groupName
        }
    }
}

/*
 * Defines a five-group experiment on where a free trial appears and whether a continue-with-basic
 * choice is offered, with static checks that callers branch on. Each companion check asks
 * TestGroups for the non-null enabled group of FREE_TRIALS_WITH_BASIC and compares it against the
 * enum constants. The groups form a grid: B and C answer showFreeTrialAfterFle, D and E answer
 * showFreeTrialBeforeFle, and C and E answer showContinueWithBasic. A device enters only when
 * FreeTrialGlobalExperiment.shouldShowFreeTrials() is true.
 */
package com.evernote.client.gtm.tests

import com.evernote.client.gtm.TestGroups
import com.evernote.client.gtm.TestId

class FreeTrialPlacementWithBasicExperiment : BaseTest<FreeTrialPlacementWithBasicExperiment.TestGroup>(
        TestId.FREE_TRIALS_WITH_BASIC,
        FreeTrialPlacementWithBasicExperiment.TestGroup::class.java) {
    /**
     * getGroupName returns the string given to each constant, not the constant name, so
     * D_FT_FIRST_NO_BASIC reports D_FTFirst_NoBasic.
     */
    enum class TestGroup constructor(private val groupName: String) : BaseTestGroupInterface {
        A_CONTROL("A_Control"),
        B_FLE_FT_NO_BASIC("B_FLE_FT_NoBasic"),
        C_FLE_FT_BASIC("C_FLE_FT_Basic"),
        D_FT_FIRST_NO_BASIC("D_FTFirst_NoBasic"),
        E_FT_FIRST_BASIC("E_FTFirst_Basic");

        override fun getGroupName() = groupName
    }

    override fun getDefaultGroup(): TestGroup {
        return FreeTrialPlacementWithBasicExperiment.TestGroup.A_CONTROL
    }

    /**
     * Returns false and clears no stored value.
     */
    override fun clearTestState(): Boolean {
        return false
    }

    override fun shouldIncludeDeviceInTest(): Boolean {
        // Device should only see the experiment if they have free trials turned on.
        return FreeTrialGlobalExperiment.shouldShowFreeTrials()
    }

    companion object {

        /**
         * True only for A_CONTROL, which matches none of the three show checks below, so all of
         * them return false for a control device.
         */
        @JvmStatic val isControl: Boolean
            get() = FreeTrialPlacementWithBasicExperiment.TestGroup.A_CONTROL == TestGroups.getEnabledTestGroupNonNull<TestGroup>(TestId.FREE_TRIALS_WITH_BASIC)

        @JvmStatic fun showContinueWithBasic(): Boolean {
            val group = TestGroups.getEnabledTestGroupNonNull<TestGroup>(TestId.FREE_TRIALS_WITH_BASIC)
            return group === FreeTrialPlacementWithBasicExperiment.TestGroup.C_FLE_FT_BASIC || group === FreeTrialPlacementWithBasicExperiment.TestGroup.E_FT_FIRST_BASIC
        }

        @JvmStatic fun showFreeTrialAfterFle(): Boolean {
            val group = TestGroups.getEnabledTestGroupNonNull<TestGroup>(TestId.FREE_TRIALS_WITH_BASIC)
            return group === FreeTrialPlacementWithBasicExperiment.TestGroup.B_FLE_FT_NO_BASIC || group === FreeTrialPlacementWithBasicExperiment.TestGroup.C_FLE_FT_BASIC
        }

        @JvmStatic fun showFreeTrialBeforeFle(): Boolean {
            val group = TestGroups.getEnabledTestGroupNonNull<TestGroup>(TestId.FREE_TRIALS_WITH_BASIC)
            return group === FreeTrialPlacementWithBasicExperiment.TestGroup.D_FT_FIRST_NO_BASIC || group === FreeTrialPlacementWithBasicExperiment.TestGroup.E_FT_FIRST_BASIC
        }
    }
}

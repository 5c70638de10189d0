/*
 * Defines a two-group Skittle test with A_SKITTLE_FLE as default, every device included and no
 * stored state cleared. isSkittleFleGroup lets callers branch on the A group.
 */
package com.evernote.client.gtm.tests

import com.evernote.client.gtm.TestGroups
import com.evernote.client.gtm.TestId

/**
 * A/B test for Skittle.
 */
class SkittleExperimentGroups : BaseTest<SkittleExperimentGroups.TestGroup>(TestId.SKITTLE_EXPERIMENT_GROUPS, SkittleExperimentGroups.TestGroup::class.java) {
    enum class TestGroup constructor(private val groupName: String) : BaseTestGroupInterface {

        A_SKITTLE_FLE("A_SkittleFle"),
        B_SKITTLE_INTERACTION("B_SkittleInteraction");

        override fun getGroupName() = groupName
    }

    override fun getDefaultGroup(): TestGroup {
        return TestGroup.A_SKITTLE_FLE
    }

    override fun clearTestState(): Boolean {
        return false
    }

    override fun shouldIncludeDeviceInTest(): Boolean {
        return true
    }

    companion object {

        /**
         * Returns false for B_SKITTLE_INTERACTION, the only other group.
         */
        fun isSkittleFleGroup(): Boolean {
            return TestGroup.A_SKITTLE_FLE === TestGroups.getEnabledTestGroupNonNull<TestGroup>(TestId.SKITTLE_EXPERIMENT_GROUPS)
        }
    }
}

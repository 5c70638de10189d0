/*
 * A/B test of a new formatting bar that includes every device, keeps its test state and defaults
 * to A_CONTROL. isNewFormattingBar is true only when the enabled group from TestGroups is
 * B_NEW_FORMATTING_BAR.
 */
package com.evernote.client.gtm.tests

import com.evernote.client.gtm.TestGroups
import com.evernote.client.gtm.TestId

class FormattingBarExperiment : BaseTest<FormattingBarExperiment.TestGroup>(TestId.FORMATTING_BAR_EXPERIMENT, TestGroup::class.java) {

    companion object {
        fun getTestGroup(): TestGroup {
            return TestGroups.getEnabledTestGroupNonNull(TestId.FORMATTING_BAR_EXPERIMENT) as TestGroup
        }

        fun isNewFormattingBar(): Boolean {
            return getTestGroup() == TestGroup.B_NEW_FORMATTING_BAR
        }
    }

    override fun getDefaultGroup(): TestGroup {
        return TestGroup.A_CONTROL
    }

    override fun clearTestState(): Boolean {
        return false
    }

    override fun shouldIncludeDeviceInTest(): Boolean {
        return true
    }

    /**
     * Each constant carries the name string reported for the test, e.g. "B_NewFormattingBar".
     */
    enum class TestGroup constructor(private val groupName: String) : BaseTestGroupInterface {
        A_CONTROL("A_Control"),
        B_NEW_FORMATTING_BAR("B_NewFormattingBar");

        override fun getGroupName(): String {
            return groupName
        }
    }
}

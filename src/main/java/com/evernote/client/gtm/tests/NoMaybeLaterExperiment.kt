/*
 * Runs a two-group test keyed to NO_MAYBE_LATER_EXPERIMENT that admits only devices for which
 * FirstNoteReminderTest.showMessage() is true, clears no stored state, and hands the enabled group
 * to callers.
 */
package com.evernote.client.gtm.tests

import com.evernote.client.gtm.TestGroups
import com.evernote.client.gtm.TestId

class NoMaybeLaterExperiment : BaseTest<NoMaybeLaterExperiment.TestGroup>(
    TestId.NO_MAYBE_LATER_EXPERIMENT,
    NoMaybeLaterExperiment.TestGroup::class.java
) {

    enum class TestGroup constructor(private val groupName: String) : BaseTestGroupInterface {

        A_CONTROL("A_Control"),
        B_NO_MAYBE_LATER("B_NoMaybeLater");

        override fun getGroupName() = groupName
    }



    override fun getDefaultGroup(): TestGroup {
        return NoMaybeLaterExperiment.TestGroup.A_CONTROL
    }

    override fun clearTestState(): Boolean {
        return false
    }

    override fun shouldIncludeDeviceInTest(): Boolean {
        return FirstNoteReminderTest.showMessage()
    }

    companion object{
        /**
         * The cast throws ClassCastException if TestGroups returns a group from some other enum
         * for this id.
         */
        fun getTestGroup(): NoMaybeLaterExperiment.TestGroup {
            return TestGroups.getEnabledTestGroupNonNull(TestId.NO_MAYBE_LATER_EXPERIMENT) as TestGroup
        }
    }
}

/*
 * A/B test on backwards scanning whose groups wrap the BackwardsScanningExperimentGroup values, so
 * each group name comes from that enum. Every device is included, test state is never cleared and
 * the analytics event is sent only once. getTestGroup reads the enabled group from TestGroups.
 */
package com.evernote.client.gtm.tests

import com.evernote.android.collect.app.BackwardsScanningExperimentGroup
import com.evernote.client.gtm.TestGroups
import com.evernote.client.gtm.TestId

class CollectBackwardsScanningExperiment : BaseTest<CollectBackwardsScanningExperiment.TestGroup>(TestId.COLLECT_BACKWARDS_SCANNING_EXPERIMENT, TestGroup::class.java) {

    companion object {
        /**
         * The cast throws ClassCastException if TestGroups returns a group of another type.
         */
        fun getTestGroup(): TestGroup {
            return TestGroups.getEnabledTestGroupNonNull(TestId.COLLECT_BACKWARDS_SCANNING_EXPERIMENT) as TestGroup
        }
    }

    override fun getDefaultGroup(): TestGroup {
        return TestGroup.A_CONTROL
    }

    override fun clearTestState(): Boolean {
        return false
    }

    override fun sendAnalyticsEventOnlyOnce(): Boolean {
        return true
    }

    override fun shouldIncludeDeviceInTest(): Boolean {
        return true
    }

    enum class TestGroup constructor(val group: BackwardsScanningExperimentGroup) : BaseTestGroupInterface {
        A_CONTROL(BackwardsScanningExperimentGroup.A_CONTROL),
        B_BACKWARDS_SCAN(BackwardsScanningExperimentGroup.B_BACKWARDS_SCAN);

        override fun getGroupName(): String {
            return group.groupName
        }
    }
}

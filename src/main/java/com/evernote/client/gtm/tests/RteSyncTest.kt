/*
 * Runs the second RTE sync test with two groups. The default is B_RTESYNC_2 rather than control,
 * every device is included, and clearing state reports true without touching any stored value.
 */
package com.evernote.client.gtm.tests

import com.evernote.client.gtm.TestGroups
import com.evernote.client.gtm.TestId

/**
 * V2 of the RTE Sync experiment.
 */
class RteSyncTest : BaseTest<RteSyncTest.TestGroup>(TestId.RTE_SYNC_V2, RteSyncTest.TestGroup::class.java) {
    enum class TestGroup constructor(private val groupName: String) : BaseTestGroupInterface {
        A_CONTROL("A_Control"),
        B_RTESYNC_2("B_RteSync_2");

        override fun getGroupName() = groupName
    }

    override fun getDefaultGroup(): TestGroup {
        return RteSyncTest.TestGroup.B_RTESYNC_2
    }

    override fun clearTestState(): Boolean {
        return true
    }

    override fun shouldIncludeDeviceInTest(): Boolean {
        return true
    }

    companion object {

        /**
         * Reads the group from TestGroups again on every access, then casts it to this enum.
         */
        val enabledGroup: RteSyncTest.TestGroup
            get() = TestGroups.getEnabledTestGroupNonNull(TestId.RTE_SYNC_V2) as TestGroup

        /**
         * Identity check against enabledGroup, so B_RTESYNC_2 yields false.
         */
        fun isControlGroup(): Boolean {
            return RteSyncTest.TestGroup.A_CONTROL === enabledGroup
        }
    }
}

/*
 * Defines a registration allocation timeout test that replaces the group lookup. An allowed,
 * non-empty override name wins; otherwise B_TIMEOUT is returned whatever the default is, and its
 * name is written to REGISTRATION_ALLOCATION_GROUP. clearTestState empties that same preference,
 * and every device is included.
 */
package com.evernote.client.gtm.tests

import android.text.TextUtils
import com.evernote.Pref
import com.evernote.client.gtm.TestGroups
import com.evernote.client.gtm.TestId

class RegAllocationTimeoutExperiment : BaseTest<RegAllocationTimeoutExperiment.TestGroup>(TestId.REGISTRATION_ALLOCATION_TIMEOUT, RegAllocationTimeoutExperiment.TestGroup::class.java) {
    enum class TestGroup constructor(private val groupName: String) : BaseTestGroupInterface {
        A_CONTROL("A_Control"),
        B_TIMEOUT("B_Timeout");

        override fun getGroupName() = groupName
    }

    override fun clearTestState(): Boolean {
        Pref.REGISTRATION_ALLOCATION_GROUP.clear()
        return true
    }

    override fun getDefaultGroup(): TestGroup {
        return RegAllocationTimeoutExperiment.TestGroup.A_CONTROL
    }

    /**
     * If allowOverrides is false, or the override is null or empty, the override branch is
     * skipped. With an override of A_Control, groupNameToGroup maps it and the method returns
     * before the preference is touched.
     */
    override fun getEnabledTestGroup(allowOverrides: Boolean): RegAllocationTimeoutExperiment.TestGroup? {
        if (allowOverrides) {
            val overrideGroup: String? = getOverrideGroup()
            if (!TextUtils.isEmpty(overrideGroup)) {
                return groupNameToGroup(overrideGroup!!)
            }
        }
        // We always want the test group to be registration allocation timeout
        val groupToReturn: TestGroup = RegAllocationTimeoutExperiment.TestGroup.B_TIMEOUT
        // Stores the group in a preference
        val testGroupNames: Pref.StringPref = Pref.REGISTRATION_ALLOCATION_GROUP
        // Writes only when the stored name differs from B_Timeout. An empty value or A_Control
        // triggers a write; a stored B_Timeout does not.
        val currentGroupName: String = testGroupNames.getValue()
        if (currentGroupName.isEmpty() || groupToReturn.getGroupName() != testGroupNames.getValue()) {
            testGroupNames.setValue(groupToReturn.getGroupName())
        }
        return groupToReturn
    }

    override fun shouldIncludeDeviceInTest(): Boolean {
        return true
    }

    companion object {

        /**
         * True only when the enabled group for REGISTRATION_ALLOCATION_TIMEOUT is A_CONTROL.
         */
        val isControlGroup: Boolean
            get() = RegAllocationTimeoutExperiment.TestGroup.A_CONTROL === TestGroups.getEnabledTestGroupNonNull<TestGroup>(TestId.REGISTRATION_ALLOCATION_TIMEOUT)
    }
}

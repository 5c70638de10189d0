package com.evernote.client.gtm.tests

import android.os.Build
import com.evernote.client.gtm.TestGroups
import com.evernote.client.gtm.TestId

class AutofillTest : BaseTest<AutofillTest.TestGroup>(
        TestId.AUTOFILL_EXPERIMENT, TestGroup::class.java) {

    companion object {
        /**
         * Whether this device can take part in the test (Android O and above).
         */
        fun isInTest(): Boolean {
            // The autofill framework starts at Android O (API 26), so older devices stay out of
            // the test.
            return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
        }

        /**
         * The method to call if you just want to know if autofill should be shown or not
         */
        fun showAutofill(): Boolean {
            val enabledTestGroupNonNull = TestGroups.getEnabledTestGroupNonNull<TestGroup>(TestId.AUTOFILL_EXPERIMENT)
            // Only B_AUTOFILL turns the feature on. A_CONTROL and any other result give false.
            return enabledTestGroupNonNull == TestGroup.B_AUTOFILL
        }
    }

    override fun getDefaultGroup(): TestGroup = TestGroup.A_CONTROL

    override fun clearTestState(): Boolean = false

    /**
     * Eligibility depends only on the OS version. No account state is checked.
     */
    override fun shouldIncludeDeviceInTest(): Boolean = isInTest()

    enum class TestGroup constructor(private val groupName: String) : BaseTestGroupInterface {
        A_CONTROL("A_Control"),
        B_AUTOFILL("B_Autofill");

        override fun getGroupName(): String {
            return groupName
        }
    }
}

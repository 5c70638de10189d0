/*
 * Runs a two-group test for the HVA carousel, open only to devices where the first-landing
 * preference exists, and drops the saved carousel position when test state is cleared.
 */
package com.evernote.client.gtm.tests

import com.evernote.Pref
import com.evernote.client.gtm.TestGroups
import com.evernote.client.gtm.TestId

/**
 * A/B test for disabling/enabling the HVA carousel, only for users who have a first landing.
 */
class HvaCarouselExperiment : BaseTest<HvaCarouselExperiment.TestGroup>(TestId.HVA_CAROUSEL, HvaCarouselExperiment.TestGroup::class.java) {
    enum class TestGroup constructor(private val groupName: String) : BaseTestGroupInterface {
        A_CONTROL("A_Control"),
        B_HVA_CAROUSEL("B_HvaCarousel");

        override fun getGroupName() = groupName
    }

    /**
     * Clears HVA_CAROUSEL_POSITION first, then reports true.
     */
    public override fun clearTestState(): Boolean {
        Pref.HVA_CAROUSEL_POSITION.clear()
        return true
    }

    override fun getDefaultGroup(): TestGroup {
        return HvaCarouselExperiment.TestGroup.A_CONTROL
    }

    override fun shouldIncludeDeviceInTest(): Boolean {
        return Pref.USER_FIRST_LANDING.exists()
    }

    companion object {

        /**
         * True only for B_HVA_CAROUSEL; A_CONTROL, which is also the default group, yields false.
         */
        fun isHvaCarouselGroup(): Boolean {
            return HvaCarouselExperiment.TestGroup.B_HVA_CAROUSEL === TestGroups.getEnabledTestGroupNonNull<TestGroup>(TestId.HVA_CAROUSEL)
        }
    }
}

/*
 * A singleton Firebase experiment that splits eligible users into three business card choice
 * screen groups, with A_CONTROL as the default. Accounts that pay now or have paid before are
 * excluded, and callers ask hideLinkedIn or showIncentive, which compare the resolved group.
 */
package com.evernote.client.gtm.tests

import com.evernote.android.experiment.firebase.FirebaseExperiment
import com.evernote.android.experiment.firebase.FirebaseExperimentCoordinator
import com.evernote.client.AppAccountManager
import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class BusinessCardWithFreeTrialExperiment @Inject constructor(
    firebaseExperimentCoordinator: FirebaseExperimentCoordinator,
    val appAccountManager: AppAccountManager
) : FirebaseExperiment<BusinessCardChoiceScreenGroup>(firebaseExperimentCoordinator) {

    override val allGroups: List<BusinessCardChoiceScreenGroup> = BusinessCardChoiceScreenGroup.values().toList()

    override val experimentId: String get() {
        return "DRDNOTE_30178_BusinessCardWithFreeTrial"
    }

    override val defaultGroup: BusinessCardChoiceScreenGroup get() {
        return BusinessCardChoiceScreenGroup.A_CONTROL
    }

    /**
     * True excludes the device: either the account is a paying user now, or its info says it has
     * paid before.
     */
    override fun excludeDevice(): Boolean {
        // Don't include existing paying users in the experiment, and also only show for users who
        // have never paid before
        return appAccountManager.account.info().isPayingUser || !appAccountManager.account.info().hasNeverPaid()
    }

    /**
     * Returns false for C_SHOW_INCENTIVE_NO_LINKED_IN; that group is recognised only by
     * showIncentive.
     */
    fun hideLinkedIn(): Boolean {
        return group == BusinessCardChoiceScreenGroup.B_NO_LINKED_IN
    }

    fun showIncentive(): Boolean {
        return group == BusinessCardChoiceScreenGroup.C_SHOW_INCENTIVE_NO_LINKED_IN
    }
}

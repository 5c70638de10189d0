/*
 * Declares an injected singleton experiment that decides whether to offer an incentive for offline
 * notebooks. The coordinator goes to FirebaseExperiment, which supplies the inherited group. This
 * class supplies the group list, experiment id, an A_CONTROL default and an exclusion rule read
 * from the current account.
 */
package com.evernote.client.gtm.tests

import com.evernote.android.experiment.firebase.FirebaseExperiment
import com.evernote.android.experiment.firebase.FirebaseExperimentCoordinator
import com.evernote.client.AppAccountManager
import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class OfflineNotebookFreeTrialExperiment @Inject constructor(
    firebaseExperimentCoordinator: FirebaseExperimentCoordinator,
    private val appAccountManager: AppAccountManager
) :
    FirebaseExperiment<OfflineNotebookFreeTrialExperimentGroup>(firebaseExperimentCoordinator) {

    override val allGroups: List<OfflineNotebookFreeTrialExperimentGroup> =
        OfflineNotebookFreeTrialExperimentGroup.values().toList()

    override val experimentId: String = "DRDNOTE_30186_OfflineNBIncentive"

    override val defaultGroup: OfflineNotebookFreeTrialExperimentGroup get() =
        OfflineNotebookFreeTrialExperimentGroup.A_CONTROL

    /**
     * Returns false only when the user is not paying and hasNeverPaid() is true; account info is
     * read once for each check.
     */
    override fun excludeDevice(): Boolean {
        // Exclude paying users and users who have paid before
        return appAccountManager.account.info().isPayingUser ||
                !appAccountManager.account.info().hasNeverPaid()
    }

    /**
     * Whether the offline notebook incentive should be shown
     */
    fun showIncentive(): Boolean =
        group == OfflineNotebookFreeTrialExperimentGroup.B_FREE_TRIAL
}

/*
 * Declares an injected singleton experiment that decides whether different headline copy is shown
 * for offline notebooks. FirebaseExperiment receives the coordinator and supplies the inherited
 * group. This class supplies the group list, experiment id, an A_CONTROL default and an
 * account-based exclusion rule.
 */
package com.evernote.client.gtm.tests

import com.evernote.android.experiment.firebase.FirebaseExperiment
import com.evernote.android.experiment.firebase.FirebaseExperimentCoordinator
import com.evernote.client.AppAccountManager
import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class OfflineNotebookHeadlineExperiment @Inject constructor(
    firebaseExperimentCoordinator: FirebaseExperimentCoordinator,
    private val appAccountManager: AppAccountManager
) :
    FirebaseExperiment<OfflineNotebookHeadlineExperimentGroup>(firebaseExperimentCoordinator) {

    override val allGroups: List<OfflineNotebookHeadlineExperimentGroup> =
        OfflineNotebookHeadlineExperimentGroup.values().toList()

    override val experimentId: String = "DRDNOTE_30201_OfflineNBHeadline"

    override val defaultGroup: OfflineNotebookHeadlineExperimentGroup get() =
        OfflineNotebookHeadlineExperimentGroup.A_CONTROL

    /**
     * Returns false only when the user is not paying and hasNeverPaid() is true; any current or
     * past payment excludes the device.
     */
    override fun excludeDevice(): Boolean {
        // Exclude paying users and users who have paid before
        return appAccountManager.account.info().isPayingUser ||
                !appAccountManager.account.info().hasNeverPaid()
    }

    /**
     * Whether the offline notebook headline should be shown
     */
    fun showHeadlineCopy(): Boolean =
        group == OfflineNotebookHeadlineExperimentGroup.B_HEADLINE_COPY
}

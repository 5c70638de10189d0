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

    /**
     * Built once per instance, so getAllGroups() returns the same list on every call, in enum
     * declaration order.
     */
    private val allGroups: List<OfflineNotebookHeadlineExperimentGroup> =
        OfflineNotebookHeadlineExperimentGroup.values().toList()

    override fun getExperimentId(): String = "DRDNOTE_30201_OfflineNBHeadline"

    override fun getDefaultGroup(): OfflineNotebookHeadlineExperimentGroup =
        OfflineNotebookHeadlineExperimentGroup.A_CONTROL

    override fun getAllGroups(): List<OfflineNotebookHeadlineExperimentGroup> = allGroups

    /**
     * A device is excluded if the user pays now or has paid before, so only users who have never
     * paid stay eligible.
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

/*
 * Lists the two groups of the offline notebook free trial experiment, each exposing its groupName
 * string through ExperimentGroup.
 */
package com.evernote.client.gtm.tests

import com.evernote.android.experiment.ExperimentGroup

/**
 * Offline Notebook Free Trial experiment
 */
enum class OfflineNotebookFreeTrialExperimentGroup(override val groupName: String) : ExperimentGroup {
    A_CONTROL("A_Control"),
    B_FREE_TRIAL("B_Free_Trial")
}

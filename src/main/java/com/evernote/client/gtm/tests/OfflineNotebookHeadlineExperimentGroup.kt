/*
 * Lists the two groups of the offline notebook headline experiment, each exposing its groupName
 * string through ExperimentGroup.
 */
package com.evernote.client.gtm.tests

import com.evernote.android.experiment.ExperimentGroup

/**
 * Offline Notebook Headline experiment
 */
enum class OfflineNotebookHeadlineExperimentGroup(override val groupName: String) : ExperimentGroup {
    A_CONTROL("A_Control"),
    B_HEADLINE_COPY("B_HeadlineCopy")
}

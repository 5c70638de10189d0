/*
 * Lists the two groups of the savings text color experiment with their reported names.
 */
package com.evernote.client.gtm.tests

import com.evernote.android.experiment.ExperimentGroup

enum class TierPickerSavingsTextColorExperimentGroup(override val groupName: String) : ExperimentGroup {
    A_CONTROL("A_Control"),
    B_BLUE_TEXT("B_BlueSaveText")
}

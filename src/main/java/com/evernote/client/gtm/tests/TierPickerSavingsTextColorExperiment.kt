/*
 * Declares a singleton experiment that picks the text color of the savings label in the tier
 * picker through the Firebase experiment coordinator, defaulting to the control group.
 */
package com.evernote.client.gtm.tests

import com.evernote.android.experiment.firebase.FirebaseExperiment
import com.evernote.android.experiment.firebase.FirebaseExperimentCoordinator
import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class TierPickerSavingsTextColorExperiment @Inject constructor(firebaseExperimentCoordinator: FirebaseExperimentCoordinator) :
    FirebaseExperiment<TierPickerSavingsTextColorExperimentGroup>(firebaseExperimentCoordinator) {
    override val allGroups = TierPickerSavingsTextColorExperimentGroup.values().toList()
    override val experimentId = "DRDNOTE_30231_BlueSaveText"
    override val defaultGroup = TierPickerSavingsTextColorExperimentGroup.A_CONTROL

    /**
     * True only when the assigned group is B_BLUE_TEXT; control gives false.
     */
    fun showBlueText(): Boolean {
        return group == TierPickerSavingsTextColorExperimentGroup.B_BLUE_TEXT
    }
}

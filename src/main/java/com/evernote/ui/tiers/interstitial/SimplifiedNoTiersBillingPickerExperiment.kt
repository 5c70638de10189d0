/*
 * Defines a single shared A/B experiment with the control group as the default and all enum groups
 * as candidates. isExperimentalVariant is true only when the assigned group is the condensed
 * billing picker.
 */
package com.evernote.ui.tiers.interstitial

import com.evernote.android.experiment.firebase.FirebaseExperiment
import com.evernote.android.experiment.firebase.FirebaseExperimentCoordinator

import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class SimplifiedNoTiersBillingPickerExperiment @Inject constructor(coordinator: FirebaseExperimentCoordinator) :
    FirebaseExperiment<SimplifiedNoTiersBillingPickerGroup>(coordinator) {

    override val experimentId: String = "DRDNOTE_30027_Two_Button_Interstitial"

    override val defaultGroup: SimplifiedNoTiersBillingPickerGroup =
        SimplifiedNoTiersBillingPickerGroup.A_CONTROL

    override val allGroups: List<SimplifiedNoTiersBillingPickerGroup> =
        SimplifiedNoTiersBillingPickerGroup.values().toList()

    val isExperimentalVariant: Boolean
        get() = group == SimplifiedNoTiersBillingPickerGroup.B_CONDENSED_BILLING_PICKER
}

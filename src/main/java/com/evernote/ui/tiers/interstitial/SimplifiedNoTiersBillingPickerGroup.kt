/*
 * Lists the two experiment groups, each with the name reported for it.
 */
package com.evernote.ui.tiers.interstitial

import com.evernote.android.experiment.ExperimentGroup

enum class SimplifiedNoTiersBillingPickerGroup(override val groupName: String) :
    ExperimentGroup {
    A_CONTROL("A_Control"),
    B_CONDENSED_BILLING_PICKER("B_Condensed_Billing_Picker")
}

/*
 * Lists the three groups of the tiers free trial experiment: control, monthly and annual.
 */
package com.evernote.client.gtm.tests

import com.evernote.android.experiment.ExperimentGroup

enum class TiersFreeTrialExperimentGroup(override val groupName: String) : ExperimentGroup {
    A_CONTROL("A_Control"),
    B_MONTHLY("B_7dFTMonthly"),
    C_ANNUALLY("C_7dFTAnnual")
}

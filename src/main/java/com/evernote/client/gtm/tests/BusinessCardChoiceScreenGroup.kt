/*
 * Groups of the business card choice screen experiment, each exposing its name through
 * ExperimentGroup.
 */
package com.evernote.client.gtm.tests

import com.evernote.android.experiment.ExperimentGroup

enum class BusinessCardChoiceScreenGroup constructor(override val groupName: String) : ExperimentGroup {
    A_CONTROL("A_Control"),
    B_NO_LINKED_IN("B_No_LinkedIn"),
    C_SHOW_INCENTIVE_NO_LINKED_IN("C_Show_Incentive_No_LinkedIn");

}

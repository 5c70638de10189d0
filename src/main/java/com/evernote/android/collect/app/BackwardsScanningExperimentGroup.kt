/*
 * Names the two experiment groups, each with a string group name.
 */
package com.evernote.android.collect.app

enum class BackwardsScanningExperimentGroup(
    val groupName: String
) {
    A_CONTROL("A_Control"),
    B_BACKWARDS_SCAN("B_BackwardsScan")
}

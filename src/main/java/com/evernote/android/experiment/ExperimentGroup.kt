/*
 * Experiment groups are identified and looked up by their name.
 */
package com.evernote.android.experiment

interface ExperimentGroup {
    val groupName: String
}

/**
 * Returns the first group whose name matches, otherwise the default.
 */
inline fun <T : ExperimentGroup> List<T>.getGroupFromName(name: String, default: T): T = find { it.groupName == name } ?: default

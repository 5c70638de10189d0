/*
 * Saves a targeted experiment's group to preferences by its name. It restores the group by
 * matching that name against the experiment's groups.
 */
package com.evernote.android.experiment

import android.content.SharedPreferences
import androidx.core.content.edit
import ext.android.content.NullablePrefAdapter

class ExperimentGroupAdapter<T : ExperimentGroup>(private val experiment: TargetedExperiment<T>) : NullablePrefAdapter<T> {
    override fun load(prefs: SharedPreferences, key: String): T? {
        val groupName = prefs.getString(key, null) ?: return null
        // A stored name that matches no group yields null, the same as a missing key.
        return experiment.allGroups.find { it.groupName == groupName }
    }

    override fun save(prefs: SharedPreferences, key: String, value: T?) = prefs.edit {
        if (value != null) {
            putString(key, value.groupName)
        } else {
            // Saving null deletes the key, so load returns null afterwards.
            remove(key)
        }
    }
}

/*
 * Callbacks the reminder list uses to report row, checkbox and date clicks and to track a
 * reminder's intermediate state by guid.
 */
package com.obnevio.reminder

import android.view.View

interface ReminderInterface {
    fun handleNoteClick(position: Int, v: View?)
    fun handleReminderCompletedClick(v: View, position: Int, checked: Boolean)
    fun handleReminderDateChange(v: View, position: Int)
    fun getReminderIntermediateState(guid: String): Boolean?
    fun removeReminderIntermediateState(guid: String)
}

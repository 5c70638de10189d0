/*
 * Reminder list sort order plus flags to show upcoming or completed reminders.
 */
package com.evernote.ui.helper

data class ReminderDisplayOptions(
    val sort: NotesHelper.Sort = NotesHelper.Sort.BY_REMINDER_NOTEBOOK,
    val showUpcoming: Boolean = false,
    val showCompleted: Boolean = false
)

/*
 * Extension functions return the sort order and the upcoming and completed flags of
 * ReminderDisplayOptions unchanged, so they can be read through getter calls.
 */
package com.obnevio.reminder

import com.evernote.ui.helper.NotesHelper
import com.evernote.ui.helper.ReminderDisplayOptions

// The reminder list reads its display options through accessor calls.
internal fun ReminderDisplayOptions.getSort(): NotesHelper.Sort = sort

internal fun ReminderDisplayOptions.getShowUpcoming(): Boolean = showUpcoming

internal fun ReminderDisplayOptions.getShowCompleted(): Boolean = showCompleted

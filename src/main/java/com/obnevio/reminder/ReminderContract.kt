/*
 * Declares the two roles of a reminder list: a presenter that starts, loads or refreshes data from
 * display options, a notes filter and a linked flag, and a view that shows data, empty or error
 * states.
 */
package com.obnevio.reminder

import com.evernote.ui.helper.NotesFilter
import com.evernote.ui.helper.ReminderDisplayOptions

interface ReminderContract {

    interface Presenter<T> {
        fun start()
        fun loadData(
            currentOptions: ReminderDisplayOptions,
            currentFilter: NotesFilter,
            isLinked: Boolean
        )
        fun refresh(
            currentOptions: ReminderDisplayOptions,
            currentFilter: NotesFilter,
            isLinked: Boolean
        )
        fun destroy()
    }

    interface View<T> {
        fun populateData(data: T, reminderCount: Int, totalCount: Int)
        fun showEmptyUI(totalCount: Int)
        fun showErrorUI()
    }
}

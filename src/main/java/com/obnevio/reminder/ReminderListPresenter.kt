/*
 * Builds a reminder list for the view off the main thread: loadData runs
 * createReminderEntityHelper on an IO scheduler, which clones the current filter into six
 * variants, wraps them in notes helpers and returns a ReminderHelper. The first three filters
 * drive the displayed list and follow the show-completed and show-upcoming options; the last three
 * always include completed reminders and feed only a separate count. Back on the main thread the
 * view gets populated data, an empty state or an error state. refresh repeats loadData, and the
 * remaining listener and lifecycle methods do nothing.
 */
package com.obnevio.reminder

import android.util.Log
import com.evernote.client.AppAccount
import com.evernote.util.accountManager
import com.evernote.ui.helper.EntityHelper
import com.evernote.ui.helper.LinkedNotesHelper
import com.evernote.ui.helper.NotesFilter
import com.evernote.ui.helper.NotesHelper
import com.evernote.ui.helper.ReminderDisplayOptions
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.util.Calendar
import java.util.Date

class ReminderListPresenter(view: ReminderContract.View<NotesHelper>) : ReminderContract.Presenter<NotesHelper>,
    EntityHelper.HelperRefreshListener {

    private val mView = view

    override fun start() {

    }

    override fun loadData(currentOptions: ReminderDisplayOptions, currentFilter: NotesFilter, isLinked: Boolean) {
        val observable = Single.create<ReminderHelper> { e ->
            e.onSuccess(createReminderEntityHelper(currentOptions, currentFilter, isLinked))
        }
        observable
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ reminderHelper: ReminderHelper ->
                val helper = reminderHelper.notesHelper
                // reminderCount comes from the secondary count helpers and stays 0 when none were
                // built, while total is read from the displayed helper.
                val reminderCount = reminderHelper.reminderCount
                val total = helper.reminderCount
                // A zero total shows the empty state but still passes the secondary count, which
                // can be nonzero when completed or upcoming reminders are filtered out of the
                // display.
                if (total > 0) {
                    mView.populateData(helper, total, reminderCount)
                } else {
                    mView.showEmptyUI(reminderCount)
                }
            }, { t: Throwable ->
                Log.e(TAG, "throw error: $t")
                mView.showErrorUI()
            })
    }

    override fun onNextChunk(helper: EntityHelper?) {

    }

    override fun onRefresh(helper: EntityHelper?) {

    }

    override fun destroy() {

    }

    /**
     * Runs synchronously and queries through the helpers; loadData calls it on the IO scheduler.
     */
    fun createReminderEntityHelper(
        currentOptions: ReminderDisplayOptions,
        currentFilter: NotesFilter,
        isLinked: Boolean
    ): ReminderHelper {
        val account: AppAccount =
            accountManager().account
        var f0: NotesFilter? = null
        var f1: NotesFilter? = null
        var f2: NotesFilter? = null
        var f3: NotesFilter? = null
        var f4: NotesFilter? = null
        var f5: NotesFilter? = null
        try {
            f0 = currentFilter.clone()
            f1 = currentFilter.clone()
            f2 = currentFilter.clone()
            f3 = currentFilter.clone()
            f4 = currentFilter.clone()
            f5 = currentFilter.clone()
            val now = Date()
            // With showUpcoming the end bound is 0, the same value f3 and f5 always pass;
            // otherwise it is today at 23:59:59 in the default time zone, so a call at 10:15
            // bounds reminders to the end of that same day.
            val endOfDay: Long = if (currentOptions.getShowUpcoming()) 0 else {
                val c = Calendar.getInstance()
                c[Calendar.HOUR_OF_DAY] = 23
                c[Calendar.MINUTE] = 59
                c[Calendar.SECOND] = 59
                c.timeInMillis
            }
            // f0 to f2 follow the user's show-completed option for the visible list; f3 to f5
            // force completed reminders in and pass 0 as the end bound, and are used only for
            // counting.
            f0.setNotifyingRemindersWhereClause(0, endOfDay, now, currentOptions.getShowCompleted())
            f1.setNonNotifyingRemindersWhereClause(now, currentOptions.getShowCompleted())
            f2.setReminderOrderWhereClause(now, endOfDay, currentOptions.getShowCompleted())
            f3.setNotifyingRemindersWhereClause(0, 0, now, true)
            f4.setNonNotifyingRemindersWhereClause(now, true)
            f5.setReminderOrderWhereClause(now, 0, true)

            // All business notes: limit every filter to subscribed reminders.
            if (currentFilter.getFilterBy() == NotesFilter.FILTER_BY_ALL_BUSINESS_NOTES) {
                f0.setRemindersOnlySubscribed()
                f1.setRemindersOnlySubscribed()
                f2.setRemindersOnlySubscribed()
                f3.setRemindersOnlySubscribed()
                f4.setRemindersOnlySubscribed()
                f5.setRemindersOnlySubscribed()
            }
        } catch (e: CloneNotSupportedException) {
            e.printStackTrace()
            Log.e("createEntityHelper()", e.message.orEmpty())
        }

        // Build the list of EntityHelpers.
        val list = ArrayList<NotesHelper>()
        val countList = ArrayList<NotesHelper>()
        val helper: NotesHelper
        var reminderCount = 0
        // Both branches build the same structure and differ only in helper class: date-section
        // sort gives two list helpers from f0 and f1 with the two task sorts, any other sort gives
        // one notebook-sorted helper from f2.
        if (isLinked) {
            if (currentOptions.getSort() === NotesHelper.Sort.BY_REMINDER_DATE_SECTIONS) {
                list.add(LinkedNotesHelper(account, 0, NotesHelper.Sort.BY_TASK_DUE_DATE_19, f0))
                list.add(LinkedNotesHelper(account, 0, NotesHelper.Sort.BY_TASK_DATE_19, f1))
                // Count helpers are built only when completed or upcoming reminders are hidden;
                // with both shown countList stays empty and reminderCount stays 0.
                if (!currentOptions.getShowCompleted() || !currentOptions.getShowUpcoming()) {
                    countList.add(LinkedNotesHelper(account, 0, NotesHelper.Sort.BY_TASK_DUE_DATE_19, f3))
                    countList.add(LinkedNotesHelper(account, 0, NotesHelper.Sort.BY_TASK_DATE_19, f4))
                }
            } else {
                list.add(LinkedNotesHelper(account, 0, NotesHelper.Sort.BY_REMINDER_NOTEBOOK, f2))
                if (!currentOptions.getShowCompleted() || !currentOptions.getShowUpcoming()) {
                    countList.add(LinkedNotesHelper(account, 0, NotesHelper.Sort.BY_REMINDER_NOTEBOOK, f5))
                }
            }
            helper = LinkedNotesHelper(account, list, list.size - 1)
        } else {
            if (currentOptions.getSort() === NotesHelper.Sort.BY_REMINDER_DATE_SECTIONS) {
                list.add(NotesHelper(account, 0, NotesHelper.Sort.BY_TASK_DUE_DATE_19, f0))
                list.add(NotesHelper(account, 0, NotesHelper.Sort.BY_TASK_DATE_19, f1))
                if (!currentOptions.getShowCompleted() || !currentOptions.getShowUpcoming()) {
                    countList.add(NotesHelper(account, 0, NotesHelper.Sort.BY_TASK_DUE_DATE_19, f3))
                    countList.add(NotesHelper(account, 0, NotesHelper.Sort.BY_TASK_DATE_19, f4))
                }
            } else {
                list.add(NotesHelper(account, 0, NotesHelper.Sort.BY_REMINDER_NOTEBOOK, f2))
                if (!currentOptions.getShowCompleted() || !currentOptions.getShowUpcoming()) {
                    countList.add(NotesHelper(account, 0, NotesHelper.Sort.BY_REMINDER_NOTEBOOK, f5))
                }
            }
            helper = NotesHelper(account, list, list.size - 1)
        }

        // Create the main list.
        helper.createListAndGroups();
        // groupItemList is read after createListAndGroups has run, so positions reflect the
        // freshly built groups.
        initGroupList(helper.groupItemList)

        // Count the reminders matched by the secondary filters.
        if (countList.size > 0) {
            val recurrenceHelper =
                NotesHelper(account, countList, 0)
            // The count is taken only when the first chunk load reports success; otherwise it
            // remains 0.
            if (recurrenceHelper.createChunkedList(0)) {
                reminderCount = recurrenceHelper.reminderCount
            }
        }
        val reminderHelper =
            ReminderHelper().apply {
                notesHelper = helper
                this.reminderCount = reminderCount
            }
        return reminderHelper
    }


    /**
     * Pairs the displayed composite helper with the secondary count; notesHelper is always
     * assigned before createReminderEntityHelper returns.
     */
    class ReminderHelper {
        lateinit var notesHelper: NotesHelper
        var reminderCount = 0
    }

    companion object {
        val TAG: String = ReminderListPresenter::class.java.name
    }

    override fun refresh(
        currentOptions: ReminderDisplayOptions,
        currentFilter: NotesFilter,
        isLinked: Boolean
    ) {
        loadData(currentOptions, currentFilter, isLinked)
    }

    /**
     * Assigns each group its flat row position and index: every group occupies its item count plus
     * one extra slot, so groups of 3 and 2 items get rawPosition 0 and 4 and index 0 and 1. A null
     * or empty list is left untouched.
     */
    fun initGroupList(groupList: List<NotesHelper.GroupItem>?) {
        groupList?.let {
            if (!groupList.isNullOrEmpty()) {
                var pos = 0
                groupList.forEachIndexed { index, item ->
                    item.rawPosition = pos
                    pos += item.itemCount + 1
                    item.index = index;
                }
            }
        }
    }


}

/*
 * Shows the account's reminders in a list and keeps it in step with user actions. After the view
 * is inflated, it sets the toolbar, attaches ReminderListAdapter, builds a NotesFilter from the
 * fragment arguments, and merges the saved sort and visibility preferences into
 * ReminderDisplayOptions. It then starts ReminderListPresenter, which reports back through
 * populateData, showEmptyUI or showErrorUI. Row events from the adapter come back as note clicks,
 * date changes and completion toggles. Completion toggles are tracked in a guid-keyed map that the
 * adapter can read and clear. Changes made in the sort popup are saved to preferences and
 * broadcast before the presenter is asked to refresh.
 */
package com.obnevio.reminder

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextUtils
import android.text.style.AbsoluteSizeSpan
import android.text.style.ForegroundColorSpan
import android.util.Log
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.evernote.Evernote
import com.evernote.Preferences
import com.evernote.asynctask.IAsyncTaskResult
import com.evernote.asynctask.ReminderAsyncTask
import com.evernote.client.tracker.GATracker
import com.evernote.publicinterface.thirdpartyapps.ContentClass
import com.evernote.ui.EvernoteFragment
import com.evernote.ui.datetimepicker.DateTimePickerActivity
import com.evernote.ui.helper.NotesFilter
import com.evernote.ui.helper.NotesHelper
import com.evernote.ui.helper.NotesHelper.Sort
import com.evernote.ui.helper.ReminderDisplayOptions
import com.evernote.ui.helper.ReminderOrderPopupWindow
import com.evernote.ui.phone.NavigationManager
import com.evernote.util.ReminderUtil
import com.evernote.util.ToastUtils
import com.obnevio.everconnection.R
import io.reactivex.Observable

/**
 * Serves as the presenter's view contract and as the callback target handed to ReminderListAdapter
 * in initView; rows are addressed by adapter position into the NotesHelper from the last
 * populateData.
 */
class ReminderListFragment : EvernoteFragment(), ReminderContract.View<NotesHelper>,
    ReminderInterface {
    override fun getFragmentName(): String {
        return TAG
    }

    override fun getDialogId(): Int = 0

    /**
     * The menu's more item is handled in onOptionsItemSelected and opens the reminder order popup.
     */
    override fun getOptionMenuResId(): Int = R.menu.redesign_menu_reminder

    private var mMoreBtn: ImageButton? = null

    /**
     * Assigned in initView; any populateData call before that would fail on the uninitialised
     * lateinit property.
     */
    private lateinit var mAdapter: ReminderListAdapter

    /**
     * Read from the IS_LINKED argument; decides whether notebook guids travel with note clicks and
     * completion tasks.
     */
    private var mIsLinked: Boolean = false
    private var mIsBusinessNotebook: Boolean = false
    /**
     * Taken from the host activity's NOTE_STOREURL extra and forwarded to the note view only when
     * non-empty.
     */
    private var mNoteStoreUrl: String? = null
    /**
     * Count of reminders in the current result; the toolbar title derives the hidden count as
     * total minus this.
     */
    private var mReminderCount = 0
    private var mReminderTotalCount = 0

    /**
     * Holds the last checked state the user asked for on each note guid while its task may still
     * be pending. Entries are removed on cancel or through removeReminderIntermediateState.
     */
    private var mReminderIntermediateStateMap = HashMap<String, Boolean>()

    /**
     * Null until the first populateData; the row handlers dereference it with !! and so assume
     * data has already been shown.
     */
    private var mEntityHelper: NotesHelper? = null

    /**
     * Created in initData; onDestroy calls destroy on it, so it must exist by then.
     */
    private lateinit var mPresenter: ReminderListPresenter

    private lateinit var mReminderDisplayOptions: ReminderDisplayOptions

    /**
     * Built from the account at construction and then mutated in place by initNotesFilter rather
     * than replaced.
     */
    private var mCurrentFilter: NotesFilter = NotesFilter(account)

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // attachToRoot is false because the fragment machinery attaches the returned view itself.
        return inflater.inflate(R.layout.redesign_fragment_reminder, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Order matters: the toolbar and adapter must exist before initData asks the presenter for
        // data that populateData draws into them.
        initToolbar()
        initView()
        initData()
    }

    override fun onDestroy() {
        // The presenter is torn down before the superclass so it cannot call back into a destroyed
        // fragment.
        mPresenter.destroy()
        super.onDestroy()
    }

    override fun getTitleText(): String {
        // Uses the same text as the toolbar title, flattened to a String so the colour and size
        // spans are dropped.
        return formatToolbarText().toString()
    }

    override fun handleNoteClick(position: Int, view: View?) {
        // A negative position, such as RecyclerView.NO_POSITION, is ignored.
        if (position < 0) {
            return
        }
        try {
            // When the note has no stored content class, one is derived from its source app so the
            // note view can still pick a renderer.
            var contentClass = mEntityHelper!!.getContentClassObject(position)
            if (contentClass.isEmpty()) {
                contentClass = ContentClass.ofSourceApp(mEntityHelper!!.getSourceApp(position))
            }

            val intent = Intent()
            intent.putExtra("note_guid", mEntityHelper!!.getGuid(position))
            intent.putExtra("NOTE_TYPE", 4)
            intent.putExtra("NAME", mEntityHelper!!.getTitle(position))
            intent.putExtra(
                "NOTE_RESTRICTIONS", mEntityHelper!!.getNoteRestrictionsInt(position)
            )

            if (!TextUtils.isEmpty(mNoteStoreUrl)) {
                intent.putExtra("NOTE_STOREURL", mNoteStoreUrl)
            }

            // FILTER_BY_INACTIVE_BUSINESS_NOTES is treated as trash; such notes get the notebook
            // guid and restrictions and open as business even when the fragment is not linked.
            val isTrash =
                mCurrentFilter.filterBy == NotesFilter.FILTER_BY_INACTIVE_BUSINESS_NOTES
            intent.putExtra("ACTION_CAUSE", 0)
            // Linked notebooks and trash both need the notebook guid and restrictions so the note
            // view can apply notebook-level permissions.
            if (mIsLinked || isTrash) {
                // We should decide whether we should treat it as a business note.
                intent.putExtra(
                    "LINKED_NB", mEntityHelper!!.getNotebookGuid(position)
                )
                intent.putExtra(
                    "LINKED_NB_RESTRICTIONS",
                    mEntityHelper!!.getNotebookRestrictions(position)
                )
                if (mIsBusinessNotebook || isTrash) {
                    intent.putExtra("IS_BUSINESS_NB", true)
                    GATracker.trackEvent(
                        "internal_android_show",
                        "/businessNoteView",
                        "",
                        0
                    )
                }
            }
            contentClass.saveIn(intent)
            // Request code 2101 makes onActivityResult refresh the list when the note view
            // returns.
            intent.setClass(mActivity, NavigationManager.NoteView.getActivityClass())
            startActivityForResult(intent, 2101)

            // A non-empty filter key means the list came from a search, so the click is tracked as
            // a search hit.
            if (!TextUtils.isEmpty(mCurrentFilter.filterKey)) {
                GATracker.trackEvent(
                    "internal_android_click",
                    mActivity.javaClass.simpleName,
                    "note_search",
                    0
                )
            } else {
                GATracker.trackEvent(
                    "internal_android_click",
                    mActivity.javaClass.simpleName,
                    "note",
                    0
                )
            }
        } catch (e: Exception) {
            // Any failure while building the intent is only logged, so no note view opens.
            Log.e(TAG, "handleNoteClick()::error= $e")
        }
    }

    private val REQUEST_CODE_PICK_DATE_TIME = 4

    /**
     * Opens the date picker seeded with the current due date; a due date of 0 means none is set,
     * so the event is tracked as set_date instead of change_date.
     */
    override fun handleReminderDateChange(v: View, position: Int) {
        val intent = Intent(mActivity, DateTimePickerActivity::class.java)
        val date = mEntityHelper!!.getTaskDueDate(position)
        intent.putExtra("EXTRA_DATE", date)
        mEntityHelper!!.getGuid(position)
        GATracker.trackEvent(
            "reminder",
            "reminder_action",
            if (date == 0L) "set_date" else "change_date",
            0
        )
        // The picker's result arrives in onActivityResult under REQUEST_CODE_PICK_DATE_TIME.
        startActivityForResult(intent, REQUEST_CODE_PICK_DATE_TIME)
    }

    /**
     * Completes or reopens the reminder on this row with an async task. A stored completion date
     * of 0 means not done, so the task completes it; any other value undoes it.
     */
    override fun handleReminderCompletedClick(
        v: View,
        position: Int,
        checked: Boolean
    ) {
        //Mark done/Undone is recorded as "mark_done" in GA.
        GATracker.trackEvent(
            "reminder",
            "reminder_action",
            "mark_done",
            0
        )

        var doneTime = mEntityHelper!!.getTaskCompleteDate(position)
        val guid = mEntityHelper!!.getGuid(position)
        // A linked notebook guid is passed only for linked lists; otherwise the task gets null.
        var linkedNotebookGuid: String? = null
        if (mIsLinked) {
            linkedNotebookGuid = mEntityHelper!!.getNotebookGuid(position)
        }
        if (!TextUtils.isEmpty(guid)) {
            // Example: the stored date is 0 and the user checks, so the map is empty, doneTime
            // stays 0, the reminder completes and map[guid] becomes true. If they uncheck before
            // the list refreshes, true differs from false, so doneTime becomes 1 and the task
            // undoes.
            val intermediate =
                mReminderIntermediateStateMap[guid]
            if (intermediate != null) {
                if (checked != intermediate) {
                    // Use the pending state instead of the stored completion date
                    doneTime = if (!checked) 1L else 0L
                }
            }
            // The new state is recorded only after the comparison, so the next toggle compares
            // against this one.
            mReminderIntermediateStateMap[guid] = checked
        }
        try {
            // The progress bar is hidden again on every path, including the result, cancel and
            // failure paths.
            setProgressBarVisibility(true)
            // Captured so the callback picks its toast from the action actually sent, not from
            // later changes to doneTime.
            val nTaskCompleteDate = doneTime
            val task = ReminderAsyncTask(
                Evernote.getEvernoteApplicationContext(),
                account,
                guid,
                linkedNotebookGuid,
                object :
                    IAsyncTaskResult<Any?> {
                    override fun result(
                        exception: Exception?,
                        result: Any?
                    ) {
                        try {
                            // The task can finish after the fragment has detached; UI work is
                            // skipped then.
                            if (!isAttachedToActivity) {
                                return
                            }
                            setProgressBarVisibility(false)
                            if (exception != null) {
                                ToastUtils.showToast(R.string.operation_failed, Toast.LENGTH_LONG)
                            } else {
                                // 0 means a completion was requested, so the done message is
                                // shown.
                                if (nTaskCompleteDate == 0L) {
                                    ToastUtils.showToast(R.string.reminder_done, Toast.LENGTH_LONG)
                                } else {
                                    ToastUtils.showToast(R.string.reminder_undone, Toast.LENGTH_LONG)
                                }
                                // Restarts the reminder service only after a successful change.
                                ReminderUtil.startReminderService(Evernote.getEvernoteApplicationContext())
                            }
                        } catch (ex: Exception) {
                            setProgressBarVisibility(false)
                            ToastUtils.showToast(R.string.operation_failed, Toast.LENGTH_LONG)
                        }
                    }

                    override fun cancelled() {
                        try {
                            // The pending state is dropped before the attach check, so the map is
                            // cleaned even when the fragment has already detached.
                            mReminderIntermediateStateMap.remove(guid)
                            if (!isAttachedToActivity) {
                                return
                            }
                            setProgressBarVisibility(false)
                            ToastUtils.showToast(R.string.operation_failed, Toast.LENGTH_LONG)
                        } catch (ex: Exception) {
                            setProgressBarVisibility(false)
                            ToastUtils.showToast(R.string.operation_failed, Toast.LENGTH_LONG)
                        }
                    }
                })
            // The same 0 or non-zero rule picks the task call and the tracked event.
            if (doneTime == 0L) {
                task.completeReminder(true, true)
                GATracker.trackEvent(
                    "internal_android_click",
                    "NoteListFragment",
                    "done_reminder",
                    0
                )
            } else {
                task.undoReminderDone(true, true)
                GATracker.trackEvent(
                    "internal_android_click",
                    "NoteListFragment",
                    "undone_reminder",
                    0
                )
            }
        } catch (ex: Exception) {
            setProgressBarVisibility(false)
            ToastUtils.showToast(R.string.operation_failed, Toast.LENGTH_LONG)
        }
    }

    /**
     * Counts are stored before refreshToolbar so the title reflects the new result. The helper is
     * stored before the adapter gets it so click handlers index the same rows the adapter shows.
     */
    override fun populateData(data: NotesHelper, reminderCount: Int, totalCount: Int) {
        mReminderCount = reminderCount
        mReminderTotalCount = totalCount

        refreshToolbar()
        setEmptyStateVisible(false)
        mEntityHelper = data
        mAdapter.setData(data)
    }

    /**
     * Keeps the total while zeroing the shown count. With total 5 the hidden count is 5, so the
     * title uses the long description format.
     */
    override fun showEmptyUI(totalCount: Int) {
        mReminderCount = 0
        mReminderTotalCount = totalCount

        refreshToolbar()
        setEmptyStateVisible(true)
        populateEmptyUI()
    }

    override fun showErrorUI() {
        // With a total of 0 the title falls back to the plain count suffix, "(0)".
        showEmptyUI(0)
    }

    fun initToolbar() {
        val toolbar = requireView().findViewById<Toolbar>(R.id.reminder_toolbar)
        // Registers the toolbar with the base fragment; refreshToolbar and showPopupWindow later
        // read it back as toolbar.
        setToolbar(toolbar)
    }

    fun initView() {
        requireView().findViewById<RecyclerView>(R.id.reminder_list).layoutManager = LinearLayoutManager(mActivity)
        mAdapter = ReminderListAdapter(mActivity, this)
        requireView().findViewById<RecyclerView>(R.id.reminder_list).adapter = mAdapter
    }

    fun initData() {
        initNotesFilter()
        // Sort is stored under the same key that changeReminderSortCriteria saves to, and defaults
        // to grouping by notebook.
        val sort = Sort.load(
            "NoteListFragmentREMINDER",
            Sort.BY_REMINDER_NOTEBOOK
        )
        mReminderDisplayOptions = ReminderDisplayOptions(sort, false, false)
        val preferences = Preferences.getPreferences(mActivity)
        // Both visibility flags default to true when no preference has been saved.
        mReminderDisplayOptions = mReminderDisplayOptions.copy(
            mReminderDisplayOptions.sort,
            preferences.getBoolean(
                "NoteListFragmentSHOW_UPCOMING_REMINDERS",
                true
            ),
            preferences.getBoolean(
                "NoteListFragmentSHOW_COMPLETED_REMINDERS",
                true
            )
        )

        // The presenter is created only after the filter and options are ready, because loadData
        // receives both.
        mPresenter = ReminderListPresenter(this)
        mPresenter.start()
        mPresenter.loadData(mReminderDisplayOptions, mCurrentFilter, mIsLinked)
        val intent = mActivity.intent
        intent.extras
        if (intent.hasExtra("NOTE_STOREURL")) {
            mNoteStoreUrl = intent.getStringExtra("NOTE_STOREURL")
        }
    }

    fun initNotesFilter() {
        // Clears the show-all flag before any argument-based filter is applied, so a fragment with
        // no arguments still has a defined filter.
        mCurrentFilter.setFilterByAll(false)
        val args = arguments
        if (args != null) {
            mIsLinked =
                args.getBoolean("IS_LINKED", false)

            //check if the based type is business
            val businessNbGuid: String? = args.getString("LINKED_NB")
            val key = args.getString("KEY")
            val name = args.getString("NAME")
            // A non-empty LINKED_NB argument marks the list as business.
            val isBusiness: Boolean = !businessNbGuid.isNullOrEmpty()
            val isSearch: Boolean = !key.isNullOrEmpty()

            val contentClass = ContentClass.listFromBundle(args)
            mCurrentFilter.setContentClass(contentClass)
            mCurrentFilter.setLocationWhereClause(
                args.getString(
                    "LOCATION_FILTER"
                )
            )
            // A filter is applied only when there is a search key, a name or an explicit
            // FILTER_BY. Bundle.getInt yields 0 when FILTER_BY is absent.
            if (isSearch || !TextUtils.isEmpty(name) || args.containsKey(
                    "FILTER_BY"
                )
            ) {
                val filterBy = args.getInt("FILTER_BY")
                // Without a linked notebook the boolean overload is used; otherwise the notebook
                // guid is passed so the filter is scoped to it.
                if (TextUtils.isEmpty(args.getString("LINKED_NB"))) {
                    mCurrentFilter.setFilter(filterBy, key, isBusiness)
                } else {
                    mCurrentFilter.setFilter(
                        filterBy,
                        key,
                        args.getString("LINKED_NB")
                    )
                }
            }
        }
    }

    /**
     * Only the empty-state holder is toggled; the list view itself keeps its visibility.
     */
    fun setEmptyStateVisible(visible: Boolean) {
        requireView().findViewById<LinearLayout>(R.id.empty_list_holder).visibility =
            if (visible) View.VISIBLE else View.GONE
    }

    fun populateEmptyUI() {
        // The icon text and the body text are hidden, leaving the image and the title as the whole
        // empty state.
        requireView().findViewById<TextView>(R.id.empty_list_icon).visibility = View.GONE
        requireView().findViewById<ImageView>(R.id.empty_list_image_view).visibility = View.VISIBLE
        requireView().findViewById<TextView>(R.id.empty_list_title).visibility = View.VISIBLE
        requireView().findViewById<TextView>(R.id.empty_list_text).visibility = View.GONE
        requireView().findViewById<ImageView>(R.id.empty_list_image_view)
            .setImageResource(R.drawable.redesign_shortcut_empty)
        requireView().findViewById<TextView>(R.id.empty_list_title)
            .text = getString(R.string.redesign_empty_reminder)
    }

    /**
     * Builds the title as "Reminders" followed by a count suffix. Example: count 3 and total 3
     * give left 0, so the suffix is "(3)". Count 3 and total 8 give left 5, so the string resource
     * is filled with 8 and 5.
     */
    fun formatToolbarText(): SpannableStringBuilder {
        val title: String = mActivity.getString(R.string.reminders)
        val left = mReminderTotalCount - mReminderCount
        var suffix = "(${mReminderCount})"
        if (left > 0) {
            suffix =
                mActivity.getString(
                    R.string.redesign_reminder_title_desc,
                    mReminderTotalCount,
                    left
                )
        }
        // No separator is inserted, so any spacing must come from the strings themselves.
        val titleBuilder = "${title}${suffix}"

        val titleFontColor =
            mActivity.resources.getColor(R.color.gray_33)
        val countFontColor =
            mActivity.resources.getColor(R.color.gray_a6)
        val titleFontSize =
            mActivity.resources.getDimensionPixelSize(R.dimen.size_18_sp)
        val countFontSize =
            mActivity.resources.getDimensionPixelSize(R.dimen.size_14_sp)

        val titleTextBuilder = SpannableStringBuilder(titleBuilder)
        // Spans split at title.length: the word gets the darker colour and the larger size, and
        // the suffix up to the end gets the lighter colour and the smaller size.
        titleTextBuilder.setSpan(
            ForegroundColorSpan(titleFontColor), 0, title.length,
            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        titleTextBuilder.setSpan(
            AbsoluteSizeSpan(titleFontSize), 0, title.length,
            Spanned.SPAN_INCLUSIVE_INCLUSIVE
        )
        titleTextBuilder.setSpan(
            ForegroundColorSpan(countFontColor), title.length,
            titleBuilder.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        titleTextBuilder.setSpan(
            AbsoluteSizeSpan(countFontSize), title.length,
            titleBuilder.length, Spanned.SPAN_INCLUSIVE_INCLUSIVE
        )
        return titleTextBuilder
    }

    override fun refreshToolbar() {
        toolbar
        val spanText = formatToolbarText()
        // Called after every data change so the counts in the title stay current.
        toolbar.title = spanText
    }

    companion object {
        /**
         * Class name used both as the fragment name and as the log tag.
         */
        val TAG: String = ReminderListFragment::class.java.name
    }

    /**
     * Unlike the upcoming toggle, this one is tracked, saved and broadcast even when the value has
     * not changed.
     */
    fun changeReminderCompleted(show: Boolean) {
        if (show) {
            GATracker.trackEvent("reminder", "reminder_organization", "sort_completed_on", 0)
        } else {
            GATracker.trackEvent("reminder", "reminder_organization", "sort_completed_off", 0)
        }

        // store the data in preference
        val editor = Preferences.getPreferences(mActivity).edit()

        editor.putBoolean(
            "NoteListFragmentSHOW_COMPLETED_REMINDERS",
            show
        )
            .apply()
        // Broadcast so other reminder views can re-read the saved ordering.
        ReminderUtil.sendReminderViewOrderChangedBroadcast(Evernote.getEvernoteApplicationContext())
    }

    fun changeReminderSortCriteria(newSortCrt: Sort) {
        // Tracking, saving and broadcasting happen only when the sort actually changes.
        if (mReminderDisplayOptions.sort != newSortCrt) {
            when (newSortCrt) {
                Sort.BY_REMINDER_NOTEBOOK -> GATracker.trackEvent(
                    "reminder",
                    "reminder_organization",
                    "sort_date_off",
                    0
                )
                Sort.BY_REMINDER_DATE_SECTIONS -> GATracker.trackEvent(
                    "reminder",
                    "reminder_organization",
                    "sort_date_on",
                    0
                )
                else -> throw NotImplementedError()
            }

            // Saved under the key that initData loads, so the choice survives recreation.
            Sort.save(
                "NoteListFragmentREMINDER",
                newSortCrt
            )
            ReminderUtil.sendReminderViewOrderChangedBroadcast(Evernote.getEvernoteApplicationContext())
        }
    }

    fun changeReminderUpcoming(show: Boolean) {
        // Compared with the options still held, so setReminderDisplayOptions must call this before
        // replacing them.
        if (show != mReminderDisplayOptions.showUpcoming) {
            if (show) {
                GATracker.trackEvent("reminder", "reminder_organization", "sort_upcoming_on", 0)
            } else {
                GATracker.trackEvent("reminder", "reminder_organization", "sort_upcoming_off", 0)
            }
            // store the data in preference
            val editor = Preferences.getPreferences(mActivity).edit()

            editor.putBoolean(
                "NoteListFragmentSHOW_UPCOMING_REMINDERS",
                show
            )
                .apply()
            ReminderUtil.sendReminderViewOrderChangedBroadcast(Evernote.getEvernoteApplicationContext())
        }
    }

    /**
     * Shows the order popup seeded with the current options; popup errors become an empty stream,
     * so a failure changes nothing.
     */
    @SuppressLint("CheckResult")
    fun showPopupWindow() {
        toolbar
        val toolbar = toolbar
        ReminderOrderPopupWindow.show(toolbar, getReminderDisplayOptions())
            .onErrorResumeNext(Observable.empty())
            .subscribe { options ->
                setReminderDisplayOptions(options)
            }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // The date-picker, note-view and other request codes are routed to their handlers;
        // anything else goes to the superclass.
        if (requestCode == REQUEST_CODE_PICK_DATE_TIME) {
            if (resultCode == Activity.RESULT_OK) {
                data!!.getLongExtra("EXTRA_RESULT_DATE", 0L)
            }
        } else if (requestCode == 2101) {
            // Refreshes after the note view closes, whatever its result code, because the note may
            // have been edited.
            mPresenter.refresh(mReminderDisplayOptions, mCurrentFilter, mIsLinked)
        } else {
            super.onActivityResult(requestCode, resultCode, data)
        }
    }

    /**
     * Each change method compares against the old options before the field is replaced. The
     * presenter then reloads with the new options.
     */
    fun setReminderDisplayOptions(reminderDisplayOptions: ReminderDisplayOptions) {
        changeReminderSortCriteria(reminderDisplayOptions.sort)
        changeReminderUpcoming(reminderDisplayOptions.showUpcoming)
        changeReminderCompleted(reminderDisplayOptions.showCompleted)
        mReminderDisplayOptions = reminderDisplayOptions
        mPresenter.refresh(reminderDisplayOptions, mCurrentFilter, mIsLinked)
    }

    /**
     * Lets the adapter drop a guid's pending state once the stored data catches up.
     */
    override fun removeReminderIntermediateState(guid: String) {
        mReminderIntermediateStateMap.remove(guid)
    }

    fun getReminderDisplayOptions(): ReminderDisplayOptions {
        return mReminderDisplayOptions
    }

    /**
     * Returns null when no toggle is pending for the guid, and the stored completion date applies
     * instead.
     */
    override fun getReminderIntermediateState(guid: String): Boolean? {
        return mReminderIntermediateStateMap[guid]
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            // Only the more icon is handled here; other items go to the base fragment.
            R.id.menu_reminder_icon_more -> {
                showPopupWindow()
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }
}

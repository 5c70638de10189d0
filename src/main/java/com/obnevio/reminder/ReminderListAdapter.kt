/*
 * Shows reminders as one flat scrolling list split into groups, each a header row followed by its
 * reminder rows. setData takes a NotesHelper and copies its group list; item count, view type and
 * binding then map a flat position to a group through that helper. Each reminder row reads its
 * title, dates and edit rights from the helper at a cached position, and forwards checkbox, date
 * and row clicks to the callback. The group list starts empty, so no rows appear until setData is
 * called.
 */
package com.obnevio.reminder

import android.content.Context
import android.graphics.Paint
import android.graphics.drawable.Drawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.evernote.ui.helper.NotesHelper
import com.evernote.util.Global
import com.obnevio.everconnection.R

import ext.android.content.getThemeColor

class ReminderListAdapter(context: Context, callback: ReminderInterface) :
      RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private val mContext = context
    /**
     * Starts with a helper for the current account; setData replaces it.
     */
    private var mEntityHelper: NotesHelper = NotesHelper(Global.accountManager().getAccount())
    private lateinit var mGroupList: ArrayList<NotesHelper.GroupItem>
    /**
     * View type codes returned by getItemViewType and checked in onCreateViewHolder.
     */
    private val TYPE_HEADER = 1
    private var TYPE_NORMAL = 0
    private var mCallback = callback

    init {
        mGroupList = ArrayList()
    }

    fun getGroupItem(groupPosition: Int): NotesHelper.GroupItem {
        return mGroupList[groupPosition]
    }

    /**
     * Asks the helper which group holds the flat position, using the groups' raw positions.
     */
    fun getGroupPosition(position: Int): Int {
        return if (mEntityHelper == null) 0
        else mEntityHelper!!.findGroupUsingRawIndex(position, mGroupList)
    }

    /**
     * One header row per group plus each group's items; e.g. groups of 2 and 3 reminders give 2 +
     * 5 = 7 rows.
     */
    override fun getItemCount(): Int {
        if (mGroupList.isNullOrEmpty())
            return 0
        var total = mGroupList.size
        for (group in mGroupList)
            total += group.itemCount
        return total
    }

    override fun getItemViewType(position: Int): Int {
        val groupPos = getGroupPosition(position)
        val group = getGroupItem(groupPos)
        // A group's rawPosition is the flat index of its header, so only that position is a
        // header; e.g. a first group of 2 items has its header at 0 and reminders at 1 and 2.
        return if (group.rawPosition == position)
            TYPE_HEADER
        else TYPE_NORMAL
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val groupPos = getGroupPosition(position)
        val group = getGroupItem(groupPos)
        // Index of the row within its group; the minus one skips the header, so the first reminder
        // under a header gets 0.
        val groupCellOffset = position - group.rawPosition - 1

        val type = getItemViewType(position)
        if (type == TYPE_HEADER) {
            (holder as ReminderHeaderViewHolder).title.text = group.title
        } else {
            val reminderViewHolder = holder as ReminderViewHolder
            // Adds the group's start offset to get the reminder's index across all groups, then
            // maps that to the helper's cache position used by every getter below.
            val pos = getGroupItem(groupPos).startOffset + groupCellOffset
            val reminderPosition = mEntityHelper!!.getReminderCachePosition(pos)
            // From here on position is the cache position, which is also what the click callbacks
            // receive, not the adapter position.
            val position = reminderPosition
            reminderViewHolder.pos = position
            reminderViewHolder.noteTitle!!.text = mEntityHelper!!.getTitle(position)
            val guid = mEntityHelper!!.getGuid(position)
            reminderViewHolder.guid = guid
            val taskDueDate = mEntityHelper!!.getTaskDueDate(position)
            val taskCompleteDate = mEntityHelper!!.getTaskCompleteDate(position)
            // A due date of 0 means none, so the date is hidden; the else branch sets it visible
            // again because holders are recycled.
            if (taskDueDate == 0L)
                reminderViewHolder.noteDate!!.visibility = View.GONE
            else {
                val reminderDate = mEntityHelper!!.getTaskDueDateS(position)
                val taskDate: String = reminderDate.toUpperCase()
                reminderViewHolder.noteDate!!.visibility = View.VISIBLE
                reminderViewHolder.noteDate!!.text = taskDate
            }
            // Flags are read once at bind time and reused by the click listener, so each toggle
            // rebuilds from these same flags.
            val paintFlags: Int = reminderViewHolder.noteTitle!!.paintFlags
            // A completion date of 0 means the reminder is still open.
            var unChecked: Boolean = taskCompleteDate == 0L

            refreshItemUI(unChecked, reminderViewHolder, paintFlags)

            reminderViewHolder.noteTitle!!.isEnabled = mEntityHelper!!.canUpdateTitle(position)
            // Flips the local state and restyles the row at once, without a rebind, then passes
            // the new unchecked value to the callback.
            reminderViewHolder.checkBox!!.setOnClickListener { view ->
                unChecked = !unChecked
                refreshItemUI(unChecked, reminderViewHolder, paintFlags)
                mCallback.handleReminderCompletedClick(view, position, unChecked)
            }
            reminderViewHolder.noteDate!!.setOnClickListener { view ->
                mCallback.handleReminderDateChange(view, position)
            }

            reminderViewHolder.itemView!!.setOnClickListener {
                mCallback.handleNoteClick(position, reminderViewHolder.itemView!!)
            }
        }
    }

    /**
     * Inflates the header layout for TYPE_HEADER and the reminder row layout for any other type.
     */
    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        var view: RecyclerView.ViewHolder? = null
        if (viewType == TYPE_HEADER) {
            view = ReminderHeaderViewHolder((LayoutInflater.from(mContext)
                  .inflate(R.layout.redesign_reminder_item_header, viewGroup, false)))
        } else view = ReminderViewHolder(
            (LayoutInflater.from(mContext)
                  .inflate(R.layout.redesign_reminder_item, viewGroup, false)))
        return view!!
    }

    /**
     * An open reminder gets the unselected icon, no strike-through and the secondary text color; a
     * completed one gets the finished icon, strike-through and the tertiary color. The date text
     * and icon turn green or gray to match.
     */
    fun refreshItemUI(unChecked: Boolean, newHolder: ReminderViewHolder, flags: Int) {
        if (unChecked) {
            newHolder.checkBox.setImageResource(R.drawable.redesign_vd_shortcut_unselect)
            // Clears only the strike-through bit when it is set, keeping every other paint flag as
            // it was.
            if (flags and Paint.STRIKE_THRU_TEXT_FLAG == Paint.STRIKE_THRU_TEXT_FLAG)
                newHolder.noteTitle.setPaintFlags(flags and Paint.STRIKE_THRU_TEXT_FLAG.inv())
            newHolder.noteTitle.setTextColor(
                mContext.getThemeColor(com.obnevio.album.R.attr.typeSecondary))
        } else {
            newHolder.checkBox.setImageResource(R.drawable.redesign_vd_reminder_finish)
            if (flags and Paint.STRIKE_THRU_TEXT_FLAG != Paint.STRIKE_THRU_TEXT_FLAG)
                newHolder.noteTitle.setPaintFlags(flags or Paint.STRIKE_THRU_TEXT_FLAG)
            newHolder.noteTitle.setTextColor(
                mContext.getThemeColor(com.obnevio.album.R.attr.typeTertiary))
        }
        val drawable: Drawable =
              if (unChecked)
                  mContext.resources.getDrawable(R.drawable.redesign_vd_reminder_mini_green)
              else
                  mContext.resources.getDrawable(R.drawable.redesign_vd_reminder_mini_gray)

        val color =
              if (unChecked)
                  mContext.resources.getColor(R.color.redesign_color_green)
              else mContext.resources.getColor(R.color.gray_aa)

        newHolder.noteDate.setTextColor(color)
        newHolder.noteDate.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null)
    }

    /**
     * Replaces the groups with the helper's list, leaving it empty when the helper returns null,
     * then redraws every row.
     */
    fun setData(helper: NotesHelper) {
        mEntityHelper = helper
        mGroupList.clear()
        if (mEntityHelper!!.getGroupItemList() != null)
            mGroupList.addAll(mEntityHelper!!.getGroupItemList())
        notifyDataSetChanged()
    }
}

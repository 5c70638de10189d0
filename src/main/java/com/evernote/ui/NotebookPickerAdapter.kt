/*
 * Drives an expandable, single-selection notebook picker list whose groups are section headers,
 * notebook or workspace rows with notebook children, and a remove-from-space footer. Rows are
 * addressed by flat position, their index among the currently visible rows, which shifts as groups
 * open and close, so every lookup by guid walks the groups and recounts visible rows. selectedGuid
 * holds the one chosen item: a tap reaches onChildCheckChanged, which repaints the old and new
 * rows, toggles the selection and reports it to notebookOnClickListener. Open groups are
 * remembered by guid in expandedWorkspaces, which the expand and collapse callbacks fill, so
 * notifyDataSetChanged can reopen them on new data before DiffUtil computes row updates.
 */
package com.evernote.ui

import android.content.Context
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import com.evernote.android.state.State
import com.evernote.android.state.StateSaver
import com.evernote.client.AppAccount
import com.evernote.util.ViewUtil
import com.thoughtbot.expandablecheckrecyclerview.listeners.OnChildCheckChangedListener
import com.thoughtbot.expandablerecyclerview.MultiTypeExpandableRecyclerViewAdapter
import com.thoughtbot.expandablerecyclerview.listeners.GroupExpandCollapseListener
import com.thoughtbot.expandablerecyclerview.models.ExpandableGroup
import com.thoughtbot.expandablerecyclerview.models.ExpandableList
import com.thoughtbot.expandablerecyclerview.models.ExpandableListPosition
import com.thoughtbot.expandablerecyclerview.viewholders.GroupViewHolder
import com.obnevio.everconnection.R
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import timber.log.Timber

/**
 * 0x65 is 101, the header type that getGroupViewType returns as a literal; 0x66 and 0x67 likewise
 * equal 102 and 103.
 */
const val GROUP_HEADER_VIEW_TYPE = 0x65

const val GROUP_NOTEBOOK_VIEW_TYPE = 0x66

const val GROUP_REMOVE_SPACE_VIEW_TYPE = 0x67

/**
 * recyclerView is read only to reach the visible group holders when a group expands or collapses;
 * groups seeds the base adapter and the default-expanded pass in the second init block.
 */
class NotebookPickerAdapter(
    val context: Context,
    val account: AppAccount,
    private val recyclerView: RecyclerView,
    private var notebookOnClickListener: NotebookPickerOnClickListener,
    val inflater: LayoutInflater,
    groups: List<ExpandableNotebookItem>
) : MultiTypeExpandableRecyclerViewAdapter<GroupViewHolder, NotebookViewHolder>(groups),
    OnChildCheckChangedListener,
    GroupExpandCollapseListener {

    companion object {
        const val DEBUG = false
    }

    @State
    var selectedGuid: String? = null

    /**
     * Cooperation-space flag of the item last chosen through setSelectedPosition or a check
     * change.
     */
    var cooperationSpace: Boolean? = false

    /**
     * Guids of open notebook groups. The LinkedHashSet keeps one entry per guid however often a
     * group is reopened, and it is declared before the init blocks so it already exists when the
     * second block adds to it.
     */
    private val expandedWorkspaces = LinkedHashSet<String>()

    init {
        // Routes the base adapter's group-level expand and collapse notifications to
        // onGroupExpanded(group) and onGroupCollapsed(group) below, which maintain
        // expandedWorkspaces.
        setOnGroupExpandCollapseListener(this)
    }

    init {
        // Groups built as expanded by default (the workspace holding the preselected notebook) start
        // open and are remembered like a tap would.
        groups.forEachIndexed { index, group ->
            if (group is ExpandableNotebooks && group.isExpandedByDefault) {
                // Writing the index directly opens the group without firing any callback, so the
                // guid has to be recorded by hand on the next line.
                expandableList.expandedGroupIndexes[index] = true
                group.groupItem.guid?.let { expandedWorkspaces.add(it) }
            }
        }
    }

    fun setOnItemClickListener(listener: NotebookPickerOnClickListener) {
        notebookOnClickListener = listener
    }

    /**
     * Selects the notebook group at notebookPosition (an index into the groups). The workspace
     * position indexes the caller's workspace list, not the groups: that workspace's group opens
     * through isExpandedByDefault, so it needs nothing here. An undefined (-1) or out-of-range
     * notebook position keeps the current selection.
     */
    @Suppress("UNUSED_PARAMETER")
    fun setSelectedPosition(notebookPosition: Int, workspacePosition: Int) {
        // The as? cast also turns a header or footer at that index into a no-op.
        val group = groups.getOrNull(notebookPosition) as? ExpandableNotebooks ?: return
        selectedGuid = group.groupItem.guid
        // Only state changes here and no rows are notified, so the new check appears when the rows
        // next bind.
        cooperationSpace = group.groupItem.isCooperationSpace
    }

    /**
     * The base adapter calls this for each group row. Unknown group subclasses throw, and isGroup
     * and onCreateGroupViewHolder must accept the same three numbers.
     */
    override fun getGroupViewType(position: Int, group: ExpandableGroup<*>?): Int {
        // 101 = header, 102 = notebook group, 103 = footer; children use type 1
        return when (group) {
            is ExpandableHeader -> 101
            is ExpandableNotebooks -> 102
            is RemoveFromSpaceFooter -> 103
            else -> throw NotImplementedError()
        }
    }

    /**
     * The unchecked cast is not verified per element because of generic erasure; a group of
     * another type would fail only where an element is used as an ExpandableNotebookItem.
     */
    override fun getGroups(): MutableList<ExpandableNotebookItem> {
        @Suppress("UNCHECKED_CAST")
        return super.getGroups() as MutableList<ExpandableNotebookItem>
    }

    /**
     * Compares the visible rows of two expandable lists by flat position, so the expansion state
     * of each list decides which rows exist. Each position maps back to its group, and for child
     * rows to a child index, through getUnflattenedPosition.
     */
    class DiffCallback(
        private val oldList: ExpandableList,
        private val newList: ExpandableList
    ) : DiffUtil.Callback() {
        override fun getOldListSize(): Int {
            // Counts only visible rows: a collapsed group contributes its own row but none of its
            // children.
            return oldList.visibleItemCount
        }

        /**
         * Uses the same numbers as getGroupViewType, plus 1 for any child. The inner when has no
         * else, which the compiler accepts only if the three group classes cover every
         * ExpandableNotebookItem.
         */
        fun getType(list: ExpandableList, pos: Int): Int {
            val unflattendPosition = list.getUnflattenedPosition(pos)
            val group = list.getExpandableGroup(unflattendPosition) as ExpandableNotebookItem
            return when (unflattendPosition.type) {
                ExpandableListPosition.CHILD -> 1
                ExpandableListPosition.GROUP -> {
                    when (group) {
                        is ExpandableHeader -> 101
                        is ExpandableNotebooks -> 102
                        is RemoveFromSpaceFooter -> 103
                    }
                }
                else -> throw NotImplementedError("Missing ExpandableListPosition type ${unflattendPosition.type}")
            }
        }

        private fun getGroup(
            list: ExpandableList,
            pos: Int
        ): ExpandableNotebookItem {
            val unflattendPosition = list.getUnflattenedPosition(pos)
            return list.getExpandableGroup(unflattendPosition) as ExpandableNotebookItem
        }

        /**
         * Assumes the row belongs to an ExpandableNotebooks; a header or footer position would
         * fail the cast, so callers use it only for types 102 and 1.
         */
        private fun getNotebookItem(list: ExpandableList, pos: Int): NotebookItem {

            val position = list.getUnflattenedPosition(pos)
            val expandableGroup = list.getExpandableGroup(position) as ExpandableNotebookItem
            return if (position.type == ExpandableListPosition.GROUP) {
                (expandableGroup as ExpandableNotebooks).groupItem
            } else {
                (expandableGroup as ExpandableNotebooks).items[position.childPos] as NotebookItem
            }
        }

        override fun getNewListSize(): Int {
            return newList.visibleItemCount
        }

        /**
         * Rows of different types never match. Notebook groups and children match by guid, so a
         * renamed notebook keeps its row and is updated in place; headers match by title, and
         * footers always match each other.
         */
        override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
            val oldType = getType(oldList, oldItemPosition)
            val newType = getType(newList, newItemPosition)

            if (oldType != newType) {
                return false
            }

            return when (oldType) {
                102,
                1 -> {

                    val old = getNotebookItem(oldList, oldItemPosition)
                    val new = getNotebookItem(newList, newItemPosition)

                    old.guid == new.guid

                }
                101 -> {

                    val old = getGroup(oldList, oldItemPosition)
                    val new = getGroup(newList, newItemPosition)

                    old.title == new.title
                }
                103 -> true
                else -> throw NotImplementedError("Missing type $oldType")
            }
        }

        /**
         * DiffUtil calls this only for pairs that areItemsTheSame accepted, and a false result
         * makes the matched row rebind.
         */
        override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {

            val oldType = getType(oldList, oldItemPosition)
            val newType = getType(newList, newItemPosition)

            if (oldType != newType) {
                return false
            }

            return when (oldType) {
                1 -> {

                    val old = getNotebookItem(oldList, oldItemPosition)
                    val new = getNotebookItem(newList, newItemPosition)

                    areNotebookContentsTheSame(old, new)
                }
                102 -> {

                    val old = getGroup(oldList, oldItemPosition)
                    val new = getGroup(newList, newItemPosition)

                    // A group row shows its arrow only when it has children, so gaining its first
                    // child or losing its last one forces a rebind even if the name and count are
                    // unchanged.
                    if (old.items.isEmpty() != new.items.isEmpty()) {
                        return false
                    }

                    val oldNotebook = getNotebookItem(oldList, oldItemPosition)
                    val newNotebook = getNotebookItem(newList, newItemPosition)

                    areNotebookContentsTheSame(oldNotebook, newNotebook)
                }
                101 -> {
                    val old = getGroup(oldList, oldItemPosition)
                    val new = getGroup(newList, newItemPosition)

                    old.title == new.title
                }
                103 -> true
                else -> {
                    throw NotImplementedError("Missing type $oldType")
                }
            }
        }

        /**
         * Fields outside these three, such as restrictions or the business flag, never trigger a
         * rebind on their own.
         */
        private fun areNotebookContentsTheSame(old: NotebookItem, new: NotebookItem): Boolean {
            return old.name == new.name &&
                old.noteCount == new.noteCount &&
                old.notebookItemSelectionType == new.notebookItemSelectionType
        }
    }

    /**
     * ENABLED_NOT_SELECTABLE keeps full opacity, but the binders still disable its view, because
     * isEnabled is set only for ENABLED.
     */
    fun getItemViewAlpha(selectionType: NotebookItemSelectionType) = when (selectionType) {
        NotebookItemSelectionType.ENABLED,
        NotebookItemSelectionType.ENABLED_NOT_SELECTABLE -> 1.0f
        NotebookItemSelectionType.DISABLED -> 0.35f
    }

    /**
     * child == -1 marks a match on the group row itself. Only visible rows are searched, so a
     * notebook inside a collapsed group yields null.
     */
    fun getNotebookItemFromGuid(guid: String): NotebookItem? {
        val position = getPositionFromGuid(guid)

        return if (position == Position.INVALID) {
            null
        } else {
            if (position.child == -1) {
                (groups[position.group] as ExpandableNotebooks).groupItem
            } else {
                groups[position.group].items[position.child] as NotebookItem
            }
        }
    }

    /**
     * Walks the groups in order, counting visible rows to produce flatPos, and returns the first
     * match on guid or remoteGuid, checking a group row before its children. Example: an empty
     * header, then expanded group A with two children, then B. The header takes row 0, A row 1,
     * its children rows 2 and 3, and B row 4, so a guid on A's second child returns Position(1, 1,
     * 3).
     */
    fun getPositionFromGuid(guid: String?): Position {
        var flatPos = 0
        groups.forEachIndexed { groupPos, it ->
            if (it is ExpandableNotebooks) {
                if ((it.groupItem.guid == guid) || (it.groupItem.remoteGuid == guid)) {
                    return Position(groupPos, -1, flatPos)
                }
                flatPos++
                if (isGroupExpanded(flatPos - 1)) {
                    it.items.forEachIndexed { childPos, child ->
                        if ((child as NotebookItem).guid == guid ||
                            (child).remoteGuid == guid
                        ) {
                            return Position(groupPos, childPos, flatPos)
                        }
                        flatPos++
                    }
                }
            } else {
                // Headers and footers count their own row plus all their items, whether or not
                // they are expanded.
                flatPos += 1 + it.items.size
            }
        }
        return Position.INVALID
    }

    /**
     * Runs the same walk as getPositionFromGuid but collects every visible match, since one guid
     * can sit on several rows, for example as one item's guid and another item's remoteGuid.
     */
    fun getPositionsFromGuid(guid: String?): ArrayList<Position> {
        var flatPos = 0
        val arrEntries = arrayListOf<Position>()
        groups.forEachIndexed { groupPos, it ->
            if (it is ExpandableNotebooks) {
                if ((it.groupItem.guid == guid) || (it.groupItem.remoteGuid == guid)) {
                    arrEntries.add(Position(groupPos, -1, flatPos))
                }
                flatPos++
                if (isGroupExpanded(flatPos - 1)) {
                    it.items.forEachIndexed { childPos, child ->
                        if ((child as NotebookItem).guid == guid ||
                            (child).remoteGuid == guid
                        ) {
                            arrEntries.add(Position(groupPos, childPos, flatPos))
                        }
                        flatPos++
                    }
                }
            } else {
                flatPos += 1 + it.items.size
            }
        }
        return arrEntries
    }

    /**
     * Overloads the platform's no-argument notifyDataSetChanged with a diffed update. The old list
     * must be captured before init replaces expandableList, and remembered groups must be reopened
     * before the diff so that their children count as visible rows in the new list.
     */
    fun notifyDataSetChanged(newData: List<ExpandableGroup<*>>) {
        val oldList = this.expandableList
        init(newData)

        this.expandableList.groups.forEachIndexed { index, expandableGroup ->
            if (expandableGroup is ExpandableNotebooks &&
                expandedWorkspaces.contains(expandableGroup.groupItem.guid)
            ) {
                // Reopening by guid rather than by index keeps a group open even if the new data
                // moves it to another position.
                this.expandableList.expandedGroupIndexes[index] = true
            }
        }

        // calculateDiff runs synchronously on the calling thread, and dispatchUpdatesTo then sends
        // insert, remove, move and change notifications to this adapter.
        val diffResult = DiffUtil.calculateDiff(DiffCallback(oldList, this.expandableList))
        diffResult.dispatchUpdatesTo(this)
    }

    private fun onBindExpandableHeader(
        holder: HeaderGroupViewHolder,
        flatPosition: Int,
        group: ExpandableHeader
    ) {
        // Only the first visible row hides the divider above it.
        if (flatPosition == 0) {
            holder.topDivider.visibility = View.GONE
        } else {
            holder.topDivider.visibility = View.VISIBLE
        }
        holder.titleTv.text = group.title
        holder.titleTv.isClickable = false
    }

    private fun onBindExpandableNotebook(
        holder: NotebookGroupViewHolder,
        flatPosition: Int,
        group: ExpandableNotebooks
    ) {
        holder.title.text = group.title

        // tag holds the item last bound to this holder, compared by data class equality. Only a
        // holder moved to a different item drops its share-count subscription so that a new one
        // starts below; rebinding an equal item keeps the running subscription and the badge it
        // set.
        if (holder.itemView.tag != group.groupItem) {
            holder.itemView.tag = group.groupItem
            holder.shareCountDisposable?.dispose()
            holder.shareCountDisposable = null
        }

        // Only ENABLED rows accept touches; ENABLED_NOT_SELECTABLE and DISABLED rows are disabled,
        // and DISABLED rows are also dimmed.
        holder.itemView.isEnabled = (group.groupItem.notebookItemSelectionType ==
            NotebookItemSelectionType.ENABLED)
        updateItemViewAlpha(
            getItemViewAlpha(group.groupItem.notebookItemSelectionType),
            holder.icon, holder.title, holder.noteCount, holder.shareIcon, holder.descriptionText,
            holder.arrowContainer, holder.arrow
        )

        // Checked when selectedGuid equals this item's guid, or equals its remoteGuid on items
        // that are not cooperation spaces. A null selection checks nothing, even on an item whose
        // guid is null, because the null branch comes first. A co-space notebook, whose remoteGuid
        // is its spaceId, is not checked by a selection equal to that spaceId.
        val checked = when (selectedGuid) {
            null -> false
            group.groupItem.guid -> true
            group.groupItem.remoteGuid -> !group.groupItem.isCooperationSpace
            else -> false
        }
        refreshCheckUI(holder.title, checked)
        holder.onBindViewHolder(flatPosition, checked)
        // The group row gets this adapter as its check listener, the same as child rows.
        holder.setOnChildCheckedListener(this)

        // Starts the share-recipient count only when no subscription is running for this holder.
        // The badge stays hidden until the count arrives and shows only for a count above zero.
        // The query runs on the io scheduler and updates the views on the main thread, and
        // business or remote items pass true as the second argument.
        if (holder.shareCountDisposable == null) {
            holder.shareIcon.visibility = View.GONE
            holder.descriptionText.visibility = View.GONE
            holder.shareCountDisposable = account.notebooks().emitNumberOfNotebookShareRecipients(
                group.groupItem.guid, group.groupItem.isBusiness || group.groupItem.isRemote
            )
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe { it ->
                    if (it > 0) {
                        holder.descriptionText.text = it.toString()
                        holder.shareIcon.visibility = View.VISIBLE
                        holder.descriptionText.visibility = View.VISIBLE
                    } else {
                        holder.shareIcon.visibility = View.GONE
                        holder.descriptionText.visibility = View.GONE
                    }
                }
        }

        holder.icon.setImageResource(
            if (group.groupItem.isWorkspaceGuid) {
                R.drawable.redesign_vd_nav_space
            } else {
                R.drawable.redesign_vd_notebook
            }
        )
        // A group with no children shows no arrow.
        holder.arrow.visibility = if (group.items.isEmpty()) {
            View.GONE
        } else {
            View.VISIBLE
        }
        // The click listener is set on every bind, so expansion is driven from the arrow
        // container.
        holder.arrowContainer.setOnClickListener {
            holder.onGroupClick()
        }

        // A count of zero or below hides the label entirely.
        if (group.groupItem.noteCount > 0) {
            holder.noteCount.text =
                context.getString(R.string.bracketed, group.groupItem.noteCount.toString())
            holder.noteCount.visibility = View.VISIBLE
        } else {
            holder.noteCount.visibility = View.GONE
        }
    }

    override fun onBindGroupViewHolder(
        holder: GroupViewHolder,
        flatPosition: Int,
        group: ExpandableGroup<*>
    ) {
        // There is no else branch, so a group of any other type binds nothing.
        when (group) {
            is ExpandableNotebooks -> {
                onBindExpandableNotebook(
                    holder as NotebookGroupViewHolder, flatPosition,
                    group
                )
            }
            is ExpandableHeader -> {
                onBindExpandableHeader(
                    holder as HeaderGroupViewHolder, flatPosition, group
                )
            }
            is RemoveFromSpaceFooter -> {
                onBindRemoveFromSpaceFooter(
                    holder as FooterGroupViewHolder, group
                )
            }
        }
    }

    private fun onBindRemoveFromSpaceFooter(holder: FooterGroupViewHolder, group: RemoveFromSpaceFooter) {
        // The footer's click listener comes from its group; this adapter only attaches it to the
        // text view on each bind.
        val removeFromSpaceTV = holder.view.findViewById<View>(R.id.remove_from_space) as TextView
        removeFromSpaceTV.setOnClickListener(group.listener)
    }

    /**
     * The row's itemView tag, set while binding, supplies the item. Rows showing the new guid and
     * rows showing the previous selection are both notified; their rebinds run after this method
     * returns, so they see the updated selectedGuid.
     */
    override fun onChildCheckChanged(view: View, checked: Boolean, flatPos: Int) {
        val textView = view.findViewById<View>(R.id.title) as TextView
        refreshCheckUI(textView, checked)
        var guid = (view.tag as NotebookItem).guid
        cooperationSpace = (view.tag as NotebookItem).isCooperationSpace
        guid?.let { updatePositionsForGuid(it) }
        selectedGuid?.let { updatePositionsForGuid(it) }

        if (Timber.isLoggable(Log.DEBUG, null)) {
            Timber.rawLog(
                Log.DEBUG, null, null,
                "onChildCheckChanged new checked guid = $guid old guid = $selectedGuid flatPos=$flatPos"
            )
        }
        // Toggle: with "X" selected, tapping X clears the selection to null and tapping Y selects
        // "Y"; the listener receives the result either way.
        selectedGuid = if (selectedGuid == guid) null else guid
        notebookOnClickListener.onClick(selectedGuid)
    }

    fun refreshCheckUI(textView: TextView, checked: Boolean) {
        val color = when (checked) {
            true -> R.color.redesign_color_green
            else -> R.color.gray_43
        }
        textView.setTextColor(context.resources.getColor(color))
    }

    /**
     * Applies one opacity to every part of a row, so a DISABLED row fades as a whole.
     */
    fun updateItemViewAlpha(
        alpha: Float,
        icon: ImageView,
        title: TextView,
        noteCount: TextView,
        shareIcon: View,
        descriptionText: TextView,
        arrowContainer: View,
        arrow: ImageView
    ) {
        icon.alpha = alpha
        title.alpha = alpha
        noteCount.alpha = alpha
        shareIcon.alpha = alpha
        descriptionText.alpha = alpha
        arrowContainer.alpha = alpha
        arrow.alpha = alpha
    }

    /**
     * Repaints every visible row that shows this guid. Rows inside collapsed groups are not found,
     * and they pick up the selection when they next bind.
     */
    fun updatePositionsForGuid(guid: String?) {
        val positions = getPositionsFromGuid(guid)
        positions.forEach { position ->
            if (position.flatPos >= 0) {
                notifyItemChanged(position.flatPos)
            }
        }
    }

    /**
     * Child rows share the row layout and binding steps of group rows, with left padding for
     * indentation, a fixed notebook icon and no expand control.
     */
    private fun onBindExpandableChild(
        holder: NotebookViewHolder,
        flatPosition: Int,
        group: ExpandableGroup<*>,
        childIndex: Int
    ) {
        val child = group.items[childIndex] as NotebookItem

        ViewUtil.setPaddingLeft(
            (holder.container),
            context.resources.getDimensionPixelSize(R.dimen.notebook_picker_child_left_padding)
        )
        holder.title.text = child.name

        // As with group rows, a holder keeps its share-count subscription while it shows an equal
        // item.
        if (holder.itemView.tag != child) {
            holder.itemView.tag = child
            holder.shareCountDisposable?.dispose()
            holder.shareCountDisposable = null
        }

        holder.itemView.isEnabled = (child.notebookItemSelectionType ==
            NotebookItemSelectionType.ENABLED)
        updateItemViewAlpha(
            getItemViewAlpha(child.notebookItemSelectionType),
            holder.icon, holder.title, holder.noteCount, holder.shareIcon, holder.descriptionText,
            holder.arrowContainer, holder.arrow
        )

        // Uses the same check rule as group rows.
        val checked = when (selectedGuid) {
            null -> false
            child.guid -> true
            child.remoteGuid -> !child.isCooperationSpace
            else -> false
        }
        refreshCheckUI(holder.title, checked)
        holder.onBindViewHolder(flatPosition, checked)
        holder.setOnChildCheckedListener(this)

        if (holder.shareCountDisposable == null) {
            holder.shareIcon.visibility = View.GONE
            holder.descriptionText.visibility = View.GONE
            holder.shareCountDisposable = account.notebooks().emitNumberOfNotebookShareRecipients(
                child.guid, child.isBusiness || child.isRemote
            )
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe { it ->
                    if (it > 0) {
                        holder.descriptionText.text = it.toString()
                        holder.shareIcon.visibility = View.VISIBLE
                        holder.descriptionText.visibility = View.VISIBLE
                    } else {
                        holder.shareIcon.visibility = View.GONE
                        holder.descriptionText.visibility = View.GONE
                    }
                }
        }

        holder.icon.setImageResource(R.drawable.redesign_vd_notebook)
        // Children never expand, so the whole arrow container is hidden, not only the arrow.
        holder.arrowContainer.visibility = View.GONE
        if (child.noteCount > 0) {
            holder.noteCount.text =
                context.getString(R.string.bracketed, child.noteCount.toString())
            holder.noteCount.visibility = View.VISIBLE
        } else {
            holder.noteCount.visibility = View.GONE
        }
    }

    override fun onBindChildViewHolder(
        holder: NotebookViewHolder,
        flatPosition: Int,
        group: ExpandableGroup<*>,
        childIndex: Int
    ) {
        onBindExpandableChild(
            holder, flatPosition, group, childIndex
        )
    }

    /**
     * viewType is ignored, because every child uses the same row layout.
     */
    override fun onCreateChildViewHolder(parent: ViewGroup, viewType: Int): NotebookViewHolder {
        val view = inflater.inflate(R.layout.notebook_picker_row, parent, false)
        return NotebookViewHolder(view)
    }

    /**
     * Notebook groups inflate the same row layout as children, and these numbers must match
     * getGroupViewType.
     */
    override fun onCreateGroupViewHolder(parent: ViewGroup, viewType: Int): GroupViewHolder {
        return when (viewType) {
            102 ->
                NotebookGroupViewHolder(inflater.inflate(R.layout.notebook_picker_row, parent, false))
            101 ->
                HeaderGroupViewHolder(inflater.inflate(R.layout.notebook_picker_header, parent, false))
            103 ->
                FooterGroupViewHolder(inflater.inflate(R.layout.remove_from_space, parent, false))
            else -> throw NotImplementedError()
        }
    }

    /**
     * Tells the base adapter which view types are group rows, so it creates and binds them through
     * the group methods.
     */
    override fun isGroup(viewType: Int): Boolean {
        return when (viewType) {
            102 -> true
            101 -> true
            103 -> true
            else -> false
        }
    }

    /**
     * Non-notebook groups are ignored, and a notebook group with a null guid throws here through
     * !!.
     */
    override fun onGroupCollapsed(group: ExpandableGroup<*>?) {
        when (group) {
            is ExpandableNotebooks -> {
                expandedWorkspaces.remove(group.groupItem.guid!!)
            }
        }
    }

    /**
     * A notebook group with a null guid throws here through !!.
     */
    override fun onGroupExpanded(group: ExpandableGroup<*>?) {
        when (group) {
            is ExpandableNotebooks -> {
                expandedWorkspaces.add(group.groupItem.guid!!)
            }
        }
    }

    /**
     * positionStart is the flat position of the first child, so the group row sits at
     * positionStart - 1. If its holder is on screen and is a NotebookGroupViewHolder, it is told
     * to expand directly. With no children nothing is inserted and the group callback is skipped,
     * so an empty group never enters expandedWorkspaces.
     */
    override fun onGroupExpanded(positionStart: Int, itemCount: Int) {
        var header = recyclerView.findViewHolderForLayoutPosition(positionStart - 1)
                as? NotebookGroupViewHolder
        header?.expand()
        if (itemCount > 0) {
            notifyItemRangeInserted(positionStart, itemCount)
            expandCollapseListener?.onGroupExpanded(getGroups()[expandableList
                .getUnflattenedPosition(positionStart).groupPos])
        }
    }

    /**
     * After a collapse the children are gone from the expandable list, so the group is found
     * through its own row at positionStart - 1 rather than through the first child's position.
     */
    override fun onGroupCollapsed(positionStart: Int, itemCount: Int) {
        val header = recyclerView.findViewHolderForLayoutPosition(positionStart - 1)
                as? NotebookGroupViewHolder
        header?.collapse()

        if (itemCount > 0) {
            notifyItemRangeRemoved(positionStart, itemCount)
            expandCollapseListener?.onGroupCollapsed(getGroups()[expandableList
                .getUnflattenedPosition(positionStart - 1).groupPos])
        }
    }

    override fun onRestoreInstanceState(savedInstanceState: Bundle?) {
        StateSaver.restoreInstanceState(this, savedInstanceState)
        super.onRestoreInstanceState(savedInstanceState)
    }

    override fun onSaveInstanceState(savedInstanceState: Bundle?) {
        super.onSaveInstanceState(savedInstanceState)
        // A null bundle throws here through !!.
        StateSaver.saveInstanceState(this, savedInstanceState!!)
    }
}

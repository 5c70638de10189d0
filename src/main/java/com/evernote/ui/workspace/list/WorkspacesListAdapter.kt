/*
 * Lists workspaces in a RecyclerView through a base adapter that can carry a header. Each row is a
 * WorkspaceViewHolderItem bound to one WorkspaceDataObject. The row stores that object in its view
 * tag, so one shared click listener can tell which workspace was tapped and open its detail screen
 * through the fragment with request code 9738. List updates are diffed using the guid for identity
 * and the name and counts for content.
 */
package com.evernote.ui.workspace.list

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.VisibleForTesting
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import com.evernote.android.arch.dagger.component.Components
import com.evernote.android.plurals.Plurr
import com.evernote.android.plurals.PlurrComponent
import com.evernote.database.dao.WorkspaceDataObject
import com.evernote.ui.EvernoteFragment
import com.evernote.ui.RecyclerViewHeaderAdapter
import com.evernote.ui.workspace.detail.WorkspaceDetailFragment
import com.obnevio.everconnection.R
import javax.inject.Inject

/**
 * This is the only view type these rows report, whatever their position.
 */
const val TYPE_ITEM = 1

class WorkspacesListAdapter(
    private val fragment: EvernoteFragment,
    workspaceList: List<WorkspaceDataObject>
) : RecyclerViewHeaderAdapter<WorkspaceDataObject>(workspaceList) {

    override fun provideDiffCallback(oldList: List<WorkspaceDataObject>, newList: List<WorkspaceDataObject>): DiffUtil.Callback {
        return WorkspacesDiffCallback(oldList as MutableList<WorkspaceDataObject>,
        newList as MutableList<WorkspaceDataObject>)
    }

    override fun internalGetItemViewType(position: Int): Int {
        return TYPE_ITEM
    }

    override fun internalCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return WorkspaceViewHolderItem(LayoutInflater.from(parent.context).inflate(R.layout.workspace_list_item, parent, false))
    }

    /**
     * One listener serves every row; it depends on bindModel having put the row's
     * WorkspaceDataObject in the view tag before any click.
     */
    val onClickListener = View.OnClickListener { view ->
        val workspaceDataObject = view.tag as WorkspaceDataObject
        fragment.handleFragmentAction(WorkspaceDetailFragment.getWorkspaceIntent(fragment.account, workspaceDataObject.workspace.guid, workspaceDataObject.workspace.name), 9738)
    }

    override fun internalBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The item is read for every position, but only holders of type WorkspaceViewHolderItem
        // get bound to it.
        val item = getItem(position) as WorkspaceDataObject
        if(holder is WorkspaceViewHolderItem) {
            holder.bindModel(item, onClickListener)
        }
    }

    class WorkspacesDiffCallback(private val oldList: List<WorkspaceDataObject>, private val newList: List<WorkspaceDataObject>) : DiffUtil.Callback() {
        override fun getOldListSize(): Int {
            return oldList.size
        }
        override fun getNewListSize(): Int {
            return newList.size
        }
        /**
         * Matching guids mark the same workspace, so DiffUtil can report a move or an in-place
         * change rather than a removal plus an insertion.
         */
        override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
            return oldList[oldItemPosition].workspace.guid == newList[newItemPosition].workspace.guid
        }
        /**
         * Only these four fields are compared, so a change to any other field of the object does
         * not cause the row to rebind.
         */
        override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
            val oldWorkspace = oldList[oldItemPosition]
            val newWorkspace = newList[newItemPosition]
            return oldWorkspace.noteCount == newWorkspace.noteCount
                    && oldWorkspace.notebookCount == newWorkspace.notebookCount
                    && oldWorkspace.workspace.name == newWorkspace.workspace.name
                    && oldWorkspace.memberCount == newWorkspace.memberCount
        }
    }

    @VisibleForTesting(otherwise = VisibleForTesting.PRIVATE)
    inner class WorkspaceViewHolderItem(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val title: TextView = itemView.findViewById(R.id.title)
        private val shareIcon: ImageView = itemView.findViewById(R.id.share_icon)
        private val onlyMeText: TextView = itemView.findViewById(R.id.only_me_text)
        private val descriptionText: TextView = itemView.findViewById(R.id.description)
        @Inject
        lateinit var plurr: Plurr

        /**
         * Plurr is looked up from the fragment's context. If the fragment has no context, plurr
         * stays uninitialized and bindModel skips setting the member text.
         */
        init {
            fragment.context?.run {
                plurr = Components.findAny(this, PlurrComponent::class.java).plurr()
            }
        }
        fun bindModel(workspaceDataObject: WorkspaceDataObject, onClickListener: View.OnClickListener) {
            itemView.tag = workspaceDataObject
            itemView.setOnClickListener(onClickListener)
            title.text = workspaceDataObject.workspace.name
            // For example, memberCount 3 shows the share icon and the plural member text with N
            // set to "3". A count of 1 or 0 shows the only-me label and hides the description
            // instead.
            if (workspaceDataObject.memberCount > 1) {
                // shared workspace
                shareIcon.visibility = View.VISIBLE
                onlyMeText.visibility = View.GONE
                // The init block may have left plurr unset, and reading an unset lateinit property
                // would throw.
                if (this::plurr.isInitialized) {
                    descriptionText.text = plurr.format(R.string.plural_x_members, "N", workspaceDataObject.memberCount.toString())
                }
                descriptionText.visibility = View.VISIBLE
            } else {
                shareIcon.visibility = View.GONE
                onlyMeText.visibility = View.VISIBLE
                descriptionText.visibility = View.GONE
            }
        }
    }
}

/*
 * Shows workspace members in a RecyclerView, with one row per Viewer holding an avatar, name,
 * email and a read-only privilege spinner. The fragment fills the first list through
 * notifyDataSetChangedFirst before it attaches the adapter. Later lists go through
 * notifyDataSetChanged, which diffs the old list against the new one and sends only the changes.
 * Each view holder gets its own permissions adapter when it is created, and bindModel refreshes
 * the row for each position.
 */
package com.evernote.ui.workspace.members

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Spinner
import android.widget.TextView
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import com.evernote.client.AppAccount
import com.evernote.edam.space.WorkspacePrivilegeLevel
import com.evernote.sharing.PermissionsAdapter
import com.evernote.ui.avatar.AvatarImageView
import com.evernote.ui.avatar.Viewer
import com.obnevio.everconnection.R

class WorkspaceMembersAdapter(
    private val account: AppAccount,
    private var viewers: List<Viewer>
) : RecyclerView.Adapter<WorkspaceMembersAdapter.MembersViewHolder>() {

    override fun getItemCount() = viewers.size

    fun notifyDataSetChanged(newViewers: List<Viewer>) {
        // The old list is kept for the diff callback. viewers is replaced before dispatch, so the
        // rebinds caused by the updates read the new list.
        val oldViewers = viewers
        viewers = newViewers
        // The true flag makes DiffUtil detect moves, so a member whose position changed is
        // reported as a move rather than a removal and an insertion.
        val diffResult = DiffUtil.calculateDiff(object : DiffUtil.Callback() {
            override fun getOldListSize() = oldViewers.size

            override fun getNewListSize() = newViewers.size

            // Two rows are the same item when their user ids match, so a member whose privilege or
            // photo changes is updated in place.
            override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int) =
                oldViewers[oldItemPosition].mUserId == newViewers[newItemPosition].mUserId

            // Contents compare every field that bindModel displays, so a change to any one of them
            // rebinds that row.
            override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int) =
                oldViewers[oldItemPosition].mUserId == newViewers[newItemPosition].mUserId
                    && oldViewers[oldItemPosition].mPhotoUrl == newViewers[newItemPosition].mPhotoUrl
                    && oldViewers[oldItemPosition].mPrivilege == newViewers[newItemPosition].mPrivilege
                    && oldViewers[oldItemPosition].mUserInfo == newViewers[newItemPosition].mUserInfo
                    && oldViewers[oldItemPosition].mEmailInfo == newViewers[newItemPosition].mEmailInfo
        }, true)
        diffResult.dispatchUpdatesTo(this)
    }

    /**
     * The fragment calls this only while recyclerView.adapter is null. No rows are bound yet, and
     * attaching the adapter afterwards makes the list read this data without any notification.
     */
    fun notifyDataSetChangedFirst(newViewers: List<Viewer>) {
        viewers = newViewers
    }

    override fun onBindViewHolder(holder: MembersViewHolder, position: Int) =
        holder.bindModel(account, viewers[position], position)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MembersViewHolder =
        MembersViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.sharing_access_row, parent, false))

    class MembersViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val avatarImageView: AvatarImageView
        val nameText: TextView
        val emailText: TextView
        val permissionsSpinner: Spinner
        val pendingText: TextView
        val divider: View

        init {
            // The !! calls make a missing view id in sharing_access_row throw when the holder is
            // created, not later when it is bound.
            avatarImageView = itemView.findViewById(R.id.avatar)!!
            nameText = itemView.findViewById(R.id.name)!!
            emailText = itemView.findViewById(com.google.firebase.icing.R.id.email)!!
            permissionsSpinner = itemView.findViewById(R.id.permissions_spinner)!!
            pendingText = itemView.findViewById(R.id.permissions_pending)!!
            divider = itemView.findViewById(R.id.horizontal_rule)!!
            // The spinner gets its adapter once per holder, so binding only changes its selection,
            // visibility and enabled state.
            PermissionsAdapter(itemView.context, true).apply {
                setSpinner(permissionsSpinner)
                permissionsSpinner.adapter = this
            }
        }

        fun bindModel(account: AppAccount, viewer: Viewer, position: Int) {
            val context = itemView.context
            avatarImageView.setUrl(viewer.mPhotoUrl)
            // The signed-in account's own row uses member_self and every other row uses
            // member_other. Both strings format mUserInfo.
            if (viewer.mUserId == account.userId) {
                nameText.text = context.getString(R.string.member_self, viewer.mUserInfo)
            } else {
                nameText.text = context.getString(R.string.member_other, viewer.mUserInfo)
            }
            nameText.visibility = if (viewer.mUserInfo != null) View.VISIBLE else View.GONE
            emailText.text = viewer.mEmailInfo
            emailText.visibility = if (viewer.mEmailInfo != null) View.VISIBLE else View.GONE
            // Only privileges from READ through EDIT_AND_MANAGE show the spinner. The row index is
            // the privilege minus one, so a privilege of 2 selects row 1. Any other value hides
            // the spinner.
            if (viewer.mPrivilege >= WorkspacePrivilegeLevel.READ.value &&
                viewer.mPrivilege <= WorkspacePrivilegeLevel.EDIT_AND_MANAGE.value
            ) {
                permissionsSpinner.visibility = View.VISIBLE
                permissionsSpinner.setSelection(viewer.mPrivilege - 1)
            } else {
                permissionsSpinner.visibility = View.GONE
            }
            // The spinner is disabled for every row, so the list shows privileges but cannot
            // change them.
            permissionsSpinner.isEnabled = false
            pendingText.visibility = View.GONE
            // INVISIBLE keeps the divider's space on the top row, so that row stays the same
            // height as the others.
            divider.visibility = if (position == 0) View.INVISIBLE else View.VISIBLE
        }
    }
}

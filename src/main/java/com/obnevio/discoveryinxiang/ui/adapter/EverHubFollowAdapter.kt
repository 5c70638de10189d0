/*
 * Backs a RecyclerView list of users followed by one footer row. Callers page data in with addData
 * or replace it with resetData, and both set mHasMore, which the footer holder receives on bind.
 * Positions below mData.size are user rows bound by EverHubFollowHolder, and the single slot just
 * past them is the footer. With no users the list shows nothing, not even the footer.
 */
package com.obnevio.discoveryinxiang.ui.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.LayoutRes
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.evernote.ui.HomePageActivity
import com.sina.weibo.sdk.utils.UIUtils
import com.obnevio.discoveryinxiang.model.EverHubFollowUser
import com.obnevio.discoveryinxiang.ui.EverHubFollowButton
import com.obnevio.discoveryinxiang.ui.item.NoteFeedsBtmDescHolder
import com.obnevio.everconnection.R
import kotlinx.android.extensions.LayoutContainer

class EverHubFollowAdapter  : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    private var mData: ArrayList<EverHubFollowUser> = ArrayList()
    /**
     * Whether more pages can be loaded; handed to the footer holder each time it is bound.
     */
    private  var mHasMore = true

    companion object {
        const val VIEW_TYPE_ITEM  = 1
        const val VIEW_TYPE_FOOTER  = 2
    }

    /**
     * Notifies only the appended range: with 10 users and 5 new ones the insert covers positions
     * 10..14. The footer moves to 15, and loadMoreFinished then rebinds it with the new flag.
     */
    fun addData(users: List<EverHubFollowUser>, hasMore:Boolean) {
        mData.addAll(users)
        notifyItemRangeInserted(mData.size - users.size, users.size)
        loadMoreFinished(hasMore)
    }

    /**
     * Redraws everything at once, so the footer picks up the new flag without a separate refresh.
     */
    fun resetData(follower: ArrayList<EverHubFollowUser>, hasMore:Boolean) {
        mData.clear()
        mData.addAll(follower)

        mHasMore = hasMore
        notifyDataSetChanged()
    }

    /**
     * Returns the backing list itself, so changes made through it are not announced to the
     * RecyclerView.
     */
    val data: ArrayList<EverHubFollowUser>
        get() = mData
    /**
     * Adds one slot for the footer only when users exist: 3 users give 4 items, and 0 users give
     * 0.
     */
    override fun getItemCount(): Int {
        return if (mData.size == 0) {
            0
        } else {
            mData.size + 1
        }
    }

    /**
     * Stores the flag and rebinds the last position, which is the footer whenever data exists.
     */
    fun loadMoreFinished(hasMore:Boolean) {
        mHasMore = hasMore
        notifyItemChanged(itemCount - 1)
    }

    private fun getItemView(parent: ViewGroup, @LayoutRes layoutResId: Int): View {
        val context = parent.context
        val layoutInflater = LayoutInflater.from(context)
        return layoutInflater.inflate(layoutResId, parent, false)
    }

    /**
     * Positions 0..size-1 are users, and the remaining slot at index size is the footer.
     */
    override fun getItemViewType(position: Int): Int {
        return if (mData.size > 0 && position < mData.size) {
            VIEW_TYPE_ITEM
        } else {
            VIEW_TYPE_FOOTER
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return if (viewType == VIEW_TYPE_ITEM) {
            EverHubFollowHolder(getItemView(parent, R.layout.item_ever_hub_follow))
        } else {
            NoteFeedsBtmDescHolder(getItemView(parent, R.layout.note_feeds_btm_desc), R.string.ever_hub_loading, R.string.ever_hub_follow_no_more)
        }
    }

    /**
     * Dispatches on the holder's class rather than the view type: user rows get their item, and
     * the footer gets mHasMore.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is EverHubFollowHolder) {
            holder.bind(mData[position])
        } else if (holder is NoteFeedsBtmDescHolder) {
            holder.onBindViewHolder(mHasMore)
        }
    }

    class EverHubFollowHolder(override val containerView: View) : RecyclerView.ViewHolder(containerView),
        LayoutContainer {
        /**
         * Looks each view up on every bind. The description is hidden when the introduction is
         * null or empty, so rows without one collapse. The avatar loads through Glide with a
         * placeholder and corners rounded by 22dp converted to pixels. Tapping it opens the home
         * page only when blogUser is present. The follow button gets both follow flags and both
         * ids, and it is hidden on the viewer's own row.
         */
        fun bind(item: EverHubFollowUser) {
            containerView.findViewById<TextView>(R.id.tv_name).text = item.blogUser?.nickname
            containerView.findViewById<TextView>(R.id.tv_desc)?.let {
                it.text = item.blogUser?.introduction
                val text = it.text
                if (text != null && text.isNotEmpty()) {
                    it.visibility = View.VISIBLE
                } else {
                    it.visibility = View.GONE
                }
            }
            val avatar = containerView.findViewById<ImageView>(R.id.iv_avatar)
            Glide.with(avatar.context)
                .load(item.blogUser?.avatarUrl)
                .apply(RequestOptions()
                    .placeholder(R.drawable.ic_list_avatar)
                    .transforms(
                        RoundedCorners(UIUtils.dip2px(22, avatar.context))
                    )
                )
                .into(avatar)
            avatar.setOnClickListener {
                item.blogUser?.let {
                    HomePageActivity.start(avatar.context, it.userId)
                }
            }

            val followButton = containerView.findViewById<EverHubFollowButton>(R.id.btn_follow)
            followButton.setStateByFollowState(item.isFollowing,
                item.isFollowed,
                item.blogUser?.encryptedUserId,
                item.blogUser?.userId?.toString())

            followButton.visibility = if (item.isViewer) View.GONE else View.VISIBLE
        }
    }
}

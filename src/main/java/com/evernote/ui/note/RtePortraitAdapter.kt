/*
 * Binds UserInfo entries to circular avatar views for the portrait strip. The list is a public
 * mutable property that NoteRtePortraitFragment edits directly before calling
 * notifyDataSetChanged. There is one view type. A user without an id is drawn as a tinted visitor
 * icon. Otherwise the avatar URL is loaded with Glide. netWorkAvailable together with each user's
 * status decides whether an avatar is drawn opaque or faded.
 */
package com.evernote.ui.note

import android.content.Context
import android.graphics.Color
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.evernote.android.ce.event.AwarenessStatus
import com.evernote.android.ce.event.UserInfo
import com.evernote.android.multishotcamera.util.ViewUtil
import com.evernote.widget.CircleImageView
import com.obnevio.everconnection.R
import timber.log.Timber
import java.util.ArrayList

class RtePortraitAdapter(private val context: Context) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    var itemClickListener: ItemClickListener? = null
    /**
     * Shared with the fragment, which replaces or mutates it in place. Callers must notify the
     * adapter after each change.
     */
    var list: MutableList<UserInfo> = ArrayList()
    /**
     * Set by the fragment's connectivity receiver. While false, every avatar is drawn faded.
     */
    var netWorkAvailable: Boolean = true

    interface ItemClickListener {
        fun click(position: Int)
    }

    /**
     * Holders are recycled, so each branch resets both the color filter and the visitor icon
     * visibility left from a previous binding.
     */
    fun bindNormalHolder(holder: ViewNormalHolder, position: Int) {
        val info = list[position]
        if (info.userID == null) {
            if (Timber.isLoggable(Log.DEBUG, null)) {
                Timber.rawLog(Log.DEBUG, null, null, "###### bindNormalHolder userID = NUll")
            }
            // Color.parseColor throws IllegalArgumentException for a color string it cannot parse.
            holder.portrait.setColorFilter(Color.parseColor(info.color))
            holder.portraitVisitor.visibility = View.VISIBLE
        } else {
            if (Timber.isLoggable(Log.DEBUG, null)) {
                Timber.rawLog(Log.DEBUG, null, null, "###### bindNormalHolder userID = ${info.avatarUrl}")
            }
            holder.portrait.setColorFilter(null)
            holder.portraitVisitor.visibility = View.GONE
            // Images are requested at 24 dp square, with the visitor drawable shown until loading
            // finishes.
            Glide.with(context)
                    .load(info.avatarUrl)
                    .override(ViewUtil.dpToPixels(context, 24f), ViewUtil.dpToPixels(context, 24f))
                    .placeholder(R.drawable.ic_visit_avator)
                    .into(holder.portrait)
        }
        holder.portrait.setBorderColor(Color.parseColor(info.color))
        // An avatar is opaque only when the network is up and the status equals the ON_LINE
        // ordinal. Any other status is drawn at 20% alpha.
        if (netWorkAvailable && info.status == AwarenessStatus.ON_LINE.ordinal) {
            holder.portrait.alpha = 1f
        } else {
            holder.portrait.alpha = 0.2f
        }
        // The position is read when the click happens, so it stays correct after the list shifts.
        holder.itemView.setOnClickListener { itemClickListener?.click(holder.adapterPosition) }
    }

    class ViewNormalHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var portrait: CircleImageView = itemView.findViewById(R.id.portrait)
        var portraitVisitor: ImageView = itemView.findViewById(R.id.portraitVisitor)
    }

    override fun getItemCount(): Int {
        return list.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The cast holds because onCreateViewHolder only ever creates ViewNormalHolder.
        bindNormalHolder(holder as ViewNormalHolder, position)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.item_rte_portrait, parent, false)
        return ViewNormalHolder(view)
    }
}

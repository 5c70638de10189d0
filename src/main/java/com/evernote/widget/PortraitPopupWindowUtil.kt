/*
 * Builds a popup that lists users and shows it as a dropdown under an anchor view.
 * showPortraitDetailPopup inflates the layout, sets a header from the user count, and attaches a
 * PopupAdapter that holds the given list. It then shows a focusable PopupWindow of fixed dp size.
 * PopupAdapter binds each UserInfo row: a null userID decides the avatar tint, image and visitor
 * badge, and userType and name decide the label.
 */
package com.evernote.widget

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.PopupWindow
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.evernote.android.ce.event.AwarenessUserType
import com.evernote.android.ce.event.UserInfo
import com.evernote.android.multishotcamera.util.ViewUtil
import com.obnevio.everconnection.R

class PortraitPopupWindowUtil {
    companion object {
        fun showPortraitDetailPopup(context: Context, anchorView: View, list: MutableList<UserInfo>): PopupWindow {
            val layout = LayoutInflater.from(context).inflate(R.layout.popup_layout_portrait_detail, null, false)
            // The count is passed as a string, so a list of 3 users puts "3" into the format.
            layout.findViewById<TextView>(R.id.portraitPopupText).text = context.getString(R.string.note_history_popup_tip, list.size.toString())
            val recyclerView = layout.findViewById<RecyclerView>(R.id.portraitPopupRV)
            recyclerView.layoutManager = LinearLayoutManager(context).apply {
                orientation = LinearLayoutManager.VERTICAL
            }
            recyclerView.adapter = PopupAdapter(context)
            (recyclerView.adapter as PopupAdapter).list = list

            // The size is 220dp by 252dp, and the true flag makes the popup focusable.
            val pw = PopupWindow(layout, ViewUtil.dpToPixels(context, POPUP_WIDTH.toFloat()), ViewUtil.dpToPixels(context, POPUP_HEIGHT.toFloat()), true)
            pw.setBackgroundDrawable(ColorDrawable(0))
            pw.isOutsideTouchable = true
            pw.isTouchable = true
            // The x offset lines the popup up with the anchor's right edge. For example, at
            // density 1 with a 300px anchor, the offset is 101px, so the 220px popup ends 21px
            // past that edge.
            pw.showAsDropDown(anchorView, anchorView.width - ViewUtil.dpToPixels(context, 199.toFloat()), ViewUtil.dpToPixels(context, 0.toFloat()))
            return pw
        }

        const val POPUP_HEIGHT: Int = 252
        const val POPUP_WIDTH: Int = 220
    }

    class PopupAdapter(val context: Context): androidx.recyclerview.widget.RecyclerView.Adapter<androidx.recyclerview.widget.RecyclerView.ViewHolder>() {
        /**
         * Assignment stores the caller's list reference, so later changes to that list show up in
         * the adapter.
         */
        var list: MutableList<UserInfo> = mutableListOf()
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): androidx.recyclerview.widget.RecyclerView.ViewHolder {
            val holderView = LayoutInflater.from(context).inflate(R.layout.item_popup_layout_portrait_detail, parent, false)
            return ViewNormalHolder(holderView)
        }

        override fun onBindViewHolder(holder: androidx.recyclerview.widget.RecyclerView.ViewHolder, position: Int) {
            // The cast holds because onCreateViewHolder only creates ViewNormalHolder.
            val normalHolder: ViewNormalHolder = holder as ViewNormalHolder
            bindNormalHolder(normalHolder, position)
        }

        override fun getItemCount(): Int {
            return list.size
        }

        class ViewNormalHolder(itemView: View): androidx.recyclerview.widget.RecyclerView.ViewHolder(itemView) {
            var portrait: CircleImageView = itemView.findViewById(R.id.portraitImg)
            var nickName: TextView = itemView.findViewById(R.id.nickName)
            var portraitVisitor: ImageView = itemView.findViewById(R.id.portraitVisitor)
        }

        fun bindNormalHolder(holder: ViewNormalHolder, position: Int) {
            val info: UserInfo = list[position]
            // A null userID marks a visitor: no image is loaded, the avatar is tinted with
            // info.color, and the badge is shown. Color.parseColor throws on a color string it
            // cannot read.
            if (info.userID == null) {
                //访客
                holder.portrait.setColorFilter(Color.parseColor(info.color))
                holder.portraitVisitor.visibility = View.VISIBLE
            } else {
                // Holders are recycled, so the tint and badge from an earlier visitor row must be
                // cleared here.
                holder.portrait.setColorFilter(null)
                holder.portraitVisitor.visibility = View.GONE
                Glide.with(context).load(info.avatarUrl).placeholder(R.drawable.ic_profile_default).into(holder.portrait)
            }
            holder.portrait.setBorderColor(Color.parseColor(info.color))
            // The label follows a fixed precedence: anonymous type gives the visitor string, an
            // empty name gives the fallback string, and otherwise the name is shown.
            if (info.userType == AwarenessUserType.ANONYMITY.ordinal) {
                //访客
                holder.nickName.text = context.getString(R.string.note_history_popup_item_visitor_name)
            } else if (TextUtils.isEmpty(info.name)) {
                holder.nickName.text = context.getString(R.string.note_history_popup_item_yx_name)
            } else {
                holder.nickName.text = info.name
            }
            holder.itemView.setOnClickListener {
            }
        }
    }
}

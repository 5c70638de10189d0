/*
 * Shows a row of up to four user avatars, where the last slot becomes a count tile once the list
 * holds four or more entries. onCreateViewHolder and onBindViewHolder both branch on
 * getItemViewType, so each position gets a matching holder class. Normal rows either tint a
 * visitor avatar with the user's color, load a known avatarUrl through Glide, or fetch the profile
 * over HTTP. The response writes avatarUrl and name back into the matching list entries and
 * refreshes the adapter, so the next bind takes the Glide branch. Clicks on either kind of row
 * pass the adapter position to itemClickListener.
 */
package com.evernote.ui.note.noteversion

import android.content.Context
import android.graphics.Color
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.evernote.android.ce.event.UserInfo
import com.evernote.client.AppAccount
import com.evernote.ui.note.bean.PortraitDataBean
import com.evernote.widget.CircleImageView
import com.evernote.util.accountManager
import com.google.gson.Gson
import com.obnevio.everconnection.R
import com.obnevio.httprequest.HttpRequest
import com.obnevio.httprequest.response.HttpRequestResponse
import timber.log.Timber

/**
 * Caps the visible slots; the slot at index MAX_PORTRAIT - 1 is the count tile.
 */
const val MAX_PORTRAIT = 4

class ItemHistoryPortraitAdapter(private val context: Context) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

  enum class ITEM_TYPE {
    NORMAL,
    MORE
  }

  /**
   * requestPortrait's response edits entries in place rather than replacing them.
   */
  var list: MutableList<UserInfo> = ArrayList()
  var itemClickListener: ItemClickListener? = null

  interface ItemClickListener {
    fun click(position: Int)
  }

  class ViewNormalHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    var portrait: CircleImageView = itemView.findViewById(R.id.portrait)
    var portraitVisitor: ImageView = itemView.findViewById(R.id.portraitVisitor)
  }

  class ViewMoreHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    var portrait: ImageView = itemView.findViewById(R.id.portrait)
    var moreCount: TextView = itemView.findViewById(R.id.moreCount)
  }

  fun bindMoreHolder(holder: ViewMoreHolder, position: Int) {
    // Shows the full list size, not the number hidden, so six users show "6" beside three avatars.
    holder.moreCount.text = "${list.size}"
    // click
    holder.portrait.setOnClickListener {
      Log.d("lxm", "click position = $position")
      itemClickListener?.click(position)
    }
  }

  fun bindNormalHolder(holder: ViewNormalHolder, position: Int) {
    val item = list[position]
    // A null userID marks a visitor: the avatar is tinted with the user's color and the visitor
    // overlay shown.
    if (item.userID == null) {
      holder.portrait.setColorFilter(Color.parseColor(item.color))
      holder.portraitVisitor.visibility = View.VISIBLE
    } else {
      // Tint and overlay are reset because a holder may be recycled from a visitor row.
      holder.portrait.setColorFilter(null)
      holder.portraitVisitor.visibility = View.GONE
      // With no URL yet, the image is left as bound until the profile response fills avatarUrl and
      // triggers a rebind.
      if (item.avatarUrl == null) {
        // 请求头像
        requestPortrait(item.userID!!)
      } else Glide.with(context).load(item.avatarUrl).placeholder(R.drawable.ic_profile_default).into(holder.portrait)
    }
    holder.portrait.borderColor = Color.parseColor(item.color)
    // click
    holder.portrait.setOnClickListener {
      Log.d("lxm", "click position = $position")
      itemClickListener?.click(position)
    }
  }

  override fun getItemCount(): Int {
    //  MORE + Normal
    return if (list.size < MAX_PORTRAIT) list.size else MAX_PORTRAIT
  }

  override fun getItemViewType(position: Int): Int {
    // Only index 3 is MORE, and with fewer than four items that index never exists, so every row
    // is normal.
    return if (position + 1 == MAX_PORTRAIT) {
      ITEM_TYPE.MORE.ordinal
    } else {
      ITEM_TYPE.NORMAL.ordinal
    }
  }

  override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
    val type = getItemViewType(position)
    if (type == ITEM_TYPE.NORMAL.ordinal) {
      bindNormalHolder(holder as ViewNormalHolder, position)
    } else if (type == ITEM_TYPE.MORE.ordinal) {
      bindMoreHolder(holder as ViewMoreHolder, position)
    }
  }

  override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
    return if (viewType == ITEM_TYPE.MORE.ordinal) {
      val moreView = LayoutInflater.from(context).inflate(R.layout.item_version_history_child_more, parent, false)
      ViewMoreHolder(moreView)
    } else {
      val contact = LayoutInflater.from(context).inflate(R.layout.item_version_history_portrait_child, parent, false)
      ViewNormalHolder(contact)
    }
  }

  fun requestPortrait(uid: String) {

    // Auth token and service base URL both come from the current account; the call runs
    // asynchronously and returns at once.
    val account: AppAccount = accountManager().account
    var authToken = account.info().authToken
    HttpRequest.getInstance()
      .get()
      .header("auth", authToken)
      .param("userId", uid)
      .url(account.info().serviceUrl + "/third/profile/public/restful/public-user-profile")
      .enqueue(object : HttpRequestResponse() {
        override fun onFailure(statusCode: Int, error: String) {
          Timber.d { "!!!! error == $error" }
        }

        override fun onSuccess(statusCode: Int, response: String) {
          val dataBean = Gson().fromJson(response, PortraitDataBean::class.java)
          val userProfile: PortraitDataBean.UserProfile? = dataBean.userProfile
          userProfile?.apply {
            // Compares the string form of the profile's userId with each entry's userID, so
            // duplicate entries for one user are all updated.
            val matchingUsers = list.asSequence().map { if (userId.toString() == it.userID) it else null }.filterNotNull().toList()
            matchingUsers.forEach { user ->
              user.avatarUrl = avatarUrl
              user.name = nickname
              // Rebinding after avatarUrl is set lets bindNormalHolder load the image instead of
              // requesting again.
              notifyDataSetChanged()
            }
          }

        }
      })
  }
}

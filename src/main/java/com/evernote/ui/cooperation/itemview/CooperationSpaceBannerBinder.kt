/*
 * Shows a single-text banner bean as a RecyclerView row with a text line, a close icon and a
 * details link, and passes taps to an optional listener. The binder inflates the row, and
 * onBindViewHolder hands each item to the holder, which sets the text through C2tUtil and sets
 * both click handlers again on every bind. With a null listener, both taps do nothing.
 */
package com.evernote.ui.cooperation.itemview

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.obnevio.c2t.C2tUtil
import com.obnevio.c2t.bean.C2tSingleTextBean
import com.obnevio.everconnection.R
import kotlinx.android.extensions.LayoutContainer
import me.drakeet.multitype.ItemViewBinder

/**
 * 协作空间 banner 的 itembinder 布局
 */
class CooperationSpaceBannerBinder(val onClickListener: OnClickListener?) :
    ItemViewBinder<C2tSingleTextBean, CooperationSpaceBannerBinder.ItemHolder>() {

    override fun onBindViewHolder(holder: ItemHolder, item: C2tSingleTextBean) {
        holder.bind(item)
    }

    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): ItemHolder {
        // The row is inflated from the parent's context with attachToRoot false, because
        // RecyclerView attaches the row itself; the inflater argument is not used.
        return ItemHolder(
            LayoutInflater.from(parent.context)
                .inflate(R.layout.cooperation_space_banner_item, parent, false)
        )
    }

    inner class ItemHolder(override val containerView: View) :
        RecyclerView.ViewHolder(containerView), LayoutContainer {

        fun bind(item: C2tSingleTextBean?) {
            containerView.findViewById<ImageView>(R.id.iv_banner_close).setOnClickListener {
                onClickListener?.onClickClose()
            }
            containerView.findViewById<TextView>(R.id.tv_banner_content).text = C2tUtil.getC2tConfigText(item)
            // The URL is read at tap time from the item captured in this bind; a null item or a
            // null or blank URL skips the callback.
            containerView.findViewById<TextView>(R.id.tv_banner_detail).setOnClickListener {
                val url = item?.url
                if (!url.isNullOrBlank()) {
                    onClickListener?.onClickMoreDetails(url)
                }
            }
        }
    }

    interface OnClickListener {
        /**
         * 点击查看详情
         */
        fun onClickMoreDetails(url: String)

        /**
         * 点击了关闭按钮
         */
        fun onClickClose()
    }
}

/*
 * Shows a horizontally scrolling row of share channels inflated from a layout, sizing each entry
 * so that a little over five fit across the screen. Construction inflates the row, then initView
 * computes resetWidth and makes this view the click listener of each inflated child. Extra
 * channels added later carry their own click lambdas instead. A tap on a built-in channel becomes
 * a channel plus two tag strings, which mShareBlock turns into a ShareInfo that is passed to
 * ShareUtils only when the context is an Activity.
 */
package com.obnevio.discoveryinxiang.ui

import android.app.Activity
import android.content.Context
import android.content.res.Configuration
import android.graphics.Bitmap
import android.provider.MediaStore
import android.util.AttributeSet
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.HorizontalScrollView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import com.evernote.android.permission.Permission
import com.evernote.android.permission.PermissionManager
import com.evernote.share.channels.ShareChannels
import com.evernote.share.model.ShareInfo
import com.obnevio.discoveryinxiang.util.EverHubUtil
import com.obnevio.everconnection.R
import com.obnevio.share.utils.ShareUtils
import kotlin.math.roundToInt
import kotlin.properties.Delegates
import kotlin.ranges.coerceAtLeast
import org.jetbrains.anko.dip
import org.jetbrains.anko.textResource

class ScrollShareView : HorizontalScrollView, View.OnClickListener {

    /**
     * Per-item minimum width in pixels. Reading it before resetChildWidth runs throws, which the
     * constructor avoids by calling initView.
     */
    private var resetWidth: Int by Delegates.notNull()

    /**
     * Builds the ShareInfo for a tapped channel from the channel, action and target strings. While
     * it is null, taps on built-in channels do nothing.
     */
    @JvmField
    var mShareBlock: ((ShareChannels, String?, String?) -> ShareInfo)? = null

    constructor(context: Context) : this(context, null)

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    /**
     * Inflation must come before initView, which looks up ll_share among the inflated children.
     */
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        val layoutLoad = LayoutInflater.from(this.getContext())
        layoutLoad.inflate(R.layout.scroll_share, this, true)
        initView()
    }

    /**
     * Creates a styled TextView with the icon above the label and inserts it into ll_share at
     * index pos. Its width is the larger of resetWidth and the measured label width, so long
     * labels keep their full width. The click goes straight to clickEvent, not through onClick.
     */
    fun addExtraChannel(@StringRes nameRes: Int, @DrawableRes iconRes: Int, pos: Int, clickEvent: (View) -> Unit) {
        TextView(context).apply {
            setTextAppearance(context, R.style.style_ever_hub_share_channel)
            layoutParams =
                    LinearLayout.LayoutParams(
                        resetWidth.coerceAtLeast(this.paint.measureText(resources.getString(nameRes)).toInt()),
                        ViewGroup.LayoutParams.WRAP_CONTENT)
            gravity = Gravity.CENTER
            textResource = nameRes
            // Bounds are set to the drawable's intrinsic size because setCompoundDrawables does
            // not size the drawable itself.
            resources.getDrawable(iconRes).run {
                setBounds(0, 0, intrinsicWidth, this.intrinsicHeight)
                setCompoundDrawables(null, this, null, null)
            }
            setOnClickListener { clickEvent(it) }
        }.let {
            findViewById<LinearLayout>(R.id.ll_share).addView(it, pos)
        }
    }

    /**
     * @param shareTitle 保存到相册的图片名称
     * @param clickEvent 这里返回保存的图片对象Bitmap
     */
    fun addSaveAlbumChannel(shareTitle: String?, clickEvent: () -> Bitmap?) {
        // When storage permission is missing, the tap only requests it and saves nothing, so the
        // user must tap again after granting it.
        addExtraChannel(R.string.ever_hub_save_to_album, R.drawable.ic_share_save_album, 5) {
            if (!PermissionManager.instance().hasPermission(Permission.STORAGE)) {
                PermissionManager.instance().askForPermissionAsync(Permission.STORAGE)
            } else {
                EverHubUtil.showLoading(context, R.string.ever_hub_saving, true, null)
                // clickEvent runs on the calling thread while the saving indicator is shown. A
                // null bitmap ends the action after the indicator is dismissed.
                val bitmap = clickEvent.invoke()
                EverHubUtil.dismissLoading()
                bitmap?.apply {
                    // The completion dialog's callback finishes the activity it receives, if there
                    // is one.
                    EverHubUtil.showLoading(context, R.string.ever_hub_saved_to_album, false) { activity ->
                        activity?.finish()
                    }
                    // Fall back to a default title when none is given or it is too long
                    val title = if (shareTitle == null || shareTitle.length > 50) "印象识堂" else shareTitle
                    // The chosen title is stored as both the image title and its description.
                    MediaStore.Images.Media.insertImage(context.contentResolver, this, title, title)
                }
            }
        }
    }

    /**
     * Only children present in the inflated layout get this view as their listener.
     */
    fun initView() {
        resetChildWidth()
        findViewById<LinearLayout>(R.id.ll_share).apply {
            val childCount = childCount
            if (childCount > 0) {
                for (i in 0 until childCount) {
                    getChildAt(i).setOnClickListener(this@ScrollShareView)
                }
            }
        }
    }

    /**
     * Maps the tapped view's id to a channel plus action and target tags. A null view or an
     * unknown id leaves channel null, and the tap is ignored. A null ShareInfo from the callback
     * also stops the share.
     */
    override fun onClick(v: View?) {
        val channel: ShareChannels?
        val action: String?
        val target: String?
        val idRs = v?.id
        if (idRs != null && idRs == R.id.tv_share_wechat) {
            channel = ShareChannels.WECHAT
            action = "click_share_wechat"
            target = "weixin"
        } else if (idRs != null && idRs == R.id.tv_share_moment) {
            channel = ShareChannels.MOMENTS
            action = "click_share_moment"
            target = "pengyouquan"
        } else if (idRs != null && idRs == R.id.tv_share_weibo) {
            channel = ShareChannels.WEIBO
            action = "click_share_weibo"
            target = "weibo"
        } else if (idRs != null && idRs == R.id.tv_share_qq) {
            channel = ShareChannels.QQ
            action = "click_share_qq"
            target = "qq"
        } else if (idRs != null && idRs == R.id.tv_share_qzone) {
            channel = ShareChannels.QZONE
            action = "click_share_qzone"
            target = "qzone"
        } else {
            channel = null
            action = null
            target = null
        }
        if (channel != null) {
            val info = mShareBlock?.invoke(channel, action, target)
            if (info != null) {
                shareDiversion(context, info, channel)
            }
        }
    }

    override fun onConfigurationChanged(newConfig: Configuration?) {
        super.onConfigurationChanged(newConfig)
        // The screen width can change with the configuration, so every child's width is
        // recomputed.
        resetChildWidth()
    }

    fun resetChildWidth() {
        // Screen width minus 13dp on each side, divided by 5.4. For example, at 1080px wide and
        // density 3, dip(13) is 39, and (1080 - 78) / 5.4 ≈ 185.6, which rounds to 186px.
        resetWidth = ((resources.displayMetrics.widthPixels - context.dip(13) * 2) / 5.4).roundToInt()
        findViewById<LinearLayout>(R.id.ll_share).apply {
            val childCount = childCount
            if (childCount > 0) {
                for (i in 0 until childCount) {
                    getChildAt(i).apply {
                        // Only TextView children are resized. Each keeps at least its measured
                        // text width, so a label wider than resetWidth sets its own width.
                        if (this is TextView) {
                            val view = this
                            layoutParams = layoutParams.apply {
                                width = resetWidth.coerceAtLeast(
                                    view.paint.measureText(view.text.toString()).toInt())
                            }
                        }
                    }
                }
            }
        }
    }

    fun setShareBlock(shareBlock: ((ShareChannels, String?, String?) -> ShareInfo)?) {
        mShareBlock = shareBlock
    }

    fun shareDiversion(ctx: Context?, shareInfo: ShareInfo, shareChannels: ShareChannels) {
        // Shares only when the context is an Activity. Otherwise it returns without any feedback.
        if (ctx == null || ctx !is Activity) {
            return
        }
        ShareUtils.getInstance().shareDiversion(ctx, shareChannels, shareInfo)
    }

}

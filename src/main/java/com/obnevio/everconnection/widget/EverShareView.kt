/*
 * Shows a horizontally scrolling row of share-channel buttons and turns a tap into a share. A
 * click maps the tapped view to a ShareChannels value, an event name and a platform string, then
 * asks the caller's share block for a ShareInfo. That ShareInfo goes to ShareUtils only when
 * shareEnable is set and the context is an Activity. An optional album button saves a
 * caller-rendered bitmap to the device gallery instead.
 */
package com.obnevio.everconnection.widget

import android.app.Activity
import android.content.Context
import android.graphics.Bitmap
import android.provider.MediaStore
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.HorizontalScrollView
import android.widget.LinearLayout
import android.widget.TextView

import com.evernote.android.permission.Permission
import com.evernote.android.permission.PermissionManager
import com.evernote.share.channels.ShareChannels
import com.evernote.share.model.ShareInfo
import com.obnevio.discoveryinxiang.util.EverHubUtil
import com.obnevio.everconnection.R
import com.obnevio.share.utils.ShareUtils

class EverShareView :HorizontalScrollView, View.OnClickListener {
    constructor(context: Context) : this(context, null)
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        // Inflating with attachToRoot true makes the layout's views children of this scroll view,
        // so the findViewById calls below can reach them.
        LayoutInflater.from(context).inflate(R.layout.everconnection_scroll_share, this, true)
        // 给每个分享渠道设置点击监听
        val childCount = findViewById<LinearLayout>(R.id.ll_share).childCount
        if (childCount > 0) {
            for (i in 0 until childCount) {
                val childAt = findViewById<LinearLayout>(R.id.ll_share).getChildAt(i)
                childAt.setOnClickListener(this)
            }
        }
    }

    /**
     * Fallback gallery title and description, used when the share title is null or longer than 50
     * characters.
     */
    val EVER_CONNECTION_TITLE = "印象人脉"
    /**
     * [ShareChannels]分享渠道，第二个参数为点击事件名，第三个参数为分享平台，返回分享的info
     */
    private var mShareBlock: ((ShareChannels, titleStr: String, sharePlatform: String) -> ShareInfo?)? = null
    /**
     * Runs first on each album-button tap, before the permission check and save.
     */
    private var mAlbumBlock: (() -> Unit)? = null
    /**
     * When false, taps still invoke the share block, but the ShareInfo it returns is dropped
     * instead of shared.
     */
    var shareEnable = true

    fun setShareBlock(shareBlock: (ShareChannels, titleStr: String, sharePlatform: String) -> ShareInfo?) {
        mShareBlock = shareBlock
    }

    fun setAlbumBlock(albumBlock: () -> Unit) {
        mAlbumBlock = albumBlock
    }

    /**
     * Reveals the album button and binds it; clickEvent is not run here, only on a tap once
     * storage permission is held.
     */
    fun addSaveAlbumChannel(shareTitle: String?, clickEvent: () -> Bitmap?) {
        findViewById<TextView>(R.id.tv_share_album).visibility = View.VISIBLE
        findViewById<TextView>(R.id.tv_share_album).setOnClickListener {
            mAlbumBlock?.invoke()
            handleShareAlbum(shareTitle, clickEvent)
        }
    }

    fun handleShareAlbum(shareTitle: String?, clickEvent: () -> Bitmap?) {
        // Without storage permission this only starts the asynchronous request and returns;
        // nothing is saved, so the user must tap again after granting it.
        if (!PermissionManager.instance().hasPermission(Permission.STORAGE)) {
            PermissionManager.instance().askForPermissionAsync(Permission.STORAGE)
        } else {
            EverHubUtil.showLoading(context, R.string.ever_hub_saving, true, null)
            // The bitmap is produced synchronously while the saving indicator shows; a null result
            // skips both the save and the saved message.
            val screenBitmap = clickEvent.invoke()
            EverHubUtil.dismissLoading()

            screenBitmap?.let {
                // The saved-to-album message's callback finishes the activity it is handed.
                EverHubUtil.showLoading(context, R.string.ever_hub_saved_to_album, false) { activity ->
                    activity?.finish()
                }
                // 标题为空或超过50个字符时使用默认标题
                val title = if (shareTitle == null || shareTitle.length > 50) EVER_CONNECTION_TITLE else shareTitle
                // The chosen title is used as both the image title and its description; for
                // example, a 60-character shareTitle is replaced by EVER_CONNECTION_TITLE.
                MediaStore.Images.Media.insertImage(context.contentResolver, it, title, title)
            }
        }
    }

    override fun onClick(v: View?) {
        var shareChannels: ShareChannels? = null
        var click = ""
        var sharePlatform = ""
        // A view whose id is not one of these five leaves shareChannels null, so the method
        // returns below without calling the share block.
        when (v?.id) {
            R.id.tv_share_wechat -> {
                shareChannels = ShareChannels.WECHAT
                click = "click_weichat"
                sharePlatform = "weixin"
            }
            R.id.tv_share_moment -> {
                shareChannels = ShareChannels.MOMENTS
                click = "click_moments"
                sharePlatform = "pengyouquan"
            }
            R.id.tv_share_weibo -> {
                shareChannels = ShareChannels.WEIBO
                click = "click_weibo"
                sharePlatform = "weibo"
            }
            R.id.tv_share_qq -> {
                shareChannels = ShareChannels.QQ
                click = "click_qq"
                sharePlatform = "qq"
            }
            R.id.tv_share_qzone -> {
                shareChannels = ShareChannels.QZONE
                click = "click_qqzone"
                sharePlatform = "qzone"
            }
        }
        if (null == shareChannels) return

        // The click name and platform string go to the caller's block; a null block or a null
        // ShareInfo ends the tap silently.
        val shareInfo = mShareBlock?.invoke(shareChannels, click, sharePlatform)
        shareInfo?.let {
            if (shareEnable) {
                shareDiversion(context, it, shareChannels)
            }
        }
    }

    fun shareDiversion(ctx: Context?, shareInfo: ShareInfo, shareChannels: ShareChannels) {
        // Only an Activity context reaches ShareUtils; any other context skips the share without
        // feedback.
        if (ctx != null && ctx is Activity) {
            ShareUtils.getInstance().shareDiversion(ctx, shareChannels, shareInfo)
        }
    }
}

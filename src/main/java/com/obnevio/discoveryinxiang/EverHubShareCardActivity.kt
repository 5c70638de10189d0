/*
 * Shows a preview card for sharing an article, a clipped article, a selected passage, a topic or a
 * tag, and lets the user share it or save it as an image. Callers open the screen through the
 * companion start functions. These move any bitmap out of the ShareInfo into the intent and switch
 * the share to image style. onCreate reads the extras into the m-fields, then fills one of four
 * view groups picked by the share type, plus the optional own-words block and a QR code for the
 * target URL. When a channel is chosen, the card container is captured, compressed and handed back
 * inside the ShareInfo.
 */
package com.obnevio.discoveryinxiang

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.os.Build
import android.os.Bundle
import android.text.SpannableString
import android.text.style.ImageSpan
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.Group
import androidx.core.content.ContextCompat

import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition
import com.evernote.share.model.ShareInfo
import com.evernote.ui.EvernoteActivity
import com.evernote.ui.avatar.AvatarImageView
import com.evernote.ui.helper.Utils
import com.obnevio.everconnection.widget.EverShareView
import com.obnevio.discoveryinxiang.util.CommonUserInfoManager
import com.obnevio.discoveryinxiang.util.EverHubTrack
import com.obnevio.discoveryinxiang.util.EverHubUtil
import com.obnevio.everconnection.R
import com.obnevio.mine.util.AvatarManager

import org.jetbrains.anko.dip
import org.jetbrains.anko.intentFor
import org.jetbrains.anko.textResource

import timber.log.Timber

/**
 * 印象识堂卡片分享界面
 */
class EverHubShareCardActivity : EvernoteActivity(), View.OnClickListener {

    companion object {

        /**
         * 300 × 1024 = 307,200. This is the limit passed to every Utils compression call when the
         * card is shared or saved.
         */
        const val MAX_IMG_SIZE = 300 * 1024

        const val EVER_HUB_DESC = "长按识别二维码 阅读全部内容"
        const val ARTICLE_SELECT_TEXT = "article_select_text"

        const val SHARE_TYPE_ARTICLE = 1
        const val SHARE_TYP_CLIPPER_ARTICLE = 2
        const val SHARE_TYPE_ARTICLE_CONTENT_SELECT = 3
        const val SHARE_TYPE_TOPIC = 4
        const val SHARE_TYPE_TAG = 5

        /**
         * Nothing happens when ctx is null. intentBlock runs after the share_model extra and the
         * bitmap are attached, so callers can add extras just before the launch.
         */
        fun start(ctx: Context?, shareInfo: ShareInfo, intentBlock: ((Intent) -> Unit)? = null) {
            if (ctx != null) {
                val intent =
                    ctx.intentFor<EverHubShareCardActivity>("share_model" to shareInfo)
                // The bitmap goes into the intent through EverHubUtil, and bmp is cleared before
                // startActivity. The screen reads it back with EverHubUtil.getBitmap, not from
                // ShareInfo.
                shareInfo.bmp?.let {
                    EverHubUtil.addBitmap(
                        intent,
                        it
                    )
                    shareInfo.bmp = null
                }
                shareInfo.setMsgTypeToImg() // 将分享样式更改为图片分享
                intentBlock?.invoke(intent)
                ctx.startActivity(intent)
                // The preview event fires after startActivity has been called. Its source is
                // non-null only for selected-text shares.
                EverHubTrack.trackShare(
                    "share_finish_card_previewshow",
                    getSourceByShareType(shareInfo.shareType)
                )
            }
        }

        /**
         * Only SHARE_TYPE_ARTICLE_CONTENT_SELECT maps to a source. Every other type, including
         * unknown ones, yields null.
         */
        fun getSourceByShareType(shareType: Int): String? {
            return when (shareType) {
                SHARE_TYPE_ARTICLE_CONTENT_SELECT -> "article_select"
                else -> null
            }
        }

        fun startArticleSelectShare(
            ctx: Context?,
            text: String,
            shareInfo: ShareInfo
        ) {
            start(ctx, shareInfo) { intent ->
                intent.putExtra(
                    ARTICLE_SELECT_TEXT,
                    text
                )
            }
        }

        fun startArticleShare(ctx: Context?, shareInfo: ShareInfo) {
            start(ctx, shareInfo)
        }

        fun startTopicOrTagShare(ctx: Context?, shareInfo: ShareInfo) {
            start(ctx, shareInfo)
        }
    }

    /**
     * Falls back to SHARE_TYPE_ARTICLE when no ShareInfo is passed or its type is null. It decides
     * which group, title area and QR URL variant are shown.
     */
    private var mShareType = SHARE_TYPE_ARTICLE
    private var mBitmap: Bitmap? = null
    private var mShareInfo: ShareInfo? = null
    /**
     * Written only by setOwnWordsArea. trackShare reads it to report whether the user added words,
     * and the edit screen receives it as the starting text.
     */
    private var mOwnWords: String? = null
    private var mArticleSelectText: String? = null

    // Views of R.layout.activity_ever_hub_share, looked up by id (in place of the synthetic properties).
    private val tv_title: TextView get() = findViewById(R.id.tv_title)
    /**
     * Each getter calls findViewById on every access. They work only after setContentView in
     * onCreate.
     */
    private val iv_back: View get() = findViewById(R.id.iv_back)
    private val tv_cancel: View get() = findViewById(R.id.tv_cancel)
    private val tv_edit: View get() = findViewById(R.id.tv_edit)
    private val scroll_share: EverShareView get() = findViewById(R.id.scroll_share)
    private val iv_share_capture: ImageView get() = findViewById(R.id.iv_share_capture)
    private val group_article: Group get() = findViewById(R.id.group_article)
    private val group_clipper_article: Group get() = findViewById(R.id.group_clipper_article)
    private val group_article_select: Group get() = findViewById(R.id.group_article_select)
    private val group_topic_title: Group get() = findViewById(R.id.group_topic_title)
    private val group_own_words: Group get() = findViewById(R.id.group_own_words)
    private val tv_own_words: TextView get() = findViewById(R.id.tv_own_words)
    private val tv_share_user: TextView get() = findViewById(R.id.tv_share_user)
    private val tv_topic_empty: View get() = findViewById(R.id.tv_topic_empty)
    private val tv_topic_title: TextView get() = findViewById(R.id.tv_topic_title)
    private val tv_topic_desc: TextView get() = findViewById(R.id.tv_topic_desc)
    private val iv_article: ImageView get() = findViewById(R.id.iv_article)
    private val iv_article_avatar: AvatarImageView get() = findViewById(R.id.iv_article_avatar)
    private val tv_article_user: TextView get() = findViewById(R.id.tv_article_user)
    private val tv_article_title: TextView get() = findViewById(R.id.tv_article_title)
    private val iv_clipper_article: ImageView get() = findViewById(R.id.iv_clipper_article)
    private val iv_clipper_article_avatar: AvatarImageView get() = findViewById(R.id.iv_clipper_article_avatar)
    private val tv_clipper_article_user: TextView get() = findViewById(R.id.tv_clipper_article_user)
    private val tv_article_select_title: TextView get() = findViewById(R.id.tv_article_select_title)
    private val tv_article_select_content: TextView get() = findViewById(R.id.tv_article_select_content)
    private val tv_article_from: TextView get() = findViewById(R.id.tv_article_from)
    private val tv_article_from_title: TextView get() = findViewById(R.id.tv_article_from_title)
    private val iv_code: ImageView get() = findViewById(R.id.iv_code)
    private val tv_ever_hub_title: TextView get() = findViewById(R.id.tv_ever_hub_title)
    private val tv_ever_hub_desc: TextView get() = findViewById(R.id.tv_ever_hub_desc)

    /**
     * Extras must be read before initView, because the layout depends on mShareType and mBitmap.
     * Listeners come last, since the save channel takes mShareInfo's title.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_ever_hub_share)
        initExtras()
        initView()
        initListener()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Any returned data, whatever the request or result code, replaces the own words. A
        // missing "own_words" extra gives null, which hides the block.
        data?.let {
            setOwnWordsArea(it.getStringExtra("own_words"))
        }
        super.onActivityResult(requestCode, resultCode, data)
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.iv_back, R.id.tv_cancel -> finish()
            R.id.tv_edit -> {
                EverHubTrack.trackShare("card_share_edit")
                EverHubOwnWordsEditActivity.startFoResult(this, mOwnWords)
            }
        }
    }

    /**
     * The last argument records whether own words were present when the share was finished.
     */
    private fun trackShare(channel: String?) {
        EverHubTrack.trackShare(
            "share_finish_card_finish", getSourceByShareType(mShareType), channel, !mOwnWords.isNullOrEmpty())
    }
    private fun initExtras() {
        // The bitmap is read whenever extras exist, even without share_model. The selected text is
        // stored only when its key is present.
        intent?.extras?.let {
            mBitmap = EverHubUtil.getBitmap(intent)
            if (it.containsKey("share_model")) {
                mShareInfo = it.getSerializable(
                    "share_model"
                ) as ShareInfo?
                mShareInfo?.shareType?.let { type -> mShareType = type }
            }
            if (it.containsKey(ARTICLE_SELECT_TEXT)) {
                mArticleSelectText = it.getString(ARTICLE_SELECT_TEXT)
            }
        }
    }

    private fun initView() {
        tv_title.textResource = R.string.ever_hub_generate_card
        // Starts with the own-words block hidden and mOwnWords null.
        setOwnWordsArea(null)
        // Must run before the title-area setters. It hides tv_topic_empty, and setTopicTitleArea
        // may show it again.
        setViewByShareType()
        when (mShareType) {
            SHARE_TYPE_ARTICLE -> setArticleTitleArea()
            SHARE_TYP_CLIPPER_ARTICLE -> setClipperArticleTitleArea()
            SHARE_TYPE_ARTICLE_CONTENT_SELECT -> setArticleSelectArea()
            else -> setTopicTitleArea()
        }
        setQRCodeArea()
        // The optional capture passed in by the caller sits on the card above the QR area. Without
        // it the image view is removed from the layout.
        if (mBitmap == null) {
            iv_share_capture.visibility = View.GONE
        } else {
            iv_share_capture.visibility = View.VISIBLE
            iv_share_capture.setImageBitmap(mBitmap)
            EverHubUtil.everHubShareLogi("share capture height:${mBitmap?.height};width:${mBitmap?.width}")
        }
    }

    private fun initListener() {
        // The capture happens at share time, so it includes own words edited after the screen
        // opened. If the capture returns null, the ShareInfo is still returned with whatever bmp
        // and thumbData it already held. The loading dialog is dismissed before the ShareInfo is
        // returned.
        scroll_share.setShareBlock { _, _, token ->
            EverHubUtil.showLoading(this, R.string.ever_hub_saving)
            trackShare(token)
            val constraintLayout = findViewById<ConstraintLayout>(R.id.constraint_share_content)
            val bitmap = EverHubUtil.getCaptureBitmap(constraintLayout)
            if (bitmap != null) {
                mShareInfo?.bmp = Utils.getCompressBitmap(bitmap, MAX_IMG_SIZE)
                mShareInfo?.thumbData = Utils.getBitmapByteArray(bitmap, MAX_IMG_SIZE)
                if (Timber.isLoggable(Log.INFO, null)) {
                    Timber.rawLog(Log.INFO, null, null, "EverHubShareCardActivity share bitmap :${mShareInfo?.thumbData?.size} ")
                }
            }
            EverHubUtil.dismissLoading()
            mShareInfo
        }
        // The title is read once, when the listener is set up. The block returns the compressed
        // capture for the album, and nothing is stored in mShareInfo.
        scroll_share.addSaveAlbumChannel(mShareInfo?.title) {
            trackShare("save")
            val constraintLayout = findViewById<ConstraintLayout>(R.id.constraint_share_content)
            val bitmap = EverHubUtil.getCaptureBitmap(constraintLayout)
            Utils.getCompressBitmap(bitmap, MAX_IMG_SIZE)
        }
        tv_edit.setOnClickListener(this)
        iv_back.setOnClickListener(this)
        tv_cancel.setOnClickListener(this)
    }

    /**
     * 根据分享类型设置不同的分组展示
     */
    private fun setViewByShareType() {
        // Topic, tag and any unlisted type all share the topic group.
        val shareGroup = when (mShareType) {
            SHARE_TYPE_ARTICLE -> group_article
            SHARE_TYP_CLIPPER_ARTICLE -> group_clipper_article
            SHARE_TYPE_ARTICLE_CONTENT_SELECT -> group_article_select
            else -> group_topic_title
        }
        // Exactly one of the four groups ends up visible. Each group compares itself with the
        // chosen one.
        group_article.setShow(shareGroup)
        group_article_select.setShow(shareGroup)
        group_topic_title.setShow(shareGroup)
        group_clipper_article.setShow(shareGroup)
        tv_topic_empty.visibility = View.GONE
    }

    /**
     * The getters return the same view each time, so equality picks out only the chosen group.
     */
    private fun Group.setShow(showGroup: Group) {
        visibility = if (this == showGroup) {
            View.VISIBLE
        } else {
            View.GONE
        }
    }

    /**
     * 用户分享部分
     */
    private fun setOwnWordsArea(ownWords: String?) {
        // Called with null or empty text, this hides the block. Otherwise it shows the text and
        // logs a success event on each call.
        mOwnWords = ownWords
        if (ownWords.isNullOrEmpty()) {
            group_own_words.visibility = View.GONE
        } else {
            tv_own_words.text = ownWords
            // 如果有分享者评论，
            EverHubTrack.trackShare("card_share_edit_success")
            val user = tv_share_user.text.toString()
            if (user.trim().isEmpty()) { // 且无默认用户名,为设置默认值
                // The avatar line is built only when tv_share_user is still blank. If no avatar
                // URL is available, it stays blank.
                val avatarUrl=AvatarManager.getAvatarUrl()

                avatarUrl?.let { url ->
                    Glide.with(tv_share_user)
                        .load(url)
                        .apply(
                            RequestOptions()
                                .error(R.drawable.ic_list_avatar)
                                .transform(RoundedCorners(dip(40)))
                        )
                        .into(object : SimpleTarget<Drawable>() {
                            // On failure Glide passes the error drawable, ic_list_avatar, so the
                            // line is still drawn with a fallback icon.
                            override fun onLoadFailed(resource: Drawable?) {
                                resource?.let { drawable ->
                                    tv_share_user.text = getUserNameWithAvatar(drawable)
                                }
                            }

                            override fun onResourceReady(
                                resource: Drawable,
                                transition: Transition<in Drawable>?
                            ) {
                                // The text is set asynchronously. A capture taken before the load
                                // finishes will not include this line.
                                tv_share_user.text = getUserNameWithAvatar(resource)
                            }
                        })
                }
            }
            group_own_words.visibility = View.VISIBLE
        }
    }

    private fun getUserNameWithAvatar(resource: Drawable): SpannableString {
        // The text is a dash followed by three spaces and the nickname. The span covers index 2,
        // the middle space, so the avatar image sits between one space on each side.
        val spannableString = SpannableString("—   ${CommonUserInfoManager.getInstance().nickName}")
        // ImageSpan draws at the drawable's bounds, so they are set to a 20dp square first.
        resource.setBounds(0, 0, dip(20), dip(20))
        spannableString.setSpan(
            ImageSpan(resource), 2, 3,
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                // The span flag passed depends on the SDK level: 2 on Q and above, 1 below.
                2
            } else {
                1
            }
        )
        return spannableString
    }

    /**
     * 话题/tag 部分
     */
    private fun setTopicTitleArea() {
        // The empty hint appears only when there is no capture image to fill the card.
        tv_topic_empty.visibility = if (mBitmap == null) {
            View.VISIBLE
        } else {
            View.GONE
        }
        val originalTitle = mShareInfo?.title
        val isTag = mShareType == SHARE_TYPE_TAG
        // Only tags lose their outer brackets. "【abc】" becomes "abc", while a topic titled "【abc】"
        // keeps them. With inner brackets, "【a】b】" becomes "a】b".
        val title = if (isTag && originalTitle != null &&
            originalTitle.startsWith("【") && originalTitle.endsWith("】")
        ) {
            originalTitle.substringAfter("【").substringBeforeLast("】")
        } else {
            originalTitle
        }
        tv_topic_title.text = title
        tv_topic_desc.textResource =
            if (isTag) {
                R.string.ever_hub_tag
            } else {
                R.string.ever_hub_topic
            }
    }

    /**
     * 文章相关
     */
    private fun setArticleTitleArea() {
        setArticleInfo(iv_article, iv_article_avatar, tv_article_user)
        tv_article_title.text = mShareInfo?.title
    }

    /**
     * The clipped-article card has no title line, only image, avatar and author.
     */
    private fun setClipperArticleTitleArea() {
        setArticleInfo(iv_clipper_article, iv_clipper_article_avatar, tv_clipper_article_user)
    }

    private fun setArticleInfo(ivImg: ImageView, ivAuthor: AvatarImageView, tvAuthor: TextView) {
        // An empty or null image URL counts as no image, so Glide loads the default drawable. The
        // same drawable is also the error fallback.
        val hasImg = (mShareInfo?.articleImg?.length ?: 0) > 0
        val load = if (hasImg) {
            mShareInfo?.articleImg
        } else {
            R.drawable.ic_ever_hub_card_share_default
        }
        Glide.with(ivImg)
            .load(load)
            .apply(
                RequestOptions()
                    .error(R.drawable.ic_ever_hub_card_share_default)
            )
            .into(ivImg)
        // The avatar is set only for a non-null URL. Otherwise the view keeps its layout default.
        mShareInfo?.articleAuthorAvatar?.let {
            ivAuthor.setUrl(it)
        }
        tvAuthor.text = mShareInfo?.articleAuthor
    }

    /**
     * 选中文章内容分享
     */
    private fun setArticleSelectArea() {
        // The nickname is substituted into the string resource with String.format.
        val format = getString(R.string.ever_hub_share_user_extract)
        val nickName = format.format(CommonUserInfoManager.getInstance().nickName)
        tv_article_select_title.text = nickName
        tv_article_select_content.text = mArticleSelectText
        tv_article_from.textResource = R.string.from_article
        tv_article_from_title.text = mShareInfo?.title
    }

    /**
     * 印象识堂二维码
     */
    private fun setQRCodeArea() {
        EverHubUtil.everHubShareLogi("share card url : ${mShareInfo?.targetUrl}")
        // Selected-text shares tag the URL with a distinct page source, and clipped articles use
        // the URL unchanged. Every other type gets the default page source. A null targetUrl
        // leaves originUrl null.
        val originUrl = when (mShareType) {
            SHARE_TYPE_ARTICLE_CONTENT_SELECT ->
                mShareInfo?.targetUrl?.let {
                    EverHubUtil.urlAddPageSource(it, "android_shitang_share_select_text")
                }
            SHARE_TYP_CLIPPER_ARTICLE -> mShareInfo?.targetUrl
            else -> mShareInfo?.targetUrl?.let { EverHubUtil.urlAddPageSource(it) }
        }
        // The code is rendered as a 57dp square, dark on white, from the chosen URL.
        iv_code.setImageBitmap(
            Utils.createQRCodeBitmap(
                originUrl, dip(57), dip(57), null, null,
                "0",
                ContextCompat.getColor(this, com.obnevio.album.R.color.yxcommon_day_ff000000_1),
                ContextCompat.getColor(this, com.obnevio.album.R.color.white)
            )
        )

        tv_ever_hub_title.text = "印象识堂"
        tv_ever_hub_desc.text = EVER_HUB_DESC
    }
}

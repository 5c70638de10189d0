/*
 * A WebView for note articles that sets up page rendering and its user agent, captures article
 * content as a blurred bitmap for share cards, and filters the text-selection menu down to copy
 * and share. getArticleCardBitmap saves the scroll position and scrolls to the top. It then takes
 * capture bounds from a page script, or a fixed height on clipper pages. getCaptureBitmap draws
 * the page into a container that reaches from the top to the end of the capture, crops the wanted
 * rows and passes the result to the callback before scrolling back. setNoteInfo and isClipper
 * should be called first, because selection sharing and the capture mode read the state they set.
 */
package com.obnevio.discoveryinxiang.ui

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Build
import android.util.AttributeSet
import android.view.ActionMode
import android.view.MenuItem
import android.webkit.WebSettings
import android.webkit.WebView
import android.content.res.Resources
import com.evernote.properties.ReleaseProperties
import com.evernote.util.ToastUtils
import com.obnevio.discoveryinxiang.EverHubShareCardActivity
import com.obnevio.discoveryinxiang.model.NoteFeedsItem
import com.obnevio.discoveryinxiang.util.EverHubTrack
import com.obnevio.discoveryinxiang.util.EverHubUtil
import com.obnevio.everconnection.R
import com.obnevio.utils.DarkModeUtils
import org.json.JSONObject
import kotlin.math.roundToInt

@SuppressLint("SetJavaScriptEnabled")
class EverHubDetailWebView : WebView {

    /**
     * titleIs looks up SHARE_RES_NAME and COPY_RES_NAME as framework string resource names.
     * MAX_CAPTURE_HEIGHT is the pixel height captured on clipper pages.
     */
    companion object {
        const val SHARE_RES_NAME = "share"
        const val COPY_RES_NAME = "copy"
        const val MAX_CAPTURE_HEIGHT = 2500
    }

    /**
     * Scroll offset saved by getArticleCardBitmap and restored by resetPos once the capture is
     * delivered.
     */
    private var mCurrentScrollPos: Int = 0

    private var mNoteFeedsItem: NoteFeedsItem? = null

    /**
     * Re-armed by setNoteInfo and by share or copy clicks, and cleared on the next action mode
     * start, so the panel-show event is tracked once per arming.
     */
    private var mNeedTrackShowPanel = true

    /**
     * Clipper pages capture a fixed height with no script bounds, and they refuse to share
     * selected text.
     */
    private var mIsClipper = false

    constructor(context: Context) : this(context, null)

    @SuppressLint("SetJavaScriptEnabled")
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    @SuppressLint("SetJavaScriptEnabled")
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        // The force-dark settings below need API 29.
        val supportDarkMode = Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Lets draw() render the whole document rather than only the visible region, which
            // getBitmapSince21 relies on. It must run before WebViews are created, which is why it
            // sits in the constructor.
            WebView.enableSlowWholeDocumentDraw()
        }
        settings?.apply {
            useWideViewPort = true
            loadWithOverviewMode = true
            layoutAlgorithm = WebSettings.LayoutAlgorithm.SINGLE_COLUMN
            textZoom = 100
            javaScriptEnabled = true
            domStorageEnabled = true
            blockNetworkImage = false
            if (supportDarkMode) {
                setForceDarkAllowed(true)
                // Dark mode forces darkening. Otherwise the WebView decides from the theme.
                forceDark = if (DarkModeUtils.isDarkMode()) {
                    WebSettings.FORCE_DARK_ON
                } else {
                    WebSettings.FORCE_DARK_AUTO
                }
            }
            mixedContentMode = WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE
            // Result is the default agent followed by " YXBJ Android New/" and the release
            // revision property.
            context?.let {
                val userAgent = WebSettings.getDefaultUserAgent(it)
                val revInfoBuilder = StringBuilder()
                revInfoBuilder.append(userAgent)
                revInfoBuilder.append(" YXBJ Android New/")
                revInfoBuilder.append(
                    ReleaseProperties.getInstance(it)
                        .getProperty(ReleaseProperties.Property.REVISION)
                )
                userAgentString = revInfoBuilder.toString()
            }
        }
    }

    /**
     * contentHeight is in CSS pixels, so it is multiplied by scale: 1000 at scale 2.0 gives 2000.
     * draw() paints from the page top, so the container must also cover the rows above fromY. The
     * result is whatever EverHubUtil.safeInvoke returns for the block.
     */
    fun getBitmapSince21(fromY: Int, captureContentHeight: Int): Bitmap? {
        return EverHubUtil.safeInvoke {
            createContainerBitmap(fromY, captureContentHeight, (contentHeight * scale).roundToInt())
                ?.let {
                    val canvas = Canvas(it)
                    draw(canvas)
                    return@let it
                }
        }
    }

    /**
     * Path for API levels below 21, drawing a captured Picture. An empty picture, with zero width
     * or height, gives null.
     */
    fun getBitmapBefore21(fromY: Int, captureContentHeight: Int): Bitmap? {
        return EverHubUtil.safeInvoke {
            val picture = capturePicture()
            val pictureWidth: Int = picture.width
            val pictureHeight: Int = picture.height
            var bitmap: Bitmap? = null
            if (pictureWidth > 0 && pictureHeight > 0) {
                bitmap = createContainerBitmap(fromY, captureContentHeight, pictureHeight)
                if (bitmap != null) {
                    val canvas = Canvas(bitmap)
                    picture.draw(canvas)
                }
            }
            return@safeInvoke bitmap
        }
    }

    private fun createContainerBitmap(
        fromY: Int,
        captureContentHeight: Int,
        webContentHeight: Int
    ): Bitmap {
        // Example: fromY 300, requested 1500, page 1200 gives a container of 1200 + 300 = 1500
        // rows at the view's width.
        val minHeight = captureContentHeight.coerceAtMost(webContentHeight)
        val captureHeight = minHeight.getRealCaptureHeight(fromY)
        return Bitmap.createBitmap(
            width,
            captureHeight,
            Bitmap.Config.ARGB_8888
        )
    }

    // The container must also hold the content above the capture start.
    private fun Int.getRealCaptureHeight(beginHeight: Int): Int {
        return this + beginHeight
    }

    /**
     * Crops the rows from startY to startY + captureContentHeight across the full width. An
     * out-of-range crop goes through safeInvoke rather than being handled here.
     */
    private fun clipBitmap(bitmap: Bitmap, startY: Int, captureContentHeight: Int): Bitmap? {
        return EverHubUtil.safeInvoke {
            Bitmap.createBitmap(
                bitmap,
                0,
                startY,
                bitmap.width,
                captureContentHeight
            )
        }
    }

    fun isClipper(isClipper: Boolean) {
        this.mIsClipper = isClipper
    }

    private fun getCaptureBitmap(top: Double, height: Double): Bitmap? {
        // Rebuilds the drawing cache for this capture. It is switched off again before returning.
        destroyDrawingCache()
        isDrawingCacheEnabled = true
        buildDrawingCache(true)
        var bitmap: Bitmap? = null
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            val bitmapSince21 = getBitmapSince21(top.roundToInt(), height.roundToInt())
            if (bitmapSince21 != null) {
                // The crop height is clamped to what the container holds below top. Example: top
                // 300, height 1500, container 1500 gives a 1200-row crop.
                bitmap = clipBitmap(bitmapSince21, top.roundToInt(), height.roundToInt().coerceAtMost(bitmapSince21.height - top.roundToInt()))
            }
        } else {
            getBitmapBefore21(top.roundToInt(), height.roundToInt())?.let {
                bitmap = clipBitmap(it, top.roundToInt(), height.roundToInt())
            }
        }
        isDrawingCacheEnabled = false
        return bitmap
    }

    /**
     * Needs a page script that defines getNoteContentBounding and returns JSON with top and
     * height. block runs from the evaluateJavascript callback, not before this method returns.
     */
    private fun getNoteContentBounding(block: (Double, Double) -> Unit) {
        evaluateJavascript("javascript:getNoteContentBounding()") {
            if (it.isNullOrEmpty()) {
                // A null or empty result gives (0, 0).
                block(0.0, 0.0)
            } else {
                // Missing keys or malformed JSON fall back to (0, 0), the same as an empty result.
                // Both top and height are multiplied by scale.
                runCatching {
                    val jsonObject = JSONObject(it)
                    EverHubUtil.everHubShareLogi("getNoteContentBounding top: ${jsonObject.getDouble("top")} ; height:${jsonObject.getDouble("height")} ; scale:${scale}")
                    block(jsonObject.getDouble("top") * scale, jsonObject.getDouble("height") * scale)
                }.onFailure {
                    block(0.0, 0.0)
                }
            }
        }
    }

    fun getArticleCardBitmap(block: (Bitmap?) -> Unit) {
        // Scrolls to the top so the drawn content starts at the document start and offsets match;
        // resetPos puts the saved position back after the callback.
        mCurrentScrollPos = scrollY
        scrollTo(scrollX, 0)
        // Clipper pages skip the script bounds and capture at most the first 2500 pixels.
        if (mIsClipper) {
            val bitmap = getCaptureBitmap(0.0, MAX_CAPTURE_HEIGHT.toDouble())?.let { bitmap ->
                EverHubUtil.addBlur(bitmap, context, bitmap.height)
            }
            block(bitmap)
            resetPos()
        } else {
            // Asynchronous path: block and the scroll reset run only when the script result
            // arrives.
            getNoteContentBounding { top, height ->
                var bitmap = getCaptureBitmap(top, height)
                // A failed capture passes null; otherwise the blur is applied over the bitmap's
                // full height.
                bitmap = if (bitmap == null) {
                    null
                } else {
                    EverHubUtil.addBlur(bitmap, context, bitmap.height)
                }
                block(bitmap)
                resetPos()
            }
        }
    }

    fun resetPos() {
        scrollTo(scrollX, mCurrentScrollPos)
    }

    /**
     * Only the framework copy and share items stay visible. Share consumes the click and shares
     * the selection. Copy returns false so the default copy still runs after tracking is re-armed.
     */
    private fun resetMenuItem(item: MenuItem?, actionMode: ActionMode?) {
        item?.apply {
            val isShare = titleIs(SHARE_RES_NAME)
            val isCopy = titleIs(COPY_RES_NAME)
            isVisible = isCopy || isShare
            if (isShare) {
                setOnMenuItemClickListener {
                    mNeedTrackShowPanel = true
                    shareSelectText(actionMode)
                    true
                }
            } else if (isCopy) {
                setOnMenuItemClickListener {
                    mNeedTrackShowPanel = true
                    return@setOnMenuItemClickListener false
                }
            }
        }
    }

    /**
     * Compares the title with the framework string of that name. If getIdentifier finds nothing,
     * it returns 0 and getString throws, so the app's own copy or share string is used.
     */
    private fun MenuItem.titleIs(strResName: String): Boolean {
        val titleStr = this.title.toString()
        val comparedStr = try {
            val identifier =
                Resources.getSystem().getIdentifier(strResName, "string", "android")
            resources.getString(identifier)
        } catch (e: Exception) {
            if (strResName == COPY_RES_NAME) {
                resources.getString(R.string.ever_hub_copy)
            } else {
                resources.getString(R.string.ever_hub_share)
            }
        }
        return titleStr == comparedStr
    }

    /**
     * Both overloads go through resolveActionMode, so the menu is filtered whichever one the
     * framework calls.
     */
    override fun startActionMode(callback: ActionMode.Callback?): ActionMode? {
        val actionMode = super.startActionMode(callback)
        resolveActionMode(actionMode)
        return actionMode
    }

    override fun startActionMode(callback: ActionMode.Callback?, type: Int): ActionMode? {
        val actionMode = super.startActionMode(callback, type)
        resolveActionMode(actionMode)
        return actionMode
    }

    private fun resolveActionMode(actionMode: ActionMode?) {
        // A null action mode means no menu to adjust and no tracking.
        actionMode ?: return
        if (mNeedTrackShowPanel) {
            EverHubTrack.trackShare("share_article_select_panelshow")
            mNeedTrackShowPanel = false
        }
        actionMode.menu?.let {
            val size = it.size()
            if (size <= 0) {
                return
            }
            // Each item is checked, and any that is not copy or share is hidden.
            repeat(size) { i ->
                resetMenuItem(it.getItem(i), actionMode)
            }
        }
    }

    private fun shareSelectText(actionMode: ActionMode?) {
        evaluateJavascript("javascript:getSelectionText()") {
            it?.let { content ->
                mNoteFeedsItem?.shareInfo?.let {
                    it.shareType = 3
                    EverHubTrack.trackClickShareBtn("article_select")
                    if (mIsClipper) {
                        ToastUtils.showToast(R.string.ever_hub_not_support_feature)
                    } else {
                        // The script result arrives JSON-encoded, so strip the surrounding quotes.
                        var selectText = content.replace("\\u003Cbr/>", "\n")
                        if (selectText.startsWith("\"")) {
                            selectText = selectText.substringAfter("\"")
                        }
                        if (selectText.endsWith("\"")) {
                            selectText = selectText.substringBeforeLast("\"")
                        }
                        EverHubShareCardActivity.startArticleSelectShare(
                            context,
                            selectText,
                            it
                        )
                    }
                }
            }
            // Runs in every case, even with a null result or no note info, so the selection menu
            // always closes.
            actionMode?.finish()
        }
    }

    /**
     * Swaps in the note used for selection sharing and re-arms panel-show tracking for it.
     */
    fun setNoteInfo(noteInfo: NoteFeedsItem?) {
        this.mNoteFeedsItem = noteInfo
        mNeedTrackShowPanel = true
    }
}

/*
 * Builds share images and a loading dialog for a share flow. It can capture a range of
 * RecyclerView items or a whole View into one Bitmap, then draw a fixed-height bottom strip over
 * it from a drawable. The result goes to another screen through a Binder placed in the Intent
 * extras, and the receiver pulls it back with getBitmap. One shared field, mAlert, tracks the open
 * loading dialog, so each showLoading first dismisses the previous one. Capture, blur and binder
 * failures are caught, logged only in non-public builds, and turned into null.
 */
package com.obnevio.discoveryinxiang.util

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.drawable.ColorDrawable
import android.os.Build
import android.os.Bundle
import android.util.LruCache
import android.view.Gravity
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.ScrollView
import android.widget.TextView
import androidx.annotation.StringRes
import androidx.core.content.ContextCompat
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.RecyclerView
import com.evernote.Evernote
import com.evernote.util.SystemService
import com.microsoft.appcenter.utils.HandlerUtils
import com.obnevio.ITransmitBitmapService
import com.obnevio.everconnection.R
import org.jetbrains.anko.setTextResource
import timber.log.Timber

internal object EverHubUtil {
    const val EVER_HUB_TITLE = "印象识堂"
    const val EXTRA_SHARE_MODEL = "share_model"
    const val EXTRA_SHARE_USER_MODEL = "share_user_model"

    /**
     * Upper bound used by setFollowNum; larger counts are shown capped with a trailing "+".
     */
    const val MAX_FOCUS_NUM_VALUE = 99999
    const val FINISH_DELAY = 1000L

    // 分享传递Bitmap使用的binder
    const val BINDER_BITMAP = "binder_bitmap"

    // 分享图片添加的底部模糊背景高度
    const val MAX_SHADOW_HEIGHT = 150

    const val URL_PAGE_SOURCE_SHARE_CARD = "android_shitang_share_card"
    const val URL_PAGE_SOURCE_SHARE_SELECT_TEXT = "android_shitang_share_select_text"

    @JvmField
    var mAlert: Dialog? = null

    // URL PageSource 处理
    const val PAGE_SOURCE_PARAM = "page_source="
    /**
     * Uses "&" when the receiver already contains "?", otherwise "?". Example: "a?b=1" gives
     * "a?b=1&page_source=android_shitang_share_card". A null receiver renders as the text "null"
     * through the string template.
     */
    fun String?.urlAddPageSource(source: String = URL_PAGE_SOURCE_SHARE_CARD): String {
        return "${this}${if (this?.contains("?") == true) "&" else "?"}$PAGE_SOURCE_PARAM$source"
    }

    /**
     * 截取RecyclerView
     * @param start 截取的Item范围起始
     * @param end 截取的Item范围结束
     * @param addBlur 是否添加底部模糊
     */
    @Suppress("UNCHECKED_CAST")
    fun RecyclerView.captureRecyclerView(
        start: Int, end: Int, addBlur: Boolean = true
    ): Bitmap? {
        (adapter as? RecyclerView.Adapter<RecyclerView.ViewHolder>)?.let {
            // Any exception while capturing is logged and yields null, so the blur step below is
            // skipped through the safe call.
            var bitmap = runCatching {
                val paint = Paint()
                var iHeight = 0
                // 最大内存
                val maxMemory: Int = (Runtime.getRuntime().maxMemory() / 1024).toInt()
                // 使用最大内存的八分之一来存储图片
                val cacheSize = maxMemory / 8
                // 建立一个LruCache
                val bitmapCache: LruCache<String, Bitmap> = LruCache(cacheSize)
                if (start <= end) {
                    for (i in start..end) {
                        // Each position gets a fresh holder, created and bound off-screen, so
                        // items that are not currently visible are captured too. Width is fixed to
                        // the RecyclerView's width and height is unspecified, so each item takes
                        // its natural height.
                        val holder: RecyclerView.ViewHolder = it.createViewHolder(this, it.getItemViewType(i))
                        it.onBindViewHolder(holder, i)
                        holder.itemView.measure(
                            View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                            View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
                        )
                        holder.itemView.layout(
                            0, 0,
                            holder.itemView.measuredWidth,
                            holder.itemView.measuredHeight
                        )
                        // The item's drawing cache is kept in the LruCache under its position as a
                        // string. iHeight sums the measured heights so the combined bitmap can
                        // hold every item.
                        holder.itemView.isDrawingCacheEnabled = true
                        holder.itemView.buildDrawingCache()
                        holder.itemView.drawingCache?.let { b ->
                            bitmapCache.put(i.toString(), b)
                        }
                        iHeight += holder.itemView.measuredHeight
                    }
                }
                // If start > end, iHeight stays 0 and createBitmap throws on a zero height;
                // runCatching turns that into null.
                val bigBitmap: Bitmap =
                    Bitmap.createBitmap(measuredWidth, iHeight, Bitmap.Config.ARGB_8888)
                val bigCanvas = Canvas(bigBitmap)
                // Only a solid ColorDrawable background is painted. Any other background leaves
                // the area behind the items transparent.
                if (background is ColorDrawable) {
                    bigCanvas.drawColor((background as ColorDrawable).color)
                }
                var top = 0
                if (start <= end) {
                    // Items are stacked in position order. Example: heights 100 and 200 are drawn
                    // at top 0 and 100, filling a bitmap 300 tall.
                    for (i in start..end) {
                        val bitmap: Bitmap = bitmapCache.get(i.toString())
                        bigCanvas.drawBitmap(bitmap, 0F, top.toFloat(), paint)
                        top += bitmap.height
                        bitmap.recycle()
                    }
                }
                bigBitmap
            }.onFailure { e -> e.everHubShareLogw("captureRecyclerView error") }.getOrNull()
            if (addBlur) {
                // Passes the full capture height, so the strip lands on the bottom
                // MAX_SHADOW_HEIGHT pixels.
                bitmap = bitmap?.addBlur(context, bitmap.height)
            }
            return bitmap
        } ?: kotlin.run {
            return null
        }
    }

    /**
     * 截取View
     * @return View截图
     */
    fun View.getCaptureBitmap(): Bitmap? {
        return runCatching {
            // Normally the captured height is the view's measured height. For ScrollView and
            // NestedScrollView, it is instead the sum of the children's heights, so content
            // scrolled out of view is included. Both classes extend FrameLayout, which makes the
            // cast hold.
            var totalHeight = measuredHeight
            //当截某个布局包含ScrollView或者NestedScrollView ,计算高度需要重新计算
            if (this is ScrollView || this is NestedScrollView) {
                totalHeight = 0
                val layout = this as FrameLayout
                for (index in 0 until layout.childCount) {
                    totalHeight += layout.getChildAt(index).height
                }
            }
            val bitmap = Bitmap.createBitmap(
                measuredWidth, totalHeight,
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P) {
                    Bitmap.Config.RGBA_F16
                } else {
                    Bitmap.Config.ARGB_8888
                }
            )
            draw(Canvas(bitmap))
            bitmap
        }.onFailure {
            it.printStackTrace()
        }.getOrNull()
    }

    /**
     * 添加底部模糊效果
     */
    fun Bitmap.addBlur(context: Context, captureHeight: Int): Bitmap? {
        return kotlin.runCatching {
            // The source is drawn at the top of a width × captureHeight canvas and the strip at
            // captureHeight − 150. Example: captureHeight 1000 places the strip over rows
            // 850–1000. A captureHeight below the source height crops the source.
            var newBitmap =
                Bitmap.createBitmap(width, captureHeight, Bitmap.Config.ARGB_8888)
            val canvas = Canvas(newBitmap)
            canvas.drawBitmap(this, 0F, 0F, null)
            val blurBm = getBgBlur(context, width)
            canvas.drawBitmap(blurBm, 0F, (captureHeight - MAX_SHADOW_HEIGHT).toFloat(), null)
            canvas.save()
            canvas.restore()
            newBitmap
        }.onFailure { it.everHubShareLogw("addBlur error") }.getOrNull()
    }

    /**
     * 获取底部模糊图，生成宽度和输入一样
     */
    fun getBgBlur(context: Context, width: Int): Bitmap {
        // The strip is always width × MAX_SHADOW_HEIGHT. If the drawable cannot be loaded, a fully
        // transparent bitmap is returned.
        val bottomBlurBitmap = Bitmap.createBitmap(width, MAX_SHADOW_HEIGHT, Bitmap.Config.ARGB_8888)
        val backdrop = ContextCompat.getDrawable(context, R.drawable.ic_bg_blur)
        backdrop?.run {
            setBounds(0, 0, width, MAX_SHADOW_HEIGHT)
            draw(Canvas(bottomBlurBitmap))
        }
        return bottomBlurBitmap
    }

    fun Intent.addBitmap(bitmap: Bitmap?) {
        bitmap?.run {
            // The stub returns this same Bitmap object whenever the receiver calls transmitBitmap.
            // A null bitmap adds no extras at all.
            val binder = object : ITransmitBitmapService.Stub() {
                override fun transmitBitmap(): Bitmap {
                    return bitmap
                }
            }
            val bundle = Bundle()
            bundle.putBinder(BINDER_BITMAP, binder)
            putExtras(bundle)
        }
    }

    /**
     * Returns null when there are no extras or no binder under BINDER_BITMAP. Errors from the
     * remote call are caught by safeInvoke.
     */
    fun Intent.getBitmap(): Bitmap? {
        return safeInvoke {
            extras?.let {
                if (it.containsKey(BINDER_BITMAP)) {
                    val binder = it.getBinder(BINDER_BITMAP)
                    val service: ITransmitBitmapService = ITransmitBitmapService.Stub.asInterface(binder)
                    service.transmitBitmap()
                } else {
                    null
                }
            }
        }
    }

    /**
     * null shows "0", 100000 shows "99999+", and 99999 shows "99999".
     */
    fun TextView.setFollowNum(num: Int?) {
        text = when {
            num == null -> "0"
            num > MAX_FOCUS_NUM_VALUE -> "${MAX_FOCUS_NUM_VALUE}+"
            else -> num.toString()
        }
    }

    /**
     * runCatching catches any Throwable from block, logs it and returns null, so callers cannot
     * tell a failure from a null result.
     */
    fun <T> safeInvoke(block: () -> T?): T? {
        return runCatching {
            block()
        }.onFailure { it.everHubShareLogw("safeInvoke error ") }.getOrNull()
    }

    /**
     * Only an Activity receiver shows the dialog; a null or non-Activity Context does nothing.
     */
    fun Context?.showLoading(
        @StringRes titleRes: Int, isLoading: Boolean, blockAfterFinish: ((activity: Activity) -> Unit)? = null
    ) {
        (this as? Activity)?.showLoading(titleRes, isLoading, blockAfterFinish)
    }

    fun Activity?.showLoading(
        @StringRes titleRes: Int, isLoading: Boolean, blockAfterFinish: ((activity: Activity) -> Unit)? = null
    ) {
        // No dialog is shown for a null or finishing Activity.
        if (this == null || isFinishing) return
        val context = this
        val dialog: Dialog = Dialog(context)
        val contentView = SystemService.layoutInflater(this).inflate(R.layout.dialog_ever_hub_loading, null)
        // Clearing FLAG_DIM_BEHIND keeps the screen behind the dialog from darkening.
        dialog.window?.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(contentView)
        dialog.window?.run {
            setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT)
            setGravity(Gravity.CENTER)
        }
        contentView.setLoadingView(titleRes, isLoading)
        // Any earlier dialog is closed before the new one is stored, so mAlert refers to at most
        // one dialog.
        dismissLoading()
        mAlert = dialog
        dialog.show()
        // In the finished state, after FINISH_DELAY (1000 ms) it dismisses whatever mAlert holds
        // at that moment and then runs the callback with the Activity.
        if (!isLoading) {
            HandlerUtils.getMainHandler().postDelayed({
                dismissLoading()
                blockAfterFinish?.invoke(context)
            }, FINISH_DELAY)
        }
    }

    /**
     * Loading shows the progress bar and hides iv_finish, and the finished state swaps them.
     * Missing views are skipped.
     */
    fun View.setLoadingView(@StringRes titleRes: Int, isLoading: Boolean) {
        this.findViewById<ProgressBar>(R.id.progress_loading)?.run {
            visibility = if (isLoading) View.VISIBLE else View.GONE
        }
        this.findViewById<ImageView>(R.id.iv_finish)?.run {
            visibility = if (isLoading) View.GONE else View.VISIBLE
        }
        this.findViewById<TextView>(R.id.tv_loading_text)?.run {
            setTextResource(titleRes)
        }
    }

    /**
     * Safe to call when nothing is showing, because the null check makes it a no-op.
     */
    fun dismissLoading() {
        mAlert?.dismiss()
        mAlert = null
    }

    /**
     * Logs only when Evernote.isPublicBuild() is false.
     */
    fun String.everHubShareLogi() {
        if (!Evernote.isPublicBuild()) {
            Timber.i { "yx_bluetooth" + "everhub share $this" }
        }
    }

    fun Throwable.everHubShareLogw(msg: String) {
        if (!Evernote.isPublicBuild()) {
            Timber.w(this) { "everhub share  $msg" }
        }
    }

    // Plain-argument forms of the extensions above, for callers that pass the receiver first.
    @JvmName("urlAddPageSourceTo")
    fun urlAddPageSource(url: String?, source: String = URL_PAGE_SOURCE_SHARE_CARD): String = url.urlAddPageSource(source)

    @JvmName("getCaptureBitmapOf")
    fun getCaptureBitmap(view: View): Bitmap? = view.getCaptureBitmap()

    @JvmName("addBlurTo")
    fun addBlur(bitmap: Bitmap, context: Context, captureHeight: Int): Bitmap? = bitmap.addBlur(context, captureHeight)

    @JvmName("addBitmapTo")
    fun addBitmap(intent: Intent, bitmap: Bitmap?) = intent.addBitmap(bitmap)

    @JvmName("getBitmapFrom")
    fun getBitmap(intent: Intent): Bitmap? = intent.getBitmap()

    /**
     * isLoading defaults to true here, unlike in the extension form.
     */
    @JvmName("showLoadingIn")
    fun showLoading(
        context: Context?, @StringRes titleRes: Int, isLoading: Boolean = true,
        blockAfterFinish: ((activity: Activity) -> Unit)? = null
    ) = context.showLoading(titleRes, isLoading, blockAfterFinish)

    @JvmName("everHubShareLogiMessage")
    fun everHubShareLogi(message: String) = message.everHubShareLogi()

    @JvmName("everHubShareLogwThrowable")
    fun everHubShareLogw(throwable: Throwable, msg: String) = throwable.everHubShareLogw(msg)
}

/*
 * Shows an image loaded through Glide and sizes the view so the drawable keeps its aspect ratio
 * while fitting within a fraction of the screen width and of the screen height less a deducted
 * space. setImg starts the load, and whichever drawable arrives, the loaded one or the error
 * drawable, goes through measureImgSize, which sets the layout size before showing the drawable. A
 * configuration change repeats the sizing on the current drawable with the new display metrics.
 */
package com.evernote.ui.widget

import android.content.Context
import android.content.res.Configuration
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import androidx.annotation.DrawableRes
import androidx.appcompat.widget.AppCompatImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition
import com.obnevio.everconnection.R

class AutoFitImageView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
        AppCompatImageView(context, attrs, defStyleAttr) {

    companion object {
        const val DEFAULT_WIDTH_PERCENT = 0.8F
    }

    /**
     * This one fraction limits both the width and the height; mHeightSpace is subtracted from the
     * screen height before that fraction is applied.
     */
    private var mWidthPercent: Float = DEFAULT_WIDTH_PERCENT
    private var mHeightSpace: Int = 0

    init {
        context.obtainStyledAttributes(attrs, R.styleable.AutoFitImageView).also {
            mWidthPercent = it.getFloat(R.styleable.AutoFitImageView_percentage, 0.8F)
            mHeightSpace = it.getDimensionPixelSize(R.styleable.AutoFitImageView_deductSize, 0)
            it.recycle()
        }
    }

    // Scales the drawable to fit both the screen width and the screen height minus mHeightSpace
    private fun measureImgSize(resource: Drawable) {
        // The smaller of the two scales wins. For example, a 1080x1920 screen, 0.8, no deducted
        // space and a 500x1000 drawable give 864/500 = 1.728 and 1536/1000 = 1.536, so the view
        // becomes 768x1536.
        val scale = (context.resources.displayMetrics.widthPixels * mWidthPercent / resource.intrinsicWidth)
                .coerceAtMost((context.resources.displayMetrics.heightPixels - mHeightSpace) * mWidthPercent
                        / resource.intrinsicHeight)

        // layoutParams must already exist, as it does once the view has a parent. Assigning it
        // back requests a new layout at the computed size.
        layoutParams.apply {
            width = (resource.intrinsicWidth * scale).toInt()
            height = (resource.intrinsicHeight * scale).toInt()
            layoutParams = this
        }

        setImageDrawable(resource)
    }

    override fun onConfigurationChanged(newConfig: Configuration?) {
        super.onConfigurationChanged(newConfig)
        drawable?.let { measureImgSize(it) }
    }

    /**
     * A null res does nothing and keeps the current image. Without an error resource, a failed
     * load passes a null error drawable, so the view is left unchanged.
     */
    fun <T : Any> setImg(res: T?, @DrawableRes errorResourceId: Int? = null) {

        if (res != null) {
            var request = Glide.with(this).load(res)
            if (errorResourceId != null) {
                request = request.error(errorResourceId)
            }
            request.into(object : SimpleTarget<Drawable>() {
                override fun onLoadFailed(errorDrawable: Drawable?) {
                    errorDrawable?.let { error -> measureImgSize(error) }
                }

                override fun onResourceReady(resource: Drawable, transition: Transition<in Drawable>?) {
                    measureImgSize(resource)
                }
            })
        }
    }
}

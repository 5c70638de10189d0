/*
 * Gathers helpers for the main screen: tablet and orientation checks, a feature-flag check, dp
 * conversion, bulk sizing and click wiring for views, and a ripple background whose hotspot sits
 * at a view's centre. The ripple helpers share the mutable mRipple field. getRippleDrawable loads
 * a fresh themed background and, when it is a RippleDrawable, passes it to setRipple, which stores
 * it and centres its hotspot. updateRippleSize depends on mRipple having been set by that path
 * first.
 */
package com.obnevio.main.util

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.drawable.Drawable
import android.graphics.drawable.RippleDrawable
import android.util.DisplayMetrics
import android.view.View
import com.evernote.config.ConfigurationManager
import com.evernote.util.TabletUtil
import com.obnevio.discoveryinxiang.util.CommonUserInfoManager
import ext.android.content.dpToPx
import ext.android.content.isLandscape

object MainActivityUtil {

    /**
     * Returned by getRippleDrawable; if the new background is not a RippleDrawable, the value from
     * an earlier call, or null, stays in place.
     */
    private var mRipple: RippleDrawable? = null
    private var mTileBackground : Drawable? = null

    fun isLandscape(context: Context): Boolean {
        return context.isLandscape()
    }

    fun isTablet(): Boolean {
        return TabletUtil.isTablet() || TabletUtil.isExpandedState()
    }

    /**
     * True only for a tablet or expanded state in landscape; VoiceMainFragment uses it to choose
     * the 360 dp list width.
     */
    fun isTableLandscape(context: Context): Boolean {
        return isTablet() && isLandscape(context)
    }

    /**
     * Needs both the new-profile flag and the discovery_feed_visible config, which defaults to
     * false when absent.
     */
    fun isEverHubEnable(): Boolean {
        return CommonUserInfoManager.isNewProfilePageEnable() &&
            ConfigurationManager.getInstance().getConfig(
                "discovery_feed_visible",
                false
            )
    }

    fun dpTpPx(context: Context, dp: Int): Int {
        return context.dpToPx(dp)
    }

    /**
     * Writes into each view's existing layoutParams, so every view passed must already have them.
     */
    fun setViewsLayoutWidthAndHeight(width: Int, height: Int, vararg ite: View) {
        ite.forEach { view ->
            view.layoutParams.width = width
            view.layoutParams.height = height
        }
    }

    fun setViewsClickListener(listener: View.OnClickListener, vararg views: View) {
        views.forEach { view ->
            view.setOnClickListener(listener)
        }
    }

    @SuppressLint("NewApi")
    fun getRippleDrawable(context: Context, view: View): RippleDrawable? {
        mTileBackground = newTileBackground(context)
        if (mTileBackground is RippleDrawable){
            setRipple(mTileBackground as RippleDrawable,view)
        }
        return mRipple
    }

    fun newTileBackground(context: Context): Drawable? {
        val ta = context.obtainStyledAttributes(
            intArrayOf(
                android.R.attr.selectableItemBackgroundBorderless
            )
        )
        val drawable = ta.getDrawable(0)
        // The typed array is recycled after the drawable is read, as obtainStyledAttributes
        // requires.
        ta.recycle()
        return drawable
    }

    fun setRipple(tileBackground: RippleDrawable, v: View) {
        mRipple = tileBackground
        updateRippleSize(v)
    }

    fun getMinDisplayWidth(context: Context): Int {
        val metrics: DisplayMetrics = context.resources.displayMetrics
        val widthPixels = metrics.widthPixels
        val heightPixels = metrics.heightPixels
        // Returns the shorter screen side, e.g. 1080 x 1920 gives 1080 in either orientation.
        return if (widthPixels >= heightPixels) heightPixels else widthPixels
    }

    fun updateRippleSize(v: View){
        // Width is 0 before layout, so the hotspot is left unchanged until the view has been
        // measured.
        if (v.width==0){
            return
        }
        // Sets a zero-size hotspot at the view's centre, e.g. a 200 x 100 view gives the point
        // (100, 50).
        val centerX = v.width / 2
        val centerY = v.height / 2
        val offset = 0
        mRipple!!.setHotspotBounds(
            centerX + offset,
            centerY + offset,
            centerX + offset,
            centerY + offset
        )
    }

}

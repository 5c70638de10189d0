/*
 * Loads a drawable from a resource id through the given Context.
 */
package com.obnevio.utils

import android.content.Context
import android.graphics.drawable.Drawable

/**
 * 资源获取工具类
 */
object ResourceUtils {

    fun getDrawableFromInt(ctx: Context, resId: Int): Drawable? {
        return ctx.getDrawable(resId)
    }
}

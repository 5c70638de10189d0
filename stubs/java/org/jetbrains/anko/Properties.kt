// Stand-in for Anko's view property helpers (org.jetbrains.anko).
@file:JvmName("Properties")

package org.jetbrains.anko

import android.content.Context
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.TextView

/** ViewGroup.LayoutParams.MATCH_PARENT. */
val matchParent: Int = ViewGroup.LayoutParams.MATCH_PARENT

/** Write-only: sets the text from a string resource. */
var TextView.textResource: Int
    @Deprecated("Property does not have a getter", level = DeprecationLevel.ERROR)
    get() = throw UnsupportedOperationException("Property does not have a getter")
    set(v) = setText(v)

/** Write-only: sets the text colour. */
var TextView.textColor: Int
    @Deprecated("Property does not have a getter", level = DeprecationLevel.ERROR)
    get() = throw UnsupportedOperationException("Property does not have a getter")
    set(v) = setTextColor(v)

/** The window manager service of this context. */
val Context.windowManager: WindowManager
    get() = getSystemService(Context.WINDOW_SERVICE) as WindowManager

/*
 * Resource helpers on Context: load a drawable as a Bitmap, resolve a theme attribute to a
 * resource id or a color, and detect night mode. Night mode counts as on when either the
 * configuration's uiMode reports night or AppCompat's default mode is forced to night.
 */
package ext.android.content

import android.content.Context
import android.content.res.Configuration
import android.content.res.Resources
import android.graphics.Bitmap
import android.util.TypedValue
import androidx.annotation.AnyRes
import androidx.annotation.AttrRes
import androidx.annotation.ColorInt
import androidx.annotation.DrawableRes
import androidx.appcompat.app.AppCompatDelegate
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.toBitmap

fun Context.getBitmapFromDrawable(@DrawableRes drawableRes: Int): Bitmap {
    val drawable = ContextCompat.getDrawable(this, drawableRes)

    // A null drawable becomes Resources.NotFoundException instead of a null Bitmap.
    return drawable?.toBitmap()
        ?: throw Resources.NotFoundException("Could not find drawable resource with id: $drawableRes")
}


@ColorInt
fun Context.getThemeColor(@AttrRes attribute: Int): Int {
    return ContextCompat.getColor(this, resolveResourceId(attribute))
}

@AnyRes
fun Context.resolveResourceId(@AttrRes attribute: Int): Int {
    val typedValue = TypedValue()
    // With resolveRefs set to true, references are followed. If the attribute is missing or does
    // not resolve to a resource reference, resourceId stays 0.
    theme.resolveAttribute(attribute, typedValue, true)
    return typedValue.resourceId
}

fun isAppCompatNightModeEnabled(): Boolean {
    // Only MODE_NIGHT_YES counts here; following the system setting is covered by the uiMode check
    // in isNightModeEnabled.
    return when (AppCompatDelegate.getDefaultNightMode()) {
        AppCompatDelegate.MODE_NIGHT_NO -> false
        AppCompatDelegate.MODE_NIGHT_YES -> true
        AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM -> false
        AppCompatDelegate.MODE_NIGHT_AUTO_BATTERY -> false
        else -> false
    }
}

fun Context.isNightModeEnabled(): Boolean {
    // Null resources or a null configuration give 0, which has no night bits set.
    val uiMode = resources?.configuration?.uiMode ?: 0

    return ((uiMode and Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES) ||
            isAppCompatNightModeEnabled()
}

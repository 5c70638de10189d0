package ext.android.support.v7.app

import androidx.appcompat.app.AppCompatActivity
import ext.android.content.isNightModeEnabled

/**
 * Property that returns if this [AppCompatActivity] is running in dark theme mode.
 *
 * @return true when is running in dark theme mode, false if not.
 */
inline var AppCompatActivity.darkTheme: Boolean
    get() = isNightModeEnabled()
    set(_) { /*Not allowed to Set*/ }

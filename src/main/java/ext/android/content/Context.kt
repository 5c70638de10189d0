/*
 * Context helpers for pixel conversion, orientation checks and app broadcasts. Both broadcast
 * senders first pass the intent through prepareIntent, which pins it to the app package unless it
 * already names a package or its action is listed in IGNORED_ACTIONS. On Android O and later,
 * receivers must also hold the APP_EVENT permission.
 */
package ext.android.content

import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.os.Build

val IGNORED_ACTIONS = listOf("com.obnevio.everconnection.action.SAVE_NOTE_DONE",
    "com.obnevio.everconnection.action.NOTE_UPDATED_INTERNAL",
    "com.obnevio.everconnection.action.NOTE_UPLOADED",
    "com.obnevio.everconnection.action.LOGOUT_DONE.V2",
    "com.obnevio.everconnection.action.LOGOUT_DONE",
    "com.obnevio.everconnection.action.SYNC_DONE")

fun Context.dpToPx(dp: Int): Int {
    // Adding 0.5 rounds to the nearest pixel: 10 dp at density 2.75 gives 27.5 + 0.5 = 28.
    return (dp * resources.displayMetrics.density + 0.5f).toInt()
}

fun Context.isPortrait(): Boolean {
    return resources.configuration.orientation == Configuration.ORIENTATION_PORTRAIT
}

fun Context.isLandscape(): Boolean {
    return resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
}

fun prepareIntent (intent: Intent) {
    if (intent.`package` != null) {
        // Assume it was already properly targeted
        return
    }

    // Listed actions keep no package, so they are not limited to this app's own receivers.
    if (intent.action?.let { IGNORED_ACTIONS.contains(it) } == true) {
        return
    }

    intent.`package` = "com.obnevio.everconnection"
}

fun Context.sendEvernoteBroadcast(intent: Intent) {
    prepareIntent(intent)
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
        sendBroadcast(intent, "com.obnevio.everconnection.permission.APP_EVENT")
    } else {
        sendBroadcast(intent)
    }
}

fun Context.sendOrderedEvernoteBroadcast(intent: Intent) {
    prepareIntent(intent)
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
        sendOrderedBroadcast(intent, "com.obnevio.everconnection.permission.APP_EVENT")
    } else {
        sendOrderedBroadcast(intent, null)
    }
}

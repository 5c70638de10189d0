/*
 * Hides or shows the soft keyboard for whichever view has focus, and does nothing when no view is
 * focused. The flags pass straight to InputMethodManager.
 */
package ext.android.app

import android.app.Activity
import android.content.Context
import android.view.inputmethod.InputMethodManager

fun Activity.hideKeyboard(hideFlags: Int = 0) {
    val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
    currentFocus?.let { imm.hideSoftInputFromWindow(it.windowToken, hideFlags) }
}

fun Activity.showKeyboard(showFlags: Int = 0) {
    val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
    currentFocus?.let { imm.showSoftInput(it, showFlags) }
}

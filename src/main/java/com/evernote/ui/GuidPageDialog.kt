/*
 * A full-width dialog anchored to the bottom of the screen that shows the layout id it is given
 * and closes on any touch it receives. showGuidPageDialog creates it, stores it in a static field
 * and shows it. isLoadingShow checks that field.
 */
package com.evernote.ui

import android.annotation.SuppressLint
import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.os.Bundle
import android.view.Gravity
import android.view.MotionEvent
import android.view.WindowManager
import com.obnevio.everconnection.R

class GuidPageDialog(context: Context, internal var layoutId: Int) : AlertDialog(context, R.style.GuidPageDialog) {

    internal var mActivity : Activity ?= null
    companion object {
        @SuppressLint("StaticFieldLeak")
        var guidPageDialog: GuidPageDialog? = null
        fun isLoadingShow() :Boolean{
            // The field stays set after the dialog closes, so isShowing is what makes this return
            // false then.
            return guidPageDialog != null && guidPageDialog!!.isShowing
        }

        fun showGuidPageDialog(activity: Activity,layoutId:Int) {
            guidPageDialog = GuidPageDialog(activity,layoutId)
            guidPageDialog!!.show()
        }


    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setCanceledOnTouchOutside(true)
        val window = window
        if (window != null) {
            window.setGravity(Gravity.BOTTOM)
            val attributes = window.attributes
            attributes.width = WindowManager.LayoutParams.MATCH_PARENT
            attributes.height = WindowManager.LayoutParams.WRAP_CONTENT
            window.attributes = attributes
        }
        setContentView(layoutId)
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        // Any touch delivered to the dialog closes it, and the event still goes on to the default
        // handling.
        dismiss()
        return super.onTouchEvent(event)
    }
}

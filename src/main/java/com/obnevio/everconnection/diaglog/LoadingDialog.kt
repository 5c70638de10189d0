/*
 * Shows a loading dialog with a message, which defaults to the app's loading string. Back presses
 * and outside touches cannot cancel it, so the caller must dismiss it.
 */
package com.obnevio.everconnection.diaglog

import android.content.Context
import android.os.Bundle
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.obnevio.everconnection.R

/**
 *
 * @param text 提示文字
 */
class LoadingDialog(context: Context,val text:String=context.getString(R.string.paging_load_state_loading)) :
    AlertDialog(context, R.style.loading_dialog) {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_loading_layout)
        setCanceledOnTouchOutside(false)
        setCancelable(false)
        // The ?. skips setting the text when the layout has no loading_tv.
        findViewById<TextView>(R.id.loading_tv)?.text = text
    }
}

/*
 * Confirmation dialog for leaving the quick note. The exit_cancel view logs a quit event, notifies
 * the registered NoteExitCallback and closes the dialog. The exit_sure view logs staying and only
 * closes it. onCreate sets the message and the two button labels from string resources.
 */
package com.obnevio.everconnection.quicknote.dialog

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.widget.TextView
import com.evernote.client.tracker.GATracker
import com.obnevio.everconnection.R
import com.obnevio.everconnection.widget.YXShadowLayout
import kotlin.LazyThreadSafetyMode

class NoteExitDialog(context: Context, theme: Int):Dialog(context, theme) {

    /**
     * Null until setExitCallback is called; leaving then only dismisses, with no notification.
     */
    private var callback: NoteExitCallback? = null

    /**
     * These lazy lookups take no lock, so read them only on the main thread and only after
     * setContentView.
     */
    private val exitSure by lazy (LazyThreadSafetyMode.NONE){ findViewById<YXShadowLayout>(R.id.exit_sure) }
    private val exitCancel by lazy (LazyThreadSafetyMode.NONE){ findViewById<YXShadowLayout>(R.id.exit_cancel) }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.everconnection_auth_exit_dialog)

        //点击离开
        exitCancel.setOnClickListener{
            GATracker.trackEvent("memo", "click_quit_yes","")
            callback?.exitDialog()
            dismiss()
        }

        //点击继续
        exitSure.setOnClickListener {
            GATracker.trackEvent("memo", "click_quit_no","")
            dismiss()
        }

        findViewById<TextView>(R.id.content).setText(R.string.yx_quick_note_exit_content)

        findViewById<TextView>(R.id.tv_left).setText(R.string.cancel)

        findViewById<TextView>(R.id.tv_right).setText(R.string.apply)

    }

    interface NoteExitCallback {

        fun exitDialog()
    }

    fun setExitCallback(callback: NoteExitCallback){
        this.callback = callback
    }
}

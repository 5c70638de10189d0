/*
 * Shows a confirmation dialog for leaving identity verification. The confirm button runs the
 * registered AuthExitCallback and then dismisses, while the cancel button only dismisses. If no
 * callback was set through setExitCallback, confirm simply closes the dialog.
 */
package com.obnevio.everconnection.nameauth

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import com.obnevio.everconnection.R
import com.obnevio.everconnection.widget.YXShadowLayout

/**
 * 实名认证退出确认弹窗
 */
class AuthExitDialog(context: Context, theme: Int) :
    Dialog(context, theme) {

    interface AuthExitCallback {
        fun exitDialog()
    }

    private var callback: AuthExitCallback? = null
    /**
     * Both buttons are resolved lazily without locking, so they must first be read on the main
     * thread after setContentView in onCreate has inflated the layout.
     */
    private val exitSure: YXShadowLayout by lazy(LazyThreadSafetyMode.NONE) {
        findViewById(R.id.exit_sure)
    }
    private val exitCancel: YXShadowLayout by lazy(LazyThreadSafetyMode.NONE) {
        findViewById(R.id.exit_cancel)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.everconnection_auth_exit_dialog)

        exitSure.setOnClickListener {
            callback?.exitDialog()
            dismiss()
        }

        exitCancel.setOnClickListener {
            dismiss()
        }
    }

    fun setExitCallback(callback: AuthExitCallback) {
        this.callback = callback
    }
}

/*
 * A transparent activity that starts a log upload through LogHelper.sendLog as soon as it is
 * created. It finishes itself when a dialog it listens to is cancelled or when a share target is
 * chosen. isExited reports whether onDestroy has run.
 */
package com.obnevio.everconnection.activity

import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.evernote.ui.BetterActivityInterface
import com.evernote.ui.helper.ShareUtils
import com.obnevio.everconnection.common.LogHelper
import org.jetbrains.anko.intentFor

/**
 * 专注于日志上传的透明Activity
 */
class LogTransparentActivity : AppCompatActivity(),
    BetterActivityInterface, DialogInterface.OnCancelListener,
    ShareUtils.OnActivityChosenListener {

    companion object {
        /**
         * A null context is skipped by the safe call. The intent is built with Anko's intentFor.
         */
        fun start(ctx : Context?) {
            ctx?.startActivity(ctx.intentFor<LogTransparentActivity>())
        }
    }

    override fun self(): Activity  = this

    private var mbIsExited: Boolean = false
    override fun isExited(): Boolean = mbIsExited

    override fun onCancel(dialog: DialogInterface?) {
        finish()
    }

    override fun activityChosen(intent: Intent?) {
        finish()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        LogHelper.sendLog(this)
    }

    override fun onDestroy() {
        // The flag is set before super.onDestroy, so isExited already returns true during
        // teardown.
        mbIsExited = true
        super.onDestroy()
    }
}

/*
 * Base class for share dialogs that sit full width at the bottom of the screen. It can also show
 * an indeterminate progress dialog over mActivity while requests run. The progress dialog is built
 * on the first loadingShow and then reused. Cancelling it, or dismissing this dialog, cancels
 * HttpRequest work tagged with ShareNoteDialog's class. mActivity must be set and alive before
 * loadingShow, or nothing is shown.
 */
package com.obnevio.share.dialog

import android.app.Activity
import android.app.ProgressDialog
import android.content.Context
import android.os.Bundle
import android.os.Looper
import android.view.Gravity
import android.view.WindowManager
import androidx.appcompat.app.AlertDialog
import com.obnevio.everconnection.R
import com.obnevio.httprequest.HttpRequest

/**
 * 分享笔记弹框
 */

open class ShareBaseDialog(context: Context) : AlertDialog(context, R.style.ShareNoteDialog) {

    private var mProgDialog: ProgressDialog? = null
    
    internal var mActivity: Activity? = null


    open fun isLoadingShow(): Boolean {
        return if (mProgDialog != null) {
            mProgDialog!!.isShowing
        } else false
    }

    open fun loadingDismiss() {
        try {
            // Calls from other threads are silently ignored, so the progress dialog stays up.
            if (Looper.myLooper() == Looper.getMainLooper()) {
                if (mProgDialog != null && mProgDialog!!.isShowing) {
                    mProgDialog!!.dismiss()
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }


    open fun loadingShow() {
        // A null activity gives null and a destroyed one gives true, so both cases return early.
        if (mActivity?.isDestroyed != false) {
            return
        }
        try {
            if (mProgDialog == null) {
                mProgDialog = ProgressDialog(mActivity)
                mProgDialog!!.setMessage(mActivity!!.getString(R.string.processing))
                mProgDialog!!.isIndeterminate = true
                mProgDialog!!.setCanceledOnTouchOutside(false)
                mProgDialog!!.setOnCancelListener { dialog ->
                    HttpRequest.getInstance().cancel(ShareNoteDialog::class.java)
                    mProgDialog!!.dismiss()
                }
            }
            if (!mProgDialog!!.isShowing) {
                mProgDialog!!.show()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Touching outside cancels the dialog, which leads to dismiss and its request
        // cancellation.
        setCanceledOnTouchOutside(true)
        val window = getWindow()
        if (window != null) {
            window.setGravity(Gravity.BOTTOM)
            val lp = window.attributes
            lp.width = WindowManager.LayoutParams.MATCH_PARENT
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT
            window.attributes = lp
        }
    }
    /**
     * Cancels pending requests tagged with ShareNoteDialog's class before the window closes.
     */
    override fun dismiss() {
        //取消网络请求
        HttpRequest.getInstance().cancel(ShareNoteDialog::class.java)
        super.dismiss()
    }
}

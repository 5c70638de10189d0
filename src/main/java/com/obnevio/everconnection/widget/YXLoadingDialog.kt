/*
 * Small helpers that create, show and dismiss LoadingDialog instances; showLoadingDialog returns
 * the dialog so the caller can later pass it to dismissLoadingDialog.
 */
package com.obnevio.everconnection.widget

import android.content.Context

import androidx.appcompat.app.AlertDialog

import com.obnevio.everconnection.diaglog.LoadingDialog

/**
 * 加载框的封装
 */
object YXLoadingDialog {

    fun getLoadingDialog(context: Context): LoadingDialog {
        return LoadingDialog(context)
    }

    fun showLoadingDialog(context: Context): AlertDialog {
        val loadingDialog = LoadingDialog(context)
        loadingDialog.show()
        return loadingDialog
    }

    fun dismissLoadingDialog(loadingDialog: AlertDialog? = null) {
        // A null or already hidden dialog is ignored, so repeated dismiss calls do nothing.
        if (null != loadingDialog && loadingDialog.isShowing) loadingDialog.dismiss()
    }
}

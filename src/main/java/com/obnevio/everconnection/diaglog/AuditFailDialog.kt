/*
 * Shows a dialog for a failed audit with two buttons. The edit button calls the registered
 * callback and then closes the dialog. The other button only closes it. Set the callback with
 * setAuditCallback before the user taps edit.
 */
package com.obnevio.everconnection.diaglog

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import com.obnevio.everconnection.R
import com.obnevio.everconnection.widget.YXShadowLayout

/**
 * 审核没有通过提交
 */
class AuditFailDialog(
    context: Context,
    themeResId: Int
) : Dialog(context, themeResId) {
    //取消按钮
    val exitNo: YXShadowLayout by lazy(LazyThreadSafetyMode.NONE) {
        // The lookup runs on first access, which happens in onCreate after setContentView, so the
        // inflated view can be found.
        findViewById<YXShadowLayout>(R.id.exit_no)
    }

    //修改按钮
    val exitEdit: YXShadowLayout by lazy(LazyThreadSafetyMode.NONE) {
        findViewById<YXShadowLayout>(R.id.exit_edit)
    }

    private var callback: AuditFailCallback? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.everconnection_audit_fail_dialog)

        exitEdit.setOnClickListener {
            // The callback runs before dismiss. If no callback was set, the tap only closes the
            // dialog.
            callback?.editProfile()
            dismiss()
        }

        exitNo.setOnClickListener {
            dismiss()
        }
    }

    interface AuditFailCallback {
        /**
         * 点击修改资料
         */
        fun editProfile()
    }

    /**
     * 设置回调
     */
    fun setAuditCallback(callback: AuditFailCallback) {
        // Only one callback is kept, and a later call replaces the earlier one.
        this.callback = callback
    }
}

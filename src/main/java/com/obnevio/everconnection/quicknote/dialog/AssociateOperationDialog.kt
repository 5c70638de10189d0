/*
 * Bottom dialog that offers view note, reset note, cancel association and cancel actions, and each
 * of the four buttons closes it. onCreate sets the layout first, then the window theme, then the
 * click listeners.
 */
package com.obnevio.everconnection.quicknote.dialog

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.WindowManager
import android.widget.TextView
import com.obnevio.everconnection.R

class AssociateOperationDialog (context: Context): Dialog(context, R.style.EverStyleBottomDialog),
    View.OnClickListener {
    /**
     * The views are found lazily on first access and the result is kept. They must not be read
     * before setContentView in onCreate, or the lookup finds nothing and the non-null TextView
     * access fails.
     */
    private val mViewNote: TextView by lazy { findViewById(R.id.view_note) }
    private val mResetNote: TextView by lazy { findViewById(R.id.reset_note) }
    private val mCancelAssociate: TextView by lazy { findViewById(R.id.cancel_associate) }
    private val mCancel: TextView by lazy { findViewById(R.id.cancel) }
    private fun initTheme() {
        val window = window
        window?.setGravity(Gravity.BOTTOM)
        window?.setWindowAnimations(R.style.BottomDialog_Animation)
        //这里设置弹出框充满宽度，高度自定义
        val lp = window?.attributes
        lp?.width = WindowManager.LayoutParams.MATCH_PARENT
        lp?.height = WindowManager.LayoutParams.WRAP_CONTENT
        window?.attributes = lp
    }

    private fun initView() {
        mCancel.setOnClickListener(this)
        mViewNote.setOnClickListener(this)
        mResetNote.setOnClickListener(this)
        mCancelAssociate.setOnClickListener(this)
    }
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.cancel -> dismiss()
            R.id.view_note -> dismiss()
            R.id.reset_note -> dismiss()
            R.id.cancel_associate -> dismiss()
        }
    }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The layout must be set before initView, because initView's lazy lookups resolve against
        // this content.
        setContentView(R.layout.dialog_associate_operate)
        initTheme()
        initView()
    }
}

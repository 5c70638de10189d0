/*
 * Base dialog that slides up from the bottom at full width. onCreate sets the subclass layout and
 * applies the window styling, then calls initView and initLogic, so the views exist before the
 * logic wires them. Subclasses also supply onClick.
 */
package com.obnevio.supernote.base

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.WindowManager
import com.obnevio.everconnection.R

/**
 * 从底部弹出的弹窗
 */
abstract class SuperNoteBaseBottomDialog(context: Context) :
    Dialog(context, R.style.SuperNoteFontStyleBottomDialog), View.OnClickListener {

    /**
     * 布局文件
     */
    abstract fun getLayerId(): Int

    abstract fun initView()
    abstract fun initLogic()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(getLayerId())
        initTheme()
        initView()
        initLogic()
    }

    fun initTheme() {
        window?.let {
            it.setGravity(Gravity.BOTTOM)
            it.setWindowAnimations(R.style.BottomDialog_Animation)
            // A transparent window background lets only the layout's own background show.
            it.setBackgroundDrawableResource(android.R.color.transparent)
            val lp = it.attributes
            lp?.width = WindowManager.LayoutParams.MATCH_PARENT
            lp?.height = WindowManager.LayoutParams.WRAP_CONTENT
            // The attributes are assigned back so the window applies the changed width and height.
            it.attributes = lp
        }
    }
}

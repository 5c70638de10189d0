/*
 * A bottom-anchored dialog that hosts one font style picker, either color, size or weight, chosen
 * by type. param carries the picker's starting value: for FONT_COLOR it is parsed as an Int color,
 * for FONT_SIZE it is passed on as text, and for FONT_WEIGHT it becomes the initial weight.
 * onCreate sets the layout, then styles the window and adds the chosen picker to the container.
 * Because the pickers are lazy, only the one for the chosen type is ever constructed.
 */
package com.obnevio.supernote.views

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout

import com.obnevio.everconnection.R
import com.obnevio.supernote.constant.SuperNoteConstants
import com.obnevio.supernote.enums.FontStyleEnum

import org.jetbrains.anko.dip

class FontStyleBottomDialog(context: Context, private val type: FontStyleEnum,
                            private val dispatcher: FormattingBarView.ICeCommandDispatcher?, private val param: String = "",
                            private val trackerCallback: ((String) -> Unit)? = null) :
    Dialog(context, R.style.SuperNoteFontStyleBottomDialog) {

    val mContainer: LinearLayout by lazy {
        // The container id comes from the album module's R class, not from this module's.
        findViewById<LinearLayout>(com.obnevio.album.R.id.container)
    }
    val mFontColor: FontColorView by lazy {
        FontColorView(context, dispatcher = dispatcher)
    }
    val mFontSize: FontSizeView by lazy {
        FontSizeView(context, dispatcher = dispatcher)
    }
    val mFontWeight: FontWeightView by lazy {
        FontWeightView(context, dispatcher = dispatcher, initWeight = param, trackerCallback = trackerCallback)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_font_style)

        initTheme()
        initView()
    }

    fun initTheme() {
        window?.run {
            setGravity(Gravity.BOTTOM)
            setWindowAnimations(R.style.BottomDialog_Animation)
            setBackgroundDrawableResource(android.R.color.transparent)
            // The window spans the full screen width, and its height wraps the picker.
            attributes = attributes?.apply {
                width = ViewGroup.LayoutParams.MATCH_PARENT
                height = ViewGroup.LayoutParams.WRAP_CONTENT
            }
        }
    }

    fun initView() {
        // Only when a bottom bar height is known is the root resized, to that height plus 75 dp.
        // Otherwise the layout keeps its own height.
        if (SuperNoteConstants.bottomBarHeight > 0) {
            findViewById<LinearLayout>(R.id.parent).layoutParams.height = SuperNoteConstants.bottomBarHeight + context.dip(75)
        }
        findViewById<View>(R.id.iv_cancel).setOnClickListener {
            dismiss()
        }
        when (type) {
            FontStyleEnum.FONT_COLOR -> {
                // toInt throws NumberFormatException if param is not a whole number, and that
                // includes the empty default.
                mFontColor.setCurrentColor(param.toInt())
                mContainer.addView(mFontColor)
            }
            FontStyleEnum.FONT_SIZE -> {
                // The size must be set before the view is added, since setting it is what builds
                // and binds the list.
                mFontSize.setCurrentFontSize(param)
                mContainer.addView(mFontSize)
            }
            FontStyleEnum.FONT_WEIGHT -> {
                mContainer.addView(mFontWeight)
            }
        }
    }
}

/*
 * Shows a bottom-sheet dialog that renames one smart-table column title and formats it, working on
 * a single shared event that carries the column's position, column index and current style.
 * onCreate sets the layout, styles the window, sets up the sheet and title field, then wires the
 * buttons, in that order. Bold, italic, underline and strikethrough buttons send a toggle command,
 * flip the matching flag on the event and retint the icons. The other buttons hide the keyboard
 * and mount one sub-panel in the container, passing it the same dispatcher and event. The dialog
 * closes when the sheet is hidden, on Done or Enter, or when the keyboard closes while no panel is
 * mounted.
 */
package com.obnevio.supernote.views

import android.content.Context
import android.graphics.Color
import android.graphics.Rect
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.Gravity
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.app.AppCompatDialog
import androidx.core.widget.NestedScrollView

import com.evernote.android.ce.event.EditTableColumnTitleEvent
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.obnevio.everconnection.R
import com.obnevio.supernote.constant.SuperNoteConstants
import com.obnevio.supernote.enums.FormattingType

import org.jetbrains.anko.dip

/**
 * Every command goes through a safe call on dispatcher, so with a null dispatcher the buttons
 * still flip the local flags and update the UI, but no command is sent.
 */
internal class SmartTableFormatDialog(
    context: Context,
    private val dispatcher: FormattingBarView.ICeCommandDispatcher?, // 用于设置SetText以及Toggle
    private val e: EditTableColumnTitleEvent
) :
    AppCompatDialog(context, R.style.SuperNoteFontStyleBottomDialog), View.OnClickListener {

    /**
     * The lazy delegate caches the first lookup, so these must not be read before setContentView
     * runs in onCreate.
     */
    private val mContainer: FrameLayout? by lazy { findViewById(R.id.smart_table_container) }
    private val mEdt: EditText? by lazy { findViewById(R.id.smart_table_edt_insert) }

    private val event by lazy { e }

    private var mBehavior: BottomSheetBehavior<NestedScrollView>? = null
    private var mBottomSheet: NestedScrollView? = null

    /**
     * Written only by the layout listener in initKeyboardListener; keyboardHeight is the screen
     * height minus the bottom of the visible frame.
     */
    private var isKeyboardShown: Boolean = false
    private var statusBarHeight: Int = 0
    private var keyboardHeight: Int = 0

    /**
     * initListener attaches onClick to each of these ids, so a new button needs an entry here and
     * a branch in onClick.
     */
    private val arrayIds = arrayOf(
        R.id.blod,
        R.id.italics,
        R.id.underline,
        R.id.strikethrough,
        R.id.text_size,
        R.id.font_color,
        R.id.highlight,
        R.id.smart_table_align_middle,
        R.id.bg_color
    )

    companion object {
        // Returns the shown dialog so the caller can keep it and dismiss it later.
        fun show(
            context: Context,
            dispatcher: FormattingBarView.ICeCommandDispatcher?,
            event: EditTableColumnTitleEvent
        ): SmartTableFormatDialog {
            val dialog = SmartTableFormatDialog(context, dispatcher, event)
            dialog.show()
            return dialog
        }
    }

    /**
     * setContentView must come first because the lazy fields and every findViewById below need the
     * inflated layout.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_smart_table_format)
        initTheme()
        initView()
        initBottomSheet()
        initListener()
    }

    /**
     * The keyboard is hidden before the window goes away; the sheet, editor-action and keyboard
     * paths all close through here.
     */
    override fun dismiss() {
        dismissKeyboard()
        super.dismiss()
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            // The flag is flipped locally instead of read back, so the icon tint follows the
            // toggle at once; refreshViewsStatus also hides any open panel.
            R.id.blod -> {
                this.dispatcher?.ceCommandDispatcher?.toggleBoldfaceForSmartTable(event.pos, event.column)
                event.bold = !event.bold
                refreshViewsStatus()
            }
            R.id.italics -> {
                this.dispatcher?.ceCommandDispatcher?.toggleItalicsForSmartTable(event.pos, event.column)
                event.italic = !event.italic
                refreshViewsStatus()
            }
            R.id.underline -> {
                this.dispatcher?.ceCommandDispatcher?.toggleUnderlineForSmartTable(event.pos, event.column)
                event.underline = !event.underline
                refreshViewsStatus()
            }
            R.id.strikethrough -> {
                this.dispatcher?.ceCommandDispatcher?.toggleStrikeThroughForSmartTable(event.pos, event.column)
                event.strike = !event.strike
                refreshViewsStatus()
            }
            // The panel opens at the size shown on the label, which refreshViewsStatus sets from
            // event.fontsize; if fontsize is not positive, the label keeps its layout text.
            R.id.text_size -> {
                dismissKeyboard()
                resetContainer()
                val view = FontSizeView(context, dispatcher = dispatcher)
                view.setDispatcher(FormattingType.SMART_TABLE, event)
                mContainer?.addView(view)
                val textSizeView = findViewById<TextView>(R.id.text_size)
                view.setCurrentFontSize(textSizeView?.text.toString())
            }

            // The same view serves text color and, with SMART_TABLE_BG below, background color;
            // only the type differs.
            R.id.font_color -> { // 前景色
                dismissKeyboard()
                resetContainer()
                val fontColor = FontColorView(context, dispatcher = dispatcher, type = FormattingType.SMART_TABLE, event = event)
                mContainer?.addView(fontColor)
            }
            R.id.highlight -> {
                dismissKeyboard()
                resetContainer()
                val view = FontHighlightView(context)
                view.setDispatcher(type = FormattingType.SMART_TABLE, dispatcher = dispatcher, event = event)
                mContainer?.addView(view)
            }
            R.id.smart_table_align_middle -> {
                dismissKeyboard()
                resetContainer()
                val view = SmartTableAlignView(context)
                view.setDispatcher(dispatcher, event)
                mContainer?.addView(view)
            }
            R.id.bg_color -> {
                dismissKeyboard()
                resetContainer()
                val bgColor = FontColorView(context, dispatcher = dispatcher, type = FormattingType.SMART_TABLE_BG, event = event)
                mContainer?.addView(bgColor)
            }
        }
    }

    /**
     * Colors are parsed only when non-empty, for example "#FF0000". Each style icon is tinted by
     * SuperNoteConstants.getColor with its flag.
     */
    private fun refreshViewsStatus() {
        if (event.backgroundcolor.isNotEmpty()) {
            findViewById<View>(R.id.bg_current_color)?.setBackgroundColor(Color.parseColor(event.backgroundcolor))
        }
        if (event.forecolor.isNotEmpty()) {
            findViewById<View>(R.id.font_currentcolor)?.setBackgroundColor(Color.parseColor(event.forecolor))
        }
        if (event.fontsize > 0) {
            findViewById<TextView>(R.id.text_size)?.text = event.fontsize.toString()
        }
        val blodIcon = findViewById<ImageView>(R.id.blod)
        blodIcon?.drawable?.setTint(SuperNoteConstants.getColor(context, event.bold))
        val italicIcon = findViewById<ImageView>(R.id.italics)
        italicIcon?.drawable?.setTint(SuperNoteConstants.getColor(context, event.italic))
        val underlineIcon = findViewById<ImageView>(R.id.underline)
        underlineIcon?.drawable?.setTint(SuperNoteConstants.getColor(context, event.underline))
        val strikeIcon = findViewById<ImageView>(R.id.strikethrough)
        strikeIcon?.drawable?.setTint(SuperNoteConstants.getColor(context, event.strike))

        // Hiding the container here means any style toggle closes a mounted panel.
        if (mContainer != null && mContainer?.visibility == View.VISIBLE) {
            mContainer?.visibility = View.GONE
        }
    }

    /**
     * Leaves the container empty and visible, so each panel button shows exactly one panel.
     */
    private fun resetContainer() {
        if (mContainer != null && mContainer?.childCount!! > 0) {
            mContainer?.removeAllViews()
        }

        if (mContainer != null && mContainer?.visibility == View.GONE) {
            mContainer?.visibility = View.VISIBLE
        }
    }

    private fun dismissKeyboard() {
        val imm = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        val windowToken = window?.decorView?.windowToken
        imm.hideSoftInputFromWindow(windowToken, 0)
    }

    /**
     * Closing the sheet by dragging it to the hidden state dismisses the whole dialog.
     */
    private fun initBottomSheet() {
        mBottomSheet = findViewById(R.id.bottom_sheet)
        mBehavior = BottomSheetBehavior.from(mBottomSheet!!)
        if (mBehavior != null) {
            mBehavior!!.setBottomSheetCallback(object : BottomSheetBehavior.BottomSheetCallback() {
                override fun onStateChanged(bottomSheet: View, newState: Int) {
                    if (newState == BottomSheetBehavior.STATE_HIDDEN) {
                        dismiss()
                    }
                }

                override fun onSlide(bottomSheet: View, slideOffset: Float) {}
            })
        }
        if (mBehavior != null) {
            mBehavior!!.isHideable = true
        }

        // Peek height is the bar height plus 186dp; with a 150px bar at density 2 it is 150 + 372
        // = 522px. It is left unchanged when the bar height is not positive.
        if (SuperNoteConstants.bottomBarHeight > 0) {
            mBehavior?.peekHeight = SuperNoteConstants.bottomBarHeight + context.dip(186)
        }

        mBehavior?.state = BottomSheetBehavior.STATE_EXPANDED

        // The name is set before the watcher is added, so the initial text is not sent back as a
        // rename.
        mEdt?.setText(StringBuffer(event.currentName))
        mEdt?.requestFocus()
        // After a 200 ms delay, the keyboard is requested and keyboard tracking begins, so the
        // tracking starts after that request.
        mEdt?.postDelayed({
            val imm: InputMethodManager = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            imm.showSoftInput(mEdt, 0)
            initKeyboardListener()
        }, 200)
        mEdt?.addTextChangedListener(object : TextWatcher {
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // Every change sends the full current text for the column at event.pos and
                // event.column.
                dispatcher?.ceCommandDispatcher?.setColumNameForSmartTable(event.pos, event.column, s.toString())
            }

            override fun afterTextChanged(s: Editable?) {
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }
        })
    }

    /**
     * Tracks keyboard visibility from layout passes, reading the frame in a posted task after each
     * pass.
     */
    private fun initKeyboardListener() {
        window?.decorView?.viewTreeObserver?.addOnGlobalLayoutListener {
            window?.decorView?.post {
                val r = Rect()
                window?.decorView?.getWindowVisibleDisplayFrame(r)
                val mScreenHeight = context.resources.displayMetrics.heightPixels
                keyboardHeight = mScreenHeight - r.bottom
                // A negative result is kept as statusBarHeight and counts as no keyboard.
                if (keyboardHeight < 0) {
                    statusBarHeight = -keyboardHeight
                }

                if (keyboardHeight > 0) {
                    if (!isKeyboardShown) {
                        isKeyboardShown = true
                    }
                } else if (isKeyboardShown) {
                    isKeyboardShown = false
                    if (mContainer != null && mContainer?.childCount!! <= 0) {
                        dismiss()
                    }
                }
            }
        }

        // Here event is the lambda's KeyEvent, which shadows the event field; Enter or the IME
        // Done action closes the dialog.
        mEdt?.setOnEditorActionListener { _, actionId, event ->
            if ((event != null && KeyEvent.KEYCODE_ENTER == event.keyCode) || EditorInfo.IME_ACTION_DONE == actionId) {
                dismiss()
                return@setOnEditorActionListener true
            }
            return@setOnEditorActionListener false
        }
    }

    private fun initListener() {
        for (i in arrayIds) {
            findViewById<View>(i)?.setOnClickListener(this)
        }
    }

    /**
     * Pins the window to the bottom at full width with a content-sized height and a transparent
     * background, so only the sheet layout is drawn.
     */
    private fun initTheme() {
        window?.setGravity(Gravity.BOTTOM)
        window?.setWindowAnimations(R.style.BottomDialog_Animation)
        window?.setBackgroundDrawableResource(android.R.color.transparent)
        val lp = window?.attributes
        lp?.width = WindowManager.LayoutParams.MATCH_PARENT
        lp?.height = WindowManager.LayoutParams.WRAP_CONTENT
        window?.attributes = lp
    }

    /**
     * The panel container takes the bottom bar's height and stays hidden until a panel button is
     * tapped; the refresh applies the event's starting style.
     */
    private fun initView() {
        val lp = LinearLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT, SuperNoteConstants.bottomBarHeight
        )
        mContainer?.layoutParams = lp
        if (mContainer != null && mContainer?.visibility == View.VISIBLE) {
            mContainer?.visibility = View.GONE
        }
        refreshViewsStatus()
    }
}

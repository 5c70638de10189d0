/*
 * Formatting toolbar for a rich-text note editor. The bar inflates its buttons and sends
 * block-insert clicks to a CeCommandDispatcher that the host supplies. The font and highlight
 * buttons instead toggle a FontStyleView panel, and editor style updates come back as icon tints
 * and a highlight swatch. Every global layout of the root view reads the visible display frame to
 * work out whether the soft keyboard is open. Opening the keyboard closes the panel, and the panel
 * takes the keyboard's last measured height.
 */
package com.obnevio.supernote.views

import android.content.Context
import android.graphics.Color
import android.graphics.Rect
import android.text.TextUtils
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewTreeObserver
import android.view.inputmethod.InputMethodManager
import android.widget.ImageView
import android.widget.LinearLayout

import androidx.core.graphics.drawable.DrawableCompat

import com.obnevio.everconnection.R
import com.obnevio.note.composer.richtext.ce.CeCommandDispatcher
import com.obnevio.note.composer.richtext.ce.CommonEditorStyle
import com.obnevio.note.composer.richtext.ce.ICommonEditorStyleChangeListener
import com.obnevio.supernote.constant.SuperNoteConstants
import com.obnevio.supernote.utils.Util

import java.util.Objects

import timber.log.Timber

/**
 * Its clicks, style callbacks and keyboard tracking all act on the shared container panel.
 */
class FormattingBarView : LinearLayout, View.OnClickListener, ICommonEditorStyleChangeListener {

    constructor(context: Context?) : super(context) {
        // Secondary constructor bodies run after property initializers, so arrayIds is already
        // filled here.
        LayoutInflater.from(this.context).inflate(R.layout.view_formattingbar, this, true)
        arrayIds.forEach {
            findViewById<View>(it).setOnClickListener(this)
        }
        // Each constructor registers one keyboard-tracking layout listener.
        listenerKeyBoard()
    }

    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs) {
        LayoutInflater.from(this.context).inflate(R.layout.view_formattingbar, this, true)
        arrayIds.forEach {
            findViewById<View>(it).setOnClickListener(this)
        }
        listenerKeyBoard()
    }

    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        LayoutInflater.from(this.context).inflate(R.layout.view_formattingbar, this, true)
        arrayIds.forEach {
            findViewById<View>(it).setOnClickListener(this)
        }
        listenerKeyBoard()
    }

    /**
     * These buttons share onClick; the modules button is left out and gets its own listener from
     * setModulesBlock.
     */
    private val arrayIds = arrayOf(
            R.id.font, R.id.divider, R.id.projectlist, R.id.numlist, R.id.todo,
            com.radaee.R.id.checkbox, R.id.callout, R.id.highlight
    )


    private val container: FontStyleView by lazy {
        findViewById<FontStyleView>(R.id.container)
    }

    private val mModules: ImageView by lazy {
        findViewById<ImageView>(R.id.modules)
    }

    private val highlightColor: View by lazy {
        findViewById<View>(R.id.highlight_color)
    }


    /**
     * When false, keyboardControl returns at once, so keyboard state, panel height and the font
     * tint stop updating.
     */
    private var mIsConcernKeyboardListener: Boolean = true

    fun dismissChild() {
        if (container.visibility != View.GONE) {
            container.visibility = View.GONE
        }
    }

    fun showChild() {
        if (container.visibility != View.VISIBLE) {
            container.visibility = View.VISIBLE
        }
    }

    fun hideKeyBoard() {
        // This throws NullPointerException with that message if the service is absent; hiding uses
        // this view's window token.
        val requireNonNull = Objects.requireNonNull(
                context.getSystemService(Context.INPUT_METHOD_SERVICE),
                "null cannot be cast to non-null type android.view.inputmethod.InputMethodManager"
        )
        (requireNonNull as InputMethodManager).hideSoftInputFromWindow(windowToken, 0)
    }

    /**
     * This defaults to a no-op, so showKeyBoard does nothing until the host sets a block.
     */
    private var showKeyBoardBlock: () -> Unit = {}

    fun showKeyBoard() {
        showKeyBoardBlock()
    }

    fun setShowKeyBoardBlock(block: () -> Unit) {
        this.showKeyBoardBlock = block
    }

    fun setModulesBlock(block: () -> Unit) {
        // This replaces any earlier click listener on the modules button.
        mModules.setOnClickListener { block() }
    }

    private var dispatcher: ICeCommandDispatcher? = null

    fun setCeCommandDispatcher(dispatcher: ICeCommandDispatcher) {
        // The same dispatcher goes to the panel; until this call, the block buttons still send
        // tracking events but run no command.
        this.dispatcher = dispatcher
        container.setDispatcher(dispatcher)
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.font -> {
                trackDataCallback("click_a")
                // The panel opens when the keyboard is up, the panel is gone, or the highlight
                // picker is showing; a second tap on an open font panel closes it and asks for the
                // keyboard.
                if (isKeyboardShown || isContainerGone() || container.isHighLightVisible()) {
                    if (isKeyboardShown) {
                        // This makes the next keyboard-close pass in keyboardControl skip
                        // dismissChild once, then reset the flag. The one-shot listener then shows
                        // the panel after the keyboard is gone, and the panel never flashes above
                        // the keyboard.
                        isNeedDismissChild = false
                        showChildWhenKeyboardDismiss()
                    } else {
                        showChild()
                    }
                    hideKeyBoard()
                    if (container.isHighLightVisible()) {
                        container.hideHighLight()
                    }
                } else {
                    dismissChild()
                    showKeyBoard()
                }
                // When the panel opening is deferred, the later keyboard-close pass calls
                // changeFontStyle again to fix the tint.
                changeFontStyle()
            }
            R.id.highlight -> {
                trackDataCallback("click_highlight_color")
                if (isKeyboardShown) {
                    isNeedDismissChild = false
                    showChildWhenKeyboardDismiss()
                } else {
                    showChild()
                }
                // toggleHighLight reports whether the picker will be visible. A pick sets the
                // swatch, closes the panel and reopens the keyboard.
                val showHighlightNext = container.toggleHighLight(currentHighlightColor, object : FontHighlightView.IHighlightChangeCallback {
                    override fun onHighlightChange(color: String) {
                        changeHighlightColor(color)
                        dismissChild()
                        showKeyBoard()
                    }
                })
                if (showHighlightNext) {
                    hideKeyBoard()
                } else {
                    dismissChild()
                    showKeyBoard()
                }
                changeFontStyle()
            }
            R.id.projectlist -> {
                trackDataCallback("insert_block_bulleted_list")
                dispatcher?.getCeCommandDispatcher()?.insertUnorderedList()
            }
            R.id.numlist -> {
                trackDataCallback("insert_block_numbered_list")
                dispatcher?.getCeCommandDispatcher()?.insertOrderedList()
            }
            R.id.callout -> {
                trackDataCallback("insert_block_callout")
                dispatcher?.getCeCommandDispatcher()?.callOut()
            }
            R.id.divider -> {
                trackDataCallback("insert_block_divider")
                dispatcher?.getCeCommandDispatcher()?.insertHorizontalRule()
            }
            R.id.todo -> {
                trackDataCallback("insert_block_todo_list")
                dispatcher?.getCeCommandDispatcher()?.todolist()
            }
            com.radaee.R.id.checkbox -> {
                trackDataCallback("insert_block_checkbox")
                dispatcher?.getCeCommandDispatcher()?.insertTodo()
            }
        }
    }

    private var keyboardHeight = 0
    private var statusBarHeight = 0
    /**
     * Example: keyboardHeight 800 and statusBarHeight 60 give a panel height of 860, also stored
     * in SuperNoteConstants.bottomBarHeight. At zero or below nothing changes, so the panel keeps
     * the last keyboard height.
     */
    fun changeContainerHeight() {
        var height = keyboardHeight
        when {
            height > 0 -> {
                if (statusBarHeight > 0) {
                    height += statusBarHeight
                }
                container.layoutParams.height = height
                SuperNoteConstants.bottomBarHeight = height
            }
        }
    }

    fun changeFontStyle() {
        val font = findViewById<ImageView>(R.id.font)
        val fontDrawable = DrawableCompat.wrap(context.resources.getDrawable(R.drawable.ic_note_formatting_bar_font))
        // The icon gets the active color only while the panel is visible, the highlight picker is
        // hidden and the keyboard is down.
        fontDrawable.setTint(SuperNoteConstants.getColor(font.context, container.visibility == View.VISIBLE && !container.isHighLightVisible() && !isKeyboardShown))
        font.setImageDrawable(fontDrawable)
    }

    fun isContainerGone() = container.visibility == View.GONE
    private var isNeedDismissChild = true
    /**
     * This stays 0 until the keyboard has been seen open, so the height-change test below cannot
     * fire before that.
     */
    private var lastKeyboardHeight = 0
    private var isKeyboardShown = false

    // Derives the keyboard state from the visible display frame of the root view
    private val keyboardControl: () -> Unit = keyboardControl@{
        // Each call compares the current frame with the stored state and acts only when it
        // changes.
        if (!mIsConcernKeyboardListener) return@keyboardControl
        val rect = Rect()
        rootView.getWindowVisibleDisplayFrame(rect)
        val bottom = rect.bottom
        val top = rect.top
        if (bottom > top) {
            // Example: heightPixels 2400 and frame bottom 1600 give keyboardHeight 800. A bottom
            // of 2460 gives -60, and 60 is stored as statusBarHeight.
            keyboardHeight = resources.displayMetrics.heightPixels - bottom
            if (keyboardHeight < 0) {
                statusBarHeight = -keyboardHeight
            }

            when {
                // The isKeyboardShown guard makes the close handling run once per closing. A panel
                // the font or highlight click wants kept open survives one pass.
                keyboardHeight <= 0 -> {
                    if (isKeyboardShown) {
                        isKeyboardShown = false
                         if (container.visibility != View.GONE) {
                               if (isNeedDismissChild) {
                                   dismissChild()
                               } else {
                                   isNeedDismissChild = true
                               }
                         }
                        changeFontStyle()
                        changeContainerHeight()
                    }

                }
                // This fires on the first opening, or when an open keyboard's height differs from
                // a nonzero recorded height, e.g. 800 then 900. An unchanged height does nothing.
                !isKeyboardShown || (lastKeyboardHeight != 0 && lastKeyboardHeight != keyboardHeight) -> {
                    isKeyboardShown = true
                    dismissChild()
                    container.hideHighLight()
                    changeFontStyle()
                    changeContainerHeight()
                    // The host's bottom sheet is closed too whenever the keyboard appears.
                    dispatcher?.dismissBottomSheet()
                    lastKeyboardHeight = keyboardHeight
                }
            }
        }
    }

    /**
     * Posting defers keyboardControl until after the current layout pass. Each call adds another
     * listener, so repeated calls repeat the work.
     */
    fun listenerKeyBoard() = rootView.viewTreeObserver.addOnGlobalLayoutListener {
        rootView.post {
            keyboardControl()

        }
    }

    // Shows the container once the keyboard has been fully dismissed
    fun showChildWhenKeyboardDismiss() {
        // Any pending listener is dropped first, so repeated clicks leave only one waiting.
        mListener?.let { rootView.viewTreeObserver.removeOnGlobalLayoutListener(it) }
        mListener = ViewTreeObserver.OnGlobalLayoutListener {
            val rect = Rect()
            rootView.getWindowVisibleDisplayFrame(rect)
            // This is the same test as keyboardHeight <= 0 in keyboardControl.
            if (resources.displayMetrics.heightPixels - rect.bottom <= 0) {
                showChild()
                // The listener removes itself, so it shows the panel at most once per arming.
                rootView.viewTreeObserver.removeOnGlobalLayoutListener(mListener)
                mListener = null
            }
        }

        rootView.viewTreeObserver.addOnGlobalLayoutListener(mListener)
    }

    /**
     * Holds the pending one-shot listener, or null once it has fired.
     */
    var mListener: ViewTreeObserver.OnGlobalLayoutListener? = null

    /**
     * Starts white and is updated by notifyUpdate. toggleHighLight receives it as the current
     * selection.
     */
    private var currentHighlightColor: Int = Color.WHITE
    fun changeHighlightColor(color: String) {
        // An empty color closes the panel, restores the keyboard and resets the swatch to white.
        // Color.parseColor throws IllegalArgumentException on an unparsable string.
        if (TextUtils.isEmpty(color)) {
            dismissChild()
            showKeyBoard()
            highlightColor.setBackgroundColor(resources.getColor(android.R.color.white))
        } else {
            highlightColor.setBackgroundColor(Color.parseColor(color))
        }
    }

    override fun notifyUpdate(style: CommonEditorStyle) {
        // Priority 3 is the debug level, so the dump is built only when debug logging is enabled.
        if (Timber.isLoggable(3, null)) {
            Timber.rawLog(3, null, null, """
             "notifyUpdate
             ==========
             style.styleEnabledState: ${style.styleEnabledState}
             ==========
             style.styleState: ${style.styleState}
             ==========
             style.styleValue: ${style.styleValue}"
        """.trimIndent())
        }

        with(style.styleState) {
            // Each list and callout icon is tinted by its boolean in styleState.
            numList.drawable.setTint(SuperNoteConstants.getColor(numList.context, insertOrderedList))
            projectList.drawable.setTint(SuperNoteConstants.getColor(projectList.context, insertUnorderedList))
            // Inside with, callOut would resolve to the styleState member, so the view property
            // and the flag are qualified explicitly.
            this@FormattingBarView.callOut.drawable.setTint(SuperNoteConstants.getColor(this@FormattingBarView.callOut.context, this.callOut))
        }

        // With no highlight value, the swatch and currentHighlightColor keep their previous color.
        style.styleValue.highlight?.let {
            currentHighlightColor = Util.foreColorFormat(it)
            highlightColor.setBackgroundColor(currentHighlightColor)
        }
        container.notifyUpdate(style)
    }

    private val numList: ImageView by lazy {
        findViewById<ImageView>(R.id.numlist)
    }
    private val projectList: ImageView by lazy {
        findViewById<ImageView>(R.id.projectlist)
    }
    private val callOut: ImageView by lazy {
        findViewById<ImageView>(R.id.callout)
    }

    /**
     * This defaults to a no-op until setTrackDataCallback replaces it.
     */
    private var trackDataCallback: (String) -> Unit = {
        // do nothing
    }

    /**
     * The first callback serves this bar's buttons; the second goes to the panel.
     */
    fun setTrackDataCallback(callback: (String) -> Unit, trackCallbackForNoteAction: ((String) -> Unit)) {
        this.trackDataCallback = callback
        container.setTrackDataCallback(trackCallbackForNoteAction)
    }

    /**
     * This is supplied by the host. It gives access to the editor command dispatcher and closes
     * the host's bottom sheet when the keyboard opens.
     */
    interface ICeCommandDispatcher {
        fun getCeCommandDispatcher(): CeCommandDispatcher

        fun dismissBottomSheet()
    }





    /**
     * The host can pause keyboard tracking with this, for instance while other views change the
     * layout.
     */
    fun setConcernKeyboardListener(isConcern: Boolean) {
        mIsConcernKeyboardListener = isConcern
    }


}

/** Property form of [FormattingBarView.ICeCommandDispatcher.getCeCommandDispatcher], as the format views read it. */
val FormattingBarView.ICeCommandDispatcher.ceCommandDispatcher: CeCommandDispatcher
    get() = getCeCommandDispatcher()

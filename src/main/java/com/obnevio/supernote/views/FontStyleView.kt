/*
 * A formatting bar inside a scroll view: it inflates its own layout, sends taps on the listed
 * buttons through one click handler, and shows the editor's current style on its icons. Each tap
 * first reports an event name to the tracking callback. It then either sends a command through the
 * dispatcher's ceCommandDispatcher or opens a FontStyleBottomDialog for heading, size or colour.
 * notifyUpdate works in the other direction: it tints the toggle icons, stores the current heading
 * in the heading icon's tag, shows the size and colour, and enables or dims the heading button. A
 * highlight panel is shown, hidden or toggled separately and gets the dispatcher that is current
 * when it is shown.
 */
package com.obnevio.supernote.views

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import androidx.annotation.ColorInt
import androidx.cardview.widget.CardView
import androidx.core.content.ContextCompat
import com.obnevio.everconnection.R
import com.obnevio.note.composer.richtext.ce.CeHeading
import com.obnevio.note.composer.richtext.ce.CommonEditorStyle
import com.obnevio.supernote.enums.FontStyleEnum
import com.obnevio.supernote.utils.Util

@SuppressLint("ViewConstructor")
class FontStyleView : ScrollView, View.OnClickListener {

    /**
     * Views are looked up lazily, so each lookup runs only after the constructor has inflated the
     * layout. Each view is resolved once and then cached.
     */
    private val mHighLight by lazy {
        findViewById<FontHighlightView>(R.id.fontHighlightView)
    }
    private val mBold: ImageView by lazy {
        findViewById(R.id.blod)
    }
    private val mItalics: ImageView by lazy {
        findViewById(R.id.italics)
    }
    private val mUnderline: ImageView by lazy {
        findViewById(R.id.underline)
    }
    private val mStrikethrough: ImageView by lazy {
        findViewById(R.id.strikethrough)
    }
    private val mAlignRight: ImageView by lazy {
        findViewById(R.id.align_right)
    }
    private val mAlignLeft: ImageView by lazy {
        findViewById(R.id.align_left)
    }
    private val mAlignMiddle: ImageView by lazy {
        findViewById(R.id.align_middle)
    }
    private val mQuote by lazy {
        findViewById<ImageView>(R.id.quote)
    }
    private val mHeading by lazy {
        findViewById<ImageView>(R.id.heading)
    }
    private val mTvFontSize by lazy {
        findViewById<TextView>(R.id.tvFontSize)
    }
    private val mCvFontColor by lazy {
        findViewById<CardView>(R.id.cvFontColor)
    }
    private val fontWeightView by lazy {
        findViewById<LinearLayout>(R.id.font_weight)
    }
    /**
     * Read each time a command or dialog runs, so a dispatcher set after construction is still
     * used. While it is null, the direct editor commands in onClick do nothing, but the picker
     * dialogs still open.
     */
    private var dispatcher: FormattingBarView.ICeCommandDispatcher? = null

    /**
     * Every id here must exist in the inflated layout, because initListener calls
     * setOnClickListener on each lookup and a missing id would give null there. Remove format,
     * outdent, indent, font size and colour have no field of their own and are reached only
     * through onClick.
     */
    val arrayIds: Array<Int> = arrayOf(
            R.id.blod,
            R.id.italics,
            R.id.underline,
            R.id.strikethrough,
            R.id.removeformat,
            R.id.outdent,
            R.id.indent,
            R.id.font_size,
            R.id.align_right,
            R.id.color,
            R.id.font_weight,
            R.id.align_left,
            R.id.align_middle,
            R.id.quote
    )

    /**
     * 显示标题样式选择
     */
    private val showWeightSize: ((((String) -> Unit)?) -> Unit)

    /**
     * 显示字号选择
     */
    private val showFontSize: (() -> Unit)

    /**
     * 显示字体颜色选择
     */
    private val showFontColor: (() -> Unit)

    /**
     * Tint for active toggles, parsed once on first use.
     */
    @get:ColorInt
    private val colorGreen by lazy {
        Color.parseColor("#00BF66")
    }

    constructor(context: Context?) : super(context) {
        // Inflation must come first, because initListener and the lazy lookups can only find
        // children that are already in the layout.
        LayoutInflater.from(context).inflate(R.layout.view_fontstyle, this, true)
        initListener()
        // These three vals have no initialisers, so every constructor must assign all of them.
        showWeightSize = showWeightSizeAction()
        showFontSize = showFontSizeAction()
        showFontColor = showFontColorAction()
    }

    constructor(context: Context?, attributeSet: AttributeSet?) : super(context, attributeSet) {
        LayoutInflater.from(context).inflate(R.layout.view_fontstyle, this, true)
        initListener()
        showWeightSize = showWeightSizeAction()
        showFontSize = showFontSizeAction()
        showFontColor = showFontColorAction()
    }

    constructor(context: Context?, attributeSet: AttributeSet?, defStyleAttr: Int) :
            super(context, attributeSet, defStyleAttr) {
        LayoutInflater.from(context).inflate(R.layout.view_fontstyle, this, true)
        initListener()
        showWeightSize = showWeightSizeAction()
        showFontSize = showFontSizeAction()
        showFontColor = showFontColorAction()
    }

    /** Opens the heading picker on the current heading; the picker reports its events to the given callback. */
    private fun showWeightSizeAction(): (((String) -> Unit)?) -> Unit = { tracker ->
        FontStyleBottomDialog(context, FontStyleEnum.FONT_WEIGHT, dispatcher, mHeading.tag?.toString() ?: "", tracker).show()
    }

    /** Opens the font size picker on the size shown in the bar. */
    private fun showFontSizeAction(): () -> Unit = {
        FontStyleBottomDialog(context, FontStyleEnum.FONT_SIZE, dispatcher, mTvFontSize.text.toString().trim()).show()
    }

    /** Opens the font colour picker on the colour of the swatch. */
    private fun showFontColorAction(): () -> Unit = {
        FontStyleBottomDialog(context, FontStyleEnum.FONT_COLOR, dispatcher, mCvFontColor.cardBackgroundColor.defaultColor.toString()).show()
    }

    /**
     * Maps an on/off style flag to an icon tint: true gives colorGreen and false gives the
     * resource colour for inactive bar icons.
     */
    fun getColor(isCheck: Boolean): Int {
        if (isCheck) {
            return colorGreen
        }
        return ContextCompat.getColor(context, R.color.supernote_edit_bar_icon)
    }

    /**
     * Returns early only when the panel is already GONE, so an INVISIBLE panel is also set to
     * GONE.
     */
    fun hideHighLight() {
        if (mHighLight.visibility != View.GONE) {
            mHighLight.visibility = View.GONE
        }
    }

    /**
     * Called from every constructor right after inflation. notifyUpdate may later remove or
     * restore the listener on font_weight.
     */
    fun initListener() {
        arrayIds.forEach {
            findViewById<View>(it).setOnClickListener(this)
        }

    }

    /**
     * False for both GONE and INVISIBLE.
     */
    fun isHighLightVisible(): Boolean {
        return mHighLight.visibility == View.VISIBLE
    }

    /**
     * Every call retints all eight toggle icons from the style flags, so no earlier tint survives.
     */
    fun notifyUpdate(style: CommonEditorStyle) {
        style.styleState.run {
            mBold.drawable.setTint(getColor(bold))
            mItalics.drawable.setTint(getColor(italic))
            mUnderline.drawable.setTint(getColor(underline))
            mStrikethrough.drawable.setTint(getColor(strikeThrough))
            mAlignLeft.drawable.setTint(getColor(justifyLeft))
            mAlignRight.drawable.setTint(getColor(justifyRight))
            mAlignMiddle.drawable.setTint(getColor(justifyCenter))
            mQuote.drawable.setTint(getColor(blockQuote))
        }
        style.styleValue.let {
            // This tag is the current heading that showWeightSizeAction later passes to the
            // picker. For example, a heading equal to CeHeading.H2.value shows ic_h2 and keeps
            // that value as the tag. Any value other than H1 to H3 shows ic_t and rewrites the tag
            // to CeHeading.T.value.
            mHeading.tag = it.heading
            mHeading.setImageResource(
                when (it.heading) {
                    CeHeading.H1.value -> R.drawable.ic_h1
                    CeHeading.H2.value -> R.drawable.ic_h2
                    CeHeading.H3.value -> R.drawable.ic_h3
                    else -> {
                        mHeading.tag = CeHeading.T.value
                        R.drawable.ic_t
                    }
                })
            // A null size shows a single space, which showFontSizeAction trims away before handing
            // the text to the dialog.
            mTvFontSize.text = "${it.fontSize ?: " "}"
            // A null colour leaves the swatch at its previous colour.
            it.foreColor?.let { color ->
                mCvFontColor.setCardBackgroundColor(Util.foreColorFormat(color));
            }
        }
        // Any exception in this block is swallowed, and the heading button keeps its previous
        // state. The tints and values set above have already been applied by then.
        runCatching {
            fontWeightView.apply {
                // Removing the listener, not just dimming the button, is what stops taps from
                // reaching onClick while headings are disabled. Re-enabling attaches this view
                // again.
                if (style.styleEnabledState.heading) {
                    setOnClickListener(this@FontStyleView)
                    alpha = 1f
                } else {
                    setOnClickListener(null)
                    alpha = 0.5f
                }
            }
        }
    }

    /**
     * Each branch reports its event name before acting, so the event is recorded even when the
     * dispatcher is null and the command does nothing.
     */
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.font_weight -> {
                trackDataCallback?.invoke("title_classification")
                // The tracking callback is also handed to the heading dialog, so it can report
                // events of its own.
                showWeightSize.invoke(trackDataCallback)
            }
            R.id.font_size -> {
                trackDataCallback?.invoke("click_fontsize")
                showFontSize.invoke()
            }
            R.id.color -> {
                trackDataCallback?.invoke("click_fontcolor")
                showFontColor.invoke()

            }
            R.id.blod -> {
                trackDataCallback?.invoke("bold")
                dispatcher?.ceCommandDispatcher?.toggleBoldface()
            }
            R.id.italics -> {
                trackDataCallback?.invoke("italic")
                dispatcher?.ceCommandDispatcher?.toggleItalics()
            }
            R.id.underline -> {
                trackDataCallback?.invoke("underline")
                dispatcher?.ceCommandDispatcher?.toggleUnderline()
            }
            R.id.strikethrough -> {
                trackDataCallback?.invoke("strikethrough")
                dispatcher?.ceCommandDispatcher?.toggleStrikethrough()

            }
            R.id.removeformat -> {
                trackDataCallback?.invoke("removeformat")
                dispatcher?.ceCommandDispatcher?.removeFormat()
            }
            R.id.outdent -> {
                trackDataCallback?.invoke("dedent")
                dispatcher?.ceCommandDispatcher?.outdent()
            }
            R.id.indent -> {
                trackDataCallback?.invoke("indentation")
                dispatcher?.ceCommandDispatcher?.indent()
            }
            R.id.align_right -> {
                trackDataCallback?.invoke("left_align")
                dispatcher?.ceCommandDispatcher?.justifyRight()
            }
            R.id.align_left -> {
                trackDataCallback?.invoke("right_align")
                dispatcher?.ceCommandDispatcher?.justifyLeft()
            }
            R.id.align_middle -> {
                trackDataCallback?.invoke("center_align")
                dispatcher?.ceCommandDispatcher?.justifyCenter()
            }
            R.id.quote -> {
                trackDataCallback?.invoke("insert_block_quotation")
                dispatcher?.ceCommandDispatcher?.blockQuote()
            }
        }
    }

    fun setDispatcher(dispatcher: FormattingBarView.ICeCommandDispatcher?) {
        this.dispatcher = dispatcher
    }

    /**
     * Replaces the default no-op. The new callback is used from the next tap and by the next
     * heading dialog that is opened.
     */
    fun setTrackDataCallback(callback: (String) -> Unit) {
        trackDataCallback = callback
    }

    /**
     * The panel receives the dispatcher as it is now. A later setDispatcher does not reach the
     * panel until it is shown again.
     */
    fun showHighLight(currentColor: Int, callback: FontHighlightView.IHighlightChangeCallback) {
        mHighLight.setDispatcher(
                currentColor = currentColor, dispatcher = dispatcher,
                highlightChange = callback)
        mHighLight.visibility = View.VISIBLE
    }


    /**
     * Only GONE counts as hidden, so an INVISIBLE panel is hidden rather than shown. Returns
     * whether the panel ended up VISIBLE; for example, it returns true right after showing a panel
     * that was GONE.
     */
    fun toggleHighLight(
            currentColor: Int,
            callback: FontHighlightView.IHighlightChangeCallback
    ): Boolean {
        if (mHighLight.visibility == View.GONE) {
            showHighLight(currentColor, callback)
        } else {
            hideHighLight()
        }
        return mHighLight.visibility == View.VISIBLE
    }

    /**
     * Although declared after the constructors, this initialiser runs before their bodies, because
     * property initialisers run before a secondary constructor's body. The field is only ever
     * assigned non-null values.
     */
    private var trackDataCallback: ((String) -> Unit)? = defaultTrackDataCallback()

    /** Until setTrackDataCallback is called, clicks are tracked nowhere, as in FormattingBarView. */
    private fun defaultTrackDataCallback(): (String) -> Unit = {
        // do nothing
    }

}

package com.obnevio.supernote.views

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.WindowManager.LayoutParams
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.annotation.CallSuper
import androidx.annotation.StringRes
import com.obnevio.everconnection.R
import com.obnevio.note.composer.richtext.ce.CeCommandDispatcher

/**
 * Subclasses supply the string ids and the confirm handler. Clicking confirm never dismisses, so
 * onConfirmClicked must call dismiss() itself.
 */
abstract class BaseInputDialog(
    context: Context,
    val dispatcher: CeCommandDispatcher?
) :
    Dialog(context, R.style.SuperNoteFontStyleBottomDialog) {

    /**
     * title's string id
     */
    @get:StringRes
    abstract val title: Int

    /**
     * secondary title's string id, -1 for none
     */
    @get:StringRes
    abstract val secondaryTitle: Int

    /**
     * cancel button's string id
     */
    @get:StringRes
    abstract val cancelRes: Int

    /**
     * confirm button's string id ,OK,Insert or any other,you are free to decide.
     */
    @get:StringRes
    abstract val confirmRes: Int

    /**
     * decide whether to show the action button
     */
    open fun showActionButton(): Boolean {
        return false
    }

    /**
     * on action button clicked
     */
    open fun onActionClicked() {
    }

    /**
     * on confirm button clicked
     */
    abstract fun onConfirmClicked(input: String)

    /**
     * get the input edittext's hint
     */
    @StringRes
    abstract fun inputFieldHint(): Int

    /**
     * initial text of the input edittext
     */
    abstract val sourceInput: String?

    /**
     * decide whether to show the secondary title
     */
    abstract fun showSecondaryTitle(): Boolean

    /**
     * Read these views only after setContentView in onCreate, because a lazy lookup keeps its
     * first result, even a null one.
     */
    val mCancel by lazy {
        findViewById<TextView>(R.id.cancel)
    }

    val mInsert by lazy {
        findViewById<TextView>(R.id.insert)
    }

    val mEdt by lazy {
        findViewById<EditText>(R.id.edt_insert)
    }


    val tvTitle by lazy {
        findViewById<TextView>(R.id.tv_title)
    }

    val tvSecondaryTitle by lazy {
        findViewById<TextView>(R.id.tv_secondary_title)
    }

    val tvGuide by lazy {
        findViewById<TextView>(R.id.tv_guide)
    }

    val rlSecondaryTitle by lazy {
        findViewById<RelativeLayout>(R.id.rl_secondary_title)
    }

    val tvAction by lazy {
        findViewById<TextView>(R.id.tv_action)
    }

    fun initTheme() {
        window?.apply {
            setGravity(Gravity.BOTTOM)
            setWindowAnimations(R.style.BottomDialog_Animation)
            setBackgroundDrawableResource(android.R.color.transparent)

            // Width and height take effect only when the attributes are set back on the window,
            // which gives a full-width dialog at the bottom.
            val attr = attributes
            attr?.width = LayoutParams.MATCH_PARENT
            attr?.height = LayoutParams.WRAP_CONTENT
            window?.attributes = attr
        }
    }

    /**
     * just init the views for this dialog. all of the views' text could be change in sub class
     * if you needed
     */
    @CallSuper
    open fun initView() {
        tvTitle.setText(title)
        mCancel.setText(cancelRes)
        mInsert.setText(confirmRes)
        mEdt.setHint(inputFieldHint())
        sourceInput?.let {
            mEdt.setText(it)
            // Puts the cursor after the initial text.
            mEdt.setSelection(it.length)
        }

        // A secondary title id of -1 hides the row even when showSecondaryTitle() returns true.
        if (showSecondaryTitle() && secondaryTitle != -1) {
            rlSecondaryTitle.visibility = View.VISIBLE
            tvSecondaryTitle.setText(secondaryTitle)

        } else {
            rlSecondaryTitle.visibility = View.GONE
        }

        tvAction.visibility = if (!showActionButton()) {
            View.GONE
        } else {
            View.VISIBLE
        }
        tvAction.setOnClickListener {
            onActionClicked()
        }

        mCancel.setOnClickListener { dismiss() }

        mInsert.setOnClickListener {
            onConfirmClicked(mEdt.text.toString())
        }

        // prompt the soft keyboard
        mEdt.postDelayed({
            mEdt.requestFocus()
            (mEdt.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager)
                .showSoftInput(mEdt, 0)
        }, 200)
    }

    /**
     * The order matters: the layout must exist before initView resolves the lazy views.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_base_input)
        initTheme()
        initView()
    }
}

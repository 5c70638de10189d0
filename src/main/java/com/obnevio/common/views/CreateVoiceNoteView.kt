/*
 * A floating button for creating voice notes: the three constructors inflate
 * view_create_voice_note into this layout, and initView routes the button's taps to onClick.
 * onClick forwards each tap to the SkittlesListener given through setItemClickListener. It offers
 * the same setters and show/dismiss methods as CreateNoteView, but here show, dismiss and
 * animateCollapse do nothing and childrenAreCollapsed always returns false.
 */
package com.obnevio.common.views

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import com.evernote.ui.skittles.ISkittles
import com.obnevio.everconnection.R

class CreateVoiceNoteView : RelativeLayout, View.OnClickListener {

    private var mIsBusiness = false
    private var mNotebookGuid = ""
    private var mListener: ISkittles.SkittlesListener? = null
    private var mCoSpaceId = ""
    private var mCoSpaceNotebookId = ""

    /**
     * Walks ContextWrapper base contexts until it finds an Activity, and returns null when the
     * chain runs out first.
     */
    private val activity: Activity?
        get() {
            var context = context
            while (context is ContextWrapper) {
                if (context is Activity) {
                    return context
                }
                context = context.baseContext
            }
            return null
        }

    private var callback: interfaceCreateNote? = null

    interface interfaceCreateNote {
        val notebookGuid: String
    }

    constructor(context: Context) : super(context) {
        LayoutInflater.from(getContext()).inflate(R.layout.view_create_voice_note, this, true)
        initView()
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        LayoutInflater.from(getContext()).inflate(R.layout.view_create_voice_note, this, true)
        initView()
    }

    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(context, attrs, defStyle) {
        LayoutInflater.from(getContext()).inflate(R.layout.view_create_voice_note, this, true)
        initView()
    }

    /**
     * The voice button is the only child given a listener, so onClick receives only its taps.
     */
    fun initView() {
        findViewById<ImageView>(R.id.fab_create_voice_note).setOnClickListener(this)
    }

    fun setCallback(c: interfaceCreateNote) {
        callback = c
    }

    fun setCoSpaceId(cospaceId: String) {
        mCoSpaceId = cospaceId
    }

    fun setCoSpaceNotebookId(coSpaceNotebookId: String) {
        this.mCoSpaceNotebookId = coSpaceNotebookId
    }

    fun dismiss() {
    }

    fun show() {
    }

    fun animateCollapse() {
    }

    fun childrenAreCollapsed(): Boolean {
        return false
    }

    fun setBackgroundAnimationHidden(hide: Boolean) {
        // do nothing
    }

    fun setItemClickListener(l: ISkittles.SkittlesListener) {
        this.mListener = l
    }


    fun setIsBusiness(isBusiness: Boolean) {
        this.mIsBusiness = isBusiness
    }

    fun setNotebookGuid(notebookGuid: String) {
        this.mNotebookGuid = notebookGuid
    }

    /**
     * Before setItemClickListener is called the listener is null, and the safe call makes a tap do
     * nothing.
     */
    override fun onClick(v: View?) {
        when(v?.id) {
            R.id.fab_create_voice_note -> {
                mListener?.onMainButtonClick()
            }
        }
    }
}

/*
 * Dialog for inserting an online video block from a link, built on BaseInputDialog, for which it
 * supplies the title, hint and button texts as string resources. Typing toggles between the action
 * button and a clear icon, and the action button hands off to the fragment's attachment insert.
 * Confirming asks the dispatcher whether the link is usable, then either inserts it or shows an
 * error tip on the status view.
 */
package com.obnevio.supernote.views

import android.content.Context
import android.net.Uri
import android.text.Editable
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.evernote.ui.WebActivity
import com.evernote.ui.widget.BaseTextWatcher
import com.obnevio.everconnection.R
import com.obnevio.note.composer.richtext.ce.CeCommandDispatcher
import com.obnevio.supernote.note.SuperNoteFragment

/**
 * Insert video dialog.
 */
class InsertVideoDialog(
    context: Context,
    dispatcher: CeCommandDispatcher?,
    private val superNoteFragment: SuperNoteFragment? = null
) : BaseInputDialog(
    context,
    dispatcher
) {

    companion object {
        const val URL_VIDEO_BLOCK_IN_SUOERNOTES = "https://www.help.example/new/hc/articles/videoblock-in-supernotes/"
    }

    override val title: Int get() {
        return R.string.insert_video_title
    }

    override val secondaryTitle: Int get() {
        return R.string.insert_video_secondary_title
    }

    override fun inputFieldHint(): Int {
        return R.string.insert_video_hint
    }

    override val confirmRes: Int get() {
        return R.string.insert_video_confirm
    }

    override val cancelRes: Int get() {
        return R.string.insert_video_cancel
    }

    override fun showSecondaryTitle(): Boolean {
        return true
    }

    override fun showActionButton(): Boolean {
        return true
    }

    override val sourceInput: String? get() {
        return ""
    }

    /**
     * The guide text opens the video-block help page in an in-app web activity.
     */
    override fun initView() {
        super.initView()
        tvGuide.visibility = View.VISIBLE
        tvGuide.setOnClickListener {
            context.startActivity(
                WebActivity.createWebActivityIntent(
                    context,
                    Uri.parse(
                        URL_VIDEO_BLOCK_IN_SUOERNOTES
                    )))
        }
        val ivClear = findViewById<ImageView>(R.id.iv_clear_edt)
        // Empty text shows the action button and hides the clear icon, and any text swaps them. In
        // both cases the invalid-link tip is removed, so editing a rejected link clears the error.
        mEdt.addTextChangedListener(object : BaseTextWatcher() {
            override fun afterTextChanged(s: Editable?) {
                s?.apply {
                    if (isNotEmpty()) {
                        tvAction.visibility = View.GONE
                        ivClear.visibility = View.VISIBLE
                    } else {
                        tvAction.visibility = View.VISIBLE
                        ivClear.visibility = View.GONE
                    }
                }
                removeLinkInvalidTip()
            }
        })
        // Clearing the text fires the watcher above, which brings the action button back.
        ivClear.setOnClickListener {
            mEdt.setText("")
        }
    }

    /**
     * Hands off to the fragment's attachment insert, which does nothing if no fragment was given,
     * and always closes the dialog.
     */
    override fun onActionClicked() {
        superNoteFragment?.insertAttachment()
        dismiss()
    }

    /**
     * Empty input is ignored. The check answers through a callback; only an explicit true inserts
     * the video and closes the dialog, while false or null keeps the dialog open with the tip
     * shown.
     */
    override fun onConfirmClicked(input: String) {
        if (input.isEmpty()) {
            return
        }
        dispatcher?.queryOnlineVideoEnable(input) {
            if (it == true) {
                removeLinkInvalidTip()
                dispatcher.insertOnlineVideo(input)
                dismiss()
            } else {
                showLinkInvalidTip()
            }
        }
    }

    /**
     * Acts only while the status view is visible; hiding it also drops any click listener on it.
     */
    fun removeLinkInvalidTip() {
        if (findViewById<TextView>(R.id.status).visibility == View.VISIBLE) {
            findViewById<TextView>(R.id.status).visibility = View.GONE
            findViewById<TextView>(R.id.status).setOnClickListener(null)
        }
    }

    /**
     * Shows the status view with the invalid-link message, and it stays until the text changes or
     * the link is accepted.
     */
    fun showLinkInvalidTip() {
        findViewById<TextView>(R.id.status).visibility = View.VISIBLE
        findViewById<TextView>(R.id.status).text = context.getString(R.string.link_invalid_get_video_walkthrough)
    }
}

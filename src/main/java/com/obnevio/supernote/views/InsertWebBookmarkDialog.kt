/*
 * Bottom-anchored dialog that takes a typed web address and inserts it into the note as a
 * bookmark. On Insert, the address gets an https prefix if needed, and InsertBookmarkHelper loads
 * the page details on an io thread with a 30 second limit. The result is handed to the
 * dispatcher's insertBookmark on the main thread, and the dialog closes. The status view shows
 * loading and error text along the way. Load subscriptions go into one CompositeDisposable that is
 * cleared in onStop.
 */
package com.obnevio.supernote.views

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.text.Editable
import android.view.Gravity
import android.view.View
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import android.widget.TextView
import com.evernote.ui.helper.Utils
import com.evernote.ui.widget.BaseTextWatcher
import com.obnevio.everconnection.R
import com.obnevio.note.composer.richtext.ce.CeCommandDispatcher
import com.obnevio.supernote.helper.InsertBookmarkHelper
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.TimeUnit
import java.util.concurrent.TimeoutException

class InsertWebBookmarkDialog(context: Context, val dispatcher: CeCommandDispatcher) :
    Dialog(context, R.style.SuperNoteFontStyleBottomDialog) {

    /**
     * The lazy view lookups resolve on first access, so they must not be read before onCreate has
     * called setContentView.
     */
    private val mCancel: TextView by lazy {
        findViewById<TextView>(R.id.cancel)
    }

    private val mInsert: TextView by lazy {
        findViewById<TextView>(R.id.insert)
    }

    private val mEdt: TextView by lazy {
        findViewById<TextView>(R.id.edt_insert)
    }

    /**
     * Parsed once and used as the Insert label color while the field holds text.
     */
    private val colorGreen: Int by lazy {
        Color.parseColor("#00BF66")
    }

    private val mDisposables = CompositeDisposable()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_webbookmark_video)
        initTheme()
        initView()
    }

    /**
     * Clearing disposes any load still running, so its callbacks cannot insert or dismiss after
     * the dialog stops. Unlike dispose(), clear() leaves the container usable for later loads.
     */
    override fun onStop() {
        mDisposables.clear()
        super.onStop()
    }

    /**
     * Makes the window full width, as tall as its content and sitting at the bottom, with a
     * transparent background so the layout draws its own shape.
     */
    private fun initTheme() {
        val window = this.window
        window?.setGravity(Gravity.BOTTOM)
        window?.setWindowAnimations(R.style.BottomDialog_Animation)
        window?.setBackgroundDrawableResource(android.R.color.transparent)

        val attributes = window?.attributes
        attributes?.width = WindowManager.LayoutParams.MATCH_PARENT
        attributes?.height = WindowManager.LayoutParams.WRAP_CONTENT
        window?.attributes = attributes
    }

    /**
     * Runs each time the window regains focus. After a 200 ms delay it focuses the field and asks
     * the input method to show the keyboard.
     */
    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        if (hasFocus) {
            mEdt.postDelayed(
                {
                    mEdt.requestFocus()
                    val imm =
                        mEdt.context.getSystemService(android.content.Context.INPUT_METHOD_SERVICE) as InputMethodManager
                    imm.showSoftInput(mEdt, 0)
                },
                200
            )
        }
    }

    private fun initView() {
        // Starts INVISIBLE, so it keeps its space, while a successful load hides it with GONE.
        findViewById<TextView>(R.id.status).visibility = View.INVISIBLE
        mCancel.setOnClickListener {
            dismiss()
        }
        // Color of the Insert label while the field is empty; it only changes the look, since the
        // click handler checks for empty text itself.
        val colorBlack = context.resources.getColor(R.color.super_note_bookmark_insert)

        mEdt.addTextChangedListener(object : BaseTextWatcher() {
            override fun afterTextChanged(text: Editable?) {
                mInsert.setTextColor(if (text?.isNotEmpty() == true) colorGreen else colorBlack)
            }
        })
        mEdt.requestFocus()
        mInsert.setOnClickListener {
            if (mEdt.text.isEmpty()) return@setOnClickListener
            var url = mEdt.text.toString()
            if (!url.startsWith("http")) {
                url = "https://$url"
            }
            showStatusInfo(true, R.string.loading)
            // The timeout raises TimeoutException after 30 seconds. In the error handler that maps
            // to R.string.timeout, NetworkException maps to the network message, and anything else
            // to the URL-unavailable message. The dialog stays open for another try.
            mDisposables.add(InsertBookmarkHelper(context)
                .load(url)
                .timeout(30, TimeUnit.SECONDS)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                    { result ->
                        dispatcher.insertBookmark(
                            url,
                            result.mWebIcon,
                            result.mWebTitle,
                            result.mWebDescription,
                            result.mWebThumbnail,
                            result.mWebHash
                        )
                        // Success hides the status line before closing.
                        showStatusInfo(false)
                        dismiss()
                    },
                    { error ->
                        showStatusInfo(
                            true,
                            when (error) {
                                is Utils.NetworkException -> R.string.insert_bookmark_network_unavailable
                                is TimeoutException -> R.string.timeout
                                else -> R.string.insert_bookmark_url_unavailable
                            }
                        )
                    }
                ))
        }
    }

    /**
     * A true flag shows the status and replaces its text only when infoRes is given, so a null
     * keeps the previous message. A false flag hides it with GONE.
     */
    private fun showStatusInfo(isShow: Boolean, infoRes: Int? = null) {
        if (isShow) {
            changeStatusVisible(View.VISIBLE)
            if (infoRes != null) {
                findViewById<TextView>(R.id.status).text = context.getString(infoRes)
            }
        } else {
            changeStatusVisible(View.GONE)
        }
    }

    /**
     * Writes visibility only when it differs from the current value.
     */
    private fun changeStatusVisible(visibility: Int) {
        if (findViewById<TextView>(R.id.status).visibility != visibility)
            findViewById<TextView>(R.id.status).visibility = visibility
    }
}

/*
 * Lets the user edit a short text and hands it back to the caller as the activity result. On
 * finish, the trimmed text goes into mOwnWords. Empty text is returned at once; other text is
 * checked by the server, and only a success code returns it. A rejection code shows an inline
 * error on the input, while any other outcome shows a retry toast and keeps the screen open. A
 * loading dialog covers the request and is dismissed in both callbacks.
 */
package com.obnevio.discoveryinxiang

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.widget.EditText
import android.widget.TextView
import com.evernote.Evernote
import com.evernote.ui.EvernoteActivity
import com.evernote.ui.helper.Utils
import com.evernote.util.Global
import com.evernote.util.KeyboardUtil
import com.evernote.util.ToastUtils
import com.google.android.material.textfield.TextInputLayout
import com.obnevio.discoveryinxiang.net.EverHubFollowRequest
import com.obnevio.discoveryinxiang.util.EverHubUtil
import com.obnevio.everconnection.R
import com.obnevio.httprequest.HttpRequest
import com.obnevio.httprequest.response.HttpRequestResponse
import org.jetbrains.anko.intentFor
import org.json.JSONException
import org.json.JSONObject

class EverHubOwnWordsEditActivity : EvernoteActivity() {

    companion object {
        const val REQUEST_CODE = 1


        const val OWN_WORDS = "own_words"

        const val MAX_INPUT_LENGTH = 100
        const val RESPONSE_CODE_SUCCESS = "SUCCESS"
        const val RESPONSE_CODE_AUDIT_REJECT = "AUDIT_STATUS_REJECTED"

        const val CHECK_URL = "public/share/blog-note/check"

        /**
         * The result reaches the caller's onActivityResult under REQUEST_CODE, with the text in
         * the OWN_WORDS extra; a null activity does nothing.
         */
        fun startFoResult(activity: Activity?, ownWords: String? = null) {
            activity?.startActivityForResult(
                    activity.intentFor<EverHubOwnWordsEditActivity>(OWN_WORDS to ownWords), REQUEST_CODE)
        }
    }

    /**
     * Holds the last text received or submitted; onEditResult returns this value, so it must be
     * set before that call.
     */
    @JvmField
    var mOwnWords: String? = null

    fun checkOwnWords(words: String?) {
        mOwnWords = words

        if (words.isNullOrEmpty()) {
            onEditResult()
            return
        }

        // Over-length input returns with no message and no request; only the input's counter shows
        // the limit.
        if (words.length > MAX_INPUT_LENGTH) return

        if (Utils.isNetworkUnreachable(Evernote.getEvernoteApplicationContext())) {
            showNetError()
            return
        }

        requestCheckWords(words)
    }

    fun initExtras() {
        intent?.let {
            mOwnWords = it.getStringExtra(OWN_WORDS)
            findViewById<EditText>(R.id.et_content).setText(mOwnWords)
        }
        // Places the cursor after the prefilled text, or at 0 when there is none.
        findViewById<EditText>(R.id.et_content).setSelection(mOwnWords?.length ?: 0)
        KeyboardUtil.showKeyboardDelayed(findViewById(R.id.et_content), 100)
    }

    fun initView() {
        findViewById<TextInputLayout>(R.id.input).counterMaxLength = MAX_INPUT_LENGTH
        findViewById<EditText>(R.id.et_content).setMaxEms(MAX_INPUT_LENGTH)
        findViewById<TextInputLayout>(R.id.input).isErrorEnabled = true
        findViewById<TextView>(R.id.tv_finish).setOnClickListener {
            checkOwnWords(findViewById<EditText>(R.id.et_content).text.toString().trim())
        }
        findViewById<TextView>(R.id.tv_cancel).setOnClickListener { finish() }
    }

    fun onCheckResult(response: String) {
        // Malformed JSON and a missing commonResponse both yield null and fall to the else branch.
        val commonResponse = try {
            JSONObject(response).optJSONObject("commonResponse")
        } catch (e: JSONException) {
            null
        }
        when (commonResponse?.optString("commonCode")) {
            RESPONSE_CODE_SUCCESS -> onEditResult()
            RESPONSE_CODE_AUDIT_REJECT -> {
                findViewById<TextInputLayout>(R.id.input).error = getString(R.string.has_sensitive_words)
            }
            else -> {
                // Clears any earlier rejection error before the toast.
                findViewById<TextInputLayout>(R.id.input).error = null
                showNetError()
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_ever_hub_own_words_edit)
        initExtras()
        initView()
    }

    fun onEditResult() {
        setResult(Activity.RESULT_OK, Intent().putExtra(OWN_WORDS, mOwnWords))
        finish()
    }

    fun requestCheckWords(words: String) {
        //先转圈圈
        EverHubUtil.showLoading(this, R.string.ever_hub_saving, true)
        // The account's auth token is sent as a header and the text as the shareComment query
        // parameter.
        HttpRequest.getInstance().get()
                .url(EverHubFollowRequest.getRequestUrl(CHECK_URL))
                .header("auth", Global.accountManager().account.authToken)
                .param("shareComment", words)
                .enqueue(object : HttpRequestResponse() {
                    override fun onFailure(statusCode: Int, error: String?) {
                        showNetError()
                        EverHubUtil.everHubShareLogi("checkOwnWords onFailure $error")
                        EverHubUtil.dismissLoading()
                    }

                    override fun onSuccess(statusCode: Int, response: String?) {
                        // A non-200 status or an empty body skips the check, so the screen stays
                        // open with no message.
                        if (statusCode == 200 && !response.isNullOrEmpty()) {
                            onCheckResult(response)
                        }
                        EverHubUtil.dismissLoading()
                    }

                })
    }

    fun showNetError() {
        ToastUtils.showToast(R.string.net_error_retry_later)
    }

}

/*
 * Shows the terms of service or the privacy policy from raw HTML resources bundled in the app,
 * chosen by an int extra. The companion's startActivity builds the launching intent. onCreate sets
 * the layout, then initView wires the toolbar and loads the text off the main thread through an
 * RxJava Single, posting the parsed result to the TextView.
 */
package com.obnevio.privacy

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.Html
import android.text.Spanned
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import com.evernote.ui.BetterFragmentActivity
import com.evernote.util.FileUtils
import com.evernote.util.SystemUtils
import com.obnevio.everconnection.R
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class PrivacyActivity : BetterFragmentActivity() {

    companion object {

        /**
         * Intent extra key; its value is meant to be one of the two type constants below.
         */
        const val PRIVACY_SERVICE_TYPE = "privacy_service_type"

        const val PRIVACY_TERMS_ZH_TYPE = 1
        const val SERVICE_TERMS_ZH_TYPE = 0

        fun startActivity(context: Context, type: Int) {
            val intent = Intent().apply {
                setClass(context, PrivacyActivity::class.java)
                putExtra(PRIVACY_SERVICE_TYPE, type)
            }
            context.startActivity(intent)
        }

    }

    lateinit var mTvContent: TextView

    /**
     * Reads legal_tos for SERVICE_TERMS_ZH_TYPE and privacy for any other value, then parses it as
     * HTML; nothing runs until the Single is subscribed.
     */
    fun getContentFile(type: Int): Single<Spanned> {
        return Single.fromCallable {
            // IOException 由调用方的 onErrorReturnItem 兜底
            val content = FileUtils.readFromRawResourceFile(
                this,
                if (type == SERVICE_TERMS_ZH_TYPE) R.raw.legal_tos else R.raw.privacy
            ).toString()
            if (SystemUtils.isNougatOrGreater())
                Html.fromHtml(content, Html.FROM_HTML_MODE_LEGACY)
            else {
                @Suppress("DEPRECATION")
                Html.fromHtml(content)
            }
        }
    }

    fun initView() {
        mTvContent = findViewById(R.id.privacy_content)
        // A missing extra defaults to 0, which is SERVICE_TERMS_ZH_TYPE, so the terms of service
        // are shown.
        val privacyServiceType = intent.getIntExtra(PRIVACY_SERVICE_TYPE, 0)

        mToolbar = findViewById<Toolbar>(com.obnevio.album.R.id.toolbar)
        mToolbar!!.setNavigationIcon(R.drawable.ic_banner_close)
        mToolbar!!.setNavigationOnClickListener {
            finish()
        }
        mToolbar!!.title = if (privacyServiceType == 0) "服务条款" else "隐私条款"
        setSupportActionBar(mToolbar)
        // Reading runs on the io scheduler and the result is applied on the main thread; on any
        // error the view gets empty text instead of the subscriber failing.
        getContentFile(privacyServiceType)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .onErrorReturnItem(Html.fromHtml(""))
            .subscribe { it ->
                mTvContent.text = it
            }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_privacy)

        initView()
    }


    override fun isPinLockable(): Boolean {
        return true
    }


}

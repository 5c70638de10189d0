/*
 * Full-screen in-app browser that shows one URL with JavaScript and DOM storage enabled.
 * startActivity packs the URL into the intent extra. onCreate sets the layout and toolbar, then
 * reads the extra before initView loads it, because initView reads mUrl. Links stay inside the
 * same WebView, and the toolbar title follows the page title.
 */
package com.obnevio.supernote.activity

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.webkit.WebChromeClient
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import com.evernote.ui.EvernoteFragmentActivity
import com.evernote.util.http.UserAgentInterceptor
import com.obnevio.everconnection.R

class SuperNoteWebActivity : EvernoteFragmentActivity(){
    companion object{
        const val EXTRA_URL = "extra_url"

        fun startActivity(context : Context,url : String){
            val intent = Intent()
            intent.setClass(context,SuperNoteWebActivity::class.java)
            intent.putExtra(EXTRA_URL,url)
            context.startActivity(intent)
        }
    }
    private var mUrl : String? = null

    /**
     * These lazy lookups must not run before setContentView in onCreate, or no view is found.
     */
    val mTitle : TextView by lazy {
        findViewById(R.id.super_note_web_title)
    }
    val mWebView : WebView by lazy {
        findViewById(R.id.super_note_web_webview)
    }

    override fun isPinLockable() = true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_supernote_web)
        initToolbar()
        initExtra()
        initView()
    }

    fun initExtra(){
        mUrl = intent.getStringExtra(EXTRA_URL)
    }

    override fun initToolbar() {
        val toolbar = findViewById<Toolbar>(R.id.super_note_web_toolbar)
        // The back arrow behaves like the system back key.
        toolbar.navigationIcon = resources.getDrawable(R.drawable.ic_back_green)
        toolbar.setNavigationOnClickListener {
            onBackPressed()
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    fun initView(){
        val webSettings = mWebView.settings
        //是否允许执行JS
        webSettings.javaScriptEnabled = true
        //LocalStorage 需要开启DomStorage
        webSettings.domStorageEnabled = true

        //不允许混合内容
        webSettings.mixedContentMode = WebSettings.MIXED_CONTENT_NEVER_ALLOW
        webSettings.userAgentString = UserAgentInterceptor.getUserAgentString()
        // Without the extra nothing is loaded, and the page stays blank.
        if (mUrl != null){
            mWebView.loadUrl(mUrl!!)
        }
        mWebView.webViewClient = object : WebViewClient(){
            override fun onPageFinished(view: WebView?, url: String?) {

            }

            // Always returning true stops the WebView from navigating on its own. URLs starting
            // with "http", which also covers https, are loaded here, and other schemes are
            // ignored.
            override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
                if (url != null && url.startsWith("http")){
                    mWebView.loadUrl(url)
                }
                return true
            }
        }
        mWebView.webChromeClient = object : WebChromeClient(){
            // Only non-null titles replace the toolbar text, so otherwise the previous title
            // stays.
            override fun onReceivedTitle(view: WebView?, title: String?) {
                if (title != null){
                    mTitle.text = title
                }
            }
        }
    }

}

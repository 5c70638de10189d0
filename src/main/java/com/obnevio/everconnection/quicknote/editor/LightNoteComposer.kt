/*
 * Hosts the quick-memo web page in an EnWebView and relays messages both ways. onFinishInflate
 * finds the web view, applies the shared settings and registers a LightNoteJavaScriptBridge as
 * quickMemo. Each page event comes through the bridge callback into onEditorEvent, which passes it
 * to the registered LightNoteEventInterface. Native commands go out through execCommand and
 * execCommandCallback on that same bridge, so they depend on onFinishInflate having completed. A
 * single main-thread Handler is shared by the bridge and the keyboard runnable, and onDestroy
 * clears everything still queued on it.
 */
package com.obnevio.everconnection.quicknote.editor

import android.annotation.SuppressLint
import android.content.Context
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.util.AttributeSet
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.webkit.WebView
import android.widget.FrameLayout

import com.evernote.android.ce.Editor
import com.evernote.android.ce.EditorManager
import com.evernote.ui.util.EnWebView
import com.evernote.util.Global
import com.evernote.util.KeyboardUtil
import com.evernote.util.SystemService
import com.evernote.util.function.Consumer
import com.obnevio.everconnection.R
import com.obnevio.everconnection.quicknote.editor.LightNoteJSCommandConvret.LightNoteCommand
import com.obnevio.everconnection.quicknote.event.ClickNoteEvent
import com.obnevio.everconnection.quicknote.event.CreateSuccessEvent
import com.obnevio.everconnection.quicknote.event.DeleteContactEvent
import com.obnevio.everconnection.quicknote.event.UploadWechatEvent
import com.obnevio.utils.DarkModeUtils

import javax.inject.Inject

/**
 * [Editor.LIGHT_NOTE] Composer
 * 印象笔记容器lightNote
 */

@SuppressLint("ViewConstructor")
class LightNoteComposer @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null
) : FrameLayout(context, attrs) {

    companion object {
        const val SHOW_KEYBOARD_DELAY = 200
        /**
         * Name the bridge is exposed under in page JavaScript; the scripts built by
         * LightNoteJSCommandConvret call quickMemo.execCommand, so the two must stay equal.
         */
        const val JSBridgeName = "quickMemo"
    }

    /**
     * Filled by LightNoteComposerComponent.inject; as a lateinit, reading it before injection
     * throws.
     */
    @Inject
    lateinit var mEditorManager: EditorManager
    /**
     * Editor ID/ Instance
     */
    var mEditor: Editor = Editor.LIGHT_NOTE
    /**
     * Editor JS Callback
     */
    var eventInterface: LightNoteEventInterface? = null

    lateinit var mWebView: EnWebView
    private lateinit var javaScriptBridge: LightNoteJavaScriptBridge

    @SuppressLint("HandlerLeak")
    val mHandler = Handler(Looper.getMainLooper())
    /**
     * Nullable so onDestroy can release it; the keyboard calls check for null and then do nothing.
     */
    private var mInputMM: KeyboardUtil.LoggedInputMethodManager? = KeyboardUtil.LoggedInputMethodManager(SystemService.inputMethodManager(context))

    @SuppressLint("SetJavaScriptEnabled")
    override fun onFinishInflate() {
        super.onFinishInflate()
        // Any exception here is only logged, which can leave mWebView and javaScriptBridge
        // uninitialized, so later use of either would throw.
        try {
            /**
             * web 容器
             */
            mWebView = findViewById(R.id.light_note)
            /**
             * 设置web基础设置
             */
            WebViewCommonSetting.set(mWebView)

            /**
             * web 和 native 的通信
             */
            setupJSBridge()


        } catch (e: Exception) {
            logwLightNote("Error initializing web view", e)
        }
    }

    fun execCommand(command: LightNoteCommand, data: Any? = null) {
        javaScriptBridge.execCommand(command, data)
    }

    fun execCommandCallback(command: LightNoteCommand, data: Any? = null, callback: Consumer<Int>? = null) {
        javaScriptBridge.execCommandCallback(command, data, callback)
    }

    /**
     * 给web 回调通知native需要的数据/ 展示效果
     *
     * @param lightNoteEvent
     */
    fun onEditorEvent(lightNoteEvent: LightNoteEvent) {
        // With no listener registered every branch is a no-op through the safe call; event types
        // not listed fall into else and are ignored.
        when (lightNoteEvent) {
            is OnReadyEvent -> eventInterface?.onReady(lightNoteEvent)//native 数据通知web

            is AddContactEvent -> eventInterface?.onAddContact()//点击了添加人脉
            is SelectTimeEvent -> eventInterface?.onSelectTime()//用户选择时间
            is SelectLocationEvent -> eventInterface?.onSelectLocation()//用户选择地址

            is UploadObnevioEvent -> eventInterface?.onSelectYxbj()//点击笔记关联

            is ClickNoteEvent -> eventInterface?.onClickNote(lightNoteEvent.noteGuid, lightNoteEvent.noteName)//点击笔记去详情
            is UploadWechatEvent -> eventInterface?.onClickWx(lightNoteEvent.guid)//点击上传微信

            is DeleteContactEvent -> eventInterface?.onDeleteContact(lightNoteEvent.contacts)//点击删除联系人
            is CreateSuccessEvent -> eventInterface?.onCreateSuccess(lightNoteEvent.guid)//保存笔记成功
            else -> {
            }
        }
    }

    fun registerLightNoteEventInterface(eventInterface: LightNoteEventInterface) {
        this.eventInterface = eventInterface
    }

    fun loadUrl(url: String) {
        mWebView.loadUrl(url)
    }

    fun loadLightNote() {
        logLightNote("url: " + mEditor.fileUrl)
        mWebView.loadUrl("${Global.accountManager().account.info().serviceUrl.replace("https://", "https://static.")}/renmai-web/quickMemo?darkMode=${DarkModeUtils.isDarkMode()}")
    }

    /**
     * 根据系统版本 配置渲染优先级
     */
    fun setRenderPriority() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Set Render Priority for Oreo devices.
            mWebView.setRendererPriorityPolicy(WebView.RENDERER_PRIORITY_IMPORTANT, false)
        }
    }

    /**
     * 设置JS Bridge 接受web发来的指令 1: web 加载完成
     */
    fun setupJSBridge() {
        // Each page event is dispatched first and logged afterwards.
        javaScriptBridge = LightNoteJavaScriptBridge(mHandler, mWebView) { onEditorEvent(it); logLightNote("setupJSBridge $it") }
        mWebView.addJavascriptInterface(javaScriptBridge, JSBridgeName)
    }

    fun showKeyboard() {
        mHandler.post(showKeyboardRunnable)
    }

    private val showKeyboardRunnable = Runnable { mInputMM?.showSoftInput(mWebView, InputMethodManager.SHOW_IMPLICIT) }

    fun hideKeyboard() {
        if (mInputMM != null) {
            // Uses the parent's window token, so the composer must have a View parent or the cast
            // throws.
            mInputMM!!.hideSoftInputFromWindow((parent as View).windowToken, 0)
        }
    }

    fun onDestroy() {
        eventInterface = null

        mWebView.shutdown()

        mInputMM = null

        // Drops the pending keyboard runnable and any other callbacks posted to the shared
        // handler, so none of them runs after the web view is shut down.
        mHandler.removeCallbacksAndMessages(null)
    }


}

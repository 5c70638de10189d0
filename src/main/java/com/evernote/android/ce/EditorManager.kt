/*
 * Tracks which editor the app should show and which editors this device can run, and loads
 * downloaded editor builds into a WebView on internal builds. Support flags live in a map that
 * init fills and the resolved WebView version later narrows. The selected editor lives in a
 * BehaviorRelay: switchToEditor, switchToNextEditor and toggleCeNative push into it, and
 * observeEditor reads it without repeats. loadDynamicEditor goes through handleDynamicEditor,
 * which picks a wrapper, fetches a build, writes the resulting URL into the shared editor.fileUrl
 * and then tells a listener to reload the WebView.
 */
package com.evernote.android.ce

import android.annotation.SuppressLint
import android.content.Context
import android.text.TextUtils
import android.webkit.WebView
import android.widget.Toast
import androidx.annotation.VisibleForTesting
import com.evernote.android.arch.releasetype.ReleaseType
import com.evernote.android.ce.Editor.CE_CLASSIC
import com.evernote.android.ce.Editor.CE_UNO
import com.evernote.android.ce.Editor.MIND_MAP
import com.evernote.android.ce.Editor.NATIVE
import com.evernote.android.ce.Editor.SUPERNOTE_TEMPLATE
import com.evernote.android.ce.dynamicEditor.CommonEditorWrapper
import com.evernote.android.ce.dynamicEditor.DownloadEditorCallback
import com.evernote.android.ce.dynamicEditor.DynamicEditorConfiguration
import com.evernote.android.ce.dynamicEditor.EditorWrapper
import com.evernote.android.ce.dynamicEditor.MindMapEditorWrapper
import com.evernote.android.ce.dynamicEditor.RefreshEditorListener
import com.evernote.android.ce.dynamicEditor.SuperTemplateEditorWrapper
import com.evernote.android.ce.webview.WebViewVersionResolver
import com.jakewharton.rxrelay2.BehaviorRelay
import ext.kotlin.next
import io.reactivex.Observable
import javax.inject.Inject
import net.vrallev.android.context.AppContext
import timber.log.Timber

@SuppressLint("CheckResult")
class EditorManager(
        private val context: Context,
        webViewVersionResolver: WebViewVersionResolver,
        val releaseType: ReleaseType,
        classicBundled: Boolean,
        private val dynamicEditorData: DynamicEditorConfiguration
) {
    /**
     * Set only by handleDynamicEditor, so reading it before the first download request would
     * throw.
     */
    private lateinit var editorWrapper: EditorWrapper
    private val editorRelay: BehaviorRelay<Editor> = BehaviorRelay.create()
    /**
     * Starts with every Editor value mapped to false, so each enum constant has a key and the !!
     * in isSupported cannot hit a missing entry.
     */
    private val supportedEditors: MutableMap<Editor, Boolean> = Editor.values().associate { it to false }.toMutableMap()

    @Inject
    constructor(context: Context, webViewVersionResolver: WebViewVersionResolver, releaseType: ReleaseType, dynamicEditorData: DynamicEditorConfiguration) :
            this(context, webViewVersionResolver, releaseType, true, dynamicEditorData)

    init {
        // The injected constructor always passes true; any other caller that passes false gets an
        // IllegalArgumentException here.
        require(classicBundled) { "It's expected that internal builds bundle CE Classic" }
        supportedEditors[Editor.CE_UNO] = true
        supportedEditors[Editor.NATIVE] = true
        supportedEditors[Editor.MIND_MAP] = true
        supportedEditors[Editor.SUPERNOTE_TEMPLATE] = true
        supportedEditors[Editor.LIGHT_NOTE] = true
        supportedEditors[Editor.CE_CLASSIC] = classicBundled
        supportedEditors[Editor.CE_UNO_DOWNLOAD_LATEST] = true
        val editor = if (isRtl) NATIVE else Editor.DEFAULT
        Timber.i { "Initial editor is $editor, RTL $isRtl" }
        // Goes through switchToEditor so that an unsupported start editor is skipped; this also
        // gives the relay a value before anyone observes it.
        switchToEditor(editor)

        // Runs whenever the resolver emits. Only a currently selected CE_UNO is moved off when
        // support drops; the other flags are just updated.
        webViewVersionResolver
                .resolveVersion()
                .subscribe { it ->
                    supportedEditors[Editor.CE_UNO] = it.supportsCommonEditorUno()
                    supportedEditors[Editor.MIND_MAP] = it.supportsCommonEditorUno()
                    supportedEditors[Editor.CE_UNO_DOWNLOAD_LATEST] = it.supportsCommonEditorUno()

                    if (!isSupported(Editor.CE_UNO) && selectedEditor() == Editor.CE_UNO) {
                        switchToNextEditor()
                    }
                    Timber.i { "WebView version loaded $it" }
                }

        observeEditor().subscribe { Timber.i { "Editor changed to $it" } }
    }

    val isRtl
        get() = context.resources.getBoolean(R.bool.ce_is_rtl)

    /**
     * Pure lookup against the flags; it does not check the WebView itself.
     */
    fun isSupported(editor: Editor): Boolean = supportedEditors[editor]!!

    fun selectedEditor(): Editor = editorRelay.value ?: Editor.DEFAULT

    /**
     * Because of distinctUntilChanged, accepting the editor that is already selected emits nothing
     * to subscribers.
     */
    fun observeEditor(): Observable<Editor> = editorRelay.distinctUntilChanged()

    fun switchToEditor(editor: Editor): Editor {
        var supportedEditor = editor

        // Skip ahead to the next editor that is currently supported.
        while (!isSupported(supportedEditor)) {
            supportedEditor = supportedEditor.next()
        }

        editorRelay.accept(supportedEditor)

        return supportedEditor
    }

    /**
     * Starts from the successor of the current editor, so the current one is passed over even when
     * it is supported.
     */
    fun switchToNextEditor(): Editor = switchToEditor(selectedEditor().next())

    /**
     * Writes to the relay directly rather than through switchToEditor. A CE editor flips to
     * NATIVE. Otherwise CE_UNO is preferred over CE_CLASSIC, with NATIVE as the last choice.
     */
    fun toggleCeNative(): Editor {
        val newEditor = if (selectedEditor().isCe) {
            NATIVE
        } else {
            when {
                isSupported(CE_UNO) -> CE_UNO
                isSupported(CE_CLASSIC) -> CE_CLASSIC
                else -> NATIVE
            }
        }

        editorRelay.accept(newEditor)
        return newEditor
    }


    fun printToast(editor: Editor, editorWrapper: EditorWrapper, dynamicEditorData: DynamicEditorConfiguration, fileUrl: String, msg: String) {
        // The error path passes an empty URL, so a failed download never reaches the toast.
        if (TextUtils.isEmpty(fileUrl)) {
            return
        }
        // A toast appears only when the URL differs from the bundled asset URL, that is, when a
        // downloaded build is in use.
        if (fileUrl != Editor.getInternalFileUrl(editor)) {
            val externalPath = when (editor) {
                MIND_MAP -> dynamicEditorData.getExternalMindEditorDownloadUrl()
                SUPERNOTE_TEMPLATE -> dynamicEditorData.getExternalSuperTemplateEditorDownloadUrl()
                else -> dynamicEditorData.getExternalCommonEditorDownloadUrl()
            }
            Toast.makeText(AppContext.get(), "$editor=$externalPath, 下载$msg", Toast.LENGTH_SHORT).show()
        }
    }

    fun handleDynamicEditor(editor: Editor, listener: RefreshEditorListener) {
        // Replaces any earlier wrapper. MIND_MAP and SUPERNOTE_TEMPLATE have their own wrappers,
        // and every other editor uses the common one.
        editorWrapper = when (editor) {
            MIND_MAP -> MindMapEditorWrapper(editor = editor, dynamicEditorData = dynamicEditorData)
            SUPERNOTE_TEMPLATE -> SuperTemplateEditorWrapper(editor = editor, dynamicEditorData = dynamicEditorData)
            else -> CommonEditorWrapper(editor = editor, dynamicEditorData = dynamicEditorData)
        }

        editorWrapper.fetchDynamicEditor(object : DownloadEditorCallback {
            override fun onError() {
                printToast(editor, editorWrapper, dynamicEditorData, "", "失败")
                // editor.fileUrl is state on the enum constant and shared app-wide, so later loads
                // of this editor fall back to the bundled page.
                editor.fileUrl = Editor.getInternalFileUrl(editor)
                listener.onRefresh("")
            }

            override fun onSuccess(fileUrl: String) {
                printToast(editor, editorWrapper, dynamicEditorData, fileUrl, "成功")
                editor.fileUrl = fileUrl
                listener.onRefresh(fileUrl)
            }
        })
    }

    fun loadDynamicEditor(editor: Editor, webView: WebView) {
        loadDynamicEditor(editor, webView, "")
    }

    fun loadDynamicEditor(editor: Editor, webView: WebView, suffix: String) {
        // Outside internal builds nothing is fetched and the WebView is left untouched.
        if (!dynamicEditorData.isUserInternalBuild()) {
            return
        }

        handleDynamicEditor(editor, object : RefreshEditorListener {
            override fun onRefresh(fileUrl: String) {
                // An empty URL means the download failed, so the fallback that onError stored in
                // editor.fileUrl is loaded. For example, fileUrl "" with suffix "#x" loads
                // editor.fileUrl + "#x".
                val loadUrl = if (TextUtils.isEmpty(fileUrl)) editor.fileUrl
                else fileUrl
                webView.loadUrl(loadUrl + suffix)
            }
        })
    }

    companion object {
        @VisibleForTesting
        internal const val EDITOR_KEY = "EDITOR_KEY"
    }
}

/*
 * Base class for transcription controllers tied to one QuickNoteFragment. Subclasses implement
 * start, stop, status handling and teardown through untyped varargs, and may keep the latest
 * ITranscribeResult in result. Whether transcription can run is judged from whether the fragment
 * is still attached.
 */
package com.obnevio.everconnection.quicknote.audio

import com.evernote.util.Global.accountManager
import com.obnevio.audiotranscribe.result.ITranscribeResult
import com.obnevio.everconnection.quicknote.QuickNoteFragment

/**
 * 转写业务管理对象
 */
abstract class TranscribeController {

    private val fragment: QuickNoteFragment
    var result: ITranscribeResult? = null

    abstract fun handleStatusCode(vararg anys: Any?)
    abstract fun startTranscribe(vararg anys: Any?)
    abstract fun stopTranscribe(vararg anys: Any?)
    abstract fun onDestroy()

    constructor(fragment: QuickNoteFragment) {
        this.fragment = fragment
    }

    open fun getFragment(): QuickNoteFragment {
        return this.fragment
    }


    open val isAudioTranscribeEnable: Boolean
        get() = !getFragment().isDetached()

    companion object {

        //仅限已登录的中国区账户使用
        val isAudioTranscribeVisible: Boolean
            get() {
                val account = accountManager().account
                // Recomputed on every read, so a login or logout changes the answer with no
                // restart.
                return account.isLoggedIn && account.info().isChinaProfile
            }
    }
}

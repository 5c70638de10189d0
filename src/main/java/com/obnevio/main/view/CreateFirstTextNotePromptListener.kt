/*
 * Once the tap-target prompt has fully hidden, sets PROMPT_CREATE_FIRST_TEXT_NOTE to false; the
 * hide-start callback does nothing.
 */
package com.obnevio.main.view

import android.view.MotionEvent
import com.evernote.Pref
import uk.co.samuelwall.materialtaptargetprompt.MaterialTapTargetPrompt

/**
 * description  : 引导新建文本笔记
 */
class CreateFirstTextNotePromptListener : MaterialTapTargetPrompt.OnHidePromptListener {
    override fun onHidePrompt(event: MotionEvent?, tappedTarget: Boolean) {

    }

    override fun onHidePromptComplete() {
        Pref.PROMPT_CREATE_FIRST_TEXT_NOTE.setValue(false)
    }
}

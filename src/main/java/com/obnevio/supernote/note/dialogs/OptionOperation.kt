/*
 * Describes one menu entry: a label given either as a string resource id or as text, plus the
 * action run on a tap. That action receives the fragment, the command dispatcher, the triggering
 * event and an optional tracking callback. Each secondary constructor fills the label field it
 * does not take with -1 or null.
 */
package com.obnevio.supernote.note.dialogs

import com.evernote.android.ce.event.CeEvent
import com.obnevio.note.composer.richtext.ce.CeCommandDispatcher
import com.obnevio.supernote.note.SuperNoteFragment

open class OptionOperation(
    var resId: Int = -1,
    var text: String? = null,
    /**
     * CeEvent 点击 item 时要回传的事件
     * track 中的参数 key ，用于借助 track 在 item 点击后，将成 item 点击后的人为主动触发类创建的 track 时，可以回调此函数
     */
    var optionClick : (
        fragment: SuperNoteFragment?,
        ceCommandDispatcher: CeCommandDispatcher?,
        ceEvent: CeEvent?,
        trackEventParam: ((key: String) -> Unit)?
    ) -> Unit
) {

    constructor(
        text: String?,
        optionClick: (
            fragment: SuperNoteFragment?,
            ceCommandDispatcher: CeCommandDispatcher?,
            ceEvent: CeEvent?,
            trackCallback: ((key: String)->Unit)?
        ) -> Unit
    ) : this(-1, text, optionClick)

    constructor(
        resId: Int,
        optionClick: (
            fragment: SuperNoteFragment?,
            ceCommandDispatcher: CeCommandDispatcher?,
            ceEvent: CeEvent?,
            trackCallback: ((key: String)->Unit)?
        ) -> Unit
    ) : this(resId, null, optionClick)

    /**
     * selected and enable sit outside the constructor and start as false and true. Operations like
     * RemoveBlock are objects, so a change here shows in every menu that lists them.
     */
    var selected = false
    var enable = true
}

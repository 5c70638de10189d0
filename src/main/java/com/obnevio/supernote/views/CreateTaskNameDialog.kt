/*
 * Collects a task name in the bottom input dialog and, on confirm, passes it with the guid to the
 * dispatcher. The secondary constructor sets the guid, the prefilled name and the tracking
 * callback, which BaseInputDialog reads when it builds its views, so they must be set before the
 * dialog is shown.
 */
package com.obnevio.supernote.views

import android.content.Context
import com.evernote.util.ToastUtils
import com.obnevio.everconnection.R
import com.obnevio.note.composer.richtext.ce.CeCommandDispatcher

class CreateTaskNameDialog(
    context: Context, dispatcher: CeCommandDispatcher?
) : BaseInputDialog(context, dispatcher) {

    private var taskName: String? = null
    private var guid: String? = null
    private var trackCallback: ((String) -> Unit)? = null

    constructor(
        guid: String?, taskName: String?, context: Context, dispatcher: CeCommandDispatcher?,
        trackCallback: ((String) -> Unit)?
    ) : this(context, dispatcher) {
        this.guid = guid
        this.taskName = taskName
        this.trackCallback = trackCallback
    }

    override val sourceInput: String?
        get() = taskName
    /**
     * Empty input shows a toast and keeps the dialog open, but whitespace-only input is not empty
     * and passes. With a null dispatcher, the dialog still closes.
     */
    override fun onConfirmClicked(input: String) {
        if (input.isEmpty()) {
            ToastUtils.showToast("请输入...")
            return
        }
        trackCallback?.invoke("date_click_entername")
        dispatcher?.setTaskInfo(guid, input)
        dismiss()
    }

    override val cancelRes: Int
        get() = R.string.create_task_cancel
    override val confirmRes: Int
        get() = R.string.create_task_confirm
    /**
     * The -1 here, along with showSecondaryTitle returning false, keeps the secondary title row
     * hidden.
     */
    override val secondaryTitle: Int
        get() = -1
    override val title: Int
        get() = R.string.create_task_title

    override fun inputFieldHint(): Int {
        return R.string.create_task_hint
    }

    override fun showSecondaryTitle(): Boolean {
        return false
    }
}

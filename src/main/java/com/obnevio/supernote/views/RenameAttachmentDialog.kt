/*
 * Rename dialog for a note attachment, built on BaseInputDialog. It prefills the name without its
 * extension and, on confirm, adds the old extension back. When the name changed, it writes the new
 * filename and a dirty flag to the resources or linked-resources table on an io thread. Back on
 * the main thread it updates the attachment in the editor through the dispatcher and dismisses.
 * The remaining overrides supply the title and button labels. noteGuid, attachment and isLinked
 * must be set, usually through the longer constructor, before confirm is used.
 */
package com.obnevio.supernote.views

import android.content.ContentValues
import android.content.Context
import androidx.annotation.StringRes
import com.evernote.android.edam.EDAMUtil
import com.evernote.note.composer.Attachment
import com.evernote.note.composer.richtext.ce.AttachmentCe
import com.evernote.publicinterface.EvernoteContract
import com.evernote.util.Global
import com.evernote.util.TextUtil
import com.obnevio.everconnection.R
import com.obnevio.note.composer.richtext.ce.CeCommandDispatcher
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class RenameAttachmentDialog: BaseInputDialog {

    var noteGuid: String? = null
    var attachment: Attachment? = null
    var isLinked: Boolean = false

    constructor(context: Context, dispatcher: CeCommandDispatcher?) : super(context, dispatcher)
    constructor(
        noteGuid: String,
        attachmentCe: Attachment?,
        isLinked: Boolean,
        context: Context,
        dispatcher: CeCommandDispatcher?
    ) : this(context, dispatcher) {
        this.noteGuid = noteGuid
        this.attachment = attachmentCe
        this.isLinked = isLinked
    }

    /**
     * Drops only the last extension: "report.pdf" gives "report", "a.tar.gz" gives "a.tar", and a
     * name with no dot comes back whole.
     */
    override val sourceInput: String? get() {
        return attachment?.mFileName?.substringBeforeLast(".")
    }

    override fun onConfirmClicked(input: String) {
        if (input.isEmpty()) {
            return
        }
        // Input "notes" for "report.pdf" gives "notes.pdf". If the old name has no dot,
        // substringAfterLast returns the whole name, so "README" renamed "a" becomes "a.README".
        val targetName = "$input.${attachment?.mFileName?.substringAfterLast(".")}"
        if (!TextUtil.equals(attachment?.mFileName, targetName)) {
            // onErrorReturnItem turns a failed update into -1, so the subscriber still runs and
            // the dialog still closes.
            updateResName(noteGuid, attachment, isLinked, targetName)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .onErrorReturnItem(-1)
                .subscribe {
                    // Only AttachmentCe instances get their in-editor name and resource refreshed;
                    // other Attachment types are changed in the database only.
                    if (attachment is AttachmentCe) {
                        (attachment as AttachmentCe).mFileName = targetName
                        dispatcher?.updateExistingResource(
                            listOf(attachment as AttachmentCe),
                            isLinked,
                            true,
                            true,
                            targetName
                        )
                    }
                    dismiss()
                }
        } else {
            dismiss()
        }
    }

    /**
     * With a null resource this emits 0 and writes nothing. Otherwise it emits the Int returned by
     * writeHelper.update, matching rows by note guid and by the stored hash converted with
     * lower(hex(hash)) against the hex of the attachment's hash.
     */
    private fun updateResName(noteGuid: String?, resource: Attachment?, isLinked: Boolean, name: String): Observable<Int> {
        return resource?.let {
             Observable.create<Int> { emitter ->
                val writeHelper = Global.accountManager().account.writeHelper
                // isLinked picks the LinkedResources table instead of Resources; the values and
                // selection are the same for both.
                emitter.onNext(if (isLinked) {
                    writeHelper.update(
                        EvernoteContract.LinkedResources.CONTENT_URI,
                        ContentValues().apply {
                            put("filename", name)
                            put("dirty", true)
                        },
                        "note_guid =? AND lower(hex(hash)) =?",
                        arrayOf<String?>(noteGuid, EDAMUtil.bytesToHex(resource.mResourceHash))
                    )
                } else {
                    writeHelper.update(
                        EvernoteContract.Resources.CONTENT_URI,
                        ContentValues().apply {
                            put("filename", name)
                            put("dirty", true)
                        },
                        "note_guid =? AND lower(hex(hash)) =?",
                        arrayOf<String?>(noteGuid, EDAMUtil.bytesToHex(resource.mResourceHash))
                    )
                })
                emitter.onComplete()
            }
        } ?: Observable.just(0)
    }

    @get:StringRes
    override val title: Int get() {
        return R.string.rename_attach_title
    }

    override fun showSecondaryTitle(): Boolean {
        return false
    }

    /**
     * The -1 goes with showSecondaryTitle returning false.
     */
    @get:StringRes
    override val secondaryTitle: Int get() {
        return -1
    }

    @StringRes
    override fun inputFieldHint(): Int {
        return R.string.create_task_hint
    }

    @get:StringRes
    override val confirmRes: Int get() {
        return R.string.done
    }

    @get:StringRes
    override val cancelRes: Int get() {
        return R.string.create_task_cancel
    }
}

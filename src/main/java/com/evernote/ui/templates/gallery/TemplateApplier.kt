/*
 * Parses a template JSON payload and applies it by creating notes in an existing notebook, a new
 * notebook, a new notebook inside a space, or a whole space, reporting the outcome through
 * ICallback.applyFinished. apply reads the "type" field and the "template" object, then dispatches
 * on TemplateApplyType to applyNote, applyNotebook, applySpaceNotebook or applySpace. All paths
 * except applySpace hand the template's "notes" array to BatchTemplateNotesCreator and wrap the
 * first created note's guid in a typed TemplateApplyResult. Notebook creation retries recursively
 * with title.nextOrderedString() while the chosen name is taken. spaceApplier is field-injected
 * and must be set before applySpace runs.
 */
package com.evernote.ui.templates.gallery

import android.content.Context
import com.evernote.android.ce.javascript.initializers.NoteData
import com.evernote.client.AppAccount
import com.evernote.provider.NotebookUtil
import com.evernote.ui.templates.gallery.beans.TemplateApplyResult
import com.evernote.ui.templates.gallery.beans.TemplateNoteApplyResult
import com.evernote.ui.templates.gallery.beans.TemplateNotebookApplyResult
import com.evernote.ui.templates.gallery.beans.TemplateSpaceNotebookApplyResult
import com.evernote.util.nextOrderedString
import com.obnevio.cospace.dbhelper.CoSpaceNotebookHelper
import com.obnevio.cospace.request.CoSpaceNoteRequest
import com.obnevio.everconnection.R
import com.obnevio.retrofit.callback.IRetrofitCallback
import com.obnevio.retrofit.error.ExceptionHandler
import io.reactivex.schedulers.Schedulers
import javax.inject.Inject
import org.json.JSONArray
import org.json.JSONObject
import timber.log.Timber

/**
 * account supplies the default notebook and the notebook store used by the apply paths.
 */
class TemplateApplier @Inject constructor(
    val account: AppAccount
) {

    /**
     * Accessing this before injection throws UninitializedPropertyAccessException; only applySpace
     * reads it.
     */
    @Inject
    lateinit var spaceApplier: TemplateSpaceApplier

    interface ICallback {
        /**
         * On failure, error is a localized message, or null when no Context was given. On success,
         * error is null and templateApplyResult describes what was created, except that
         * applyNotebook without notes passes null.
         */
        fun applyFinished(
            success: Boolean,
            error: String?,
            templateApplyResult: TemplateApplyResult? = null
        )
    }

    /**
     * Expected input shape: {"type": ..., "template": {"title": ..., "construction": {"notes":
     * [...], "notebooks": [...]}}}. Malformed JSON or an unknown type throws and ends in the catch
     * below as a failure.
     */
    fun apply(
        templateData: String,
        noteData: NoteData,
        context: Context?,
        callback: ICallback
    ) {
        try {
            val templateDataObj = JSONObject(templateData)
            val type = templateDataObj.optString("type")
            // valueOf matches the constant name exactly, so a missing, lower-case or misspelled
            // type throws IllegalArgumentException.
            val templateApplyType = TemplateApplyType.valueOf(type)

            val templateObj = templateDataObj.optJSONObject("template")
            if (templateObj == null) {
                Timber.e("Internal error, missing template object!")
                callback.applyFinished(false, context?.getString(R.string.apply_template_failed))
                return
            }

            val title = templateObj.optString("title")
            val templateStructure = templateObj.optJSONObject("construction")
            if (templateStructure == null) {
                Timber.e("Internal error, missing templateStructure object!")
                callback.applyFinished(false, context?.getString(R.string.apply_template_failed))
                return
            }

            Timber.i("start applying template, type is $type, title is $title")

            // notesData may be null. applyNote and applySpaceNotebook treat null as a failure,
            // while applyNotebook still creates the notebook and reports success with no result.
            val notesData = templateStructure.optJSONArray("notes")
            when (templateApplyType) {
                TemplateApplyType.NOTEBOOK -> {
                    // A non-empty spaceGuid sends the notebook into that space; otherwise a
                    // regular notebook is created, passing isLinked through to note creation.
                    noteData.spaceGuid.let {
                        if (!it.isNullOrEmpty()) {
                            applySpaceNotebook(
                                notes = notesData,
                                notebookTitle = title,
                                noteData = noteData,
                                context = context,
                                callback = callback
                            )
                        } else {
                            applyNotebook(
                                notes = notesData,
                                title = title,
                                context = context,
                                isLinked = noteData.isLinked,
                                callback = callback)
                        }
                    }
                }

                TemplateApplyType.SPACE -> {
                    val notebooksData = templateStructure.optJSONArray("notebooks")
                    applySpace(
                        context = context,
                        notes = notesData,
                        notebooks = notebooksData,
                        title = title,
                        callback = callback
                    )
                }

                TemplateApplyType.NOTE -> {
                    applyNote(
                        notes = notesData,
                        noteData = noteData,
                        context = context,
                        callback = callback
                    )
                }
            }
        } catch (e: Throwable) {
            // Only exceptions thrown synchronously reach this catch. Errors raised later inside Rx
            // or Retrofit callbacks are handled by those callbacks, not here.
            callback.applyFinished(false, context?.getString(R.string.apply_template_failed))
        }
    }

    /**
     * Adds the template's notes to the notebook resolved by TemplateUtils.ensureNotebookGuid from
     * noteData.notebookGuid, passing space details when the note belongs to a space.
     */
    fun applyNote(
        notes: JSONArray?,
        noteData: NoteData,
        context: Context?,
        callback: ICallback
    ) {
        if (notes == null) {
            callback.applyFinished(false, context?.getString(R.string.apply_template_failed))
            return
        }

        val notebookGuid = TemplateUtils.ensureNotebookGuid(noteData.notebookGuid, account)
        val isSpaceNote = noteData.spaceGuid.let {
            !it.isNullOrEmpty()
        }
        var spaceArg: BatchTemplateNotesCreator.SpaceArgument? = null
        if (isSpaceNote) {
            // The !! holds because this branch runs only when isSpaceNote saw a non-empty
            // spaceGuid. spaceNotebookGuid is passed as given.
            spaceArg = BatchTemplateNotesCreator.SpaceArgument(noteData.spaceGuid!!, noteData.spaceNotebookGuid)
        }

        BatchTemplateNotesCreator(
            notebookGuid,
            notes,
            account,
            context,
            noteData.spaceGuid,
            noteData.isLinked,
            object : BatchTemplateNotesCreator.ICompletionCallback {
                // The first note's guid is nullable and forwarded unchanged, along with whether
                // the creator produced a super note.
                override fun didComplete(fistNoteGuid: String?, isSuperNote: Boolean) {
                    callback.applyFinished(
                        true,
                        null,
                        TemplateNoteApplyResult(fistNoteGuid, isSpaceNote, isSuperNote)
                    )
                }
            }
        ).create(spaceArg)
    }

    /**
     * Creates a notebook named title, then fills it with the template notes. For example, if
     * "Projects" exists, NAME_EXISTS retries with "Projects".nextOrderedString(), and so on until
     * creation succeeds or fails with another error.
     */
    fun applyNotebook(
        notes: JSONArray?,
        title: String,
        context: Context?,
        isLinked: Boolean?,
        callback: ICallback
    ) {
        val result = account.notebooks().createNotebook(title, false)
        val error = result.error
        if (error != null) {
            when (error) {
                // The three name-validation errors all end in the same generic failure message;
                // the specific reason only goes to the log.
                NotebookUtil.NewNotebookResult.Error.NAME_EMPTY -> {
                    Timber.e("notebook's name should not be empty!")
                    callback.applyFinished(false, context?.getString(R.string.apply_template_failed))
                }

                NotebookUtil.NewNotebookResult.Error.NAME_LONG -> {
                    Timber.e("notebook's name is too long!")
                    callback.applyFinished(false, context?.getString(R.string.apply_template_failed))
                }

                NotebookUtil.NewNotebookResult.Error.NAME_INVALID -> {
                    Timber.e("notebook's name is invalid!")
                    callback.applyFinished(false, context?.getString(R.string.apply_template_failed))
                }

                NotebookUtil.NewNotebookResult.Error.NAME_EXISTS -> {
                    // Each taken name adds one level of recursion. The title that finally succeeds
                    // is the one reported in TemplateNotebookApplyResult.
                    val newTitle = title.nextOrderedString()
                    Timber.i("duplicate notebook name is found, generate new name and try applying, the new name is $newTitle")
                    applyNotebook(notes, newTitle, context, isLinked, callback)
                }
                else -> { }
            }
        } else if (notes != null) {
            Timber.i("batching creating note for notebook ${result.guid}")
            // The new notebook's guid from the create result is the target, and the spaceGuid
            // argument is null because this path is never a space.
            BatchTemplateNotesCreator(
                result.guid,
                notes,
                account,
                context,
                null,
                isLinked,
                object : BatchTemplateNotesCreator.ICompletionCallback {
                    override fun didComplete(fistNoteGuid: String?, isSuperNote: Boolean) {
                        callback.applyFinished(
                            true,
                            null,
                            TemplateNotebookApplyResult(fistNoteGuid, result.guid, title, isSuperNote)
                        )
                    }
                }
            ).create()
        } else {
            // The notebook was created but there were no notes to add, so success is reported
            // without a result object.
            callback.applyFinished(true, null, null)
        }
    }

    fun applySpace(
        context: Context?,
        notes: JSONArray?,
        notebooks: JSONArray?,
        title: String,
        callback: ICallback
    ) {
        // From here on, spaceApplier alone is responsible for invoking the callback.
        spaceApplier.apply(
            context = context,
            notes = notes,
            notebooks = notebooks,
            title = title,
            callback = callback
        )
    }

    /**
     * Chains three asynchronous steps: look up the title in the space, create the notebook
     * remotely, then look up the new notebook's id to place the notes. No observeOn is applied, so
     * callback.applyFinished may run off the main thread.
     */
    fun applySpaceNotebook(
        notes: JSONArray?,
        notebookTitle: String,
        noteData: NoteData,
        context: Context?,
        callback: ICallback
    ) {
        if (notes == null) {
            callback.applyFinished(false, context?.getString(R.string.apply_template_failed))
            return
        }

        // apply calls this only after checking that spaceGuid is non-empty, which is what makes
        // the !! hold.
        val spaceGuid = noteData.spaceGuid!!
        val helper = CoSpaceNotebookHelper()
        helper.getNotebookIdByName(notebookTitle, spaceGuid)
            .subscribeOn(Schedulers.computation())
            .subscribe({
                // A notebook with this title already exists in the space: retry with the next ordered title
                if (it.isNotEmpty()) {
                    val newTitle = notebookTitle.nextOrderedString()
                    applySpaceNotebook(notes, newTitle, noteData, context, callback)
                } else {
                    CoSpaceNoteRequest.getInstance()
                        .createNotebook(spaceGuid, notebookTitle, object : IRetrofitCallback {
                            override fun failed(e: ExceptionHandler.ResponseThrowable) {
                                // Failure code 11030 is handled like a title found by the lookup:
                                // retry with the next ordered title. Any other failure is logged
                                // and reported.
                                if (e.code == 11030) {
                                    val newTitle = notebookTitle.nextOrderedString()
                                    applySpaceNotebook(notes, newTitle, noteData, context, callback)
                                } else {
                                    Timber.e(e)
                                    callback.applyFinished(false, context?.getString(R.string.apply_template_failed))
                                }
                            }

                            override fun success() {
                                // success() carries no notebook id, so the id is fetched again by
                                // the title that was just created.
                                helper.getNotebookIdByName(notebookTitle, spaceGuid)
                                    .subscribeOn(Schedulers.computation())
                                    .subscribe({ notebookId ->
                                        val spaceArg = BatchTemplateNotesCreator.SpaceArgument(spaceGuid, notebookId)

                                        // Note creation still gets the personal notebook guid from
                                        // ensureNotebookGuid, with isLinked false; the space
                                        // notebook id travels in spaceArg.
                                        BatchTemplateNotesCreator(
                                            TemplateUtils.ensureNotebookGuid(noteData.notebookGuid, account),
                                            notes,
                                            account,
                                            context,
                                            noteData.spaceGuid,
                                            false,
                                            object : BatchTemplateNotesCreator.ICompletionCallback {
                                                override fun didComplete(fistNoteGuid: String?, isSuperNote: Boolean) {
                                                    callback.applyFinished(
                                                        true,
                                                        null,
                                                        TemplateSpaceNotebookApplyResult(fistNoteGuid, notebookId, isSuperNote)
                                                    )
                                                }
                                            }
                                        ).create(spaceArg)
                                    }, { error ->
                                        Timber.e(error)
                                        // Failure of the second lookup is reported even though the
                                        // space notebook was already created.
                                        callback.applyFinished(false, context?.getString(R.string.apply_template_failed))
                                    })
                            }
                        })
                }
            }, { error ->
                Timber.e(error)
                callback.applyFinished(false, context?.getString(R.string.apply_template_failed))
            })
    }

    /**
     * value mirrors each constant's name; apply parses by name through valueOf, not by value.
     */
    enum class TemplateApplyType(val value: String) {
        SPACE("SPACE"),
        NOTEBOOK("NOTEBOOK"),
        NOTE("NOTE"),
    }
}

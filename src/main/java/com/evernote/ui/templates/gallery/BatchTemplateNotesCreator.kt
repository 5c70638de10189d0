/*
 * Creates notes from a JSON array of template models, one at a time. Each create call takes the
 * next model from the queue. When there is a space argument, it first inserts a space note record,
 * then writes the model's ENML to a temp file and streams it through an ENEX import. Every
 * success, skip or failure calls create again, so the chain continues until the queue is empty. At
 * that point the callback receives the first saved note's guid and whether it was a super note.
 * These two fields are shared across the asynchronous callbacks.
 */
package com.evernote.ui.templates.gallery

import android.content.Context
import android.util.Log

import com.evernote.Evernote
import com.evernote.client.AppAccount
import com.evernote.ui.templates.gallery.beans.TemplateNoteModel
import com.evernote.util.ENEXToNote
import com.evernote.util.EnexImportAdapter
import com.evernote.util.EnmlUtils
import com.google.gson.Gson
import com.obnevio.cospace.dbhelper.CoSpaceNoteHelper
import com.obnevio.cospace.module.CoSpaceNote

import io.reactivex.schedulers.Schedulers

import java.util.LinkedList

import org.json.JSONArray

import timber.log.Timber

class BatchTemplateNotesCreator(
        val notebookGuid: String,
        notes: JSONArray,
        private val account: AppAccount,
        val context: Context?,
        private val createInExistSpaceGuid: String?,
        private val isLinked: Boolean?,
        private val callback: ICompletionCallback) {

    /**
     * Set once, from the first save callback that reports a guid. It stays null if no save
     * callback ever runs.
     */
    private var firstNoteGuid: String? = null
    private var isFirstNoteSuperNote = false
    private val mQueue: LinkedList<TemplateNoteModel> = LinkedList()
    
    /**
     * Each array element is parsed with Gson into a TemplateNoteModel and queued in array order.
     * An empty array leaves the queue empty, so the first create completes at once.
     */
    init {
        val gson = Gson()
        val size = notes.length()
        if (size > 0) {
            for (i in 0 until size) {
                val note = gson.fromJson(notes.getJSONObject(i).toString(), TemplateNoteModel::class.java)
                mQueue.add(note)
            }
        }
    }

    /**
     * Adds notes to the account sequentially.
     *
     * @param spaceArgument a space argument to create the notes in a space.
     */
    @Synchronized
    fun create(spaceArgument: SpaceArgument? = null) {
        // poll returns null once every model has been consumed, and that ends the chain.
        val data = mQueue.poll()
        if (data == null) {
            if (Timber.isLoggable(Log.INFO, null)) {
                Timber.rawLog(Log.INFO, null, null, "apply finished")
            }
            callback.didComplete(
                    fistNoteGuid = firstNoteGuid,
                    isSuperNote = isFirstNoteSuperNote)
            return
        }
        val title = data.title
        if (Timber.isLoggable(Log.INFO, null)) {
            Timber.rawLog(Log.INFO, null, null, "create note $title, guid=${data.noteId}, spaceId =${spaceArgument?.spaceGuid}, spaceNotebookId = ${spaceArgument?.spaceNotebookGuid}")
        }
        // Checked after polling, so it is true only for the final model. That model's import alone
        // is asked to sync when finished.
        val isLastModel = mQueue.isEmpty()
        var guid: String? = null
        // With a space, the guid is generated up front so that the space note record and the
        // imported note share it.
        if (spaceArgument != null) {
            guid = Evernote.generateGuid()
            val coSpaceNote = CoSpaceNote(guid, spaceArgument.spaceNotebookGuid, spaceArgument.spaceGuid, false, 0, true)
            CoSpaceNoteHelper()
                    .insert(coSpaceNote).subscribeOn(Schedulers.computation())
                    .subscribe({
                        createEDAMNote(data, spaceArgument, guid, isLastModel)
                    }, {
                        Timber.log(Log.ERROR, null, it, null)
                        create(spaceArgument)
                    })
        } else {
            createEDAMNote(data, spaceArgument, guid, isLastModel)
        }
    }
    
    private fun createEDAMNote(noteModel: TemplateNoteModel, spaceArgument: SpaceArgument?, noteGuid: String?, isLastModel: Boolean) {
        EnmlUtils.saveEnmlContentToTempFile(noteModel.content)
                .doAfterSuccess { uri ->
                    if (uri == null) {
                        create(spaceArgument)
                        return@doAfterSuccess
                    }
                    try {
                        // An editorType equal to "PESO" marks the template as a super note.
                        val isSuperNote = SUPER_NOTE_EDITOR_TYPE.compareTo(noteModel.editorType) == 0
                        val callback = EnexImportAdapter.IOnSaveFinishCallback { error, savedGuid, done ->
                            if (Timber.isLoggable(Log.INFO, null)) {
                                Timber.rawLog(Log.INFO, null, null, "Template applier saved note, error=$error, noteGuid=$savedGuid, done=$done")
                            }
                            if (firstNoteGuid == null) {
                                firstNoteGuid = savedGuid
                                isFirstNoteSuperNote = isSuperNote
                            }
                            // Each finished save continues the chain with the next queued model.
                            create(spaceArgument)
                        }
                        val importAdapter = EnexImportAdapter(context, account, noteGuid,
                                notebookGuid, spaceArgument?.spaceGuid, callback)
                        importAdapter.setSyncWhenFinished(isLastModel)
                        val inputStream = context?.contentResolver?.openInputStream(uri)
                        if (inputStream != null) {
                            // A null isLinked is treated as false.
                            ENEXToNote(isSuperNote, isLinked
                                    ?: false, createInExistSpaceGuid).streamNotes(inputStream, importAdapter)
                        } else {
                            if (Timber.isLoggable(Log.WARN, null)) {
                                Timber.rawLog(Log.WARN, null, null, "failure, no input stream got.")
                            }
                            create(spaceArgument)
                        }
                    } catch (e: Throwable) {
                        Timber.log(Log.ERROR, null, e, null)
                        create(spaceArgument)
                    }
                }
                .doOnError {
                    create(spaceArgument)
                }.subscribe({ }, { Timber.log(Log.ERROR, null, it, null) })
    }

    /**
     * The save callbacks that end the chain may run off the main thread.
     */
    fun interface ICompletionCallback {
        /**
         * call when all notes applied, but may be in background
         */
        fun didComplete(fistNoteGuid: String?, isSuperNote: Boolean)
    }

    /**
     * spaceNotebookGuid may be null, and it is passed as-is to the space note record.
     */
    data class SpaceArgument(val spaceGuid: String, val spaceNotebookGuid: String?)

    companion object {
        const val SUPER_NOTE_EDITOR_TYPE = "PESO"
    }
}

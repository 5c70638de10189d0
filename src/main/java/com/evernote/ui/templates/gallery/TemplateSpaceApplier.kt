/*
 * Applies a template to a shared space. After a network check it asks the server for a space with
 * one space notebook per parsed template notebook, and stores the returned space and notebooks
 * locally. It then creates the template's loose notes in the space, and after that each notebook's
 * notes, one notebook at a time. Control passes through Rx subscriptions and completion callbacks
 * rather than return values, and results reach the caller through callback.applyFinished. A server
 * status of 11029 restarts the whole flow under spaceName.nextOrderedString().
 */
package com.evernote.ui.templates.gallery

import android.content.Context
import android.util.Log
import com.evernote.Evernote
import com.evernote.client.AppAccount
import com.evernote.ui.cooperation.SpaceErrorToastUtils
import com.evernote.ui.helper.Utils
import com.evernote.ui.templates.gallery.beans.TemplateSpaceApplyResult
import com.evernote.util.nextOrderedString
import com.obnevio.cospace.bean.SpaceProto
import com.obnevio.cospace.dbhelper.CoSpaceHelper
import com.obnevio.cospace.dbhelper.CoSpaceNotebookHelper
import com.obnevio.cospace.module.CoSpace
import com.obnevio.cospace.module.CoSpaceNotebook
import com.obnevio.cospace.request.CoSpaceRequest
import com.obnevio.everconnection.R
import com.obnevio.retrofit.bean.cospace.NoteBookBean
import com.obnevio.retrofit.bean.cospace.UpdateDataBean
import io.reactivex.Observable
import io.reactivex.schedulers.Schedulers
import java.util.LinkedList
import javax.inject.Inject
import org.json.JSONArray
import timber.log.Timber

class TemplateSpaceApplier @Inject constructor(val account: AppAccount) {

    /**
     * Pairs a template notebook's name with its notes array; the name is later matched against the
     * notebook names the server returns to decide which notes go into which space notebook.
     */
    data class NotebookModel(val name: String, val notes: JSONArray)

    fun apply(context: Context?, notes: JSONArray?, notebooks: JSONArray?, title: String, callback: TemplateApplier.ICallback) {

        /**
         * Fails before any lookup or server request, so nothing is created when there is no
         * network.
         */
        if (Utils.isNetworkUnreachable(Evernote.getEvernoteApplicationContext())) {
            callback.applyFinished(false, context?.getString(R.string.apply_template_failed))
            return
        }
        if (Timber.isLoggable(Log.INFO, null)) {
            Timber.rawLog(Log.INFO, null, null, "apply template to space, spaceTitle is $title")
        }

        /**
         * Both branches go to startApplying with the same title, so an existing title is not
         * renamed here; a name clash is handled only when the server reports it in onSpaceCreated.
         */
        CoSpaceHelper().existsSpace(title).subscribeOn(Schedulers.computation()).subscribe({ exists ->
            if (!exists) {
                // create new space
                startApplying(context, notes, notebooks, title, callback)
            } else {
                // create new space
                startApplying(context, notes, notebooks, title, callback)
            }
        })
    }

    /**
     * Template notebooks without a "notes" array are logged and skipped, so no server notebook is
     * requested for them; a missing "bookName" becomes an empty name through optString. For
     * example, [{"bookName":"A","notes":[…]},{"bookName":"B"}] yields one model, A, and requests
     * the notebook names ["A"].
     */
    fun startApplying(context: Context?, notes: JSONArray?, notebooks: JSONArray?, spaceName: String, callback: TemplateApplier.ICallback) {
        try {
            val notebookList = ArrayList<NotebookModel>()
            if (notebooks != null) {
                val size = notebooks.length()
                if (size > 0) {
                    for (nIndex in 0 until size) {
                        val notebookInfo = notebooks.getJSONObject(nIndex)
                        try {
                            val title = notebookInfo.optString("bookName")
                            val notesJsonArray = notebookInfo.getJSONArray("notes")
                            notebookList.add(NotebookModel(title, notesJsonArray))
                        } catch (e: Throwable) {
                            Timber.log(Log.DEBUG, null, e, null)
                        }
                    }
                }
            }

            val notebookNames = ArrayList<String>(notebookList.size)
            notebookList.forEach { notebookNames.add(it.name) }

            if (Timber.isLoggable(Log.INFO, null)) {
                Timber.rawLog(Log.INFO, null, null, "Request server to create space and space notebooks")
            }

            // Request errors go to onSpaceCreateError; the outer catch only sees exceptions thrown
            // before subscribe returns, such as getJSONObject on an element that is not an object.
            createSpaceAndNotebooks(spaceName, notebookNames)
                    .subscribe({ bean ->
                        onSpaceCreated(context, notes, notebooks, spaceName, callback, notebookList, bean)
                    }) { error ->
                        onSpaceCreateError(callback, context, error)
                    }

        } catch (e: Throwable) {
            Timber.log(Log.ERROR, null, e, null)
            callback.applyFinished(false, context?.getString(R.string.apply_template_failed))
        }
    }

    private fun onSpaceCreateError(callback: TemplateApplier.ICallback, context: Context?, e: Throwable) {
        Timber.log(Log.ERROR, null, e, null)
        callback.applyFinished(false, context?.getString(R.string.apply_template_failed))
    }

    /**
     * Status 0 means the space was created. 11029 re-runs apply from the start, including the
     * network and exists checks, with the next ordered name. Any other status ends the flow with a
     * mapped message.
     */
    private fun onSpaceCreated(context: Context?, notes: JSONArray?, notebooks: JSONArray?,
                               spaceName: String, callback: TemplateApplier.ICallback, notebookList: ArrayList<NotebookModel>, bean: UpdateDataBean) {

        if (bean.commonResponse.status != 0) {
            if (bean.commonResponse.status == 11029) { // Name duplicate
                apply(context, notes, notebooks, spaceName.nextOrderedString(), callback)
                return
            }
            // errorCode2Message gives -1 for codes it does not map; takeIf turns that into null so
            // the generic failure string is used instead.
            val errMesId = SpaceErrorToastUtils.errorCode2Message(bean.commonResponse.status)
                    .takeIf { it != -1 }
                    ?: R.string.apply_template_failed
            if (Timber.isLoggable(Log.ERROR, null)) {
                Timber.rawLog(Log.ERROR, null, null, "createSpaceAndNotebooks failed, error code is ${bean.commonResponse.status}")
            }
            // The result carries the attempted name and the server status, so the caller can tell
            // which name failed and why.
            callback.applyFinished(false, context?.getString(errMesId), TemplateSpaceApplyResult(null, spaceName, bean.commonResponse.status))
        } else {
            val space = bean.space
            if (space == null) {
                if (Timber.isLoggable(Log.ERROR, null)) {
                    Timber.rawLog(Log.ERROR, null, null, "internal error, the server didn't create space.")
                }
                callback.applyFinished(false, context?.getString(R.string.apply_template_failed))
                return
            }

            // This shadows the JSON parameter with the server's notebook list; null is later read
            // as "the space has no space notebooks".
            val notebooks = bean.notebooks
            val spaceNotebooks = bean.notebooks?.let {
                val result = ArrayList<CoSpaceNotebook>(it.size)
                for (bean in it) {
                    result.add(CoSpaceNotebook(bean.guid, bean.name, bean.spaceId, true))
                }
                result
            }

            // The local space insert turns errors into false so the chain goes on to the notebook
            // insert, whose result is ignored. doFinally starts note creation whether the local
            // writes succeed or fail.
            CoSpaceHelper().insert(CoSpace(space.guid, space.name, account.userId.toString()))
                    .onErrorReturnItem(false)
                    .flatMap { spaceInserted ->
                        CoSpaceNotebookHelper().insert(spaceNotebooks)
                    }
                    .doFinally {
                        startNotesForSpace(context, space, notes, notebooks, callback, notebookList)
                    }
                    .subscribe()
        }
    }

    /**
     * Loose notes are created first, and only their completion callback moves on to the space
     * notebooks, so the two stages never overlap.
     */
    private fun startNotesForSpace(context: Context?, space: SpaceProto, notes: JSONArray?, notebooks: ArrayList<NoteBookBean>?, callback: TemplateApplier.ICallback, notebookList: ArrayList<NotebookModel>) {
        if (Timber.isLoggable(Log.INFO, null)) {
            Timber.rawLog(Log.INFO, null, null, "start creating notes for the space ${space.guid}")
        }
        createNotesUnderSpace(context, space.guid, notes, object : BatchTemplateNotesCreator.ICompletionCallback {
            override fun didComplete(fistNoteGuid: String?, isSuperNote: Boolean) {
                if (notebooks == null) { // The space didn't have any space notebook.
                    if (Timber.isLoggable(Log.INFO, null)) {
                        Timber.rawLog(Log.INFO, null, null, "the space has no space notebooks, so space template apply finished.")
                    }
                    callback.applyFinished(true, null, TemplateSpaceApplyResult(space.guid, space.name))
                } else {
                    createNotesUnderSpaceNotebooks(context, space.guid, space.name, notebooks, notebookList, callback)
                }
            }
        })
    }

    /**
     * The map throws on a null response, and that exception reaches subscribers as an error, so it
     * ends up in onSpaceCreateError.
     */
    fun createSpaceAndNotebooks(spaceName: String, notebookNames: List<String>): Observable<UpdateDataBean> =
            CoSpaceRequest.getInstance().createSpaceAndNotebooks(spaceName, notebookNames).map { it!! }

    /**
     * Null or empty notes complete at once with a null guid, so the flow still continues to the
     * space notebooks. Otherwise the notes are created under the space with no notebook guid, and
     * the account's default notebook name is passed to the creator.
     */
    fun createNotesUnderSpace(context: Context?, spaceGuid: String, notes: JSONArray?, callback: BatchTemplateNotesCreator.ICompletionCallback) {
        if (notes != null && notes.length() != 0) {
            val defaultNotebookName = account.info().defaultNotebook
            val creator = BatchTemplateNotesCreator(defaultNotebookName, notes, account, context, null, false, callback)
            val argument = BatchTemplateNotesCreator.SpaceArgument(spaceGuid, null)
            creator.create(argument)
        } else {
            callback.didComplete(null, false)
        }
    }

    /**
     * A null or empty server list finishes successfully right away. Otherwise the list is copied
     * into a LinkedList that the creator drains as a queue.
     */
    fun createNotesUnderSpaceNotebooks(context: Context?, spaceGuid: String, spaceName: String?, notebookBeans: List<NoteBookBean>?, notebookModels: List<NotebookModel>, callback: TemplateApplier.ICallback) {
        if (notebookBeans != null && notebookBeans.isNotEmpty()) {
            SpaceNotesCreatorForSpaceNotebook(context, spaceGuid, spaceName, LinkedList(notebookBeans), notebookModels, callback).createNotes()
        } else {
            callback.applyFinished(true, null, TemplateSpaceApplyResult(spaceGuid, spaceName))
        }
    }

    /**
     * Drains the notebook queue one entry per createNotes call. Each notebook's completion
     * callback calls createNotes again, and an empty queue reports success with the space guid and
     * name.
     */
    inner class SpaceNotesCreatorForSpaceNotebook(val context: Context?, val spaceGuid: String, val spaceName: String?, val queue: LinkedList<NoteBookBean>, val notebookModels: List<NotebookModel>, val callback: TemplateApplier.ICallback) {

        @Synchronized
        fun createNotes() {
            val notebook = queue.poll()
            if (notebook == null) {
                callback.applyFinished(true, null, TemplateSpaceApplyResult(spaceGuid, spaceName))
                return
            }

            // The first model with an equal name wins, so two server notebooks both named "A" both
            // receive the notes of the first template notebook "A".
            val notebookModel = notebookModels.firstOrNull { it.name == notebook.name }
            // An unmatched notebook is skipped by calling createNotes again directly, which adds
            // one stack frame for each unmatched notebook in a row.
            if (notebookModel == null) {
                if (Timber.isLoggable(Log.INFO, null)) {
                    Timber.rawLog(Log.INFO, null, null, "unable to find corresponding notebook model for notebook ${notebook.name}")
                }
                // Find next available notebook
                createNotes()
                return
            }

            if (Timber.isLoggable(Log.INFO, null)) {
                Timber.rawLog(Log.INFO, null, null, "start creating notes for space notebook ${notebook.name}")
            }

            val defaultBookName = account.info().defaultNotebook
            val creator = BatchTemplateNotesCreator(defaultBookName, notebookModel.notes, account, context, null, false, object : BatchTemplateNotesCreator.ICompletionCallback {
                override fun didComplete(fistNoteGuid: String?, isSuperNote: Boolean) {
                    createNotes()
                }
            })

            // Targets this space notebook inside the space, unlike the loose notes, which get a
            // null notebook guid.
            val argument = BatchTemplateNotesCreator.SpaceArgument(spaceGuid, notebook.guid)
            creator.create(argument)
        }

    }
}

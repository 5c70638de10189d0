/*
 * Builds a mind-map note from existing notes and opens it once it is saved. noteBookDir first
 * checks the activity type and the notebook-directory permission. On an IO coroutine it then reads
 * note guids and titles from the notes provider and hangs each note under one root Node. It
 * serialises that tree with Gson, wraps it as ENML, writes it to a timestamped file in the
 * notebook's draft folder and hands the file to DraftNewNote. The save handler's onSaveFinish logs
 * analytics and, back on the main thread, calls gotoNoteActivity with the new guid.
 */
package com.obnevio.mindmap.generate

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import com.evernote.Evernote
import com.evernote.android.tracker.google.GoogleAnalyticsDimension
import com.evernote.edam.type.Note
import com.evernote.note.composer.draft.Draft
import com.evernote.note.composer.draft.DraftNewNote
import com.evernote.note.composer.draft.DraftSaveInterfaceBaseClass
import com.evernote.note.composer.draft.MetaInfo
import com.evernote.publicinterface.EvernoteContract
import com.evernote.publicinterface.NoteLinkHelper
import com.evernote.publicinterface.thirdpartyapps.ContentClass
import com.evernote.ui.phone.NavigationManager
import com.evernote.util.Global
import com.google.gson.Gson
import com.obnevio.audiotranscribe.functional.Either
import com.obnevio.everconnection.R
import com.obnevio.mindmap.MindmapHelper
import com.obnevio.mindmap.analytics.MindMapAnalytics
import com.obnevio.mindmap.paywall.MindMapPayWall
import com.obnevio.mindmap.permission.MindMapPermission
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

/**
 * Stateless singleton, so its functions can be called from any caller without setup.
 */
object MindmapGenerator {

    /**
     * Prefers the view intent supplied by the account's notes API; only when that is null does it
     * build an explicit intent carrying the guid under "note_guid", with CLEAR_TOP so an existing
     * note screen on the stack is reused.
     */
    fun gotoNoteActivity(context: Context, guid: String) {

        var intent: Intent? = Global.accountManager().account.notes()
            .getViewNoteIntent(guid, true)

        if (null == intent) {
            intent = Intent("com.obnevio.everconnection.action.VIEW_NOTE")
            intent.setClass(context, NavigationManager.NoteView.getActivityClass())
            intent.putExtra("note_guid", guid)
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        }
        context.startActivity(intent)
    }

    /**
     * notebookId null means query every notebook and store the draft in the default one. Only the
     * values of selectNotesMap are used, as note guids, and its keys are ignored. from becomes the
     * analytics label.
     */
    fun noteBookDir(activity: Activity, notebookId: String?, selectNotesMap: HashMap<Int, String>?, from: String) {

        // lifecycleScope and supportFragmentManager below both need an AppCompatActivity, so any
        // other activity makes this a silent no-op.
        if (activity !is AppCompatActivity) {
            return
        }

        // Order follows HashMap iteration, not key order, and that order decides the child order
        // in the selected-notes branch.
        var selectNotes: ArrayList<String>? = null
        if (null != selectNotesMap) {
            selectNotes = ArrayList(selectNotesMap.size)
            selectNotesMap.entries.forEach {entry: MutableMap.MutableEntry<Int, String> ->
                selectNotes.add(entry.value)
            }
        }

        val account = Global.defaultAccount()
        // The permission is checked before any query or file work, so a user without it only sees
        // the paywall.
        if (!MindMapPermission.has(MindMapPermission.Permission.PERMISSION_NOTEBOOK_DIR)) {
            MindMapPayWall.show(
                activity.supportFragmentManager,
                MindMapPayWall.Type.NOTEBOOK_DIR,
                ""
            )
            return
        }
        // Queries and file writes block, so they run on IO; lifecycleScope cancels the work if the
        // activity is destroyed first.
        activity.lifecycleScope.launch(Dispatchers.IO) {
            // Only the draft location falls back to the default notebook; the query filter below
            // still uses the raw notebookId.
            val realNotebookId = notebookId ?: account.info().defaultNotebook
            val title = activity.resources.getString(R.string.mindmap_node_mindmap_table)
            // Root id "1" is what every child names as its parent.
            val node = Node("1", title, children = arrayListOf())

            // Without selected notes, all active notes (of the given notebook, if any) become children
            if (null == selectNotes || selectNotes.isEmpty()) {
                val selection: Pair<String, Array<String>>
                // Example: notebookId null gives "is_active=?" with ["1"]; notebookId "abc" gives
                // "is_active=? AND notebook_guid=?" with ["1","abc"].
                if (null == notebookId) {
                    selection =
                        Pair("is_active=?", arrayOf("1"))
                } else {
                    selection =
                        Pair("is_active=? AND notebook_guid=?", arrayOf("1", notebookId!!))
                }

                val projection = arrayOf("guid", "title")
                // Sorted by updated DESC, so the most recently changed note becomes the first
                // child. A null cursor skips the loop, and the mind map is still saved with an
                // empty root.
                account.queryHelper
                    .query(
                        Uri.withAppendedPath(EvernoteContract.AUTHORITY_URI, "allnotes"),
                        projection,
                        selection.first, selection.second, "updated DESC"
                    )
                    ?.use { cursor ->
                        if (cursor.moveToFirst()) {
                            // moveToFirst guards the empty cursor; the loop appends one child per
                            // row until moveToNext returns false.
                            while (true) {
                                val noteGuid = cursor.getString(cursor.getColumnIndex("guid"))
                                val title = cursor.getString(cursor.getColumnIndex("title"))
                                val url = RelatedUrl(
                                    type = "note",
                                    url = NoteLinkHelper.getEvernoteNoteLinkingUri(Global.accountManager().account, noteGuid, "").toString(),
                                    title = title
                                )
                                // children was created as a list above, so the safe call always
                                // adds here.
                                node.children?.add(Node(noteGuid, title, parent = "1", relatedUrl = url))
                                if (!cursor.moveToNext()) {
                                    break
                                }
                            }
                        }
                    }
            } else {
                // One query per guid, so children follow selectNotes order. A guid with no
                // matching row adds nothing, and a guid repeated in the map adds one child per
                // occurrence.
                val projection = arrayOf("guid", "title")
                selectNotes.forEach { noteGuid ->
                    account.queryHelper
                        .query(
                            Uri.withAppendedPath(EvernoteContract.AUTHORITY_URI, "allnotes"),
                            projection,
                            "guid=?", arrayOf(noteGuid), "updated DESC"
                        )
                        ?.use { cursor ->
                            if (cursor.moveToFirst()) {
                                while (true) {
                                    val noteGuid = cursor.getString(cursor.getColumnIndex("guid"))
                                    val title = cursor.getString(cursor.getColumnIndex("title"))
                                    val url = RelatedUrl(
                                        type = "note",
                                        url = NoteLinkHelper
                                            .getEvernoteNoteLinkingUri(
                                                Global.accountManager().account,
                                                noteGuid,
                                                ""
                                            ).toString(),
                                        title = title
                                    )
                                    node.children?.add(Node(noteGuid, title, parent = "1", relatedUrl = url))
                                    if (!cursor.moveToNext()) {
                                        break
                                    }
                                }
                            }
                        }
                }
            }

            // The whole tree is serialised once after all queries finish, so later changes to node
            // would not reach the note.
            val content = Gson().toJson(node)
            val enml = MindmapHelper.createEnml(content)
            val notesFile = account.fileHelper
                .getNoteDraftFolder(realNotebookId, false, true)
            var file = File(notesFile)
            if (!file.exists()) {
                file.mkdirs()
            }
            // The file name is the current time in milliseconds, giving each generated draft its
            // own ENML file in the folder.
            file = File(notesFile, "${System.currentTimeMillis()}.enml")
            file.createNewFile()
            file.writeText(enml)
            // The draft machinery calls this handler to get the title, content class, source file
            // and conflict policy, and to report the result.
            val saveHandler = object : DraftSaveInterfaceBaseClass() {

                override fun getMetaInfo(metaInfo: MetaInfo) {
                    metaInfo.apply {
                        setTitle(activity.resources.getString(R.string.mindmap_node_mindmap_table))
                        setContentClass(ContentClass.MINDMAP)
                    }
                }

                // Points the draft at the ENML file written above; file was reassigned before this
                // object was created, so it refers to that file.
                override fun getSourceENMLUri(): Uri = Uri.fromFile(file)

                override fun onConflictDetection(serverNote: Note): Draft.ConflictResolution {
                    return Draft.ConflictResolution.NO_RESPONSE
                }

                // Any error ends here with neither analytics nor navigation.
                override fun onSaveFinish(error: String?, noteGuid: String?, done: Boolean) {
                    if (null != error) {
                        return
                    }
                    // Analytics runs before the isDestroyed check, so the creation is counted even
                    // if the activity is already gone.
                    MindMapAnalytics.mindMapAnalytics("click_create_mindmap_table") {
                        this.category = "mindmap_editor"
                        this.label = from
                        noteGuid?.let {
                            this.custom(
                                GoogleAnalyticsDimension.NOTE_ID to it,
                            )
                        }
                    }
                    if (activity.isDestroyed) {
                        return
                    }
                    // The Either result is discarded; the try only keeps a failure of launch from
                    // escaping the callback.
                    try {
                        Either.Right(
                            activity.lifecycleScope.launch(Dispatchers.Main) {
                                // Navigation happens only while the coroutine is still active and
                                // a guid was returned.
                                if (isActive) {
                                    if (null != noteGuid) {
                                        gotoNoteActivity(activity, noteGuid)
                                    }
                                }
                            }
                        )
                    } catch (e: Throwable) {
                        Either.Left(e)
                    }
                }

                override fun getTags(): List<String?>? = null

                override fun onSaveStart(): Boolean = false

            }
            val draftNewNote = DraftNewNote(
                Evernote.getEvernoteApplication(),
                realNotebookId,
                false,
                true,
                saveHandler,
                Global.defaultAccount()
            )
            // Starts the save; the handler callbacks above run as part of it.
            draftNewNote.saveAndExit()
        }

    }
}

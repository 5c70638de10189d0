/*
 * Reads and updates notes of the current account, builds new-note intents and works out which
 * quick-note buttons to show. The note count runs as an Observable on the io scheduler and is
 * delivered on the main thread, while the other reads query the account synchronously. deleteNotes
 * merges the guids it is given with the guids saved under "delete_notes_guids" in shared
 * preferences, posts one signed batch request, and rewrites that saved list from the response.
 * getUserConfiguration moves stored button lists from the first key to V2 and then to V3, and
 * filters the V3 list by co-space ownership and mind map availability.
 */
package com.obnevio.utils

import android.content.Context
import android.content.Intent
import android.database.Cursor
import android.text.TextUtils

import com.evernote.Evernote
import com.evernote.Preferences
import com.evernote.client.AppAccount
import com.evernote.client.tracker.GATracker
import com.evernote.note.composer.NewNoteActivity
import com.evernote.note.composer.ReminderDialogActivity
import com.evernote.publicinterface.EvernoteContract
import com.evernote.publicinterface.thirdpartyapps.ContentClassUtil
import com.evernote.ui.skittles.NoteType
import com.evernote.ui.skittles.SkittlesController
import com.evernote.util.Global
import com.evernote.util.TextUtil
import com.evernote.util.http.UserAgentInterceptor
import com.obnevio.cospace.dbhelper.CoSpaceHelper
import com.obnevio.httprequest.HttpRequest
import com.obnevio.httprequest.response.HttpRequestResponse
import com.obnevio.notebook.constant.NotebookConstant
import com.obnevio.share.utils.ShareUtils

import io.reactivex.Observable
import io.reactivex.ObservableEmitter
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import org.jetbrains.anko.AnkoLogger
import org.jetbrains.anko.error
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * As an AnkoLogger, the object supplies the error() calls used in the catch blocks below.
 */
object NoteUtils : AnkoLogger {

    /**
     * Read again on each access, so every method works on whichever account is current when it is
     * called.
     */
    val account: AppAccount
        get() = Global.accountManager().account

    /**
     * Emits one count and completes, and any query error becomes 0 through onErrorReturn.
     * Business-business accounts count all active business linked notes, and other accounts count
     * personal notes.
     */
    fun getNotePersonalCount(): Observable<Int?> {
        return Observable.create<Int?> { emitter: ObservableEmitter<Int?> ->
            var c: Cursor? = null
            var count = 0
            try {
                c = account.queryHelper.query(if (AccountUtils.getAccountType() == AccountUtils.AccountType.BUSINESS_BUSINESS) {
                    EvernoteContract.LinkedNotes.CONTENT_URI_ALL_ACTIVE_BUSINESS_NOTES
                } else {
                    EvernoteContract.Notes.CONTENT_URI_PERSONAL
                }, null, null, null, "")
                // On an empty cursor moveToFirst is false, so the count stays 0.
                if (c != null && c.moveToFirst()) {
                    count = c.count
                }
            } finally {
                // The cursor is closed even when the query throws, and the error then reaches
                // onErrorReturn.
                c?.close()
            }
            emitter.onNext(count)
            emitter.onComplete()
        }.onErrorReturn { _: Throwable? ->
            0
        }.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
    }

    /**
     * Rows are ordered by updated ascending, so with several notes of the same title this returns
     * the guid of the least recently updated one. It returns null when nothing matches or the
     * query fails, and failures are logged.
     */
    fun getNoteGuidFromTitle(title: String): String? {
        var c: Cursor? = null
        try {
            c = account.databaseHelper.readableDatabase.rawQuery("SELECT guid,title FROM notes WHERE title=? ORDER BY updated", arrayOf(title))
            if (c == null) {
                return null
            }
            if (c.count < 1) {
                return null
            }
            c.moveToFirst()
            val retGuid = c.getString(0)
            val retTitle = c.getString(1)
            // The stored title is checked once more with exact String comparison before its guid
            // is returned.
            return if (retTitle.compareTo(title) == 0) retGuid else null
        } catch (ex: Exception) {
            error(ex.toString())
            return null
        } finally {
            c?.close()
        }
    }

    /**
     * Passes no co-space id, so REMINDER is never dropped for co-space ownership here.
     */
    val userConfiguration: List<NoteType>
        get() = getUserConfiguration("")

    /**
     * Exceptions from the notes lookup go up to the caller.
     */
    @Throws(Exception::class)
    fun isLinkedNote(noteGuid: String): Boolean {
        return account.notes().isLinkedNote(noteGuid)
    }

    /**
     * Checks for a linked notebook with this guid; newNoteIntentPutNoteBookParam passes a notebook
     * guid here.
     */
    fun isLinkedNoteNook(noteGuid: String): Boolean {
        return account.notebooks().linkedNotebookExists(noteGuid)
    }

    /**
     * True only when the updated time is strictly later than the created time, so equal times
     * count as unmodified.
     */
    fun isModitied(noteGuid: String): Boolean {
        return account.notes().getUpdated(noteGuid, false) > account.notes().getCreated(noteGuid, false)
    }

    /**
     * Changes and returns the intent it is given. For a null type or a type not listed it returns
     * null before touching the intent. For example, CAMERA sets NOTE_TYPE 1, targets
     * NewNoteActivity and records "quick_camera" as the tracking label.
     */
    fun getNoteIntent(context: Context, intent: Intent, type: NoteType?, sendFlurryEvent: Boolean, coSpaceId: String?,
                      coSpaceNotebookId: String?): Intent? {
        // Each branch ends with its tracking label, which becomes ret.
        val ret = when (type) {
            NoteType.HANDWRITING -> {
                intent.also {
                    it.action = "com.obnevio.everconnection.action.NEW_HANDWRITING"
                    it.setClass(context, NewNoteActivity::class.java)
                }
                "quick_handwriting"
            }
            NoteType.AUDIO -> {
                intent.putExtra("NOTE_TYPE", 2)
                intent.setClass(context, NewNoteActivity::class.java)
                if (sendFlurryEvent) {
                    // AUDIO sends this extra entrance event before the common new_note event
                    // further down.
                    GATracker.trackEvent("create", "audio_entrance", " ")
                }
                "quick_audio"
            }
            NoteType.REMINDER -> {
                intent.setClass(context, ReminderDialogActivity::class.java)
                "quick_reminder"
            }
            NoteType.ATTACHMENT -> {
                intent.putExtra("NOTE_TYPE", 7)
                intent.setClass(context, NewNoteActivity::class.java)
                "quick_attach"
            }
            NoteType.CAMERA -> {
                intent.putExtra("NOTE_TYPE", 1)
                intent.setClass(context, NewNoteActivity::class.java)
                "quick_camera"
            }
            NoteType.TEXT -> {
                intent.setClass(context, NewNoteActivity::class.java)
                "new_note"
            }
            NoteType.SUPER_NOTE -> {
                intent.also {
                    it.putExtra("SOURCE", ContentClassUtil.SUPER_NOTE_CONTENT_CLASS)
                    it.action = "com.obnevio.everconnection.action.SUPER_NOTE"
                    it.setClass(context, NewNoteActivity::class.java)
                }
                "new_note"
            }
            NoteType.MIND_MAP -> {
                intent.also {
                    it.putExtra("CONTENT_CLASS", ContentClassUtil.MINDMAP_CONTENT_CLASS)
                    it.setClass(context, NewNoteActivity::class.java)
                }
                "new_note"
            }
            else -> return null
        }
        // These extras are added after the type branch, so every supported type gets them.
        intent.putExtra("ACTION_CAUSE", 2)
        // The hasExtra check keeps a notebook set earlier, such as by
        // newNoteIntentPutNoteBookParam, from being replaced by the default business notebook.
        if (AccountUtils.getAccountType() == AccountUtils.AccountType.BUSINESS_BUSINESS
            && !intent.hasExtra("LINKED_NOTEBOOK_GUID")) {
            intent.putExtra("LINKED_NOTEBOOK_GUID", Global.accountManager().account.info().defaultBusinessNotebook)
        }
        // Null or empty co-space ids add no extra.
        if (!TextUtil.isEmpty(coSpaceId)) {
            intent.putExtra("EXTRA_CO_SPACE_ID", coSpaceId)
        }
        if (!TextUtil.isEmpty(coSpaceNotebookId)) {
            intent.putExtra("EXTRA_CO_SPACE_NOTEBOOK_ID", coSpaceNotebookId)
        }
        if (sendFlurryEvent) {
            GATracker.trackEvent("new_note", ret, "skittle")
        }
        return intent
    }

    /**
     * Targets the last selected notebook: a linked notebook guid goes under LINKED_NOTEBOOK_GUID,
     * any other under NOTEBOOK_GUID. With no selection or a null intent, nothing is added.
     */
    fun newNoteIntentPutNoteBookParam(intent: Intent?) {
        if (!TextUtils.isEmpty(NotebookConstant.latestSelectNotebookGuid)) {
            // let falls back to false if the guid has become null since the check above.
            val isLinkedNote: Boolean = NotebookConstant.latestSelectNotebookGuid?.let { isLinkedNoteNook(it) }
                ?: false
            if (isLinkedNote) {
                intent?.putExtra("LINKED_NOTEBOOK_GUID",
                    NotebookConstant.latestSelectNotebookGuid)
            } else {
                intent?.putExtra("NOTEBOOK_GUID",
                    NotebookConstant.latestSelectNotebookGuid)
            }
        }
    }
    /**
     * The note is deleted from the active set first, then expunged.
     */
    fun deleteAndExpungeNote(noteGuid: String){
        account.notes().delete(noteGuid, EvernoteContract.Notes.CONTENT_URI_ACTIVE, true)
        account.notes().expungeNote(noteGuid)
    }

    /**
     * Runs only the delete step, without expunging.
     */
    fun deleteNote(noteGuid: String) {
        account.notes().delete(noteGuid, EvernoteContract.Notes.CONTENT_URI_ACTIVE, true)
    }

    /**
     * Sends only the guids saved from earlier attempts.
     */
    fun deleteNotes() {
        deleteNotes(null)
    }

    /**
     * Does not delete anything locally; it only asks the server to stop sharing these guids.
     */
    fun deleteNotes(guidList: ArrayList<String>?) {
        try {
            val oldGuids = SharedPrefUtils.getList(Evernote.getEvernoteApplicationContext(),
                "delete_notes_guids")
            // With nothing new and nothing saved, no request is sent and the saved list is left as
            // it is.
            if ((guidList == null || guidList.isEmpty()) && (oldGuids == null || oldGuids.isEmpty())) {
                return
            }
            // Saved guids come first, then new ones; duplicates are kept.
            val currentGuids = ArrayList<String>()
            if (oldGuids != null && !oldGuids.isEmpty()) {
                currentGuids.addAll(oldGuids)
            }
            if (guidList != null && !guidList.isEmpty()) {
                currentGuids.addAll(guidList)
            }
            // Guids whose sharing could not be stopped are kept for the next attempt
            val httpRequestRes: HttpRequestResponse = object : HttpRequestResponse() {
                // The list is cleared only for HTTP 200 with a body code of "200"; HTTP 200 with
                // code "500" keeps every guid.
                override fun onSuccess(statusCode: Int, response: String) {
                    try {
                        val json = JSONObject(response)
                        if (statusCode == 200 && json.has("code") && "200" == json.optString("code")) {
                            SharedPrefUtils.putList(Evernote.getEvernoteApplicationContext(),
                                "delete_notes_guids", ArrayList<String>())
                        } else {
                            SharedPrefUtils.putList(Evernote.getEvernoteApplicationContext(),
                                "delete_notes_guids", currentGuids)
                        }
                    } catch (e: JSONException) {
                        e.printStackTrace()
                        SharedPrefUtils.putList(Evernote.getEvernoteApplicationContext(),
                            "delete_notes_guids", currentGuids)
                    }
                }

                override fun onFailure(statusCode: Int, error: String) {
                    SharedPrefUtils.putList(Evernote.getEvernoteApplicationContext(),
                        "delete_notes_guids", currentGuids)
                }
            }
            // Sorting makes the token input and guidArr follow the same order. For guids b and a
            // with timestamp 1000, the raw token is "ab1000BST".
            currentGuids.sort()
            val guidsStr = StringBuilder()
            val jsonArray = JSONArray()
            for (i in currentGuids.indices) {
                guidsStr.append(currentGuids[i])
                jsonArray.put(currentGuids[i])
            }
            val split = "BST"
            // The endpoint sits under the current account's service URL.
            val serviceHost = account.info().serviceUrl + "/third/share/note/batchStopSharing"
            val timeStamp = System.currentTimeMillis().toString()
            // Request token: md5 of the sorted guids, the timestamp and the fixed suffix
            var rawToken = guidsStr.toString()
            rawToken += timeStamp
            rawToken += split
            val md5Token = ShareUtils.getInstance().md5(rawToken)
            val jsonObject = JSONObject()
            jsonObject.put("authToken", account.authToken)
            jsonObject.put("guidArr", jsonArray)
            jsonObject.put("timeStamp", timeStamp)
            jsonObject.put("token", md5Token)
            jsonObject.put("userAgent", UserAgentInterceptor.getUserAgentString())
            // enqueue is asynchronous, so this method returns before either callback runs.
            HttpRequest.getInstance().post()
                .url(serviceHost)
                .json(jsonObject)
                .enqueue(httpRequestRes)
        } catch (e: Exception) {
            // Errors while building the request are only printed, and the saved list keeps its
            // previous contents.
            e.printStackTrace()
        }
    }

    /**
     * Returns the stored V3 list after filtering, or a default list when nothing is stored or any
     * step throws.
     */
    fun getUserConfiguration(coSpaceId: String = ""): List<NoteType> {
        try {
            // Older button configurations are migrated step by step to the latest version
            var notetypetitles: List<String>?
            notetypetitles = Preferences.getStringList("QUICK_NOTE_BUTTON_CONFIGURATION")
            if (notetypetitles != null && !notetypetitles.isEmpty()) {
                // The !! throws when the list cannot be parsed; the outer catch then falls back to
                // the defaults. Writing an empty list to the old key means this step runs only
                // once.
                val notetypeV1 = NoteType.fromStringList(notetypetitles)!!
                if (!notetypeV1.contains(NoteType.MIND_MAP)) {
                    notetypeV1.add(NoteType.MIND_MAP)
                }
                Preferences.writeStringList("QUICK_NOTE_BUTTON_CONFIGURATION",
                    NoteType.toStringArrayList(ArrayList<NoteType>()))
                Preferences.writeStringList("QUICK_NOTE_BUTTON_CONFIGURATION_V2", NoteType.toStringArrayList(notetypeV1))
            }
            notetypetitles = Preferences.getStringList("QUICK_NOTE_BUTTON_CONFIGURATION_V2")
            if (notetypetitles != null && !notetypetitles.isEmpty()) {
                val notetypeV2 = NoteType.fromStringList(notetypetitles)!!
                if (!notetypeV2.contains(NoteType.SUPER_NOTE)) {
                    // SUPER_NOTE is added in second position.
                    notetypeV2.add(1, NoteType.SUPER_NOTE)
                }
                if (!notetypeV2.contains(NoteType.MIND_MAP)) {
                    // Adding at index size appends MIND_MAP at the end.
                    val index = notetypeV2.size
                    try {
                        notetypeV2.add(index, NoteType.MIND_MAP)
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }

                }
                // The list is cut to the buttons that fit on screen: with 8 entries and room for
                // 6, the first 6 are kept.
                val maxSkError = SkittlesController.getHowManySkittlesFitInScreen()
                if (notetypeV2.size > maxSkError) {
                    val subSet = ArrayList(notetypeV2.subList(0, maxSkError))
                    notetypeV2.clear()
                    notetypeV2.addAll(subSet)
                }
                Preferences.writeStringList("QUICK_NOTE_BUTTON_CONFIGURATION_V2",
                    NoteType.toStringArrayList(ArrayList()))
                Preferences.writeStringList("QUICK_NOTE_BUTTON_CONFIGURATION_V3",
                    NoteType.toStringArrayList(notetypeV2))
            }
            notetypetitles = Preferences.getStringList("QUICK_NOTE_BUTTON_CONFIGURATION_V3")
            if (notetypetitles != null && !notetypetitles.isEmpty()) {
                // Uses this object's fromStringList, which also drops the types it excludes.
                val notetypeV3 = fromStringList(notetypetitles)
                // Walk backwards so that removing an entry does not shift the ones still to check
                var i = notetypeV3.size - 1
                while (i >= 0) {
                    when (notetypeV3[i]) {
                        // blockingSingle blocks the calling thread, and an empty result counts as
                        // not the owner, so REMINDER is removed for any co-space that is not
                        // owned.
                        NoteType.REMINDER -> if (!TextUtils.isEmpty(coSpaceId) && !CoSpaceHelper().isSpaceOwner(coSpaceId).blockingSingle(false)) {
                            notetypeV3.removeAt(i)
                        }
                        // MIND_MAP is removed when the account is not set to show mind maps.
                        NoteType.MIND_MAP -> if (!AccountUtils.isShowMindMap()) {
                            notetypeV3.removeAt(i)
                        }
                        else -> {
                        }
                    }
                    i--
                }
                // The filtered list is not written back, so the filtering runs again on each call.
                return notetypeV3
            }
        } catch (ex: Exception) {
            error(ex.toString())
        }
        // The default set without REMINDER is used only when a co-space is given and the user does
        // not own it.
        return if (!TextUtils.isEmpty(coSpaceId) && !CoSpaceHelper().isSpaceOwner(coSpaceId).blockingSingle(false)) {
            ArrayList(NoteType.getDefaultConfigWithoutReminder())
        } else {
            ArrayList(NoteType.getNotetypeDefaultConfig())
        }
    }

    /**
     * Keeps stored order. Unknown names are logged and skipped, and the camera, speech-to-text and
     * work chat types listed here are dropped without logging.
     */
    fun fromStringList(notetypetitles: List<String>): ArrayList<NoteType> {
        val notetypeV3 = ArrayList<NoteType>(notetypetitles.size)
        for (notetypetitle in notetypetitles) {
            try {
                val type = NoteType.valueOf(notetypetitle)
                when (type) {
                    NoteType.DOCUMENT_CAMERA, NoteType.BUSINESS_CARD_CAMERA, NoteType.POST_IT_CAMERA, NoteType.SPEECH_TO_TEXT, NoteType.WORK_CHAT ->
                    {}
                    else -> notetypeV3.add(type)
                }
            } catch (e: IllegalArgumentException) {
                error(e.toString())
            }

        }
        return notetypeV3
    }
}

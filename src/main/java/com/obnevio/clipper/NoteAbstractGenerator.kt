/*
 * Asks the account's service to generate a summary for a note, fills a raw ENML template with the
 * returned fields, puts that block right after the note's opening en-note tag and saves the note
 * through a draft edit. generateAbstractForNote checks the login, postServiceForAbstractForNote
 * sends a JSON body built by createAbstractHttpBody, and the handler from
 * getHttpResponseAbstractForNote parses the reply. On a good reply, createAbstractEnml and
 * createEnmlWithAbstract are chained on the IO scheduler, and their outcome reaches an optional
 * INoteAbstractGenerator on the main thread. The template text is read once and kept in
 * noteAbstractENMLMemoryCatch for later calls.
 */
package com.obnevio.clipper

import android.net.Uri
import android.text.TextUtils
import android.util.Log
import com.evernote.Evernote
import com.evernote.client.AppAccount
import com.evernote.edam.type.Note
import com.evernote.note.composer.draft.Draft
import com.evernote.note.composer.draft.DraftEditNote
import com.evernote.note.composer.draft.DraftSaveInterfaceBaseClass
import com.evernote.note.composer.draft.MetaInfo
import com.evernote.note.composer.richtext.EvernoteHtml
import com.evernote.publicinterface.thirdpartyapps.ContentClass
import com.evernote.util.FileUtils
import com.evernote.util.Global
import com.google.gson.Gson
import com.obnevio.clipper.bean.AbstractInfoBean
import com.obnevio.everconnection.R
import com.obnevio.httprequest.HttpRequest
import com.obnevio.httprequest.response.HttpRequestResponse
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.io.BufferedReader
import java.io.File
import java.io.IOException
import java.io.InputStreamReader
import kotlin.text.Regex
import kotlin.text.RegexOption
import org.jetbrains.anko.AnkoLogger
import org.jetbrains.anko.error
import org.json.JSONObject

object NoteAbstractGenerator : AnkoLogger {

    @JvmField
    val TAG = "NoteAbstractGenerator"

    /**
     * Looked up from Global.defaultAccount() on every access rather than stored, so each use reads
     * whatever account is the default at that moment.
     */
    val account: AppAccount
        get() = Global.defaultAccount()

    @JvmOverloads
    fun generateAbstractForNote(noteGuid: String, shardId: String, shareKey: String?, callback: INoteAbstractGenerator? = null) {
        // Runs before any request is built, so a logged-out account gets ACCOUNT_NOT_LOGGEDIN and
        // nothing is sent.
        if (!Global.defaultAccount().isLoggedIn) {
            callback?.failed(NoteAbstractGeneratorConstant.FailedCode.ACCOUNT_NOT_LOGGEDIN)
            return
        }
        postServiceForAbstractForNote(noteGuid, shardId, shareKey, callback)
    }

    /*****************************************************  http  *****************************************************/

    fun postServiceForAbstractForNote(noteGuid: String, shardId: String, shareKey: String?, callback: INoteAbstractGenerator?) {
        // The auth token goes in a header and the note identifiers go in a JSON body, sent to the
        // service URL plus URL_GENERATE_SUMMARY; the reply goes to the handler from
        // getHttpResponseAbstractForNote.
        HttpRequest.getInstance()
                .post()
                .tag(TAG)
                .header(NoteAbstractGeneratorConstant.HttpConst.AUTH, account.authToken)
                .url(account.info().getServiceUrl() + NoteAbstractGeneratorConstant.HttpConst.URL_GENERATE_SUMMARY)
                .isBody(true)
                .body(createAbstractHttpBody(noteGuid, shardId, shareKey))
                .enqueue(getHttpResponseAbstractForNote(noteGuid, callback))
    }

    /**
     * A failure reported by the HTTP layer, a bad status or body, or a failed step reaches failed;
     * a save that finishes with result false reaches neither failed nor success.
     */
    fun getHttpResponseAbstractForNote(noteGuid: String, callback: INoteAbstractGenerator?): HttpRequestResponse {
        return object : HttpRequestResponse() {
            override fun onFailure(statusCode: Int, error: String?) {
                // Prefix, status code and error text are joined without separators, so status 500
                // with error "timeout" gives the HTTP_ERROR prefix followed by "500timeout".
                callback?.failed("${NoteAbstractGeneratorConstant.FailedCode.HTTP_ERROR}$statusCode$error")
            }

            override fun onSuccess(statusCode: Int, response: String?) {
                // Only status 200 with a non-empty body goes on; any other status, including
                // another 2xx, is a failure.
                if (TextUtils.isEmpty(response) || statusCode != 200) {
                    callback?.failed("${NoteAbstractGeneratorConstant.FailedCode.HTTP_ERROR}$statusCode")
                    return
                }
                try {
                    // A malformed body makes JSONObject throw, which the catch below reports as a
                    // JSON_PARSER failure.
                    val body = JSONObject(response)
                    val commonResponse = body.optJSONObject(NoteAbstractGeneratorConstant.HttpConst.COMMON_RESPONSE)
                    if (commonResponse != null) {
                        // optInt gives 0 for a missing or non-numeric code, so only a numeric 200
                        // reaches the summary branch.
                        if (commonResponse.has(NoteAbstractGeneratorConstant.HttpConst.CODE) && commonResponse.optInt(NoteAbstractGeneratorConstant.HttpConst.CODE) == 200) {
                            // summaryInfo holds a JSON string that Gson parses later; when the key
                            // is missing optString gives an empty string, which Gson turns into
                            // null and createAbstractEnml into an error.
                            val summaryInfo = body.optString("summaryInfo")
                            // The template is filled first and its HTML fed into the save step;
                            // both run on the IO scheduler, while doOnNext and doOnError run on
                            // the main thread.
                            createAbstractEnml(summaryInfo)
                                    .flatMap { summaryHtml ->
                                        createEnmlWithAbstract(noteGuid, summaryHtml)
                                    }
                                    .subscribeOn(Schedulers.io())
                                    .observeOn(AndroidSchedulers.mainThread())
                                    .doOnNext {
                                        if (Log.isLoggable(loggerTag, Log.INFO)) Log.i(loggerTag, "$it")
                                        // Only a true save result counts as success; false is
                                        // logged and nothing else happens.
                                        if (it) callback?.success()
                                    }
                                    .doOnError {
                                        // Errors from either step reach the callback here; the
                                        // empty error handler in subscribe keeps RxJava from
                                        // treating them as unhandled.
                                        callback?.failed(it.toString())
                                    }
                                    .subscribe({ }, { })
                        } else {
                            // The server's message text becomes the failure text; without one the
                            // text is "unknown".
                            if (commonResponse.has(NoteAbstractGeneratorConstant.HttpConst.MESSAGE)) {
                                callback?.failed("${commonResponse.opt(NoteAbstractGeneratorConstant.HttpConst.MESSAGE)}")
                            } else {
                                callback?.failed("unknown")
                            }
                        }
                    } else {
                        // A reply parsed as JSON but lacking commonResponse is reported as a parse
                        // failure.
                        callback?.failed(NoteAbstractGeneratorConstant.FailedCode.JSON_PARSER)
                    }

                } catch (e: Exception) {
                    callback?.failed("${NoteAbstractGeneratorConstant.FailedCode.JSON_PARSER}$e")
                }
            }
        }
    }

    /**
     * org.json drops a key whose value is put as null, so a null shareKey leaves
     * NOTE_BOOK_SHARE_KEY out of the body.
     */
    fun createAbstractHttpBody(noteGuid: String, shardId: String, shareKey: String?): String {
        val httpBody = JSONObject()
        httpBody.put(NoteAbstractGeneratorConstant.HttpConst.NOTE_GUID, noteGuid)
        httpBody.put(NoteAbstractGeneratorConstant.HttpConst.NOTE_SHARD_ID, shardId)
        httpBody.put(NoteAbstractGeneratorConstant.HttpConst.NOTE_BOOK_SHARE_KEY, shareKey)
        return httpBody.toString()
    }

    /*****************************************************  note controller  *****************************************************/

    @JvmField
    var noteAbstractENMLMemoryCatch: String? = null
    /**
     * Emits one filled HTML string or an error; the raw template is read only while the cache is
     * empty, and each placeholder is replaced at its first case-insensitive match.
     */
    fun createAbstractEnml(summaryInfoJsonString: String): Observable<String> {
        return Observable.create {
            val abstractInfoBean = Gson().fromJson(summaryInfoJsonString, AbstractInfoBean::class.java)
            if (abstractInfoBean == null) {
                it.onError(Throwable("summaryInfo is null"))
                return@create
            }
            abstractInfoBean?.let { infoBean ->
                if (TextUtils.isEmpty(noteAbstractENMLMemoryCatch)) {
                    noteAbstractENMLMemoryCatch = FileUtils.readFromRawResourceFile(Evernote.getEvernoteApplicationContext(), R.raw.note_abstract_enml).toString()
                }
                var summaryHtml = ""
                summaryHtml += noteAbstractENMLMemoryCatch
                // Text fields pass through EvernoteHtml.replaceSpecialChars before insertion,
                // while imageNum and readTime go in as plain numbers.
                summaryHtml = summaryHtml.replaceFirst("{note_abstract_enml_summary}", EvernoteHtml.replaceSpecialChars(infoBean.summary), true)
                summaryHtml = summaryHtml.replaceFirst("{note_abstract_enml_characterNumber}", EvernoteHtml.replaceSpecialChars(infoBean.characterNumber), true)
                summaryHtml = summaryHtml.replaceFirst("{note_abstract_enml_imageNum}", "${infoBean.imageNum}", true)
                // A read time of zero or less is shown as 1, so 0 gives "1" and 3 gives "3".
                summaryHtml = summaryHtml.replaceFirst("{note_abstract_enml_readTime}", if (infoBean.readTime > 0) "${infoBean.readTime}" else "1", true)
                summaryHtml = summaryHtml.replaceFirst("{note_abstract_enml_evaluationLink}", EvernoteHtml.replaceSpecialChars(infoBean.evaluationLink), true)
                if (Log.isLoggable(loggerTag, Log.INFO)) Log.i(loggerTag, "summaryHtml\n$summaryHtml")
                if (TextUtils.isEmpty(summaryHtml)) {
                    it.onError(Throwable("summaryHtml is null"))
                    it.onComplete()
                } else {
                    it.onNext(summaryHtml)
                }
            }
        }
    }

    /**
     * Reads the note's stored ENML, inserts the summary and saves it as a draft edit; the only
     * value is emitted from onSaveFinish, so the Observable stays silent until the save ends.
     */
    fun createEnmlWithAbstract(noteGuid: String, summaryHtml: String): Observable<Boolean> {
        return Observable.create { emitter ->
            val noteENML = getEnml(noteGuid)
            if (Log.isLoggable(loggerTag, Log.INFO)) Log.i(loggerTag, "noteGuid\n$noteGuid")
            if (Log.isLoggable(loggerTag, Log.INFO)) Log.i(loggerTag, "noteENML\n$noteENML")
            // getEnml returns null on any read failure, which ends the chain with an error before
            // any draft is made.
            if (noteENML == null) {
                emitter.onError(Throwable("noteENML is null"))
                return@create
            }
            noteENML?.let {
                if (Log.isLoggable(loggerTag, Log.INFO)) Log.i(loggerTag, "noteENML\n$it")
                val newEnml = insertAbstract(it, summaryHtml)
                // The linked flag picks the notebook lookup and the draft folder, so both must use
                // the same value.
                val isLinked = account.notes().isLinkedNote(noteGuid)
                val noteBookGuid = account.notes().getNotebookGuidForNote(noteGuid, isLinked)
                // The current update sequence number of the note is handed to the draft edit with
                // the account.
                val usn = account.notes().getCurrentUsn(noteGuid)
                val draftEdit = DraftEditNote(
                        Evernote.getEvernoteApplicationContext(), noteGuid, noteBookGuid, isLinked,
                        object : DraftSaveInterfaceBaseClass() {
                            @Throws(IOException::class)
                            override fun getSourceENMLUri(): Uri? {
                                // The new ENML is written to content.enml in the note's draft
                                // folder only when the draft asks for its source, and that file's
                                // Uri is returned.
                                val saveDraftFolderPath = account.fileHelper.getNoteDraftFolder(noteGuid, isLinked, true)
                                val saveDraft = File("$saveDraftFolderPath/content.enml")
                                FileUtils.saveToFile(saveDraft.absolutePath, newEnml)
                                return Uri.fromFile(saveDraft)
                            }

                            override fun getMetaInfo(out: MetaInfo) {
                                out?.contentClass = ContentClass.EMPTY
                            }

                            // Always true, so saveAndExit saves even though the draft never opened
                            // an editor.
                            override fun isContentChanged(): Boolean {
                                return true
                            }

                            override fun onConflictDetection(serverNote: Note): Draft.ConflictResolution {
                                return Draft.ConflictResolution.NO_RESPONSE
                            }

                            // The save result goes to the chain, then the stream completes.
                            override fun onSaveFinish(errorDescription: String?, draftPath: String?, result: Boolean) {
                                super.onSaveFinish(errorDescription, draftPath, result)
                                emitter.onNext(result)
                                emitter.onComplete()
                            }
                        }, account, usn).saveAndExit()
            }
        }
    }

    /**
     * Reads the whole stored ENML in 1024-character chunks with the default charset; any exception
     * is logged and gives null, and the reader is closed in every case.
     */
    fun getEnml(noteGuid: String): String? {
        val isLinked = account.notes().isLinkedNote(noteGuid)
        var reader: BufferedReader? = null
        var body: String? = null
        try {
            val contentString = StringBuilder()
            reader = BufferedReader(InputStreamReader(account.fileHelper.readNoteEnml(noteGuid, isLinked)))
            val buffer = CharArray(1024)
            var len = reader.read(buffer)
            while (len != -1) {
                contentString.append(buffer, 0, len)
                len = reader.read(buffer)
            }
            body = contentString.toString()
        } catch (ex: Exception) {
            error("getEnml failed", ex)
        } finally {
            reader?.close()
        }
        return body
    }

    /**
     *
     * @param enml this is note enml
     * @param abstractHtml this is abstract html, please see R.raw.note_abstract_enml
     */
    fun insertAbstract(enml: String, abstractHtml: String): String {
        // Matches the opening en-note tag with or without attributes, in any letter case, such as
        // <en-note style="x">.
        val enNoteRegular = "<en-note(\\s[^>]*)?>"
        val regex = Regex(enNoteRegular, RegexOption.IGNORE_CASE)
        val result = regex.find(enml)
        // "<en-note><div>a</div></en-note>" with "<div>S</div>" gives
        // "<en-note><div>S</div><div>a</div></en-note>"; without an en-note tag the ENML is
        // returned unchanged and no summary is added.
        return if (result != null) {
            // the replacement is inserted literally, so '$' and '\' in the abstract stay as they are
            regex.replaceFirst(enml, Regex.escapeReplacement("${result.value}$abstractHtml"))
        } else {
            enml
        }
    }
    

    /*****************************************************  other model  *****************************************************/

    object NoteAbstractGeneratorConstant {
        object HttpConst {
            /**
             * Appended to the account's service URL to form the request address.
             */
            const val URL_GENERATE_SUMMARY = "/third/ast/client/summary/generateSummary"
            const val AUTH = "auth"
            const val NOTE_GUID = "noteGuid"
            const val NOTE_SHARD_ID = "shardId"
            /**
             * Body key that carries the shareKey argument, left out when that argument is null.
             */
            const val NOTE_BOOK_SHARE_KEY = "shareKeyOrGlobalId"
            /**
             * Reply object whose code and msg decide success or the failure text.
             */
            const val COMMON_RESPONSE = "commonResponse"
            const val CODE = "code"
            const val MESSAGE = "msg"
        }

        /**
         * Prefixes for failure texts; HTTP_ERROR and JSON_PARSER get a status code or exception
         * text appended at the call sites.
         */
        object FailedCode {
            const val BASE = "note_abstract_generator_"
            const val ACCOUNT_NOT_LOGGEDIN = "{$BASE}account_not_loggedin"
            const val HTTP_ERROR = "{$BASE}http_error_"
            const val JSON_PARSER = "{$BASE}json_parser_"
        }
    }

    /**
     * Optional listener; failed receives a prefixed code, the server's msg, "unknown" or a
     * throwable's text.
     */
    interface INoteAbstractGenerator {
        fun success()
        fun failed(msg: String?)
    }
}

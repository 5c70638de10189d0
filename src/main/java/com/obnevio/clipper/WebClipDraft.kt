/*
 * Turns a web clip into a saved note in two stages. saveIntermediates writes the clipped ENML body
 * and any image URL list into the note's draft folders on an IO thread. It also updates title and
 * content class and records a State and the note's current USN in shared preferences. finalize
 * later sanitizes and validates that body, and stops early if the note's USN moved or its content
 * class is one of the WECHAT_WEB_CLIP classes; otherwise it saves a DraftEditNote whose
 * DraftSaveImpl supplies metadata, resources and the ENML file. When the save reports back, the
 * stored state, the USN and the draft image folder are removed and the callback fires, while
 * saveFailedClip reuses saveIntermediates to store an error note marked FAILED.
 */
package com.obnevio.clipper

import android.content.Context
import android.net.Uri
import android.util.Log
import com.evernote.Evernote
import com.evernote.android.edam.note.repair.EnmlValidator
import com.evernote.client.AppAccount
import com.evernote.client.tracker.GATracker
import com.evernote.clipper.ClipInfo
import com.evernote.clipper.ClipperIconCache
import com.evernote.clipper.ClipperUtil
import com.evernote.clipper.SVGIconUtil
import com.evernote.edam.type.Note
import com.evernote.note.composer.draft.Draft
import com.evernote.note.composer.draft.DraftEditHelper
import com.evernote.note.composer.draft.DraftEditNote
import com.evernote.note.composer.draft.DraftManager
import com.evernote.note.composer.draft.DraftResource
import com.evernote.note.composer.draft.DraftSaveInterfaceBaseClass
import com.evernote.note.composer.draft.MetaInfo
import com.evernote.note.composer.richtext.EvernoteHtml
import com.evernote.publicinterface.thirdpartyapps.ContentClass
import com.evernote.publicinterface.thirdpartyapps.ContentClassUtil
import com.evernote.util.DraftFileUtils
import com.evernote.util.FileUtils
import com.obnevio.everconnection.R
import com.obnevio.utils.SharedPrefUtils
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.io.BufferedReader
import java.io.File
import java.io.FileInputStream
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.InputStreamReader
import java.security.MessageDigest
import org.jetbrains.anko.AnkoLogger
import org.jetbrains.anko.error

/**
 * Every path and preference key below comes from clipInfo.noteGuid, so one instance works on one
 * note.
 */
class WebClipDraft(private val mAccount: AppAccount, private val mContext: Context, val clipInfo: ClipInfo) : AnkoLogger {

    /**
     * Created on first use and then reused by every urlToKey call on this instance to name image
     * files.
     */
    private val msgDigest: MessageDigest by lazy {
        MessageDigest.getInstance("MD5")
    }

    /**
     * Preference key for the USN recorded by saveIntermediates; finalize compares it with the
     * note's current USN and onSaveFinish removes it.
     */
    private val usnKey: String
        get() = "${clipInfo.noteGuid}_usn_key"

    /**
     * Recomputed on each read from whatever draft folder the file helper returns at that moment.
     */
    private val intermediateENMLPath: String?
        get() = getFilePathOf("clip_content.enml")

    /**
     * The stored file name is the urlToKey form of this literal, not the literal itself, and it
     * sits in the clipDraft image folder rather than the note draft folder.
     */
    private val intermediateImageUrlsFilePath: String?
        get() = getImageFilePath("clip_image_urls.data")

    /**
     * Compares the two ClipInfo counters; increaseAttemptCount and saveFailedClip both change
     * attemptCount through updateAttemptCount.
     */
    val attemptCountAvailable: Boolean
        get() = clipInfo.attemptCount < clipInfo.maxAttempts

    /**
     * error is null on success and also when finalize stops without saving; otherwise it holds the
     * save error or the exception text.
     */
    interface IDraftFinalizeCallback {
        fun didComplete(noteGuid: String, error: String?)
    }

    //clip state persisted in shared preferences, keyed by note guid
    enum class State {
        POST_CLIP, //intermediates are saved, ready for publish
        POST_CLIP_ABSTRACT_DISABLED, //intermediates are saved, abstract generation is disabled
        /**
         * Stored by saveFailedClip; finalize then skips sanitizing, sends only the icon resource
         * and marks the note as not successful in its app data.
         */
        FAILED
    }

    /**
     * Runs on the IO scheduler and hands true or false to completion on the main thread. Editing
     * of the note is locked around the writes and unlocked in finally, and any exception becomes
     * false, so completion is called once on each path.
     */
    fun saveIntermediates(html: String?, title: String?, imageUrls: List<String>? = null, isFailedClip: Boolean = false, completion: ((Boolean) -> Unit)? = null) {
        Observable.create<Boolean> {
            val guid = clipInfo.noteGuid
            val enmlPath = intermediateENMLPath
            if (enmlPath == null) {
                it.onNext(false)
                it.onComplete()
            } else {
                try {
                    DraftManager.getInstance().lockEditing(clipInfo.noteGuid)
                    val imageUrlListPath = intermediateImageUrlsFilePath
                    DraftFileUtils.saveToFile(guid, enmlPath, html)
                    if (Log.isLoggable(loggerTag, Log.INFO)) {
                        Log.i(loggerTag, "Clipped ENML saved to: $enmlPath")
                    }
                    if (!title.isNullOrEmpty()) {
                        ClipperUtil.updateTitle(mAccount, clipInfo, title!!)
                    }

                    // Empty entries are dropped and every URL ends with a line break, so
                    // getImageUrlList can read one URL per line; a null or empty list leaves any
                    // earlier list file as it is.
                    if (imageUrlListPath != null && imageUrls != null && !imageUrls.isEmpty()) {
                        val imageListStr = StringBuilder()
                        imageUrls.filter { it.isNotEmpty() }
                                .forEach { imageListStr.append(it).appendln() }
                        DraftFileUtils.saveToFile(guid, imageUrlListPath, imageListStr.toString())
                    }

                    // Defaults to POST_CLIP with POST_WECHAT_WEB_CLIP; a stored content class
                    // equal to WECHAT_WEB_CLIP_WITH_AUTO_ABSTRACT_DISABLED or
                    // WEB_CLIP_CONTENT_CLASS switches both to the abstract-disabled pair. This
                    // comparison is case-sensitive, unlike the one in finalize.
                    var postClipState = State.POST_CLIP
                    var contentClassStr = ContentClassUtil.POST_WECHAT_WEB_CLIP
                    val contentClass = ClipDatabaseUtils.getInstance().queryContentClassOfNote(mAccount, clipInfo.noteGuid)
                    if (contentClass != null && contentClass.compareTo(ContentClassUtil.WECHAT_WEB_CLIP_WITH_AUTO_ABSTRACT_DISABLED) == 0) {
                        contentClassStr = ContentClassUtil.POST_WECHAT_WEB_CLIP_WITH_AUTO_ABSTRACT_DISABLED
                        postClipState = State.POST_CLIP_ABSTRACT_DISABLED
                    } else if (contentClass != null && contentClass.compareTo(ContentClassUtil.WEB_CLIP_CONTENT_CLASS) == 0) {
                        contentClassStr = ContentClassUtil.POST_WECHAT_WEB_CLIP_WITH_AUTO_ABSTRACT_DISABLED
                        postClipState = State.POST_CLIP_ABSTRACT_DISABLED
                    }
                    // FAILED replaces only the state, so a failed clip still gets one of the POST_
                    // content classes chosen above.
                    if (isFailedClip) {
                        if (Log.isLoggable(loggerTag, Log.INFO)) {
                            Log.i(loggerTag, "set failed clip flag.")
                        }
                        postClipState = State.FAILED
                    }
                    // The state is keyed by the bare note guid; getCurrentState and onSaveFinish
                    // use the same key.
                    SharedPrefUtils.putString(mContext, guid, postClipState.name)
                    ClipperUtil.updateContentClass(mAccount, clipInfo, contentClassStr)
                    // Read after the title and content class updates, so the baseline that
                    // finalize compares against is taken at the end of these writes.
                    val usn = mAccount.notes().getCurrentUsn(clipInfo.noteGuid)
                    SharedPrefUtils.putInt(mContext, usnKey, usn)
                    it.onNext(true)
                } catch (e: Exception) {
                    error("saveIntermediates failed", e)
                    it.onNext(false)
                } finally {
                    DraftManager.getInstance().unlockEditing(clipInfo.noteGuid)
                    it.onComplete()
                }
            }
        }.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    completion?.invoke(it)
                })
    }

    /**
     * Deletes the files directly inside the clipDraft folder and then the folder itself.
     * getDraftImageFolder creates the folder when absent, so a note with no images gets an empty
     * folder made and removed.
     */
    private fun deleteDraftImageFolder() {
        val draftImageDir = getDraftImageFolder() ?: return
        val folder = File(draftImageDir)
        try {
            if (folder.isDirectory && folder.exists()) {
                val children = folder.list()

                for (i in children.indices) {
                    val file = File(folder, children[i])
                    if (Log.isLoggable(loggerTag, Log.INFO)) {
                        Log.i(loggerTag, "deleting $file")
                    }
                    file.delete()
                }
                folder.delete()
                if (Log.isLoggable(loggerTag, Log.INFO)) {
                    Log.i(loggerTag, "draft image folder $folder gets cleaned successfully.")
                }
            }
        } catch (e: Exception) {
            if (Log.isLoggable(loggerTag, Log.ERROR)) {
                Log.e(loggerTag, "failed to cleanup draft image folder, reason = $e")
            }
        }
    }

    /**
     * Reads the ENML file and the state written by saveIntermediates, so it must run after that
     * store has completed. If sanitizing a non-failed clip fails, the clip is rewritten as a
     * failed clip and the callback gets no error; otherwise the callback comes from onSaveFinish,
     * from the catch, or directly when the note has changed.
     */
    fun finalize(imageResources: Map<String, DraftResource>? = null, callback: IDraftFinalizeCallback) {
        if (Log.isLoggable(loggerTag, Log.INFO)) {
            Log.i(loggerTag, "finalizing clip, failed status: ${isFailedClip()}")
        }
        if (!isFailedClip()) {
            //make sure the intermediate html is valid
            if (!sanitizerIntermediateArticleContent(imageResources ?: emptyMap())) {
                // The callback runs from saveFailedClip's completion, after its asynchronous store
                // ends; finalize itself is not run again here.
                saveFailedClip(null) {
                    callback.didComplete(clipInfo.noteGuid, null)
                }
                return
            } else {
                // Only logs; a missing file at this point does not stop finalization.
                val enmlFile = File(intermediateENMLPath)
                if (!enmlFile.exists()) {
                    if (Log.isLoggable(loggerTag, Log.INFO)) {
                        Log.i(loggerTag, "file got deleted after sanitized")
                    }
                }
            }
        }

        // Linked clips carry their notebook guid in ClipInfo; other clips look it up from the
        // note.
        val linkedNBGuid = if (clipInfo.isLinked) {
            clipInfo.linkedNBGuid
        } else {
            mAccount.notes().getNotebookGuidForNote(clipInfo.noteGuid, false)
        }

        val currentUSN = mAccount.notes().getCurrentUsn(clipInfo.noteGuid)
        // Defaulting to currentUSN makes a missing saved value count as unchanged. For example,
        // saved 41 with current 42 stops below, while no saved key yields 42 and passes.
        val savedUSN = SharedPrefUtils.getInt(mContext, usnKey, currentUSN)

        if (Log.isLoggable(loggerTag, Log.INFO)) {
            Log.i(loggerTag, "current usn is $currentUSN, saved usn is $savedUSN")
        }

        val noteContentClass = ClipDatabaseUtils.getInstance().queryContentClassOfNote(mAccount, clipInfo.noteGuid)
        // A case-insensitive match on either WECHAT_WEB_CLIP content class also stops here;
        // nothing is saved and the callback gets no error.
        if (currentUSN != savedUSN || (noteContentClass != null && (noteContentClass.compareTo(ContentClassUtil.WECHAT_WEB_CLIP, true) == 0 || noteContentClass.compareTo(ContentClassUtil.WECHAT_WEB_CLIP_WITH_AUTO_ABSTRACT_DISABLED, true) == 0))) {
            if (Log.isLoggable(loggerTag, Log.INFO)) {
                Log.i(loggerTag, "the note ${clipInfo.noteGuid} has been refreshed, quit finalization!!!")
            }
            callback.didComplete(clipInfo.noteGuid, null)
            return
        }

        val currentState = getCurrentState()
        if (Log.isLoggable(loggerTag, Log.INFO)) {
            Log.i(loggerTag, "current state is ${getCurrentState()?.name}")
        }

        val needGenNoteAbstract = currentState != null && currentState == State.POST_CLIP

        val notebookName = mAccount.notebooks().getNotebookName(linkedNBGuid, clipInfo.isLinked)
        //make sure the note is updated based on current usn
        try {
            if (Log.isLoggable(loggerTag, Log.INFO)) {
                Log.i(loggerTag, "the usn of note ${clipInfo.noteGuid} is $currentUSN")
            }
            // Built on currentUSN, the revision just checked above; DraftSaveImpl holds the ENML
            // path and the image resources that the save reads back.
            val draft = DraftEditNote(mContext, clipInfo.noteGuid, linkedNBGuid, false, DraftSaveImpl(notebookName, intermediateENMLPath!!, imageResources?.values?.toMutableList(), needGenNoteAbstract, callback), mAccount, currentUSN)

            //remove the default clipper icons unless this is a failed clip without images
            if (!isFailedClip() || (imageResources != null && !imageResources.isEmpty())) {
                // Indexes 0 and 1 select the two resources made by ClipperIconCache; index 1 is
                // also the one getResources returns for a failed clip.
                draft.removeResource(ClipperIconCache.makeResource(mContext, 0), true, false)
                draft.removeResource(ClipperIconCache.makeResource(mContext, 1), true, false)
            }
            draft.save(true, false, null)

            if (Log.isLoggable(loggerTag, Log.INFO)) { Log.i(loggerTag, "draft.saveAndExit is called") }
        } catch (e: Exception) {
            // A failure while building or saving the draft reports the exception text, and the
            // tracking below still runs.
            error("finalize", e)
            callback.didComplete(clipInfo.noteGuid, e.toString())
        }

        // Sent only when the stored state is not FAILED at this point, with the note guid as a
        // custom dimension.
        if (!isFailedClip()) {
            val params = HashMap<String, String>().run {
                put("clipper_note_guid", clipInfo.noteGuid)
                this
            }
            GATracker.trackEventWithCustomDimensions("app_clipper", "save_urlclipper_sucess", " ", null, params)
        }
    }

    /**
     * Supplies the draft save with the clip's metadata, resource list and ENML source, and
     * finishes the clip when the save reports back. isFailedClip reads shared preferences on each
     * call, so every answer follows the state stored at that moment.
     */
    inner class DraftSaveImpl(val notebookName: String?, private val mEnmlFilePath: String, val draftResources: MutableList<DraftResource>?, private val needGenNoteAbstract: Boolean, private val mCallback: IDraftFinalizeCallback) : DraftSaveInterfaceBaseClass(), AnkoLogger {
        private var mStartSaveTime: Long? = null
        /**
         * Taken when the instance is built; onSaveStart logs the time from here to the start of
         * the save.
         */
        private val mStart = System.currentTimeMillis()

        override fun getMetaInfo(metainfo: MetaInfo) {
            if (Log.isLoggable(loggerTag, Log.INFO)) {
                Log.i(loggerTag, "getMetaInfo: needGenNoteAbstract = $needGenNoteAbstract, isFailedClip = ${isFailedClip()}")
            }
            // The abstract content class is set only when requested and the clip did not fail. The
            // clip-tracking app data keys are removed, and the URL and the success flag are added.
            metainfo.setContentClass(if (needGenNoteAbstract && !isFailedClip()) ContentClass.AUTO_GENERATE_ABSTRACT else ContentClass.EMPTY)
                    .removeAppDataMapValue("ANDROID_CLIP_ATTEMPT")
                    .removeAppDataMapValue("ANDROID_CLIP_DEVICE_ID")
                    .removeAppDataMapValue("APP_DATA_ANDROID_CLIP_LOCAL_UUID")
                    .putAppDataMapValue("comObnevioClipboardWebclipUrl", clipInfo.url)
                    .putAppDataMapValue("comObnevioClipSuccess", if (isFailedClip()) "false" else "true")
            // Adds the webclip flag as false only when the map has other entries and lacks that
            // key, so an existing value is kept.
            if (metainfo.appDataMap != null
                    && !metainfo.appDataMap.isEmpty()
                    && !metainfo.appDataMap.keys.contains("comObnevioClipboardWebclip")) {
                metainfo.putAppDataMapValue("comObnevioClipboardWebclip", "false")
            }
        }

        /**
         * Returns true whatever the content.
         */
        override fun isContentChanged(): Boolean = true

        /**
         * A failed clip carries only the icon resource at index 1 and drops any images; otherwise
         * the images passed to finalize, or an empty list.
         */
        override fun getResources(): List<DraftResource> = if (isFailedClip()) {
            mutableListOf(ClipperIconCache.makeResource(mContext, 1))
        } else {
            draftResources ?: arrayListOf()
        }

        override fun getSourceENMLUri(): Uri = Uri.fromFile(File(mEnmlFilePath))

        /**
         * Returns NO_RESPONSE for every conflict without looking at serverNote.
         */
        override fun onConflictDetection(serverNote: Note): Draft.ConflictResolution {
            return Draft.ConflictResolution.NO_RESPONSE
        }

        /**
         * Records the start time and returns true even if logging throws.
         */
        override fun onSaveStart(): Boolean {
            try {
                if (Log.isLoggable(loggerTag, Log.INFO)) {
                    Log.i(loggerTag, "onSaveStart")
                }
                val saveStart = System.currentTimeMillis()
                if (Log.isLoggable(loggerTag, Log.INFO)) {
                    Log.i(loggerTag, " took ${saveStart - mStart} ms to prep draft for save")
                }
                mStartSaveTime = saveStart
            } catch (e: Exception) {
                error("onSaveStart failed", e)
            }
            return true
        }

        override fun onMetaInfoChanged(metainfo: MetaInfo) {
        }

        /**
         * Clears the stored state, the USN and the image folder. didComplete is called in finally,
         * so it runs even when cleanup throws, and it receives the save's error message unchanged.
         */
        override fun onSaveFinish(error_message: String?, noteguid: String, done: Boolean) {
            try {
                if (Log.isLoggable(loggerTag, Log.INFO)) {
                    Log.i(loggerTag, "onSaveFinish: error = $error_message, : GUID: $noteguid, notebook name is $notebookName")
                }
                SharedPrefUtils.remove(mContext, noteguid)
                SharedPrefUtils.remove(mContext, usnKey)

                deleteDraftImageFolder()
            } catch (e: Exception) {
                error("onSaveFinish error", e)
            } finally {
                mCallback.didComplete(noteguid, error_message)
            }
        }
    }

    /**
     * the state saved for this clip, or null if none is saved or it cannot be parsed
     */
    fun getCurrentState(): State? {
        val stateStr = SharedPrefUtils.getString(mContext, clipInfo.noteGuid, null) ?: return null
        return try {
            State.valueOf(stateStr)
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }

    /**
     * get current clip draft folder in account note based directory
     */
    private fun getDraftFolder(): String? {
        // A FileNotFoundException from the file helper is logged and becomes null.
        return try {
            mAccount.fileHelper.getNoteDraftFolder(clipInfo.noteGuid, false, true)
        } catch (e: FileNotFoundException) {
            if (Log.isLoggable(loggerTag, Log.INFO)) {
                Log.i(loggerTag, "Failed to get note draft folder")
            }
            null
        }
    }

    /**
     * get current clip draft image folder in app note based directory
     */
    private fun getDraftImageFolder(): String? {
        return try {
            // The image folder is a clipDraft subfolder of the note folder, and it is created on
            // each call when absent.
            val dir = "${mAccount.fileHelper.getNoteFolder(clipInfo.noteGuid, false, true)}/clipDraft"
            val dirFile = File(dir)
            if (!dirFile.isDirectory) {
                dirFile.mkdirs()
            }
            dir
        } catch (e: FileNotFoundException) {
            if (Log.isLoggable(loggerTag, Log.INFO)) {
                Log.i(loggerTag, "Failed to get note draft folder")
            }
            null
        }
    }

    fun getFilePathOf(fileName: String): String? {
        val draftFolder = getDraftFolder()
        return "$draftFolder/$fileName"
    }

    /**
     * The name comes from urlToKey, not from the raw string; returns null when the image folder
     * cannot be resolved.
     */
    fun getImageFilePath(imageUrl: String): String? {
        val fileName = imageFileNameBy(imageUrl)
        val imageFolder = getDraftImageFolder() ?: return null
        return "$imageFolder/$fileName"
    }

    /**
     * Reads the list written by saveIntermediates one URL per line and skips empty lines. The
     * HashSet drops duplicates and does not keep file order, so lines a, b, a give two entries. A
     * missing file or a read error returns whatever was collected, possibly nothing.
     */
    fun getImageUrlList(): List<String> {
        val urlSet = hashSetOf<String>()

        val filePath = intermediateImageUrlsFilePath ?: return ArrayList(urlSet)
        val imgUrlFile = File(filePath)
        if (!imgUrlFile.exists()) {
            return ArrayList(urlSet)
        }

        try {
            FileInputStream(imgUrlFile).use { inStream ->
                val br = BufferedReader(InputStreamReader(inStream))
                var line: String? = br.readLine()
                while (line != null) {
                    if (!line.isEmpty()) {
                        urlSet.add(line)
                    }
                    line = br.readLine()
                }
            }
        } catch (e: Exception) {
            if (Log.isLoggable(loggerTag, Log.INFO)) {
                Log.i(loggerTag, e.toString())
            }
        }

        return ArrayList(urlSet)
    }

    /**
     * Same result as urlToKey; getImageFilePath uses it for image names and for the URL list file
     * name.
     */
    fun imageFileNameBy(url: String): String {
        val key = urlToKey(url)
        return key
    }

    /**
     * Passes the incremented count to ClipInfo; attemptCountAvailable reads it back.
     */
    fun increaseAttemptCount() {
        clipInfo.updateAttemptCount(clipInfo.attemptCount + 1)
    }

    /**
     * A missing or unparseable state counts as not failed.
     */
    private fun isFailedClip(): Boolean {
        val state = getCurrentState() ?: return false
        return state == State.FAILED
    }

    /**
     * True when something exists at the ENML path and it is not a directory.
     */
    val isIntermediateAvailable: Boolean
        get() {
            val contentFile = File(intermediateENMLPath)
            return contentFile.exists() && !contentFile.isDirectory
        }

    private fun removeScheme(url: String): String {
        var start = url.indexOf("://")
        if (start < 0) return url
        start += 3
        return url.substring(start)
    }

    //sanitize the intermediate html into enml, repairing it if validation fails
    private fun sanitizerIntermediateArticleContent(imageResources: Map<String, DraftResource>): Boolean {
        if (Log.isLoggable(loggerTag, Log.INFO)) {
            Log.i(loggerTag, "start sanitizerIntermediateArticleContent")
        }
        val intermediateENMLPath = intermediateENMLPath ?: return false
        try {
            // Locks the note for the whole rewrite; finally unlocks it on every return, including
            // the early true ones.
            DraftManager.getInstance().lockEditing(clipInfo.noteGuid)
            val enmlFile = File(intermediateENMLPath)
            // Sanitized output goes to .temp first, so the original ENML is replaced only after a
            // result validates.
            val enmlFileTempPath = intermediateENMLPath + ".temp"
            val enmlFileTemp = File(enmlFileTempPath)
            val origContent = FileUtils.readFromFile(enmlFile).toString()
            // Wraps the sanitized body in the XML declaration, the DOCTYPE and the en-note root
            // that ENML validation expects.
            FileUtils.saveToFile(enmlFileTempPath, "<?xml version=\"1.0\" encoding=\"UTF-8\"?><!DOCTYPE en-note SYSTEM \"http://xml.evernote.com/pub/enml2.dtd\"><en-note style=\"word-wrap: break-word; -webkit-nbsp-mode: space; -webkit-line-break: after-white-space;\">${HTMLSanitizer(imageResources).sanitizer(origContent)}</en-note>")
            if (Log.isLoggable(loggerTag, Log.INFO)) {
                Log.i(loggerTag, "validate sanitized enml.")
            }
            var isEnmlValid = EnmlValidator.isValidEnml(enmlFileTemp, false)

            if (Log.isLoggable(loggerTag, Log.INFO)) {
                Log.i(loggerTag, "the sanitized enml validation status is $isEnmlValid.")
            }
            // Valid on the first pass: the original is deleted and the temp file is renamed to
            // take its place.
            if (isEnmlValid) {
                if (enmlFile.exists()) {
                    enmlFile.delete()
                }
                enmlFileTemp.renameTo(enmlFile)
                return true
            }

            if (Log.isLoggable(loggerTag, Log.INFO)) {
                Log.i(loggerTag, "sanitized html content does not pass enml validation, try repairing it using EnmlValidator...")
            }

            // Repair reads the .temp output and writes .temp2; the original file stays as it is
            // until the repaired copy validates.
            val repairedFile = File(intermediateENMLPath + ".temp2")
            FileInputStream(enmlFileTemp).use { inStream ->
                FileOutputStream(repairedFile).use { outStream ->
                    val bufferedOut = outStream.buffered()
                    EnmlValidator.repair(inStream.buffered(), bufferedOut, EnmlValidator.getDefaultOptions())
                    // Flushed before the stream closes so every buffered byte reaches the file
                    // before it is validated.
                    bufferedOut.flush()
                }
            }

            isEnmlValid = EnmlValidator.isValidEnml(repairedFile, true)

            // Returns false, which makes finalize store a failed clip instead.
            if (!isEnmlValid) {
                if (Log.isLoggable(loggerTag, Log.INFO)) {
                    Log.i(loggerTag, "enml validation failed after repair..")
                }
            } else {
                // Both the original and the .temp file are removed before .temp2 takes the
                // original name.
                if (enmlFile.exists()) {
                    enmlFile.delete()
                }

                if (enmlFileTemp.exists()) {
                    enmlFileTemp.delete()
                }
                repairedFile.renameTo(enmlFile)
                return true
            }
            return false
        } catch (e: Exception) {
            error("sanitizerIntermediateArticleContent failed", e)
            return false
        } finally {
            DraftManager.getInstance().unlockEditing(clipInfo.noteGuid)
        }
    }

    /**
     * Builds an error note from the icon, the failed title and the escaped URL, then stores it
     * through saveIntermediates with the FAILED flag; completion runs when that asynchronous store
     * ends. The attempt count and ClipInfo cleanup run right after the store starts, not after it
     * finishes.
     */
    fun saveFailedClip(title: String?, completion: ((Boolean) -> Unit)? = null) {
        try {
            if (Log.isLoggable(loggerTag, Log.INFO)) {
                Log.i(loggerTag, "saveFailedClip")
            }

            val escapedUrl = EvernoteHtml.replaceSpecialChars(clipInfo.url)
            val originalUrl = removeScheme(escapedUrl)
            val iconBitmap = SVGIconUtil.load(mContext, R.raw.ic_clip_error)
            val titleStr = Evernote.getEvernoteApplicationContext().getString(R.string.clip_failed)
            val clipStr = ClipperUtil.formatFailStatusNote(iconBitmap, titleStr, escapedUrl, originalUrl)
            // The null title leaves the note title unchanged, since saveIntermediates updates only
            // non-empty titles.
            saveIntermediates(clipStr, null, null, true, completion)

            clipInfo.updateAttemptCount(clipInfo.maxAttempts)
            clipInfo.cleanUp()
        } catch (e: Exception) {
            error("Failed to saveFailedClip: $clipInfo", e)
        }
        // The failure event is sent even when building the error note throws.
        GATracker.trackEvent("app_clipper", "save_urlclipper_fail", " ")
    }

    /**
     * Hashes through the lazy MD5 digest; imageFileNameBy, and through it getImageFilePath,
     * depends on this result.
     */
    fun urlToKey(url: String): String = DraftEditHelper.urlToKey(url, msgDigest)
}

/*
 * Turns editor actions from native code into commands for a JavaScript rich text editor, sent
 * through javascriptBridge. Most methods build a small payload, usually a JSON object from
 * JSONBuilder, sometimes a raw string, boolean or JSON array. They then send it through
 * execSimpleCommand, through execCommand (for JSON already encoded as text) or through the
 * trackAndExec overloads, which can also mark a feature-discovery key complete first. Query
 * methods ask the bridge whether a command is enabled or what value it holds, and answer false or
 * an empty list when the bridge is null. javascriptBridge is the only mutable state and must be
 * assigned before any command has effect, since every send is a safe call on it. Copy and cut
 * results come back as JSON, are parsed into CopyInfo and are placed on the system clipboard.
 */
package com.obnevio.note.composer.richtext.ce

import android.content.ClipData
import android.content.Context
import android.text.TextUtils
import android.util.Log
import com.evernote.Evernote
import com.evernote.client.tracker.GATracker
import com.evernote.enml.EDAMResourceAdapter
import com.evernote.help.FeatureDiscoveryUtil
import com.evernote.note.composer.richtext.CopyInfo
import com.evernote.note.composer.richtext.ce.AttachmentCe
import com.evernote.note.composer.richtext.ce.CeJavascriptBridge
import com.evernote.note.composer.richtext.ce.CeJavascriptCommand
import com.evernote.util.JSONBuilder
import com.evernote.util.SystemService
import com.evernote.util.function.Consumer
import com.google.gson.Gson
import kotlin.jvm.JvmOverloads
import org.json.JSONArray
import org.json.JSONException
import timber.log.Timber

/**
 * mContext is used to read the clipboard in pasteSimple, to mark feature discovery in trackAndExec
 * and to build attachments in queryResource.
 */
class CeCommandDispatcher(private val mContext: Context) {

    /**
     * While this is null, execute calls do nothing. queryResource and the boolean queries answer
     * an empty list or false straight away. copyAndCutCommon returns without any effect.
     */
    var javascriptBridge: CeJavascriptBridge? = null

    /**
     * 选择了code block
     *
     * @param pos      codeBlock的坐标
     * @param language 语言
     */
    fun selectLanguageForCodeBlock(pos: Int, language: String) {
        // For example, pos 12 and language "kotlin" give the payload
        // {"pos":12,"language":"kotlin"}.
        val data = JSONBuilder.start()
        data.put("pos", pos)
        data.put("language", language)
        execSimpleCommand(CeJavascriptCommand.CeCommand.CODE_BLOCK_LANGUAGE_SELECT, data)
    }

    /**
     * set task information for date insertion
     *
     * @param guid     reminder guid
     * @param taskName reminder title
     */
    fun setTaskInfo(guid: String?, taskName: String?) {
        // The task name is sent under the key "title", not "taskName".
        val data = JSONBuilder.start()
        data.put("guid", guid)
        data.put("title", taskName)
        execSimpleCommand(CeJavascriptCommand.CeCommand.DATE_TASK_INFO, data)
    }

    /**
     * insert a heading
     *
     * @param heading heading descriptor
     */
    fun insertHeading(heading: CeHeading) {
        // heading.value goes out as raw data, not wrapped in a JSON object.
        execSimpleCommand(CeJavascriptCommand.CeCommand.HEADING, heading.value)
    }

    fun clearHeading() {
        // Reuses the HEADING command with an empty string. execSimpleCommand treats only null as
        // "no data", so "" is still attached and sent.
        execSimpleCommand(CeJavascriptCommand.CeCommand.HEADING, "")
    }

    fun setFontSizeForSmartTable(pos: Int, column: Int, fontSize: Int) {
        // Every smart-table column-header method sends pos and column as given, plus one setting.
        // For example, (5, 2, 14) gives {"pos":5,"column":2,"fontSize":14}.
        val param = JSONBuilder.start().put("pos",pos).put("column",column).put("fontSize",fontSize)
        execSimpleCommand(CeJavascriptCommand.CeCommand.SMART_TABLE_COLUMN_HEADER_FONT_SIZE,param)
    }

    fun toggleItalicsForSmartTable(pos: Int, column: Int) {
        val param = JSONBuilder.start().put("pos",pos).put("column",column)
        execSimpleCommand(CeJavascriptCommand.CeCommand.SMART_TABLE_COLUMN_HEADER_ITALICS, param)
    }

    fun toggleBoldfaceForSmartTable(pos: Int, column: Int) {
        val param = JSONBuilder.start().put("pos",pos).put("column",column)
        execSimpleCommand(CeJavascriptCommand.CeCommand.SMART_TABLE_COLUMN_HEADER_BOLD, param)
    }

    fun toggleStrikeThroughForSmartTable(pos: Int, column: Int) {
        val param = JSONBuilder.start().put("pos",pos).put("column",column)
        execSimpleCommand(CeJavascriptCommand.CeCommand.SMART_TABLE_COLUMN_HEADER_STRIKE_THROUGH, param)
    }

    fun toggleUnderlineForSmartTable(pos: Int, column: Int) {
        val param = JSONBuilder.start().put("pos",pos).put("column",column)
        execSimpleCommand(CeJavascriptCommand.CeCommand.SMART_TABLE_COLUMN_HEADER_UNDERLINE, param)
    }

    fun setForeColorForSmartTable(pos: Int, column: Int, foreColor: String) {
        // Foreground, background and highlight colours all use the key "color"; only the command
        // tells them apart.
        val param = JSONBuilder.start().put("pos",pos).put("column",column).put("color",foreColor)
        execSimpleCommand(CeJavascriptCommand.CeCommand.SMART_TABLE_COLUMN_HEADER_FORE_COLOR, param)
    }

    fun setBackgroundColorForSmartTable(pos: Int, column: Int, color: String) {
        val param = JSONBuilder.start().put("pos",pos).put("column",column).put("color",color)
        execSimpleCommand(CeJavascriptCommand.CeCommand.SMART_TABLE_COLUMN_HEADER_BACKGROUND_COLOR, param)
    }

    fun setHeightColorForSmartTable(pos: Int, column: Int, color: String) {
        val param = JSONBuilder.start().put("pos",pos).put("column",column).put("color",color)
        execSimpleCommand(CeJavascriptCommand.CeCommand.SMART_TABLE_COLUMN_HEADER_HIGHLIGHT, param)
    }

    fun setColumNameForSmartTable(pos: Int, column: Int, name: String) {
        val param = JSONBuilder.start().put("pos",pos).put("column",column).put("name",name)
        execSimpleCommand(CeJavascriptCommand.CeCommand.SMART_TABLE_COLUMN_HEADER_NAME, param)
    }

    fun setTextAlignForSmartTable(pos: Int, column: Int, align: String) {
        val param = JSONBuilder.start().put("pos",pos).put("column",column).put("align",align)
        execSimpleCommand(CeJavascriptCommand.CeCommand.SMART_TABLE_COLUMN_HEADER_TEXT_ALIGN, param)
    }

    fun openMoreActionForSmartTable(pos: Int) {
        // The more-action, statistics and deactivate commands carry only pos.
        val param = JSONBuilder.start().put("pos",pos)
        execSimpleCommand(CeJavascriptCommand.CeCommand.SMART_TABLE_MORE_ACTION, param)
    }

    fun toggleStatisticsForSmartTalbe(pos: Int) {
        val param = JSONBuilder.start().put("pos",pos)
        execSimpleCommand(CeJavascriptCommand.CeCommand.SMART_TABLE_TOGGLE_STATISTICS, param)
    }

    fun deactiveSmartTable(pos: Int) {
        val param = JSONBuilder.start().put("pos",pos)
        execSimpleCommand(CeJavascriptCommand.CeCommand.SMART_TABLE_DEACTIVE, param)
    }

    fun deleteSmartTable() {
        // Sends no data, so execSimpleCommand builds the command without a payload.
        execSimpleCommand(CeJavascriptCommand.CeCommand.DELETE_SMART_TABLE)
    }

    /**
     * insert bookmark to Body editor
     *
     * @param url         bookmark url
     * @param icon        bookmark icon
     * @param title       bookmark title
     * @param description bookmark description
     * @param thumbnail   bookmark thumbnail
     * @param hash        bookmark hash
     */
    fun insertBookmark(url: String, icon: String, title: String, description: String, thumbnail: String, hash: String) {
        // Insert and update share operateBookmark and differ only in the BookmarkEditType passed.
        operateBookmark(BookmarkEditType.INSERT, url, icon, title, description, thumbnail, hash)
    }

    /**
     * update bookmark to Body editor
     *
     * @param url         bookmark url
     * @param icon        bookmark icon
     * @param title       bookmark title
     * @param description bookmark description
     * @param thumbnail   bookmark thumbnail
     * @param hash        bookmark hash
     */
    fun updateBookmark(url: String, icon: String, title: String, description: String, thumbnail: String, hash: String) {
        operateBookmark(BookmarkEditType.UPDATE, url, icon, title, description, thumbnail, hash)
    }

    fun deleteSupernoteBlock(pos: Int) {
        val param = JSONBuilder.start().put("pos", pos)
        // Delete and copy of a block send the same {"pos":pos} payload under different commands.
        execSimpleCommand(CeJavascriptCommand.CeCommand.SUPER_NOTE_BlOCK_DELETE, param)
    }

    fun copySupernoteBlock(pos: Int) {
        val param = JSONBuilder.start().put("pos", pos)
        execSimpleCommand(CeJavascriptCommand.CeCommand.SUPER_NOTE_BlOCK_COPY, param)
    }

    /**
     * process bookmark operation on Body Editor
     *
     * @param type        bookmark type
     * @param url         bookmark url
     * @param icon        bookmark icon
     * @param title       bookmark title
     * @param description bookmark description
     * @param thumbnail   bookmark thumbnail
     * @param hash        bookmark hash
     */
    private fun operateBookmark(type: BookmarkEditType, url: String, icon: String, title: String, description: String, thumbnail: String, hash: String) {
        // Both bookmark operations become one BOOKMARK command, with type.value telling them
        // apart. All six content fields are always included.
        val bookmarkInfo = JSONBuilder.start()
        bookmarkInfo.put("type", type.value)
        bookmarkInfo.put("url", url)
        bookmarkInfo.put("icon", icon)
        bookmarkInfo.put("title", title)
        bookmarkInfo.put("description", description)
        bookmarkInfo.put("thumbnail", thumbnail)
        bookmarkInfo.put("hash", hash)
        execSimpleCommand(CeJavascriptCommand.CeCommand.BOOKMARK, bookmarkInfo)
    }

    /**
     * When javascriptBridge is null, the elvis branch passes false to the callback directly on the
     * calling thread, whatever executeCallbackOnUiThread says.
     */
    fun queryCallOutEnabled(executeCallbackOnUiThread: Boolean = true, callback: Consumer<Boolean>) {
        javascriptBridge?.queryCommandEnabled(
                CeJavascriptCommand.Builder(CeJavascriptCommand.CeCommand.CALL_OUT),
                executeCallbackOnUiThread,
                callback
        ) ?: callback.accept(false)
    }

    fun insertBlockPlaceHolder() {
        // Sent ahead of block-level inserts: insertHorizontalRule and blockQuote call this, and
        // callOut sends the same command itself.
        execSimpleCommand(CeJavascriptCommand.CeCommand.PLACE_INSERT_BLOCK)
    }

    fun insertHorizontalRule() {
        // The placeholder command goes out first, then the rule, so the two reach the bridge in
        // that order.
        insertBlockPlaceHolder()
        trackAndExec(CeJavascriptCommand.CeCommand.INSERT_HORIZONTAL_RULE, "horizontal_rule")
    }

    @JvmOverloads
    fun updateExistingResource(attachments: List<AttachmentCe>, isLinked: Boolean, canBeEdited: Boolean, isSupernote:Boolean, displayName: String? = null) {
        // Builds one RESOURCES array holding an entry per attachment. An empty list still sends an
        // empty array.
        val resources = JSONArray()
        for (a in attachments) {
            // The raw resource hash bytes are converted to a hex string for the JSON.
            val resJson = a.toCommonEditorJson(
                EDAMResourceAdapter.bytesToHex(a.mResourceHash),
                isLinked,
                canBeEdited,
                isSupernote
            )
                .build()
            // Every entry is marked with action "update", whether or not it is a supernote.
            resJson.put("action", "update")
            if (isSupernote) {
                // Only supernote entries also get metaexist true and uploadstate "uploaded".
                // updateResourceWhenMetaNotExist sends metaexist false instead.
                resJson.put("metaexist", true)
                resJson.put("uploadstate", "uploaded")
            }
            if (displayName != null) {
                // The same displayName is written into every entry of the list. When it is null,
                // whatever toCommonEditorJson produced is left as is.
                resJson.put("displayname", displayName)
            }
            Log.d("==========, ", a.uri.toString())
            resources.put(resJson)
        }
        // Passes false for executeCallbackOnUiThread, with no consumer.
        execSimpleCommand(CeJavascriptCommand.CeCommand.RESOURCES, resources, false)
    }

    fun confirmAudioMark() {
        execSimpleCommand(CeJavascriptCommand.CeCommand.CONFIRM_AUDIO_MARK)
    }

    fun selectTaskTime(timeStamp: Long) {
        // The timestamp is forwarded unchanged under "timeSelected"; no unit conversion happens
        // here.
        val param = JSONBuilder.start().put("timeSelected",timeStamp)
        execSimpleCommand(CeJavascriptCommand.CeCommand.TASK_TIME_SELECTED, param)
    }

    @Throws(JSONException::class)
    fun updateResourceWhenMetaNotExist(hash: String) {
        val resources = JSONArray()
        // A single-entry RESOURCES array that holds only the hash, action "update" and metaexist
        // false.
        val resJson = JSONBuilder.start().put("hash", hash).build()
        resJson.put("action", "update")
        resJson.put("metaexist", false)
        resources.put(resJson)
        execSimpleCommand(CeJavascriptCommand.CeCommand.RESOURCES, resources, false)
    }

    fun rteVersion(snapShot: String, preSnapShot: String) {
        val data = JSONBuilder.start().put("snapshot", snapShot).put("prevSnapshot", preSnapShot)
        // Goes straight to the bridge with a built JSON object, bypassing execSimpleCommand, so no
        // thread flag or consumer is passed.
        javascriptBridge?.execCommand(CeJavascriptCommand.Builder(CeJavascriptCommand.CeCommand.RTE_VERSION).data(data.build()))
    }

    fun queryResource(
            noteGuid: String,
            hash: String,
            reference: String?,
            executeCallbackOnUiThread: Boolean,
            callback: (List<AttachmentCe>) -> Unit) {
        // With no bridge, the callback gets an empty list synchronously.
        if (javascriptBridge == null) {
            callback.invoke(ArrayList())
            return
        }
        // The RESOURCES value is expected as a JSON array string. It is filtered down to entries
        // matching hash and, if given, reference.
        javascriptBridge?.queryCommandValue(
                CeJavascriptCommand.Builder(CeJavascriptCommand.CeCommand.RESOURCES),
                executeCallbackOnUiThread
                ) { rawData ->
            if (rawData != null && !rawData.equals("undefined", ignoreCase = true)) {
                val attachments: MutableList<AttachmentCe> = ArrayList()
                try {
                    val jsonArray = JSONArray(rawData)
                    for (i in 0 until jsonArray.length()) {
                        val attJson = jsonArray.getJSONObject(i)
                        // optString returns "" for a missing url, so only entries whose url is
                        // literally "undefined" are skipped here.
                        if ("undefined" != attJson.optString("url")) {
                            // getString throws when "hash" or "reference" is missing. The catch
                            // below then stops the loop, and earlier matches are kept.
                            if (hash == attJson.getString("hash")) {
                                val attReference = attJson.getString("reference")

                                // without a requested reference every match is taken
                                if (reference == null || reference == attReference) {
                                    val attachment = AttachmentCe.getAttachmentFromJson(mContext, noteGuid, attJson, hash, null)
                                    // Attachments whose uri is null or prints as "null" are
                                    // dropped.
                                    if (attachment.uri != null && "null" != attachment.uri.toString()) {
                                        attachments.add(attachment)
                                    }
                                }
                            }
                        }
                    }
                } catch (e: Throwable) {
                    // Parse and lookup failures are only logged. The callback still receives what
                    // was collected before the failure. For example, if entry 0 matched and entry
                    // 1 lacks "reference", the list holds entry 0.
                    Timber.log(Log.ERROR, null, e, null)
                }
                callback.invoke(attachments)
            }
        }
    }

    fun justifyLeft() {
        // The four justify methods send their command with no payload.
        execSimpleCommand(CeJavascriptCommand.CeCommand.JUSTIFY_LEFT)
    }

    fun justifyRight() {
        execSimpleCommand(CeJavascriptCommand.CeCommand.JUSTIFY_RIGHT)
    }

    fun justifyCenter() {
        execSimpleCommand(CeJavascriptCommand.CeCommand.JUSTIFY_CENTER)
    }

    fun justifyFull() {
        execSimpleCommand(CeJavascriptCommand.CeCommand.JUSTIFY_FULL)
    }

    fun restoreVersion(snapShot: String) {
        // Like rteVersion, this sends a JSON object straight through the bridge without a thread
        // flag or consumer.
        val data = JSONBuilder.start().put("snapshot", snapShot)
        javascriptBridge?.execCommand(CeJavascriptCommand.Builder(CeJavascriptCommand.CeCommand.RESTORE_VERSION).data(data.build()))
    }

    fun isCodeBlock(executeCallbackOnUiThread: Boolean = true, callback: Consumer<Boolean>) {
        // Same fallback as queryCallOutEnabled: no bridge means false on the calling thread.
        javascriptBridge?.queryCommandEnabled(
            CeJavascriptCommand.Builder(CeJavascriptCommand.CeCommand.CODE_BLOCK),
                executeCallbackOnUiThread,
                callback
        ) ?: callback.accept(false)
    }

    fun isHeading(executeCallbackOnUiThread: Boolean = true, callback: Consumer<Boolean>) {
        // Reports whether the HEADING command is enabled at the current position, with false when
        // there is no bridge.
        javascriptBridge?.queryCommandEnabled(
                CeJavascriptCommand.Builder(CeJavascriptCommand.CeCommand.HEADING),
                executeCallbackOnUiThread,
                callback
        ) ?: callback.accept(false)
    }

    fun hasChanges(executeCallbackOnUiThread: Boolean = true, callback: Consumer<Boolean>) {
        // HAS_CHANGES is asked as a command-enabled query, so the boolean answer is read as "the
        // note has changes".
        javascriptBridge?.queryCommandEnabled(
                CeJavascriptCommand.Builder(CeJavascriptCommand.CeCommand.HAS_CHANGES),
                executeCallbackOnUiThread,
                callback
        ) ?: callback.accept(false)
    }

    fun queryOnlineVideoEnable(source: String?, callback: Consumer<Boolean>) {
        // A null or empty source answers false without asking the editor. Otherwise the source is
        // sent as a raw string, unlike insertOnlineVideo, which wraps it in JSON.
        if (javascriptBridge != null && !TextUtils.isEmpty(source)) {
            val javascriptCommand = CeJavascriptCommand.Builder(CeJavascriptCommand.CeCommand.ONLINE_VIDEO).data(source)
            javascriptBridge?.queryCommandEnabled(javascriptCommand, true, callback)
        } else {
            callback.accept(false)
        }
    }

    fun queryCut(html: Boolean = true, resources: Boolean = true, plain: Boolean = true, executeCallbackOnUiThread: Boolean = true) {
        // Delegates to copyAndCutCommon with the clip label "Cut" and the CUT command.
        return copyAndCutCommon(
            "Cut",
            CeJavascriptCommand.Builder(CeJavascriptCommand.CeCommand.CUT)
        )
    }

    fun queryCopy(html: Boolean = true, resources: Boolean = true, plain: Boolean = true, executeCallbackOnUiThread: Boolean = true) {
        // Delegates to copyAndCutCommon with the clip label "Copy" and the COPY command.
        return copyAndCutCommon(
            "Copy",
            CeJavascriptCommand.Builder(CeJavascriptCommand.CeCommand.COPY)
        )
    }

    private fun copyAndCutCommon(labelInfo: String, commandBuilder: CeJavascriptCommand.Builder, executeCallbackOnUiThread: Boolean = true) {
        // Without a bridge nothing happens: the clipboard is left as is and no callback exists to
        // notify.
        if (javascriptBridge == null) return
        javascriptBridge?.queryCommandValue(commandBuilder, executeCallbackOnUiThread) { copyHtml: String? ->
            try {
                // The answer is JSON with plain and html fields. Gson yields null for a null
                // string, which then fails on field access and is swallowed below.
                val copyInfo = Gson().fromJson(copyHtml, CopyInfo::class.java)
                // The HTML clip carries the plain text too, as the fallback for apps that cannot
                // paste HTML.
                val clip = ClipData.newHtmlText(
                    labelInfo,
                    copyInfo.plain,
                    copyInfo.html
                )
                // Uses the application context rather than mContext to reach the clipboard
                // manager.
                SystemService.clipboardManager(Evernote.getEvernoteApplicationContext()).setPrimaryClip(clip)
            } catch (ignored: Throwable) {
                // a failed clipboard update is ignored
            }
        }
    }

    fun insertUnorderedList() {
        // All three list kinds mark the same feature key "fd_markup_list" complete before
        // executing.
        trackAndExec(CeJavascriptCommand.CeCommand.INSERT_UNORDERED_LIST, "bulleted_list", "fd_markup_list")
    }

    fun insertTodo() {
        trackAndExec(CeJavascriptCommand.CeCommand.INSERT_TODO, "checkbox", "fd_markup_list")
    }

    fun insertOrderedList() {
        trackAndExec(CeJavascriptCommand.CeCommand.INSERT_ORDERED_LIST, "numbered_list", "fd_markup_list")
    }

    fun indent() {
        // Indent and outdent share the feature key "fd_sublists".
        trackAndExec(CeJavascriptCommand.CeCommand.INDENT, "indent_right", "fd_sublists")
    }

    fun outdent() {
        trackAndExec(CeJavascriptCommand.CeCommand.OUTDENT, "indent_left", "fd_sublists")
    }

    fun toggleBoldface() {
        // Two-argument calls like this resolve to the two-parameter trackAndExec, so no
        // feature-discovery key is marked.
        trackAndExec(CeJavascriptCommand.CeCommand.BOLD, "bold")
    }

    fun toggleItalics() {
        trackAndExec(CeJavascriptCommand.CeCommand.ITALIC, "italic")
    }

    fun toggleUnderline() {
        trackAndExec(CeJavascriptCommand.CeCommand.UNDERLINE, "underline")
    }

    fun toggleStrikethrough() {
        trackAndExec(CeJavascriptCommand.CeCommand.STRIKETHROUGH, "strikethrough")
    }

    fun toggleSuperscript() {
        trackAndExec(CeJavascriptCommand.CeCommand.SUPERSCRIPT, "superscript")
    }

    fun toggleSubscript() {
        trackAndExec(CeJavascriptCommand.CeCommand.SUBSCRIPT, "subscript")
    }

    fun toggleHighlightCallback(color: String, consumer: Consumer<Int>? = null) {
        // An empty colour is sent as "transparent". Unlike toggleHighlight, this goes through
        // execSimpleCommand and reports the Int result to consumer.
        execSimpleCommand(CeJavascriptCommand.CeCommand.HIGHLIGHT, if (color.isEmpty()) "transparent" else color, true, consumer)
    }

    fun toggleHighlight(color: String) {
        // Applies the same empty-to-"transparent" mapping, but passes a ready builder to the
        // builder overload of trackAndExec.
        trackAndExec(CeJavascriptCommand.Builder(CeJavascriptCommand.CeCommand.HIGHLIGHT).data(if (color.isEmpty()) "transparent" else color), "highlighter")
    }

    fun todolist() {
        execSimpleCommand(CeJavascriptCommand.CeCommand.INSERT_TODOLIST)
    }

    fun removeFormat() {
        execSimpleCommand(CeJavascriptCommand.CeCommand.REMOVE_FORMAT)
    }

    fun blockQuote() {
        // The placeholder is sent before the quote, the same order as insertHorizontalRule.
        insertBlockPlaceHolder()
        execSimpleCommand(CeJavascriptCommand.CeCommand.BLOCK_QUOTE)
    }

    fun callOut() {
        // Sends the placeholder command directly rather than through insertBlockPlaceHolder; the
        // effect is the same.
        execSimpleCommand(CeJavascriptCommand.CeCommand.PLACE_INSERT_BLOCK)
        execSimpleCommand(CeJavascriptCommand.CeCommand.CALL_OUT)
    }

    fun toggleCodeBlock() {
        execSimpleCommand(CeJavascriptCommand.CeCommand.CODE_BLOCK)
    }

    fun setCode() {
        execSimpleCommand(CeJavascriptCommand.CeCommand.CODE)
    }

    /**
     * @param color color string
     */
    fun setForeColor(color: String) {
        // Colour, font name and font size are sent as raw strings with no JSON wrapper.
        execSimpleCommand(CeJavascriptCommand.CeCommand.FORE_COLOR, color)
    }

    /**
     * @param fontName font name string
     */
    fun setFontName(fontName: String) {
        execSimpleCommand(CeJavascriptCommand.CeCommand.FONT_NAME, fontName)
    }

    /**
     * @param fontSize font size value
     */
    fun setFontSize(fontSize: String) {
        execSimpleCommand(CeJavascriptCommand.CeCommand.FONT_SIZE, fontSize)
    }

    /**
     * @param url       url of link
     * @param noteTitle title of link
     */
    fun createLinkForNote(url: String, noteTitle: String) {
        // The JSON is serialised to text and sent as encoded JSON through execCommand, not as a
        // data object.
        val param = JSONBuilder.start().put("url", url).put("title", noteTitle)
        execCommand(CeJavascriptCommand.CeCommand.CREATE_LINK, param.build().toString())
    }

    fun unLink() {
        execSimpleCommand(CeJavascriptCommand.CeCommand.UN_LINK)
    }

    fun paste(content: String) {
        // The content is pasted as plain text, tagged with type "plain".
        val json = JSONBuilder.start().put("value", content).putOpt("type", "plain")
        javascriptBridge?.execCommand(CeJavascriptCommand.Builder(CeJavascriptCommand.CeCommand.PASTE).data(json.build()))
    }

    fun pasteTranscriptionText(text: String) {
        // Unlike paste, the text goes out raw, without the JSON wrapper or a type.
        javascriptBridge?.execCommand(CeJavascriptCommand.Builder(CeJavascriptCommand.CeCommand.PASTE).data(text))
    }

    fun pasteSimple() {
        // The analytics event is recorded before the clipboard is checked, so it is logged even
        // when there is nothing to paste.
        GATracker.trackEvent("note", "note_editor_action", "paste_simple", 0L)
        val clipboard = SystemService.clipboardManager(mContext)
        if (clipboard.hasPrimaryClip()) {
            val clipData = clipboard.primaryClip
            // Only the first clip item's text is pasted, and it is tagged with mode "simple"
            // instead of a type.
            val item = clipData!!.getItemAt(0)
            val json = JSONBuilder.start().put("value", item.text).putOpt("mode", "simple")
            javascriptBridge?.execCommand(CeJavascriptCommand.Builder(CeJavascriptCommand.CeCommand.PASTE).data(json.build()))
        }
    }

    fun convertBlock(pos: Int, blockType: String) {
        // Like createLinkForNote, this sends its JSON as encoded text through execCommand.
        val data = JSONBuilder.start().put("pos", pos).put("blockType", blockType)
        execCommand(CeJavascriptCommand.CeCommand.CONVERT_BLOCK, data.build().toString())
    }

    fun insertDate() {
        execSimpleCommand(CeJavascriptCommand.CeCommand.DATE)
    }

    /**
     * Smart tables default to 2×2, while plain tables below default to 3×3.
     */
    fun insertSmartTable(rows: Int = 2, columns: Int = 2) {
        val data = JSONBuilder.start()
                .put("rows", rows)
                .put("columns", columns)
        execSimpleCommand(CeJavascriptCommand.CeCommand.INSERT_SMART_TABLE, data)
    }

    fun insertTable(rows: Int = 3, columns: Int = 3) {
        val data = JSONBuilder.start()
                .put("rows", rows)
                .put("columns", columns)
        execSimpleCommand(CeJavascriptCommand.CeCommand.INSERT_TABLE, data)
    }

    fun insertOnlineVideo(source: String) {
        val data = JSONBuilder.start().put("source", source)
        execSimpleCommand(CeJavascriptCommand.CeCommand.ONLINE_VIDEO, data)
    }

    fun deleteTable() {
        execSimpleCommand(CeJavascriptCommand.CeCommand.DELETE_TABLE)
    }

    fun setActive(active: Boolean) {
        // The boolean itself is the payload; false still counts as data, since only null is
        // skipped.
        execSimpleCommand(CeJavascriptCommand.CeCommand.ACTIVE, active)
    }

    fun focus() {
        // FOCUS always carries the literal string "focus".
        execSimpleCommand(CeJavascriptCommand.CeCommand.FOCUS, "focus")
    }

    fun setAudioWaveData(hash: String, data: List<Double>) {
        // The list of doubles is wrapped in a JSONArray under "data", next to the hash.
        val json = JSONBuilder.start().put("hash", hash).put("data", JSONArray(data))
        execSimpleCommand(CeJavascriptCommand.CeCommand.AUDIO_WAVE_DATA, json)
    }

    fun renameAttachment(pos: Int, name: String) {
        val data = JSONBuilder.start().put("pos", pos).put("name", name)
        execSimpleCommand(CeJavascriptCommand.CeCommand.RENAME_ATTACHMENT, data)
    }

    fun activeApp(payloadJson: String) {
        // The payload is already JSON text and is passed through unchanged as encoded data.
        execCommand(CeJavascriptCommand.CeCommand.ACTIVATE_APP, payloadJson)
    }

    fun resolveFormDialog(json: String) {
        // Like activeApp, this forwards caller-supplied JSON text without parsing it.
        execCommand(CeJavascriptCommand.CeCommand.RESOLVE_FORM_DIALOG, json)
    }

    fun setSelection(consumer: Consumer<Int>? = null) {
        // Anchor and head are both 1, which gives a collapsed selection at position 1. Any Int
        // result from the editor goes to consumer.
        val selection = JSONBuilder.start()
        selection.put("anchor", 1)
        selection.put("head", 1)
        execSimpleCommand(CeJavascriptCommand.CeCommand.SELECTION, selection, true, consumer)
    }

    private fun trackAndExec(builder: CeJavascriptCommand.Builder, gaLabel: String? = null) {
        // Every trackAndExec path ends here, with the one-argument execCommand on the bridge. No
        // thread flag or consumer is passed.
        javascriptBridge?.execCommand(builder)
    }

    private fun trackAndExec(ceCommand: CeJavascriptCommand.CeCommand, gaLabel: String? = null) {
        // Wraps the bare command in a Builder so it can reach the builder overload.
        trackAndExec(CeJavascriptCommand.Builder(ceCommand), gaLabel)
    }

    private fun trackAndExec(ceCommand: CeJavascriptCommand.CeCommand, gaLabel: String? = null, featureName: String? = null) {
        // Reached only by calls that pass a feature name. Kotlin prefers the two-parameter
        // overload whenever a call needs no defaulted argument. A non-empty key is marked complete
        // before the command is sent.
        if (!TextUtils.isEmpty(featureName)) {
            FeatureDiscoveryUtil.markComplete(mContext, featureName)
        }
        // Two arguments resolve to the two-parameter overload, so this is not recursion.
        trackAndExec(ceCommand, gaLabel)
    }

    private fun execCommand(commandAction: CeJavascriptCommand.CeCommand, encodedJsonData: String?) {
        // The string is attached as already-encoded JSON through encodedJsonData rather than data.
        val javascriptCommand = CeJavascriptCommand.Builder(commandAction).encodedJsonData(encodedJsonData)
        javascriptBridge?.execCommand(javascriptCommand)
    }

    private fun execSimpleCommand(command: CeJavascriptCommand.CeCommand, data: Any? = null, executeCallbackOnUiThread: Boolean = true, consumer: Consumer<Int>? = null) {
        // Null data sends the bare command. Any other value, including "" or false, is attached
        // with data(). Nothing happens when the bridge is null.
        if (data == null) {
            // The ?: Unit gives this branch a Unit value when the bridge is null, so the return
            // type still holds.
            return javascriptBridge?.execCommand(
                CeJavascriptCommand.Builder(command),
                executeCallbackOnUiThread,
                consumer
            ) ?: Unit
        } else {
            javascriptBridge?.execCommand(
                CeJavascriptCommand.Builder(command).data(data),
                executeCallbackOnUiThread,
                consumer
            )
        }
    }
}

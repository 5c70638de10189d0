/*
 * Groups mind map note utilities: building the ENML body that wraps mind map JSON, detecting
 * whether a note is a mind map, and choosing and storing the view mode for each note. The mode is
 * kept in shared preferences as MindmapMode.value, under a key built from the note guid. Both
 * reads and writes check the outline permission. OUTLINE is never saved without that permission,
 * and a saved mode is not read when the permission is missing. The logging helpers write only in
 * non-public builds.
 */
package com.obnevio.mindmap

import android.content.Context
import com.evernote.Evernote
import com.evernote.client.AppAccount
import com.evernote.publicinterface.thirdpartyapps.ContentClass
import com.obnevio.everconnection.R
import com.obnevio.mindmap.permission.MindMapPermission
import com.obnevio.utils.SharedPrefUtils
import timber.log.Timber

object MindmapHelper {

    const val MindMapModeKey = "MindMapModeKey"

    /**
     * The JSON goes into a center element hidden with display:none inside en-note, and trimIndent
     * removes the shared indentation.
     */
    fun createEnml(jsonData: String): String {
        return """ 
             <?xml version="1.0" encoding="UTF-8" standalone="no"?>
             <!DOCTYPE en-note SYSTEM 'http://xml.evernote.com/pub/enml2.dtd'>
             <en-note>
                <center style='display:none;'>${jsonData}</center>
             </en-note>
            """.trimIndent()
    }

    fun getDefaultModeByAccountPermission(): MindmapMode {
        return if(isOutlineAvailable()){
            MindmapMode.OUTLINE
        }else{
            MindmapMode.MIND
        }
    }

    fun getInitEnml(): String {
        // Seeds a single root node with id "1", named with the localized untitled string.
        val untitledNodeJson = """
        {"id":"1","name":"${Evernote.getEvernoteApplicationContext().getString(R.string.untitled_mindmap)}"}
    """.trimIndent()
        return createEnml(untitledNodeJson)
    }

    fun getMindmapMode(context: Context, account: AppAccount?, noteGuid: String?): MindmapMode {
        if (account == null) return MindmapMode.MIND
        // Without a guid or the outline permission, the stored value is not read at all.
        if (noteGuid == null || !isOutlineAvailable()) return getDefaultModeByAccountPermission()
        val modeCode = SharedPrefUtils.getInt(
            context,
            mindMapModeStorageKey(noteGuid),
            -1
        )
        // -1 is returned when nothing has been stored for this note.
        if (modeCode == -1) return getDefaultModeByAccountPermission()
        // 0 maps to MIND, and any other stored code, for example 1, maps to OUTLINE.
        return if(modeCode == 0) MindmapMode.MIND else MindmapMode.OUTLINE
    }

    fun isMindmap(account: AppAccount?, noteGuid: String?, isLinked: Boolean): Boolean {
        if (account == null || noteGuid.isNullOrEmpty()) return false
        try {
            val contentClass = account.notes().getContentClass(noteGuid, isLinked)
            // The content class is compared with the MINDMAP name ignoring case, and exceptions
            // from the lookup fall through to false.
            return ContentClass.MINDMAP.toString().equals(contentClass, true)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return false
    }

    fun isOutlineAvailable() = MindMapPermission.has(MindMapPermission.Permission.PERMISSION_OUTLINE)


    fun logiMindMap(msg: String) {
        if(!Evernote.isPublicBuild()){
            // 4 = info priority
            if (Timber.isLoggable(4, null)) {
                Timber.rawLog(4, null, null, "yx_bluetooth" + ("mind map log :" + msg))
            }
        }
    }

    fun logwMindMap(it: Throwable, msg: String) {
        if(!Evernote.isPublicBuild()){
            // 5 = warn priority
            if (Timber.isLoggable(5, null)) {
                Timber.rawLog(5, null, it, "mind map log :" + msg)
            }
        }
    }

    fun mindMapModeStorageKey(noteGuid: String?): String {
        // For example, guid abc gives MindMapModeKey_abc.
        return "${MindMapModeKey}_$noteGuid"
    }

    fun setMindmapMode(
        context: Context,
        account: AppAccount?,
        noteGuid: String?,
        mode: MindmapMode,
    ) {
        if (account == null || noteGuid == null) return
        if (!isOutlineAvailable() && mode == MindmapMode.OUTLINE) return
        SharedPrefUtils.putInt(
            context,
            mindMapModeStorageKey(noteGuid),
            mode.value
        )
    }

}

/*
 * Classifies notes as super or RTE notes by content class or source prefix. getSourceByIntent
 * reads a note's source from an intent, falling back to a lookup by note GUID, blocks the caller
 * for at most one second and yields "" on timeout or error.
 */
package com.obnevio.supernote.editor

import android.content.Intent
import com.evernote.client.AppAccount
import com.evernote.note.NoteIntent
import com.evernote.note.composer.draft.MetaInfo
import com.evernote.publicinterface.thirdpartyapps.ContentClass
import com.evernote.publicinterface.thirdpartyapps.ContentClassUtil
import io.reactivex.Single
import java.util.concurrent.TimeUnit

fun ContentClass.isSuperNote() = this == ContentClass.SUPER_NOTE

fun ContentClass.isRteNote() = this == ContentClass.RTE_SUPER_NOTE

/**
 * Prefix match ignoring case; a null source is never a super note.
 */
fun isSuperNote(source: String?): Boolean = null != source && source.startsWith(ContentClass.SUPER_NOTE.value(), true)

fun isRteSuperNote(source: String?): Boolean = null != source && source.startsWith("obnevio.peso", true)

fun MetaInfo.isSuperNote(): Boolean {
    // A null content class gives false even when the source alone would match.
    contentClass ?: return false
    return contentClass == ContentClass.SUPER_NOTE || source == ContentClass.SUPER_NOTE.value()
}

fun isPesoNote(source: String?): Boolean{
    return isSuperNote(source) || isRteSuperNote(source)
}

fun getSourceByIntent(intent: Intent?, account: AppAccount): String? = Single.create<String> {
    // Returning without emitting lets the one-second timeout fire, so a null intent yields "".
    intent ?: return@create
    var source = intent.getStringExtra("SOURCE")
    if (source == ContentClassUtil.MINDMAP_CONTENT_CLASS) {
        it.onSuccess(source!!)
        return@create
    }
    // Lookup failures are swallowed, keeping the intent's extra; a null source becomes "".
    kotlin.runCatching {
        if(!isPesoNote(source)){
            val isLinked = NoteIntent.of(intent).isLinkedNotebook
            val noteGuid = NoteIntent.of(intent).noteGuid
            source = account.notes().getNoteSourceByGuid(noteGuid, isLinked)
        }
    }
    it.onSuccess(source ?: "")
}.timeout(1, TimeUnit.SECONDS).onErrorReturnItem("").blockingGet()

/*
 * Creates a new note in the given notebook that holds only the given PDF, attached as a file under
 * an empty ENML body. createNowNote builds a DraftNewNote whose anonymous save interface supplies
 * the title, the attachment and the body, then saves it. The outcome reaches the caller only
 * through CreateNoteCallback: failed with the error message, or success with the new note guid.
 * saveToNote wraps this and returns the notebook guid it was given, not the note guid.
 */
package com.obnevio.utils

import android.content.Context
import android.net.Uri
import com.evernote.Evernote
import com.evernote.client.AppAccount
import com.evernote.edam.type.Note
import com.evernote.note.composer.Attachment
import com.evernote.note.composer.draft.Draft
import com.evernote.note.composer.draft.DraftNewNote
import com.evernote.note.composer.draft.DraftResource
import com.evernote.note.composer.draft.DraftSaveInterfaceBaseClass
import com.evernote.note.composer.draft.MetaInfo
import com.evernote.util.Global
import java.io.File
import java.io.IOException
import timber.log.Timber

class PDFCreateNoteUtils {
    @JvmField
    val SCAN_EXCERPT_NOTEBOOK_NAME = "超级笔记"

    fun getContext(): Context {
        return Evernote.getEvernoteApplicationContext()
    }

    fun getAccount(): AppAccount {
        return Global.defaultAccount()
    }

    @Throws(Exception::class)
    fun saveToNote(title: String, hash: String, noteBookGuid: String, file: File, callback: CreateNoteCallback): String? {
        createNowNote(title, noteBookGuid, hash, file, callback)
        return noteBookGuid
    }

    @Throws(Exception::class)
    fun createNowNote(title: String, noteBookGuid: String, hash: String, file: File, callback: CreateNoteCallback) {
        // The overrides below give the draft its title, attachments and body, and receive its
        // conflict and save-finished events.
        val draft = DraftNewNote(getContext(), null, noteBookGuid, false, false, object : DraftSaveInterfaceBaseClass() {
            private var noteGuid: String? = null
            override fun getMetaInfo(metaInfo: MetaInfo) {
                if (metaInfo == null) {
                    return
                }
                metaInfo.title = title
                noteGuid = metaInfo.guid
            }

            override fun getResources(): MutableList<DraftResource> {
                // Falls back to a fresh list when the base class gives null, so the PDF is always
                // added.
                val resources = super.getResources() ?: ArrayList()
                //pdf用Attachment添加，而不是Resource
                resources.add(Attachment(getContext(), Uri.fromFile(file), "application/pdf"))
                return resources
            }

            @Throws(IOException::class)
            override fun getSimpleRichTextContent(): String? {
                // The body is a fixed ENML document with one empty div, so the note shows only the
                // attached PDF.
                val noteContent = """<?xml version="1.0" encoding="UTF-8"?><!DOCTYPE en-note SYSTEM "http://xml.evernote.com/pub/enml2.dtd"><en-note style="word-wrap: break-word; -webkit-nbsp-mode: space; -webkit-line-break: after-white-space;">""" +
                        "<div>" + "" + "</div>" +
                        "</en-note>"
                Timber.d(noteContent)
                return noteContent
            }

            override fun onConflictDetection(serverNote: Note): Draft.ConflictResolution {
                // No resolution is chosen for any conflict with the server copy.
                return Draft.ConflictResolution.NO_RESPONSE
            }

            override fun onSaveFinish(errorMessage: String?, noteGuid: String?, done: Boolean) {
                Timber.d("onSaveFinish error = $errorMessage, noteGuid = $noteGuid, done = $done")
                // A non-null error message means failure; otherwise success is reported, even if
                // noteGuid is null.
                if (errorMessage != null) {
                    callback.failed(errorMessage)
                    return
                }

                Timber.d("saveToNote().onSaveFinish() noteGuid=$noteGuid}")

                callback.success(noteGuid)
            }
        }, getAccount())
        // Nothing is returned here; the caller learns the result only in onSaveFinish.
        draft.saveAndExit()
    }
}

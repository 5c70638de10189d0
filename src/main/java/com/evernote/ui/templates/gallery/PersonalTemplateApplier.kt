package com.evernote.ui.templates.gallery

import android.content.Context
import android.net.Uri
import android.text.TextUtils
import android.util.Log

import com.evernote.Evernote
import com.evernote.android.ce.event.ApplyPersonalTemplateEvent
import com.evernote.android.ce.javascript.initializers.NoteData
import com.evernote.client.AppAccount
import com.evernote.note.composer.draft.Draft
import com.evernote.note.composer.draft.DraftNewNote
import com.evernote.note.composer.draft.DraftSaveInterfaceBaseClass
import com.evernote.note.composer.draft.MetaInfo
import com.evernote.publicinterface.thirdpartyapps.ContentClass
import com.evernote.util.EnmlUtils
import com.obnevio.cospace.dbhelper.CoSpaceNoteHelper
import com.obnevio.cospace.module.CoSpaceNote

import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import javax.inject.Inject

import timber.log.Timber

/**
 * This will apply user created note as a personal template. The results will be reported through
 * [ICallback].
 */
class PersonalTemplateApplier @Inject constructor(val account: AppAccount) {
  private var mDisposable: Disposable? = null
  private var mInsertDisposable: Disposable? = null
  /**
   * Set on every apply call and read later by DraftSaveInterfaceImpl when saving finishes, so the
   * reported flag is the value from the most recent apply call.
   */
  private var isSpaceNote: Boolean = false
  fun apply(
    event: ApplyPersonalTemplateEvent,
    noteData: NoteData,
    context: Context?,
    callback: ICallback
  ) {
    val noteGuid = Evernote.generateGuid()
    isSpaceNote = !noteData.spaceGuid.isNullOrEmpty()
    // Cancels any earlier save or insert still in flight, so a repeated apply call does not leave
    // its subscriptions running or lose track of them when the fields below are overwritten.
    dispose()
    // Only a successful temp-file save continues to note creation. An error is logged here and
    // reported as a failure through the callback.
    mDisposable = EnmlUtils.saveEnmlContentToTempFile(event.content)
        .doOnError { e -> Timber.log(Log.ERROR, null, e, null) }
        .doAfterSuccess { uri ->
          when (uri) {
            // A null uri produces a single message string that is logged at WARN (only when that
            // level is loggable) and is also passed as the failure text.
            null -> "unable to save personal template as the uri of the temp file is null.".also {
              if (Timber.isLoggable(Log.WARN, null)) {
                Timber.rawLog(Log.WARN, null, null, it)
              }
              callback.applyFinished(false, null, it, isSpaceNote)
            }
            else -> if (isSpaceNote) {
              // The space record is keyed by the same noteGuid that the draft is created with, so
              // both refer to one note.
              val cosNote =
                CoSpaceNote(
                    noteGuid,
                    noteData.spaceNotebookGuid,
                    noteData.spaceGuid,
                    false, 0,
                    true
                )
              // Create the note only after the space note has been inserted
              mInsertDisposable = CoSpaceNoteHelper()
                  .insert(cosNote)
                  .subscribeOn(Schedulers.computation())
                  .subscribe({ _ ->
                    createEDAMNote(context, noteGuid, noteData, uri, event, callback)
                  }, { e ->
                    Timber.log(Log.ERROR, null, e, null)
                    // If the insert fails, no draft is created and the failure is reported with
                    // the exception message.
                    callback.applyFinished(false, null, e.message, isSpaceNote)
                  })

            } else {
              // A note outside a space skips the insert and goes straight to draft creation.
              createEDAMNote(context, noteGuid, noteData, uri, event, callback)
            }
          }
        }
        .subscribe({ _ -> }, { e -> callback.applyFinished(false, null, e.message, isSpaceNote) })
  }

  /**
   * Builds and saves a new draft whose content comes from the temp file; the outcome is reported
   * through DraftSaveInterfaceImpl.onSaveFinish rather than returned here.
   */
  private fun createEDAMNote(
    context: Context?, noteGuid: String, noteData: NoteData, contentUri: Uri,
    event: ApplyPersonalTemplateEvent, callback: ICallback
  ) {
    // The two branches differ only in the space argument: null for an ordinary note, spaceGuid
    // otherwise. A null isLinked is treated as false, and the last argument is true only when the
    // source equals the super-note content class value.
    if (noteData.spaceGuid.isNullOrEmpty()) {
      val newNote: Draft = DraftNewNote(
          context, noteGuid,
          TemplateUtils.ensureNotebookGuid(noteData.notebookGuid, account),
          noteData.isLinked ?: false, false,
          DraftSaveInterfaceImpl(contentUri, event.title, event.source, callback), account,
          null, TextUtils.equals(event.source, ContentClass.SUPER_NOTE.value())
      )
      newNote.saveAndExit()
    } else {
      val newNote: Draft = DraftNewNote(
          context, noteGuid,
          TemplateUtils.ensureNotebookGuid(noteData.notebookGuid, account),
          noteData.isLinked ?: false, false,
          DraftSaveInterfaceImpl(contentUri, event.title, event.source, callback), account,
          noteData.spaceGuid, TextUtils.equals(event.source, ContentClass.SUPER_NOTE.value())
      )
      newNote.saveAndExit()
    }
  }

  /**
   * Both subscriptions are cancelled; the temp-file subscription is only disposed when it exists
   * and is not already disposed.
   */
  fun dispose() {
    if (mDisposable != null && mDisposable?.isDisposed == false) {
      mDisposable?.dispose()
    }
    mInsertDisposable?.dispose()
  }

  /**
   * The callback to report the result of template applying
   */
  interface ICallback {
    /**
     * isSuperNote defaults to false, so every failure reported from apply carries false; only
     * onSaveFinish passes a computed value.
     */
    fun applyFinished(
      success: Boolean, noteGuid: String?, error: String?, isSpaceNote: Boolean,
      isSuperNote: Boolean = false
    )
  }

  /**
   * Supplies the template content and meta info to the draft and reports the result once saving finishes.
   */
  inner class DraftSaveInterfaceImpl(
    val contentUri: Uri,
    val title: String?,
    val source: String?,
    val callback: ICallback
  ) : DraftSaveInterfaceBaseClass() {
    /**
     * Stays false unless getMetaInfo sees a source equal to the super-note content class value;
     * for example, with that source the content class is set and onSaveFinish reports isSuperNote
     * as true.
     */
    private var mIsSuperNote: Boolean = false
    override fun getMetaInfo(metaInfo: MetaInfo) {
      super.getMetaInfo(metaInfo)
      title?.apply {
        metaInfo?.setTitle(this)
      }
      source?.apply {
        metaInfo?.setSource(this)
        if (source == ContentClass.SUPER_NOTE.value()) {
          metaInfo?.setContentClass(ContentClass.SUPER_NOTE)
          mIsSuperNote = true
        }
      }
    }

    /**
     * The draft reads its ENML from the temp file written in apply.
     */
    override fun getSourceENMLUri(): Uri {
      return contentUri
    }

    override fun onSaveFinish(error: String?, noteGuid: String?, isNewNote: Boolean) {
      // Success is derived solely from the error: a null error reports true, and any error text
      // such as a save message reports false with that text.
      callback.applyFinished(error == null, noteGuid, error, isSpaceNote, mIsSuperNote)
    }
  }
}

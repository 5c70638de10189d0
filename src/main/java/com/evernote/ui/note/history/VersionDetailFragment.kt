/*
 * Shows a stored snapshot of a note in the rich-text editor inherited from SuperNoteFragment, with
 * a header holding the version's timestamp and the portraits of its contributors. The options menu
 * opens a bottom dialog with two actions, restore and save as new note. Both first read the
 * editor's ENML and inline resources on an IO thread. On the main thread they then run the quota
 * check and the single-note size check, and refresh the cached uploaded size. Restore hands the
 * content back to the calling activity as its result and finishes it. Save creates a separate note
 * under a freshly generated guid. `noteVersion` is only set in onViewCreated, and both checks
 * write the shared `mCurrentContentSize` field.
 */
package com.evernote.ui.note.history

import android.annotation.SuppressLint
import android.app.Activity
import android.app.Dialog
import android.app.ProgressDialog
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.view.KeyEvent
import android.view.MenuItem
import android.view.View
import android.widget.RelativeLayout
import android.widget.Toast
import androidx.recyclerview.widget.LinearLayoutManager
import com.evernote.Evernote
import com.evernote.android.edam.EDAMUtil
import com.evernote.client.BaseSession
import com.evernote.client.EvernoteService
import com.evernote.client.tracker.GATracker
import com.evernote.edam.notestore.NoteStore
import com.evernote.edam.type.Note
import com.evernote.edam.type.Resource
import com.evernote.note.composer.draft.DraftNewNote
import com.evernote.note.composer.draft.DraftResource
import com.evernote.note.composer.draft.DraftSaveInterfaceBaseClass
import com.evernote.note.composer.draft.MetaInfo
import com.evernote.note.composer.richtext.RichTextComposerCe
import com.evernote.publicinterface.EvernoteContract
import com.evernote.publicinterface.thirdpartyapps.ContentClassUtil
import com.evernote.ui.helper.ENAlertDialogBuilder
import com.evernote.ui.helper.Utils
import com.evernote.ui.note.bean.NoteVersion
import com.evernote.ui.note.noteversion.ItemHistoryPortraitAdapter
import com.evernote.ui.note.noteversion.PortraitLayoutManager
import com.evernote.ui.widget.EvernoteBanner
import com.evernote.util.FileUtils
import com.evernote.util.Global
import com.evernote.util.ToastUtils
import com.evernote.widget.PortraitPopupWindowUtil
import com.google.gson.Gson
import com.obnevio.cospace.dbhelper.CoSpaceNoteHelper
import com.obnevio.cospace.module.CoSpaceNote
import com.obnevio.everconnection.R
import com.obnevio.supernote.note.SuperNoteFragment
import io.reactivex.Completable
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.io.Serializable
import java.text.SimpleDateFormat
import java.util.Locale
import timber.log.Timber

class VersionDetailFragment : SuperNoteFragment() {

    companion object {
        /**
         * These three keys are used only as extras in the result Intent that restoreVersion sends
         * back to the calling activity.
         */
        const val NOTE_VERSION = "NOTE_VERSION"
        const val RESOURCES_LIST = "RESOURCES_LIST"
        const val ENML_CONTENT = "ENML_CONTENT"

        /**
         * Stores the version under "RTE_HISTORY_CONTENT", not under NOTE_VERSION, and
         * onViewCreated reads it back with that same literal key.
         */
        fun newFragment(noteVersion: NoteVersion): VersionDetailFragment {
            return VersionDetailFragment().apply {
                arguments = Bundle().apply {
                    putSerializable("RTE_HISTORY_CONTENT", noteVersion)
                }
            }
        }
    }

    /**
     * Holds only the most recent dialog created by showDialog, so dismissDialog can close only
     * that one.
     */
    @JvmField
    var saveDialog: Dialog? = null
    /**
     * Assigned in onViewCreated, so reading it earlier, for example through getSnapShot, throws
     * UninitializedPropertyAccessException.
     */
    lateinit var noteVersion: NoteVersion

    // Every key except back is consumed here.
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean = keyCode != KeyEvent.KEYCODE_BACK

    override fun getDialogId() = 0

    override fun getFragmentName(): String = VersionDetailFragment::class.java.name

    /**
     * Finishes the host without calling setResult, so the caller receives Android's default
     * RESULT_CANCELED and nothing is restored.
     */
    override fun onHomeIconClicked() {
        mActivity.finish()
    }

    override fun getOptionMenuResId() = R.menu.version_history_detail_menu

    override fun isHistoryNote(): Boolean {
        return true
    }

    /**
     * Any menu item opens the same bottom dialog, and true is returned whatever item was tapped.
     * Each action stops with a toast when offline, and tracking is sent only after the action has
     * started.
     */
    override fun onOptionsItemSelected(menuItem: MenuItem): Boolean {
        VersionDetailBottomDialog.newInstance(
            object : VersionDetailBottomDialog.ItemClickListener {
                override fun restoreToNote() {
                    if (Utils.isNetworkUnreachable(context)) {
                        ToastUtils.makeToast(R.string.offline_check_your_connection, Toast.LENGTH_LONG).show()
                        return
                    }
                    // Only asks for confirmation here; the actual restore runs from the dialog's
                    // OK button.
                    showRestoreToNoteDialog()
                    GATracker.trackEvent(
                        "RTE", "click_restore_this_version", "",
                        "note_id=" + guid + ",user_id=" + account.userId
                    )
                }

                override fun saveToNote() {
                    if (Utils.isNetworkUnreachable(context)) {
                        ToastUtils.makeToast(R.string.offline_check_your_connection, Toast.LENGTH_LONG).show()
                        return
                    }
                    saveNewNote()
                    GATracker.trackEvent(
                        "RTE", "click_save_as_note", "",
                        "note_id=" + guid + ",user_id=" + account.userId
                    )
                }
            }).show(requireActivity().supportFragmentManager, "")
        return true
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        containerVersionHistoryHeader.visibility = View.VISIBLE
        titleVersionHistoryHeader.visibility = View.VISIBLE
        rvVersionHistoryHeader.visibility = View.VISIBLE
        (this.view?.findViewById<View>(R.id.bottom_sheet) as RelativeLayout).visibility = View.GONE
        // Must use the same key that newFragment wrote, or the cast to NoteVersion fails.
        noteVersion = requireArguments().getSerializable("RTE_HISTORY_CONTENT") as NoteVersion
        // The text formatted here, in the device locale, is later reused as the title of a saved
        // note and inside the restore confirmation message.
        titleVersionHistoryHeader.text = SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault()).format(noteVersion.ts)

        if (Timber.isLoggable(Log.DEBUG, null)) {
            Timber.rawLog(Log.DEBUG, null, null, "###### snapShot = ${noteVersion.snapshot},,,,,${noteVersion.ts}")
        }
        initPortrait(noteVersion)
        // Being offline only triggers a warning here; the snapshot and portraits still load.
        if (Utils.isNetworkUnreachable(context)) {
            ToastUtils.makeToast(R.string.offline_check_your_connection, Toast.LENGTH_LONG).show()
        }
        GATracker.trackEvent("RTE", "show_version_detail_page", "", "note_id=$guid,user_id=${account.userId}")
    }

    /**
     * Lays the contributors (`userInfos`) out horizontally. A click on any position opens the same
     * popup showing the whole list, because the position argument is ignored.
     */
    fun initPortrait(noteVersion: NoteVersion) {
        val layoutManager = PortraitLayoutManager(requireContext()).apply {
            orientation = LinearLayoutManager.HORIZONTAL
        }
        rvVersionHistoryHeader.layoutManager = layoutManager
        val adapter = ItemHistoryPortraitAdapter(requireContext())
        rvVersionHistoryHeader.adapter = adapter
        adapter.list = noteVersion.userInfos
        adapter.itemClickListener = (object : ItemHistoryPortraitAdapter.ItemClickListener {
            override fun click(position: Int) {
                PortraitPopupWindowUtil.showPortraitDetailPopup(requireContext(), rvVersionHistoryHeader, adapter.list)
            }
        })
    }

    /**
     * Safe calls are used because either view may be absent; nothing is shown again afterwards.
     */
    override fun refreshToolbar() {
        // disable
        convertRteContainer?.visibility = View.GONE

        mNoteHeaderView?.visibility = View.GONE
    }

    override fun getSnapShot(): String {
        return noteVersion.snapshot
    }

    @SuppressLint("CheckResult")
    fun restoreVersion() {
        showProgressDialog()
        var enml: String = ""
        var resources = ArrayList<DraftResource>()
        Completable.fromAction {
            enml = mEditTextContent.enml.enml
            // The cast requires the editor to be a RichTextComposerCe whose inline resources are
            // an ArrayList, otherwise a ClassCastException is thrown.
            resources = (mEditTextContent as RichTextComposerCe).inlineResources as ArrayList<DraftResource>
        }.subscribeOn(
            Schedulers.io()
        ).observeOn(
            AndroidSchedulers.mainThread()
        ).subscribe {
            hideProgressDialog()
            if (Timber.isLoggable(Log.DEBUG, null)) {
                Timber.rawLog(Log.DEBUG, null, null, "#######! restoreVersion subscribe")
            }
            // The quota check runs before the size check. Either failure returns after the
            // progress dialog is hidden, leaving the page open with its own dialog or banner.
            if (verifyPayWall(enml, resources)) return@subscribe
            if (verifyArriveMaxWithSingeNote(enml, resources)) return@subscribe
            // Starts an asynchronous refresh, so the activity is finished below without waiting
            // for the new uploaded size.
            changeUploadedSize_2()
            // Records which version this content came from: the source timestamp plus type
            // "RevertFrom", stored as JSON in the version's desc before it is sent back.
            val desc = NoteVersion.Desc()
            desc.ts = noteVersion.ts
            desc.type = "RevertFrom"
            noteVersion.desc = Gson().toJson(desc)
            mActivity.setResult(Activity.RESULT_OK, Intent().apply {
                putExtra(ENML_CONTENT, enml)
                putExtra(NOTE_VERSION, noteVersion)
                // ArrayList implements Serializable, which is what lets the list travel as an
                // Intent extra.
                putExtra(RESOURCES_LIST, resources as Serializable)
            })
            mActivity.finish()
        }
    }

    fun saveNewNote() {
        showDialog()
        var enml: String = ""
        var resources: List<DraftResource> = ArrayList()
        // One guid is shared by the resource URIs, the optional CoSpaceNote row and the created
        // note, so all three refer to the same new note.
        val tempGuid = Evernote.generateGuid()

        Observable.create<Boolean> {
            enml = mEditTextContent.enml.enml
            resources = (mEditTextContent as RichTextComposerCe).inlineResources
            if (Timber.isLoggable(Log.DEBUG, null)) {
                Timber.rawLog(Log.DEBUG, null, null, "##### VersionDetailFragment saveNote start")
            }
            // Runs on the IO thread because it goes through the content resolver. A thrown
            // exception is routed by Observable.create to the error consumer below.
            downloadResource(resources, tempGuid)
            it.onNext(true)
        }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                dismissDialog()
                if (verifyPayWall(enml, resources)) return@subscribe
                if (verifyArriveMaxWithSingeNote(enml, resources)) return@subscribe
                changeUploadedSize_2()
                if (Timber.isLoggable(Log.DEBUG, null)) {
                    Timber.rawLog(Log.DEBUG, null, null, "##### VersionDetailFragment saveNote onCreateFinished!! $coSpaceId")
                }
                // Links the new note to a co-space only when coSpaceId is non-empty. The insert is
                // not awaited and its result is ignored.
                if (!TextUtils.isEmpty(coSpaceId)) {
                    CoSpaceNoteHelper().insert(
                            CoSpaceNote(
                                tempGuid,
                                coSpaceNotebookId,
                                coSpaceId,
                                false,
                                0,
                                true
                            )
                        )
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe()
                }
                // Uses the notebook of the original note (noteGuid), so the copy lands beside it.
                val notebookGuid: String = Global.accountManager().account.notes().getNotebookGuidForNote(noteGuid, isLinked())
                val title = titleVersionHistoryHeader.text.toString()
                RteEnmlNoteCreator().saveNote(title, notebookGuid, tempGuid, coSpaceId, enml, resources,
                    object : RteEnmlNoteCreator.CreateNoteCallback {
                        override fun onCreateStart() {
                        }

                        // This callback may arrive off the main thread, so the toast and tracking
                        // are posted to the UI thread.
                        override fun onCreateFinished() {
                            if (Timber.isLoggable(Log.DEBUG, null)) {
                                Timber.rawLog(
                                    Log.DEBUG, null, null,
                                    "##### VersionDetailFragment saveNote onCreateFinished!! ----" + Thread.currentThread().name
                                )
                            }
                            requireActivity().runOnUiThread {
                                ToastUtils.makeToast(R.string.note_history_save_to_note_success, Toast.LENGTH_LONG).show()
                                GATracker.trackEvent(
                                    "RTE", "save_as_note_success", "",
                                    "note_id=" + guid + ",user_id=" + account.userId
                                )
                            }
                        }
                    })
            }, { t ->
                dismissDialog()
                // On failure the dialog is dismissed and the error only logged, with no message
                // shown to the user.
                if (Timber.isLoggable(Log.ERROR, null)) {
                    Timber.rawLog(Log.ERROR, null, null, "##### VersionDetailFragment saveNote error: $t")
                }
            })
    }

    /**
     * The dialog can't be cancelled by back or an outside touch, so it stays up until
     * dismissDialog runs.
     */
    fun showDialog() {
        val pd = ProgressDialog(mActivity)
        pd.isIndeterminate = true
        pd.setCancelable(false)
        pd.setCanceledOnTouchOutside(false)
        pd.setMessage(mContext.getString(R.string.saving_note))
        pd.show()
        saveDialog = pd
    }

    fun dismissDialog() {
        saveDialog?.dismiss()
    }

    /**
     * Wraps the given content in a DraftNewNote whose save interface supplies the resources, a
     * title taken from the header, the super-note content class and the ENML. When the save ends
     * it hides the progress dialog and tracks success.
     */
    fun createDraftNewNote(
        resources: List<DraftResource>,
        tempGuid: String,
        notebookGuid: String,
        content: String
    ): DraftNewNote {
        return DraftNewNote(
            requireContext(), tempGuid, notebookGuid,
            false, false, object : DraftSaveInterfaceBaseClass() {
                override fun getResources(): List<DraftResource> {
                    // The caller must pass an ArrayList, since any other List implementation makes
                    // this cast throw.
                    return resources as ArrayList<DraftResource>
                }

                override fun getMetaInfo(metaStructure: MetaInfo) {
                    metaStructure?.apply {
                        if (Timber.isLoggable(Log.DEBUG, null)) {
                            Timber.rawLog(Log.DEBUG, null, null, "##### VersionDetailFragment getMetaInfo: $metaStructure")
                        }
                        title = titleVersionHistoryHeader.text.toString()
                        source = ContentClassUtil.SUPER_NOTE_CONTENT_CLASS
                    }
                }

                override fun getSimpleRichTextContent(): String {
                    if (Timber.isLoggable(Log.DEBUG, null)) {
                        Timber.rawLog(Log.DEBUG, null, null, "##### VersionDetailFragment getSimpleRichTextContent: $content")
                    }
                    return content
                }

                override fun onSaveFinish(error: String?, guidOfNewNote: String?, createFinished: Boolean) {
                    if (Timber.isLoggable(Log.DEBUG, null)) {
                        Timber.rawLog(Log.DEBUG, null, null, "##### VersionDetailFragment onSaveFinish!!: $guidOfNewNote")
                    }
                    hideProgressDialog()
                    GATracker.trackEvent(
                        "RTE", "save_as_note_success", "",
                        "note_id=" + guid + ",user_id=" + account.userId
                    )
                }
            }, Global.accountManager().account
        )
    }

    /**
     * For each resource, builds a URI under the user's base of the form notes/{noteGuid}/hash/{hex
     * of resource hash}/resources/{tempGuid} and stores it in dr.uri. The resources are changed in
     * place, so the caller's list now points at these URIs.
     */
    fun downloadResource(resources: List<DraftResource>, tempGuid: String) {
        resources.forEach { dr ->
            val userId = Global.accountManager().account.userId
            val baseUri = EvernoteContract.buildFromUserUri(userId)

            val resourceContentUri = baseUri.appendPath("notes")
                .appendPath(noteGuid)
                .appendPath("hash")
                .appendPath(EDAMUtil.bytesToHex(dr.mResourceHash))
                .appendPath("resources")
                .appendPath(tempGuid)
                .build()
            // The stream is opened but not read. If the provider can't open it the call throws,
            // which ends the loop early.
            Evernote.getEvernoteApplicationContext().contentResolver.openInputStream(resourceContentUri)
            if (Timber.isLoggable(Log.DEBUG, null)) {
                Timber.rawLog(Log.DEBUG, null, null, "##### VersionDetailFragment downloadResource resourceUri: ${resourceContentUri.path}")
            }
            dr.uri = resourceContentUri
        }
    }

    /**
     * Total is the ENML character count plus every resource's mLength. For example, 1200
     * characters plus resources of 3000 and 5000 gives 9200. Returns true, after showing the
     * size-exceeded banner, when FileUtils judges that total too large for one note.
     */
    fun verifyArriveMaxWithSingeNote(enml: String, resources: List<DraftResource>): Boolean {
        mCurrentContentSize = enml.length.toLong()
        for (draftResource in resources) {
            mCurrentContentSize += draftResource.mLength
        }
        if (Timber.isLoggable(Log.DEBUG, null)) {
            Timber.rawLog(Log.DEBUG, null, null, "###### isArriveMaxWithSingeNote total size: $mCurrentContentSize")
        }
        if (FileUtils.isArriveMax(account.info(), mCurrentContentSize, isSpaceMember())) {
            EvernoteBanner.showNoteSizeExceededBanner(mActivity, this, mInfoCardContainer)
            return true
        }
        return false
    }

    /**
     * Recomputes the same total into mCurrentContentSize, then compares it with the account's
     * remaining upload quota.
     */
    fun verifyPayWall(enml: String, resources: List<DraftResource>): Boolean {
        mCurrentContentSize = enml.length.toLong()
        for (draftResource in resources) {
            mCurrentContentSize += draftResource.mLength
        }

        val uploadedSize = account.info().uploadedSize
        val uploadSize = mCurrentContentSize
        val uploadLimit = account.info().uploadLimit
        if (Timber.isLoggable(Log.DEBUG, null)) {
            Timber.rawLog(
                Log.DEBUG, null, null,
                "###### verifyPayWall uploadedSize: $uploadedSize ----" + "uploadSize: $uploadSize" + " ---uploadedLimit: $uploadLimit"
            )
        }
        // Strictly greater than: with 900 already uploaded, a 150 total and a limit of 1000, 1050
        // exceeds it and the quota dialog is shown. A sum of exactly 1000 passes.
        if (uploadedSize + uploadSize > uploadLimit) {
            if (Timber.isLoggable(Log.DEBUG, null)) {
                Timber.rawLog(Log.DEBUG, null, null, "###### verifyPayWall off limit size")
            }
            showQuotaExceededDialog(account.info())
            return true
        }
        return false
    }

    /**
     * Fetches the server's sync state on an IO thread and writes its uploaded count into the
     * cached account info on the main thread. Later quota checks then compare against a fresh
     * value.
     */
    private fun changeUploadedSize_2() {
        // The try covers only building and subscribing the chain. Failures inside the network call
        // reach the error consumer instead.
        try {
            Observable.create<Long> {
                val session = EvernoteService.getSession(context, account.info())
                // The sync connection's client is cast to NoteStore.Client; a different client
                // type throws inside create and is only logged.
                val userStoreRef = session.syncConnection.client as NoteStore.Client
                val syncState = userStoreRef.getSyncState(session.authenticationToken)
                it.onNext(syncState.uploaded)
            }.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ uploaded ->
                    if (Timber.isLoggable(Log.DEBUG, null)) {
                        Timber.rawLog(Log.DEBUG, null, null, "###### changeUploadedSize uploaded: $uploaded")
                    }
                    account.info().uploadedSize = uploaded
                }, { t ->
                    if (Timber.isLoggable(Log.DEBUG, null)) {
                        Timber.rawLog(Log.DEBUG, null, null, "###### changeUploadedSize error：" + t.message)
                    }
                })
        } catch (e: Exception) {
            if (Timber.isLoggable(Log.DEBUG, null)) {
                Timber.rawLog(Log.DEBUG, null, null, "###### changeUploadedSize error：" + e.message)
            }
        }
    }

    /**
     * Builds a Note from the header title, the given ENML and resources, then sends it through the
     * account's session on the calling thread. Any exception is logged and swallowed, so the
     * caller gets no failure signal.
     */
    fun createNoteForCOS(resources: List<Resource>, enml: String) {
        val note = Note()
        note.title = titleVersionHistoryHeader.text.toString()
        note.content = enml
        note.resources = resources
        try {
            val session: BaseSession = EvernoteService.getSession(context, account.info())
            session.createNoteForCOS(note)
        } catch (e: Exception) {
            if (Timber.isLoggable(Log.ERROR, null)) {
                Timber.rawLog(Log.ERROR, null, null, "##### VersionDetailFragment returnNote E = $e")
            }
        }
    }

    /**
     * The message embeds the header's formatted timestamp. OK starts restoreVersion, while Cancel
     * or an outside touch only closes the dialog.
     */
    fun showRestoreToNoteDialog() {
        val msg = getString(R.string.note_history_restore_confirm_desc, titleVersionHistoryHeader.text)
        ENAlertDialogBuilder(mActivity)
            .setTitle(R.string.note_history_restore_confirm_title)
            .setMessage(msg)
            .setPositiveButton(R.string.ok) { dialog, _ ->
                dialog.dismiss()
                restoreVersion()
            }
            .setNegativeButton(R.string.cancel) { dialog, _ -> dialog.dismiss() }
            .setOnCancelListener {
            }.create()
            .show()
    }
}

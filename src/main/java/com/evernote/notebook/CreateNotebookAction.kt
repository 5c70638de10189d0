/*
 * Creates and updates notebook rows through the account's content provider, wrapping each write in
 * an RxJava Single that runs on the io scheduler. Each public operation first checks the name and
 * optional stack against the same pattern, then builds ContentValues and writes them. After the
 * write it starts an app-initiated sync and broadcasts a local notebook-updated intent. Personal
 * notebooks go to the Notebooks table. Business and linked notebooks go to the LinkedNotebooks
 * table and may also carry a workspace association, resolved to its current guid before use.
 */
package com.evernote.notebook

import android.content.ContentValues
import android.content.Intent
import android.text.TextUtils
import android.util.Log
import com.evernote.Evernote
import com.evernote.android.account.dagger.AccountScope
import com.evernote.client.AppAccount
import com.evernote.client.DuplicateRemoteNotebookManager
import com.evernote.client.EvernoteService
import com.evernote.client.LinkedNotebookRestrictionsUtil
import com.evernote.client.SyncService
import com.evernote.edam.type.CanMoveToContainerRestrictions
import com.evernote.edam.type.CanMoveToContainerStatus
import com.evernote.provider.ENQueryBuilder
import com.evernote.publicinterface.EvernoteContract
import com.evernote.ui.helper.Row
import com.evernote.util.Global
import ext.android.content.sendEvernoteBroadcast
import io.reactivex.Single
import io.reactivex.schedulers.Schedulers
import java.util.regex.Pattern
import javax.inject.Inject
import timber.log.Timber

/**
 * One instance per account scope; every read, write and broadcast here goes through the injected
 * account.
 */
@AccountScope
class CreateNotebookAction @Inject constructor(
    val account: AppAccount
) {

    /**
     * Emits the new notebook's guid once the insert succeeds. The final doOnEvent runs on success
     * and on error alike, so a broadcast with the given name is sent either way, with a null guid
     * when creation failed.
     */
    fun createNotebook(
        name: String,
        stack: String?,
        offline: Boolean = false
    ): Single<String> = Single.create<String> {
        // Accepts 1 to 100 characters. The first and last may not be control or space-separator
        // characters, and the up to 98 in between may not be control, line-separator or
        // paragraph-separator characters, so inner spaces are allowed. For example, "My notes"
        // passes, while " My notes" or a 101-character name fails. The stack is checked only when
        // it is non-null.
        if (Pattern.compile("^[^\\p{Cc}\\p{Z}]([^\\p{Cc}\\p{Zl}\\p{Zp}]{0,98}[^\\p{Cc}\\p{Z}])?$")
                .matcher(name).matches().not() ||
            stack != null &&
            Pattern.compile("^[^\\p{Cc}\\p{Z}]([^\\p{Cc}\\p{Zl}\\p{Zp}]{0,98}[^\\p{Cc}\\p{Z}])?$")
                .matcher(stack).matches().not()
        ) {
            // tryOnError drops the error if the subscriber has already disposed, instead of
            // sending it to the global RxJava error handler.
            it.tryOnError(IllegalArgumentException("Name didn't pass regex"))
            return@create
        }

        // One timestamp feeds all three columns, so the created and updated times match and the
        // sort order follows creation time.
        val timeStamp = System.currentTimeMillis()
        val contentValues: ContentValues =
            EvernoteService.getNewNotebookContentValues(
                name,
                stack, offline
            ).apply {
                this.put("nb_order", timeStamp)
                this.put("service_created", timeStamp)
                this.put("service_updated", timeStamp)
            }

        // If the subscriber has already disposed, nothing is inserted and nothing is emitted.
        if (!it.isDisposed) {
            val uri = account.writeHelper
                .insert(EvernoteContract.Notebooks.CONTENT_URI, contentValues)
            if (uri != null) {
                // The guid is read from the values built before the insert, not from the returned
                // uri.
                val notebookGuid = contentValues.getAsString("guid")
                // Success is signalled before the count update, offline setting and sync are
                // started, so the subscriber gets the guid without waiting on them.
                it.onSuccess(notebookGuid)
                Evernote.updateCountsAsync(account, true, false, false, false, false, false)
                if (offline) {
                    account.notebooks().setNotebookOffline(notebookGuid, false, true)
                }
                startSync()
            } else {
                it.tryOnError(IllegalStateException("Couldn't create notebook"))
            }
        }
    }.subscribeOn(Schedulers.io())
        .doOnError {
            // Only logs; the error still reaches the subscriber.
            if (Timber.isLoggable(Log.WARN, null)) {
                Timber.rawLog(Log.WARN, null, it, "Couldn't create notebook $name")
            }
        }.doOnEvent { guid, _ ->
            sendIntent(guid, name, true)
        }

    /**
     * Renames a notebook and sets its stack, emitting true when at least one row changed.
     * onErrorReturn logs every error, including a rejected name, and turns it into false, so
     * subscribers never receive an error. Sync starts only on true, and the broadcast is sent for
     * every outcome with the new-notebook flag set to true.
     */
    fun updateNotebook(
        guid: String,
        newName: String,
        newStack: String?,
        isLinked: Boolean,
        newWorkspace: String?
    ): Single<Boolean> = Single.create<Boolean> {
        // Same 1-to-100-character pattern as createNotebook; after onErrorReturn a rejection
        // reaches the subscriber as false.
        if (Pattern.compile("^[^\\p{Cc}\\p{Z}]([^\\p{Cc}\\p{Zl}\\p{Zp}]{0,98}[^\\p{Cc}\\p{Z}])?$")
                .matcher(newName).matches().not() ||
            newStack != null &&
            Pattern.compile("^[^\\p{Cc}\\p{Z}]([^\\p{Cc}\\p{Zl}\\p{Zp}]{0,98}[^\\p{Cc}\\p{Z}])?$")
                .matcher(newStack).matches().not()
        ) {
            it.tryOnError(IllegalArgumentException("Name didn't pass regex"))
            return@create
        }
        // The stack is written even when null, and dirty is set on every update.
        val contentValues: ContentValues = ContentValues().apply {
            this.put("stack", newStack)
            this.put("dirty", true)
        }
        // Linked notebooks keep their name in share_name and also get per-field dirty flags and
        // workspace handling; personal notebooks only get name set.
        val result = if (isLinked) {
            val nameAndStack = ENQueryBuilder.qh(
                EvernoteContract
                    .LinkedNotebooks
                    .getContentUri(guid)
            )
                .projection("share_name", "stack")
                .fetch(account)
                .toValue(Row.CONVERTER)
                .orNull()
            // If the linked row can't be read, neither per-field flag is set, though the update
            // below still runs. TextUtils.equals treats two nulls as equal, so an unchanged null
            // stack doesn't set stack_dirty.
            nameAndStack?.let {
                val oldName = it.getString(0)
                val oldStack = it.getString(1)
                if (TextUtils.equals(oldName, newName).not()) {
                    contentValues.put("share_name_dirty", true)
                }
                if (TextUtils.equals(oldStack, newStack).not()) {
                    contentValues.put("stack_dirty", true)
                }
            }
            // The workspace lookups and the association update below use this guid rather than the
            // linked guid passed in.
            val originalNotebookGuid = account.notebooks().getOriginalNotebookGuid(guid)
            val oldWorkspace = account.notebooks().getAssignedWorkspaceGuid(originalNotebookGuid).blockingGet()
            if (oldWorkspace != null) {
                val workspaceModel = account.workspaceDao().getWorkspaceModel(oldWorkspace).blockingGet()
                // The backing notebook of a workspace must not be edited
                if (workspaceModel != null &&
                    TextUtils.equals(workspaceModel.backingNotebookGuid, originalNotebookGuid)
                ) {
                    if (Timber.isLoggable(Log.ERROR, null)) {
                        Timber.rawLog(Log.ERROR, null, null, "Cannot edit backing notebook! exiting")
                    }
                    // Reported as a plain false rather than an error, so doOnSuccess starts no
                    // sync.
                    it.onSuccess(false)
                    return@create
                }
            }

            contentValues.put("share_name", newName)
            DuplicateRemoteNotebookManager.manageLocalChange(account, guid, newName, newStack)
            val success = account.writeHelper
                .update(EvernoteContract.LinkedNotebooks.CONTENT_URI, contentValues, "guid=?", arrayOf(guid)) > 0

            // A null request resolves to null. If an old workspace was set, null differs from it,
            // so null is passed on to updateWorkspaceAssociation.
            val updatedWorkspace = getUpdatedWorkspace(newWorkspace)
            if (!TextUtils.equals(oldWorkspace, updatedWorkspace)) {
                account.notebooks()
                    .updateWorkspaceAssociation(originalNotebookGuid, updatedWorkspace, true)
                    .blockingAwait()
            }
            // The workspace step doesn't affect the result; only the row count of the update
            // decides it.
            success
        } else {
            contentValues.put("name", newName)
            account.writeHelper
                .update(EvernoteContract.Notebooks.CONTENT_URI, contentValues, "guid=?", arrayOf(guid)) > 0
        }
        it.onSuccess(result)
    }.subscribeOn(Schedulers.io())
        .onErrorReturn {
            if (Timber.isLoggable(Log.ERROR, null)) {
                Timber.rawLog(Log.ERROR, null, it, "Cannot update notebook with guid: $guid")
            }
            false
        }.doOnSuccess {
            if (it) {
                startSync()
            }
        }.doOnEvent { _, _ ->
            sendIntent(guid, newName, true)
        }

    /**
     * Creates a notebook in the LinkedNotebooks table and emits its notebook_guid. An optional
     * workspace is resolved first. Its restrictions may block creation or narrow the new
     * notebook's permissions, and after the insert the notebook is associated with it. Validation,
     * logging and the broadcast behave as in createNotebook.
     */
    fun createBusinessNotebook(
        name: String,
        stack: String?,
        offline: Boolean = false,
        workspaceGuid: String?,
        isBackingNotebook: Boolean
    ): Single<String> = Single.create<String> {
        if (Timber.isLoggable(Log.DEBUG, null)) {
            Timber.rawLog(Log.DEBUG, null, null, "createBusinessNotebook()::name=" + name + "::stack=" + stack)
        }
        if (Pattern.compile("^[^\\p{Cc}\\p{Z}]([^\\p{Cc}\\p{Zl}\\p{Zp}]{0,98}[^\\p{Cc}\\p{Z}])?$")
                .matcher(name).matches().not() ||
            stack != null &&
            Pattern.compile("^[^\\p{Cc}\\p{Z}]([^\\p{Cc}\\p{Zl}\\p{Zp}]{0,98}[^\\p{Cc}\\p{Z}])?$")
                .matcher(stack).matches().not()
        ) {
            it.tryOnError(IllegalArgumentException("Name didn't pass regex"))
            return@create
        }
        val contentValues: ContentValues =
            EvernoteService.getNewBusinessNotebookContentValues(
                name,
                stack,
                account, offline
            ).apply {
                val timeStamp = System.currentTimeMillis()
                this.put("nb_order", timeStamp)
                this.put("service_created", timeStamp)
                this.put("service_updated", timeStamp)
                // A backing notebook overrides whatever the default values set, with dirty false
                // and usn 1.
                if (isBackingNotebook) {
                    this.put("dirty", false)
                    this.put("usn", 1)
                }
            }
        val updatedWorkspaceGuid = getUpdatedWorkspace(workspaceGuid)
        // With no workspace, or a workspace without restrictions, the values are inserted as
        // built.
        updatedWorkspaceGuid?.let { wGuid ->
            val restriction =
                account.workspaceDao().getWorkspaceModel(wGuid).blockingGet()?.workspaceRestrictions

            // Workspace restrictions limit what the new notebook permits
            restriction?.let { restriction ->
                if (restriction.isNoCreateNotebooks) {
                    // Ends before anything is inserted.
                    it.tryOnError(IllegalStateException("No permissions to create notebook in this workspace"))
                    return@create
                }

                // The permission integer from the default values is expanded into a restrictions
                // object, tightened below, then encoded back into the same column.
                val notebookPermissions =
                    contentValues.getAsInteger("permissions")
                val notebookRestrictions =
                    LinkedNotebookRestrictionsUtil.getNotebookRestrictions(
                        notebookPermissions
                    )
                // Moving the notebook to another container is blocked by marking it as lacking
                // container privilege.
                if (restriction.isNoCanMoveNotebook) {
                    notebookRestrictions.canMoveToContainerRestrictions =
                        CanMoveToContainerRestrictions().apply {
                            canMoveToContainer =
                                CanMoveToContainerStatus.INSUFFICIENT_CONTAINER_PRIVILEGE
                        }
                }

                // All three sharing restrictions are switched on together.
                if (restriction.isNoManageShares) {
                    notebookRestrictions.isNoShareNotes = true
                    notebookRestrictions.isNoShareNotesWithBusiness = true
                    notebookRestrictions.isNoCreateSharedNotebooks = true
                }

                contentValues.put(
                    "permissions",
                    LinkedNotebookRestrictionsUtil.getNotebookRestrictionsDBValue(
                        notebookRestrictions
                    )
                )
            }
        }
        if (!it.isDisposed) {
            val uri = account.writeHelper
                .insert(EvernoteContract.LinkedNotebooks.CONTENT_URI, contentValues)
            if (uri != null) {
                // The association is made only after a successful insert and uses the new
                // notebook_guid.
                updatedWorkspaceGuid?.also { workspaceGuid ->
                    val linkedNotebookGuid =
                        contentValues.getAsString("notebook_guid")
                    account.notebooks()
                        .updateWorkspaceAssociation(linkedNotebookGuid, workspaceGuid, true)
                        .blockingAwait()
                }
                val notebookGuid = contentValues.getAsString("notebook_guid")
                // As in createNotebook, the guid is emitted before counts, offline state and sync
                // are started.
                it.onSuccess(notebookGuid)
                Evernote.updateCountsAsync(account, true, false, false, false, false, false)
                if (offline) {
                    account.notebooks().setNotebookOffline(notebookGuid, true, true)
                }
                startSync()
            } else {
                it.tryOnError(IllegalStateException("Couldn't create business notebook"))
            }
        }
    }.subscribeOn(Schedulers.io())
        .doOnError {
            if (Timber.isLoggable(Log.WARN, null)) {
                Timber.rawLog(Log.WARN, null, it, "Couldn't create business notebook $name")
            }
        }.doOnEvent { guid, _ ->
            sendIntent(guid, name, true)
        }

    /**
     * Null stays null. Otherwise it blocks on the query helper for the workspace's current guid,
     * which is acceptable here because its callers run on the io scheduler.
     */
    fun getUpdatedWorkspace(workspace: String?): String? =
        workspace?.let { account.queryHelper.getUpdatedGuid(it).blockingGet() }

    /**
     * Requests an app-initiated sync; the last argument names this class as the source of the
     * request.
     */
    fun startSync() {
        SyncService.startSync(
            Evernote.getEvernoteApplicationContext(), SyncService.SyncOptions(
                false, SyncService.SyncType.BY_APP_IMP
            ), "Evernote service(1)," + CreateNotebookAction::class.java.name
        )
    }

    fun sendIntent(
        guid: String?,
        name: String?,
        isNewNotebook: Boolean
    ) {
        // The intent carries the account plus the guid, name and new-notebook flag; guid and name
        // may be null, as on a failed creation.
        val context = Evernote.getEvernoteApplicationContext()
        val localIntent =
            Intent("com.obnevio.everconnection.action.NOTEBOOK_LOCAL_UPDATED")
        Global.accountManager().putAccount(localIntent, account)
        localIntent.putExtra("guid", guid)
        localIntent.putExtra("EXTRA_IS_NEW_NOTEBOOK", isNewNotebook)
        localIntent.putExtra("name", name)
        context.sendEvernoteBroadcast(localIntent)
    }
}

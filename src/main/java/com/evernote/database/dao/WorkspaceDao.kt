/*
 * Declares the workspace data-access contract: reads of workspace state, members, memberships,
 * notebooks and notes, plus writes, creation and validation. Results are RxJava types: Maybe can
 * complete empty, Single yields exactly one value or an error, Observable streams many values, and
 * Completable carries only success or failure. Only putLocal has a body, and it builds on put.
 */
package com.evernote.database.dao

import android.content.Intent

import com.evernote.edam.space.WorkspaceRestrictions
import com.evernote.edam.space.WorkspaceType
import com.evernote.edam.type.NotebookRestrictions
import com.evernote.model.NoteModel
import com.evernote.model.NotebookModel
import com.evernote.model.WorkspaceMembershipModel
import com.evernote.model.WorkspaceModel
import com.evernote.ui.avatar.Viewer

import io.reactivex.Completable
import io.reactivex.Maybe
import io.reactivex.Observable
import io.reactivex.Single

interface WorkspaceDao {

    fun getUsn(guid: String): Single<Int>

    /**
     * The result is a Maybe, so a workspace with no stored count completes empty rather than
     * failing.
     */
    fun getUpdateCount(workspaceGuid: String): Maybe<Int>

    fun setUpdateCount(workspaceGuid: String, updateCount: Int)

    fun expunge(workspaceGuid: String)

    fun getWorkspaceModel(guid: String): Maybe<WorkspaceModel>

    fun getBackingNotebookGuid(workspaceGuid: String): Maybe<String>

    fun getWorkspaceForBackingNotebook(notebookGuid: String): Single<String>

    fun getNotes(workspaceGuid: String): Observable<NoteModel>

    fun getLinkedNotebookGuid(workspaceGuid: String): Single<String>

    fun getNotebookPermissionsGivenByWorkspace(notebookGuid: String): Single<NotebookRestrictions>

    fun getNotebookPermissionsGivenByWorkspaceUsingLNbGuid(linkedNotebookGuid: String): Single<NotebookRestrictions>

    fun getWorkspacesToCatchUp(): Observable<WorkspaceModel>

    fun clearNeedsCatchup(workspaceGuid: String)

    /**
     * By default put skips the USN check, stores under the model's own guid, runs outside a
     * transaction and treats the write as non-local.
     */
    fun put(
        workspace: WorkspaceModel,
        ignoreUsnCheck: Boolean = true,
        workspaceGuid: String = workspace.guid,
        inTransaction: Boolean = false,
        isLocal: Boolean = false
    ): Completable

    fun userLacksPermissionForUpdate(existingWorkspace: WorkspaceModel, updatedWorkspace: WorkspaceModel): Boolean

    fun observeWorkspaceTableChanges(): Observable<WorkspaceModel>

    fun getDirtyWorkspaces(): Observable<WorkspaceModel>

    fun getWorkspaces(): Observable<WorkspaceDataObject>

    /**
     * Unless the caller passes an order, items come back in WorkspaceItemOrder.DEFAULT order.
     */
    fun getItemsInWorkspace(guid: String, order: WorkspaceItemOrder = WorkspaceItemOrder.DEFAULT): Observable<NotebookWorkspaceItem>

    fun getWorkspaceContainingNotebook(notebookGuid: String): Single<WorkspaceDataObject>

    fun getWorkspaceContainingNote(noteGuid: String): Single<WorkspaceDataObject>

    fun getWorkspace(guid: String): Single<WorkspaceDataObject>

    fun getMembers(workspaceGuid: String): Single<List<Viewer>>

    fun getWorkspaceMemberIntent(guid: String): Intent

    fun updateMembership(
        guid: String,
        workspaceMembershipModelList: List<WorkspaceMembershipModel>
    ): Completable

    fun getMemberCount(workspaceGuid: String): Single<Int>

    /**
     * By default the workspace's backing notebook is left out; pass false to include it.
     */
    fun getNotebooks(workspaceGuid: String, excludeBackingNotebook: Boolean = true): Observable<NotebookModel>

    fun validate(workspace: WorkspaceModel): WorkspaceValidationError

    fun getWorkspaceMemberships(guid: String): Observable<WorkspaceMembershipModel>

    fun getRestrictions(workspaceGuid: String): Maybe<WorkspaceRestrictions>

    fun createWorkspace(name: String,
                        description: String,
                        type: WorkspaceType): Single<CreateWorkspaceResult>

    /**
     * putLocal mutates the caller's model by setting isDirty before storing it. It then calls put
     * with the USN check skipped, the model's guid, no transaction and isLocal true. Because the
     * same object is changed, the caller sees it marked dirty even if the returned Completable is
     * never subscribed.
     */
    fun putLocal(workspaceModel: WorkspaceModel): Completable {
        workspaceModel.isDirty = true
        return put(workspaceModel, true, workspaceModel.guid, false, true)
    }

    fun exists(workspaceGuid: String): Single<Boolean>
}

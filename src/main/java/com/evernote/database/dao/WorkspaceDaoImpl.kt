/*
 * Reads and writes one account's workspaces in its local SQLite database: workspace rows,
 * workspaces_to_notebook links and workspaces_membership rows, joined with remote_notebooks,
 * linked_notes and user_profile for display data. Reads are built with ENQueryBuilder or raw SQL
 * and returned as Rx streams. Writes go through DBUpdater or straight to the writable database.
 * put is the central write: it compares update sequence numbers, applies restriction and
 * validation checks to local edits, moves a changed guid into the link tables, and then emits the
 * model on the relay behind observeWorkspaceTableChanges. createWorkspace runs backing-notebook
 * creation, putLocal and a membership write in that order, blocking on each inside one
 * io-scheduled callable.
 */
package com.evernote.database.dao

import android.content.ContentValues
import android.content.Intent
import android.database.Cursor
import android.database.DatabaseUtils
import android.database.sqlite.SQLiteDatabase
import android.text.TextUtils
import com.evernote.Evernote
import com.evernote.android.data.Converter
import com.evernote.android.rx.EvernoteSchedulers
import com.evernote.client.AppAccount
import com.evernote.client.LinkedNotebookRestrictionsUtil
import com.evernote.client.UserProfileClient
import com.evernote.client.WorkspaceRestrictionsUtil
import com.evernote.edam.space.Workspace
import com.evernote.edam.space.WorkspaceRestrictions
import com.evernote.edam.space.WorkspaceType
import com.evernote.edam.type.NotebookRestrictions
import com.evernote.model.NoteModel
import com.evernote.model.NoteModelFactory
import com.evernote.model.NotebookModel
import com.evernote.model.NotebookModelFactory
import com.evernote.model.WorkspaceMembershipModel
import com.evernote.model.WorkspaceMembershipModelFactory
import com.evernote.model.WorkspaceModel
import com.evernote.model.WorkspaceModelFactory
import com.evernote.notebook.CreateNotebookAction
import com.evernote.provider.DBUpdater
import com.evernote.provider.ENQueryBuilder
import com.evernote.ui.avatar.Viewer
import com.evernote.ui.phone.NavigationManager
import com.evernote.ui.workspace.WorkspaceValidator
import com.evernote.util.Global
import com.jakewharton.rxrelay2.PublishRelay
import ext.com.evernote.client.rawQuery
import ext.com.evernote.client.rawQueryCount
import io.reactivex.Completable
import io.reactivex.Maybe
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.functions.BiFunction
import io.reactivex.schedulers.Schedulers
import timber.log.Timber
import java.io.IOException

/**
 * Every query and update is scoped to the given account, through its database helper or through
 * builders that take the account.
 */
class WorkspaceDaoImpl(val account: AppAccount) : WorkspaceDao {

    /**
     * Hot relay with no replay: subscribers see only workspaces passed to put after they
     * subscribe. A relay never terminates, so a failing put does not end the stream.
     */
    private val changeRelay = PublishRelay.create<WorkspaceModel>()

    /**
     * One row of the workspace, link and remote-notebook join in getItemsInWorkspace, read by
     * column position before each notebook's notes are loaded.
     */
    data class ItemInWorkspaceRow(
        val notebookGuid: String,
        val backingNotebookGuid: String,
        val linkedNotebookGuid: String,
        val notebookName: String,
        val notebookUpdated: Long
    )

    /**
     * Counterpart of getWorkspacesToCatchUp: once needs_catch_up is 0 the workspace no longer
     * appears there.
     */
    override fun clearNeedsCatchup(workspaceGuid: String) {
        DBUpdater.beginWith(account)
                .table("workspaces")
                .set("needs_catch_up", 0)
                .where("guid=?", workspaceGuid)
                .update()
    }

    /**
     * Returns the new local model together with its backing notebook. Any failing step fails the
     * Single after the error is logged.
     */
    override fun createWorkspace(
        name: String,
        description: String,
        type: WorkspaceType
    ): Single<CreateWorkspaceResult> {
        return Single
                .fromCallable {
                    // The model's guid exists before the notebook does, so the notebook can be
                    // created already tied to this workspace.
                    val localWorkspace = WorkspaceModelFactory.newWorkspace(name, description, type)

                    // blockingGet makes the callable wait for the notebook's guid, which every
                    // later step needs.
                    val guid = CreateNotebookAction(account)
                        .createBusinessNotebook(name, null, false, localWorkspace.guid, true)
                        .blockingGet()

                    // Reloads the stored notebook by the returned guid so the backing guid and the
                    // result use the stored record.
                    val backingNotebook = account.notebooks().getNotebook(guid, true)
                    localWorkspace.backingNotebookGuid = backingNotebook.guid

                    // The workspace row must be written before memberships are added for it.
                    putLocal(localWorkspace).blockingAwait()
                    // The membership list holds a single entry for the current user, so any
                    // memberships already stored under the key passed here are replaced by it.
                    updateMembership(
                            guid,
                            listOf(WorkspaceMembershipModelFactory.localUser(localWorkspace.guid, account.userId)))
                            .blockingAwait()

                    CreateWorkspaceResult(localWorkspace, backingNotebook)
                }
                .doOnError {
                    // doOnError only logs. The error still reaches the subscriber.
                    if (Timber.isLoggable(6, null)) {
                        Timber.rawLog(6, null, it, "Failed to create workspace")
                    }
                }
                .subscribeOn(Schedulers.io())
    }

    /**
     * @return true if a workspace with this guid is stored locally
     */
    override fun exists(workspaceGuid: String): Single<Boolean> {
        // getUsn yields -1 for a missing row, so any stored usn, including 0, counts as existing.
        return getUsn(workspaceGuid)
                .map { usn -> usn != -1 }
    }

    /**
     * Removes the workspace row, then its notebook links, then its memberships, as three separate
     * statements.
     */
    override fun expunge(workspaceGuid: String) {
        DBUpdater.beginWith(account)
                .table("workspaces")
                .where("guid=?", workspaceGuid)
                .delete()

        DBUpdater.beginWith(account)
                .table("workspaces_to_notebook")
                .where("workspace_guid=?", workspaceGuid)
                .delete()

        expungeMemberships(workspaceGuid)
    }

    /**
     * Clears every membership row of the workspace. updateMembership calls this before it rewrites
     * the list.
     */
    fun expungeMemberships(workspaceGuid: String) {
        DBUpdater.beginWith(account)
                .table("workspaces_membership")
                .where("workspace_guid=?", workspaceGuid)
                .delete()
    }

    /**
     * Completes empty when no workspace has this guid, and emits the first row otherwise.
     */
    override fun getBackingNotebookGuid(workspaceGuid: String): Maybe<String> {
        return ENQueryBuilder.db("workspaces")
                .projection("backing_notebook_guid")
                .selection("guid=?")
                .selectionArgs(workspaceGuid)
                .fetchStream(account, Converter.STRING)
                .firstElement()
    }

    /**
     * Workspaces whose is_dirty column is 1, one model per row.
     */
    override fun getDirtyWorkspaces(): Observable<WorkspaceModel> {
        return ENQueryBuilder.db("workspaces")
                .select("is_dirty", "1")
                .fetchStream(account) { cursor -> WorkspaceModelFactory.fromCursor(cursor) }
    }

    /**
     * For each notebook linked to the workspace, loads its active notes sorted by the requested
     * order. The notebook's update time is taken from its newest note, and the notebooks are then
     * sorted by that time in the same direction.
     */
    override fun getItemsInWorkspace(
        guid: String,
        order: WorkspaceItemOrder
    ): Observable<NotebookWorkspaceItem> {
        return Single
                .fromCallable {
                    // The inner joins keep only notebooks that have both a link row and a
                    // remote_notebooks row. Columns are read by position, in projection order.
                    val rows = ENQueryBuilder
                            .db(
                                    "workspaces w" +
                                            " JOIN workspaces_to_notebook wtn ON w.guid = wtn.workspace_guid" +
                                            " JOIN remote_notebooks r ON wtn.notebook_guid=r.notebook_guid")
                            .projection(
                                    "wtn.notebook_guid",
                                    "w.backing_notebook_guid",
                                    "r.guid",
                                    "r.share_name",
                                    "r.service_updated")
                            .select("w.guid", guid)
                            .fetch(account)
                            .toList { cursor ->
                                ItemInWorkspaceRow(
                                        notebookGuid = cursor.getString(0),
                                        backingNotebookGuid = cursor.getString(1),
                                        linkedNotebookGuid = cursor.getString(2),
                                        notebookName = cursor.getString(3),
                                        notebookUpdated = cursor.getLong(4)
                                )
                            }

                    // Runs one linked_notes query per notebook row, inside the same callable on
                    // the same scheduler.
                    rows.asSequence().map {
                        val (
                                notebookGuid,
                                backingNotebookGuid,
                                linkedNotebookGuid,
                                notebookName,
                                notesInNotebookUpdated
                        ) = it

                        // Notes are matched by the remote notebook's guid (r.guid), not by the
                        // local notebook guid. Only rows with is_active=1 are kept.
                        val notes = ENQueryBuilder
                                .db("linked_notes")
                                .projection(
                                        "title",
                                        "guid",
                                        "updated")
                                .selection("linked_notebook_guid=? AND is_active=1 ")
                                .selectionArgs(linkedNotebookGuid)
                                .sortOrder(
                                        when (order) {
                                            // Notes with the same update time are ordered by
                                            // title, ignoring case.
                                            WorkspaceItemOrder.UPDATED_ASC -> "updated ASC, title COLLATE NOCASE"
                                            WorkspaceItemOrder.UPDATED_DESC -> "updated DESC, title COLLATE NOCASE"
                                        })
                                .fetch(account)
                                .toList {
                                    NoteWorkspaceItem(
                                            it.getString(0),
                                            it.getString(1),
                                            it.getLong(2)
                                    )
                                }

                        // a notebook counts as updated when its latest note was
                        val notebookUpdated = if (notes.isNotEmpty()) {
                            // reduce throws on an empty list, which is why it is guarded by
                            // isNotEmpty. Example: notes updated at 100, 250 and 180 give 250. On
                            // a tie the earlier note is kept, which gives the same time.
                            notes.reduce { maxNote, note ->
                                if (maxNote.updatedOn < note.updatedOn) {
                                    note
                                } else {
                                    maxNote
                                }
                            }.updatedOn
                        } else {
                            // With no active notes, the remote notebook's service_updated is used
                            // instead.
                            notesInNotebookUpdated
                        }

                        // The last argument flags the workspace's own backing notebook, found by
                        // comparing the link's notebook guid with the workspace's backing guid.
                        NotebookWorkspaceItem(
                                notebookName,
                                linkedNotebookGuid,
                                notebookUpdated,
                                notes,
                                notebookGuid == backingNotebookGuid)
                    }
                    .let { notebookItems ->
                        when (order) {
                            // Kotlin's sortedBy is stable, so notebooks with equal times keep
                            // their query order.
                            WorkspaceItemOrder.UPDATED_ASC -> notebookItems.sortedBy { it.updatedOn }.toList()
                            WorkspaceItemOrder.UPDATED_DESC -> notebookItems.sortedByDescending { it.updatedOn }.toList()
                        }
                    }
                }
                .flattenAsObservable { it }
                .let { obs ->
                    try {
                        // writableDatabase is read when this method is called, not when the stream
                        // is subscribed. If opening it throws IOException, the stream runs on the
                        // io scheduler instead.
                        obs.subscribeOn(EvernoteSchedulers.db(account.databaseHelper.writableDatabase))
                    } catch (e: IOException) {
                        obs.subscribeOn(Schedulers.io())
                    }
                }
    }

    /**
     * The subquery turns the workspace guid into its backing notebook guid, and the outer query
     * returns the remote_notebooks guid for that notebook. The Single fails if either lookup finds
     * no row.
     */
    override fun getLinkedNotebookGuid(workspaceGuid: String): Single<String> {
        return ENQueryBuilder
                .db("remote_notebooks")
                .projection("guid")
                .selection("notebook_guid = (" +
                        "SELECT backing_notebook_guid FROM workspaces " +
                        "WHERE guid = ?)")
                .selectionArgs(workspaceGuid)
                .fetchStream(account, Converter.STRING)
                .firstOrError()
    }

    /**
     * The inner join with user_profile counts only memberships whose recipient has a stored
     * profile. The guid is quoted with sqlEscapeString because the SQL is built as text.
     */
    override fun getMemberCount(workspaceGuid: String): Single<Int> {
        val query = """
                        SELECT count(*)
                        FROM workspaces_membership w join user_profile u on w.recipient_id=u.user_id
                        WHERE w.workspace_guid=${DatabaseUtils.sqlEscapeString(workspaceGuid)}
                        """.trimIndent()

        return account.rawQueryCount(query)
    }

    /**
     * Members are ordered oldest first by membership creation time and, like getMemberCount, need
     * a user_profile row.
     */
    override fun getMembers(workspaceGuid: String): Single<List<Viewer>> {
        val query = """
                        SELECT w.recipient_id, u.photo_url, w.privilege, w.service_created
                        FROM workspaces_membership w join user_profile u on w.recipient_id=u.user_id
                        WHERE w.workspace_guid=${DatabaseUtils.sqlEscapeString(workspaceGuid)}
                        ORDER BY service_created ASC
                        """.trimIndent()

        // Each row becomes a Viewer. The two lookups below run per member while the query is read.
        return account.rawQuery(query) { cursor ->
            Viewer().apply {
                mUserId = cursor.getInt(0)
                mPhotoUrl = cursor.getString(1)
                mPrivilege = cursor.getInt(2)

                // If the name lookup fails, the failure is logged and mUserInfo stays unset, and
                // the member is still returned.
                try {
                    mUserInfo = account.identityUtil().findEvernoteUserName(mUserId)
                } catch (e: Exception) {
                    if (Timber.isLoggable(6, null)) {
                        Timber.rawLog(6, null, null, "error getting user info for $mUserId")
                    }
                }

                // If the profile lookup fails or has no email, mEmailInfo stays unset, and the
                // member is still returned.
                try {
                    val profile = UserProfileClient.getInstance().getProfile(account, mUserId.toString().toInt())
                    if (profile.isSetEmail) {
                        mEmailInfo = profile.email
                    }
                } catch (e: Exception) {
                    if (Timber.isLoggable(6, null)) {
                        Timber.rawLog(6, null, null, "error getting email info for $mUserId")
                    }
                }
            }
        }.toList()
    }

    /**
     * Reads the notebook_restrictions integer of the workspace linking this notebook. If several
     * workspaces link it, the first row wins. If none does, the Single fails.
     */
    override fun getNotebookPermissionsGivenByWorkspace(notebookGuid: String): Single<NotebookRestrictions> {
        return ENQueryBuilder.db("workspaces JOIN workspaces_to_notebook ON guid = workspace_guid")
                .projection("notebook_restrictions")
                .selection("notebook_guid = ?")
                .selectionArgs(notebookGuid)
                .fetchStream(account) { cursor ->
                    LinkedNotebookRestrictionsUtil.getNotebookRestrictions(cursor.getInt(0))
                }
                .firstOrError()
    }

    /**
     * Turns a linked-notebook guid into the local notebook guid on the database scheduler, then
     * delegates to the lookup by notebook guid.
     */
    override fun getNotebookPermissionsGivenByWorkspaceUsingLNbGuid(linkedNotebookGuid: String): Single<NotebookRestrictions> {
        return Single.fromCallable { account.notebooks().getOriginalNotebookGuid(linkedNotebookGuid) }
                .subscribeOn(EvernoteSchedulers.db(false))
                .flatMap { notebookGuid -> getNotebookPermissionsGivenByWorkspace(notebookGuid) }
    }

    /**
     * Notebooks are sorted by most recent service update.
     */
    override fun getNotebooks(workspaceGuid: String, excludeBackingNotebook: Boolean): Observable<NotebookModel> {
        return if (!excludeBackingNotebook) {
            ENQueryBuilder.db(
                    "remote_notebooks rnb" +
                            " join workspaces_to_notebook wtn on rnb.notebook_guid" +
                            "=wtn.notebook_guid")
                    .projection("rnb.*")
                    .selection("wtn.workspace_guid=?")
                    .selectionArgs(workspaceGuid)
                    .sortOrder("rnb.service_updated DESC")
                    .fetchStream(account) { cursor -> NotebookModelFactory.fromCursor(cursor, true) }
        } else {
            // Reuses the unfiltered query and drops the backing notebook. If the workspace has no
            // row, the Maybe is empty and the result is an empty stream.
            getBackingNotebookGuid(workspaceGuid)
                    .flatMapObservable { backingNotebookGuid ->
                        getNotebooks(workspaceGuid, false)
                                .filter { notebook -> notebook.guid != backingNotebookGuid }
                    }
        }
    }

    /**
     * Only notes in the workspace's backing notebook are returned: linked notes join to their
     * remote notebook, which must be the workspace's backing notebook. Results are active notes,
     * newest first.
     */
    override fun getNotes(workspaceGuid: String): Observable<NoteModel> {
        return ENQueryBuilder.db("linked_notes ln" +
                " join remote_notebooks rnb on ln.linked_notebook_guid" +
                "=rnb.guid" +
                " join workspaces w on rnb.notebook_guid" +
                "=w.backing_notebook_guid")
                .projection("ln.*")
                .selection("w.guid=? AND ln.is_active=? ")
                .selectionArgs(workspaceGuid, "1")
                .sortOrder("ln.updated DESC")
                .fetchStream(account) { cursor -> NoteModelFactory.fromCursor(cursor, true) }
    }

    /**
     * The stored integer is turned into a restrictions object. The Maybe completes empty for an
     * unknown guid.
     */
    override fun getRestrictions(workspaceGuid: String): Maybe<WorkspaceRestrictions> {
        return ENQueryBuilder
                .db("workspaces")
                .projection("workspace_restrictions")
                .selection("guid=?")
                .selectionArgs(workspaceGuid)
                .fetchStream(account) { WorkspaceRestrictionsUtil.getWorkspaceRestrictions(it.getInt(0)) }
                .firstElement()
    }

    /**
     * Counterpart of setUpdateCount. The Maybe is empty when the workspace has no row.
     */
    override fun getUpdateCount(workspaceGuid: String): Maybe<Int> {
        return ENQueryBuilder
                .db("workspaces")
                .projection("workspace_update_count")
                .selection("guid=?")
                .selectionArgs(workspaceGuid)
                .fetchStream(account, Converter.INT)
                .firstElement()
    }

    override fun getUsn(guid: String): Single<Int> {
        // The query runs on subscription. A missing row maps to -1, which exists and put both
        // treat as nothing stored.
        return Single.fromCallable {
            ENQueryBuilder
                    .db("workspaces")
                    .projection("usn")
                    .select("guid", guid)
                    .fetch(account)
                    .toValue(Converter.INT)
                    .orElse(-1)
        }
    }

    /**
     * Grouping by guid turns the join into one row whose count(*) is the number of notebook links.
     * Example: a backing notebook plus three others gives 4 links, reported as 3.
     */
    override fun getWorkspace(guid: String): Single<WorkspaceDataObject> {
        return ENQueryBuilder.db("workspaces JOIN workspaces_to_notebook ON guid = workspace_guid")
                .projection("count(*)",
                        "guid",
                        "contact_id",
                        "name",
                        "backing_notebook_guid",
                        "service_created",
                        "service_updated",
                        "user_id",
                        "usn",
                        "sharing_update_counter",
                        "workspace_restrictions",
                        "notebook_restrictions",
                        "description_text",
                        "workspace_type"
                )
                .groupBy("guid")
                .selection("guid = ?")
                .selectionArgs(guid)
                .fetchStream(account) { cursor ->
                    val workspace = getWorkspaceFromCursor(cursor)
                    // Columns are looked up by name because the leading count(*) shifts the
                    // positions.
                    val restrictions = WorkspaceRestrictionsUtil.getWorkspaceRestrictions(cursor.getInt(cursor.getColumnIndex("workspace_restrictions")))
                    val notebookRestrictions = LinkedNotebookRestrictionsUtil.getNotebookRestrictions(cursor.getInt(cursor.getColumnIndex("notebook_restrictions")))

                    // The member count query blocks inside the row mapper, so each row waits for
                    // it before the data object is built.
                    val memberCount = getMemberCount(workspace.guid).blockingGet()
                    WorkspaceDataObject(
                            workspace,
                            // the backing notebook is not counted
                            cursor.getInt(0) - 1,
                            account.notebooks().getNoteCount(account.notebooks().getRemoteNotebookGuid(workspace.backingNotebookGuid), true, true),
                            memberCount,
                            restrictions,
                            notebookRestrictions
                    )
                }
                .firstOrError()
    }

    /**
     * Resolves note to linked notebook to local notebook on the database scheduler, then looks up
     * the workspace for that notebook.
     */
    override fun getWorkspaceContainingNote(noteGuid: String): Single<WorkspaceDataObject> {
        return Single.fromCallable { account.notes().getLinkedNotebookGuidForNote(noteGuid) }
                .map { linkedNotebookGuid -> account.notebooks().getOriginalNotebookGuid(linkedNotebookGuid) }
                .subscribeOn(EvernoteSchedulers.db(false))
                .flatMap { notebookGuid -> getWorkspaceContainingNotebook(notebookGuid) }
    }

    /**
     * The subquery finds every workspace that links the notebook. The outer join and grouping then
     * count each one's links. This projection omits description_text and workspace_type, so those
     * fields stay unset on the returned workspace.
     */
    override fun getWorkspaceContainingNotebook(notebookGuid: String): Single<WorkspaceDataObject> {
        return ENQueryBuilder.db("workspaces JOIN workspaces_to_notebook ON guid = workspace_guid")
                .projection("count(*)",
                        "guid",
                        "contact_id",
                        "name",
                        "backing_notebook_guid",
                        "service_created",
                        "service_updated",
                        "user_id",
                        "usn",
                        "sharing_update_counter",
                        "workspace_restrictions",
                        "notebook_restrictions"
                )
                .groupBy("guid")
                .selection("guid IN (SELECT workspace_guid FROM workspaces_to_notebook WHERE notebook_guid = ?)")
                .selectionArgs(notebookGuid)
                .fetchStream(account) { cursor ->
                    val workspace = getWorkspaceFromCursor(cursor)
                    val restrictions = WorkspaceRestrictionsUtil.getWorkspaceRestrictions(cursor.getInt(cursor.getColumnIndex("workspace_restrictions")))
                    val notebookRestrictions = LinkedNotebookRestrictionsUtil.getNotebookRestrictions(cursor.getInt(cursor.getColumnIndex("notebook_restrictions")))

                    val memberCount = getMemberCount(workspace.guid).blockingGet()
                    WorkspaceDataObject(
                            workspace,
                            // the backing notebook is not counted
                            cursor.getInt(0) - 1,
                            account.notebooks().getNoteCount(account.notebooks().getRemoteNotebookGuid(workspace.backingNotebookGuid), true, true),
                            memberCount,
                            restrictions,
                            notebookRestrictions
                    )
                }
                .firstOrError()
    }

    /**
     * Reverse of getBackingNotebookGuid. The Single fails when no workspace uses the notebook as
     * its backing notebook.
     */
    override fun getWorkspaceForBackingNotebook(notebookGuid: String): Single<String> {
        return ENQueryBuilder
                .db("workspaces")
                .projection("guid")
                .select("backing_notebook_guid", notebookGuid)
                .fetchStream(account, Converter.STRING)
                .firstOrError()
    }

    /**
     * The cursor must contain the nine core columns. Description and type are optional and are
     * read only when present.
     */
    fun getWorkspaceFromCursor(c: Cursor): Workspace {
        val workspace = Workspace()
        workspace.guid = c.getString(c.getColumnIndex("guid"))
        workspace.contactId = c.getInt(c.getColumnIndex("contact_id"))
        workspace.name = c.getString(c.getColumnIndex("name"))
        workspace.backingNotebookGuid = c.getString(c.getColumnIndex("backing_notebook_guid"))
        workspace.serviceCreated = c.getLong(c.getColumnIndex("service_created"))
        workspace.serviceUpdated = c.getLong(c.getColumnIndex("service_updated"))
        workspace.userId = c.getInt(c.getColumnIndex("user_id"))
        workspace.updateSequenceNum = c.getInt(c.getColumnIndex("usn"))
        workspace.sharingUpdateCounter = c.getInt(c.getColumnIndex("sharing_update_counter"))
        // Android's getColumnIndex returns -1 for an absent column, which is what the >= 0 check
        // guards against.
        val descriptionIndex = c.getColumnIndex("description_text")
        if (descriptionIndex >= 0) {
            workspace.descriptionText = c.getString(descriptionIndex)
        }
        // The stored integer is mapped back to a WorkspaceType through findByValue.
        val typeIndex = c.getColumnIndex("workspace_type")
        if (typeIndex >= 0) {
            workspace.workspaceType = WorkspaceType.findByValue(c.getInt(typeIndex))
        }
        return workspace
    }

    /**
     * Explicit intent for the members screen, carrying the workspace guid and the account.
     */
    override fun getWorkspaceMemberIntent(guid: String): Intent {
        val intent = Intent()
        intent.putExtra("EXTRA_WORKSPACE_GUID", guid)
        Global.accountManager().putAccount(intent, account)
        intent.setClass(Evernote.getEvernoteApplicationContext(), NavigationManager.WorkspaceMembers.getActivityClass())

        return intent
    }

    /**
     * All membership rows of the workspace, without the user_profile join that getMembers and
     * getMemberCount use.
     */
    override fun getWorkspaceMemberships(guid: String): Observable<WorkspaceMembershipModel> {
        return ENQueryBuilder.db("workspaces_membership")
                .select("workspace_guid", guid)
                .fetchStream(account) { cursor -> WorkspaceMembershipModelFactory.fromCursor(cursor) }
    }

    /**
     * Reads the full workspace row as a model. put uses this to find the currently stored version.
     */
    override fun getWorkspaceModel(guid: String): Maybe<WorkspaceModel> {
        return ENQueryBuilder
                .db("workspaces")
                .select("guid", guid)
                .fetchStream(account) { cursor -> WorkspaceModelFactory.fromCursor(cursor) }
                .firstElement()
    }

    /**
     * Lists every workspace that has a backing notebook in remote_notebooks, ordered by name,
     * ignoring case. The remote guid of the backing notebook is fetched under an alias to get the
     * note count.
     */
    override fun getWorkspaces(): Observable<WorkspaceDataObject> {
        return ENQueryBuilder.db("workspaces w JOIN workspaces_to_notebook wtn ON w." +
                "guid = wtn.workspace_guid" +
                " JOIN remote_notebooks rnb " +
                "ON rnb.notebook_guid=w.backing_notebook_guid")
                .projection("count(*)",
                        "w.guid",
                        "w.contact_id",
                        "w.name",
                        "w.backing_notebook_guid",
                        "w.service_created",
                        "w.service_updated",
                        "w.user_id",
                        "w.usn",
                        "w.sharing_update_counter",
                        "w.workspace_restrictions",
                        "w.notebook_restrictions",
                        "rnb.guid AS backing_notebook_remote_guid"
                )
                .groupBy("w.guid")
                .sortOrder("name COLLATE NOCASE")
                .fetchStream(account) { cursor ->
                    val workspace = getWorkspaceFromCursor(cursor)
                    // Read by alias name, since the column positions depend on the projection
                    // above.
                    val backingNotebookRemoteGuid = cursor.getString(cursor.getColumnIndex("backing_notebook_remote_guid"))

                    // A failing note count is logged and reported as 0, so one bad workspace does
                    // not end the stream.
                    val noteCount = try {
                        account.notebooks().getNoteCount(backingNotebookRemoteGuid, true, true)
                    } catch (throwable: Throwable) {
                        if (Timber.isLoggable(6, null)) {
                            Timber.rawLog(6, null, throwable, "error while getting note count")
                        }
                        0
                    }
                    // Placeholder only: the concatMap below replaces it with the real count.
                    val memberCount = 0
                    // The link count minus the backing notebook, as in getWorkspace. Example: 5
                    // links give 4.
                    val forcedUnreadCount = cursor.getInt(0) - 1
                    val restrictions = WorkspaceRestrictionsUtil.getWorkspaceRestrictions(cursor.getInt(cursor.getColumnIndex("workspace_restrictions")))
                    val notebookRestrictions = LinkedNotebookRestrictionsUtil.getNotebookRestrictions(cursor.getInt(cursor.getColumnIndex("notebook_restrictions")))

                    WorkspaceDataObject(workspace,
                            forcedUnreadCount,
                            noteCount,
                            memberCount,
                            restrictions,
                            notebookRestrictions
                    )
                }.concatMap { workspaceObject ->
                    val guid = workspaceObject.workspace.guid
                    // concatMap handles workspaces one at a time, so the name order survives while
                    // each object is copied with its member count.
                    Single.just(workspaceObject)
                            .zipWith(getMemberCount(guid), BiFunction<WorkspaceDataObject, Int, WorkspaceDataObject> { wdo, memberCount -> wdo.copy(memberCount = memberCount) })
                            .toObservable()
                }
    }

    /**
     * Workspaces whose needs_catch_up column is 1. clearNeedsCatchup removes a workspace from this
     * list.
     */
    override fun getWorkspacesToCatchUp(): Observable<WorkspaceModel> {
        return ENQueryBuilder.db("workspaces")
                .select("needs_catch_up", "1")
                .fetchStream(account) { cursor ->
                    WorkspaceModelFactory.fromCursor(cursor)
                }
    }

    /**
     * Returns the relay itself. In this class, put is the only method that emits on it.
     */
    override fun observeWorkspaceTableChanges(): Observable<WorkspaceModel> {
        return changeRelay
    }

    /**
     * workspaceGuid is the key the row is currently stored under, and it may differ from
     * workspace.guid when the guid is being replaced. inTransaction selects the database
     * scheduler, and isLocal turns on the permission and validation checks.
     */
    override fun put(
        workspace: WorkspaceModel,
        ignoreUsnCheck: Boolean,
        workspaceGuid: String,
        inTransaction: Boolean,
        isLocal: Boolean
    ): Completable {
        return Completable.fromAction {
            // The saved row is looked up by workspaceGuid. A missing row gives usn -1, so any
            // incoming usn counts as newer.
            val saved = getWorkspaceModel(workspaceGuid).blockingGet()
            val oldUsn = saved?.usn ?: -1

            val db = account.databaseHelper.writableDatabase

            // New rows are inserted with no USN, permission or validation checks.
            if (saved == null) {
                db.replace("workspaces", null, workspace.toContentValues())
                // The new-workspaces preference is set only for synced workspaces that the current
                // user neither owns nor is the contact for.
                if (!isLocal && workspace.userId != account.userId && workspace.contactId != account.userId) {
                    if (Timber.isLoggable(3, null)) {
                        Timber.rawLog(3, null, null, "put(): new workspaces in the database!")
                    }
                    Global.prefs().hasNewWorkspaces.value = true
                }
            } else if (workspace.usn > oldUsn || ignoreUsnCheck) {
                // Local edits are checked before the write. A thrown exception fails the
                // Completable and skips both the update and the relay emission.
                if (isLocal) {
                    if (userLacksPermissionForUpdate(saved, workspace)) {
                        if (Timber.isLoggable(5, null)) {
                            Timber.rawLog(5, null, null, "put(): Insufficient permissions to do update")
                        }
                        throw InsufficientPermissionsException()
                    }

                    // Runs after the permission check, so an edit that breaks both rules fails
                    // with the permission error.
                    val validationError = validate(workspace)
                    if (validationError != WorkspaceValidationError.NO_ERROR) {
                        if (Timber.isLoggable(5, null)) {
                            Timber.rawLog(5, null, null, "put(): Invalid parameters")
                        }
                        throw WorkspaceValidationException(validationError)
                    }
                }
                // Updates the row by its old key. Example: stored usn 10 and incoming 12 update
                // the row. Incoming 9 writes nothing unless ignoreUsnCheck is set.
                db.update("workspaces", workspace.toContentValues(), "guid=?", arrayOf(workspaceGuid))

                // the guid changed, so it has to be swapped everywhere
                if (!TextUtils.equals(workspaceGuid, workspace.guid)) {
                    // Runs after the workspace row has been rewritten, so the link and membership
                    // rows follow the new guid.
                    swapWorkspaceGuid(db, workspace, workspaceGuid)
                }
            }

            // Emitted after an insert, after an update, and also when a stale usn skipped the
            // write.
            changeRelay.accept(workspace)
        }.subscribeOn(EvernoteSchedulers.db(inTransaction))
    }

    /**
     * Stores a caller-supplied count, which getUpdateCount reads back.
     */
    override fun setUpdateCount(workspaceGuid: String, updateCount: Int) {
        DBUpdater.beginWith(account)
                .table("workspaces")
                .set("workspace_update_count", updateCount)
                .where("guid=?", workspaceGuid)
                .update()
    }

    /**
     * Points the workspace's notebook links and memberships at the new guid, then records the
     * old-to-new pair in guid_updates. The caller has already updated the workspace row itself.
     */
    fun swapWorkspaceGuid(db: SQLiteDatabase, workspaceModel: WorkspaceModel, workspaceGuid: String) {
        val value = ContentValues().apply { put("workspace_guid", workspaceModel.guid) }
        db.update("workspaces_to_notebook", value, "workspace_guid=?", arrayOf(workspaceGuid))

        val value2 = ContentValues().apply { put("workspace_guid", workspaceModel.guid) }
        db.update("workspaces_membership", value2, "workspace_guid=?", arrayOf(workspaceGuid))

        val values = ContentValues().apply {
            put("new_guid", workspaceModel.guid)
            put("old_guid", workspaceGuid)
            put("usn", 0)
        }
        // The guid_updates row stores usn 0 together with the old and new guids.
        db.insert("guid_updates", null, values)
    }

    /**
     * Replaces the workspace's memberships with the given list. An empty list leaves it with none.
     */
    override fun updateMembership(guid: String, workspaceMembershipModelList: List<WorkspaceMembershipModel>): Completable {
        return Completable.fromAction {
            val db = account.databaseHelper.writableDatabase
            try {
                // replace the whole membership list atomically
                db.beginTransaction()
                // Rows for the workspace are deleted before the new list is written, so
                // memberships missing from the list are removed.
                expungeMemberships(guid)
                // replace overwrites any row that conflicts with one being inserted.
                for (model in workspaceMembershipModelList) {
                    db.replace("workspaces_membership", null, model.toContentValues())
                }
                // Without this call, endTransaction rolls back, so an exception thrown in the loop
                // leaves the old memberships in place.
                db.setTransactionSuccessful()
            } finally {
                db.endTransaction()
            }
        }.subscribeOn(EvernoteSchedulers.db(false))
    }

    /**
     * Returns true only when a restricted field actually changes. Example: with only the name
     * restricted, changing just the description gives false.
     */
    override fun userLacksPermissionForUpdate(
        existingWorkspace: WorkspaceModel,
        updatedWorkspace: WorkspaceModel
    ): Boolean {
        val restrictions = existingWorkspace.workspaceRestrictions

        // A workspace with no stored restrictions allows every change.
        return if (restrictions != null) {
            ((restrictions.isNoUpdateDescription
                    && !TextUtils.equals(existingWorkspace.descriptionText, updatedWorkspace.descriptionText))
                    || (restrictions.isNoUpdateName
                    && !TextUtils.equals(existingWorkspace.name, updatedWorkspace.name))
                    || (restrictions.isNoUpdateType
                    && existingWorkspace.workspaceType != updatedWorkspace.workspaceType))
        } else false

    }

    /**
     * A null name or description counts as valid. The name is checked first, so if both are bad
     * the result is BAD_DATA_FORMAT_NAME.
     */
    override fun validate(workspace: WorkspaceModel): WorkspaceValidationError {
        val name = workspace.name
        // Only non-null names go through WorkspaceValidator.validTitle.
        return if (name == null || WorkspaceValidator.validTitle(name)) {
            val descriptionText = workspace.descriptionText
            // The description is checked only after the name has passed.
            if (descriptionText == null || WorkspaceValidator.validDescription(descriptionText)) {
                WorkspaceValidationError.NO_ERROR
            } else WorkspaceValidationError.BAD_DATA_FORMAT_DESC
        } else WorkspaceValidationError.BAD_DATA_FORMAT_NAME
    }
}
